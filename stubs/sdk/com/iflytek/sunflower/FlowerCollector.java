// Stand-in for iFlytek's FlowerCollector usage statistics (com.iflytek.sunflower); records nothing.
package com.iflytek.sunflower;

import android.content.Context;

/**
 * Usage statistics of the speech SDK. Nothing is collected here.
 */
public class FlowerCollector {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
