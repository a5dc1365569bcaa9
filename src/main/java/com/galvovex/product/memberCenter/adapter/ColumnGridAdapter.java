/*
 * Reuses ColumnListAdapter's binding as it is, with icons forced on, and changes only the layout
 * that is inflated for a tile.
 */
package com.galvovex.product.memberCenter.adapter;

import android.content.Context;

import com.galvovex.product.R;
import com.galvovex.product.bean.Column;

import java.util.List;

/**
 * Tiles of the member-centre menu's grid: the column's icon above its name.
 */
public class ColumnGridAdapter extends ColumnListAdapter {

    public ColumnGridAdapter(Context context, List<Column> columns) {
        // true sets showIcon, so every tile shows its column's icon.
        super(context, columns, true);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.member_column_grid_item;
    }
}
