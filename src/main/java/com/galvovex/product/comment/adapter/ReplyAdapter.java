/*
 * Feeds a list with one header row followed by one row per reply comment. Position 0 shows the
 * news image and title together with the top comment; positions 1 and up show
 * comments.get(position - 1). Each row type has its own layout, with its holder kept in the view's
 * tag. Tapping a like button starts a PraiseTask that posts the like in the background and, on
 * success, raises the count, swaps the like icons, plays the like animation and saves the comment
 * in LocalCommentStore. getView reads that store for every bound comment, so a saved comment shows
 * as already liked whenever its row is drawn again.
 */
package com.galvovex.product.comment.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.CommentBaseActivity;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.comment.ui.ReportCommentPopup;
import com.galvovex.product.download.HttpUtils;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.provider.LocalCommentStore;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.view.NewUIRoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ReplyAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<Comment> comments;
    /**
     * Holds comments the user has liked: PraiseTask writes to it after a successful like, and
     * getView looks up each shown comment's id to pick the liked or unliked icon.
     */
    private LocalCommentStore provider; // 评论的存储对象
    private ReaderApplication app;

    /**
     * Loaded once and shared by every row; PraiseTask starts it on the dianzan text after a
     * successful like.
     */
    private Animation likeAnimation;
    /**
     * May be null, in which case the header shows only the news image, the title and the
     * placeholder icon.
     */
    private Comment topComment;

    private String imageUrl;
    private String title;

    /**
     * The activity's application must be a ReaderApplication, or the cast below throws; PraiseTask
     * also casts the activity to CommentBaseActivity to read the account.
     */
    public ReplyAdapter(Activity activity, ArrayList<Comment> comments, Comment topComment, String imageUrl, String title) {
        this.activity = activity;
        this.comments = comments;

        likeAnimation = AnimationUtils.loadAnimation(activity, R.anim.dianzan);

        provider = new LocalCommentStore(activity);
        app = (ReaderApplication) activity.getApplication();

        this.imageUrl = imageUrl;
        this.title = title;
        this.topComment = topComment;
    }

    @Override
    public int getCount() {
        // One extra row for the header: with 3 comments the list has 4 rows, and rows 1 to 3 show
        // comments 0 to 2. An empty list still yields the header row.
        return comments.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Rows are resolved from their position inside getView, not through getItem or getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        int viewType = getItemViewType(position);
        TopHolder topHolder = null;
        ViewHolder holder = null;
        // A new view is inflated when nothing is recycled or when the recycled view carries no
        // holder. Because getViewTypeCount reports two types, a recycled view handed in here has
        // the same type as this position, so the tag cast below matches the layout.
        if (convertView == null || convertView.getTag() == null) {
            if (viewType == 0) { //新闻显示
                convertView = View.inflate(activity, R.layout.xdkb_soncomment_list_top_item, null);
                topHolder = new TopHolder(convertView);
                convertView.setTag(topHolder); //将Holder存储到convertView中
            } else if (viewType == 1) { //评论显示
                convertView = View.inflate(activity, R.layout.xdkb_soncomment_list_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder); //将Holder存储到convertView中
            }
        } else {//可以直接复用convertView
            if (viewType == 0) { //新闻显示
                topHolder = (TopHolder) convertView.getTag();

            } else if (viewType == 1) {//评论显示
                //获取holder
                holder = (ViewHolder) convertView.getTag();
            }
        }

        switch (viewType) {
            case 0:
                // When image loading is restricted, the news image is fetched only if
                // canLoadImages allows it; otherwise the default picture is set directly. Without
                // the restriction the image is always fetched, centre-cropped and cached on disk
                // in every form.
                if(app.appConfig.restrictImageLoading) {
                    if(app.appConfig.canLoadImages) {
                        DrawableTypeRequest<String> imagerequest = Glide.with(activity).load(imageUrl);
                        imagerequest.centerCrop();
                        imagerequest.crossFade();
                        imagerequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                        imagerequest.placeholder(R.drawable.list_image_default);
                        imagerequest.into(topHolder.newsImg);
                    }else{
                        topHolder.newsImg.setImageResource(R.drawable.list_image_default);
                    }
                }else{
                    DrawableTypeRequest<String> imagerequest = Glide.with(activity).load(imageUrl);
                    imagerequest.centerCrop();
                    imagerequest.crossFade();
                    imagerequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                    imagerequest.placeholder(R.drawable.list_image_default);
                    imagerequest.into(topHolder.newsImg);
                }
                topHolder.newsTitle.setText(title);
                // Resets the icons to the unliked state first, because a recycled header may still
                // show the liked icon from its previous binding.
                topHolder.greatView.setVisibility(android.view.View.VISIBLE);
                topHolder.greatCancleView.setVisibility(android.view.View.GONE);
                BitmapTypeRequest<String> iconRequest = Glide.with(activity)
                        .load(topComment != null ? topComment.getUserIcon() : null).asBitmap();
                iconRequest.centerCrop();
                iconRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                iconRequest.placeholder(R.drawable.comment_icon_head);
                iconRequest.into(topHolder.userPhoto);
                if (topComment != null) {
                    topHolder.userName.setText(topComment.getUserName());

                    // Single-letter m and s still parse two-digit minutes and seconds, so both
                    // 09:5:7 and 09:05:07 are accepted.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
                    String time = topComment.getCreated();
                    try {
                        Date theTime = format.parse(time);
                        // getTimeDiff yields a relative text such as 3天前. When the text is in days
                        // and the number before 天 is over 7, as in 10天前, the absolute creation
                        // time is shown instead; 7天前 or less stays relative. If parsing fails, the
                        // stack trace is printed and the time view keeps its earlier text.
                        String dataStr = DateUtil.getTimeDiff(new Date().getTime(), theTime.getTime());
                        String baseDateString = "yyyy-MM-dd HH:mm:ss";
                        if (dataStr != null && dataStr.contains("天前")) {
                            int diffDay = Integer.parseInt(dataStr.substring(0, dataStr.indexOf("天")).trim());
                            if (diffDay > 7) {
                                dataStr = DateUtil.formatDate(topComment.getCreated(), baseDateString);
                            }
                        }
                        topHolder.time.setText(dataStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The server's count; it is replaced below by the stored count when the user
                    // has liked this comment.
                    topHolder.praiseCount.setText(topComment.getCountPraise() + "");
                    topHolder.commentContent.setText(topComment.getContent());

                    // A stored copy means the user already liked this comment. Its count is shown
                    // because that copy was saved with the count already raised by one.
                    Comment comment = provider.getComment(topComment.getId());
                    if (comment != null) { // 点过赞
                        topHolder.greatView.setVisibility(android.view.View.GONE);
                        topHolder.greatCancleView.setVisibility(android.view.View.VISIBLE);

                        topHolder.praiseCount.setText(comment.getCountPraise() + "");
                    }
                }


                // Final copy so the click listener keeps this row's holder.
                final TopHolder boundTopHolder = topHolder;


                // 点赞
                topHolder.priseBtn.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {

                        // Whether the comment is liked is read from the visible icon, which
                        // getView sets from the store and PraiseTask sets after success, so a
                        // second tap only shows a toast.
                        if (boundTopHolder.greatCancleView.getVisibility() == android.view.View.VISIBLE) {
                            // 点过赞
                            android.widget.Toast.makeText(activity, "您已经点过赞了！", android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            // The Handler is created on the main thread during the click, so the
                            // runnable hides the dianzan text there 1000 ms after the tap.
                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    boundTopHolder.newDianzan.setVisibility(android.view.View.GONE);
                                }
                            }, 1000);

                            // The task receives the holder's views directly and updates them when
                            // the server answers.
                            new ReplyAdapter.PraiseTask(topComment, boundTopHolder.praiseCount, boundTopHolder.greatView,
                                    boundTopHolder.greatCancleView, boundTopHolder.newDianzan).execute();
                        }
                    }
                });

                // 举报
                topHolder.jubaoBtn.setOnClickListener(new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View view) {
                        // Opens the report popup over the list with the top comment's id.
                        new ReportCommentPopup(activity, parent, topComment.id);
                    }
                });
                break;
            case 1:
                // Offset by one because position 0 is the header.
                final Comment comment = comments.get(position - 1);


                // 设置数据
                holder.greatView.setVisibility(android.view.View.VISIBLE);
                holder.greatCancleView.setVisibility(android.view.View.GONE);

                BitmapTypeRequest<String> photoRequest = Glide.with(activity)
                        .load(comment.getUserIcon()).asBitmap();
                photoRequest.centerCrop();
                photoRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                photoRequest.placeholder(R.drawable.userphoto);
                photoRequest.into(holder.userPhoto);
                if (comment != null) {
                    holder.userName.setText(comment.getUserName());

                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:m:s");
                    String time = comment.getCreated();
                    try {
                        Date theTime = format.parse(time);
                        String dataStr = DateUtil.getTimeDiff(new Date().getTime(), theTime.getTime());
                        String baseDateString = "yyyy-MM-dd HH:mm:ss";
                        if (dataStr != null && dataStr.contains("天前")) {
                            int diffDay = Integer.parseInt(dataStr.substring(0, dataStr.indexOf("天")).trim());
                            if (diffDay > 7) {
                                dataStr = DateUtil.formatDate(comment.getCreated(), baseDateString);
                            }
                        }
                        holder.time.setText(dataStr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.praiseCount.setText(comment.getCountPraise() + "");
                    holder.commentContent.setText(comment.getContent());

                    // Reply rows take only the icons from the store. The count stays the comment's
                    // own, which PraiseTask raises in memory after a successful like.
                    Comment searchComment = provider.getComment(comment.getId());
                    if (searchComment != null) { // 点过赞
                        holder.greatView.setVisibility(View.GONE);
                        holder.greatCancleView.setVisibility(View.VISIBLE);

                    }
                }


                final ViewHolder boundHolder = holder;


                // Same like flow as the header, but for this row's comment.
                holder.priseBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (boundHolder.greatCancleView.getVisibility() == android.view.View.VISIBLE) {
                            // 点过赞
                            android.widget.Toast.makeText(activity, "您已经点过赞了！", android.widget.Toast.LENGTH_SHORT).show();
                        } else {
                            new android.os.Handler().postDelayed(new Runnable() {
                                public void run() {
                                    boundHolder.newDianzan.setVisibility(android.view.View.GONE);
                                }
                            }, 1000);
                            new PraiseTask(comment, boundHolder.praiseCount, boundHolder.greatView,
                                    boundHolder.greatCancleView, boundHolder.newDianzan).execute();
                        }
                    }
                });

                // Reports this row's comment, anchored to the list.
                holder.jubaoBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        new ReportCommentPopup(activity, parent, comment.id);
                    }
                });
                break;
        }
        return convertView;
    }

    /**
     * Only swaps the backing list; the caller has to call notifyDataSetChanged for the list to
     * redraw. Position 0 stays the header.
     */
    public void setComments(ArrayList<Comment> comments) {
        this.comments = comments;
    }

    // 获得view类型数
    @Override
    public int getViewTypeCount() {
        // Must cover the two values getItemViewType returns, 0 and 1.
        return 2;
    }

    // 根据position判断显示哪张布局
    public int getItemViewType(int position) {
        // Position 0 is always the header layout; every other position is a comment.
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    /**
     * Views of a reply comment row, injected by ButterKnife from xdkb_soncomment_list_item when
     * the holder is built.
     */
    class ViewHolder {
        @Bind(R.id.newcomment_user_photo)
        NewUIRoundImageView userPhoto;

        @Bind(R.id.text_newcomment_author)
        TextView userName;

        @Bind(R.id.text_newcomment_time)
        TextView time;

        @Bind(R.id.newcomment_great_count)
        TextView praiseCount;

        @Bind(R.id.comment_prise_fl)
        android.widget.FrameLayout priseBtn;

        @Bind(R.id.newcomment_great_image)
        android.widget.ImageView greatView;

        @Bind(R.id.newcomment_great_cancle_image)
        android.widget.ImageView greatCancleView;

        @Bind(R.id.text_newcomment_content)
        TextView commentContent;

        @Bind(R.id.dianzan_tv)
        TextView newDianzan;

        @Bind(R.id.more_jubao)
        android.view.View jubaoBtn;

        @Bind(R.id.new_divider)
        android.view.View new_divider;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Views of the header row: the same comment views as ViewHolder plus the news image and title,
     * filled from xdkb_soncomment_list_top_item by ReplyAdapter$TopHolder$$ViewBinder.
     */
    class TopHolder {
        @Bind(R.id.newcomment_user_photo)
        NewUIRoundImageView userPhoto;

        @Bind(R.id.text_newcomment_author)
        TextView userName;

        @Bind(R.id.text_newcomment_time)
        TextView time;

        @Bind(R.id.newcomment_great_count)
        TextView praiseCount;

        @Bind(R.id.comment_prise_fl)
        android.widget.FrameLayout priseBtn;

        @Bind(R.id.newcomment_great_image)
        android.widget.ImageView greatView;

        @Bind(R.id.newcomment_great_cancle_image)
        android.widget.ImageView greatCancleView;

        @Bind(R.id.text_newcomment_content)
        TextView commentContent;

        @Bind(R.id.dianzan_tv)
        TextView newDianzan;

        @Bind(R.id.more_jubao)
        android.view.View jubaoBtn;

        @Bind(R.id.news_content_img)
        ImageView newsImg;
        @Bind(R.id.news_content_title)
        TextView newsTitle;




        TopHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    // 点赞异步任务
    class PraiseTask extends AsyncTask<Void, Void, Map<String, String>> {

        /**
         * Views of the row that was tapped, updated in onPostExecute on the main thread.
         */
        private TextView countView;
        private Comment comment;
        private android.widget.ImageView greatView;
        private android.widget.ImageView greatCancleView;
        private TextView dianzanView;

        public PraiseTask(Comment comment, TextView countView, android.widget.ImageView greatView,
                          android.widget.ImageView greatCancleView, TextView dianzanView) {
            this.comment = comment;
            this.countView = countView;
            this.greatView = greatView;
            this.greatCancleView = greatCancleView;
            this.dianzanView = dianzanView;
        }

        @Override
        protected Map<String, String> doInBackground(Void... params) {
            // Sent as userID when no account is signed in.
            String userId = "0";
            // Runs on a background thread; the activity must be a CommentBaseActivity.
            Account account = ((CommentBaseActivity) activity).getAccount();

            if (account != null) {
                userId = account.getMember().getUserid();
            }

            ArrayList<NameValuePair> paramsList = new ArrayList<NameValuePair>();

            // 设置数据
            paramsList.add(new BasicNameValuePair("id", comment.getId() + ""));
            // Form fields of the like event: the comment id, fixed values of 1 for type and
            // eventType, the user ids and the site id.
            paramsList.add(new BasicNameValuePair("type", "1"));
            paramsList.add(new BasicNameValuePair("eventType", "1"));
            paramsList.add(new BasicNameValuePair("userID", userId));
            paramsList.add(new BasicNameValuePair("userOtherID", app.userOtherId));
            paramsList.add(new BasicNameValuePair("siteID",
                    String.valueOf(ReaderApplication.siteId)));
            // Posts the form to app.eventUrl and hands the parsed reply map to onPostExecute.
            return new HttpUtils().postFormToMap(app.eventUrl,
                    paramsList);
        }

        @Override
        protected void onPostExecute(Map<String, String> result) {
            // Only a success value of exactly true counts; any other value shows the retry toast
            // and saves nothing.
            if (result.get("success").equals("true")) {
                // 设置数据
                int count = comment.getCountPraise() + 1;
                // The new count is the comment's own count plus one, so 5 becomes 6. It is written
                // back so later binds of this comment show it.
                comment.setCountPraise(count);

                // The count, the comment object and the store are updated even when no count view
                // is given; only the on-screen changes depend on it.
                if (countView != null) {
                    greatView.setVisibility(android.view.View.GONE);
                    greatCancleView.setVisibility(android.view.View.VISIBLE);
                    dianzanView.setVisibility(android.view.View.VISIBLE);
                    dianzanView.startAnimation(likeAnimation);
                    countView.setText(count + "");

                }
                // Saved after the count was raised, so the header later shows the raised count
                // from the store.
                provider.saveComment(comment); // 记录已点赞的评论
            } else {
                android.widget.Toast.makeText(activity, "操作失败！请稍后重试", android.widget.Toast.LENGTH_SHORT).show();
            }
        }
    }
}
