/*
 * Thin wrappers over android.util.Log that print only while Common.openlog is true. String.valueOf
 * turns a null message into "null" before it reaches Log.
 */
package com.dordatix.chatxmpp.util;

import android.util.Log;

/**
 * 日志工具类，Common.openlog 为 false 时不输出。
 */
public class Logger {

	public static void v(String tag, String msg) {
		if (Common.openlog)
			Log.v(tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		if (Common.openlog)
			Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		if (Common.openlog)
			Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		if (Common.openlog)
			Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (Common.openlog)
			Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (Common.openlog)
			Log.e(tag, String.valueOf(msg), tr);
	}
}
