/*
 * Shows an external web page in a WebView built at runtime, with back, close and share buttons.
 * initExtras reads the URL and share data. prepareUrl then rewrites the URL, adding an encrypted
 * user-info parameter and, for vote pages, the user id, before it creates the WebView and
 * configures it in initWebSettings. loadUrl loads the rewritten address. Link clicks go through
 * LinkWebViewClient, and file downloads go through DownloadPresenter, which reports back through
 * the DownloadView callbacks. One progress bar is shared by page-load progress and download
 * progress.
 */
package com.galvovex.product.newsdetail;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.WebViewBaseActivity;
import com.galvovex.product.download.ColumnFileCache;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.memberCenter.ui.NewLoginActivity;
import com.galvovex.product.membercenter.presenter.DownloadPresenter;
import com.galvovex.product.membercenter.view.DownloadView;
import com.galvovex.product.share.ShareSdkUtils;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.LogUtil;

import java.net.URLEncoder;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

/**
 * 外链页面，支持分享
 */
public class LinkWebViewActivity extends WebViewBaseActivity implements DownloadView {
    @Bind(R.id.fl_web_view)
    FrameLayout flWebView;
    @Bind(R.id.img_back)
    ImageView imgBack;
    @Bind(R.id.img_close)
    ImageView imgClose;
    @Bind(R.id.img_share)
    ImageView imgShare;
    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar contentInitProgressbar;

    private String TAG = "LinkWebViewActivity";

    private String url;
    private String title;
    private int newsId;
    private String imageUrl;
    private String shareUrl;
    private String nodeName;
    private String hasShare;

    /**
     * Starts empty and is then set from the "uid" extra in initExtras. prepareUrl replaces it with
     * the logged-in member's id, and the vote branch treats a blank value as an unknown user.
     */
    private String userId = "";//投票自动登录 userid
    private String nickname = "";
    private String phone = "";
    private String sex = "";
    private String score = "";
    private String head = "";

    /**
     * Created in prepareUrl rather than inflated from the layout, and destroyed in onDestroy; it
     * stays null if prepareUrl returns early for the login redirect.
     */
    private WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.link_webview_activity;
    }

    @Override
    protected void loadUrl() {
        LogUtil.logInfo(TAG, TAG + "-url-:" + url);
        // Uses the url field as prepareUrl leaves it, including any data and uid parameters it
        // appended.
        webView.loadUrl(url);
    }

    @Override
    protected String getTitleText() {
        return null;
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }

    @Override
    public boolean shouldInterceptTouch(float x,float y) {
        return false;
    }

    @Override
    protected boolean isAutoLoad() {
        return false;
    }

    @Override
    protected void prepareUrl() {
        //拼接加密后的用户信息
        if (url.contains("")) {
            // Member fields are copied only when an account with a member exists; otherwise each
            // keeps its current value, so userId keeps what the "uid" extra gave.
            Account account = ReaderApplication.getInstance().getAccount();
            if (account != null) {
                if (account.getMember() != null) {
                    userId = account.getMember().getUserid();
                    nickname = account.getMember().getNickname();
                    phone = account.getMember().getPhone();
                    sex = account.getMember().getSex();
                    score = account.getMember().getScore();
                    head = account.getMember().getHead();
                }
            }

            // Builds comma-separated key=value pairs, e.g. userid=42,nickname=Ann,..., which are
            // then encrypted and URL-encoded as UTF-8.
            String str = "userid=" + userId + ",nickname=" + nickname + ",phone=" + phone + ",sex="
                    + sex + ",score=" + score + ",head=" + head;
            try {
                String secretStr = URLEncoder.encode(DeviceUtils.encrypt(str, "", ""), "UTF-8");
                url = url + (url.contains("?") ? "&" : "?") + "data=" + secretStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        //处理互动投票
        if (url.contains("vote.html?")) {
            if (!StringUtils.isBlank(userId)) {
                // Fills the empty uid parameter, so "...&uid=" becomes "...&uid=42"; every
                // occurrence of "&uid=" in the URL is replaced.
                url = url.replace("&uid=", "&uid=" + userId);
            } else {
                // Takes the text between the last "vType=" and the last "&uid". For
                // "vote.html?id=7&vType=0&uid=" this gives "0", the only value that leads to the
                // login check below.
                String vType = url.substring(url.lastIndexOf("vType=") + 6, url.lastIndexOf("&uid"));
                if (vType != null && vType.equals("0")) {
                    //判断系统登录中的状态
                    if (ReaderApplication.isLogin) {
                        Account account = ReaderApplication.getInstance().getAccount();
                        if (account != null) {
                            if (account.getMember() != null) {
                                userId = account.getMember().getUserid();
                                url = url.replace("&uid=", "&uid=" + userId);
                            }
                        }
                    } else {
                        // Without a login the page is abandoned: the login screen opens, this
                        // activity finishes, and the return skips creating the WebView and setting
                        // up the buttons.
                        Toast.makeText(context, "请登录后再进行投票", Toast.LENGTH_SHORT).show();
                        startActivity(new Intent(this, NewLoginActivity.class));
                        finish();
                        return;
                    }
                }
            }
        }
        // The share button is hidden only when the "isHasShare" extra is exactly "false"; a
        // missing extra leaves it visible.
        if (hasShare != null && hasShare.equals("false")) {
            imgShare.setVisibility(View.GONE);
        } else {
            imgShare.setVisibility(View.VISIBLE);
        }
        imgClose.setVisibility(View.VISIBLE);

        webView = new WebView(this);
        flWebView.addView(webView);

        initWebSettings();
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void initWebSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSavePassword(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);

        if (DeviceUtils.isNewApi()) {
            // Applied only when DeviceUtils.isNewApi() is true; it lets pages start media without
            // a user gesture.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        webView.getSettings().setDomStorageEnabled(true);
        //增加读取单列布局，限制宽度
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setUseWideViewPort(true);//浏览器是否可以引用web站点HTML中的viewport设置

        webView.setWebViewClient(new LinkWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // A file the page offers (other than an .apk link, which goes to the system) is saved in the
        // download folder.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long length) {
                // A new presenter is made for each download, with this activity as its view, so
                // progress arrives through onDownloadStart, updateProgress and onDownloadFinish
                // below. Only the URL is passed on; the other callback arguments are ignored.
                new DownloadPresenter(LinkWebViewActivity.this).download(url);
            }
        });
    }

    @Override
    public void onDownloadStart() {
        contentInitProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public void updateProgress(int progress) {
        contentInitProgressbar.setProgress(progress);
    }

    @Override
    public void onDownloadFinish(boolean success) {
        contentInitProgressbar.setVisibility(View.GONE);
        // On success the message includes the folder returned by ColumnFileCache.getDownloadDir().
        Toast.makeText(this, success ? getString(R.string.download_done, ColumnFileCache.getDownloadDir())
                : getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
    }

    //处理进度条逻辑
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Page progress and download progress share this bar: it is hidden when a page reaches
            // 100 and shown for any other value.
            if (newProgress == 100) {
                //弹去进度条
                contentInitProgressbar.setVisibility(View.GONE);
            } else {

                //显示进度条
                contentInitProgressbar.setVisibility(View.VISIBLE);
            }
        }
    }

    // 自定义WebViewClient，直接在本页面跳转
    private class LinkWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.logInfo(TAG, TAG + "-shouldOverrideUrlLoading-url-" + url);

            // Because true is returned for every URL, the WebView never navigates on its own. The
            // marker URL closes the activity, links ending in .apk go to whatever app handles
            // ACTION_VIEW, and http and https links are loaded again in this same WebView. Any
            // other scheme is dropped.
            if (url.contains("jihuochenggong:///")) {
                finish();
            } else if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else if (url.startsWith("http://") || url.startsWith("https://")) {
                webView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }


    @Override
    protected void initExtras(Bundle intentExtras) {
        // prepareUrl and the share methods read the fields set here, so these keys must match the
        // ones the launching intent uses.
        url = intentExtras.getString("URL");
        title = intentExtras.getString("title");
        newsId = intentExtras.getInt("theNewsID");
        imageUrl = intentExtras.getString("imageUrl");
        nodeName = intentExtras.getString("fullNodeName");
        hasShare = intentExtras.getString("isHasShare");
        shareUrl = intentExtras.getString("shareUrl");
        // Seeds userId from the intent; prepareUrl overwrites it when a logged-in member is
        // present.
        userId = intentExtras.getString("uid");
    }

    public void share() {
        shareWithContent(null);
    }

    public void shareWithContent(String shareText) {
        // newsId is sent as a string, and shareUrl, not the loaded url, is the link shared;
        // share() passes null as the text.
        ShareSdkUtils.getInstance(context).shareContentFull(title, "", "", imageUrl, shareUrl,
                shareText, newsId + "", nodeName);
    }

    @OnClick({R.id.img_back, R.id.img_close, R.id.img_share})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_back:
                // Back walks the WebView history first and leaves the activity only when there is
                // none; close always leaves.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case R.id.img_close:
                finish();
                break;
            case R.id.img_share:
                share();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is detached from its container before its cache and history are cleared and
        // it is destroyed.
        if (flWebView != null)
            flWebView.removeAllViews();
        flWebView.destroyDrawingCache();
        if (webView != null) {
            webView.destroyDrawingCache();
            webView.clearCache(true);
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        System.gc();

        // Records leaving the item with its id and node name after the WebView is released.
        recordNewsExit(newsId, nodeName);
    }

    @Override
    public void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables the share button each time the activity returns to the foreground.
        imgShare.setClickable(true);
        webView.onResume();

    }
}
