/*
 * Shows the page named by the "URL" argument in the base class's WebView, which is placed inside
 * flNewsWebview. The page is loaded only the first time the fragment becomes visible. Every link
 * clicked inside the page opens in the same WebView. A chrome client and a page client both drive
 * the one progress bar.
 */
package com.galvovex.product.home.ui.newsFragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.Bind;

import com.galvovex.product.R;
import com.galvovex.product.base.BaseLazyFragment;
import com.galvovex.product.base.WebViewBaseFragment;
import com.galvovex.product.bean.Column;
import com.galvovex.product.util.LogUtil;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

@SuppressWarnings("deprecation")
public class NewsWebViewFragment extends WebViewBaseFragment {

    @Bind(R.id.pro_newslist)
    MaterialProgressBar proNewslist;

    @Bind(R.id.fl_news_webview)
    FrameLayout flNewsWebview;

    private Column column = null;
    private String url;

    private class ProgressWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar is hidden only at exactly 100. For example, progress 40 keeps it visible.
            // The null checks cover callbacks that arrive when the bound view is absent.
            if (newProgress == 100) {
                if (proNewslist != null)
                    proNewslist.setVisibility(View.GONE);
            } else {
                if (proNewslist != null)
                    proNewslist.setVisibility(View.VISIBLE);
            }
        }
    }


    private class PageWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.logInfo(BaseLazyFragment.className, BaseLazyFragment.className + "-shouldOverrideUrlLoading-url-" + url);
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing the URL to another app.
            webView.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Shown when each page starts. It is hidden again only by ProgressWebChromeClient once
            // progress reaches 100.
            proNewslist.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

        }
    }

    @Override
    protected void onFirstUserVisible() {
        webView.loadUrl(url);
    }

    @Override
    protected void onUserVisible() {

    }

    @Override
    protected void onUserInvisible() {

    }


    @Override
    protected int getLayoutId() {
        return R.layout.news_webview_fragment;
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        // The bundle must be non-null and must hold "column", because getColumnName is called on
        // it below.
        column = (Column) bundle.getSerializable("column");

        if (bundle.containsKey("theParentColumnID")) {
            int parentColumnId = bundle.getInt("theParentColumnID");
        }

        url = bundle.getString("URL");
        String columnName = column.getColumnName();
    }

    @SuppressWarnings("ResultOfMethodCallIgnored")
    @Override
    protected void initViewsAndEvents() {
        super.initViewsAndEvents();
        // Turns off the WebView's saving of form passwords. This API is deprecated, hence the
        // class-level warning suppression.
        webView.getSettings().setSavePassword(false);
        webView.setWebViewClient(new PageWebViewClient());
        webView.setWebChromeClient(new ProgressWebChromeClient());
        // webView comes from the base class. Its clients are set before it is attached to the
        // frame and before onFirstUserVisible loads the URL.
        flNewsWebview.addView(webView);
    }
}
