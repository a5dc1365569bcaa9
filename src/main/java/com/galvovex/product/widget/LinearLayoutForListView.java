/*
 * Lays out adapter rows as plain children of a vertical LinearLayout, so each row takes its full
 * height inside a scrolling parent and no row view is recycled.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * Vertical LinearLayout that shows every row of an adapter at once, for a list inside a list row.
 */
public class LinearLayoutForListView extends LinearLayout {

    public LinearLayoutForListView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Replaces the rows with one view per adapter item, built once from the adapter as it is now.
     */
    public void setAdapter(BaseAdapter adapter) {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh view for each row, and this
            // layout as parent lets the row's layout params be made for it; later adapter changes
            // show only when setAdapter is called again.
            addView(adapter.getView(i, null, this));
        }
    }
}
