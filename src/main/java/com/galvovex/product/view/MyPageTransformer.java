/*
 * Scales each page by its distance from the centre, clamped to one page. Example: at position 0
 * the scale is 1, at 0.5 it is 0.925, and at 1, -1 or beyond it stays 0.85.
 */
package com.galvovex.product.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Headline gallery effect: the page in the middle is full size, its neighbours peeking in at the
 * side are shown smaller, growing as they slide to the middle.
 */
public class MyPageTransformer implements ViewPager.PageTransformer {

    // Size of a page one or more places away from the middle.
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        float distance = Math.min(Math.abs(position), 1f);
        float scale = 1f - distance * (1f - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
