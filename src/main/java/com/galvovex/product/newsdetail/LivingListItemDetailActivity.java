/*
 * Shows one live broadcast, with a cover image or video player at the top and a two-page pager
 * below it holding a live-feed fragment and a comment fragment. Live data arrives as EventBus
 * messages on the main thread. setData stores the response and its list of video lines, and only
 * when the broadcast status or the current line's stream status changes does refreshLiveData run
 * applyLiveState, then loadVideo, then showLiveInfo. lineIndex, streamStatus, playUrl and videos
 * are state shared by those steps and by onClick, which switches lines, toggles playback and full
 * screen, and collapses or restores the video height. onDestroy stops playback and undoes the
 * EventBus registration made in initPresenter.
 */
package com.galvovex.product.newsdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.CommentBaseActivity;
import com.galvovex.product.comment.presenter.CommentAdapterHelper;
import com.galvovex.product.home.bean.EventMessage;
import com.galvovex.product.home.bean.LiveDetailMessage;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.newsdetail.bean.CountsBean;
import com.galvovex.product.newsdetail.bean.LivingResponse;
import com.galvovex.product.newsdetail.bean.SeeLiving;
import com.galvovex.product.newsdetail.fragments.DetailLivingFragment;
import com.galvovex.product.share.ShareSdkUtils;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.widget.PLVideoView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the bound views and as the item listener for
 * DetailLivingFragment. The comment dialog, account, reply mode and comment-position state it uses
 * are inherited rather than declared here.
 */
public class LivingListItemDetailActivity extends CommentBaseActivity implements View.OnClickListener, DetailLivingFragment.OnLivingItemClickListener {

    @Bind(R.id.see_list_item_detail_btn_living) Button  seeListItemDetailBtnLiving;
    @Bind(R.id.see_list_item_detail_btn_discussing) Button  seeListItemDetailBtnDiscussing;
    @Bind(R.id.tablayout) TabLayout mTablayout;
    @Bind(R.id.question_viewPager) ViewPager mViewPager;
    @Bind(R.id.see_list_item_detail_back) ImageView seeListItemDetailBack;//返回
    @Bind(R.id.see_list_item_detail_comment) RelativeLayout seeListItemDetailComment;//评论
    @Bind(R.id.see_list_item_detail_share) ImageView seeListItemDetailShare;//分享
    @Bind(R.id.switch_mode_btn) ImageView switchBtn;//切换视频布局按钮
    @Bind(R.id.playback_tag) View playback_tag;//回放标记

    TextView headerTitle;
    public static ImageView headerImage;

    @Bind(R.id.live_pic_layout) RelativeLayout picAbsLayout;//直播头部布局
    @Bind(R.id.live_pic_abstract) TextView picAbstract;
    @Bind(R.id.live_notic_layout) LinearLayout noticeLayout;
    @Bind(R.id.live_notic_time) TextView noticeTime;
    @Bind(R.id.video_layout) FrameLayout videoLayout;
    @Bind(R.id.PLVideoView) PLVideoView mVideoView;
    @Bind(R.id.player_bottombar) LinearLayout playCtrlLayout;
    @Bind(R.id.player_button_play) ImageView playBtn;
    @Bind(R.id.player_button_fullScreen) ImageView fullScreenBtn;
    @Bind(R.id.player_icon_close_bottom) ImageView closeBtn;
    @Bind(R.id.player_seekbar_process) SeekBar playSeekBar;
    @Bind(R.id.md_pro_living_progressbar) MaterialProgressBar progressBar;
    @Bind(R.id.palyer_switchmode_button) TextView switchmodeBtn;
    @Bind(R.id.live_title) TextView liveTitle;//标题
    @Bind(R.id.live_take_num) TextView liveTakeNum;
    @Bind(R.id.live_staus) TextView liveStatus;
    @Bind(R.id.line_Layout) LinearLayout lineLayout;
    @Bind(R.id.line_one) TextView lineOne;
    @Bind(R.id.line_two) TextView lineTwo;
    @Bind(R.id.is_play_layout) LinearLayout isContinuePlayLayout;
    @Bind(R.id.btn_is_play) TextView goOnPlay;
    private LivingPagerAdapter pagerAdapter;
    private List<Fragment> fragments;
    private DetailLivingFragment livingFragment;
    private LiveCommentListFragment commentFragment;
    private String attachmentUrl;//单张图片
    private String shareUrl;
    private String shareContent;
    private String nodeName;
    private Bundle extras;
    private String bannerUrl;
    private SeeLiving liveInfo;
    // start 直播
    private int newsId;        //直播模块的newsId
    /**
     * Comes from the "liveType" extra and defaults to 0 when the extra is absent. A value of 2
     * shows the preview header, and only 0 lets a tap on the video area toggle the control bar.
     */
    private int liveType = 0;  // 直播类型
    private boolean fullScreen;
    /**
     * 0 is the normal height (0.5625 of screen width) and 1 is the collapsed height (0.2625).
     * switchMode flips between them.
     */
    private int layoutMode;
    /**
     * Captured by showLiveMode from videoLayout. This is the same object whose height
     * applyVideoRatio and setupSmallVideoLayout overwrite, and exitFullScreen puts it back.
     */
    private ViewGroup.LayoutParams normalLayoutParams;
    private String playUrl;
    /**
     * One entry per playback line. It starts empty so that size checks work before the first
     * LiveDetailMessage arrives.
     */
    private List<LivingResponse.VideoEntity> videos = new ArrayList<>();
    private LivingResponse livingResponse;
    /**
     * The last status that applyLiveState applied. isStatusChanged compares incoming statuses with
     * it.
     */
    private int liveState;     // 直播间状态
    private int lineIndex = 1;      // 线路号(视频序号)
    private String auditType = "";            //类型
    private boolean showAnonymous = false;    //是否显示匿名评论
    private boolean continuePlay;  //是否继续播放
    /**
     * "1" is the only value treated as a running stream: it starts playback and shows the
     * buffering bar. Any other value, including the default "0", counts as not streaming.
     */
    private String streamStatus = "0";    //流状态
    // end 直播

    private class PlayerClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.player_button_play:
                    if(mVideoView.isPlaying()){
                        playBtn.setImageResource(R.drawable.ic_media_play);
                        mVideoView.stopPlayback();
                    }else {
                        playBtn.setImageResource(R.drawable.ic_media_pause);
                        mVideoView.setVideoPath(playUrl);
                        mVideoView.start();
                    }
                    break;
                case R.id.player_icon_close_bottom:
                    mVideoView.stopPlayback();
                    if(fullScreen)
                         exitFullScreen();
                    switchmodeBtn.setVisibility(View.VISIBLE);
                    mVideoView.setVisibility(View.GONE);
                    playCtrlLayout.setVisibility(View.GONE);
                    break;
                case R.id.player_button_fullScreen:
                    if (fullScreen) {
                        exitFullScreen();
                    } else {
                        enterFullScreen();
                    }
                    break;
                case R.id.palyer_switchmode_button:
                    switchmodeBtn.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    playCtrlLayout.setVisibility(View.VISIBLE);
                    playBtn.setImageResource(R.drawable.ic_media_pause);
                    mVideoView.setVideoPath(playUrl);
                    mVideoView.start();
                    break;
                case R.id.video_layout:
                    if (playCtrlLayout.getVisibility() == View.VISIBLE) {
                        playCtrlLayout.setVisibility(View.GONE);
                    } else if (playCtrlLayout.getVisibility() == View.GONE) {
                        playCtrlLayout.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * ViewPager适配器
     */
    private class LivingPagerAdapter extends FragmentPagerAdapter {

        public LivingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * 得到每个页面
         */
        @Override
        public Fragment getItem(int position) {
            // Pages come straight from the fragments list built in setupFragments. Position 0 is
            // the live feed and position 1 is the comments.
            return fragments.get(position);
        }

        /**
         * 每个页面的title
         */
        @Override
        public CharSequence getPageTitle(int position) {
            if(position == 0) {
                return "直播";
            }else {
                return "聊天室";
            }
        }

        //显示数目
        @Override
        public int getCount() {
            // Fixed at two, matching the two fragments added in setupFragments and the two titles
            // above.
            return 2;
        }
    }

    @Override
    public boolean onSwipe(float velocityX, float velocityY) {
        LogUtil.logVerbose("flingToLeft","= "+mViewPager.getCurrentItem());
        // A swipe closes the screen only in portrait while the first page is showing. On the
        // comment page, or in landscape full screen, it returns false and leaves the swipe
        // unhandled.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT&&
                mViewPager.getCurrentItem()==0){
            finish();
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
            return true;
        }
        return false;
    }
    @Override
    protected boolean isTranslucentStatusBar() {
        return false;
    }

    @Override
    protected boolean isFitsSystemWindows() {
        return false;
    }


    @Override
    public void onBackPressed() {
        // Back first leaves full screen. Only a second press, made in normal layout, finishes the
        // activity.
        if (fullScreen) {
            exitFullScreen();
        } else {
            super.onBackPressed();
        }
    }

    public void exitFullScreen() {
        // Restores the saved params and portrait orientation. The flag is cleared last, so callers
        // checking fullScreen see true until the layout has been reset.
        videoLayout.setLayoutParams(normalLayoutParams);
        setPortrait();
        fullScreen = false;
    }

    public void enterFullScreen() {

        // The new params fill the parent, and normalLayoutParams is left untouched so that
        // exitFullScreen can restore it.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        videoLayout.setLayoutParams(params);
        setLandscape();
        fullScreen = true;
    }

    /**
     * context is cast to Activity, so it must refer to this activity for the orientation request
     * to take effect.
     */
    private void setLandscape () {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void setPortrait() {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected String getTitleText() {
        return "直播";
    }

    @Override
    protected int getLayoutId() {
        return R.layout.see_list_item_detail;
    }

    /**
     * Runs on the main thread, so the view updates inside refreshLiveData can touch the UI
     * directly. The videos list is replaced on every message even when nothing is refreshed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setData(LiveDetailMessage info) {
        if (info != null) {
            livingResponse = info.livingResponse;
            videos = livingResponse.getMain().getConfig().getVideos();
            // Refreshes only on a change. Example: if status stays 1 and the line's stream goes
            // from "0" to "1", isStreamChanged is true, so playback starts.
            if (isLiveChanged()) {
                refreshLiveData();
            }
        }
    }

    @Override
    protected void initPresenter() {
        // The matching unregister is in onDestroy. Without it the activity would keep receiving
        // messages after it is gone.
        EventBus.getDefault().register(this);
        // Seeds continuePlay from the app settings. The btn_is_play click can later set it to true
        // for this screen only.
        continuePlay = application.settings.continuePlay;
    }

    @Override
    protected void initViews() {
        // liveInfo must already have been set by initExtras, because its title is read straight
        // away.
        commentHelper = new CommentAdapterHelper(this, application);
        liveTitle.setText(liveInfo.title);
        //TabLayout
        mTablayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.theme_color));
        mTablayout.setTabTextColors(getResources().getColor(R.color.text_color_333),getResources().getColor(R.color.theme_color));

        //Header
        headerTitle = (TextView) findViewById(R.id.header_title);
        headerImage = (ImageView) findViewById(R.id.header_image);
        headerTitle.setText(liveInfo.title);

        setupFragments();
// start 直播
        //权限
        ConfigResponse.SiteConfig siteConfig = application.siteConfig;
        // Both the site config and its discuss block may be null, in which case auditType stays ""
        // and showAnonymous stays false.
        if(siteConfig != null){
            ConfigResponse.Discuss discuss = siteConfig.getDiscuss();
            if (discuss != null) {
                auditType = discuss.getAuditType();
                showAnonymous = discuss.isShowAnonymous();
            }
        }
        // A blank audit type leaves the comment entry as the layout declares it. "2" hides the
        // entry with INVISIBLE, which keeps its space, and any other value shows it.
        if (!StringUtils.isBlank(auditType)) {
            if (!auditType.equals("2")) {
                //权限不等于禁止
                seeListItemDetailComment.setVisibility(View.VISIBLE);
            } else {
                seeListItemDetailComment.setVisibility(View.INVISIBLE);
            }
        }

        // Starts in cover mode. No response has arrived yet, so bannerUrl is still null at this
        // point.
        showLiveMode(1);
// end 直播
    }

    /**
     * Builds the two pages in the order the adapter and its titles expect: the live feed first,
     * the comments second.
     */
    private void setupFragments() {
        fragments = new ArrayList<>();

        livingFragment = new DetailLivingFragment();
        Bundle bundle = new Bundle();
        // The live fragment gets its own new Bundle holding liveInfo and newsId.
        bundle.putSerializable("seeLiving", liveInfo);
        bundle.putInt("newsid", newsId);
        livingFragment.setArguments(bundle);

        commentFragment = new LiveCommentListFragment();
        // The comment fragment receives the activity's own extras Bundle, with these keys written
        // into it. Its "newsid" is the live item's fileId, not the module newsId.
        extras.putBoolean("showSubmitFrame", true); //提交评论框显示
        extras.putBoolean("canReply", false);
        extras.putInt("newsid", Integer.valueOf(liveInfo.fileId));
        extras.putInt("source", 1);
        extras.putString("sourceType", "1");
        extras.putInt("type", 0);
        commentFragment.setArguments(extras);

        fragments.add(livingFragment);
        fragments.add(commentFragment);
        pagerAdapter = new LivingPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's count and page titles, so tab
        // order follows getItem.
        mTablayout.setupWithViewPager(mViewPager);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                LogUtil.logVerbose("getCurrentItem","= "+mViewPager.getCurrentItem());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void initExtras(Bundle extras) {
        this.extras = extras;
        // Stores extras for setupFragments and reads the live item. initViews depends on the
        // liveInfo set here.
        liveInfo = (SeeLiving) extras.getSerializable("seeLiving");
// start 直播
        nodeName = extras.getString("fullNodeName", "");
        liveType = extras.getInt("liveType");
        newsId = extras.getInt("newsid");          // 直播模块的newsId
// end 直播
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

// start 直播
    private void initAll() {
        // Order matters here: setupBuffering sets the normal height and the buffering indicator,
        // then the listeners are attached, then updateContinuePlay may start playback.
        setupBuffering();
        setupPlayerListeners();
        updateContinuePlay();
    }

    private boolean isLiveChanged() {
        // Either condition triggers a refresh. isStatusChanged is evaluated first and logs the
        // status.
        return isStatusChanged() || isStreamChanged();
    }

    private boolean isStatusChanged() {
        int status = livingResponse.getMain().getStatus();
        LogUtil.logInfo("LivingListItemActivity", "稿件状态：" + status);
        // A new status counts only once the start time has passed. Before that, a status change
        // alone does not refresh.
        return status != liveState && isLiveStarted();
    }

    private boolean isStreamChanged() {
        boolean result = false;
        try {
            String status = getCurrentStreamStatus();
            LogUtil.logInfo("LivingListItemActivity", "当前流状态：" + status);
            // Compares with the stream status stored by the last applyLiveState. Any exception
            // from the lookup makes the result false, so no refresh happens.
            result = !streamStatus.equals(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private boolean isLiveStarted() {
        boolean result = false;
        String startTime = null;
        try {
            startTime = livingResponse.getMain().getStartTime();
            // Expects a time like "yyyy-MM-dd HH:mm:ss". A string that doesn't match throws
            // ParseException, which is caught, and the method reports not started.
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startTimeDate = f.parse(startTime);
            Date currentDate = new Date();
            // Uses the device clock, so the result depends on the phone's current time.
            result = currentDate.after(startTimeDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void refreshLiveData() {
        // applyLiveState runs first so that streamStatus and playUrl are current when loadVideo's
        // showLiveMode(0) reads them in setupBuffering and updateContinuePlay.
        applyLiveState(livingResponse);
        loadVideo(livingResponse);
        showLiveInfo(livingResponse);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void setData(EventMessage.CountsMessage eCount) {
        if (eCount != null) {
            CountsBean cb = eCount.countsBean;
            // Shows the click count with a suffix. A count of 120 shows "120人参加".
            liveTakeNum.setText(cb.getCountClick() + "人参加");
        }
    }

    private void showLiveInfo(LivingResponse livingResponse) {

        //头部信息
        if (StringUtils.isBlank(livingResponse.getMain().getContent())) {
            picAbstract.setVisibility(View.GONE);
        } else {
            picAbstract.setVisibility(View.VISIBLE);
            picAbstract.setText(livingResponse.getMain().getContent());
        }
        liveTitle.setText(livingResponse.getMain().getTitle());
    }

    private void setupSmallVideoLayout() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = normalLayoutParams;
        // The cover height is a fifth of the screen width. A 1080-pixel-wide display gives
        // (int)(1080 * 0.2) = 216.
        params.height = (int) (width * 0.2);
        videoLayout.setLayoutParams(params);
        int playCtrlLayoutVisibility = View.GONE;
        int switchBtnVisibility = View.GONE;
        // In cover mode the controls, line buttons, player, switch icon and switch-mode button are
        // all hidden.
        playCtrlLayout.setVisibility(playCtrlLayoutVisibility);
        lineLayout.setVisibility(playCtrlLayoutVisibility);
        mVideoView.setVisibility(playCtrlLayoutVisibility);
        switchBtn.setVisibility(switchBtnVisibility);
        switchmodeBtn.setVisibility(playCtrlLayoutVisibility);
    }

    private void setupPlayerListeners() {

        PlayerClickListener mPlayerClickListener = new PlayerClickListener();
        // The activity itself is the listener here, replacing the binder's debounced listeners on
        // these views. goOnPlay gets its first listener here.
        playBtn.setOnClickListener(this);
        fullScreenBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
        switchmodeBtn.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        goOnPlay.setOnClickListener(this);

        mVideoView.setOnPreparedListener(new PLMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(PLMediaPlayer plMediaPlayer) {
            }
        });
        mVideoView.setOnInfoListener(new PLMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
                return false;
            }
        });

        // When a stream ends, playUrl is set on the player again. It is not started, so a later
        // start resumes from that path.
        mVideoView.setOnCompletionListener(new PLMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(PLMediaPlayer plMediaPlayer) {
                //重新设置播放路径
                mVideoView.setVideoPath(playUrl);
            }
        });

        mVideoView.setOnErrorListener(new PLMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(PLMediaPlayer plMediaPlayer, int i) {
                LogUtil.logDebug("PLMediaPlayer", "Error code" + i);
                // Returning true marks the error as handled after logging its code.
                return true;
            }
        });
    }

    /**
     * ！！！
     * 重要参数
     * streamStatus 流状态
     * playUrl 播放地址
     */
    private void applyLiveState(LivingResponse livingResponse) {

        // Stores status, stream status and the live URL for the current line before choosing a
        // state. Statuses other than 1 and 2 only update these fields.
        liveState = livingResponse.getMain().getStatus();
        streamStatus = getCurrentStreamStatus();
        playUrl = getLiveUrl();
        switch (liveState) {
            case 1:    // 直播中
                // Status 1 with stream "1" plays the line (mode 12). Any other stream value shows
                // the away message (mode 13).
                if(!TextUtils.isEmpty(streamStatus) && streamStatus.equals("1"))
                    setLiveStatus(12);
                else
                    setLiveStatus(13);
                break;
            case 2:     //直播已结束
                // Indexes videos by the current line. No such line, or an empty playback URL,
                // shows the ended message (mode 15).
                if(lineIndex > videos.size() || TextUtils.isEmpty(videos.get(lineIndex - 1).getAppPlaybackUrl()))
                    setLiveStatus(15);
                else {
                    // The ended state switches playUrl from the live URL to the line's playback
                    // URL. Playback starts only when continuePlay is set, for example after
                    // btn_is_play.
                    playUrl = videos.get(lineIndex - 1).getAppPlaybackUrl();
                    if (continuePlay) {
                        mVideoView.setVideoPath(playUrl);
                        setLiveStatus(16);
                    }
                }
                break;
        }
    }

    public String getCurrentStreamStatus() {
        //当前 视频序号
        int i = lineIndex - 1;
        String status = "0";       // 当前线路的直播状态
        // The result falls back to "0" when the line has no entry. With lineIndex 2 and one video,
        // i = 1 is not below size 1, so the method returns "0".
        if (videos.size() >= 0) {
            if (i < videos.size()) {
                status = videos.get(i).getCurrentStatus();
            }
        }
        return status;
    }

    // 当前线路的地址
    public String getLiveUrl() {
        // 当前 视频序号
        int i = lineIndex - 1;
        // Same lookup as getCurrentStreamStatus, but it returns null when the line has no entry.
        String liveUrlApp = null;
        if (videos.size() >= 0) {
            if (i < videos.size()) {
                liveUrlApp = videos.get(i).getAppLiveUrl();
            }
        }
        return liveUrlApp;
    }

    private void showLiveMode(int mode) {
        // Saves the current params first, so the height changes in the cases below are made on
        // this object.
        normalLayoutParams = videoLayout.getLayoutParams();
        findViewById(R.id.normal_live_header).setVisibility(View.GONE);
        liveTitle.setVisibility(View.GONE);
        videoLayout.setVisibility(View.VISIBLE);
        switch (mode) {
            case 1:     //切换视图到封面
                if (livingResponse != null) {
                    // bannerUrl keeps its previous value when no response has arrived yet.
                    bannerUrl = livingResponse.getMain().getConfig().getAppBanner();
                }
                setupSmallVideoLayout();
                picAbsLayout.setVisibility(View.VISIBLE);
                liveTitle.setVisibility(View.VISIBLE);

                // Loads the banner centre-cropped with a cross-fade, caching both source and
                // result on disk, into the header image.
                DrawableTypeRequest<String> request = Glide.with(this).load(bannerUrl);
                request.centerCrop();
                request.crossFade();
                request.diskCacheStrategy(DiskCacheStrategy.ALL);
                request.into(headerImage);
                break;
            case 0:     //切换视图 直播状态
                initAll();
                // Line buttons appear only with two or more videos. A single-line broadcast leaves
                // them hidden.
                if(videos.size() > 1){
                    lineOne.setVisibility(View.VISIBLE);
                    lineTwo.setVisibility(View.VISIBLE);
                    liveTitle.setVisibility(View.VISIBLE);
                }
                break;
            case 2:     //直播预告
                setupSmallVideoLayout();
                liveTakeNum.setVisibility(View.GONE);
                picAbsLayout.setVisibility(View.VISIBLE);
                noticeLayout.setVisibility(View.VISIBLE);
                liveTitle.setVisibility(View.VISIBLE);
                // The prefix "本次直播将于" is 6 characters and the suffix "开始" is 2, so the span from 6
                // to length - 2 covers just the publish time. A 19-character time gives a length
                // of 27 and a span from 6 to 25.
                String s = "本次直播将于" + livingResponse.getMain().getPublishtime() + "开始";

                // 创建一个SpannableString对象
                SpannableString sp = new SpannableString(s);
                TextAppearanceSpan cs = new TextAppearanceSpan(this,R.style.live_notice_time_text);
                // 时间部分使用单独的样式
                sp.setSpan(cs, 6, s.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // 将按照规则修改后的字符串添加到TextView中；
                noticeTime.setText(sp, TextView.BufferType.SPANNABLE);
                break;
        }
    }

    private void setLiveStatus(int mode) {
        // The label is shown by default and hidden again in the playing modes 12 and 16, where s
        // stays null.
        liveStatus.setVisibility(View.VISIBLE);
        String s = null;
        switch (mode) {
            case 11:    //等待直播
                s = "直播将于" + livingResponse.getMain().getStartTime() + "开始";
                break;
            case 12:     //正在直播
                // The buffering bar is shown only while the stream is running.
                if ("1".equals(streamStatus)) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                liveStatus.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                // If the player is already playing, the path is not reset, so a refresh doesn't
                // restart the stream.
                if (mVideoView.isPlaying()) {
                    break;
                }
                mVideoView.setVideoPath(playUrl);
                mVideoView.start();

                break;
            case 13:     //休息中
                // The away and ended modes stop the player and hide it, so only the message
                // remains.
                progressBar.setVisibility(View.GONE);
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.GONE);
                s = "直播员暂时离开";
                break;
            case 15:     //直播已结束
                progressBar.setVisibility(View.GONE);
                mVideoView.setVisibility(View.GONE);
                mVideoView.stopPlayback();
                s = "直播已结束，稍后回来看精彩回放";
                break;
            case 14:     //更新状态
                mVideoView.stopPlayback();
                mVideoView.setVisibility(View.GONE);
                s = "建议切换到线路2继续观看直播";
                break;
            case 16:     //回放
                progressBar.setVisibility(View.VISIBLE);
                liveStatus.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                playback_tag.setVisibility(View.VISIBLE);
                if (mVideoView.isPlaying()) {
                    break;
                }
                mVideoView.setVideoPath(playUrl);
                mVideoView.start();
                break;
        }
        // Modes 12 and 16 leave s null, which clears the label text even though the view is
        // hidden.
        liveStatus.setText(s);
    }

    private void updateSwitchIcon(boolean isDown) {
        if (isDown) {
            switchBtn.setImageResource(R.drawable.down_btn);
        } else {
            switchBtn.setImageResource(R.drawable.up_btn);
        }
    }

    /**
     * Sets the height from screen width times the ratio. At 1080 pixels, mode 0 gives (int)(1080 *
     * 0.5625) = 607 and mode 1 gives (int)(1080 * 0.2625) = 283.
     */
    private void applyVideoRatio(int ratio) {
        double videoRatio = 0;
        switch (ratio) {
            case 0:     // 正常
                layoutMode = 0;
                // 0.5625 is a 16:9 frame. The collapsed mode also hides the line buttons and the
                // participant count.
                videoRatio = 0.5625;
                lineLayout.setVisibility(View.VISIBLE);
                liveTakeNum.setVisibility(View.VISIBLE);
                updateSwitchIcon(false);
                break;
            case 1:     // 收缩
                layoutMode = 1;
                videoRatio = 0.2625;
                lineLayout.setVisibility(View.GONE);
                liveTakeNum.setVisibility(View.GONE);
                updateSwitchIcon(true);
                break;

        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams params = normalLayoutParams;
        params.height = (int) (width * videoRatio);
        videoLayout.setLayoutParams(params);
    }

    /**
     * A null response does nothing. playUrl stays as applyLiveState chose it.
     */
    private void loadVideo(LivingResponse livingResponse) {
        if (livingResponse != null) {
            // A preview type overrides the video count and always shows the preview notice.
            if(liveType == 2) {
                showLiveMode(2);    // 显示预告
            }
            else {
                // No videos shows the cover, and one or two show the player. Three or more match
                // no case, so no mode is applied.
                switch (videos.size()) {
                    case 0:
                        showLiveMode(1);    // 显示封面
                        break;
                    case 1:     // 单线路
                        showLiveMode(0);
                        break;
                    case 2:     //多线路
                        showLiveMode(0);
                        break;
                }
            }
        }
    }

    @Override
    @OnClick({R.id.see_list_item_detail_back, R.id.see_list_item_detail_share, R.id.see_list_item_detail_btn_living,
            R.id.see_list_item_detail_btn_discussing, R.id.see_list_item_detail_comment, R.id.switch_mode_btn,
            R.id.video_layout, R.id.player_button_play, R.id.player_button_fullScreen, R.id.player_icon_close_bottom,
            R.id.palyer_switchmode_button, R.id.is_play_layout, R.id.line_one, R.id.line_two})
    public void onClick(View ev) {
        // All listed ids, plus btn_is_play attached in setupPlayerListeners, arrive here and are
        // told apart by id.
        switch (ev.getId()){
            case R.id.line_one:
                // The line buttons act only when two lines exist and the buttons are shown. A
                // blank URL for the chosen line changes nothing.
                if(videos.size() >= 2 && lineOne.getVisibility() == View.VISIBLE) {
                    playUrl = videos.get(0).getAppLiveUrl();
                    if (mVideoView != null && !StringUtils.isBlank(playUrl)) {
                        // lineIndex must change before refreshLiveData, because applyLiveState and
                        // getCurrentStreamStatus read it.
                        lineIndex = 1;
                        mVideoView.stopPlayback();
                        refreshLiveData();
                        lineOne.setTextColor(getResources().getColor(R.color.theme_color));
                        lineOne.setBackgroundResource(R.drawable.living_detail_stroke_bg_selected);
                        lineTwo.setTextColor(getResources().getColor(R.color.white));
                        lineTwo.setBackgroundResource(R.drawable.living_detail_stroke_bg);
                    }
                }
                break;
            case R.id.line_two:
                if(videos.size() >= 2 && lineTwo.getVisibility() == View.VISIBLE) {
                    playUrl = videos.get(1).getAppLiveUrl();
                    if (mVideoView != null && !StringUtils.isBlank(playUrl)) {
                        lineIndex = 2;
                        mVideoView.stopPlayback();
                        refreshLiveData();
                        lineTwo.setTextColor(getResources().getColor(R.color.theme_color));
                        lineTwo.setBackgroundResource(R.drawable.living_detail_stroke_bg_selected);
                        lineOne.setTextColor(getResources().getColor(R.color.white));
                        lineOne.setBackgroundResource(R.drawable.living_detail_stroke_bg);
                    }
                }
                break;
            case R.id.btn_is_play:
                // Only works while stopped. Setting continuePlay lets an ended broadcast start its
                // playback URL on the following refresh.
                if(!mVideoView.isPlaying()) {
                    continuePlay = true;
                    refreshLiveData();
                }
                break;
            case R.id.switch_mode_btn:
                switchMode();
                break;
            case R.id.palyer_switchmode_button:
                // Restores the normal height first if the player was collapsed, then shows the
                // player and starts the current playUrl.
                if (layoutMode == 1) {
                    applyVideoRatio(0);
                }
                switchmodeBtn.setVisibility(View.GONE);
                mVideoView.setVisibility(View.VISIBLE);
                playCtrlLayout.setVisibility(View.VISIBLE);
                playBtn.setImageResource(R.drawable.ic_media_pause);
                mVideoView.setVideoPath(playUrl);
                mVideoView.start();
                break;
            case R.id.player_button_fullScreen:
                if (fullScreen) {
                    exitFullScreen();
                } else {
                    enterFullScreen();
                }
                break;
            case R.id.player_button_play:
                if (mVideoView.isPlaying()) {
                    playBtn.setImageResource(R.drawable.ic_media_play);
                    mVideoView.stopPlayback();
                } else {
                    playBtn.setImageResource(R.drawable.ic_media_pause);
                    mVideoView.setVideoPath(playUrl);
                    mVideoView.start();
                }
                break;
            case R.id.player_icon_close_bottom:
                mVideoView.stopPlayback();
                if (fullScreen) {
                    exitFullScreen();
                }
                switchmodeBtn.setVisibility(View.VISIBLE);
                mVideoView.setVisibility(View.GONE);
                playCtrlLayout.setVisibility(View.GONE);
                break;
            case R.id.see_list_item_detail_back:
                finish();
                break;
            case R.id.see_list_item_detail_comment:
                // The account is fetched fresh on each tap. With anonymous comments allowed, the
                // dialog opens even with no account, and otherwise a missing account sends the
                // user to login.
                account = getAccount();
                // 允许匿名评论时无需登录
                if (showAnonymous) {
                    setReplyMode(false);
                    commentDialog.show();
                } else if (account != null) {
                    setReplyMode(false);
                    commentDialog.show();
                } else {
                    ToastUtils.show(context, "请先登录");
                    startActivity(new Intent(context, NewLoginActivity.class));
                }
                break;
            case R.id.see_list_item_detail_share:
                share();
                break;
            case R.id.video_layout:
                // The control bar toggles only for liveType 0. An INVISIBLE bar matches neither
                // branch and is left unchanged.
                if (liveType == 0) {
                    if (playCtrlLayout.getVisibility() == View.VISIBLE) {
                        playCtrlLayout.setVisibility(View.GONE);
                    } else if (playCtrlLayout.getVisibility() == View.GONE) {
                        playCtrlLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }


    }

    private void switchMode() {
        // Playback stops and full screen is left before the height changes, so the new ratio
        // applies to the normal params.
        mVideoView.stopPlayback();
        if (fullScreen) {
            exitFullScreen();
        }
        switchmodeBtn.setVisibility(View.VISIBLE);
        mVideoView.setVisibility(View.GONE);
        playCtrlLayout.setVisibility(View.GONE);
        if (layoutMode == 0) {
            applyVideoRatio(1);
        } else {
            applyVideoRatio(0);
        }
    }

    private void updateContinuePlay() {
        // With continuePlay set, the prompt is hidden and the player starts only when the stream
        // is "1". Otherwise the prompt asking whether to continue is shown.
        if (continuePlay) {
            isContinuePlayLayout.setVisibility(View.GONE);
            if (mVideoView != null && "1".equals(streamStatus)) {
                mVideoView.start();
                if (playBtn != null) {
                    playBtn.setImageResource(R.drawable.ic_media_pause);
                }
            }
        } else {
            isContinuePlayLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupBuffering() {

        applyVideoRatio(0);
        // The player shows and hides progressBar itself while buffering. The explicit show below
        // covers a running stream before buffering starts.
        mVideoView.setBufferingIndicator(progressBar);
        if ("1".equals(streamStatus)) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is stopped after the superclass teardown. The null check covers a view that
        // was never bound.
        if(mVideoView != null)
            mVideoView.stopPlayback();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
// end 直播

    public void share() {
        // A null share type is passed on to ShareSdkUtils as-is.
        shareLive(null);
    }

    public void shareLive(String shareType) {

        if (liveInfo != null) {

            // Only the first attachment is used as the image. Without attachments, the image URL
            // stays from the previous share or null.
            if (liveInfo != null && liveInfo.attachments != null && liveInfo.attachments.size()>0)
               attachmentUrl = liveInfo.attachments.get(0).url;//单张图片

            // With newsId 12, fileId "345" and siteId 1, the link is the base URL followed by
            // "/12/345?siteID=1".
            if (liveInfo !=null) {
               shareContent = liveInfo.content;//分享内容
               // The link is shareBaseUrl/newsId/fileId, followed by "?siteID=" and the site id.
               shareUrl = ReaderApplication.shareBaseUrl+ "/"+newsId+"/"+liveInfo.fileId+"?siteID="+ReaderApplication.siteId;
            }

            ShareSdkUtils shareUtils = ShareSdkUtils.getInstance(context);
            // The empty third argument and nodeName from the "fullNodeName" extra are passed
            // through unchanged. nodeName is "" when the extra is absent.
            shareUtils.shareContentFull(liveInfo.title, shareContent, "", attachmentUrl,
                    shareUrl, shareType, liveInfo.fileId,nodeName);

        }
    }

    @Override
    public void onItemClick(int position) {
        // Records which live item is being answered and opens the dialog in item-comment mode
        // rather than reply mode.
        this.commentItemPosition = position;
        isItemComment = true;
        setReplyMode(false);
        commentDialog.show();
    }
}
