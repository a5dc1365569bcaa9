/*
 * Draws a two-state switch as a pill-shaped track with a round knob, and keeps its state in one
 * boolean that both setOn and a tap change. A tap goes through performClick, which flips the
 * state, redraws and then tells the listener; setOn only stores and redraws. onMeasure falls back
 * to a 50 by 30 dp size when the layout leaves the size open. onDraw derives every shape from the
 * current height.
 */
package com.galvovex.product.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galvovex.product.R;

/**
 * An on/off switch: a rounded track with a round knob, on the right and coloured when on. A tap
 * flips it and tells the listener; setOn changes it without telling.
 */
public class ShSwitchView extends View {

    public interface OnSwitchStateChangeListener {
        void onSwitchStateChanged(boolean isOn);
    }

    // Size used when the layout gives none, in dp.
    private static final int DEFAULT_WIDTH_DP = 50;
    private static final int DEFAULT_HEIGHT_DP = 30;

    private boolean on;
    private OnSwitchStateChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public ShSwitchView(Context context) {
        super(context);
        init();
    }

    public ShSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShSwitchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Being clickable lets the View's touch handling send a tap to performClick, which is
        // where the state flips.
        setClickable(true);
    }

    public void setOn(boolean on) {
        this.on = on;
        invalidate();
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state is flipped and a redraw is asked for before the listener runs, so a listener
        // that reads the state sees the new value. Calling super last still runs any
        // OnClickListener set on the view.
        on = !on;
        invalidate();
        if (listener != null) {
            listener.onSwitchStateChanged(on);
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an exact size from the layout and caps the default by an AT_MOST
        // limit. At density 2 the default is 100 by 60 px.
        setMeasuredDimension(resolveSize((int) (DEFAULT_WIDTH_DP * density), widthMeasureSpec),
                resolveSize((int) (DEFAULT_HEIGHT_DP * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        track.set(0, 0, getWidth(), getHeight());
        paint.setColor(getResources().getColor(on ? R.color.switch_on : R.color.switch_off));
        canvas.drawRoundRect(track, radius, radius, paint);
        // The knob sits inside the track with a small margin.
        float margin = radius / 8;
        // With a height of 60 the radius is 30, so the knob centre is at x 30 when off and at
        // width minus 30 when on. The knob's own radius is 30 − 3.75 = 26.25.
        float knobX = on ? getWidth() - radius : radius;
        paint.setColor(getResources().getColor(R.color.switch_knob));
        canvas.drawCircle(knobX, radius, radius - margin, paint);
    }
}
