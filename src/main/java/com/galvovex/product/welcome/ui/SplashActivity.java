/*
 * Runs the app's launch screen. On first start it shows a terms and privacy notice, then asks for
 * storage and phone-state permissions; once they are granted it starts push services, records an
 * init event and asks a presenter for the splash configuration. The presenter answers through the
 * ConfigView callbacks. showConfig turns the answer into messages for SplashHandler, which shows
 * an image or web page with a skip button and countdown, or moves on at once. Leaving for the help
 * or home screen always goes through message 207, guarded by the shared flags isReadyToJump,
 * isExiting and isJumped.
 */
package com.galvovex.product.welcome.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.InfoHelper;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.activity.HelpActivity;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.base.BasePermissionActivity;
import com.galvovex.product.contract.ConfigView;
import com.galvovex.product.home.ui.HomeActivity;
import com.galvovex.product.newsdetail.LinkWebViewActivity;
import com.galvovex.product.push.MyGetuiIntentService;
import com.galvovex.product.push.MyPushService;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.EventSubmitUtil;
import com.galvovex.product.util.LogUtil;
import com.galvovex.product.util.StringUtil;
import com.galvovex.product.util.ViewUtils;
import com.galvovex.product.view.VideoView;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.galvovex.product.welcome.presenter.SplashPresenter;
import com.galvovex.product.welcome.presenter.SplashPresenterImpl;
import com.igexin.sdk.PushManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ConfigView so the presenter can report loading, the configuration result and errors
 * back to this screen.
 */
public class SplashActivity extends BaseActivity implements ConfigView {
    @Bind(R.id.btnSplashSkip)
    Button btnSplashSkip;
    @Bind(R.id.ivSpash)
    ImageView ivSpash;
    @Bind(R.id.vdoViSpash)
    VideoView vdoViSpash;
    @Bind(R.id.layout_splash)
    FrameLayout layout;
    @Bind(R.id.layout_content)
    FrameLayout layoutContent;
    @Bind(R.id.layout_error)
    LinearLayout layoutError;
    @Bind(R.id.flSplashWebview)
    FrameLayout flSplashWebview;
    private WebView splashWebView;
    private SharedPreferences privacyPrefs;
    /**
     * Set by the skip button; it also ends the loop in CountdownRunnable.
     */
    private boolean isSkipped;//手动跳过
    /**
     * -1 means no saved position; onPause stores the player position and onResume resumes only
     * when it is above zero.
     */
    private int videoPosition = -1;
    /**
     * When true, navigateToNextPage copies the configured article into the extras forwarded to the
     * next screen.
     */
    private boolean isAdClicked = false;//广告
    /**
     * Static, so the value outlives this activity instance within the process; it is set only by
     * the back key, which then ends the process.
     */
    private static boolean isExiting;//是否正在退出
    /**
     * Armed by every route that wants to leave; message 207 clears it again when it navigates.
     */
    private static boolean isReadyToJump;//是否可以跳转
    private SharedPreferences checkStatePrefs;
    private boolean shouldShowHelp = false;//是否显示引导页
    /**
     * Set at the start of navigation so that a second 207, say from the timer after the skip
     * button, starts no second screen.
     */
    private boolean isJumped = false;//是否已经跳转
    /**
     * The bundle this activity was started with, forwarded unchanged to the next screen; it may be
     * null.
     */
    private Bundle extras;
    private String imageUrl = null;
    private ConfigResponse config;
    private SplashPresenter presenter = null;
    /**
     * Field initialisation runs on the main thread, so this handler delivers timer, thread and
     * callback messages to the UI thread.
     */
    private SplashHandler handler = new SplashHandler(this);

    private String tag = "SplashActivity";
    //闪屏倒计时
    private int displaySeconds = 0;

    @Override
    protected void initData() {
        // The flag becomes true once either dialog button is pressed, so the notice appears only
        // until it has been answered.
        privacyPrefs = context.getSharedPreferences("privacyPolicy", Activity.MODE_PRIVATE);
        boolean isShowed = privacyPrefs.getBoolean("isShowedPrivacyPolicy", false);
        if (!isShowed) {
            showPrivacyDialog();
        } else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // loadStartData runs only from onGranted, so the splash configuration is never requested
        // without these two permissions.
        requestPermissionsWithCallback(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        }, true, new BasePermissionActivity.ActivityGrantedCallback() {
            @Override
            public void onGranted() {
                loadStartData();
            }
        });
    }


    /**
     * 跳转到下一个页面
     */
    private void navigateToNextPage() {
        // Marked before anything else so any later 207 message sees isJumped and does nothing.
        isJumped = true;
        //判断是否需要显示引导页
        shouldShowHelp = DeviceUtils.shouldShowHelp(context, true);
        LogUtil.logInfo(TAG, TAG + "-isShowHelp-:" + shouldShowHelp);
        // The ad article is read from config, which showConfig stored before the image could be
        // tapped.
        if (isAdClicked) {
            //点击了广告，带上广告文章内容
            extras.putBoolean("isHasAdArticalContent", isAdClicked);
            extras.putSerializable("AdArticalContent", config.getArticle());
        }
        // The help screen needs both the device check and the app-wide setting; otherwise home
        // opens. Both branches forward extras and finish so the splash is not left in the back
        // stack.
        if (shouldShowHelp && application.settings.showHelp) {
            Intent intent = new Intent();
            intent.setClass(getApplication().getApplicationContext(), HelpActivity.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent();
            intent.setClass(getApplication().getApplicationContext(), HomeActivity.class);
            if (extras != null) {
                intent.putExtras(extras);
            }
            startActivity(intent);
            finish();

        }
    }

    private void loadStartData() {
        SharedPreferences prefs = getSharedPreferences("readerMsg", MODE_PRIVATE);
        SharedPreferences helpPrefs = getSharedPreferences("helpMsg", Activity.MODE_PRIVATE);
        //判断推送开关启用情况
        checkStatePrefs = getSharedPreferences("checkStateMsg", Activity.MODE_PRIVATE);
        // Push defaults to on, so the push SDK is initialised unless the user has switched it off.
        boolean isPushOn = checkStatePrefs.getBoolean("pushState", true);
        LogUtil.logInfo(TAG, TAG + "-initData-pushState-" + isPushOn);
        if (isPushOn) {
            // SDK初始化，第三方程序启动时，都要进行SDK初始化工作
            PushManager.getInstance().initialize(getApplicationContext(), MyPushService.class);
            // 注册消息接收服务，接收推送消息
            PushManager.getInstance().registerPushIntentService(getApplicationContext(), MyGetuiIntentService.class);
        }
        // 大数据：应用初始化事件
        EventSubmitUtil.getInstance(application).recordAppInit();
        //界面绘制完成后开始加载开屏配置
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // The decor view post runs after the first layout pass, and the handler post then
                // queues loadConfigTask on the main looper, so loading starts only after the
                // screen has been drawn.
                handler.post(loadConfigTask);
            }
        });
        // Runs right away, before the deferred config load.
        updateBackgroundColor();

    }

    /**
     * 显示隐私政策对话框
     */
    private void showPrivacyDialog() {
        // Both the confirm and the cancel button lead to the same result, so the dialog acts as a
        // notice rather than a choice. An outside touch cannot close it.
        final MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.positiveColor(ReaderApplication.getInstance().getThemeColor()).negativeColor(ReaderApplication.getInstance().getThemeColor());
        builder.customView(R.layout.protocal_dialog_layout, false);
        final MaterialDialog dialog = builder.show();
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = dialog.getCustomView();
        View tvProtocolHtml = dialogView.findViewById(R.id.tv_protocol_html);
        View tvPrivacyPolicyHtml = dialogView.findViewById(R.id.tv_privacy_policy_html);

        View confirmBtn = dialogView.findViewById(R.id.ok);
        View cancelBtn = dialogView.findViewById(R.id.cancel);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = null;
                Bundle bundle = new Bundle();
                // The two link views open the in-app web page activity with the portal address
                // plus a fixed path; the dialog stays open behind it.
                switch (v.getId()) {
                    case R.id.tv_protocol_html://服务协议
                        intent = new Intent(context, LinkWebViewActivity.class);
                        bundle.putBoolean("isScore", false);
                        bundle.putString("URL", getString(R.string.portal_address) + "other/protocol.html");
                        bundle.putString("title", "用户使用协议");
                        bundle.putString("bottomBar", "false");
                        bundle.putString("isHasShare", "false");
                        bundle.putBoolean("isVisiTitle", true);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case R.id.tv_privacy_policy_html://隐私政策
                        intent = new Intent(context, LinkWebViewActivity.class);
                        bundle.putBoolean("isScore", false);
                        bundle.putString("URL", getString(R.string.portal_address) + "other/privacy.html");
                        bundle.putString("title", "隐私政策");
                        bundle.putString("bottomBar", "false");
                        bundle.putString("isHasShare", "false");
                        bundle.putBoolean("isVisiTitle", true);
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    // Both buttons dismiss, store the shown flag and continue to the permission
                    // request.
                    case R.id.ok:
                    case R.id.cancel:
                        dialog.dismiss();
                        privacyPrefs.edit().putBoolean("isShowedPrivacyPolicy", true).apply();
                        requestPermissions();
                        break;
                }
            }
        };
        tvProtocolHtml.setOnClickListener(clickListener);
        tvPrivacyPolicyHtml.setOnClickListener(clickListener);
        cancelBtn.setOnClickListener(clickListener);
        confirmBtn.setOnClickListener(clickListener);
    }


    @OnClick({R.id.ivSpash, R.id.btnSplashSkip, R.id.layout_error})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivSpash:
                if (config.getArticle() != null) {
                    btnSplashSkip.setVisibility(View.GONE);
                    isReadyToJump = true;//马上要跳转了
                    isAdClicked = true;
                    handler.obtainMessage(207).sendToTarget();
                }
                break;
            case R.id.btnSplashSkip:
                btnSplashSkip.setVisibility(View.GONE);
                //跳过请求
                isReadyToJump = true;//马上要跳转了
                isSkipped = true;
                handler.obtainMessage(207).sendToTarget();
                break;
            case R.id.layout_error:
                getWindow().getDecorView().post(new Runnable() {
                    @Override
                    public void run() {
                        handler.post(loadConfigTask);
                    }
                });
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isExiting = true;
        finish();
        System.exit(0);
    }

    /**
     * Configures a {@link WebView}. Override this method to adopt a custom behavior.
     */
    protected void configureWebView(WebView webView) {
        // Returning true after loadUrl keeps every clicked link inside this WebView instead of
        // handing it to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        vdoViSpash.destroyDrawingCache();
        if (flSplashWebview != null) {
            flSplashWebview.removeAllViews();
        }
        splashWebView.removeAllViews();
        splashWebView.destroy();
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is saved here so that onResume can seek back and continue playing.
        vdoViSpash.pause();
        videoPosition = vdoViSpash.getCurrentPosition();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPosition > 0) {
            vdoViSpash.seekTo(videoPosition);
            vdoViSpash.start();
        }
        if (layout != null) {
            ViewUtils.applyThemeColor(this, layout, application.getThemeColor());
        }
    }


    /**
     * 加载开屏配置
     */
    private Runnable loadConfigTask = new Runnable() {
        // Clears any error state and creates the presenter lazily, so a retry from the error
        // layout reuses the same presenter.
        @Override
        public void run() {
            layoutContent.setVisibility(View.VISIBLE);
            layoutError.setVisibility(View.GONE);
            if (null == presenter) {
                presenter = new SplashPresenterImpl(context, SplashActivity.this);
            }
            presenter.start();
        }
    };

    @Override
    protected void initViews() {
        // The WebView is built in code and added to its container; saving of form passwords is
        // turned off.
        splashWebView = new WebView(this);
        WebSettings settings = splashWebView.getSettings();
        settings.setSavePassword(false);
        flSplashWebview.addView(splashWebView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }


    @Override
    public void showLoading() {
        LogUtil.logInfo(TAG, TAG + "开始加载配置文件");
    }

    /**
     * Treated as a failed network load, which shows the retry layout.
     */
    @Override
    public void dismiss() {
        LogUtil.logInfo(TAG, TAG + "-showNetError-");
        showError("");
    }

    @Override
    public void showConfig(ConfigResponse data) {
        // Page type 0 shows an image, type 1 a web page; any other type or a null response goes
        // straight on with 207. Example: pageTime 3, big picture blank and middle "a.jpg" gives
        // message 206 with arg1 3 and arg2 5.
        if (data != null) {
            config = data;
            Message message = handler.obtainMessage(206);
            LogUtil.logInfo(TAG, TAG + "-splashPage-time-" + data.toString());
            switch (data.getPageType()) {
                case 0:
                    //默认开屏
                    displaySeconds = data.getPageTime();
                    // Falls back from the big to the middle to the small picture URL, taking the
                    // first that is not blank.
                    imageUrl = data.getPicUrlBig();
                    if (StringUtil.isBlank(imageUrl)) {
                        imageUrl = data.getPicUrlMiddle();
                    }
                    if (StringUtil.isBlank(imageUrl)) {
                        imageUrl = data.getPicSmall();
                    }
                    LogUtil.logInfo(TAG, TAG + "-loadSplashData-time-" + displaySeconds);
                    LogUtil.logInfo(TAG, TAG + "-loadSplashData-imageURL-" + imageUrl);
                    // A page time of 1 or less skips the splash even when an image exists, since
                    // the countdown needs more than one second.
                    if (displaySeconds > 1 && !StringUtil.isBlank(imageUrl)) {
                        message.arg1 = displaySeconds;
                        // The gif test is case-sensitive while png and jpg are matched on the
                        // lower-cased URL anywhere in it; for example "x.JPG" counts as an image,
                        // but "x.GIF" matches neither and goes straight on.
                        if (imageUrl.endsWith(".gif")) {
                            message.arg2 = 6;//gif
                        } else if (imageUrl.toLowerCase().contains(".png") || imageUrl.toLowerCase().contains(".jpg")) {
                            message.arg2 = 5;//图片
                        } else {
                            isReadyToJump = true;
                            handler.obtainMessage(207).sendToTarget();
                            return;
                        }
                        message.sendToTarget();
                    } else {
                        //直接进入下个页面
                        isReadyToJump = true;
                        handler.obtainMessage(207).sendToTarget();
                    }
                    break;
                case 1:
                    //网页开屏
                    String pageUrl = data.getPageUrl();
                    // The URL must start with "http", which also admits "https"; anything else
                    // goes straight on.
                    if (StringUtil.isEmpty(pageUrl) || (!pageUrl.startsWith("http"))) {
                        isReadyToJump = true;
                        handler.obtainMessage(207).sendToTarget();
                        return;
                    }
                    message.arg2 = 8;//网页
                    message.obj = pageUrl;
                    message.sendToTarget();
                    break;
                default:
                    isReadyToJump = true;
                    handler.obtainMessage(207).sendToTarget();
                    break;
            }
        } else {
            isReadyToJump = true;
            handler.obtainMessage(207).sendToTarget();
        }
    }


    @Override
    protected void initExtras(Bundle extras) {
        LogUtil.logInfo(TAG, TAG + "SplashActivity getBundleExtras-extras " + extras);
        this.extras = extras;
    }

    @Override
    public void showError(String errorMsg) {
        LogUtil.logInfo(TAG, TAG + "-showError-" + errorMsg);
        layoutContent.setVisibility(View.GONE);
        layoutError.setVisibility(View.VISIBLE);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    protected String getTitleText() {
        return "Splash";
    }

    @Override
    public void hideLoading() {
        LogUtil.logInfo(TAG, TAG + "配置文件加载完成");
    }

    /**
     * Picks the card background color for the app-wide settings from the stored night-mode flag,
     * defaulting to day.
     */
    public void updateBackgroundColor() {
        SharedPreferences pre = getSharedPreferences("NightModeMsg", Activity.MODE_PRIVATE);
        boolean isNightMode = pre.getBoolean("nightState", false);
        if (isNightMode) {
            application.settings.setCardBackgroundColor(getResources().getColor(R.color.card_bg_night));
        } else {
            application.settings.setCardBackgroundColor(getResources().getColor(R.color.card_bg_day));
        }
    }

    /**
     * Holds the activity only weakly, and every message is ignored once the activity has been
     * collected.
     */
    private class SplashHandler extends Handler {

        WeakReference<Activity> activityRef = null;

        SplashHandler(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    case 206://显示开屏
                        handleSplashMessage(msg);
                        break;
                    case 207://跳转到下个页面
                        // Consumes isReadyToJump, so a route must arm it again before another 207
                        // can navigate.
                        if (isReadyToJump && !isExiting && !isJumped) {
                            isReadyToJump = false;
                            navigateToNextPage();
                        }
                        break;
                    case 208://倒计时
                        // Shows the current value and then decrements it; with 3 seconds left the
                        // label reads 3 and 2 remain.
                        btnSplashSkip.setText(getResources().getText(R.string.splashSkipButtonText).toString() + (displaySeconds--));
                        break;
                    case 209://隐藏开屏图片
                        ivSpash.setVisibility(View.INVISIBLE);
                        break;
                }
            }
        }
    }

    /**
     * The network is checked again at display time; without it the splash is skipped. The skip
     * label is shown once with the starting count.
     */
    private void handleSplashMessage(Message msg) {
        // 有网络才显示开屏
        if (InfoHelper.checkNetWork(context)) {
            if (btnSplashSkip.getVisibility() != View.VISIBLE) {
                btnSplashSkip.setText(getResources().getText(R.string.splashSkipButtonText).toString() + displaySeconds);
                btnSplashSkip.setVisibility(View.VISIBLE);
            }
            long delayMillis = 0;
            switch (msg.arg2) {
                case 5:
                case 6:
                    // For image and gif, a timer fires after arg1 seconds, for example 3 giving
                    // 3000 ms, and sends 207 through the handler because it runs on its own
                    // thread. The web page type starts no timer, so leaving that page depends on
                    // the skip button.
                    delayMillis = msg.arg1 * 1000L;
                    Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            isReadyToJump = true;
                            handler.obtainMessage(207).sendToTarget();
                        }
                    }, delayMillis);
                    new Thread(new CountdownRunnable()).start();
                    break;
                default:
                    break;
            }
            switch (msg.arg2) {
                case 5://图片
                    vdoViSpash.setVisibility(View.GONE);
                    ivSpash.setVisibility(View.VISIBLE);
                    DrawableTypeRequest<String> glideRequest = Glide.with(getApplicationContext()).load(imageUrl);
                    glideRequest.crossFade(300);
                    glideRequest.placeholder(R.drawable.splash);
                    glideRequest.diskCacheStrategy(DiskCacheStrategy.ALL);
                    glideRequest.into(ivSpash);
                    // The zoom uses the same delay, so it lasts for the whole display time.
                    if (application.settings.splashAnimationType == 0) {
                        startScaleAnimation(delayMillis);
                    }
                    break;
                case 6://gif
                    ivSpash.setVisibility(View.GONE);
                    vdoViSpash.setVisibility(View.GONE);
                    break;
                case 7://视频
                    ivSpash.setVisibility(View.GONE);
                    vdoViSpash.setVisibility(View.VISIBLE);
                    // The video fills the full screen size stored in the application.
                    vdoViSpash.setLayoutParams(new FrameLayout.LayoutParams(application.screenWidth, application.screenHeight));
                    vdoViSpash.destroyDrawingCache();
                    File file = new File(msg.obj.toString());
                    vdoViSpash.setVideoPath(file.getAbsolutePath());
                    LogUtil.logInfo(TAG, "videoView.setVideoPath(filePath):--->");
                    vdoViSpash.start();
                    LogUtil.logInfo(TAG, "videoView.start():--->");
                    vdoViSpash.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Completion only arms the flag; navigation happens when a 207 message
                            // next arrives.
                            isReadyToJump = true;//马上要跳转了
                        }
                    });
                    break;
                case 8://网页
                    ivSpash.setVisibility(View.GONE);
                    flSplashWebview.setVisibility(View.VISIBLE);
                    splashWebView.setVisibility(View.VISIBLE);
                    String url = (String) msg.obj;
                    configureWebView(splashWebView);
                    splashWebView.loadUrl(url);
                    break;
                default:
                    break;
            }
        } else {
            //无网络直接跳转到下个页面
            isReadyToJump = true;//马上要跳转了
            handler.obtainMessage(207).sendToTarget();
        }

    }

    /**
     * Returns early unless the image is visible. It scales from 1.0 to 1.2 about the view center
     * in pixels; for a 1080 by 1920 view the pivot is 540, 960. setFillAfter keeps the enlarged
     * frame once the animation ends.
     */
    private void startScaleAnimation(long millis) {
        if (ivSpash == null || ivSpash.getVisibility() != View.VISIBLE) {
            return;
        }
        int pivotX = ivSpash.getWidth() / 2;
        int pivotY = ivSpash.getHeight() / 2;
        ScaleAnimation animation = new ScaleAnimation(1.0f, 1.2f, 1.0f, 1.2f, pivotX, pivotY);
        animation.setDuration(millis);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivSpash.startAnimation(animation);
    }

    /**
     * Runs on a background thread: it sleeps one second per pass and sends 208, whose decrement
     * happens on the main thread. From 3, if each 208 is handled before the next check, the label
     * reads 3, then 2, and the loop stops at 1, or as soon as isSkipped is set.
     */
    public class CountdownRunnable implements Runnable {
        @Override
        public void run() {
            while (displaySeconds > 1 && !isSkipped) {
                try {
                    LogUtil.logInfo(tag, "run: displayTime:" + displaySeconds);
                    Thread.sleep(1 * 1000);
                    if (displaySeconds > 0) {
                        Message message = handler.obtainMessage(208);
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
