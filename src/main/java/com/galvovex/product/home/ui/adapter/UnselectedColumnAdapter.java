/*
 * Adapts the popup's list of unselected columns to a ListView. Each name is shown through the
 * column_add_prefix string, and every position shifts by one when the list starts with the hidden
 * id -1 entry.
 */
package com.galvovex.product.home.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.product.R;
import com.galvovex.product.bean.Column;

import java.util.ArrayList;

/**
 * The columns of the column-management popup that are not shown as tabs; a tap adds one. A
 * first entry with id -1 followed by others is not shown, as the popup's tap handler skips it.
 */
public class UnselectedColumnAdapter extends BaseAdapter {

    private final Context context;
    private ArrayList<Column> columns = new ArrayList<>();

    public UnselectedColumnAdapter(Context context) {
        this.context = context;
    }

    /** Shows this list; the popup changes it in place and then asks for a redraw. */
    public void setColumns(ArrayList<Column> columns) {
        this.columns = columns;
        notifyDataSetChanged();
    }

    // 1 when the first entry is the hidden id -1 one.
    private int hiddenCount() {
        // Example: ids [-1, 7, 9] give 1, so getCount is 2 and position 0 is id 7. A lone [-1]
        // gives 0 and is shown.
        return columns.size() > 1 && columns.get(0).getColumnId() == -1 ? 1 : 0;
    }

    @Override
    public int getCount() {
        return columns.size() - hiddenCount();
    }

    @Override
    public Column getItem(int position) {
        return columns.get(position + hiddenCount());
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they mean nothing once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // One layout serves every row, so any recycled view can be reused as it is.
            convertView = LayoutInflater.from(context).inflate(R.layout.column_unselected_item, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.column_item_name);
        nameView.setText(context.getString(R.string.column_add_prefix, getItem(position).getColumnName()));
        return convertView;
    }
}
