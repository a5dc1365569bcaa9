/*
 * Measures as a normal ImageView first and then, when a positive ratio is set, replaces the height
 * with the measured width times that ratio.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose height follows its width: height = width x ratio (for example 0.5625 for 16:9).
 * With no ratio set it measures as a plain ImageView.
 */
public class SelfadaptionImageView extends ImageView {

    private float ratio;

    public SelfadaptionImageView(Context context) {
        super(context);
    }

    public SelfadaptionImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelfadaptionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets height / width and lays the view out again.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A ratio of zero or below, including the unset default, keeps the plain ImageView
        // measurement.
        if (ratio > 0) {
            int width = getMeasuredWidth();
            // The product is truncated: a width of 1080 with ratio 0.5625 gives 607.5, so the
            // height is 607, whatever height the parent's spec asked for.
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }
}
