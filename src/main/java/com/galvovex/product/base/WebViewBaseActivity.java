/*
 * initViews makes the WebView, and initData later decides when loadUrl runs. loadOnResume carries
 * a deferred load to the first onResume and is then cleared, so the page loads once, not on every
 * resume. The WebView is destroyed after super.onDestroy.
 */
package com.galvovex.product.base;

import android.webkit.WebView;

/**
 * Base of the web page screens. initViews creates webView (the screen adds it to its layout);
 * initData calls prepareUrl and then loadUrl, at once when isAutoLoad(), else when the screen
 * first comes to the front (onResume); a screen that prepareUrl finished loads nothing.
 */
public abstract class WebViewBaseActivity extends BaseActivity {

    protected WebView webView;
    private boolean loadOnResume;

    @Override
    protected void initViews() {
        webView = new WebView(this);
        // JavaScript and DOM storage are on for every page shown here.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected void initData() {
        prepareUrl();
        if (isFinishing()) {
            return;  // prepareUrl closed the screen: no page to load
        }
        if (isAutoLoad()) {
            loadUrl();
        } else {
            // A deferred load waits for the next onResume.
            loadOnResume = true;
        }
    }

    /** Builds the URL to load from the extras; runs before loadUrl. */
    protected void prepareUrl() {
    }

    /** Loads the page. */
    protected abstract void loadUrl();

    /** Whether the page loads while the screen is created rather than when it first shows. */
    protected boolean isAutoLoad() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loadOnResume) {
            // Cleared first, so later resumes do not load the page again.
            loadOnResume = false;
            loadUrl();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy, when the screen is already gone.
        webView.destroy();
    }
}
