// Stand-in for ShareSDK's ShareSDK class (cn.sharesdk.framework): the list of configured platforms.
package cn.sharesdk.framework;

import java.util.LinkedHashMap;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * The configured platforms, one instance each, in the order the share panel shows them.
 */
public class ShareSDK {

    private static final LinkedHashMap<String, Platform> platforms = new LinkedHashMap<>();

    static {
        add(new Wechat());
        add(new WechatMoments());
        add(new SinaWeibo());
        add(new QQ());
        add(new QZone());
        add(new ShortMessage());
        add(new Email());
    }

    private static void add(Platform platform) {
        platforms.put(platform.getName(), platform);
    }

    /**
     * The platform of that name, or null when it is not configured.
     */
    public static Platform getPlatform(String name) {
        return platforms.get(name);
    }

    public static Platform[] getPlatformList() {
        return platforms.values().toArray(new Platform[0]);
    }
}
