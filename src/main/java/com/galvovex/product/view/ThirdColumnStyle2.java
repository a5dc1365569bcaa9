/*
 * Inflates a grid layout into this LinearLayout and fills its CustomGridView with one text cell
 * for each Column in the list. The adapter and the click listener both read that same list by
 * position, so it must not change while the grid shows it. A tap passes the tapped Column and the
 * activity's ReaderApplication to ColumnUtils.openColumn.
 */
package com.galvovex.product.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.Column;
import com.galvovex.product.util.ColumnUtils;

import java.util.ArrayList;

/**
 * The sub-columns of a column as a grid of names, for more than two sub-columns (ThirdColumnStyle3
 * shows one or two). A tap opens that sub-column.
 */
public class ThirdColumnStyle2 extends LinearLayout {

    public ThirdColumnStyle2(final Activity activity, final ArrayList<Column> columns) {
        super(activity);
        // Passing this with true attaches the inflated layout as a child here, which is why
        // findViewById on this view finds the grid on the next line.
        LayoutInflater.from(activity).inflate(R.layout.third_column_style2, this, true);
        CustomGridView gridView = (CustomGridView) findViewById(R.id.third_column_grid);
        gridView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return columns.size();
            }

            @Override
            public Column getItem(int position) {
                return columns.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Recycled cells are reused as they are and only get new text; the item layout's
                // root must be a TextView for the cast below.
                if (convertView == null) {
                    convertView = LayoutInflater.from(activity).inflate(R.layout.third_column_style2_item, parent, false);
                }
                ((TextView) convertView).setText(columns.get(position).getColumnName());
                return convertView;
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The application is cast to ReaderApplication on every tap, so the activity must
                // belong to that application.
                ColumnUtils.openColumn(activity, columns.get(position), (ReaderApplication) activity.getApplication());
            }
        });
    }
}
