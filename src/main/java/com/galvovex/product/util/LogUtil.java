/*
 * Holds the app's logging entry points, whose bodies are empty so calls write nothing, and a
 * helper that finds the current process's name.
 */
package com.galvovex.product.util;

import android.app.ActivityManager;
import android.content.Context;

public class LogUtil {
	
	public static void logVerbose(final String tag, String text) {
	}
	
	public static void logDebug(final String tag, String text) {
	}
	
	public static void logInfo(final String tag, String text) {
	}
	
	public static void logWarn(final String tag, String text) {
	}
	
	public static void logError(final String tag, String text) {
	}


	/**
	 * 获取当前进程的名字
	 * 
	 * @return 进程名
	 */
	public static String getProcessName(Context context) {
		// Matches this process's pid against the running app processes and returns null if none
		// matches.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
}
