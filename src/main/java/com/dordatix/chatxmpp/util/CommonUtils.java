/*
 * Two small helpers: a foreground check that scans the running process list for this package's
 * process, and a dp-to-pixel conversion using the display density.
 */
package com.dordatix.chatxmpp.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 通用工具类
 */
public class CommonUtils {

	/**
	 * 本应用的进程是否在前台
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
		if (processes == null)
			return false;
		// Only the process whose name equals the package name counts; if none matches, the result
		// is false.
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (context.getPackageName().equals(process.processName))
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		}
		return false;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to nearest: 11 dp at density 1.5 gives 16.5 + 0.5 =
		// 17.
		return (int) (dpValue * scale + 0.5f);
	}
}
