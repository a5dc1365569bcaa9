/*
 * Turns a list of ActivityBean into list rows and starts the article screen for a tapped row.
 * getView fills a recycled or new row from the bean at that position and takes the status text
 * from the static showStatus. It loads the picture unless the app config restricts image loading.
 * Each tap builds a Bundle from the bean and starts NewsDetailService.NewsDetailActivity.
 */
package com.galvovex.product.home.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.campaign.bean.ActivityBean;
import com.galvovex.product.core.AppConfig;
import com.galvovex.product.newsdetail.NewsDetailService;

import java.util.ArrayList;

/**
 * The activities of an "activities" module in a news list: picture, title, dates and whether the
 * activity has not started, is on or is over. A tap opens the activity's article.
 */
public class ActivityRecommendAdapter extends BaseAdapter {

    private final Activity activity;
    private final ArrayList<ActivityBean> activities;
    /**
     * The app's config object, taken from the application once; its image flags are read again for
     * each row.
     */
    private final AppConfig config;

    public ActivityRecommendAdapter(Activity activity, ArrayList<ActivityBean> activities) {
        this.activity = activity;
        this.activities = activities;
        this.config = ((ReaderApplication) activity.getApplication()).appConfig;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return activities == null ? 0 : activities.size();
    }

    @Override
    public ActivityBean getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view below is set again for each position and the click
            // listener is replaced.
            convertView = LayoutInflater.from(activity).inflate(R.layout.activitylist_item, parent, false);
        }
        // The bean is final so that the click listener below opens the bean of this row.
        final ActivityBean bean = activities.get(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.imageView_top);
        ((TextView) convertView.findViewById(R.id.news_item_title)).setText(bean.getTitle());
        ((TextView) convertView.findViewById(R.id.activity_start_end_time))
                .setText(activity.getString(R.string.activity_start_end_time, bean.getStartTime(), bean.getEndTime()));
        showStatus((TextView) convertView.findViewById(R.id.activity_status), bean.getStatusIndex());
        // When loading is restricted and not allowed, rows show the nflogo drawable and no request
        // is made.
        if (config.restrictImageLoading && !config.canLoadImages) {
            imageView.setImageResource(R.drawable.nflogo);
        } else {
            // Otherwise Glide loads the picture, caching it on disk, and shows the same drawable
            // while it loads.
            Glide.with(activity).load(bean.getImageUrl()).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.nflogo).into(imageView);
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(bean);
            }
        });
        return convertView;
    }

    /** The state of an activity by its dates: not started, on or over (nothing for an unknown state). */
    public static void showStatus(TextView statusView, int status) {
        // The method is public and static so that other rows can draw the same status text. Any
        // other value clears the text, so a recycled view keeps no old status.
        switch (status) {
            case ActivityBean.ACTIVITY_STATUS_NOTSTART:
                statusView.setText(R.string.activity_status_notstart);
                break;
            case ActivityBean.ACTIVITY_STATUS_DOING:
                statusView.setText(R.string.activity_status_doing);
                break;
            case ActivityBean.ACTIVITY_STATUS_OVER:
                statusView.setText(R.string.activity_status_over);
                break;
            default:
                statusView.setText("");
                break;
        }
    }

    private void openActivity(ActivityBean bean) {
        Bundle bundle = new Bundle();
        // Both keys carry the same file id.
        bundle.putInt("news_id", bean.getFileId());
        bundle.putInt("theNewsID", bean.getFileId());
        bundle.putString("articleType", bean.getArticleType());
        bundle.putInt("countPraise", bean.getCountPraise());
        bundle.putString("leftImageUrl", bean.getImageUrl());
        bundle.putString("theTitle", bean.getTitle());
        Intent intent = new Intent(activity, NewsDetailService.NewsDetailActivity.class);
        intent.putExtras(bundle);
        // The screen is started from the adapter's activity, so no new-task flag is needed.
        activity.startActivity(intent);
    }
}
