/*
 * Asks the connectivity service for the active network; no network at all and one still connecting
 * both count as offline.
 */
package com.galvovex.mobile.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Device state checks of the common library.
 */
public class InfoHelper {

    /** True when the device has a connected network. */
    public static boolean checkNetWork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, which the null test
        // turns into false.
        return info != null && info.isConnected();
    }
}
