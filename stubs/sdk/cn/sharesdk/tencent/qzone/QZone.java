// Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/**
 * QQ sign-in and QZone; its profile gives the nickname as "nickname" and the avatar as "figureurl_qq_2".
 */
public class QZone extends Platform {

    public static final String NAME = "QZone";

    public QZone() {
        super(NAME, "nickname", "figureurl_qq_2");
    }
}
