// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * QQ; its profile gives the nickname as "nickname" and the avatar as "figureurl_qq_2".
 */
public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, "nickname", "figureurl_qq_2");
    }
}
