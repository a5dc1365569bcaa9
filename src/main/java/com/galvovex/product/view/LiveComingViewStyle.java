/*
 * Builds its cards once, in the constructor, from the list it is given. Each LiveNotivceModel is
 * inflated into live_coming_item inside live_coming_container, in list order; an empty list leaves
 * the strip with no cards. A status of 0 marks an event not yet started, which decides both the
 * time text and the liveType passed when opening. openLive packs the event into a SeeLiving plus
 * extras and starts LivingListItemDetailActivity from the activity held here.
 */
package com.galvovex.product.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.core.AppConfig;
import com.galvovex.product.home.bean.LiveNotivceModel;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.bean.SeeLiving;

import java.util.ArrayList;

/**
 * The strip of coming live events at the top of a live column: one card (banner, title, start
 * time) per event, side by side. A tap opens the live room; one that has not started shows its
 * preview notice there.
 */
public class LiveComingViewStyle extends LinearLayout {

    /** LivingListItemDetailActivity's liveType that shows the preview notice. */
    private static final int LIVE_TYPE_PREVIEW = 2;

    private final Activity activity;

    public LiveComingViewStyle(Activity activity, ArrayList<LiveNotivceModel> models) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(activity);
        inflater.inflate(R.layout.live_coming_view, this, true);
        LinearLayout container = (LinearLayout) findViewById(R.id.live_coming_container);
        // The activity's Application must be a ReaderApplication, whose appConfig decides whether
        // banners may be fetched.
        AppConfig config = ((ReaderApplication) activity.getApplication()).appConfig;
        for (final LiveNotivceModel model : models) {
            View item = inflater.inflate(R.layout.live_coming_item, container, false);
            ImageView imageView = (ImageView) item.findViewById(R.id.live_coming_image);
            ((TextView) item.findViewById(R.id.live_coming_title)).setText(model.title);
            ((TextView) item.findViewById(R.id.live_coming_time)).setText(model.status == 0
                    ? activity.getString(R.string.live_coming_start, model.startTime)
                    : activity.getString(R.string.live_coming_now));
            // When image loading is restricted and not allowed now, the default logo is shown and
            // no request is made. Otherwise Glide fetches picSmall, caching it on disk, and shows
            // the same logo until it arrives.
            if (config.restrictImageLoading && !config.canLoadImages) {
                imageView.setImageResource(R.drawable.list_image_default_logo);
            } else {
                Glide.with(activity).load(model.picSmall).centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.list_image_default_logo).into(imageView);
            }
            // model is final, so each card's listener opens its own event.
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLive(model);
                }
            });
            container.addView(item);
        }
    }

    private void openLive(LiveNotivceModel model) {
        SeeLiving seeLiving = new SeeLiving();
        // The same fileId goes out twice: as a string inside seeLiving and as the int extra
        // newsid.
        seeLiving.fileId = String.valueOf(model.fileId);
        seeLiving.title = model.title;
        seeLiving.publishtime = model.publishtime;
        Bundle bundle = new Bundle();
        bundle.putSerializable("seeLiving", seeLiving);
        bundle.putInt("newsid", model.fileId);
        // Any status other than 0 opens the room with liveType 0.
        bundle.putInt("liveType", model.status == 0 ? LIVE_TYPE_PREVIEW : 0);
        Intent intent = new Intent(activity, LivingListItemDetailActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
