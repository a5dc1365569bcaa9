/*
 * Feeds one list made of a title row, related-video recommendations, a comment-section header, and
 * then comments, using four view types. getItem and getItemViewType map each position with the
 * same arithmetic, which relies on recommendCount matching the recommends list. Comment rows read
 * their praised state from a LocalCommentStore and attach a PraiseClickListener. That listener
 * uses this adapter's context, animation, app and store fields, along with getEventUrl and
 * buildPraiseParams, to send the request and update the row. Taps on recommendation rows go to the
 * DetailView listener's openRecommendation.
 */
package com.galvovex.product.newsdetail.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.comment.adapter.CommentAdapter;
import com.galvovex.product.comment.adapter.ReplyCommentAdapter;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.newsdetail.bean.VideoRecommendBean;
import com.galvovex.product.newsdetail.view.DetailView;
import com.galvovex.product.provider.LocalCommentStore;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.view.NewUIRoundImageView;
import com.galvovex.product.view.NonScrollListView;
import com.galvovex.product.widget.TypefaceTextView;

import java.util.HashMap;
import java.util.List;

public class VideoListAdapter extends BaseAdapter {

    /**
     * ListView needs view type ids from 0 to getViewTypeCount() - 1, which these four values fill.
     */
    private static final int TYPE_TITLE = 0;
    private static final int TYPE_RECOMMEND = 1;
    private static final int TYPE_COMMENT_TITLE = 2;
    private static final int TYPE_COMMENT = 3;
    /**
     * These four fields are package-private so PraiseClickListener and PraiseResultCallback can
     * use the same context, animation, application and store.
     */
    Context context;
    /**
     * One animation loaded in the constructor and shared by every comment row.
     */
    Animation animation;
    ReaderApplication app;
    LocalCommentStore commentProvider;
    /**
     * Cached size of recommends, used by the position arithmetic; it is set in the constructor and
     * in setRecommends, and is zero for a null list.
     */
    private int recommendCount = 0;
    private List<VideoRecommendBean> recommends;
    private List<Comment> comments;
    private DetailView listener;

    public VideoListAdapter(Context context, List<VideoRecommendBean> recommend, List<Comment> comments, DetailView listener) {
        this.context = context;
        this.comments = comments;
        recommends = recommend;
        if (recommends != null) recommendCount = recommends.size();
        app = (ReaderApplication) context.getApplicationContext();
        commentProvider = new LocalCommentStore(context);
        animation = AnimationUtils.loadAnimation(context, R.anim.dianzan);
        this.listener = listener;
        LayoutInflater.from(context);
    }

    @Override
    public int getCount() {

        // Two fixed rows, the title and the comment header, plus both lists; for example, 3
        // recommendations and 4 comments give 9 rows.
        int count = 0;
        if (recommends != null) {
            count += recommends.size();
        }
        if (comments != null) {
            count += comments.size();
        }
        count += 2;
        return count;
    }


    /**
     * With recommendCount 3: position 0 returns null (title), positions 1 to 3 return recommends 0
     * to 2, position 4 returns null (comment header), and position 5 returns comments.get(0).
     */
    @Override
    public Object getItem(int position) {
        if (position == 0) return null;
        if (position - 1 < recommendCount) return recommends.get(position - 1);
        if (position - 1 - recommendCount == 0) return null;
        return comments.get(position - 1 - recommendCount - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Four types: title, recommendation, comment header and comment.
        return 1 + 1 + 1 + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same boundaries as getItem, so a row's type always matches the kind of item
        // getItem returns for it.
        if (position == 0) return TYPE_TITLE;
        if (position - 1 < recommendCount) return TYPE_RECOMMEND;
        if (position - 1 - recommendCount == 0) return TYPE_COMMENT_TITLE;
        return TYPE_COMMENT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final int itemType = getItemViewType(position);
        RecommendViewHolder recommendHolder = null;
        CommentViewHolder commentHolder = null;

        // The title and recommendation types share one layout and holder class. The comment header
        // gets no holder because nothing in it is filled in.
        if (convertView == null) {
            switch (itemType) {
                case TYPE_TITLE:
                case TYPE_RECOMMEND:
                    convertView = LayoutInflater.from(context).inflate(R.layout.video_list_recommend_item, parent, false);
                    recommendHolder = new RecommendViewHolder(convertView);
                    convertView.setTag(recommendHolder);
                    break;
                case TYPE_COMMENT:
                    convertView = LayoutInflater.from(context).inflate(R.layout.xdkb_newcomment_list_item, parent, false);
                    commentHolder = new CommentViewHolder(convertView);
                    convertView.setTag(commentHolder);
                    break;
                case TYPE_COMMENT_TITLE:
                    convertView = LayoutInflater.from(context).inflate(R.layout.xdkb_comment_list_header, parent, false);
                    break;
            }

        } else {
            // ListView only hands back a recycled view of the same type, so the tag holds the
            // matching holder class.
            switch (itemType) {
                case TYPE_TITLE:
                case TYPE_RECOMMEND:
                    recommendHolder = (RecommendViewHolder) convertView.getTag();
                    break;
                case TYPE_COMMENT:
                    commentHolder = (CommentViewHolder) convertView.getTag();
                    break;
            }
        }
        switch (itemType) {
            case TYPE_TITLE:
                // The title row reuses the recommendation layout and shows only its head section.
                recommendHolder.flCommentHead.setVisibility(View.VISIBLE);
                recommendHolder.content.setVisibility(View.GONE);
                break;

            case TYPE_RECOMMEND:
                final VideoRecommendBean recommend = (VideoRecommendBean) getItem(position);
                recommendHolder.title.setText(recommend.title);
                String from = recommend.source;
                // A blank source falls back to the app's name.
                if (StringUtils.isBlank(from)) {
                    from = context.getResources().getString(R.string.app_name);
                }
                recommendHolder.detail0.setText(from);
                recommendHolder.detail0.setVisibility(View.VISIBLE);
                recommendHolder.detail1.setText(DateUtil.formatDate(recommend.publishtime));
                recommendHolder.detail1.setVisibility(View.VISIBLE);
                recommendHolder.flCommentHead.setVisibility(View.GONE);
                // Images load only when the app config allows it; otherwise the default list image
                // is set directly.
                if (app.appConfig.canLoadImages) {
                    BitmapTypeRequest<String> beforeRequest = Glide.with(context)
                            .load(recommend.picS)
                            .asBitmap()
                            ;
                    beforeRequest.placeholder(R.drawable.list_image_default);
                    beforeRequest.error(R.drawable.list_image_default);
                    beforeRequest.centerCrop();
                    beforeRequest.into(recommendHolder.imageView);
                } else {
                    recommendHolder.imageView.setImageResource(R.drawable.list_image_default);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the recommendation using its relId and its small picture URL.
                        listener.openRecommendation(recommend.relId, recommend.picS);
                    }
                });
                break;
            case TYPE_COMMENT:
                final Comment comment = (Comment) getItem(position);
                // The first comment sits at recommendCount + 2, after the title, the
                // recommendations and the header; for example, with 3 recommendations it is at
                // position 5. Only that row shows its head section.
                if (position == recommendCount + 2) {
                    commentHolder.flCommentHead.setVisibility(View.VISIBLE);
                } else {
                    commentHolder.flCommentHead.setVisibility(View.GONE);
                }
                commentHolder.moreReplyText.setVisibility(View.GONE);
                commentHolder.textReply.setVisibility(View.GONE);
                commentHolder.textNewcommentAuthor.setText(DeviceUtils.formatUserName(comment.getUserName()));
                commentHolder.textNewcommentContent.setText(comment.getContent());
                // The reply list is shown only when top replies exist, and its adapter is rebuilt
                // on each bind.
                if (comment.getTopDiscuss() == null) {
                    commentHolder.replyLv.setVisibility(View.GONE);
                } else {
                    commentHolder.replyLv.setVisibility(View.VISIBLE);
                    ReplyCommentAdapter adapter = new ReplyCommentAdapter(context, comment.getTopDiscuss());
                    commentHolder.replyLv.setAdapter(adapter);

                    LogUtil.logVerbose("getTopDiscuss", "getTopDiscuss-size:" + comment.getTopDiscuss().toString());

                    int size = comment.getTopDiscuss().size();
                }

                // 点赞
                Comment commentGreat = commentProvider.getComment(comment.getId());
                // A comment found in the local store was praised on this device, so the row shows
                // the praised icon and the stored count. Otherwise it shows the server's count and
                // the praise icon.
                int nums;
                if (commentGreat != null) {
                    commentHolder.newcommentGreatImage.setVisibility(View.GONE);
                    commentHolder.newcommentGreatCancleImage.setVisibility(View.VISIBLE);
                    nums = commentGreat.getCountPraise();
                } else {
                    commentHolder.newcommentGreatImage.setVisibility(View.VISIBLE);
                    commentHolder.newcommentGreatCancleImage.setVisibility(View.GONE);
                    nums = comment.getCountPraise();
                }
                commentHolder.newcommentGreatCount.setText(String.valueOf(nums));

                // 设置评论时间
                commentHolder.textNewcommentTime.setText(CommentAdapter.formatTime(comment.getCreated()));

                // When applyImageModeToIcons is set, avatars follow canLoadImages like other
                // images; otherwise avatars load regardless of that setting.
                if (app.appConfig.applyImageModeToIcons) {
                    if (app.appConfig.canLoadImages) {
                        BitmapTypeRequest<String> beforeRequest = Glide.with(context)
                                .load(comment.getUserIcon())
                                .asBitmap()
                                ;
                        beforeRequest.placeholder(R.drawable.comment_icon_head);
                        beforeRequest.error(R.drawable.comment_icon_head);
                        beforeRequest.centerCrop();
                        beforeRequest.into(commentHolder.newcommentUserPhoto);
                    } else {
                        commentHolder.newcommentUserPhoto.setImageResource(R.drawable.comment_icon_head);
                    }
                } else {
                    BitmapTypeRequest<String> beforeRequest = Glide.with(context)
                            .load(comment.getUserIcon())
                            .asBitmap()
                            ;
                    beforeRequest.placeholder(R.drawable.comment_icon_head);
                    beforeRequest.error(R.drawable.comment_icon_head);
                    beforeRequest.centerCrop();
                    beforeRequest.into(commentHolder.newcommentUserPhoto);
                }


                // Cancelling the shared animation and hiding the label keeps a recycled row from
                // showing an earlier praise effect.
                if (animation != null) animation.cancel();

                commentHolder.dianzanTv.setVisibility(View.GONE);
                // A new listener is attached on each bind, tied to this holder and this comment.
                commentHolder.commentPriseFl.setOnClickListener(new PraiseClickListener(this, commentHolder, comment));


                break;
        }
        return convertView;
    }

    /**
     * recommendCount is recomputed together with the list so the position mapping stays
     * consistent; null counts as zero.
     */
    public void setRecommends(List recommends) {
        this.recommends = recommends;
        recommendCount = this.recommends != null ? this.recommends.size() : 0;
    }


    /**
     * No count is cached for comments; getCount reads this list's size directly.
     */
    public void setComments(List comments) {
        this.comments = comments;
    }

    /**
     * The praise endpoint is the global address string resource with "event" appended.
     */
    final String getEventUrl() {
        return ReaderApplication.getInstance().getResources().getString(R.string.app_global_address) + "event";
    }

    /**
     * commentId is the comment id as a string; userID is "0" when no member id was found.
     */
    final HashMap buildPraiseParams(String userID, String commentId) {
        // All values are sent as strings; "type" and "eventType" are both "1" for a comment
        // praise.
        HashMap params = new HashMap();
        params.put("id", commentId);
        params.put("type", "1");
        params.put("eventType", "1");
        params.put("userID", userID);//app用户ID
        params.put("userOtherID", ReaderApplication.getInstance().userOtherId);
        params.put("siteID", "" + ReaderApplication.siteId);//siteID
        return params;
    }

    /**
     * Holder for the recommendation layout, which is used by both the title row and the
     * recommendation rows.
     */
    class RecommendViewHolder {
        @Bind(R.id.video_list_recommend_content)
        View content;
        @Bind(R.id.detail0)
        TextView detail0;
        @Bind(R.id.detail1)
        TextView detail1;
        @Bind(R.id.detail2)
        TextView detail2;
        @Bind(R.id.detail3)
        TextView detail3;
        @Bind(R.id.recommend_video_item_image)
        ImageView imageView;
        @Bind(R.id.recommend_video_item_title)
        TextView title;
        @Bind(R.id.fl_comment_head)
        View flCommentHead;

        RecommendViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Holds the comment row's views; PraiseClickListener and PraiseResultCallback also read and
     * change them after the bind.
     */
    class CommentViewHolder {
        @Bind(R.id.more_reply_text)
        TypefaceTextView moreReplyText;
        @Bind(R.id.newcomment_user_photo)
        NewUIRoundImageView newcommentUserPhoto;
        @Bind(R.id.newcomment_great_cancle_image)
        ImageView newcommentGreatCancleImage;
        @Bind(R.id.dianzan_tv)
        TypefaceTextView dianzanTv;
        @Bind(R.id.comment_prise_fl)
        FrameLayout commentPriseFl;
        @Bind(R.id.text_newcomment_author)
        TypefaceTextView textNewcommentAuthor;
        @Bind(R.id.text_newcomment_content)
        TypefaceTextView textNewcommentContent;
        @Bind(R.id.reply_lv)
        NonScrollListView replyLv;

        @Bind(R.id.text_newcomment_time)
        TypefaceTextView textNewcommentTime;
        @Bind(R.id.newcomment_great_image)
        ImageView newcommentGreatImage;

        @Bind(R.id.newcomment_great_count)
        TypefaceTextView newcommentGreatCount;
        @Bind(R.id.text_reply)
        TypefaceTextView textReply;
        @Bind(R.id.fl_comment_head)
        View flCommentHead;
        @Bind(R.id.comment_list_header)
        TextView commentListHeader;

        CommentViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }


}
