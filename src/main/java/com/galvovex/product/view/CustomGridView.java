/*
 * Replaces the height the parent offers with an AT_MOST spec of the largest size, so the GridView
 * measures itself as tall as all its rows and leaves scrolling to the page around it.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that is as tall as all its rows, for a grid inside a scrolling page.
 */
public class CustomGridView extends GridView {

    public CustomGridView(Context context) {
        super(context);
    }

    public CustomGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest size an AT_MOST spec can carry, so every row is measured and shown.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Only the height is changed; the width spec is passed on as given.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
