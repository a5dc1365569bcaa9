/*
 * Reads the running app's own PackageInfo from the package manager and turns the checked not-found
 * error into an unchecked one.
 */
package com.galvovex.mobile.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Version information of the installed app.
 */
public class VerUpdateHelper {

    /** The package info of the running app (versionName, versionCode). */
    public static PackageInfo getVersionCur(Context context) {
        try {
            // Flags 0 asks for the basic fields only, such as versionName and versionCode, not
            // activities or permissions.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The running app's own package is always installed.
            throw new IllegalStateException(e);
        }
    }
}
