/*
 * One static timestamp serves the whole process, so all callers share a single window: a tap on
 * one button blocks a tap on another within 800 ms. The method is synchronized, so concurrent
 * calls cannot both pass. uptimeMillis does not jump when the wall clock changes.
 */
package com.galvovex.product.digital.permission;

import android.os.SystemClock;

/**
 * Drops a tap that comes too soon after the last one that went through, so a double tap does not
 * open a screen or start an action twice.
 */
public class ClickGuard {

    // Taps closer together than this count as one, in ms.
    private static final long MIN_INTERVAL_MS = 800;

    // Starts one interval back, so the very first tap always goes through.
    private static long lastClickTime = -MIN_INTERVAL_MS;

    /**
     * True when the last tap that went through was less than MIN_INTERVAL_MS ago: the caller then
     * ignores this one. Otherwise this tap is remembered and false is returned.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < MIN_INTERVAL_MS) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
