/*
 * Once setHeightRatio has given a positive ratio, the view measures to the full width the parent
 * offers and derives its height from that width, ignoring the height spec.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView as wide as its parent allows, with height = width x heightRatio. With no ratio set it
 * measures as a plain ImageView.
 */
public class DynamicHeightImageView extends ImageView {

    private double heightRatio;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets height / width and lays the view out again.
     */
    public void setHeightRatio(double ratio) {
        // Setting the same ratio again skips a new layout pass.
        if (ratio != heightRatio) {
            heightRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (heightRatio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 720 with ratio 0.5625 gives 405; the product is truncated, not
            // rounded.
            setMeasuredDimension(width, (int) (width * heightRatio));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
