// Stand-in for OnekeyShare's ShareContentCustomizeCallback (cn.sharesdk.onekeyshare).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/**
 * Lets the app change what is shared once the platform is chosen.
 */
public interface ShareContentCustomizeCallback {

    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
