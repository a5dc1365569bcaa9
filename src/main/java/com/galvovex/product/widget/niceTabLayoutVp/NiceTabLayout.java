/*
 * Builds a horizontal strip of TextView tabs from a ViewPager's adapter and keeps it in step with
 * the pager through one page-change listener. The listener stores the current page and the swipe
 * fraction in scrollPosition and scrollOffset. The inner TabStrip reads those fields in onDraw to
 * place the indicator, and scrollToTab reads the tab positions to scroll the row. No tabs exist
 * until setViewPager is called. Colours come from a TabColorize if one is set and otherwise from
 * resources, with unselected titles faded.
 */
package com.galvovex.product.widget.niceTabLayoutVp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.product.R;

/**
 * A row of tabs, one per page of a ViewPager, titled with the adapter's page titles. It scrolls
 * sideways when the tabs do not fit; tapping a tab shows its page, and a line under the tab of the
 * current page follows the swipe.
 */
public class NiceTabLayout extends HorizontalScrollView {

    /** Colours of a tab's title and of the line under it, by page. */
    public interface TabColorize {
        int getTextColor(int position);

        int getIndicatorColor(int position);
    }

    // Sizes in dp (text in sp).
    private static final int TAB_PADDING_DP = 12;
    private static final int TEXT_SIZE_SP = 15;
    private static final int INDICATOR_HEIGHT_DP = 2;
    // Opacity of the titles of the tabs that are not selected.
    private static final float UNSELECTED_ALPHA = 0.6f;

    /**
     * The scroll view's only child. Its children are the tab TextViews in page order, so a child's
     * index equals its page position.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private boolean showIndicator = true;
    private TabColorize tabColorize;

    // The page on the left of the swipe and how far (0..1) the swipe has gone to the next one.
    private int scrollPosition;
    private float scrollOffset;

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Fires repeatedly during a swipe, with position being the page on the left. At offset
            // 0.4 between pages 2 and 3, the indicator and the scroll sit 40% of the way from tab
            // 2 to tab 3.
            scrollPosition = position;
            scrollOffset = positionOffset;
            tabStrip.invalidate();
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // Title colours change only here, when a page becomes selected, and not during the
            // swipe. The offset is reset to 0 until the next onPageScrolled.
            scrollPosition = position;
            scrollOffset = 0f;
            updateTabColors();
            tabStrip.invalidate();
            scrollToTab(position, 0f);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public NiceTabLayout(Context context) {
        this(context, null);
    }

    public NiceTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NiceTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least the scroll view's width; the tabs keep their wrapped
        // widths.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds one tab per page of the pager's adapter and follows the pager from now on. Call it
     * again after the pages change.
     */
    public void setViewPager(ViewPager viewPager) {
        // Removes the listener from the previous pager so that only one pager drives this row.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);
        // Starting from the pager's current page puts the indicator in the right place before any
        // scroll event arrives.
        scrollPosition = viewPager.getCurrentItem();
        scrollOffset = 0f;
        buildTabs();
    }

    /** Whether the line under the current tab is drawn. */
    public void setShowIndicator(boolean showIndicator) {
        this.showIndicator = showIndicator;
        tabStrip.invalidate();
    }

    public void setTabColorize(TabColorize tabColorize) {
        this.tabColorize = tabColorize;
        updateTabColors();
        tabStrip.invalidate();
    }

    private void buildTabs() {
        // Old tabs are dropped each time, so calling again after the adapter changes gives exactly
        // one tab per page. With no adapter the row stays empty.
        tabStrip.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            return;
        }
        int padding = dp(TAB_PADDING_DP);
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(padding, 0, padding, 0);
            // Copied into a final local so each click listener captures its own index.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        updateTabColors();
    }

    // The selected tab's title is drawn fully opaque, the others faded.
    private void updateTabColors() {
        // -1 matches no tab, so without a pager every title is faded.
        int selected = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            TextView tab = (TextView) tabStrip.getChildAt(i);
            int color = tabColorize != null ? tabColorize.getTextColor(i)
                    : getResources().getColor(R.color.nice_tab_text);
            if (i != selected) {
                // Only the alpha is scaled: an opaque title (alpha 255) becomes 153, and the red,
                // green and blue stay the same.
                color = Color.argb((int) (Color.alpha(color) * UNSELECTED_ALPHA), Color.red(color),
                        Color.green(color), Color.blue(color));
            }
            tab.setTextColor(color);
            // Marks the selected tab so that any state-dependent drawables or colours on it can
            // react.
            tab.setSelected(i == selected);
        }
    }

    // Keeps the current tab in the middle of the row where the row allows it.
    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        // x is the tab's left edge moved on by offset times the tab's width, and subtracting half
        // the free space centres the tab. A tab at left 300, 100 wide, in a 400 wide view at
        // offset 0 gives scrollTo(300 − 150) = 150. HorizontalScrollView clamps the value to its
        // scroll range, so the first and last tabs stay at the edges.
        int x = tab.getLeft() + (int) (offset * tab.getWidth());
        scrollTo(x - (getWidth() - tab.getWidth()) / 2, 0);
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 2 dp at density 1.5 gives 3.0 + 0.5, truncated to 3.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The row of tabs; draws the line under the current tab. */
    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // LinearLayout skips onDraw by default, and the indicator is drawn only in onDraw.
            setWillNotDraw(false);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // If scrollPosition is past the last tab, getChildAt returns null and no line is
            // drawn.
            View tab = getChildAt(scrollPosition);
            if (!showIndicator || tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            // Slides towards the next tab as the swipe goes on.
            View next = getChildAt(scrollPosition + 1);
            if (scrollOffset > 0f && next != null) {
                // If tab 2 spans 200–300 and tab 3 spans 300–420, an offset of 0.5 draws the line
                // from 250 to 360.
                left = (int) (left + scrollOffset * (next.getLeft() - left));
                right = (int) (right + scrollOffset * (next.getRight() - right));
            }
            paint.setColor(tabColorize != null ? tabColorize.getIndicatorColor(scrollPosition)
                    : getResources().getColor(R.color.nice_tab_indicator));
            // The line runs along the strip's bottom edge, 2 dp tall, inside the tabs' height.
            canvas.drawRect(left, getHeight() - dp(INDICATOR_HEIGHT_DP), right, getHeight(), paint);
        }
    }
}
