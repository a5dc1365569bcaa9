/*
 * Gives subclasses a WebView with JavaScript and DOM storage turned on, built in
 * initViewsAndEvents. Page loading waits until the fragment is first shown, when the overridable
 * loadUrl is called, and the view is destroyed with the fragment.
 */
package com.galvovex.product.base;

import android.webkit.WebView;

/**
 * Base of the web page fragments. initViewsAndEvents creates webView (the subclass calls it
 * first, then adds the web view to its layout); the page loads (loadUrl) when it is first shown.
 */
public abstract class WebViewBaseFragment extends BaseLazyFragment {

    protected WebView webView;

    @Override
    protected void initViewsAndEvents() {
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected void onFirstUserVisible() {
        loadUrl();
    }

    /** Loads the page. */
    protected void loadUrl() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // webView stays null until initViewsAndEvents assigns it, so this check keeps onDestroy
        // from failing when that never ran.
        if (webView != null) {
            webView.destroy();
        }
    }
}
