/*
 * Shows the web page named by the "url" argument in the base class's webView, with a progress bar
 * and a back button that appears only when the WebView has history. parseArguments stores url,
 * initViewsAndEvents attaches clients and places webView in the frame, and loadUrl loads it.
 * BackButtonWebViewClient refreshes the back button after each page and routes links: .apk
 * downloads go to another app, http and https links load in place, and any other scheme is
 * dropped.
 */
package com.galvovex.product.home.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.OnClick;

import com.galvovex.product.R;
import com.galvovex.product.base.WebViewBaseFragment;
import com.galvovex.product.util.LogUtil;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HomeWebViewFragment extends WebViewBaseFragment {

    @Bind(R.id.imgbtn_webview_back)
    ImageButton imgbtnWebviewBack;

    private String url;

    /**
     * 承载webview的容器
     */
    @Bind(R.id.fl_home_webview)
    FrameLayout flHomeWebview;

    @Bind(R.id.pro_newslist)
    MaterialProgressBar proNewslist;


    @Override
    protected void parseArguments(Bundle arg) {
        url = arg.getString("url");
        if (arg.containsKey("thisAttID")) {
            arg.getInt("thisAttID");
        }
    }

    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        webView.getSettings().setSavePassword(false);
        // Must be set before the view is added and loaded so that onPageFinished can drive the
        // back button from the first page onward.
        webView.setWebViewClient(new BackButtonWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient());
        flHomeWebview.addView(webView);
    }
    @OnClick({R.id.imgbtn_webview_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_webview_back:
                // A tap steps back through the page history; once none is left, the button simply
                // hides itself.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    imgbtnWebviewBack.setVisibility(View.GONE);
                }
                break;
        }
    }
    @Override
    protected void loadUrl() {
        webView.loadUrl(url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.home_webview_fragment;
    }

    protected void onFirstVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }


    /**
     * 页面加载完成后更新返回按钮，并拦截链接跳转
     */
    private class BackButtonWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView v, String url) {
            // Visibility follows canGoBack, so the first page shows no button, and a second page
            // loaded by a link shows it.
            imgbtnWebviewBack.setVisibility(webView.canGoBack() ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView v, final String url) {
            LogUtil.logInfo(className, className + "-shouldOverrideUrlLoading-url-" + url);
            // An .apk link is passed as ACTION_VIEW to whichever app handles that URI;
            // startActivity throws ActivityNotFoundException if no app does.
            if (url.endsWith(".apk")) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } else if (url.startsWith("http://") || url.startsWith("https://"))
                webView.loadUrl(url);
            return true;
        }
    }

    private class ProgressChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(final WebView view, final int newProgress) {
            // Same rule as the bar in the activity: hidden at 100, visible for anything lower.
            if (newProgress == 100) {
                proNewslist.setVisibility(View.GONE);
            }  else {
                proNewslist.setVisibility(View.VISIBLE);
            }
        }

    }
}
