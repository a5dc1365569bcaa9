/*
 * Takes whatever size the parent's measure specs allow instead of the video's own size.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * VideoView that fills the whole area its parent gives it (stretching the picture) instead of
 * keeping the video's aspect ratio.
 */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a default of 0, a side with an unspecified spec measures as 0, while exact and
        // at-most specs give that side their full size.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
