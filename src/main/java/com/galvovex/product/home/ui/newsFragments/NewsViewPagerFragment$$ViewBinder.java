/*
 * Connects NewsViewPagerFragment's view fields to the views of its layout and wires its click
 * handling through ButterKnife's Finder. bind looks up each view by resource ID, casts it to the
 * field's type where the field is not a plain View, and stores it on the target. Five of the views
 * also get a debouncing click listener that forwards to the target's single onClick method, which
 * tells the views apart by ID. unbind resets the same seventeen fields to null so the fragment no
 * longer refers to that view tree.
 */
package com.galvovex.product.home.ui.newsFragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.galvovex.product.R;
import com.galvovex.product.widget.niceTabLayoutVp.NiceTabLayout;

public class NewsViewPagerFragment$$ViewBinder<T extends NewsViewPagerFragment> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {

        // findRequiredView fails with an error quoting the description string when the ID is not
        // found in source, and castView fails the same way when the view is not the field's type,
        // so a layout change shows up at bind time rather than as a null field later.
        target.tv_home_title = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.tv_home_title, "field 'tv_home_title'"), R.id.tv_home_title, "field 'tv_home_title'");
        target.img_home_title = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.img_home_title, "field 'img_home_title'"), R.id.img_home_title, "field 'img_home_title'");

        // The tab bar field viewNewsBar is bound from the mainview_column ID, so here the field
        // name and the layout ID differ.
        target.viewNewsBar = (NiceTabLayout) finder.castView((View) finder.findRequiredView(source, R.id.mainview_column, "field 'viewNewsBar'"), R.id.mainview_column, "field 'viewNewsBar'");
        target.vpNews = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.vp_news, "field 'vpNews'"), R.id.vp_news, "field 'vpNews'");

        // homeTopRightBtn is stored without castView because its field is typed View; the local
        // variable view is reused for each clickable lookup that follows.
        View view = (View) finder.findRequiredView(source, R.id.home_top_right, "field 'homeTopRightBtn' and method 'onClick'");

        target.homeTopRightBtn = view;
        // DebouncingOnClickListener lets one click through and ignores further clicks until the
        // main thread has handled that one, so a double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.home_column_right, "field 'columnBarRightBtn' and method 'onClick'");
        target.columnBarRightBtn = (ImageView) finder.castView(view, R.id.home_column_right, "field 'columnBarRightBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // Plain View fields skip castView, so only the presence check applies to them.
        target.newsSubcribe = (View) finder.findRequiredView(source, R.id.iv_news_subcribe, "field 'newsSubcribe'");
        target.column_bar_layout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.column_bar_layout, "field 'column_bar_layout'"), R.id.column_bar_layout, "field 'column_bar_layout'");
        target.home_toolbar_layout = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.home_toolbar_layout, "field 'home_toolbar_layout'"), R.id.home_toolbar_layout, "field 'home_toolbar_layout'");
        target.popwindow_anchor = (View) finder.findRequiredView(source, R.id.popwindow_anchor, "field 'popwindow_anchor'");
        target.columnRedDot = (View) finder.findRequiredView(source, R.id.column_red_dot, "field 'columnRedDot'");
        target.columnBarLeftLayout = (View) finder.findRequiredView(source, R.id.home_column_left_layout, "field 'columnBarLeftLayout'");
        view = (View) finder.findRequiredView(source, R.id.home_column_left, "field 'columnBarLeftBtn' and method 'onClick'");
        target.columnBarLeftBtn = (ImageView) finder.castView(view, R.id.home_column_left, "field 'columnBarLeftBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        target.homeColumnLeftReddoc = (View) finder.findRequiredView(source, R.id.home_column_left_reddoc, "field 'homeColumnLeftReddoc'");
        target.homeTopLeftBtn = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.home_top_left, "field 'homeTopLeftBtn'"), R.id.home_top_left, "field 'homeTopLeftBtn'");
        target.homeTopLeftReddoc = (View) finder.findRequiredView(source, R.id.home_top_left_reddoc, "field 'homeTopLeftReddoc'");
        view = (View) finder.findRequiredView(source, R.id.home_top_left_layout, "field 'homeTopLeftLayout' and method 'onClick'");
        target.homeTopLeftLayout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });

        // rl_news_subcribe is looked up only to attach the click listener; no field holds it, so
        // unbind has nothing to clear for it.
        view = (View) finder.findRequiredView(source, R.id.rl_news_subcribe, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View view) {
                target.onClick(view);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Every field set in bind is reset here, in the same order.
        target.tv_home_title = null;
        target.img_home_title = null;
        target.viewNewsBar = null;
        target.vpNews = null;
        target.homeTopRightBtn = null;
        target.columnBarRightBtn = null;
        target.newsSubcribe = null;
        target.column_bar_layout = null;
        target.home_toolbar_layout = null;
        target.popwindow_anchor = null;
        target.columnRedDot = null;
        target.columnBarLeftLayout = null;
        target.columnBarLeftBtn = null;
        target.homeColumnLeftReddoc = null;
        target.homeTopLeftBtn = null;
        target.homeTopLeftReddoc = null;
        target.homeTopLeftLayout = null;
    }
}
