/*
 * Draws a horizontal progress bar as three pieces laid out from the left padding edge: a reached
 * bar, the percentage text and an unreached bar for the rest. setMax and setProgress only store a
 * value and call postInvalidate, so all the layout work is in onDraw. On every draw, onDraw works
 * out the percent, measures the text and places the three pieces from it. onMeasure takes the
 * view's height from the text paint's metrics, so the text size set in the constructor decides how
 * tall the view is.
 */
package com.galvovex.product.view.updateversionprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.galvovex.product.R;

/**
 * A thin progress bar with the percentage written at the end of its filled part: filled bar,
 * "n%", then the rest of the bar in a lighter colour. May be updated from any thread.
 */
public class NumberProgressBar extends View {

    // Bar thickness and gaps around the text in dp, text size in sp.
    private static final int BAR_HEIGHT_DP = 2;
    private static final int TEXT_GAP_DP = 4;
    private static final int TEXT_SIZE_SP = 10;

    /**
     * Used for both bars; its colour is set again just before each drawRect.
     */
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int max = 100;
    private int progress;

    public NumberProgressBar(Context context) {
        this(context, null);
    }

    public NumberProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(getResources().getColor(R.color.number_progress_reached));
        // Converts 10 sp to pixels with the display's scaled density, so the text follows the
        // user's font size setting.
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
    }

    /** The progress that fills the bar; 100 until set. */
    public void setMax(int max) {
        this.max = max;
        postInvalidate();
    }

    /** How much is done, from 0 to max. */
    public void setProgress(int progress) {
        this.progress = progress;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text's full line height (descent minus the negative ascent) plus vertical padding;
        // resolveSize keeps it within the parent's limit, and the width is always the whole size
        // the spec offers.
        int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        // At density 2 the gap is 8 px and barHalf is 2 px, so each bar is 4 px thick around
        // centerY.
        float gap = TEXT_GAP_DP * density;
        float barHalf = BAR_HEIGHT_DP * density / 2;
        float centerY = getHeight() / 2f;
        // The long product keeps progress * 100 from overflowing int; progress 30 with max 200
        // gives 15, and a max of 0 or less gives 0 without dividing.
        int percent = max > 0 ? (int) (progress * 100L / max) : 0;
        String text = percent + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // The filled part ends where the text starts.
        float textStart = left + (right - left - textWidth - gap) * percent / 100f;
        // The text moves across the width that is left after its own width and one gap: for a 300
        // px content width, 30 px of text and an 8 px gap, 50% puts textStart at 131 and 100% at
        // 262. At 0% textStart equals left, so no reached bar is drawn.
        if (textStart > left) {
            barPaint.setColor(getResources().getColor(R.color.number_progress_reached));
            // When anything is reached, the reached bar stops one gap short of the text.
            canvas.drawRect(left, centerY - barHalf, textStart - (percent > 0 ? gap : 0), centerY + barHalf, barPaint);
        }
        // Places the baseline so the middle of the text sits on centerY: ascent is negative, so
        // with ascent -20 and descent 5 the baseline is centerY + 7.5.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + gap;
        // At 100% the text and its trailing gap end exactly at right, so no unreached bar is
        // drawn.
        if (unreachedStart < right) {
            barPaint.setColor(getResources().getColor(R.color.number_progress_unreached));
            canvas.drawRect(unreachedStart, centerY - barHalf, right, centerY + barHalf, barPaint);
        }
    }
}
