/*
 * Plays one video news item and lets the user collect it, share it, comment on it and move on to
 * recommended videos. initExtras reads the ids, initViews builds a VideoPresenter and a
 * FavoritePresenter for the current newsId, and initData starts the detail presenter and requests
 * the comment count and the collect state. Results come back through the overridden view methods:
 * showDetail and showVideoUrl fill the header and the player, showRecommendations and showComments
 * feed one shared VideoListAdapter, and showCollected and onCollectResult keep collected,
 * collectState and the two collect buttons in step. openRecommendation clears the per-item state
 * and reruns initViews and initData for another item. Orientation changes toggle full screen, and
 * resume and pause take and release a screen wake lock.
 */
package com.galvovex.product.newsdetail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.CommentBaseActivity;
import com.galvovex.product.comment.bean.Comment;
import com.galvovex.product.comment.ui.CommentActivity;
import com.galvovex.product.comment.presenter.CommentAdapterHelper;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.permission.ClickGuard;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.newsdetail.adapter.VideoListAdapter;
import com.galvovex.product.newsdetail.api.NewsApi;
import com.galvovex.product.newsdetail.bean.NewsDetailResponse;
import com.galvovex.product.newsdetail.bean.VideoRecommendBean;
import com.galvovex.product.newsdetail.callback.PageCallback;
import com.galvovex.product.newsdetail.contract.DetailPresenter;
import com.galvovex.product.newsdetail.presenter.VideoPresenter;
import com.galvovex.product.newsdetail.presenter.FavoritePresenter;
import com.galvovex.product.newsdetail.view.DetailView;
import com.galvovex.product.share.ShareSdkUtils;
import com.galvovex.product.util.DateUtil;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.view.MyVideoPlayerView;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.galvovex.product.widget.ListViewOfNews;
import com.galvovex.product.widget.TypefaceTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

// 视频播放界面，点击视频, 播放界面
public class DetailVideoActivity extends CommentBaseActivity implements DetailView,PageCallback {

    /**
     * Both come from the extras; openRecommendation replaces newsId but keeps columnId.
     */
    private int newsId, columnId;
    /**
     * uid stays "0" unless initViews finds a logged-in member, and it goes into every collect
     * request.
     */
    private String uid = "0",fullNodeName,imageUrl;
    private DetailPresenter detailPresenter;
    private FavoritePresenter favoritePresenter;
    private VideoListAdapter videoAdapter;
    /**
     * Mirrors collected as 0 or 1 and is sent with each toggle, so the toggle request carries the
     * state the user currently sees.
     */
    private int collectState=0;
    /**
     * collectBusy blocks a second toggle until onCollectResult reports the result.
     */
    private boolean collected=false,collectBusy;
    /**
     * Sent unchanged as "0" with both the collect check and the toggle.
     */
    private String sourceType = "0";
    private PowerManager powerManager;
    /**
     * A new lock is created and acquired in each onResume and released in onPause, so acquires and
     * releases pair up across resume and pause cycles.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Consumed once: the first showRecommendations clears it after scrolling the list.
     */
    private boolean fromList;

    @Bind(R.id.video_videoview)
    MyVideoPlayerView vVideoView;
    @Bind(R.id.video_progress)
    View mProgressView;
    @Bind(R.id.video_list)
    ListViewOfNews mListView;
    @Bind(R.id.img_btn_detail_share)
    public View shareBtn;
    @Bind(R.id.img_btn_detail_collect)
    public View collectBtn;
    @Bind(R.id.img_btn_detail_collect_cancle)
    public View collectCancleBtn;
    @Bind(R.id.img_btn_comment_publish)
    public View commontBtn;
    @Bind(R.id.img_btn_commont_viewer)
    View imgBtnCommontViewer;
    @Bind(R.id.img_detail_praise)
    public View praiseBtn;
    @Bind(R.id.img_detail_praise_cancle)
    public View praiseCancleBtn;
    @Bind(R.id.tv_detail_praise_num)
    public TypefaceTextView praiseNumTV;
    @Bind(R.id.layout_detail_bottom)
    public RelativeLayout layoutBottom;
    @Bind(R.id.content_view_audio)
    FrameLayout frame_audio;
    @Bind(R.id.tv_detailed_comment_num)
    TypefaceTextView commentNumText;     //当前这条评论数量
    @Bind(R.id.comment_list_layout)
    LinearLayout commentListLayout;
    @Bind(R.id.video_detail_time)
    TextView time;
    @Bind(R.id.video_detail_title)
    TextView title;
    @Bind(R.id.video_detail_read)
    TextView readCount;
    /**
     * Null until showDetail arrives, and cleared again by openRecommendation; while it is null,
     * share does nothing and comment bundles carry a null title.
     */
    private NewsDetailResponse newsDetail;
    /**
     * Stays "" when the site config has no discuss section, which leaves the comment buttons as
     * the layout defines them.
     */
    private String auditType="";
    /**
     * When true, publishing a comment skips the login check.
     */
    private boolean showAnonymous = false;

    /**
     * The bundle's title is newsDetail's once showDetail has delivered it, else null.
     */
    private void openCommentPage() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isInput", true);
        bundle.putInt("newsid", newsId);
        bundle.putInt("source", 0);
        bundle.putInt("type", 0);
        bundle.putBoolean("isPdf", false);
        bundle.putString("imageUrl",imageUrl);
        bundle.putString("title", newsDetail != null ? newsDetail.title : null);
        bundle.putString("fullNodeName",fullNodeName);
        setCommentBundle(bundle);
    }

    /**
     * An anonymous user is checked with uid "0".
     */
    private void loadCollectState() {
        //获取文章的收藏状态
        favoritePresenter.checkCollected(application.serverUrl, uid, newsId, ReaderApplication.siteId, sourceType);
    }

    /**
     * 获取当前新闻的评论数
     */
    public void loadCommentCount(){
        // The count shows only non-empty data; an empty success leaves the previous text, while a
        // failure shows "0".
        NewsApi.getInstance().getCommentCount(application.commentServerUrl, newsId, 0,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        if(data!=null && data.length()>0){
                            commentNumText.setText(data);
                        }
                    }

                    @Override
                    public void onFail(String responeThrowable) {
                        // This branch checks for a null view before writing; the success branch
                        // writes without that check.
                        if(commentNumText!=null)
                            commentNumText.setText("0");
                    }

                    @Override
                    public void onStart() {

                    }
                });
    }

    /**
     * Passes no extra share text.
     */
    public void shareNews() {
        share(null);
    }


    @Override
    protected void initExtras(Bundle extras) {
        // Without extras, the ids stay 0 and the strings stay null; a missing int key also yields
        // 0.
        if (extras != null) {
            columnId=extras.getInt("column_id");
            newsId = extras.getInt("news_id");
            fullNodeName=extras.getString("fullNodeName");
            imageUrl=extras.getString("leftImageUrl");
            fromList= extras.getBoolean("isFromList",false);
        }
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {

    }

    @Override
    public void hideLoading() {
        mProgressView.setVisibility(View.GONE);
    }

    /**
     * Re-enables the collect buttons that onCollectCheckStart disabled. It keeps exactly one of collectBtn
     * and collectCancleBtn visible, matching collected.
     */
    @Override
    public void showCollected(boolean isCollected) {
        collectBtn.setClickable(true);
        collectCancleBtn.setClickable(true);
        if(isCollected) {
            collected = true;
            collectState = 1;
            collectBtn.setVisibility(View.GONE);
            collectCancleBtn.setVisibility(View.VISIBLE);
        }
        else{
            collected = false;
            collectState = 0;
            collectBtn.setVisibility(View.VISIBLE);
            collectCancleBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCollectCheckStart() {
        // Both collect buttons stay unclickable until showCollected reports the state.
        collectBtn.setClickable(false);
        collectCancleBtn.setClickable(false);

    }

    @Override
    public void showLoading() {
        mProgressView.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the screen with a slide-out animation only in portrait and reports the swipe as
     * handled; in landscape (the full-screen player) it returns false and leaves the swipe alone.
     */
    @Override
    public boolean onSwipe(float x, float y) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        }
        return false;
    }

    @Override
    public void openRecommendation(int newsId, String imageUrl) {
        this.newsId =newsId;
        this.imageUrl =imageUrl;
        newsDetail=null;
        videoAdapter=null;
        vVideoView.pause();
        vVideoView.reset();
        initViews();
        initData();
    }

    @Override
    public void showError(String data) {

    }

    @Override
    public void onCollectResult(String data) {
        // Only the exact string "true" counts as success. On success the new state is the opposite
        // of collected: for example, collected true shows the removal toast, brings back
        // collectBtn, and sets collectState to 0.
        if(!StringUtils.isBlank(data) && "true".equals(data)) {
            //记录本地收藏事件
            EventSubmitUtil.getInstance(application).recordCollect(""+newsId, fullNodeName);
            //记录友盟收藏事件
            MobclickAgent.onEvent(context, "android_collect_news", fullNodeName);
            if (collected) {
                ToastUtils.showShort(context, "已从我的收藏中移除");
                collectBtn.setVisibility(View.VISIBLE);
                collectCancleBtn.setVisibility(View.GONE);
                collected = false;
                collectState = 0;
            } else {
                ToastUtils.showShort(context, "收藏成功");
                collectBtn.setVisibility(View.GONE);
                collectCancleBtn.setVisibility(View.VISIBLE);
                collected = true;
                collectState = 1;
                MobclickAgent.onEvent(context, "add2Fav");
            }
        }else{
            // On failure, collected, collectState and the buttons keep their previous values.
            ToastUtils.showShort(context, "收藏接口异常");
        }
        // Cleared on both branches, so a failed toggle can be retried.
        collectBusy =false;
    }

    @Override
    public void showDetail(NewsDetailResponse newsDetail) {
        // The stored detail supplies the title and subtitle to share and to the comment bundles.
        this.newsDetail = newsDetail;
        title.setText(newsDetail.title);
        String showTime = DateUtil.formatTime(newsDetail.publishtime);
        time.setText(showTime);
        // For example, countClick 120 shows "120次播放".
        readCount.setText(newsDetail.countClick+"次播放");
    }

    @Override
    public void showRecommendations(List<VideoRecommendBean> recommends) {
        // Whichever of the recommendations or the comments arrives first creates the adapter,
        // passing null for the other list; later calls only replace their own list and refresh.
        if (videoAdapter == null) {
            videoAdapter = new VideoListAdapter(this, recommends, null,this);
            mListView.setAdapter(videoAdapter);
        } else {
            videoAdapter.setRecommends(recommends);
            videoAdapter.notifyDataSetChanged();
        }
        if(mListView!=null && fromList) {
            fromList=false;
            if (recommends != null) {
                // Only on the first delivery after opening from a list, the list jumps to the
                // position after the recommendations plus two; for example, 5 recommendations
                // selects position 7.
                mListView.setSelection(recommends.size() + 2);
            }
        }
    }

    @Override
    public void showComments(List<Comment> comments) {
        if (videoAdapter == null) {
            videoAdapter = new VideoListAdapter(this, null, comments,this);
            mListView.setAdapter(videoAdapter);
        } else {
            videoAdapter.setComments(comments);
            videoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_detailvideo;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    protected boolean hasActionBar() {
        return false;
    }

    /**
     * Same bundle as openCommentPage, but opens CommentActivity.
     */
    public void openComment(boolean isInput) {
        Intent intent = new Intent(context, CommentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isInput", isInput);
        bundle.putInt("newsid", newsId);
        bundle.putInt("source", 0);
        bundle.putInt("type", 0);
        bundle.putBoolean("isPdf", false);
        bundle.putString("imageUrl",imageUrl);
        bundle.putString("title", newsDetail != null ? newsDetail.title : null);
        bundle.putString("fullNodeName",fullNodeName);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    public void share( String shareText) {
        // For example, newsId 42 and siteId 1 give shareBaseUrl + "/42?siteID=1".
        String url = application.shareBaseUrl + "/" + newsId+"?siteID="+ ReaderApplication.siteId;
        // Nothing is shared until showDetail has stored the detail.
        if(newsDetail!=null) {
            ShareSdkUtils.getInstance(this).shareContentFull(newsDetail.title,newsDetail.subtitle.toString(),"",imageUrl,url,shareText,""+newsId,fullNodeName);
        }
    }

    @OnClick({R.id.img_btn_detail_share, R.id.lldetail_back, R.id.img_btn_detail_collect,R.id.img_btn_detail_collect_cancle,R.id.img_btn_comment_publish,R.id.img_btn_commont_viewer})
    public void onClick(View v) {
        // Share, comment publish and comment viewer drop fast repeat taps through ClickGuard,
        // while the two collect buttons use collectBusy instead.
        switch (v.getId()) {
            case R.id.img_btn_detail_share:
                if (ClickGuard.isFastClick()) return;
                shareNews();
                break;
            case R.id.lldetail_back:
                finish();
                break;
            case R.id.img_btn_detail_collect:
            case R.id.img_btn_detail_collect_cancle:
                // Both collect ids share this path, because collectState already tells the
                // presenter which way to toggle.
                if(!collectBusy) {
                    collectBusy=true;
                    favoritePresenter.toggleCollect(application.serverUrl, uid, ReaderApplication.siteId, sourceType, newsId, collectState);
                }else{
                    ToastUtils.showShort(context, "正在处理请稍后");
                }
                break;
            case R.id.img_btn_comment_publish:
                if (ClickGuard.isFastClick()) return;
                // Reading the account on each tap picks up a login made after initViews ran.
                account = getAccount();
                // Anonymous commenting opens the dialog without an account; otherwise a missing
                // account sends the user to log in.
                if(showAnonymous==true) {
                    // The comment bundle is set before the dialog is shown.
                    openCommentPage();
                    setReplyMode(false);
                    commentDialog.show();
                }else if (account != null) {
                    openCommentPage();
                    setReplyMode(false);
                    commentDialog.show();
                } else {
                    ToastUtils.showShort(context, "请先登录");
                    startActivity(new Intent(context, NewLoginActivity.class));
                }
                break;

            case R.id.img_btn_commont_viewer:
                if (ClickGuard.isFastClick()) return;
                openComment(false);
                break;

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LogUtil.logVerbose("DetailVideoActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
        Configuration configuration = getResources().getConfiguration();
        // Landscape hides the status bar and puts the player in full screen, portrait undoes both,
        // and any other orientation value changes nothing.
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LogUtil.logVerbose("DetailVideoActivity", "切换为横屏");
            vVideoView.enterFullScreen();
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow()
                    .clearFlags(
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            LogUtil.logVerbose("DetailVideoActivity", "切换为竖屏");
            vVideoView.exitFullScreen();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Records the read event for the current newsId, which after openRecommendation is the last item
        // shown.
        vVideoView.release();
        recordNewsExit(newsId,fullNodeName);
    }

    @Override
    protected void onPause() {
        super.onPause();
        vVideoView.pause();
        // The null check covers a pause that arrives before any onResume has created the lock.
        if (wakeLock != null) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // ON_AFTER_RELEASE makes the screen stay on a little longer after release instead of
        // dimming at once.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ON_AFTER_RELEASE, "DetailVideoActivity");
        wakeLock.acquire();
    }

    @Override
    protected void initData() {
        // Runs after initView, which creates both presenters. openRecommendation keeps the same order.
        detailPresenter.start();
        loadCommentCount();
        loadCollectState();
    }

    @Override
    protected void initViews() {
        // Runs again from openRecommendation, so each item gets fresh presenters built for its own
        // newsId.
        detailPresenter = new VideoPresenter(this, columnId, application, newsId);
        favoritePresenter=new FavoritePresenter(columnId,newsId,false,false);
        this.commentHelper = new CommentAdapterHelper(this, application);
        // The favorite presenter receives this activity through attachView, while the video
        // presenter receives it in its constructor.
        favoritePresenter.attachView(this);
        mListView.setDivider(null);
        vVideoView.setMode(22);

        this.account = getAccount();
        if(account != null && account.getMember()!=null){
            uid =account.getMember().getUid();
            account.getMember().getUsername();
        }
        // A missing site config or discuss section leaves auditType "" and showAnonymous false.
        ConfigResponse.SiteConfig siteConfig = application.siteConfig;
        if (siteConfig != null) {
            ConfigResponse.Discuss discuss = siteConfig.getDiscuss();
            if(discuss!=null) {
                auditType = discuss.getAuditType();
                showAnonymous = discuss.isShowAnonymous();
            }
        }

        // auditType "2" makes both comment buttons invisible while keeping their layout space; any
        // other non-blank value shows them.
        if(!StringUtils.isBlank(auditType)) {
            if (!auditType.equals("2")){
                commontBtn.setVisibility(View.VISIBLE);
                imgBtnCommontViewer.setVisibility(View.VISIBLE);
            } else{
                commontBtn.setVisibility(View.INVISIBLE);
                imgBtnCommontViewer.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showVideoUrl(String url) {
        vVideoView.setVideoURI(url);
    }
}
