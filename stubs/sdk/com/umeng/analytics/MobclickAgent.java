// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics); records nothing.
package com.umeng.analytics;

import android.content.Context;

/**
 * Usage events for Umeng. Nothing is sent here.
 */
public class MobclickAgent {

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }
}
