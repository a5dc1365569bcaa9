// Stand-in for ShareSDK's ShortMessage platform (cn.sharesdk.system.text).
package cn.sharesdk.system.text;

import cn.sharesdk.framework.Platform;

/**
 * Sharing by text message; it has no user profile.
 */
public class ShortMessage extends Platform {

    public static final String NAME = "ShortMessage";

    public ShortMessage() {
        super(NAME, null, null);
    }
}
