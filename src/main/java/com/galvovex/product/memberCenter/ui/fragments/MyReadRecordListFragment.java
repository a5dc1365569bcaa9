/*
 * Shows the reading history as a list and reopens a tapped entry on its matching detail screen.
 * The adapter binds each ReadRecord to a row with its title, time, source and an optional
 * thumbnail, and a tap on a row calls openRecord. For records with datatype 100, openRecord parses
 * the record's stored JSON into a string map and picks an opener by articletype. Each opener
 * copies fields from that map into a Bundle and starts an activity through the fragment's
 * activity. Most openers also log the click, save the read record and submit a browse task first.
 */
package com.galvovex.product.memberCenter.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.bean.sugar.ReadRecord;
import com.galvovex.product.download.MapUtils;
import com.galvovex.product.home.ui.XHSpecialActivity;
import com.galvovex.product.newsdetail.DetailVideoActivity;
import com.galvovex.product.membercenter.presenter.ReadRecordPresenter;
import com.galvovex.product.membercenter.presenter.BaseListPresenter;
import com.galvovex.product.newsdetail.ImageViewActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.newsdetail.LivingListItemDetailActivity;
import com.galvovex.product.newsdetail.NewsDetailService;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.util.CacheUtils;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.TaskSubmitUtil;

import java.util.HashMap;
import java.util.List;

public class MyReadRecordListFragment extends BaseListFragment {
    @Override
    protected int getEmptyIconRes() {
        return R.drawable.empty_readhistory;
    }

    @Override
    public String getEmptyText() {
        return "暂时无阅读历史";
    }
    @Override
    protected BaseListPresenter createPresenter() {
        // The presenter gets this fragment as its view, together with the inherited context and
        // application.
        return new ReadRecordPresenter(context, this, application);
    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter keeps the inherited items list itself rather than a copy, so it shows
        // whatever that list holds when it is notified.
        return new ReadRecordAdapter(context, items);
    }

    /**
     * Binds ReadRecord rows for the history list and routes row taps to the fragment's open
     * methods.
     */
    public class ReadRecordAdapter extends BaseAdapter {
        protected List<ReadRecord> records;

        protected Context context;

        public ReadRecordAdapter(Context context, List<ReadRecord> items) {
            this.context = context;
            this.records = items;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so getView is never asked for a position in it.
            return records != null ? records.size() : 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // The record is read by position on every bind, so a recycled row always shows the
            // record now at that position.
            final ReadRecord record = records.get(position);
            ViewHolder holder;

            // A view is reused only if it carries a ViewHolder tag; an untagged convertView is
            // replaced by a fresh inflate.
            if (convertView == null || convertView.getTag() == null) {
                convertView = View.inflate(context, R.layout.read_record_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(record.title);
            holder.timeView.setText(record.publishtime);

            // A blank image URL hides the thumbnail so the title can use the space. Otherwise it
            // is made visible again, because a recycled row may have hidden it earlier.
            if (StringUtils.isBlank(record.imageurl)) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                // When restrictImageLoading is on, Glide loads the image only if canLoadImages is
                // also set; otherwise the row shows the static nflogo drawable. When restriction
                // is off, the image is always loaded, centre-cropped and disk-cached, with nflogo
                // as placeholder.
                if (ReaderApplication.getInstance().appConfig.restrictImageLoading) {
                    if (ReaderApplication.getInstance().appConfig.canLoadImages) {
                        DrawableTypeRequest<String> request = Glide.with(context).load(record.imageurl);
                        request.centerCrop();
                        request.crossFade();
                        request.diskCacheStrategy(DiskCacheStrategy.ALL);
                        request.placeholder(R.drawable.nflogo);
                        request.into(holder.image);
                    } else {
                        holder.image.setImageResource(R.drawable.nflogo);
                    }
                } else {
                    DrawableTypeRequest<String> request = Glide.with(context).load(record.imageurl);
                    request.centerCrop();
                    request.crossFade();
                    request.diskCacheStrategy(DiskCacheStrategy.ALL);
                    request.placeholder(R.drawable.nflogo);
                    request.into(holder.image);

                }
            }
            // The source is set to an empty string when blank so that a recycled row never keeps
            // the previous record's source.
            if(!StringUtils.isBlank(record.source)){
                holder.source.setText(record.source);
            }else{
                holder.source.setText("");
            }
            // The listener is replaced on every bind so that it captures the position this row now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openRecord(position);
                }
            });

            return convertView;
        }

        /**
         * Dispatch works in two levels. The outer switch acts only on datatype 100, so a tap on a
         * record of any other datatype does nothing.
         */
        private void openRecord(int position) {
            ReadRecord record = records.get(position);
            switch (record.datatype) {
                case 100:
                    // The JSON saved with the record becomes the map that every opener reads its
                    // extras from.
                    HashMap<String, String> map = MapUtils.jsonToMap(record.json);
                    switch (record.articletype) {
                        case 1:
                            openImageView(map);
                            break;
                        case 3:
                            openSpecial(map, record.imageurl);
                            break;
                        case 8:
                            openWebLink(map);
                            break;
                        case 6:
                            openLivingDetail(map);
                            break;
                        // Type 2, a video, opens the video page with the same extras.
                        case  2:
                            openNewsDetail(map, record.imageurl, DetailVideoActivity.class);
                            break;
                        // Type 0 and any unlisted articletype open the standard news detail
                        // screen.
                        case 0:
                        default:
                            openNewsDetail(map, record.imageurl, NewsDetailService.NewsDetailActivity.class);
                            break;
                    }
                    break;
            }


        }

        /**
         * ButterKnife fills the four row views from the inflated layout when the holder is built.
         */
        public class ViewHolder {
            @Bind(R.id.news_item_image)
            ImageView image;
            @Bind(R.id.news_item_title)
            TextView titleView;
            @Bind(R.id.publish_time)
            TextView timeView;
            @Bind(R.id.source)
            TextView source;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

        }
    }

    /**
     * Opens the stored content URL in the in-app web view, with sharing enabled. Unlike the other
     * openers, it records no click, read record or task.
     */
    private void openWebLink( HashMap<String, String> map) {
        String url = MapUtils.getString(map, "contentUrl");
        // 协议头统一为小写
        if (url.startsWith("HTTP://")) {
            url = "http" + url.substring(4);
        } else if ((url.startsWith("HTTPS://"))) {
            url = "https" + url.substring(5);
        }
        Intent it = new Intent(activity, LinkWebViewActivity.class);
        it.putExtra("URL", url);

        Bundle mBundle = new Bundle();
        // The share URL is taken from the map again, so it keeps the original, unrewritten scheme.
        mBundle.putString("shareUrl", MapUtils.getString(map, "contentUrl"));

        mBundle.putInt("theNewsID", MapUtils.getInt(map, "fileId"));
        mBundle.putString("title",  MapUtils.getString(map, "title"));
        mBundle.putString("imageUrl",  MapUtils.getString(map, "picSmall"));
        mBundle.putString("title",  MapUtils.getString(map, "title"));
        mBundle.putString("fullNodeName", "");
        mBundle.putString("isHasShare", "true");
        it.putExtras(mBundle);
        // If no activity can handle the intent, the failure is swallowed and the tap simply does
        // nothing.
        try {

            activity.startActivity(it);

        } catch (ActivityNotFoundException e) {
        }
    }
    /**
     * Before opening the image viewer, it logs the click with the content URL as page URL, saves
     * the read record, and submits a browse task.
     */
    private void openImageView( HashMap<String, String> map) {
        // colID is read once and passed on both as a string "columnId" and as the ints
        // "theParentColumnId" and "column_id".
        int columnId = MapUtils.getInt(map,  "colID");
        EventSubmitUtil.pageUrl = MapUtils.getString(map, "contentUrl");
        EventSubmitUtil.getInstance(application).recordClick(MapUtils.getString(map, "fileId"), "", false);
        CacheUtils.getInstance(application).saveReadRecord(MapUtils.getString(map, "fileId"), "");
        application.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);
        Intent it = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("shareUrl", MapUtils.getString(map, "shareUrl"));
        mBundle.putString("theContentUrl", MapUtils.getString(map, "contentUrl"));
        mBundle.putBoolean("isCollect",false);
        mBundle.putString("fileId", MapUtils.getString(map, "fileId"));
        mBundle.putString("columnId", columnId + "");
        mBundle.putInt("theParentColumnId", columnId);
        mBundle.putInt("countPraise", MapUtils.getInt(map, "countPraise"));

        mBundle.putString("version", MapUtils.getString(map, "version"));
        mBundle.putString("title", MapUtils.getString(map, "title"));
        mBundle.putString("articleType", MapUtils.getString(map, "articleType"));
        mBundle.putInt("news_id", MapUtils.getInt(map, "fileId"));
        mBundle.putInt("column_id", columnId);

        it.putExtras(mBundle);
        it.setClass(context, ImageViewActivity.class);
        activity.startActivity(it);
    }

    /**
     * Shared opener for plain news (type 0 and default) and video (type 2). Only the target screen
     * differs, while the tracking calls and extras are identical. The record's image URL goes in
     * both as "imageUrl" and "leftImageUrl".
     */
    private void openNewsDetail( HashMap<String, String> map, String imageUrl, Class<?> screen) {
        int columnId = MapUtils.getInt(map,  "colID");
        EventSubmitUtil.pageUrl = MapUtils.getString(map, "contentUrl");
        EventSubmitUtil.getInstance(application).recordClick(MapUtils.getString(map, "fileId"), "", false);
        CacheUtils.getInstance(application).saveReadRecord(MapUtils.getString(map, "fileId"), "");
        application.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);
        Intent it = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putString("imageUrl", imageUrl);
        mBundle.putString("columnId", columnId+"");

        MapUtils.getString(map,  "extproperty");
        mBundle.putBoolean("isScore", false);
        mBundle.putInt( "totalCounter",  0);

        mBundle.putInt( "theNewsID", MapUtils.getInt(map, "fileId"));
        mBundle.putInt( "thisParentColumnId", columnId);
        mBundle.putInt("countPraise", MapUtils.getInt(map, "countPraise"));
        // The column name extra carries the numeric column id as text, for example colID 12 gives
        // "12".
        mBundle.putString( "thisParentColumnName", columnId + "");
        mBundle.putString("fullNodeName", "");

        mBundle.putInt("news_id", MapUtils.getInt(map, "fileId"));
        mBundle.putInt("column_id", columnId);

        mBundle.putString("leftImageUrl", imageUrl);
        mBundle.putString( "theTitle", MapUtils.getString(map, "title"));

        it.putExtras(mBundle);
        it.setClass(activity, screen);
        activity.startActivity(it);
    }

    /**
     * Builds a SeeLiving object from the map and passes it as a serializable extra to the live
     * detail screen, after the same three tracking calls as the news openers.
     */
    private void openLivingDetail( HashMap<String, String> map) {
        EventSubmitUtil.pageUrl = MapUtils.getString(map, "contentUrl");
        EventSubmitUtil.getInstance(application).recordClick( MapUtils.getString(map, "fileId"), "", false);
        CacheUtils.getInstance(application).saveReadRecord( MapUtils.getString(map, "fileId"), "");
        application.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);

        SeeLiving seeLiving=new SeeLiving();
        seeLiving.countPraise = MapUtils.getInt( map, "countPraise");
        // The live object's fileId is filled from linkID, while the "newsid" extra below is taken
        // from fileId.
        seeLiving.fileId = MapUtils.getString( map, "linkID");
        seeLiving.title = MapUtils.getString(map, "title");
        seeLiving.publishtime = MapUtils.getString( map,  "publishtime");
        seeLiving.content = MapUtils.getString(map, "attAbstract");
        seeLiving.url = MapUtils.getString( map, "url");
        seeLiving.multimediaLink = MapUtils.getString(map, "multimediaLink");
        Intent it = new Intent(activity,LivingListItemDetailActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("seeLiving", seeLiving);
        mBundle.putString("sourceType", "1");
        // fileId is parsed here from its string form with Integer.valueOf, whereas the other
        // openers read it with MapUtils.getInt.
        mBundle.putInt("newsid", Integer.valueOf(MapUtils.getString(map, "fileId")));
        mBundle.putString("fullNodeName", "");
        it.putExtras(mBundle);
        activity.startActivity(it);
    }


    /**
     * Opens a special topic page keyed by linkID. It saves the read record and submits the browse
     * task, but records no click event.
     */
    protected void openSpecial(HashMap<String, String> map, String imageUrl) {
        CacheUtils.getInstance(application).saveReadRecord(MapUtils.getString(map, "fileId"), "");
        application.taskSubmitUtil.submitTask(context, TaskSubmitUtil.TaskType.BROWSE_NEWS_CONTENT);

        String specialnodeid = MapUtils.getString( map, "linkID");

        Intent it = new Intent(activity, XHSpecialActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("specialnodeid", specialnodeid);
        mBundle.putString( "title", MapUtils.getString(map, "title"));
        mBundle.putString("imageUrl",imageUrl);
        mBundle.putString("fullNodeName", "");
        mBundle.putInt("newsid", MapUtils.getInt(map, "fileId"));
        it.putExtras(mBundle);
        activity.startActivity(it);
    }
}
