// Stand-in for ShareSDK's Email platform (cn.sharesdk.system.email).
package cn.sharesdk.system.email;

import cn.sharesdk.framework.Platform;

/**
 * Sharing by e-mail; it has no user profile.
 */
public class Email extends Platform {

    public static final String NAME = "Email";

    public Email() {
        super(NAME, null, null);
    }
}
