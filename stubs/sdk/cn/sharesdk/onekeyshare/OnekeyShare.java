// Stand-in for ShareSDK's OnekeyShare panel (cn.sharesdk.onekeyshare).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * The one-key share panel. There is no panel to tap here: show() takes the platform set with
 * setPlatform, or else the panel's first platform (ShareSDK.getPlatformList()[0]), runs the
 * customize callback for it, keeps what it shares in the platform's lastShared and reports the
 * share as done to the callback, all on the main thread. The result map holds what was shared
 * (title, titleUrl, url, text, imagePath, imageUrl).
 */
public class OnekeyShare {

    private final HashMap<String, Object> params = new HashMap<>();
    private String platform;
    private ShareContentCustomizeCallback customizeCallback;
    private PlatformActionListener callback;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        params.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        params.put("titleUrl", titleUrl);
    }

    public void setUrl(String url) {
        params.put("url", url);
    }

    public void setText(String text) {
        params.put("text", text);
    }

    public void setImagePath(String imagePath) {
        params.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        params.put("imageUrl", imageUrl);
    }

    /**
     * Adds an own button to the panel. The button is never picked here, as no one taps the panel.
     */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        this.customizeCallback = callback;
    }

    /**
     * Whether to share without the edit page; there is no edit page here either way.
     */
    public void setSilent(boolean silent) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void show(Context context) {
        // Without setPlatform the share always goes to Wechat, the first platform ShareSDK adds,
        // where ShareSDK's panel would let the user choose.
        final Platform chosen = platform != null ? ShareSDK.getPlatform(platform) : ShareSDK.getPlatformList()[0];
        final Platform.ShareParams shareParams = new Platform.ShareParams(new HashMap<>(params));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (customizeCallback != null) {
                    customizeCallback.onShare(chosen, shareParams);
                }
                chosen.lastShared = shareParams.toMap();
                if (callback != null) {
                    callback.onComplete(chosen, Platform.ACTION_SHARE, shareParams.toMap());
                }
            }
        });
    }
}
