/*
 * Turns a ScrollView into a picker by filling one vertical LinearLayout with text rows of equal
 * height, padded at both ends with offset empty rows. setItems builds the rows and measures the
 * first one to set itemHeight, which onMeasure, refreshRows, draw and the settle check all use;
 * while it is 0 they fall back or do nothing. Lifting the finger starts a repeated check that
 * waits for the scroll position to stop changing, then snaps to the nearest row and reports it.
 * Scrolling recolours the rows so the middle one stands out.
 */
package com.galvovex.product.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galvovex.product.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A picker wheel: a column of items scrolled up and down, the one in the middle, between two
 * lines, being the chosen one. offset blank rows above the first item and below the last let
 * every item reach the middle, so offset * 2 + 1 rows show. When a swipe comes to rest the wheel
 * settles on the nearest item and tells the listener.
 */
public class WheelView extends ScrollView {

    /** The wheel came to rest on an item. */
    public interface OnWheelViewListener {
        /**
         * index counts the blank rows above the first item too, so the first item is at offset;
         * item is its text.
         */
        void onSelected(int index, String item);
    }

    // Item text size in sp and the space above and below it in dp.
    private static final int TEXT_SIZE_SP = 18;
    private static final int ITEM_PADDING_DP = 12;
    // How often to check whether a swipe has come to rest, in ms.
    private static final int SETTLE_CHECK_MS = 50;

    private final LinearLayout column;
    private final Paint linePaint = new Paint();
    // The items with offset blank rows before and after them.
    private final List<String> items = new ArrayList<>();
    private int offset = 1;
    /**
     * Height in pixels of one row; it stays 0 until setItems has measured a row.
     */
    private int itemHeight;
    /**
     * Index into items, blank rows included, of the row last settled on or set.
     */
    private int selectedIndex;
    private OnWheelViewListener listener;
    /**
     * Scroll position seen at the previous check, compared with the current one to tell whether
     * the wheel is still moving.
     */
    private int lastScrollY;

    // Runs after the finger is lifted until the wheel stops, then settles it on an item.
    private final Runnable settleCheck = new Runnable() {
        @Override
        public void run() {
            int scrollY = getScrollY();
            // Still moving: record the position and look again in 50 ms, so the snap waits for a
            // fling to end.
            if (scrollY != lastScrollY) {
                lastScrollY = scrollY;
                postDelayed(this, SETTLE_CHECK_MS);
                return;
            }
            if (itemHeight == 0) {
                return;
            }
            // Rounding scrollY / itemHeight gives the number of rows scrolled past: with rows 60
            // px high, 100 px gives 1.67, so row 2, a snap to 120 px and selectedIndex 2 + offset.
            int row = Math.round(scrollY / (float) itemHeight);
            smoothScrollTo(0, row * itemHeight);
            selectedIndex = row + offset;
            if (listener != null) {
                // The listener fires every time the wheel stops after a touch, even when the
                // chosen row has not changed.
                listener.onSelected(selectedIndex, items.get(selectedIndex));
            }
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalScrollBarEnabled(false);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        addView(column);
        linePaint.setColor(getResources().getColor(R.color.wheel_line));
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    /** How many blank rows come before the first item and after the last; set it before setItems. */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /** Fills the wheel with the items, the first one chosen. */
    public void setItems(List<String> newItems) {
        items.clear();
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(newItems);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        column.removeAllViews();
        for (String item : items) {
            column.addView(createRow(item));
        }
        // Only the first row is measured: every row has the same text size, padding and single
        // line, so its height stands for all rows.
        TextView first = (TextView) column.getChildAt(0);
        // Unspecified specs give the row's natural height, since the rows have not been laid out
        // yet.
        first.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        itemHeight = first.getMeasuredHeight();
        selectedIndex = offset;
        // Colours the rows for scroll 0, where the first item sits in the middle.
        refreshRows(0);
        requestLayout();
    }

    /** Turns the wheel to the item at position (0 is the first item), without telling the listener. */
    public void setSelection(final int position) {
        selectedIndex = position + offset;
        // The scroll is posted so that it runs after the pending layout, when the column has its
        // full height to scroll within.
        post(new Runnable() {
            @Override
            public void run() {
                // Scrolling down by position rows puts that item in the middle, because offset
                // blank rows sit above it.
                smoothScrollTo(0, position * itemHeight);
            }
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.listener = listener;
    }

    private TextView createRow(String text) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        row.setSingleLine();
        row.setGravity(Gravity.CENTER);
        int padding = (int) (ITEM_PADDING_DP * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        return row;
    }

    // The row in the middle is drawn in the chosen colour, the others in the plain one.
    private void refreshRows(int scrollY) {
        if (itemHeight == 0) {
            return;
        }
        // Uses the same rounding as the settle check, so the coloured row is the one the wheel
        // will settle on.
        int middle = Math.round(scrollY / (float) itemHeight) + offset;
        for (int i = 0; i < column.getChildCount(); i++) {
            TextView row = (TextView) column.getChildAt(i);
            row.setTextColor(getResources().getColor(i == middle ? R.color.wheel_item_selected : R.color.wheel_item));
        }
    }

    // The wheel is as tall as the rows it shows, whatever height the layout gives.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (itemHeight > 0) {
            // With offset 1 and rows 60 px high, the wheel is fixed at 3 rows, 180 px.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshRows(t);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Recording the position at lift lets the first check see movement while a fling is
            // under way; removing an earlier check keeps only one chain running.
            lastScrollY = getScrollY();
            removeCallbacks(settleCheck);
            postDelayed(settleCheck, SETTLE_CHECK_MS);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (itemHeight == 0) {
            return;
        }
        // The two lines around the middle row stay put while the rows scroll under them.
        int top = getScrollY() + itemHeight * offset;
        int bottom = top + itemHeight;
        canvas.drawLine(0, top, getWidth(), top, linePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, linePaint);
    }
}
