/*
 * Reads the picture list and the starting position from the extras before initViews runs, since
 * both the adapter and the counter need the list. The pager gets an adapter that loads each
 * address into a fitted ImageView, and a listener that rewrites the counter on every page change.
 * The counter is also set once directly, because opening on the page that is already current fires
 * no page-change callback. The back button just finishes the screen.
 */
package com.galvovex.product.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures (a comment's attachments): extras urls (ArrayList of String) and position,
 * the picture shown first. The pages swipe; the top line counts "position/total".
 */
public class ImageGalleryActivity extends BaseActivity {

    @Bind(R.id.image_gallery_pager)
    ViewPager pager;
    @Bind(R.id.image_gallery_index)
    TextView indexView;

    private ArrayList<String> urls;
    private int position;

    @Override
    protected int getLayoutId() {
        return R.layout.image_gallery_activity;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected void initExtras(Bundle extras) {
        // Callers must always pass urls, because getCount and showIndex both read its size.
        urls = extras.getStringArrayList("urls");
        // A missing position defaults to 0, the first picture.
        position = extras.getInt("position");
    }

    @Override
    protected void initViews() {
        pager.setAdapter(new ImagePagerAdapter(this, urls));
        // The listener is added before setCurrentItem, so jumping to a later start page also
        // updates the counter through it.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selected) {
                showIndex(selected);
            }
        });
        pager.setCurrentItem(position);
        // Needed because selecting the page that is already current (position 0) fires no
        // onPageSelected; a start position of 2 among 5 shows "3/5".
        showIndex(position);
    }

    private void showIndex(int index) {
        // The counter is one-based: index 0 of 4 pictures reads "1/4".
        indexView.setText((index + 1) + "/" + urls.size());
    }

    @OnClick(R.id.image_gallery_back)
    public void onBackClick(View view) {
        finish();
    }

    /**
     * Pages of pictures loaded from their addresses, each fitted into the page.
     */
    public static class ImagePagerAdapter extends PagerAdapter {
        /**
         * Used both to create the page views and as Glide's load context.
         */
        private final Context context;
        private final List<String> urls;

        public ImagePagerAdapter(Context context, List<String> urls) {
            this.context = context;
            this.urls = urls;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(context);
            // FIT_CENTER keeps the whole picture visible, scaled to fit the page and centred.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Glide loads the picture asynchronously; list_image_default shows until it arrives.
            Glide.with(context).load(urls.get(position)).placeholder(R.drawable.list_image_default).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages the pager no longer keeps are removed, so only a few image views exist at a
            // time.
            container.removeView((View) object);
        }
    }
}
