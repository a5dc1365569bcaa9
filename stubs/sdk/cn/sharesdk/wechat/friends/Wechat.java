// Stand-in for ShareSDK's Wechat platform (cn.sharesdk.wechat.friends).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/**
 * WeChat friends; its profile gives the nickname as "nickname" and the avatar as "headimgurl".
 */
public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME, "nickname", "headimgurl");
    }
}
