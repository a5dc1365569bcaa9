/*
 * Holds the state that all screens share: static fields reached by class name, and instance fields
 * reached through getInstance() or getApplication(). onCreate runs once per process and derives
 * every server address from one resource string. It also records the screen size and device id,
 * prepares the cache, file downloader and task reporter, and restores the login, city, night mode
 * and image setting from storage. Many config fields stay at their defaults until
 * SplashDownloadService.applyConfig copies the server's config in. getAccount, the theme helpers
 * and addNightMask read this state on demand; nothing here writes changes back to storage.
 */
package com.galvovex.product;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.galvovex.product.bean.Column;
import com.galvovex.product.core.AppConfig;
import com.galvovex.product.core.cache.CacheManager;
import com.galvovex.product.memberCenter.beans.Account;
import com.galvovex.product.util.DeviceUtils;
import com.galvovex.product.util.LocationUtil;
import com.galvovex.product.util.TaskSubmitUtil;
import com.galvovex.product.welcome.beans.ConfigResponse;
import com.liulishuo.filedownloader.FileDownloader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The application: holds the site, the server addresses, the columns and the login state that the
 * screens share.
 */
public class ReaderApplication extends Application {
    /**
     * Set in onCreate; getInstance returns null until the system has created the application.
     */
    private static ReaderApplication instance;

    public static Context appContext;
    /**
     * siteId is part of the cached account key "login_siteID_" + siteId that getAccount reads and
     * BaseActivity.saveAccountInfo writes.
     */
    public static int siteId = 1;
    public static String appId = "1";

    /**
     * Seeded in onCreate from whether a cached account exists for siteId.
     */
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
    public static String shareBaseUrl;
    public static String liveShare;
    public String memberServerUrl;
    public String apiUrl;
    public String baseUrl;
    public String h5Url;
    public String commentServerUrl;
    public String eventUrl;
    public String mCommonUrl;
    public String interactionShareUrl;
    /** The server that SplashDownloadService.applyConfig puts back into serverUrl. */
    public String defaultServerUrl;
    public String appServerUrl;

    // copies of the server's config, set by SplashDownloadService.applyConfig
    public String activityUrl, version, ssoUrl, rootUrl, amucUrl, newsServerUrl, templateUrl, weatherUrl,
            androidId, contentServerUrl, articleShare, specialShare, subjectShare, activityShare,
            baoliaoGroupId, paikeGroupId, qaShare, picShare, videoShare, phoneNo;
    public int paperPeriods, canRead;
    public ConfigResponse.SiteConfig siteConfig;
    public String interactionGroupId, messageGroupId;

    /** All columns of the site, from the config or the cache. */
    public ArrayList<Column> columns = new ArrayList<>();
    /** The home screen's tab columns. */
    public static ArrayList<Column> currentColumns = new ArrayList<>();
    public static String firstColumnName;
    public static boolean needRefreshColumns = false;
    public static boolean columnForceRefresh = false;
    public static int columnId;
    public static String columnName;
    public Column messageColumn;
    public Column locationColumn;
    public ArrayList<Column> myColumns = new ArrayList<>();
    public ArrayList<Column> subscribeColumns = new ArrayList<>();
    public boolean subscribeColumnsChanged = false;
    public Set<Integer> recommendDocIds = new HashSet<>();

    public String deviceId;
    public static String ipAddress;
    /** The city the app shows local news for (prefs readerMsg.savedCity); a location fix may replace it. */
    public static String savedCity;
    /** The device's location: one fix taken at start-up, cached in prefs locMsg. */
    public LocationUtil location;
    /** Reports member tasks (start, read, share, …) for points. */
    public TaskSubmitUtil taskSubmitUtil;
    public String userOtherId;
    public int screenWidth, screenHeight;
    public String newsJsNodes = "";
    public String resolution;

    public Settings settings = new Settings();
    public AppConfig appConfig = new AppConfig();
    public boolean isNightMode = false;

    /** Display settings that the splash and the live screen read. */
    public static class Settings {
        /** Show the guide (HelpActivity) on the first start. */
        public boolean showHelp = true;
        /** 0: the splash picture zooms in while it shows. */
        public int splashAnimationType = 0;
        /** Keep a live video playing when its screen goes to the background. */
        public boolean continuePlay = false;
        public int cardBackgroundColor = Color.WHITE;

        public void setCardBackgroundColor(int color) {
            cardBackgroundColor = color;
        }
    }

    public static ReaderApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        // All addresses start from this one string; since serverUrl must end with "/", the
        // suffixes below are appended with no separator.
        String root = getString(R.string.app_global_address);
        defaultServerUrl = root;
        appServerUrl = root;
        serverUrl = root;
        memberCenterUrl = root + "member";
        memberServerUrl = root;
        apiUrl = root;
        baseUrl = root;
        h5Url = root;
        commentServerUrl = root;
        eventUrl = root + "event";
        mCommonUrl = root;
        // shared links: the server's page of each shared item, shareBaseUrl + "/" + id
        shareBaseUrl = root + "share/article";
        interactionShareUrl = root;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        // For example, a 1080-wide, 1920-high display gives "1080*1920"; the size is read once
        // here and not updated later in this class.
        resolution = screenWidth + "*" + screenHeight;
        deviceId = DeviceUtils.getDeviceId(this);
        // The cache must be initialised before getAccount on the next line, which reads the login
        // from it.
        CacheManager.init(this);
        isLogin = getAccount() != null;
        FileDownloader.setup(this);
        taskSubmitUtil = new TaskSubmitUtil();
        // Mode 0 is a private preferences file; savedCity stays null when no city was ever saved.
        savedCity = getSharedPreferences("readerMsg", 0).getString("savedCity", null);
        // the settings screen's choices
        isNightMode = getSharedPreferences("NightModeMsg", 0).getBoolean("nightState", false);
        // This setting is in the same readerMsg file as savedCity and defaults to loading images
        // freely.
        appConfig.restrictImageLoading = getSharedPreferences("readerMsg", 0).getBoolean("restrictImageLoading", false);
        location = new LocationUtil(this);
    }

    /** The logged-in account that the login screens cached for this site, or null. */
    public Account getAccount() {
        // The key includes siteId, so each site keeps its own login; a missing entry means nobody
        // is signed in for that site.
        String json = CacheManager.getInstance(this).getAsString("login_siteID_" + siteId);
        return json == null ? null : Account.objectFromData(json);
    }

    /** The theme colour of title bars and the splash. */
    public int getThemeColor() {
        return getResources().getColor(R.color.theme_color);
    }

    /** 1 in night mode, 0 by day (ViewUtils.applyStyle). */
    public int getThemeMode() {
        // Derived from isNightMode on every call, so it follows any change to that flag.
        return isNightMode ? 1 : 0;
    }

    /** The typeface of the app's text views. */
    public Typeface getAppTypeface() {
        return Typeface.DEFAULT;
    }

    /** Lays the night mask over a screen: visible in night mode, gone by day. */
    public void addNightMask(Activity activity, View mask) {
        // A mask that is already attached is not added again, so calling this after every theme
        // change only switches its visibility.
        if (mask.getParent() == null) {
            ((ViewGroup) activity.getWindow().getDecorView()).addView(mask,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mask.setVisibility(isNightMode ? View.VISIBLE : View.GONE);
    }

    /** Whether this app has a task with activities. */
    public boolean isAppRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.AppTask> tasks = manager.getAppTasks();
        // getAppTasks lists only this app's own tasks; only the first task is checked, and it must
        // hold at least one activity for the app to count as running.
        return tasks != null && !tasks.isEmpty() && tasks.get(0).getTaskInfo().numActivities > 0;
    }
}
