/*
 * Draws a filled rectangle that follows a ViewPager's scroll, giving each page an equal share of
 * the view's width. setViewPager registers this view as the pager's page change listener. The
 * three callbacks then update currentPage, positionOffset and scrollState, redraw, and pass each
 * event on to the listener set through setOnPageChangeListener. With fading on, a posted runnable
 * lowers the paint's alpha step by step, and every scroll makes the bar opaque again and
 * reschedules the fade.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.galvovex.product.R;

/**
 * A bar under a ViewPager: its width is split into one slot per page and the slot of the current
 * page is filled, following the swipe. With fading on, the bar fades out a moment after the pager
 * stops. The pager's page changes reach the listener given to setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {

    // With fading on: how long the bar stays after a swipe, and how long it takes to fade, in ms.
    private static final int FADE_DELAY_MS = 300;
    private static final int FADE_LENGTH_MS = 400;
    private static final int FADE_FRAME_MS = 30;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private boolean fades = true;
    private int currentPage;
    private float positionOffset;
    /**
     * The last state the pager reported; onPageScrolled and onPageSelected act differently while
     * it is idle.
     */
    private int scrollState;

    // Lowers the bar's opacity one step a frame until it is gone.
    private final Runnable fadeRunnable = new Runnable() {
        @Override
        public void run() {
            if (!fades) {
                return;
            }
            // Each frame removes 255 * 30 / 400 = 19 in integer arithmetic, so a fully opaque bar
            // reaches 0 after 14 steps 30 ms apart.
            int alpha = Math.max(paint.getAlpha() - 255 * FADE_FRAME_MS / FADE_LENGTH_MS, 0);
            paint.setAlpha(alpha);
            invalidate();
            // Rescheduling stops at 0, so the runnable ends on its own; turning fading off also
            // makes any pending run return at once.
            if (alpha > 0) {
                postDelayed(this, FADE_FRAME_MS);
            }
        }
    };

    public UnderlinePageIndicator(Context context) {
        super(context);
        init();
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setColor(getResources().getColor(R.color.underline_indicator));
    }

    public void setViewPager(ViewPager viewPager) {
        // The listener is removed from a previous pager so that pager no longer moves this bar;
        // the new pager must not be null, because it is used straight away.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(this);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        invalidate();
    }

    /** The listener that gets the pager's page changes through this indicator. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** Whether the bar fades out while the pager is still; off keeps it shown. */
    public void setFades(boolean fades) {
        this.fades = fades;
        removeCallbacks(fadeRunnable);
        paint.setAlpha(255);
        if (fades) {
            postDelayed(fadeRunnable, FADE_DELAY_MS);
        }
        invalidate();
    }

    /** Shows the page in the pager and its slot in the bar. */
    public void setCurrentItem(int item) {
        // This calls into the pager unguarded, so setViewPager must have been called first.
        viewPager.setCurrentItem(item);
        currentPage = item;
        positionOffset = 0f;
        invalidate();
    }

    /** Redraws the bar after the pager's pages changed. */
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewPager == null) {
            return;
        }
        PagerAdapter adapter = viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        // Nothing is drawn when the pager has no adapter or no pages, or when currentPage is past
        // the last page after the pages shrank.
        if (count == 0 || currentPage >= count) {
            return;
        }
        float slot = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        // With no padding, a 300 px wide view and 3 pages, each slot is 100 px; halfway from page
        // 0 to page 1 the offset is 0.5, so the bar spans 50 to 150.
        float left = getPaddingLeft() + slot * (currentPage + positionOffset);
        canvas.drawRect(left, getPaddingTop(), left + slot, getHeight() - getPaddingBottom(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPage = position;
        this.positionOffset = positionOffset;
        if (fades) {
            removeCallbacks(fadeRunnable);
            paint.setAlpha(255);
            // During a drag or settle the fade is only cancelled, so the bar stays fully shown; a
            // scroll reported while idle restarts the countdown at once.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                postDelayed(fadeRunnable, FADE_DELAY_MS);
            }
        }
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // While the pager moves, onPageScrolled already tracks the position, so a selection only
        // snaps the bar when the pager is idle.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            currentPage = position;
            positionOffset = 0f;
            invalidate();
        }
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        // When scrolling ends, any pending fade is dropped and a new one is scheduled
        // FADE_DELAY_MS after the pager comes to rest.
        if (fades && state == ViewPager.SCROLL_STATE_IDLE) {
            removeCallbacks(fadeRunnable);
            postDelayed(fadeRunnable, FADE_DELAY_MS);
        }
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
