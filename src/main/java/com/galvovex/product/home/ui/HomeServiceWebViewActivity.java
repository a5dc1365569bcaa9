/*
 * Shows a web page whose title and URL arrive in the launching extras, with a close view, a share
 * button and a progress bar. initExtras stores columnName and webUrl, initViews configures the
 * base class's webView and places it in the frame layout, and loadUrl loads webUrl. Two clients
 * drive the progress bar, and every link opens inside the same WebView.
 */
package com.galvovex.product.home.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.WebViewBaseActivity;
import com.galvovex.product.share.ShareSdkUtils;
import com.galvovex.product.util.LogUtil;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HomeServiceWebViewActivity extends WebViewBaseActivity{

    @Bind(R.id.fl_home_webview_activity)
    FrameLayout flHomeWebviewActivity;
    @Bind(R.id.fr_right_subscribe)
    View imgRightSubmit;

    @Bind(R.id.content_init_progressbar)
    MaterialProgressBar contentInitProgressbar;

    private String columnName;
    private String webUrl;
    private String shareUrl;
    @Override
    protected String getTitleText() {
        // The title comes only from the "title" extra.
        return columnName;
    }

    @Bind(R.id.btn_share)
    View shareBtn;

    /**
     * Only the bound right-hand view is handled, and it closes the screen; any other id falls
     * through the switch and does nothing.
     */
    @OnClick({R.id.fr_right_subscribe})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fr_right_subscribe:
                finish();
                break;
        }
    }
    @Override
    protected void loadUrl() {
        webView.loadUrl(webUrl);
    }

    @Override
    protected void initViews() {
        // The base setup runs first, and only then are the bound views and webView configured.
        super.initViews();

        shareBtn.setVisibility(View.VISIBLE);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is rebuilt on every tap from the current account, e.g. uid 42 with
                // siteId 3 gives ".../invitationHtml.html?uid=42&siteID=3&ssoid=" followed by the
                // member's uid.
                shareUrl = application.serverUrl + "invite/share/invitationHtml.html?uid=" +
                        account.getMember().getUserid() + "&siteID=" + ReaderApplication.siteId+"&ssoid="+account.getMember().getUid();
                LogUtil.logDebug("mao",shareUrl);
                // Fixed title and summary text go out with shareUrl; the remaining arguments are
                // empty strings or null.
                ShareSdkUtils.getInstance(context).shareContentFull("欢迎下载示例城新闻客户端", "认识示例城从这里开始", "", "", shareUrl, null, "", "");

            }
        });
        imgRightSubmit.setVisibility(View.VISIBLE);

        // Stops the WebView from offering to store passwords typed into page forms.
        webView.getSettings().setSavePassword(false);

        webView.setWebViewClient(new InAppWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        // A View can have only one parent, so addView throws if webView is already attached
        // elsewhere.
        flHomeWebviewActivity.addView(webView);
    }
    @Override
    protected void initExtras(Bundle extras) {
        // The keys must match the ones the launching intent uses. A missing key leaves the field
        // null.
        // ColumnUtils (style 9999, the invite page) sends the page title as "title".
        columnName = extras.getString("title");
        webUrl = extras.getString("url");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_service_webview_activity;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return false;
    }
    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    public boolean shouldInterceptTouch(float ev_x, float ev_y) {
        return false;
    }

    /**
     * The bar stays visible while progress is below 100 and is hidden once it reaches 100.
     */
    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            if (newProgress == 100) {
                contentInitProgressbar.setVisibility(View.GONE);
            }  else {
                contentInitProgressbar.setVisibility(View.VISIBLE);
            }
        }
    }
private class InAppWebViewClient extends WebViewClient {
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The bar is shown again at every new navigation; ProgressChromeClient hides it when
        // loading completes.
        contentInitProgressbar.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        LogUtil.logInfo(TAG, TAG + "-shouldOverrideUrlLoading-url-" + url);
        // Returning true after loading the URL here keeps every link, whatever its scheme, inside
        // this WebView instead of handing it to another app.
        webView.loadUrl(url);
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }
}
}
