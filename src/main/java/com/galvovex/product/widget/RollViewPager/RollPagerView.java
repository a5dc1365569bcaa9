/*
 * Wraps a single ViewPager created in code and hands it out through getViewPager. setAdapter sets
 * the pager's adapter and, for a LoopPagerAdapter, moves the pager to the middle round straight
 * away.
 */
package com.galvovex.product.widget.RollViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A headline pager that goes round: it holds a ViewPager filling the whole view, and with a
 * LoopPagerAdapter the pages repeat in both directions. Its children are not clipped, so pages
 * next to the current one can show beside it.
 */
public class RollPagerView extends RelativeLayout {

    private ViewPager viewPager;

    public RollPagerView(Context context) {
        super(context);
        init();
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RollPagerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Turned off here and on the pager, so pages drawn outside the pager's bounds are not cut
        // off.
        setClipChildren(false);
        viewPager = new ViewPager(getContext());
        // A generated id makes the pager's id unique in the view tree; views save and restore
        // their state only when they have an id.
        viewPager.setId(generateViewId());
        viewPager.setClipChildren(false);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Shows the adapter's pages; a LoopPagerAdapter that already has pages starts in the middle. */
    public void setAdapter(PagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        // Runs after setAdapter so the pager already knows the new page count when it moves; an
        // adapter with no pages yet is moved later by its notifyDataSetChanged.
        if (adapter instanceof LoopPagerAdapter) {
            ((LoopPagerAdapter) adapter).moveToMiddle();
        }
    }
}
