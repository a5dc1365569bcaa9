/*
 * A lazily created singleton with one query: it scans the running processes for one named after
 * the app's package that has foreground importance. It reads ReaderApplication.appContext, so it
 * works only after the application's onCreate has run.
 */
package com.galvovex.product.base;

import android.app.ActivityManager;
import android.content.Context;

import com.galvovex.product.ReaderApplication;

import java.util.List;

/**
 * Tells whether the app is what the user is looking at.
 */
public class AppStateManager {

    private static AppStateManager instance;

    private AppStateManager() {
    }

    /**
     * Synchronized so that two threads calling first cannot create two instances.
     */
    public static synchronized AppStateManager getInstance() {
        if (instance == null) {
            instance = new AppStateManager();
        }
        return instance;
    }

    /** Whether the app's process runs with foreground importance, i.e. one of its screens is in front. */
    public boolean isAppOnForeground() {
        Context context = ReaderApplication.appContext;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // The process list can be null, which counts as not in the foreground.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The exact name match finds only the main process; a process named with a suffix
            // after the package never matches.
            if (process.processName.equals(context.getPackageName())
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
