/*
 * Makes a ListView measure itself at the full height of all its rows instead of the height its
 * parent offers, so an enclosing scroller does all the scrolling.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that does not scroll on its own: it is as tall as all its rows, for a list inside a
 * list row.
 */
public class NonScrollListView extends ListView {

    public NonScrollListView(Context context) {
        super(context);
    }

    public NonScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonScrollListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry, so every row is measured and shown.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height spec is replaced; the width spec from the parent is passed through
        // unchanged.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
