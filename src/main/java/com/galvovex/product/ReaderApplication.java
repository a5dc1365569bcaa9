package com.galvovex.product;

import android.app.Application;
import android.content.Context;

/**
 * The application: holds the site, the server addresses and the login state that the screens share.
 */
public class ReaderApplication extends Application {
    private static ReaderApplication instance;

    public static Context appContext;
    public static int siteId = 1;
    public static String appId = "1";

    public static boolean isLogin = false;
    /** A login is under way (set by the login screens, read when they close). */
    public static boolean isLoginActive = false;
    public static boolean isThirdPartyLogin = false;
    public static boolean loginStateChanged = false;
    /** Sent as the signed "version" of member-centre requests. */
    public static String loginMode = "1";

    /** News and member server, ends with "/". */
    public static String serverUrl;
    /** Member-centre API, no trailing "/". */
    public static String memberCenterUrl;
    public String memberServerUrl;
    public String apiUrl;
    public String baseUrl;
    public String h5Url;
    public String commentServerUrl;
    public String eventUrl;
    public String mCommonUrl;

    public static ReaderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        String root = getString(R.string.app_global_address);
        serverUrl = root;
        memberCenterUrl = root + "member";
        memberServerUrl = root;
        apiUrl = root;
        baseUrl = root;
        h5Url = root;
        commentServerUrl = root;
        eventUrl = root + "event";
        mCommonUrl = root;
    }
}
