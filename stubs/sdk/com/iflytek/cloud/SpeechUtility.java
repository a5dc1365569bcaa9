// Stand-in for iFlytek MSC's SpeechUtility (com.iflytek.cloud): the SDK's start-up with the app id.
package com.iflytek.cloud;

import android.content.Context;

/**
 * Started once with the app's parameters (e.g. "appid=..."). The stand-in engines need nothing
 * from it.
 */
public class SpeechUtility {

    private static SpeechUtility utility;

    private SpeechUtility() {
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        if (utility == null) {
            utility = new SpeechUtility();
        }
        return utility;
    }
}
