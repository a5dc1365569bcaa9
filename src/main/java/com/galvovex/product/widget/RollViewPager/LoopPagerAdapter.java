/*
 * Maps many pager positions onto a few real pages. getCount multiplies the real count by ROUNDS,
 * and instantiateItem takes each position modulo getRealCount. moveToMiddle starts the pager in
 * the middle round, so there are about as many pages on each side. RollPagerView.setAdapter and
 * notifyDataSetChanged both call moveToMiddle, which acts only while the pager is at item 0.
 */
package com.galvovex.product.widget.RollViewPager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages for a RollPagerView that go round: with more than one real page the pager gets many
 * rounds of them and starts in the middle, so it can be swiped either way. Subclasses give the
 * real pages through getRealCount and getView.
 */
public abstract class LoopPagerAdapter extends PagerAdapter {

    // How many rounds of the real pages the pager holds.
    private static final int ROUNDS = 400;

    /**
     * Kept so moveToMiddle can reach its ViewPager.
     */
    private final RollPagerView rollPagerView;

    public LoopPagerAdapter(RollPagerView rollPagerView) {
        this.rollPagerView = rollPagerView;
    }

    /** The view of real page realPosition (0 to getRealCount() - 1), not yet added to container. */
    public abstract View getView(ViewGroup container, int realPosition);

    /** How many real pages there are. */
    public abstract int getRealCount();

    /** ROUNDS rounds of the real pages; 0 or 1 real page is shown as it is. */
    @Override
    public int getCount() {
        int realCount = getRealCount();
        // With 5 real pages this gives the pager 2000 items.
        return realCount <= 1 ? realCount : realCount * ROUNDS;
    }

    /** Redraws every page, then moves a pager still on its first page to the middle round. */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        moveToMiddle();
    }

    /**
     * While the pager is on its first page and the pages go round, moves it to the first real
     * page of the middle round, so it can be swiped back as well.
     */
    void moveToMiddle() {
        int realCount = getRealCount();
        if (getCount() > realCount && rollPagerView.getViewPager().getCurrentItem() == 0) {
            // For 5 real pages this is item 5 × 200 = 1000, and 1000 % 5 = 0, so real page 0 shows
            // with 1000 items on either side; false skips the scroll animation.
            rollPagerView.getViewPager().setCurrentItem(realCount * (ROUNDS / 2), false);
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Position 1003 with 5 real pages gives real page 3; a real count of 0 gives the pager no
        // positions, so this is never reached with 0.
        View view = getView(container, position % getRealCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it is removed directly.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    // Every page is built again on notifyDataSetChanged, so new data shows at once.
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
