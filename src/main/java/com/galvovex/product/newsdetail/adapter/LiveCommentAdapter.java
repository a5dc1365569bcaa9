/*
 * Binds a list of live-stream comments to timeline rows, reusing each row's views through a
 * ViewHolder kept in the view's tag. For each row, getView fills in the time, avatar, name and
 * text, and builds an image grid from the comment's attachments. When the comment carries parent
 * info with a non-empty parent time, it also shows a quoted original comment with its own grid.
 * Tapping a cell in either grid opens ImageGalleryActivity with that grid's URL list and the
 * tapped index. Tapping the row passes its Comment to the listener given to the constructor, and
 * subclasses can change the row layout by overriding getLayoutId.
 */
package com.galvovex.product.newsdetail.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.product.R;
import com.galvovex.product.activity.ImageGalleryActivity;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播评论列表
 *
 */
public class LiveCommentAdapter extends BaseAdapter {
    Context context;
    List<Comment> comments;
    private int selectedPosition = -1;

    /**
     * Receives the Comment bound to a row when that row is tapped; getView calls it directly, so
     * the constructor needs a non-null listener for row taps to work.
     */
    private OnCommentClickListener listener;

    /**
     * The argument passed is the Comment object bound to the tapped row.
     */
    public interface OnCommentClickListener {
        void onCommentClick(Object object);
    }

    public LiveCommentAdapter(Context context, List<Comment> comments, OnCommentClickListener listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
    }

    /**
     * A null list yields zero rows, so the adapter can be built before any comments arrive.
     */
    @Override
    public int getCount() {
        return comments == null ? 0 : comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments == null ? 0 : comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final int selectedIndex = selectedPosition;
        final Comment comment = comments.get(position);
        ViewHolder holder;
        // A recycled row already holds its ViewHolder in the tag, so inflation and ButterKnife
        // binding happen only once per row view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(getLayoutId(), parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Hidden up front so a recycled row does not keep the previous comment's quoted block; it
        // is shown again below only when parent info is present.
        holder.originalLayout.setVisibility(View.GONE);
        String date = comment.getCreated();
        try {
            // Keeps the first 16 characters, which drops a trailing seconds part from a
            // "yyyy-MM-dd HH:mm:ss" string. A shorter or null value throws, and the catch leaves
            // the original value to be shown as is.
            date = date.substring(0, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        holder.timeView.setText(date);

        // A non-empty avatar URL is loaded as a center-cropped bitmap with both source and
        // transformed images cached on disk.
        if (!StringUtil.isEmpty(comment.getUserIcon())) {
            BitmapTypeRequest<String> beforeRequest = Glide.with(context)
                    .load(comment.getUserIcon())
                    .asBitmap()
                    ;
            beforeRequest.centerCrop();

            beforeRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
            beforeRequest.into(holder.header);
        } else {
            // Drops a load still pending for the row's previous comment, so its avatar does not land here.
            Glide.clear(holder.header);
            holder.header.setImageResource(R.drawable.comment_icon_head);
        }

        holder.name.setText(comment.getUserName());
        holder.content.setText(comment.getContent());

        // The attachment list is used without a null check, so every comment must carry a list,
        // even an empty one.
        ArrayList<Comment.Attachment> attaches = comment.getAttachments();
        final ArrayList<String> urls = new ArrayList<>();
        // One column per attachment up to three, with scale 1.5 for fewer than three. For example,
        // 2 attachments give 2 columns at scale 1.5, and 5 give 3 columns at scale 1.
        int col = attaches.size() < 3 ? attaches.size() : 3;
        float scale = attaches.size() < 3 ? 1.5f : 1f;
        for (int i = 0; i < attaches.size(); i++) {
            urls.add(attaches.get(i).url);
        }
        holder.imgGrid.setNumColumns(col);
        // A new grid adapter is built on every bind, so a recycled row shows only this comment's
        // images.
        ImageGridAdapter adapter = new ImageGridAdapter(context, urls, scale);
        holder.imgGrid.setAdapter(adapter);
        holder.imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The gallery gets the grid's full URL list under "urls" and the tapped cell's
                // index under "position".
                Intent intent = new Intent(context, ImageGalleryActivity.class);
                intent.putStringArrayListExtra("urls", urls);
                LogUtil.logVerbose("test", "" + urls.size());
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });


        Comment.Info info = comment.info;
        // The parent time alone decides whether the quoted block appears; a parent user or content
        // without a time is not shown.
        if (info != null && !StringUtil.isEmpty(info.parentTime)) {
            holder.originalLayout.setVisibility(View.VISIBLE);
            holder.originalName.setText(comment.info.parentUser);
            String time = comment.info.parentTime;
            try {
                time = time.substring(0, 16);
            } catch (Exception e) {
                e.printStackTrace();
            }

            holder.originalTime.setText(time);
            holder.originalContent.setText(comment.info.parentContent);

            // The parent attachment list is read without a null check, and it gets the same column
            // and scale rule as the comment's own grid.
            final ArrayList<Comment.ParentAtts> patts = comment.info.parentAtts;
            final ArrayList<String> parentUrls = new ArrayList<>();
            col = patts.size() < 3 ? patts.size() : 3;
            scale = patts.size() < 3 ? 1.5f : 1f;
            for (int i = 0; i < patts.size(); i++) {
                parentUrls.add(patts.get(i).url);
            }
            holder.originalImgGrid.setNumColumns(col);
            ImageGridAdapter parentAdapter = new ImageGridAdapter(context, parentUrls, scale);
            holder.originalImgGrid.setAdapter(parentAdapter);
            holder.originalImgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, ImageGalleryActivity.class);
                    intent.putStringArrayListExtra("urls", parentUrls);
                    LogUtil.logVerbose("test", "" + parentUrls.size());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });

        } else {
            holder.originalLayout.setVisibility(View.GONE);
        }

        // 第一条使用半截时间轴图标

        if (position == 0) {
            holder.timeIcon.setBackgroundResource(R.drawable.live_doc_half);
        } else {
            holder.timeIcon.setBackgroundResource(R.drawable.live_doc);
        }


        // The listener is replaced on every bind, so a recycled row reports its current comment
        // and not the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCommentClick(comment);
            }
        });

        return view;
    }

    /**
     * A layout returned by an override must contain every id bound in ViewHolder, because
     * ButterKnife fails to bind when a required view is missing.
     */
    protected int getLayoutId() {
        return R.layout.comment_living_list_item;
    }


    /**
     * Holds the row's views, looked up once by ButterKnife from the ids below when the row is
     * inflated.
     */
    static class ViewHolder {
        @Bind(R.id.comment_list_item_comment_time)
        TextView timeView;
        @Bind(R.id.comment_list_item_content)
        TextView content;
        @Bind(R.id.comment_list_item_name)
        TextView name;
        @Bind(R.id.comment_list_item_head)
        ImageView header;
        @Bind(R.id.comment_list_item_comment_date)
        TextView dateView;
        @Bind(R.id.comment_list_item_time_icon)
        ImageView timeIcon;
        @Bind(R.id.comment_img_grid)
        GridView imgGrid;
        @Bind(R.id.comment_list_item_original_layout)
        View originalLayout;
        @Bind(R.id.comment_list_item_original_head)
        ImageView originalHeader;
        @Bind(R.id.comment_list_item_original_time)
        TextView originalTime;
        @Bind(R.id.comment_list_item_original_name)
        TextView originalName;
        @Bind(R.id.comment_list_item_original_content)
        TextView originalContent;
        @Bind(R.id.comment_original_img_grid)
        GridView originalImgGrid;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
