/*
 * Draws a text label in the app's typeface and then strokes a pill-shaped outline over it in the
 * current text colour. init sets the font, a one-dp stroke, and padding that leaves room between
 * the text and the outline. onDraw lets TextView draw the text first and then draws the outline
 * around the whole view, so a change of text colour also recolours the outline on the next draw.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.galvovex.product.ReaderApplication;

/**
 * TextView in the app's typeface whose text sits inside a rounded outline drawn in the text colour
 * (a tag label).
 */
public class TypefaceTextViewInCircle extends TextView {

    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF outline = new RectF();

    public TypefaceTextViewInCircle(Context context) {
        super(context);
        init();
    }

    public TypefaceTextViewInCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TypefaceTextViewInCircle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The layout preview has no application to ask.
        if (!isInEditMode()) {
            setTypeface(ReaderApplication.getInstance().getAppTypeface());
        }
        float density = getResources().getDisplayMetrics().density;
        outlinePaint.setStyle(Paint.Style.STROKE);
        // A stroke one dp wide; onDraw reads this width back to inset the outline.
        outlinePaint.setStrokeWidth(density);
        // Room between the text and the outline.
        int h = (int) (6 * density);
        int v = (int) (2 * density);
        setPadding(h, v, h, v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = outlinePaint.getStrokeWidth() / 2;
        // The outline is inset by half the stroke because a stroke is centred on its path. A 2 px
        // stroke on a 100 px wide view runs along x 1 and x 99, so no part of it is clipped.
        outline.set(half, half, getWidth() - half, getHeight() - half);
        // Ends as round as the height allows.
        float radius = outline.height() / 2;
        outlinePaint.setColor(getCurrentTextColor());
        canvas.drawRoundRect(outline, radius, radius, outlinePaint);
    }
}
