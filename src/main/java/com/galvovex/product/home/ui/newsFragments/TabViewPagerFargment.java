/*
 * Builds a tab strip over a ViewPager from the "columns" argument, creating one fragment per
 * column through ColumnUtils and using each column's name as its tab title. Fragments and titles
 * come from the same list in the same order, so tab i matches page i. If columns is null, nothing
 * is built. The back button finishes the host, which must be an Activity.
 */
package com.galvovex.product.home.ui.newsFragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseFragment;
import com.galvovex.product.base.BaseLazyFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.home.ui.adapter.NewsFragmentPagerAdapter;
import com.galvovex.product.util.ColumnUtils;
import com.galvovex.product.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class TabViewPagerFargment extends BaseFragment {
    @Bind(R.id.tablayout)
    TabLayout mTabLayout;
    @Bind(R.id.viewpager)
    ViewPager mViewpager;

    private NewsFragmentPagerAdapter pagerAdapter;

    private List<Fragment> fragments;
    List<Column> columns = null;

    private List<Fragment> createFragments(List<Column> columns) {
        List<Fragment> fragments = new ArrayList<Fragment>();
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            LogUtil.logInfo(BaseLazyFragment.className, BaseLazyFragment.className + "-getNewsViewPagerFragments-" + column.getColumnStyle());
            // The second argument is passed as null for every column.
            fragments.add(ColumnUtils.createColumnFragment(column, null));
        }
        return fragments;
    }

    private void setupViewPager(List<Fragment> fragments) {
        // Titles are read from the columns field, not from the fragments parameter, so the two
        // line up only because both were built from that field. For example, columns [A, B] give
        // fragments [fA, fB] and titles ["A", "B"].
        List<String> titles = new ArrayList<>();
        for (Column column : columns) {
            titles.add(column.getColumnName());
        }
        // The pager adapter is created once. Later calls pass the new fragments and titles to the
        // same adapter instead of replacing it.
        if (pagerAdapter == null) {
            pagerAdapter = new NewsFragmentPagerAdapter(getPagerFragmentManager(), fragments, titles);
            mViewpager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.setData(fragments, titles);
        }
        LogUtil.logInfo(BaseLazyFragment.className, BaseLazyFragment.className + "--titles--" + titles.toString());
        mTabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.theme_color));
        // Unselected tab text uses text_color_333 and the selected tab uses theme_color, the same
        // color as the indicator.
        mTabLayout.setTabTextColors(getResources().getColor(R.color.text_color_333), getResources().getColor(R.color.theme_color));
        // Called after the adapter is set, so the tabs are built from the adapter's page titles.
        mTabLayout.setupWithViewPager(mViewpager);
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        // Unchecked cast of the serialized list. The bundle must be non-null.
        columns = (List<Column>) bundle.getSerializable("columns");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tab_viewpager_fragment;
    }

    @Override
    protected void onFirstUserVisible() {

    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }

    @Override
    protected void initViewsAndEvents() {
        if (columns != null) {
            fragments = createFragments(columns);
            setupViewPager(fragments);

        }
    }

    @OnClick({R.id.back_bt})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_bt:
                ((Activity) context).finish();
                break;

            default:
                break;
        }
    }
}
