/*
 * Shows a cover page from the app's cached configuration, with a back button that only closes the
 * screen. loadCachedConfig reads the config JSON cached under the app id and falls back to the
 * bundled splash image when there is none. Otherwise showCover picks an image URL or a web page by
 * page type. The web branch needs the WebView that initViews adds to the frame layout, and
 * onDestroy detaches and destroys it.
 */
package com.galvovex.product.memberCenter.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.galvovex.mobile.common.StringUtils;
import com.galvovex.product.R;
import com.galvovex.product.ReaderApplication;
import com.galvovex.product.base.BaseActivity;
import com.galvovex.product.view.VideoView;
import com.galvovex.product.welcome.beans.ConfigResponse;

public class CoverNewsActivity extends BaseActivity {

    @Bind(R.id.covernews_back)
    ImageView back;

    @Bind(R.id.covernews_image)
    ImageView imageView;

    @Bind(R.id.covernews_video)
    VideoView videoView;

    @Bind(R.id.covernews_webview)
    FrameLayout webViewFrameLayout;
    private WebView webView;

    private void loadCachedConfig() {
        //读取当前应用缓存的配置信息
        String cacheConfig = cache.getAsString("cache_config_appID_" + ReaderApplication.appId);
        ConfigResponse configResponse = null;
        // Null, the literal "null" in any case, and an empty string all count as no cache.
        if (!(cacheConfig == null || "null".equalsIgnoreCase(cacheConfig) || cacheConfig.length() <= 0)) {
            // If parsing yields null, the splash fallback below still applies.
            configResponse = ConfigResponse.objectFromData(cacheConfig);
        }
        if (configResponse == null) {//缓存不存在，使用默认的封面页
            videoView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(R.drawable.splash);
        } else {//缓存存在，根据缓存的封面页类型，加载封面页
            showCover(configResponse);
        }
    }

    private void showCover(ConfigResponse config) {
        // Page types other than 0 and 1 leave the layout as inflated.
        switch (config.getPageType()) {
            case 0://图片类型
                // The first non-blank of big, middle and small picture URLs wins; if all three are
                // blank the splash resource is used.
                String coverUrl = config.getPicUrlBig();
                if (StringUtils.isBlank(coverUrl)) {
                    coverUrl = config.getPicUrlMiddle();
                }
                if (StringUtils.isBlank(coverUrl)) {
                    coverUrl = config.getPicSmall();
                }
                if (StringUtils.isBlank(coverUrl)) {
                    imageView.setImageResource(R.drawable.splash);
                } else {
                    videoView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    // The application context keeps the Glide request out of this activity's
                    // lifecycle.
                    DrawableTypeRequest<String> requestBuilder = Glide.with(this.getApplicationContext()).load(coverUrl);
                    requestBuilder.crossFade(300);
                    requestBuilder.placeholder(R.drawable.splash);
                    // ALL stores both source and resized images on disk, so later launches can
                    // reuse them.
                    requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);
                    requestBuilder.into(imageView);
                }
                break;

            case 1://网页类型
                String webUrl = config.getPageUrl();
                // Only URLs starting with "http" load, which includes https; anything else leaves
                // the screen unchanged.
                if (!StringUtils.isBlank(webUrl) && webUrl.startsWith("http")) {
                    imageView.setVisibility(View.GONE);
                    webViewFrameLayout.setVisibility(View.VISIBLE);
                    setupWebViewClient(webView);
                    webView.loadUrl(webUrl);
                }
                break;
        }
    }

    /**
     * setting the WebViewClient
     */
    protected void setupWebViewClient(final WebView webView) {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @OnClick({R.id.covernews_back})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.covernews_back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (videoView != null) {
            videoView.destroyDrawingCache();
        }

        // The WebView is removed from its parent before destroy is called on it.
        if (webViewFrameLayout != null) {
            webViewFrameLayout.removeAllViews();
        }
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected String getTitleText() {
        return "";
    }

    @Override
    protected void initExtras(Bundle extras) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.covernews_activity;
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }


    @Override
    protected void initData() {
        loadCachedConfig();
    }

    @Override
    protected void initViews() {
        // Created in code rather than the layout so onDestroy can detach and destroy it; saving
        // form passwords is switched off.
        webView = new WebView(this);
        webView.getSettings().setSavePassword(false);
        webViewFrameLayout.addView(webView);
    }

}
