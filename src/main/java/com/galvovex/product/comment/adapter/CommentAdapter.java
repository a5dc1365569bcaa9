/*
 * Binds Comment rows for a ListView from a list the screen owns, caching a ViewHolder in each
 * view's tag. Each bind looks up the comment in LocalCommentStore: a stored copy means this device
 * already praised it and supplies the count shown. Tapping praise POSTs the event through
 * PostRequestClient. On a "true" reply the comment's count is raised in place, the comment is
 * saved to the store, and the row switches to the praised icon with an animation. Reply and
 * show-replies taps go to the listener, and nested replies are drawn by a ReplyCommentAdapter
 * inside the row.
 */
package com.galvovex.product.comment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.network.http.client.PostRequestClient;
import com.galvovex.product.provider.LocalCommentStore;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of the comment list: author, text, time, praise and the comment's replies. "回复" and
 * "查看全部回复" go to the OnCommentActionListener; the praise icon praises the comment (POST event),
 * once per device.
 */
public class CommentAdapter extends BaseAdapter {

    /** What a row's buttons ask the screen to do. */
    public interface OnCommentActionListener {
        /** Write a reply to the comment. */
        void onReply(Comment comment);

        /** Open the comment's reply thread. */
        void onShowReplies(Comment comment);
    }

    /**
     * One day in milliseconds; the L suffix makes the product a long.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Context context;
    /** Kept by reference: the screen changes it and then calls notifyDataSetChanged. */
    private final List<Comment> comments;
    private final OnCommentActionListener listener;
    private final ReaderApplication app;
    private final LocalCommentStore commentStore;
    /**
     * Loaded once and shared by every row's praise label.
     */
    private final Animation praiseAnimation;

    public CommentAdapter(Context context, List<Comment> comments, OnCommentActionListener listener) {
        this.context = context;
        this.comments = comments;
        this.listener = listener;
        // The application context must be a ReaderApplication; it supplies the image settings,
        // account, event URL and userOtherId.
        app = (ReaderApplication) context.getApplicationContext();
        commentStore = new LocalCommentStore(context);
        praiseAnimation = AnimationUtils.loadAnimation(context, R.anim.dianzan);
    }

    /**
     * A comment's time ("yyyy-MM-dd HH:mm:ss") as the lists show it: relative ("3小时前", "2天前")
     * up to 7 days back, else "MM-dd HH:mm". Text in another form comes back unchanged.
     */
    public static String formatTime(String created) {
        // A new formatter on each call, so callers share no SimpleDateFormat state. When parsing,
        // single-letter m and s still accept two-digit minutes and seconds, so "HH:mm:ss" text
        // parses.
        try {
            Date time = new SimpleDateFormat("yyyy-MM-dd HH:m:s").parse(created);
            long now = System.currentTimeMillis();
            // Example: a comment 3 hours old is under 8 * DAY and goes to DateUtil.getTimeDiff;
            // one 10 days old falls through to "MM-dd HH:mm".
            if (now - time.getTime() < 8 * DAY) {
                return DateUtil.getTimeDiff(now, time.getTime());
            }
            return new SimpleDateFormat("MM-dd HH:mm").format(time);
        } catch (ParseException e) {
            // Text that does not match is shown as it came instead of failing the row.
            return created;
        }
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // Only new views are inflated and given a holder; recycled views reuse the tagged holder,
        // so every field below must be set on every bind.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.xdkb_newcomment_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Comment comment = comments.get(position);
        // The head block is always hidden in these rows.
        holder.commentHead.setVisibility(View.GONE);
        holder.author.setText(DeviceUtils.formatUserName(comment.getUserName()));
        holder.content.setText(comment.getContent());
        holder.time.setText(formatTime(comment.getCreated()));

        // The generic head icon is used only when all three settings agree: icons follow image
        // mode, loading is restricted, and images are not currently allowed.
        if (app.appConfig.applyImageModeToIcons && app.appConfig.restrictImageLoading && !app.appConfig.canLoadImages) {
            holder.photo.setImageResource(R.drawable.comment_icon_head);
        } else {
            Glide.with(context).load(comment.getUserIcon()).asBitmap().centerCrop()
                    .placeholder(R.drawable.comment_icon_head).error(R.drawable.comment_icon_head).into(holder.photo);
        }

        ArrayList<Comment> replies = comment.getTopDiscuss();
        // A null or empty reply list hides both the nested list and the "more replies" link.
        if (replies == null || replies.isEmpty()) {
            holder.replies.setVisibility(View.GONE);
            holder.moreReplies.setVisibility(View.GONE);
        } else {
            holder.replies.setVisibility(View.VISIBLE);
            // A new ReplyCommentAdapter on every bind, so a recycled row never keeps another
            // comment's replies; the link text is filled with the reply count, for example 3.
            holder.replies.setAdapter(new ReplyCommentAdapter(context, replies));
            holder.moreReplies.setVisibility(View.VISIBLE);
            holder.moreReplies.setText(context.getString(R.string.comment_more_replies, replies.size()));
        }

        // A copy stored after a praise marks the comment as praised and holds the count.
        Comment praised = commentStore.getComment(comment.getId());
        // Exactly one of the two icons is visible; the click handler reads that to tell whether
        // the comment was already praised.
        holder.praise.setVisibility(praised == null ? View.VISIBLE : View.GONE);
        holder.praised.setVisibility(praised == null ? View.GONE : View.VISIBLE);
        // The stored count wins when present because it includes this device's praise. Example:
        // server says 5, the stored copy says 6 after praising, so 6 is shown.
        holder.praiseCount.setText(String.valueOf(praised == null ? comment.getCountPraise() : praised.getCountPraise()));
        // Hidden on every bind so a recycled row does not keep the label from an earlier praise.
        holder.praiseLabel.setVisibility(View.GONE);

        holder.praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible praised icon is the once-per-device guard; it comes from the store
                // on bind or from a successful praise.
                if (holder.praised.getVisibility() == View.VISIBLE) {
                    ToastUtils.show(context, "您已经点过赞了！");
                } else {
                    praise(comment, holder);
                }
            }
        });
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReply(comment);
            }
        });
        holder.moreReplies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShowReplies(comment);
            }
        });
        return view;
    }

    /** POSTs the praise (event, type 1: a comment); "true" counts it here and stores it. */
    private void praise(final Comment comment, final ViewHolder holder) {
        // Logged-out users send userID "0"; a member's uid is used only when both the account and
        // its member exist.
        String userId = "0";
        Account account = app.getAccount();
        if (account != null && account.getMember() != null) {
            userId = account.getMember().getUid();
        }
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", String.valueOf(comment.getId()));
        params.put("type", "1");
        // type and eventType are both fixed at "1" for a comment praise.
        params.put("eventType", "1");
        params.put("userID", userId);
        params.put("userOtherID", app.userOtherId);
        params.put("siteID", String.valueOf(ReaderApplication.siteId));
        // Every tap made before the praised icon appears sends a new request; the icon changes
        // only after a "true" reply.
        PostRequestClient.getInstance().post(app.eventUrl, params, new ResponseCallback<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String body) {
                // Only the exact body "true" counts as success; any other body shows the failure
                // toast and changes nothing.
                if ("true".equals(body)) {
                    // The count is raised on the object in the shared list, so later binds of this
                    // row show it too; saving after the increment stores the raised count.
                    comment.setCountPraise(comment.getCountPraise() + 1);
                    commentStore.saveComment(comment);
                    // Updates the holder captured when the button was clicked instead of rebinding
                    // the list.
                    holder.praise.setVisibility(View.GONE);
                    holder.praised.setVisibility(View.VISIBLE);
                    holder.praiseCount.setText(String.valueOf(comment.getCountPraise()));
                    holder.praiseLabel.setVisibility(View.VISIBLE);
                    holder.praiseLabel.startAnimation(praiseAnimation);
                } else {
                    ToastUtils.show(context, "操作失败！请稍后重试");
                }
            }

            @Override
            public void onFail(String error) {
                // A failed request shows the same toast and leaves the row unpraised, so the user
                // can tap again.
                ToastUtils.show(context, "操作失败！请稍后重试");
            }
        });
    }

    /**
     * Looks up each row's views once at inflation; the fields are final and reused on every bind.
     */
    private static class ViewHolder {
        final View commentHead;
        final ImageView photo;
        final TextView author;
        final TextView content;
        final TextView time;
        final View praiseButton;
        final ImageView praise;
        final ImageView praised;
        final TextView praiseCount;
        final TextView praiseLabel;
        final TextView reply;
        final TextView moreReplies;
        final ListView replies;

        ViewHolder(View view) {
            commentHead = view.findViewById(R.id.fl_comment_head);
            photo = (ImageView) view.findViewById(R.id.newcomment_user_photo);
            author = (TextView) view.findViewById(R.id.text_newcomment_author);
            content = (TextView) view.findViewById(R.id.text_newcomment_content);
            time = (TextView) view.findViewById(R.id.text_newcomment_time);
            praiseButton = view.findViewById(R.id.comment_prise_fl);
            praise = (ImageView) view.findViewById(R.id.newcomment_great_image);
            praised = (ImageView) view.findViewById(R.id.newcomment_great_cancle_image);
            praiseCount = (TextView) view.findViewById(R.id.newcomment_great_count);
            praiseLabel = (TextView) view.findViewById(R.id.dianzan_tv);
            reply = (TextView) view.findViewById(R.id.text_reply);
            moreReplies = (TextView) view.findViewById(R.id.more_reply_text);
            replies = (ListView) view.findViewById(R.id.reply_lv);
        }
    }
}
