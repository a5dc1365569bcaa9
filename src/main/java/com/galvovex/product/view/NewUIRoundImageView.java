/*
 * Clips everything the ImageView draws to a rounded rectangle the size of the view. onSizeChanged
 * rebuilds the shared clip path each time the size changes. onDraw wraps the normal image drawing
 * in that clip, so the path has to be built during layout before the first draw.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView with rounded corners: the picture is clipped to a rounded rectangle.
 */
public class NewUIRoundImageView extends ImageView {

    // Corner radius in dp.
    private static final float CORNER_RADIUS_DP = 6;

    private final Path clipPath = new Path();

    public NewUIRoundImageView(Context context) {
        super(context);
    }

    public NewUIRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewUIRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The dp radius is turned into pixels: on a density of 2.0, 6 dp gives a 12 px radius.
        float radius = CORNER_RADIUS_DP * getResources().getDisplayMetrics().density;
        clipPath.reset();
        clipPath.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving first and restoring to that count keeps the clip from reaching whatever draws
        // after this view.
        int count = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }
}
