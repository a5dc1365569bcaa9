/*
 * Special-topic screen that gives BaseActivity its layout id and turns off the full-screen,
 * toolbar and swipe-back options. Its back image closes the activity.
 */
package com.galvovex.product.newsdetail;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.newsdetail.view.NewsSpecialListener;
import com.galvovex.product.widget.ListViewOfNews;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 专题页面
 */
public class NewsSpecialActivity extends BaseActivity implements NewsSpecialListener
{
    @Bind(R.id.img_special_back)
    ImageView imgSpecialBack;
    @Bind(R.id.lv_special_activity)
    ListViewOfNews lvSpecialActivity;
    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar contentInitProgressbar;

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.news_special_activity;
    }

    @Override
    protected void initViews() {

    }

    protected void initListeners() {

    }

    @Override
    protected void initExtras(Bundle extras) {
        // Calls getString on extras directly, so a null extras bundle would throw
        // NullPointerException here.
        extras.getString("specialnodeid");
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {

        return false;
    }

    @OnClick({R.id.img_special_back})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.img_special_back:
                finish();
                break;
        }
    }
}
