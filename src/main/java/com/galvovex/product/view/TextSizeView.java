/*
 * Draws a row of labelled points on a horizontal line and lets a tap pick one of them. setPoints
 * and setScale only store their values and ask for a redraw. onDraw places the points with pointX
 * and puts the thumb on the selected index. onTouchEvent maps a lifted finger to the nearest
 * point, stores it through setScale and reports it to the listener counted from 1. Positions come
 * from the current size on every draw and touch, so nothing is cached between calls.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.galvovex.product.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A font size scale: points spaced evenly along a line, each with its label above it drawn at its
 * own size (the PointLabel's index, in sp). The selected point carries a round thumb. A tap picks
 * the nearest point and tells the listener.
 */
public class TextSizeView extends View {

    public interface OnPositionClickListener {
        /**
         * @param position the tapped point, counted from 1 (setScale counts from 0)
         */
        void onPositionClick(int position);
    }

    // Height used when the layout gives none, in dp.
    private static final int DEFAULT_HEIGHT_DP = 80;

    private List<PointLabel> points = new ArrayList<PointLabel>();
    /**
     * Index of the selected point, counted from 0; a value outside the list just draws no thumb.
     */
    private int scale;
    private OnPositionClickListener positionClick;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public TextSizeView(Context context) {
        this(context, null);
    }

    public TextSizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        linePaint.setColor(getResources().getColor(R.color.text_size_line));
        linePaint.setStrokeWidth(density);
        thumbPaint.setColor(getResources().getColor(R.color.text_size_thumb));
        textPaint.setColor(getResources().getColor(R.color.text_size_label));
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setPoints(List<PointLabel> points) {
        this.points = points;
        invalidate();
    }

    /**
     * Selects the point at this index (from 0).
     */
    public void setScale(int scale) {
        this.scale = scale;
        invalidate();
    }

    public void setPositionClick(OnPositionClickListener positionClick) {
        this.positionClick = positionClick;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the layout, and the height is 80 dp unless the layout fixes or caps
        // it; on a density of 2.0 the wanted height is 160 px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    private float thumbRadius() {
        return 8 * density;
    }

    private float lineY() {
        return getHeight() * 2f / 3;
    }

    /**
     * The x of point i; the first and last points sit a thumb radius inside the padding.
     */
    private float pointX(int i) {
        float left = getPaddingLeft() + thumbRadius();
        float right = getWidth() - getPaddingRight() - thumbRadius();
        // With fewer than two points there is no spacing to divide by, so a single point sits in
        // the middle.
        if (points.size() < 2) {
            return (left + right) / 2;
        }
        // With five points between left 20 and right 420, point 2 lands at 20 + 400 * 2 / 4 = 220.
        return left + (right - left) * i / (points.size() - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (points.isEmpty()) {
            return;
        }
        float y = lineY();
        canvas.drawLine(pointX(0), y, pointX(points.size() - 1), y, linePaint);
        for (int i = 0; i < points.size(); i++) {
            float x = pointX(i);
            canvas.drawCircle(x, y, 3 * density, linePaint);
            PointLabel point = points.get(i);
            // Each label is sized by its point's index read as sp and converted to pixels for this
            // display.
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    point.getIndex(), getResources().getDisplayMetrics()));
            // Labels sit two thumb radii above the line, so their baseline clears the thumb.
            canvas.drawText(point.getLabel(), x, y - 2 * thumbRadius(), textPaint);
        }
        // An out-of-range scale draws no thumb rather than failing.
        if (scale >= 0 && scale < points.size()) {
            canvas.drawCircle(pointX(scale), y, thumbRadius(), thumbPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (points.isEmpty()) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            // Ties go to the earlier point, because only a strictly smaller distance replaces the
            // current best.
            for (int i = 1; i < points.size(); i++) {
                if (Math.abs(event.getX() - pointX(i)) < Math.abs(event.getX() - pointX(nearest))) {
                    nearest = i;
                }
            }
            setScale(nearest);
            if (positionClick != null) {
                positionClick.onPositionClick(nearest + 1);
            }
        }
        // Every event is consumed while there are points, so the view gets the down event and the
        // later up event reaches this method.
        return true;
    }
}
