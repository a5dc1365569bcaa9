/*
 * Shows one news article in a WebView that renders an HTML template stored on the device, and
 * keeps that template package on disk. NewsDetailActivity reads its ids from the launch extras,
 * and a presenter fetches the article. onDataLoaded then picks a template page, and
 * loadTemplatePage runs prepareTemplate on a worker thread before loading that page on the main
 * thread. Once the page reaches full progress, the activity sends state into it through
 * javascript: URLs. The page calls back by navigating to custom URLs, which
 * shouldOverrideUrlLoading turns into praise, follow, speech, media, share, tag search and
 * related-article actions. The outer Service only logs its start; the activity starts it in
 * initViews and stops it in onDestroy.
 */
package com.galvovex.product.newsdetail;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.askgov.bean.AskGovBean;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.base.BaseAppCompatActivity;
import com.galvovex.product.base.CommentBaseActivity;
import com.galvovex.product.bean.Column;
import com.galvovex.product.comment.ui.CommentActivity;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.digital.callback.ResponseCallback;
import com.galvovex.product.digital.permission.ClickGuard;
import com.galvovex.product.download.ArticleDownloader;
import com.galvovex.product.download.ColumnFileCache;
import com.galvovex.product.download.NewsReadHelper;
import com.galvovex.product.download.PrefsUtils;
import com.galvovex.product.comment.presenter.CommentAdapterHelper;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.memberCenter.ui.SettingActivity;
import com.galvovex.product.newsdetail.api.DetailImagesEvent;
import com.galvovex.product.newsdetail.api.NewsApi;
import com.galvovex.product.newsdetail.api.PraiseStore;
import com.galvovex.product.newsdetail.bean.FocusData;
import com.galvovex.product.newsdetail.bean.NewsDetailResponse;
import com.galvovex.product.newsdetail.presenter.ColumnDetailPresenter;
import com.galvovex.product.newsdetail.presenter.FavoritePresenter;
import com.galvovex.product.newsdetail.presenter.NewsDetailPresenter;
import com.galvovex.product.newsdetail.callback.LoadCallback;
import com.galvovex.product.newsdetail.callback.PageCallback;
import com.galvovex.product.newsdetail.callback.ResultCallback;
import com.galvovex.product.search.ui.SearchNewsActivity;
import com.galvovex.product.share.ShareSdkUtils;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.StringUtil;
import com.galvovex.product.util.ToastUtils;
import com.galvovex.product.view.BottomDialog;
import com.galvovex.product.view.MyVideoPlayerView;
import com.galvovex.product.view.PointLabel;
import com.galvovex.product.view.TextSizeView;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.galvovex.product.widget.MyAudioPlayerView;
import com.galvovex.product.widget.TypefaceTextView;
import com.google.gson.internal.LinkedTreeMap;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.iflytek.sunflower.FlowerCollector;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsDetailService extends Service {

    /** Folder under the app's files that holds the article template pages and articleJson.js. */
    static final String TEMPLATE_DIR = "FounderReader" + File.separator + "localClientTemplate";

    /**
     * Makes the article template pages ready in TEMPLATE_DIR: downloads the template package that
     * the config names (ReaderApplication.templateUrl) and unpacks it there, when the splash marked
     * the package new (cache "newsTemplateDown_siteID_<siteId>" is "true") or no page is there yet.
     * Network and disk work: call it off the main thread.
     */
    public static synchronized void prepareTemplate(Context context) {
        // The method is static and synchronized on the class, so when several detail screens run
        // loadTemplatePage at once, their calls run one after another. A later caller that finds
        // the page present and the flag already "false" returns without downloading again.
        CacheManager cache = CacheManager.getInstance(context);
        String flagKey = "newsTemplateDown_siteID_" + ReaderApplication.siteId;
        String templateUrl = ReaderApplication.getInstance().templateUrl;
        boolean present = ColumnFileCache.hasCacheFile(context, TEMPLATE_DIR, "content_template.html",
                ColumnFileCache.getDefaultType());
        // Trace of the guard: no templateUrl returns at once; page present with flag "false" or
        // unset returns; page present with flag "true" downloads; page missing downloads whatever
        // the flag holds.
        if (templateUrl == null || (present && !"true".equals(cache.getAsString(flagKey)))) {
            return;
        }
        InputStream in = new ArticleDownloader().openUrlStream(templateUrl);
        // A null stream ends the call without touching the flag, so the next call tries the
        // download again.
        if (in == null) {
            return;
        }
        try {
            ZipInputStream zip = new ZipInputStream(in);
            // Each non-directory entry is written under its own entry name inside TEMPLATE_DIR;
            // directory entries produce no file of their own.
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                if (!entry.isDirectory()) {
                    // Reads from a ZipInputStream stop at the end of the current entry, so each
                    // readStream call gets only that entry's bytes.
                    ColumnFileCache.saveFile(context, TEMPLATE_DIR, entry.getName(), ColumnFileCache.readStream(zip),
                            ColumnFileCache.getDefaultType());
                }
            }
            // Set only after every entry was written. If an IOException stops unpacking, the flag
            // keeps its old value and a later call repeats the download.
            cache.put(flagKey, "false");
        } catch (IOException e) {
            LogUtil.logWarn("NewsDetailService", "template " + templateUrl + ": " + e);
        } finally {
            try {
                // The downloaded stream is closed whether unpacking finished or failed.
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * START_NOT_STICKY means the system does not recreate this service by itself after killing it.
     * It runs only between the activity's startService and stopService calls, and apart from
     * logging the intent it does no work.
     */
    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        LogUtil.logInfo("NewsDetailService", "onStartCommand start id " + startId + " : " + intent);
        return START_NOT_STICKY;
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Returning null means clients cannot bind; the service is used only through start and stop.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 新闻资讯详情
     */
    public static class NewsDetailActivity extends CommentBaseActivity implements ResultCallback,
            LoadCallback, PageCallback {

        @Bind(R.id.layout_newdetail)
        FrameLayout mLayoutNewDetal;
        @Bind(R.id.layout_detail_bottom)
        public RelativeLayout layoutBottom;
        @Bind(R.id.img_btn_commont_viewer)
        View imgBtnCommontViewer;
        @Bind(R.id.tv_detailed_comment_num)
        TextView commentNumText;
        @Bind(R.id.img_btn_comment_publish)
        public View commontBtn;
        @Bind(R.id.img_btn_detail_collect)
        public View collectBtn;
        @Bind(R.id.img_btn_detail_collect_cancle)
        public View collectCancleBtn;
        @Bind(R.id.img_btn_detail_share)
        public View shareBtn;
        @Bind(R.id.img_detail_praise)
        public View praiseBtn;
        @Bind(R.id.img_detail_praise_cancle)
        public View praiseCancleBtn;
        @Bind(R.id.tv_detail_praise_num)
        public TypefaceTextView praiseNumTV;
        @Bind(R.id.layout_error)
        public LinearLayout layoutError;
        @Bind(R.id.comment_list_layout)
        LinearLayout commentListLayout;
        @Bind(R.id.collect_layout)
        View collectLayout;
        @Bind(R.id.guide_top)
        RelativeLayout guide_top;
        @Bind(R.id.lldetail_back)
        public LinearLayout backBtn;
        @Bind(R.id.content_view_audio)
        FrameLayout frame_audio;
        @Bind(R.id.view_btn_audio)
        ImageButton audioBtn;
        @Bind(R.id.view_btn_audio_cancle)
        ImageButton cancleAudioBtn;
        @Bind(R.id.ll_detail_audio)
        RelativeLayout audioLayout;
        @Bind(R.id.news_detail_audio_cancel)
        ImageView audioCancel;
        @Bind(R.id.news_detail_audio_title)
        TextView autioTitle;
        @Bind(R.id.news_detail_audio_content)
        TextView audioContentTitle;
        @Bind(R.id.news_detail_audio_pause)
        ImageView audioPause;
        @Bind(R.id.news_detail_audio_resume)
        ImageView audioResume;
        @Bind(R.id.lldetail_back_heng)
        public LinearLayout backBtn_heng;
        @Bind(R.id.content_init_progressbar)
        public MaterialProgressBar nfProgressBar;

        /**
         * Semi-transparent black overlay (alpha 128 of 255), built in initViews and handed to
         * application.addNightMask.
         */
        private View nightModeMask;

        @Bind(R.id.lldetail_more)
        LinearLayout rightMore;

        //保存分享弹窗
        private PopupWindow popupWindow;
        /**
         * Captured in initViews. showSharePopup lowers params.alpha to 0.7 while its popup is
         * shown, and the dismiss listener sets it back to 1.0, so both fields must keep pointing
         * at the same objects.
         */
        private WindowManager.LayoutParams params;
        private Window window;

        /**
         * Filled only from plain extras; ad and askGovBean launches leave it null. It goes to the
         * view, collect and exit analytics, to sharing and to the comment screens.
         */
        private String fullNodeName;

        @Override
        protected String getTitleText() {
            return null;
        }

        @Override
        protected boolean hasBackButton() {
            return false;
        }

        @Override
        protected boolean isSwipeBackEnabled() {
            return false;
        }

        @Override
        protected boolean isToolbarEnabled() {
            return false;
        }

        @Bind(R.id.video_videoview)
        MyVideoPlayerView vVideoView;
        @Bind(R.id.video_audioview)
        MyAudioPlayerView vAudioView;

        /**
         * One handler serves every bound button. Most cases first call ClickGuard.isFastClick and
         * drop rapid repeat taps. Collect relies on isCollecting instead, and the audio, more and
         * landscape-back buttons have no guard.
         */
        @OnClick({R.id.lldetail_back, R.id.img_btn_commont_viewer, R.id.img_btn_comment_publish,
                R.id.img_btn_detail_collect_cancle, R.id.img_btn_detail_collect, R.id.img_btn_detail_share, R.id.img_detail_praise_cancle,
                R.id.img_detail_praise,
                R.id.layout_error, R.id.view_btn_audio, R.id.view_btn_audio_cancle, R.id.news_detail_audio_pause, R.id.news_detail_audio_resume,
                R.id.news_detail_audio_cancel, R.id.lldetail_back_heng, R.id.lldetail_more})
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.lldetail_back:// 回退
                    if (ClickGuard.isFastClick())  return;
                    finish();
                    break;
                case R.id.lldetail_more:
                    showSharePopup(webView);
                    break;
                case R.id.img_btn_detail_share:// 分享
                    if (ClickGuard.isFastClick())  return;
                    share();
                    break;
                case R.id.img_btn_comment_publish:
                    if (ClickGuard.isFastClick())  return;
                    // The account is read again on every tap, so a login made after the screen
                    // opened is seen. When the site config sets showAnonymous, the input dialog
                    // opens even with no account; otherwise a missing account leads to the login
                    // screen.
                    account = getAccount();
                    if (showAnonymous) {
                        // openCommentInput stores the bundle through setCommentBundle before
                        // commentDialog is shown, so the dialog gets this article's ids.
                        openCommentInput();
                        setReplyMode(false);
                        commentDialog.show();
                    } else {
                        if (account != null) {
                            openCommentInput();
                            setReplyMode(false);
                            commentDialog.show();
                        } else {
                            ToastUtils.show(context, "请先登录");
                            startActivity(new Intent(context, NewLoginActivity.class));
                        }
                    }
                    break;
                case R.id.layout_error: //重新加载
                    if (ClickGuard.isFastClick())  return;
                    reload();
                    break;
                case R.id.img_btn_commont_viewer: // 浏览更多评论
                    if (ClickGuard.isFastClick())  return;
                    openComments(false);
                    break;
                case R.id.img_btn_detail_collect:
                case R.id.img_btn_detail_collect_cancle:
                    if (ReaderApplication.isLogin) {
                        // isCollecting stays true until onCollectResult clears it, so a second tap
                        // during a request only gets a toast. collectStatus (0 or 1) tells the
                        // presenter which state to toggle from.
                        if (!isCollecting) {
                            if (account == null) {
                                account = getAccount();
                                userId = account.getMember().getUid();
                            }
                            isCollecting = true;
                            presenter.toggleCollect(application.serverUrl, userId, ReaderApplication.siteId, sourceType, newsId, collectStatus);
                        } else {
                            ToastUtils.show(context, "正在处理请稍后");
                        }
                    } else {
                        startActivity(new Intent(context, NewLoginActivity.class));
                    }
                    break;
                case R.id.img_detail_praise:
                    if (ClickGuard.isFastClick()) return;
                    // The cancel-praise button calls praise(false), which only shows a toast and
                    // sends no request.
                    if (!isPraised) praise(true);
                    break;
                case R.id.img_detail_praise_cancle:
                    // 取消点赞
                    if (ClickGuard.isFastClick()) return;
                    praise(false);
                    break;
                case R.id.view_btn_audio:
                    setAudioVisible(true);
                    break;
                case R.id.view_btn_audio_cancle:
                    setAudioVisible(false);
                    break;
                case R.id.news_detail_audio_pause:
                    isAudioPlaying = true;
                    audioPause.setVisibility(View.GONE);
                    audioResume.setVisibility(View.VISIBLE);
                    speechSynthesizer.pauseSpeaking();
                    break;
                case R.id.news_detail_audio_resume:
                    isAudioPlaying = true;
                    audioPause.setVisibility(View.VISIBLE);
                    audioResume.setVisibility(View.GONE);
                    speechSynthesizer.resumeSpeaking();
                    break;
                case R.id.news_detail_audio_cancel:
                    audioLayout.setVisibility(View.GONE);
                    isAudioPlaying = false;
                    speechSynthesizer.stopSpeaking();
                    break;
                case R.id.lldetail_back_heng:
                    // The landscape back button only leaves video full screen; it does not close
                    // the screen.
                    if (vVideoView != null)
                        vVideoView.exitFullScreen();
                    break;
                default:
                    break;
            }
        }

        private String logTag = "NewsDetailActivity";
        /**
         * Guards the page-ready work in onProgressChanged. It is never set back to false, so pages
         * opened later in the same WebView, such as http links, do not run that work again.
         */
        private boolean pageLoaded;
        private WebView webView;
        private int columnId;
        private int newsId;
        private String imageUrl;
        private boolean isPdf;
        private Column column;
        /**
         * String form of the source, sent with praise, collect and collect-status requests: "0" by
         * default, "3" for PDF articles and "5" for askGovBean launches.
         */
        private String sourceType = "0";
        private FocusData focusData = null;
        public String articleType;
        /**
         * Current follow state of the article's author. toggleFollowAuthor sends "follow" when it
         * is false and "unfollow" when it is true; onResult, onInfoLoaded, onStatusLoaded and
         * onActivityResult update it.
         */
        private boolean isSubAuthor = false;
        private String authorId;
        private String authorName;
        /**
         * showStatusLoading and showSubmitting set this false, and every follow result sets it
         * back to true. While it is false, toggleFollowAuthor returns without doing anything.
         */
        private boolean followAllowed = true;
        private NewsDetailPresenter relatedAuthorPresenter;
        private Account account;
        /**
         * Stays "0" when no account is logged in; praise sends "0" in the same case.
         */
        private String userId = "0";
        private String username;
        private String voiceName = "xiaoyan";
        /**
         * engineType is never changed in the code here, so configureSpeechParams always takes its
         * cloud branch with voiceName.
         */
        private String engineType = SpeechConstant.TYPE_CLOUD;
        private SharedPreferences readerPrefs;
        private boolean isOffline;
        private ConfigResponse.ArticleEntity articleEntity;
        private boolean isAudioPlaying = false;
        private String auditType = "";
        private boolean showAnonymous = false;
        private SharedPreferences voicePrefs;
        /**
         * True from sending a follow or unfollow request until onInfoLoaded or onStatusLoaded
         * runs. A relatedauthor link arriving in the meantime only shows a toast.
         */
        private boolean followBusy = false;
        private InitListener initListener = new InitListener() {
            // Any init code other than ErrorCode.SUCCESS is shown to the user as a toast that
            // includes the code.
            @Override
            public void onInit(int code) {
                LogUtil.logInfo(logTag, "InitListener init() code = " + code);
                if (code != ErrorCode.SUCCESS)
                    ToastUtils.show(context, "初始化失败,错误码：" + code);
            }
        };


        @Override
        protected void initViews() {
            String processName = LogUtil.getProcessName(getApplicationContext());
            LogUtil.logInfo(logTag, "process:" + processName);
            startService(new Intent(this, NewsDetailService.class));

            speechSynthesizer = SpeechSynthesizer.createSynthesizer(context, initListener);
            voicePrefs = getSharedPreferences("voice", MODE_PRIVATE);

            ConfigResponse.SiteConfig siteConfig = this.application.siteConfig;
            if (siteConfig != null) {
                ConfigResponse.Discuss discuss = siteConfig.getDiscuss();
                if (discuss != null) {
                    auditType = discuss.getAuditType();
                    showAnonymous = discuss.isShowAnonymous();
                }
            }

            // 设置透明度参数
            window = getWindow();
            params = window.getAttributes();

            readerPrefs = getSharedPreferences("readerMsg", MODE_PRIVATE);
            account = getAccount();
            if (account != null && account.getMember() != null) {
                userId = account.getMember().getUid();
                username = account.getMember().getUsername();
            }

            nightModeMask = new View(this);
            nightModeMask.setId(R.id.view_nightmode_mask);
            nightModeMask.setBackgroundColor(Color.argb(128, 0, 0, 0));
            application.addNightMask(this, nightModeMask);

            EventBus.getDefault().register(this);
            layoutBottom.setVisibility(View.GONE);
            webView = new WebView(this);
            WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
            // Worked cases: a 120 dpi screen gets CLOSE, 160 dpi gets MEDIUM and 240 dpi gets FAR.
            // Any other density, such as 320 or 480, keeps the MEDIUM value set above.
            switch (getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_LOW: // 低分辨率
                    zoomDensity = WebSettings.ZoomDensity.CLOSE;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                    break;
                case DisplayMetrics.DENSITY_HIGH: // 高分辨率
                    zoomDensity = WebSettings.ZoomDensity.FAR;
                    break;
            }

            WebSettings localWebSettings = webView.getSettings();
            localWebSettings.setJavaScriptEnabled(true);
            localWebSettings.setTextSize(WebSettings.TextSize.NORMAL);
            // LOAD_NO_CACHE makes the WebView fetch pages again each time instead of serving a
            // cached copy, so a template rewritten by prepareTemplate is the one that loads.
            localWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            localWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);//设置js可以直接打开窗口，如window.open()，默认为false
            localWebSettings.setDomStorageEnabled(true);
            localWebSettings.setDefaultZoom(zoomDensity);
            localWebSettings.setAllowFileAccess(true);
            localWebSettings.setAllowContentAccess(true);
            localWebSettings.setSavePassword(false);

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                localWebSettings.setAllowFileAccessFromFileURLs(true);
                localWebSettings.setAllowUniversalAccessFromFileURLs(false);
            }

            if (android.os.Build.VERSION.SDK_INT >= 19) {
                WebView.setWebContentsDebuggingEnabled(true);
            }

            webView.setScrollbarFadingEnabled(false);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int progress) {
                    super.onProgressChanged(webView, progress);
                    // Runs once, the first time any page reaches 100. It needs detailResponse,
                    // which onDataLoaded sets before the template is loaded.
                    if (progress == 100 && !pageLoaded) {
                        EventSubmitUtil.getInstance(application).recordView("" + newsId, fullNodeName);
                        // 更新分享状态
                        updateShareState(isPdf);

                        parseDetailFlags();
                        // parseDetailFlags fills authorId just above; without an author map, no
                        // isFollow request is made. The answer comes back through onResult.
                        if (authorId != null && !authorId.equals("")) {
                            HashMap<String, String> params = new HashMap<String, String>();
                            params.put("userID", userId);
                            params.put("authorID", authorId);
                            relatedAuthorPresenter.submitAction(application.serverUrl + "isFollow", params);
                        }
                        if (hasAudio) {
                            frame_audio.setVisibility(View.VISIBLE);
                        } else {
                            frame_audio.setVisibility(View.GONE);
                        }
                        // Truth table: a blank auditType, or any value other than "2", follows
                        // commentsEnabled. "2" hides both comment buttons whatever commentsEnabled
                        // says. INVISIBLE keeps the buttons' space in the bottom bar.
                        if (StringUtils.isBlank(auditType)) {
                            if (commentsEnabled) {
                                imgBtnCommontViewer.setVisibility(View.VISIBLE);
                                commontBtn.setVisibility(View.VISIBLE);
                            } else {
                                imgBtnCommontViewer.setVisibility(View.INVISIBLE);
                                commontBtn.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (auditType.equals("2")) {
                                imgBtnCommontViewer.setVisibility(View.INVISIBLE);
                                commontBtn.setVisibility(View.INVISIBLE);
                            } else {
                                if (commentsEnabled) {
                                    imgBtnCommontViewer.setVisibility(View.VISIBLE);
                                    commontBtn.setVisibility(View.VISIBLE);
                                } else {
                                    imgBtnCommontViewer.setVisibility(View.INVISIBLE);
                                    commontBtn.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                        LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-onProgressChanged-");
                        // Font size and praise state are sent only now, because both reach the
                        // page as javascript: calls (changeFontSize, isPraised) that need the
                        // template's scripts in place.
                        restoreFontSize();
                        applyPraiseState(isPraised);
                        pageLoaded = true;
                    }
                }
            });

            // 点击超链接时调用
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String url) {
                    // Shows the bottom bar and hides the progress bar. Through
                    // setLoadingMore(true), it also makes visible the web container that initData
                    // hid.
                    super.onPageFinished(webView, url);
                    // 显示底部操作拦
                    layoutBottom.setVisibility(View.VISIBLE);
                    // 隐藏加载图标
                    setRefreshing(false);
                    setLoadingMore(true);
                    LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-onPageFinished-");
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-onReceivedError-" + request.getUrl());
                        LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-onReceivedError-" + error.getErrorCode());
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // Always returns true, so the WebView never follows a link by itself. http and
                    // https links are loaded into this same WebView. Every other URL is matched by
                    // substring in order, so order settles overlaps: a related-article URL is
                    // checked first, and a URL containing both "image" and "video" is treated as
                    // an image.
                    if (StringUtils.isBlank(url))
                        return true;

                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        NewsDetailActivity.this.webView.loadUrl(url);
                        return true;
                    }

                    // 处理相关文章的情况
                    if (handleRelatedArticle(url)) {
                        return true;
                    }

                    if (url.contains("praiseclick://")) {
                        praise(true);
                    } else if (url.contains("audio://")) {
                        // The link toggles speech. With nothing active, it builds the text and
                        // starts reading; while speech is active (playing or paused), it hides the
                        // bar and stops.
                        if (!isAudioPlaying) {
                            if (speechSynthesizer != null) {
                                isAudioPlaying = true;
                                audioContentTitle.setText(detailResponse.title);
                                audioLayout.setVisibility(View.VISIBLE);
                                audioPause.setVisibility(View.VISIBLE);
                                audioResume.setVisibility(View.GONE);
                                FlowerCollector.onEvent(context, "tts_play");

                                String voiceContent = detailResponse.title + detailResponse.content;
                                // Tags, line separators, spaces and &nbsp; are stripped before
                                // reading. Example: title "A" with content "<p>B c&nbsp;d</p>"
                                // becomes "AB c&nbsp;d" after tags, "ABc&nbsp;d" after spaces,
                                // then "ABcd".
                                voiceContent = voiceContent.replaceAll("</?[^<]+>", "").replaceAll(System.getProperty("line.separator"), "");
                                voiceContent = voiceContent.replaceAll(" ", "").replaceAll("&nbsp;", "");

                                configureSpeechParams();
                                segmentIndex = 0;
                                // StringUtil.splitByLength cuts the text with a length of 1000.
                                // segmentIndex is reset to 0 so that onSpeakBegin toasts once and
                                // onCompleted steps through speechSegments from the first piece.
                                speechSegments = (ArrayList<String>) StringUtil.splitByLength(voiceContent, 1000);// 大段文本分段朗读
                                speakSegment(segmentIndex);

                                //停止视频播放
                                if (vVideoView != null && vVideoView.getVisibility() == View.VISIBLE) {
                                    // Starting speech pauses and hides a visible video and
                                    // releases the audio player, so only one source plays.
                                    vVideoView.pause();
                                    vVideoView.setVisibility(View.GONE);
                                }
                                //停止音频播放
                                vAudioView.setVisibility(View.GONE);
                                vAudioView.release();//停止播放时，需要释放播放资源
                            } else {
                                isAudioPlaying = false;
                                ToastUtils.show(context, "创建播报失败");
                            }
                        } else {
                            audioLayout.setVisibility(View.GONE);
                            isAudioPlaying = false;
                            speechSynthesizer.stopSpeaking();
                        }
                    } else if (url.contains("showauthorlist")) {
                        openAuthorList();
                    } else if (url.contains("relatedauthor")) {
                        if (followBusy) {
                            ToastUtils.show(context, "正在操作，请稍后");
                            return true;
                        }
                        toggleFollowAuthor(isSubAuthor);
                    } else if (url.contains("image")) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        String[] strs = url.split("http:");
                        String httpURL = null;
                        if (strs.length > 0) {
                            httpURL = "http:" + strs[strs.length - 1];
                        }
                        LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "image--httpURL:" + httpURL);

                        Column column = NewsDetailActivity.this.column;
                        if (column != null) {
                            // Columns with style 5001 or 5002 pass hiddenButton = true to the
                            // image viewer.
                            if (column.getColumnStyleIndex() == 5001 ||
                                    column.getColumnStyleIndex() == 5002) {
                                bundle.putBoolean("hiddenButton", true);
                            }
                        }

                        // Posted sticky because ImageViewActivity does not exist yet. EventBus
                        // keeps the last sticky event of this type and hands it to a subscriber
                        // that registers later. The image list comes from the first images entry.
                        EventBus.getDefault().postSticky(new DetailImagesEvent(newsId, true, detailResponse.title, getImagePosition(httpURL), detailResponse.images.get(0).imagearray, sourceCode, detailResponse));
                        intent.putExtras(bundle);
                        intent.setClass(context, ImageViewActivity.class);
                        context.startActivity(intent);
                        return true;
                    } else if (url.contains("video")) {
                        // 视频详情页播放
                        int index = url.indexOf("http");
                        // The media address starts at the first "http" in the link; a link without
                        // one only gets an error toast.
                        if (index < 0) {
                            ToastUtils.show(context, "音视频加载有误");
                            return true;
                        }

                        String httpURLPath = url.substring(index);
                        vVideoView.setPlayFrom(1);

                        audioLayout.setVisibility(View.GONE);
                        audioPause.setVisibility(View.GONE);
                        // The suffix test runs on the whole link, which ends the same way as the
                        // extracted address. ".mp3" goes to the audio player and anything else
                        // goes to the video view. Both branches stop speech so only one source
                        // plays.
                        if (url.endsWith(".mp3")) {
                            playAudioUrl(httpURLPath);
                            //停止视频播放
                            if (vVideoView != null && vVideoView.getVisibility() == View.VISIBLE) {
                                vVideoView.pause();
                                vVideoView.setVisibility(View.GONE);
                            }
                            //停止语音播报
                            speechSynthesizer.stopSpeaking();
                        } else {
                            vVideoView.setMode(10);
                            vVideoView.reset();
                            vVideoView.setVideoURI(httpURLPath);
                            vVideoView.setVisibility(View.VISIBLE);
                            //停止音频播放
                            vAudioView.setVisibility(View.GONE);
                            vAudioView.release();//停止播放时，需要释放播放资源
                            //停止语音播报
                            speechSynthesizer.stopSpeaking();
                        }
                    } else if (url.contains("share://")) {//分享
                        if (url.contains("wechatmoments")) shareTo(WechatMoments.NAME);
                        else if (url.contains("wechat")) shareTo(Wechat.NAME);
                        else if (url.contains("qzone")) shareTo(QZone.NAME);
                        else if (url.contains("sinaweibo")) shareTo(SinaWeibo.NAME);
                    } else if (url.contains("articletag:///")) {// 标签
                        String[] strs = url.split("\\/\\/\\/");
                        String s = strs[1];
                        //解码
                        try {
                            s = URLDecoder.decode(s, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        Intent searchIntent = new Intent();
                        searchIntent.setClass(context, SearchNewsActivity.class);
                        Bundle tagBundle = new Bundle();
                        tagBundle.putString("keyWordsStr", s);
                        searchIntent.putExtras(tagBundle);
                        startActivity(searchIntent);
                    }
                    // Links that match no case are still consumed, leaving the current page in
                    // place.
                    return true;
                }
            });

            webView.setOnTouchListener(new BaseActivity.GestureTouchListener());

            if (webView != null) {
                webView.loadUrl("javascript:funFromjs()");
            }

            // 把webView加入到布局文件当中
            mLayoutNewDetal.addView(webView);
        }

        @Override
        protected void initData() {
            // Shows the progress bar and hides the web container before loading starts. The praise
            // count shown adds one when PraiseStore already holds this newsId; for example,
            // countPraise 7 with a stored praise shows 8.
            setRefreshing(true);
            setLoadingMore(false);
            isPraised = PraiseStore.getInstance().isPraised("" + newsId);
            praiseNumTV.setText(isPraised ? "" + (praiseCount + 1) : "" + praiseCount);
            showGuideIfNeeded();
            reload();
        }

        /**
         * Inserts a read record for newsId when NewsReadHelper reports it is available; otherwise
         * it does nothing.
         */
        private void showGuideIfNeeded() {
            if (NewsReadHelper.isAvailable(context)) {
                NewsReadHelper.insertReadRecord(this, context, newsId);
            }
        }

        /**
         * Only swaps which of the two audio buttons is visible; speech is not started or stopped
         * here.
         */
        private void setAudioVisible(boolean vis) {
            if (vis) {
                audioBtn.setVisibility(View.GONE);
                cancleAudioBtn.setVisibility(View.VISIBLE);
            } else {
                audioBtn.setVisibility(View.VISIBLE);
                cancleAudioBtn.setVisibility(View.GONE);
            }
        }

        /**
         * parseDetailFlags fills these once the page has loaded. commentsEnabled starts true, so
         * onSwipe opens comments even before that.
         */
        private boolean hasAudio;
        private boolean commentsEnabled = true;

        /**
         * detailResponse must be set, because its title goes into the bundle. Column style
         * overrides the source and sourceType keys: 5001 gives 8, 5002 gives 9 and 222 gives 5.
         * Other columns send sourceCode and no sourceType key. openCommentInput builds the same
         * bundle, so both must change together.
         */
        public void openComments(boolean isInput) {
            Intent intent = new Intent(context, CommentActivity.class);
            Bundle bundle = new Bundle();

            bundle.putBoolean("isInput", isInput);
            bundle.putInt("newsid", newsId);
            bundle.putInt("source", sourceCode);
            bundle.putString("imageUrl", imageUrl);
            bundle.putString("title", detailResponse.title);

            if (column != null) {
                if (column.getColumnStyleIndex() == 5001) {
                    bundle.putInt("source", 8);
                    bundle.putString("sourceType", "8");
                } else if (column.getColumnStyleIndex() == 5002) {
                    bundle.putInt("source", 9);
                    bundle.putString("sourceType", "9");
                } else if (column.getColumnStyleIndex() == 222) {
                    bundle.putInt("source", 5);
                    bundle.putString("sourceType", "5");
                }
            }

            bundle.putInt("type", 0);

            bundle.putBoolean("isPdf", isPdf);
            bundle.putString("fullNodeName", fullNodeName);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        /**
         * Unlike openComments, this starts nothing. The bundle goes to setCommentBundle, and the
         * caller then shows commentDialog.
         */
        private void openCommentInput() {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isInput", true);
            bundle.putInt("newsid", newsId);
            bundle.putInt("source", sourceCode);
            bundle.putString("imageUrl", imageUrl);
            bundle.putString("title", detailResponse.title);
            if (column != null) {
                if (column.getColumnStyleIndex() == 5001) {
                    bundle.putInt("source", 8);
                    bundle.putString("sourceType", "8");
                } else if (column.getColumnStyleIndex() == 5002) {
                    bundle.putInt("source", 9);
                    bundle.putString("sourceType", "9");
                } else if (column.getColumnStyleIndex() == 222) {
                    bundle.putInt("source", 5);
                    bundle.putString("sourceType", "5");
                }
            }
            bundle.putInt("type", 0);
            bundle.putBoolean("isPdf", isPdf);
            bundle.putString("fullNodeName", fullNodeName);
            setCommentBundle(bundle);
        }

        private void openAuthorList() {
            // Opens only when parseDetailFlags found an author. onActivityResult matches request
            // code 10084 and reads the follow state that the author screen returns with result
            // code 1005.
            if (authorId != null && !authorId.equals("")) {
                Intent intent = new Intent();
                intent.setClass(context, MyFocusDetaileActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("current_focus_data", focusData);
                intent.putExtras(bundle);
                startActivityForResult(intent, 10084);
            }
        }

        private TextSizeView textSizeView;
        private Button cancelButton;

        /**
         * The dialog lists four labelled points. onPositionClick maps positions 1 to 4 to size
         * offsets -5, 0, 5 and 10, and getFontSizeIndex maps those offsets back to scale indexes 0
         * to 3. A position outside 1 to 4 leaves selectedFontSize as it was.
         */
        private void showTextSizeDialog() {
            final View dialogContentView = View.inflate(context, R.layout.text_size_edit_view, null);
            final BottomDialog dialog = new BottomDialog(context);
            dialog.init();
            dialog.setContentView(dialogContentView);
            dialog.setCancelable(true);

            dialog.show();

            textSizeView = (TextSizeView) dialogContentView.findViewById(R.id.custom_view);
            cancelButton = (Button) dialogContentView.findViewById(R.id.btn_cancel);

            List<PointLabel> stringList = new ArrayList<PointLabel>();
            stringList.add(new PointLabel("小", 12));
            stringList.add(new PointLabel("中", 13));
            stringList.add(new PointLabel("大", 14));
            stringList.add(new PointLabel("特大", 15));

            textSizeView.setPoints(stringList);
            textSizeView.setScale(getFontSizeIndex());
            textSizeView.setPositionClick(new TextSizeView.OnPositionClickListener() {

                @Override
                public void onPositionClick(int position) {
                    switch (position) {
                        case 1:
                            selectedFontSize = -5;
                            break;
                        case 2:
                            selectedFontSize = 0;
                            break;
                        case 3:
                            selectedFontSize = 5;
                            break;
                        case 4:
                            selectedFontSize = 10;
                            break;
                    }
                    // applyFontSize receives the difference from the size now shown, not the new
                    // size. Example: current 0, the user picks position 4, so selected is 10 and
                    // change is 10. 10 is saved, changeFontSize('10') runs and current becomes 10.
                    // Picking position 2 next sends -10.
                    int sizeChange = selectedFontSize - currentFontSize;
                    LogUtil.logDebug("AAA", "AAA-selecterSize:" + selectedFontSize);
                    LogUtil.logDebug("AAA", "AAA-changeSize:" + sizeChange);
                    saveFontSize(selectedFontSize);//更新模板字体大小
                    applyFontSize(sizeChange);
                    currentFontSize = selectedFontSize;
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }

        private void parseDetailFlags() {
            if (detailResponse != null) {
                // A null or empty audios list means the audio frame stays hidden.
                if (detailResponse.audios != null && detailResponse.audios.size() > 0) {
                    hasAudio = true;
                } else {
                    hasAudio = false;
                }
                // Only discussClosed == 1 turns comments off; 0 and any other value leave them on.
                // A null detailResponse turns both audio and comments off.
                if (detailResponse.discussClosed == 0) {
                    commentsEnabled = true;
                } else if (detailResponse.discussClosed == 1) {
                    commentsEnabled = false;
                } else {
                    commentsEnabled = true;
                }
                // Gson gives an untyped author as a LinkedTreeMap whose numbers are Doubles, hence
                // the Double cast; for example, an id of 123.0 becomes authorId "123". When author
                // is not such a map, authorId and focusData keep their earlier values (null at
                // first), and the author list and follow actions return early.
                if (detailResponse.author instanceof LinkedTreeMap) {
                    focusData = new FocusData();
                    Double authorIdValue = (Double) ((LinkedTreeMap) detailResponse.author).get("id");
                    focusData.setId(authorIdValue.intValue());
                    focusData.setDuty((String) ((LinkedTreeMap) detailResponse.author).get("duty"));
                    focusData.setDescription((String) ((LinkedTreeMap) detailResponse.author).get("description"));
                    focusData.setName((String) ((LinkedTreeMap) detailResponse.author).get("name"));
                    focusData.setUrl((String) ((LinkedTreeMap) detailResponse.author).get("url"));
                    authorId = focusData.getId() + "";
                    authorName = focusData.getName();
                }
            } else {
                hasAudio = false;
                commentsEnabled = false;
            }
        }

        private void hideCollectLayout() {
            collectLayout.setVisibility(View.GONE);
        }

        private void hideCommentList() {
            commentListLayout.setVisibility(View.GONE);
        }

        public void praise(boolean isPraise) {
            // Only isPraise true sends a request; false just tells the user the article is already
            // praised. The request carries the current account's uid (or "0" without one), newsId
            // and sourceType.
            if (isPraise) {
                Account account = getAccount();
                LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-account-" + (account != null));
                NewsApi.getInstance().praise(account != null ? account.getMember().getUid() : "0", newsId + "", sourceType, new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-dealPrise-onSuccess:" + data);
                        // Only the exact reply "true" counts as success. isPraised then takes
                        // PraiseStore.savePraise's result, the page is told through
                        // isPraised(true), and the count shown becomes praiseCount + 1. Any other
                        // reply, and onFail, give the failure toast.
                        if (data != null && data.equals("true")) {
                            isPraised = PraiseStore.getInstance().savePraise(newsId + "");
                            updatePraiseState(true);
                            ToastUtils.show(context, getResources().getString(R.string.prise_sucess));//点赞成功
                            // 更新点赞数量
                            praiseNumTV.setText((praiseCount + 1) + "");
                        } else {
                            ToastUtils.show(context, getResources().getString(R.string.prise_failed));
                        }
                    }

                    @Override
                    public void onFail(String msg) {
                        LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-dealPrise-onFail:" + msg);
                        ToastUtils.show(context, getResources().getString(R.string.prise_failed));
                    }

                    @Override
                    public void onStart() {
                    }
                });
            } else {
                ToastUtils.show(context, "您已经点过赞了");
            }
        }

        private String getShareUrl() {
            // Later rules override earlier ones. Example: shareBaseUrl B, newsId 42 and siteId 1
            // give "B/42?siteID=1". articleType "101" switches to interactionShareUrl with siteID
            // and fileId. Column style 5001 or 5002 then adds type=1 or type=2. A PDF article
            // ignores all of these and uses detailResponse.shareUrl.
            String url = ReaderApplication.shareBaseUrl + "/" + newsId + "?siteID=" + ReaderApplication.siteId;
            if ("101".equals(articleType))
                url = application.interactionShareUrl + "?siteID=" + ReaderApplication.siteId + "&fileId=" + newsId;

            if (column != null) {
                if (column.getColumnStyleIndex() == 5001) {
                    url = application.interactionShareUrl + "?siteID=" + ReaderApplication.siteId + "&fileId=" + newsId + "&type=1";
                } else if (column.getColumnStyleIndex() == 5002) {
                    url = application.interactionShareUrl + "?siteID=" + ReaderApplication.siteId + "&fileId=" + newsId + "&type=2";
                }
            }

            if (isPdf) url = detailResponse.shareUrl;
            return url;
        }

        private int getFontSizeIndex() {
            // Inverse of the mapping in showTextSizeDialog: -5, 0, 5 and 10 give 0, 1, 2 and 3.
            // Any other stored offset shows as index 1, the same as 0.
            if (currentFontSize == -5) {
                return 0;
            } else if (currentFontSize == 0) {
                return 1;
            } else if (currentFontSize == 5) {
                return 2;
            } else if (currentFontSize == 10) {
                return 3;
            } else {
                return 1;
            }
        }

        /**
         * 获取图片位置
         */
        private int getImagePosition(String url) {
            // Returns the index of the first image whose imageUrl equals url, or 0 when none
            // matches, including a null url. detailResponse must hold at least one images entry.
            ArrayList<NewsDetailResponse.ImagesBean.ImagearrayBean> imagearray = detailResponse.images.get(0).imagearray;
            int position = 0;
            for (int i = 0; i < imagearray.size(); i++) {
                String imageItemUrl = imagearray.get(i).imageUrl;
                if (imageItemUrl != null && imageItemUrl.equals(url)) {
                    position = i;
                    LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-getDetailImagesPosition-current_position:" + position);
                    break;
                }
            }

            return position;
        }

        public void share() {
            // Passes a null platform on to ShareSdkUtils unchanged; shareTo with a name shares to
            // that platform directly.
            shareTo(null);
        }

        public void shareTo(String platform) {
            // Nothing happens before the article has loaded. ShareSdkUtils receives the title, the
            // raw content, imageUrl from the launch extras, the URL from getShareUrl, newsId and
            // fullNodeName.
            if (detailResponse != null) {
                String url = getShareUrl();
                String title = detailResponse.title;
                Object subtitle = detailResponse.subtitle;
                if (subtitle != null) {
                    try {
                        String strSubtitle = subtitle.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                ShareSdkUtils.getInstance(this).
                        shareContentFull(detailResponse.title, detailResponse.content, "", imageUrl, url, platform, newsId + "", fullNodeName);

            }
        }

        /**
         * 更新点赞/取消点赞的状态
         *
         * @param newState
         */
        private void updatePraiseState(boolean newState) {
            // Sends isPraised(true) or isPraised(false) to the page; a destroyed (null) WebView is
            // skipped.
            String loadURL = "javascript:isPraised(" + String.valueOf(newState) + ")";
            if (webView != null) webView.loadUrl(loadURL);
        }

        /**
         * 更新关注作者状态
         */
        private void updateFollowState(boolean newState) {
            if (webView != null) {
                // The page's changeFollowImg receives 1 for following and 0 for not following.
                String loadURL = "javascript:changeFollowImg(" + (newState ? 1 : 0) + ")";
                webView.loadUrl(loadURL);
            }
        }

        private void updateShareState(boolean newState) {
            if (webView != null) {
                // Called with isPdf once the page is ready, so the page gets isShare(true) only
                // for PDF articles.
                String loadURL = "javascript:isShare(" + newState + ")";
                webView.loadUrl(loadURL);
            }
        }

        /**
         * 处理相关文章的点击
         */
        public boolean handleRelatedArticle(String url) {
            // Any URL containing "relatedarticle" is reported as handled, even when its id is
            // empty, out of range or matches nothing, so the caller never treats it as another
            // kind of link. The id is the text from index 18 up to three characters before the
            // end. Integer.valueOf throws NumberFormatException when that text is not a number.
            if (url.contains("relatedarticle")) {
                String relatedId = url.substring(18, url.length() - 3);
                LogUtil.logInfo(BaseAppCompatActivity.TAG, BaseAppCompatActivity.TAG + "-relatedarticleID:" + relatedId);
                if (relatedId != null && !relatedId.equals("")) {
                    int relId = Integer.valueOf(relatedId);
                    if (relId >= -1) {
                        // 根据relid在相关文章列表中查找
                        NewsDetailResponse.RelatedEntity relatedEntity = null;
                        // Only ids of -1 or more are searched, by relId in
                        // detailResponse.getRelated(); without a match, nothing opens.
                        for (int index = 0; index < detailResponse.getRelated().size(); index++) {
                            if (detailResponse.getRelated().get(index).getRelId() == relId) {
                                relatedEntity = detailResponse.getRelated().get(index);
                                break;
                            }
                        }
                        if (relatedEntity != null) {
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            // articleType 4 opens the link screen with its URL and title, 1 opens
                            // the image viewer, and anything else opens a new NewsDetailActivity.
                            // The last two start with column_id 0 and countPraise 0.
                            if (relatedEntity.getArticleType() == 4) {
                                bundle.putString("URL", relatedEntity.getRelUrl());
                                bundle.putString("title", relatedEntity.getTitle());
                                bundle.putInt("theNewsID", relatedEntity.getRelId());
                                bundle.putString("isHasShare", "true");
                                intent.setClass(context, LinkWebViewActivity.class);
                            } else if (relatedEntity.getArticleType() == 1) {
                                //图片
                                bundle.putInt("column_id", 0);
                                bundle.putInt("news_id", relatedEntity.getRelId());
                                bundle.putInt("countPraise", 0);
                                intent.setClass(context, ImageViewActivity.class);
                            } else {
                                //正文，原生的详情页
                                bundle.putInt("column_id", 0);
                                bundle.putInt("news_id", relatedEntity.getRelId());
                                bundle.putInt("countPraise", 0);
                                intent.setClass(context, NewsDetailActivity.class);
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        return true;
                    }
                }
                return true;
            }
            return false;
        }

        public void onItemClick(View v) {
        }

        public void reload() {
            // The presenter is created once and reused by later calls, such as the retry from
            // layout_error. Column styles 5001, 5002, 222 and 311 get a ColumnDetailPresenter,
            // which the field type shows is a kind of FavoritePresenter. Everything else,
            // including a null column, gets a FavoritePresenter built with columnId, isPdf and
            // isOffline.
            if (presenter == null) {
                if (column != null &&
                        (column.getColumnStyleIndex() == 5001
                                || column.getColumnStyleIndex() == 5002
                                || column.getColumnStyleIndex() == 222
                                || column.getColumnStyleIndex() == 311)) {
                    presenter = new ColumnDetailPresenter(column, newsId);
                } else {
                    presenter = new FavoritePresenter(columnId, newsId, isPdf, isOffline);
                }

                presenter.attachView(this);
                presenter.setLoadCallback(this);
            }
            presenter.loadData();

            // Unlike the presenter, the comment helper and the follow presenter are replaced on
            // every reload. loadCollectStatus uses presenter, so it must stay after the block that
            // creates it.
            commentHelper = new CommentAdapterHelper(this, application);
            relatedAuthorPresenter = new NewsDetailPresenter();
            relatedAuthorPresenter.setResultView(this);

            refreshCommentCount();
            loadCollectStatus();
        }

        public void refreshCommentCount() {
            NewsApi.getInstance().getCommentCount(application.commentServerUrl, newsId, sourceCode, new ResponseCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    // A null or empty count leaves the previous text, and a failed request shows
                    // "0". Called from reload and from every onResume.
                    if (data != null && data.length() > 0) commentNumText.setText(data);
                }

                @Override
                public void onFail(String msg) {
                    if (commentNumText != null) commentNumText.setText("0");
                }

                @Override
                public void onStart() {
                }
            });
        }

        /****
         * 语音合成
         */
        private SpeechSynthesizer speechSynthesizer;
        private ArrayList<String> speechSegments;
        private int segmentIndex;

        private SynthesizerListener synthesizerListener = new SynthesizerListener() {

            @Override
            public void onSpeakBegin() {
                // Only the first segment shows a toast, so the chained segments start silently.
                if (segmentIndex == 0) {
                    ToastUtils.show(context, "开始播放");
                }
            }

            @Override
            public void onSpeakPaused() {
                ToastUtils.show(context, "暂停播放");
            }

            @Override
            public void onSpeakResumed() {
                ToastUtils.show(context, "继续播放");
            }

            @Override
            public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
                // 合成进度
                bufferProgress = percent;
            }

            @Override
            public void onSpeakProgress(int percent, int beginPos, int endPos) {
                // 播放进度
                speakProgress = percent;
            }

            @Override
            public void onCompleted(SpeechError error) {
                if (error == null) {
                    segmentIndex++;
                    if (segmentIndex < speechSegments.size()) {
                        speakSegment(segmentIndex);
                    } else {
                        ToastUtils.show(context, "播放完成");
                        audioLayout.setVisibility(View.GONE);
                        isAudioPlaying = false;
                    }
                } else if (error != null) {
                    ToastUtils.show(context, error.getPlainDescription(true));
                }
            }

            @Override
            public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
            }
        };
        private int bufferProgress;
        private int speakProgress;

        public void configureSpeechParams() {
            // Setting PARAMS to null clears earlier parameters before the new set. Speed, pitch
            // and volume come from the "voice" preferences as strings defaulting to "50", and the
            // stream type defaults to "3". KEY_REQUEST_FOCUS "true" asks for audio focus while
            // speaking.
            speechSynthesizer.setParameter(SpeechConstant.PARAMS, null);
            if (engineType.equals(SpeechConstant.TYPE_CLOUD)) {
                speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD);
                speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, voiceName);//设置发音人
                String speed = voicePrefs.getString("speed_preference", "50");
                speechSynthesizer.setParameter(SpeechConstant.SPEED, speed);//设置语速
                String pitch = voicePrefs.getString("pitch_preference", "50");
                speechSynthesizer.setParameter(SpeechConstant.PITCH, pitch);//设置音调
                String volume = voicePrefs.getString("volume_preference", "50");
                speechSynthesizer.setParameter(SpeechConstant.VOLUME, volume);//设置音量
            } else {
                speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_LOCAL);
                speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, "");
            }
            String streamType = voicePrefs.getString("stream_preference", "3");
            speechSynthesizer.setParameter(SpeechConstant.STREAM_TYPE, streamType);
            speechSynthesizer.setParameter(SpeechConstant.KEY_REQUEST_FOCUS, "true");
        }

        private void speakSegment(int index) {
            // A failed start only shows a toast; isAudioPlaying and the audio bar stay as they
            // are.
            int code = speechSynthesizer.startSpeaking(speechSegments.get(index), synthesizerListener);
            if (code != ErrorCode.SUCCESS) {
                ToastUtils.show(context, "语音合成失败");
            }
        }

        private void toggleFollowAuthor(boolean isSubcribe) {
            // When the user is not logged in, the busy flag is cleared and the login screen opens.
            // isSubcribe is the current state: false sends a "follow" request through loadInfo,
            // answered in onInfoLoaded, and true sends "unfollow" through loadStatus, answered in
            // onStatusLoaded.
            if (!ReaderApplication.isLogin) {
                followBusy = false;
                ToastUtils.show(context, "请先登录");
                Intent login = new Intent();
                login.setClass(context, NewLoginActivity.class);
                startActivity(login);
                return;
            }
            if (!isSubcribe) {
                // An empty author id, an empty user id or followAllowed false returns silently
                // before followBusy is set, so nothing stays locked.
                if (authorId == null || authorId.equals(""))
                    return;
                String userID = userId;
                if (userID == null || userID.equals(""))
                    return;
                if (!followAllowed)
                    return;
                followBusy = true;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("siteID", ReaderApplication.siteId + "");
                params.put("userID", userID);
                params.put("userName", username);
                params.put("authorID", authorId);
                params.put("authorName", authorName);
                relatedAuthorPresenter.loadInfo(application.serverUrl + "follow", params);
            } else {
                if (authorId == null || authorId.equals(""))
                    return;
                String userId = this.userId;
                if (userId == null || userId.equals(""))
                    return;
                if (!followAllowed)
                    return;
                followBusy = true;
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("siteID", ReaderApplication.siteId + "");
                params.put("userID", userId);
                params.put("authorID", authorId);
                relatedAuthorPresenter.loadStatus(application.serverUrl + "unfollow", params);
            }
        }

        private void restoreFontSize() {
            // The saved offset is read per site from the cache; null, empty or the text "null"
            // means 0. This method sends the stored offset itself, while the size dialog sends
            // differences from currentFontSize.
            String size = CacheManager.getInstance(this).getAsString("detailFontSize_siteID_" + ReaderApplication.siteId);
            if (size != null && !"".equalsIgnoreCase(size) && !"null".equalsIgnoreCase(size)) {
                currentFontSize = Integer.parseInt(size);
            } else {
                currentFontSize = 0;
            }
            applyFontSize(currentFontSize);
        }

        protected void applyFontSize(int size) {
            String loadURL = "javascript:changeFontSize('" + size + "')";
            if (webView != null) webView.loadUrl(loadURL);
        }

        protected void saveFontSize(int size) {
            // Writes the offset to two places: contentViewFontSize in the "readerMsg" preferences,
            // and the per-site cache key that restoreFontSize reads.
            HashMap<String, Object> prefs = new HashMap<String, Object>();
            prefs.put("contentViewFontSize", size);
            PrefsUtils.putAll(readerPrefs, prefs);
            CacheManager.getInstance(this).put("detailFontSize_siteID_" + ReaderApplication.siteId, size + "");
        }

        public void applyPraiseState(boolean newState) {
            // Only a true state is sent; with false, the page keeps what the template shows by
            // default.
            if (newState) updatePraiseState(true);
        }

        /**
         * 是否已点赞
         */
        private boolean isPraised = false;
        /**
         * Count from the launch extras. Both the initial text and a successful praise show it plus
         * one, so the shown count never goes past one above it.
         */
        private int praiseCount;

        /**
         * 判断是否处于正在收藏的状态
         */
        private boolean isCollecting = false;
        /**
         * 0 or 1, kept equal to isCollected and sent to the presenter so it knows which way to
         * toggle.
         */
        private int collectStatus = 0;
        private boolean isCollected = false;

        /**
         * Opens the comment list and reports the swipe as handled when comments are on; otherwise
         * returns false.
         */
        @Override
        public boolean onSwipe(float velocityX, float velocityY) {
            // 加载评论列表
            if (commentsEnabled) {
                openComments(false);
                return true;
            }
            return false;
        }

        // presenter接口 //

        @Override
        public void showCollected(boolean collected) {
            // Re-enables the collect buttons that onCollectCheckStart disabled. It then sets
            // isCollected, collectStatus and the visible button from the check result.
            collectBtn.setClickable(true);
            collectCancleBtn.setClickable(true);
            if (collected) {
                isCollected = true;
                collectStatus = 1;
                collectBtn.setVisibility(View.GONE);
                collectCancleBtn.setVisibility(View.VISIBLE);
            } else {
                isCollected = false;
                collectStatus = 0;
                collectBtn.setVisibility(View.VISIBLE);
                collectCancleBtn.setVisibility(View.GONE);
            }
        }

        // 关注作者结果
        @Override
        public void onInfoLoaded(HashMap<String, String> map) {
            // Handles the result of a follow request. Both locks are released first, whatever the
            // reply. Only a map with "success" changes the state: "true" marks the author followed
            // and stores isRefresh false in "helpMsg", while anything else marks the author not
            // followed and stores isRefresh true. focusData then copies the state.
            followAllowed = true;
            followBusy = false;
            if (map.containsKey("success")) {
                if (map.get("success").equals("true")) {
                    isSubAuthor = true;
                    updateFollowState(isSubAuthor);
                    saveRefreshFlag(false);
                    ToastUtils.show(context, "添加关注成功");
                } else {
                    isSubAuthor = false;
                    updateFollowState(isSubAuthor);
                    saveRefreshFlag(true);
                    ToastUtils.show(context, "添加关注失败,请稍后再试");
                }
            }
            focusData.setIsSubAuthor(isSubAuthor);
        }

        @Override
        public void onFailure(boolean showError, Throwable error) {
            // Shows or hides the error layout, whose tap calls reload.
            layoutError.setVisibility(showError ? View.VISIBLE : View.GONE);
        }

        @Override
        public void showLoading() {
            // Resets the follow state to false when the presenter starts loading.
            isSubAuthor = false;
        }

        @Override
        public void onCollectCheckStart() {
            // Disables both collect buttons until showCollected reports the check result.
            collectBtn.setClickable(false);
            collectCancleBtn.setClickable(false);
        }

        @Override
        protected int getLayoutId() {
            return R.layout.activity_newdetail;
        }

        @Override
        protected void initExtras(Bundle bundle) {
            if (bundle != null) {
                bundle.getBoolean("isHasAdArticalContent", false);
                articleEntity = (ConfigResponse.ArticleEntity) bundle.getSerializable("adArticalContent");
                if (articleEntity != null) {
                    newsId = articleEntity.getFileId();
                    articleType = articleEntity.getArticleType() + "";
                    columnId = -1;
                    isPdf = false;
                    isOffline = false;
                } else {
                    AskGovBean askGovBean = (AskGovBean) bundle.get("askGovBean");
                    if (askGovBean != null) {
                        newsId = askGovBean.getFileId();
                        articleType = bundle.getString("articleType");
                        columnId = askGovBean.getGroupId();
                        imageUrl = askGovBean.getImageUrl();
                        askGovBean.getTitle();
                        column = (Column) bundle.getSerializable("column");
                        sourceType = "5";
                        sourceCode = 5;
                    } else {
                        fullNodeName = bundle.getString("fullNodeName");
                        columnId = bundle.getInt("column_id");
                        newsId = bundle.getInt("news_id");
                        imageUrl = bundle.getString("leftImageUrl");
                        praiseCount = bundle.getInt("countPraise");
                        isPdf = bundle.getBoolean("isPdf");
                        bundle.getString("theTitle");
                        column = (Column) bundle.getSerializable("column");
                        articleType = bundle.getString("articleType");
                        isOffline = bundle.getBoolean("isOffline");
                        if (isPdf) {
                            sourceCode = 3;
                            sourceType = "3";
                        } else {
                            sourceCode = 0;
                        }
                        if (bundle.containsKey("source")) {
                            sourceCode = bundle.getInt("source", 0);
                            if (sourceCode == 3) {
                                isPdf = true;
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void setLoadingMore(boolean loadMore) {
            // Shows or hides the web container here (VISIBLE when true); setRefreshing likewise
            // only toggles the progress bar.
            mLayoutNewDetal.setVisibility(loadMore ? View.VISIBLE : View.GONE);
        }

        @Override
        public void setRefreshing(boolean isLoading) {
            nfProgressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }

        @Override
        public void showMessage(String msg) {
            ToastUtils.show(context, msg);
        }

        @Override
        public void onBackPressed() {
            super.onBackPressed();
            finish();
        }

        @Override
        public void onResult(Boolean isSubscribe) {
            // Result of the isFollow check sent when the page became ready; the page's follow icon
            // and focusData take the answer.
            followAllowed = true;
            isSubAuthor = isSubscribe;
            if (isSubscribe) updateFollowState(true);
            else updateFollowState(false);
            if (focusData != null) {
                focusData.setIsSubAuthor(isSubAuthor);
            }
        }

        @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
        public void getData(DetailImagesEvent event) {
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();

            // Steps after super, in order: record the exit, detach the presenter, destroy the
            // WebView and set it to null, release the players, stop and free speech, unregister
            // from EventBus, reset sharing and stop the service. The null WebView matters, because
            // the posted load in loadTemplatePage and the javascript: helpers all skip a null
            // WebView.
            recordNewsExit(newsId, fullNodeName);

            if (presenter != null) presenter.detach();
            if (webView != null) {
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }

            if (vVideoView != null) {
                vVideoView.release();
            }
            if (vAudioView != null) {
                vAudioView.release();
            }

            if (speechSynthesizer != null) {
                speechSynthesizer.stopSpeaking();
                speechSynthesizer.destroy();
            }

            EventBus.getDefault().unregister(this);
            ShareSdkUtils.getInstance(this).reset();
            stopService(new Intent(this, NewsDetailService.class));
        }

        @Override
        protected void onPause() {
            // Only a visible video is paused here; speech and the audio view are not touched.
            // FlowerCollector's onPageEnd and onPause pair with onPageStart and onResume in
            // onResume.
            if (vVideoView != null && vVideoView.getVisibility() == View.VISIBLE) vVideoView.pause();

            FlowerCollector.onPageEnd(logTag);
            FlowerCollector.onPause(this);
            super.onPause();

        }

        @Override
        protected void onResume() {
            super.onResume();
            LogUtil.logInfo(BaseAppCompatActivity.TAG, "onResume");
            // The comment count and collect state are refreshed every time the screen comes back,
            // for example after commenting or logging in on another screen.
            refreshCommentCount();
            loadCollectStatus();
            FlowerCollector.onResume(this);
            FlowerCollector.onPageStart(logTag);
        }

        private void saveRefreshFlag(Boolean isRefresh) {
            // commit writes synchronously. The follow and unfollow results set this "helpMsg"
            // isRefresh flag.
            SharedPreferences.Editor editor = getSharedPreferences("helpMsg", MODE_PRIVATE).edit();
            //写入数据
            editor.putBoolean("isRefresh", isRefresh);
            editor.commit();
        }

        public void onRefreshStart() {

        }

        public void onRefreshEnd() {

        }

        @Override
        protected void restoreState(Bundle bundle) {

        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only the author list's answer (request 10084, result 1005) is handled. Its
            // "isSubAuthorInt" boolean replaces the follow state and updates focusData and the
            // page icon.
            if ((requestCode == 10084 && resultCode == 1005)) {
                Bundle bun = data.getExtras();
                isSubAuthor = bun.getBoolean("isSubAuthorInt");
                focusData.setIsSubAuthor(isSubAuthor);
                updateFollowState(isSubAuthor);
            }
        }

        /**
         * 分享
         */

        private void showSharePopup(final View parent) {
            // Builds a full-width menu at the bottom. The focusable argument true lets back and
            // outside taps dismiss it, and the window stays dimmed to 0.7 until dismiss. Each
            // share item, night mode, font size, copy and a started collect dismiss the popup;
            // "more share" opens the system chooser and leaves the popup open.
            final View popView = View.inflate(context, R.layout.newsdetail_popwindow, null);

            popupWindow = new PopupWindow(popView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

            // 点击其他地方消失
            popupWindow.setOutsideTouchable(true);

            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
            params.alpha = 0.7f;
            window.setAttributes(params);
            //添加弹出、弹入的动画
            popupWindow.setAnimationStyle(R.style.PopupAnimation);

            popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    params.alpha = 1.0f;
                    window.setAttributes(params);
                }
            });

            LinearLayout popwindow_wechatmoments = (LinearLayout) popView.findViewById(R.id.popwindow_wechatmoments);
            LinearLayout popwindow_wechat = (LinearLayout) popView.findViewById(R.id.popwindow_wechat);
            LinearLayout popwindow_qq = (LinearLayout) popView.findViewById(R.id.popwindow_qq);
            LinearLayout popwindow_qzone = (LinearLayout) popView.findViewById(R.id.popwindow_qzone);
            LinearLayout popwindow_sinaweibo = (LinearLayout) popView.findViewById(R.id.popwindow_sinaweibo);
            LinearLayout popwindow_night = (LinearLayout) popView.findViewById(R.id.popwindow_night);
            LinearLayout popwindow_fontsize = (LinearLayout) popView.findViewById(R.id.popwindow_fontsize);
            LinearLayout popwindow_copy_url = (LinearLayout) popView.findViewById(R.id.popwindow_copy_url);
            LinearLayout popwindow_collect = (LinearLayout) popView.findViewById(R.id.popwindow_collect);
            LinearLayout popwindow_more_share = (LinearLayout) popView.findViewById(R.id.popwindow_more_share);

            ImageView imgCollect = (ImageView) popView.findViewById(R.id.popwindow_collect_img);
            // The collect icon shows isCollected as it was when the popup opened; it does not
            // change while the popup is open.
            if (isCollected) imgCollect.setImageResource(R.drawable.share_collect_cancle);
            else imgCollect.setImageResource(R.drawable.share_collect);

            popwindow_wechatmoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(WechatMoments.NAME);
                    popupWindow.dismiss();
                }
            });

            popwindow_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(Wechat.NAME);
                    popupWindow.dismiss();
                }
            });

            popwindow_qq.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(QQ.NAME);
                    popupWindow.dismiss();
                }
            });

            popwindow_qzone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(QZone.NAME);
                    popupWindow.dismiss();
                }
            });

            popwindow_sinaweibo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareTo(SinaWeibo.NAME);
                    popupWindow.dismiss();
                }
            });

            popwindow_more_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // The system share sheet receives the title and the share URL on two lines as
                    // plain text.
                    intent.putExtra(Intent.EXTRA_TEXT, detailResponse.title + "\n" + getShareUrl());
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, "分享到"));
                }
            });

            popwindow_night.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean nightMode = application.isNightMode;
                    // Flips the app-wide night mode; the cast needs context to be a BaseActivity.
                    SettingActivity.setNightMode((BaseActivity) context, !nightMode);
                    popupWindow.dismiss();
                }
            });

            popwindow_fontsize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTextSizeDialog();
                    popupWindow.dismiss();
                }
            });
            popwindow_copy_url.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the same URL that getShareUrl builds, labelled with the app_name_plus
                    // string.
                    String linkUrl = getShareUrl();
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(context.getString(R.string.app_name_plus), linkUrl));

                    Toast.makeText(context, "所选内容已成功复制到剪贴板", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });
            popwindow_collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same rules as the collect buttons in onClick: login is required, and
                    // isCollecting allows one request at a time.
                    if (ReaderApplication.isLogin) {
                        if (!isCollecting) {
                            if (account == null) {
                                account = getAccount();
                                userId = account.getMember().getUid();
                            }
                            isCollecting = true;
                            presenter.toggleCollect(application.serverUrl, userId, ReaderApplication.siteId, sourceType, newsId, collectStatus);
                            popupWindow.dismiss();
                        } else {
                            ToastUtils.show(context, "正在处理请稍后");
                        }
                    } else {
                        Intent intent = new Intent(context, NewLoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * 加载收藏状态
         */
        private void loadCollectStatus() {
            // Asks the presenter whether this article is collected. presenter must already exist,
            // and reload creates it.
            presenter.checkCollected(application.serverUrl, userId, newsId, ReaderApplication.siteId, sourceType);
        }

        /**
         * Declared as FavoritePresenter. reload fills it with either a FavoritePresenter or a
         * ColumnDetailPresenter, and it is never replaced afterwards.
         */
        FavoritePresenter presenter;

        /**
         * 收藏操作结果
         *
         * @param status 接口返回结果，"true"表示成功
         */
        @Override
        public void onCollectResult(String status) {
            // A reply other than "true" shows an error toast. On success the state flips from the
            // old isCollected, collected to removed or the reverse, and the buttons and
            // collectStatus follow. isCollecting is cleared in every case so the user can try
            // again.
            if (!StringUtils.isBlank(status) && "true".equals(status)) {
                EventSubmitUtil.getInstance(application).recordCollect("" + newsId, fullNodeName);
                MobclickAgent.onEvent(context, "android_collect_news", fullNodeName);
                if (isCollected) {
                    ToastUtils.show(context, "已从我的收藏中移除");
                    collectBtn.setVisibility(View.VISIBLE);
                    collectCancleBtn.setVisibility(View.GONE);
                    isCollected = false;
                    collectStatus = 0;
                } else {
                    ToastUtils.show(context, "收藏成功");
                    collectBtn.setVisibility(View.GONE);
                    collectCancleBtn.setVisibility(View.VISIBLE);
                    isCollected = true;
                    collectStatus = 1;
                    MobclickAgent.onEvent(context, "add2Fav");
                }
            } else {
                ToastUtils.show(context, "收藏接口异常");
            }
            isCollecting = false;
        }

        @Override
        public void onDataLoaded(Object obj) {
            // Template choice: column style 5001 gives blog.html and 5002 gives bloke.html, and
            // both also hide the collect layout and comment list. Otherwise, articleType "65",
            // "70", "100" and "101" pick their own pages, and everything else uses
            // content_template.html. Column style is checked first, so style 5001 with articleType
            // "101" still gets blog.html.
            detailResponse = (NewsDetailResponse) obj;
            String separator = "file://" + getApplicationContext().getFilesDir() + "/" + TEMPLATE_DIR + "/";
            if (column != null && column.getColumnStyleIndex() == 5001) {
                baseTemplateUrl = separator + "blog.html";
                //不显示收藏和评论列表
                hideCollectLayout();
                hideCommentList();
            } else if (column != null && column.getColumnStyleIndex() == 5002) {
                baseTemplateUrl = separator + "bloke.html";
                //互动贴不显示收藏、评论
                hideCollectLayout();
                hideCommentList();
            } else if (articleType != null && articleType.equals("65")) {
                //美食
                baseTemplateUrl = separator + "food_template.html";
            } else if (articleType != null && articleType.equals("70")) {
                //礼品卡
                baseTemplateUrl = separator + "content_template_gift.html";
            } else if (articleType != null && articleType.equals("100")) {
                //慈善帖模板
                baseTemplateUrl = separator + "charityPage.html";
            } else if (articleType != null && articleType.equals("101")) {
                //问答贴模板
                baseTemplateUrl = separator + "qaPage.html";
            } else {
                baseTemplateUrl = separator + "content_template.html";
            }
            if (webView != null && baseTemplateUrl != null && !baseTemplateUrl.trim().equals("")) {
                loadTemplatePage(baseTemplateUrl);
            }
        }

        /**
         * Loads a template page once the template pages are in place (prepareTemplate runs on a
         * worker thread first).
         */
        private void loadTemplatePage(final String pageUrl) {
            // Preparing the template can download and unzip, so it runs on a new thread. The
            // WebView may only be used on the main thread, so the load is posted to mainHandler.
            // The null check skips the load when onDestroy has already run.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    prepareTemplate(getApplicationContext());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (webView != null) webView.loadUrl(pageUrl);
                        }
                    });
                }
            }).start();
        }

        /**
         * Numeric source sent with comment-count requests and comment bundles: 0 by default, 3 for
         * PDF, 5 for askGovBean, or the value of the "source" extra.
         */
        private int sourceCode = 0;

        /**
         * Static, so every instance of this activity shares the last chosen page; each
         * onDataLoaded overwrites it.
         */
        private static String baseTemplateUrl = ""; //模板的路径

        /**
         * Null until the presenter calls onDataLoaded; the comment, share, image and speech code
         * read its title and content.
         */
        private NewsDetailResponse detailResponse;
        public static int defaultFontSizeLevel = 5;//默认的字体大小配置

        /**
         * 屏幕横屏处理
         *
         * @param newConfig
         */
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Reached only when the activity's manifest entry handles orientation changes itself.
            // Landscape hides the top bar, shows the landscape back button and puts the video in
            // full screen; portrait does the reverse.
            LogUtil.logVerbose(logTag, "onConfigurationChanged");
            super.onConfigurationChanged(newConfig);
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                //横屏下，隐藏标题栏
                LogUtil.logVerbose(logTag, "切换为横屏");
                guide_top.setVisibility(View.GONE);
                backBtn_heng.setVisibility(View.VISIBLE);
                vVideoView.enterFullScreen();
            } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                LogUtil.logVerbose(logTag, "切换为竖屏");
                //竖屏下，显示标题栏
                guide_top.setVisibility(View.VISIBLE);
                backBtn_heng.setVisibility(View.GONE);
                vVideoView.exitFullScreen();
            }
        }

        /**
         * 加载音频的UI和处理播放事件
         *
         * @param url mp3音频的路径
         */
        private void playAudioUrl(String url) {
            // Shows the audio player and starts the URL with the article title. The background is
            // the first image of the first images entry when there is one. A missing image list is
            // caught on its own so playback still starts, and any other failure is caught and only
            // printed.
            try {
                LogUtil.logInfo("audio", "vVideoView=VISIBLE");
                vAudioView.setVisibility(View.VISIBLE);
                vAudioView.player.playUrl(url);
                vAudioView.setTitle(detailResponse.title);

                String bgImageUrl = null;
                try {
                    bgImageUrl = detailResponse.images.get(0).imagearray.get(0).imageUrl;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!StringUtils.isBlank(bgImageUrl))
                    vAudioView.setBgImageUrl(bgImageUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 取消关注作者结果
        @Override
        public void onStatusLoaded(HashMap<String, String> map) {
            // Handles the result of an unfollow request, the mirror of onInfoLoaded: "true" marks
            // the author not followed and stores isRefresh true, and anything else keeps following
            // and stores false. A map without "success" leaves the state unchanged before
            // focusData copies it.
            followAllowed = true;
            followBusy = false;
            if (map.containsKey("success")) {
                if (map.get("success").equals("true")) {
                    isSubAuthor = false;
                    // 成功的取消关注
                    updateFollowState(isSubAuthor);
                    saveRefreshFlag(true);
                    ToastUtils.show(context, "取消成功");
                } else {
                    isSubAuthor = true;
                    updateFollowState(isSubAuthor);
                    saveRefreshFlag(false);
                    ToastUtils.show(context, "取消失败,请稍后再试");
                }
            }
            focusData.setIsSubAuthor(isSubAuthor);
        }

        /**
         * Both presenter loading callbacks set followAllowed false, so toggleFollowAuthor ignores
         * taps until a result sets it true again.
         */
        @Override
        public void showStatusLoading() {
            followAllowed = false;
        }

        @Override
        public void showSubmitting() {
            followAllowed = false;
        }

    }

}
