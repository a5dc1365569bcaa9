/*
 * Column list adapter that passes true to the ColumnListAdapter constructor and uses
 * member_column_list_item_left for each row.
 */
package com.galvovex.product.memberCenter.adapter;

import android.content.Context;

import com.galvovex.product.R;
import com.galvovex.product.bean.Column;

import java.util.List;

public class ColumnAdapter extends ColumnListAdapter {

    public ColumnAdapter(Context context, List<Column> columns) {
        super(context, columns, true);
    }

    @Override
    protected int getRowLayout() {
        return R.layout.member_column_list_item_left;


    }
}
