/*
 * Adapts a list of Column beans for a list or grid. getView inflates getRowLayout() once for each
 * recycled view, keeps its two child views in a ViewHolder stored as the view's tag, and then
 * fills the name and, if asked, the icon from ColumnUtils. The list is held by reference, so a
 * change to it shows only after notifyDataSetChanged.
 */
package com.galvovex.product.memberCenter.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.galvovex.product.R;
import com.galvovex.product.bean.Column;
import com.galvovex.product.util.ColumnUtils;

import java.util.List;

/**
 * Rows of the member-centre menu: the column's name, and its icon when showIcon. A subclass picks
 * the row layout through getRowLayout().
 */
public class ColumnListAdapter extends BaseAdapter {
    protected Context context;
    protected List<Column> columns;
    protected boolean showIcon;

    public ColumnListAdapter(Context context, List<Column> columns, boolean showIcon) {
        this.context = context;
        this.columns = columns;
        this.showIcon = showIcon;
    }

    /**
     * The row layout; it holds member_column_icon and member_column_name.
     */
    protected int getRowLayout() {
        return R.layout.member_column_list_item;
    }

    @Override
    public int getCount() {
        return columns.size();
    }

    @Override
    public Object getItem(int position) {
        return columns.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // getRowLayout() is called here so that a subclass's layout is used. Every such layout
            // must contain both ids that ViewHolder binds, because ButterKnife fails on a required
            // view that is missing.
            convertView = View.inflate(context, getRowLayout(), null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // A recycled view already carries the holder it got when first inflated, and one
            // adapter only ever inflates one layout, so the cast holds.
            holder = (ViewHolder) convertView.getTag();
        }
        Column column = columns.get(position);
        holder.name.setText(column.getColumnName());
        // Visibility is set again on every bind instead of only once when the row is inflated.
        if (showIcon) {
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setImageDrawable(ColumnUtils.getColumnIcon(context, column, false));
        } else {
            holder.icon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Keeps the bound icon and name, so the views are looked up only when a row is first inflated.
     */
    static class ViewHolder {
        @Bind(R.id.member_column_icon)
        ImageView icon;
        @Bind(R.id.member_column_name)
        TextView name;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
