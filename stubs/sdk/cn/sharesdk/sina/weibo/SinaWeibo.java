// Stand-in for ShareSDK's SinaWeibo platform (cn.sharesdk.sina.weibo).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * Sina Weibo; its profile gives the nickname as "name" and the avatar as "avatar_large".
 */
public class SinaWeibo extends Platform {

    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME, "name", "avatar_large");
    }
}
