// Stand-in for ShareSDK's WechatMoments platform (cn.sharesdk.wechat.moments).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

/**
 * WeChat Moments; its profile gives the nickname as "nickname" and the avatar as "headimgurl".
 */
public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME, "nickname", "headimgurl");
    }
}
