/*
 * Plain mutable settings with their defaults. Nothing here checks or derives them, so whatever
 * code sets a field decides its value.
 */
package com.galvovex.product.core;

import java.util.List;

/**
 * The app's display settings: image loading, list layout and the home screen's look.
 */
public class AppConfig {
    /** "Load images on Wi-Fi only" is switched on in the settings. */
    public boolean restrictImageLoading = false;
    /** The device is on Wi-Fi now, so images may load even when restricted. */
    public boolean canLoadImages = true;
    /** Also apply the image setting to column icons. */
    public boolean applyImageModeToIcons = false;

    /** 0: tabs on a themed title bar; other values: a plain title bar. */
    public int homeStyle = 0;
    /**
     * Null by default; nothing here fills it.
     */
    public String homeTitle;

    /**
     * Picture shapes for each kind of list picture; only the defaults are set here.
     */
    public float adImageRatio = 0.5f;
    public float bigImageRatio = 0.5625f;
    public float smallImageRatio = 0.75f;
    public float specialImageRatio = 0.4f;
    /**
     * Off by default, with cardMargin at 0 beside it.
     */
    public boolean cardMode = false;
    public int cardMargin = 0;
    /** List rows show their picture on the left. */
    public boolean imageLeftLayout = false;
    /** What each info slot of a list row shows, in order (NewsListAdapter.setInfoText); null leaves them as laid out. */
    public List<Integer> infoTypes;
    /** Space between the items of a horizontal recommend row, in pixels. */
    public int itemSpacing = 0;
    /** Third-party logins offered on the login screen: "QQ", "Wechat", "Sina". */
    public String[] thirdLoginTypes = {"QQ", "Wechat", "Sina"};
}
