// Stand-in for the SHW analytics SDK's SHWAnalytics (com.shuwen.analytics); records nothing.
package com.shuwen.analytics;

import java.util.Map;

/**
 * Fire-and-forget reader events with their parameters. Nothing is sent here.
 */
public class SHWAnalytics {

    public static void recordEvent(String name, Map<String, String> params) {
    }

    /**
     * flag is the SDK's per-event switch; it changes nothing here.
     */
    public static void recordEvent(String name, Map<String, String> params, boolean flag) {
    }
}
