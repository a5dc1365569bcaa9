// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework): the signed-in user of a platform.
package cn.sharesdk.framework;

/**
 * The user a platform signed in; empty until showUser has reported.
 */
public class PlatformDb {

    String userId;
    String userName;

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
