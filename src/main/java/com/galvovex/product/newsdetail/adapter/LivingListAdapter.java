/*
 * Binds live-room entries to recycled list rows, each showing time, title, optional text and an
 * optional picture. Rows are inflated once and reused through a ViewHolder tag, so every visible
 * setting is set again on each bind. Whether pictures load depends on the application's AppConfig,
 * which is read each time a row is bound.
 */
package com.galvovex.product.newsdetail.adapter;

import android.content.Context;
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
import com.galvovex.product.core.AppConfig;
import com.galvovex.product.newsdetail.bean.LivingResponse;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.StringUtil;

import java.util.ArrayList;

/**
 * The feed of a live room, newest first, on a time line: time, title, text and the item's first
 * picture. A row tap goes to the OnItemClickListener with the row's position.
 */
public class LivingListAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    /** Kept by reference: the caller changes it and then calls notifyDataSetChanged. */
    private final ArrayList<LivingResponse.MainEntity> items;
    /**
     * Called on a row tap without a null check, so it must be set before rows can be tapped.
     */
    private OnItemClickListener listener;

    public LivingListAdapter(Context context, ArrayList<LivingResponse.MainEntity> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated and tagged with a holder; recycled rows reuse theirs and skip the
        // lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.living_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        LivingResponse.MainEntity item = items.get(position);
        // 第一条使用半截时间轴图标
        holder.timeIcon.setBackgroundResource(position == 0 ? R.drawable.live_doc_half : R.drawable.live_doc);
        holder.time.setText(DateUtil.formatTime(item.getPublishtime()));
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        // Empty text hides the row's text view, which is shown again for entries that have text.
        holder.content.setVisibility(StringUtil.isEmpty(item.getContent()) ? View.GONE : View.VISIBLE);

        // Only the first attachment is shown; an entry with none gives a null URL.
        String imageUrl = item.getAttachments() != null && item.getAttachments().size() > 0
                ? item.getAttachments().get(0).getUrl() : null;
        AppConfig config = ((ReaderApplication) context.getApplicationContext()).appConfig;
        // Hidden when there is no URL, or when restrictImageLoading is on and canLoadImages is
        // off; for example, true and false hides every picture.
        if (StringUtil.isEmpty(imageUrl) || (config.restrictImageLoading && !config.canLoadImages)) {
            holder.image.setVisibility(View.GONE);
        } else {
            // Made visible again, since a recycled row may have hidden it.
            holder.image.setVisibility(View.VISIBLE);
            // DiskCacheStrategy.ALL keeps both the original and the resized image on disk.
            Glide.with(context).load(imageUrl).centerCrop().placeholder(R.drawable.list_image_default)
                    .diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.image);
        }

        // Set on each bind, so a reused row reports its current position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(position);
            }
        });
        return view;
    }

    /**
     * Holds the row's views, so findViewById runs once per inflated row.
     */
    private static class ViewHolder {
        final ImageView timeIcon;
        final TextView time;
        final TextView title;
        final TextView content;
        final ImageView image;

        ViewHolder(View view) {
            timeIcon = (ImageView) view.findViewById(R.id.living_item_time_icon);
            time = (TextView) view.findViewById(R.id.living_item_time);
            title = (TextView) view.findViewById(R.id.living_item_title);
            content = (TextView) view.findViewById(R.id.living_item_content);
            image = (ImageView) view.findViewById(R.id.living_item_image);
        }
    }
}
