/*
 * Helpers that check mobile numbers, format byte counts for display and join strings with a
 * separator.
 */
package com.evberia.app.weibo.util;

import java.text.DecimalFormat;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 字符串工具类（isNullOrEmpty同聊天模块的StringUtil）
 */
public class StringUtil extends com.dordatix.chatxmpp.util.StringUtil {

	/** 11位手机号，以1开头 */
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	public static boolean isMobile(String mobile) {
		// "13800000001" passes; "12345", numbers with spaces and null do not.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * 文件大小的显示文字，如 512B、12KB、1.5MB
	 */
	public static String getFormatSize(long size) {
		DecimalFormat df = new DecimalFormat("#.##");
		// Examples: 1023 gives "1023B", 1536 gives "1.5KB" and 1572864 gives "1.5MB". The "#.##"
		// pattern drops trailing zeros, so exactly 2048 gives "2KB".
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return df.format(size / 1024.0) + "KB";
		if (size < 1024 * 1024 * 1024)
			return df.format(size / (1024.0 * 1024)) + "MB";
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/**
	 * 用分隔符连接list，分隔符为null时用Common.SEPERATER
	 */
	public static String listToString(List<String> list, String separator) {
		if (separator == null)
			separator = Common.SEPERATER;
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (String s : list) {
				// A separator goes in only after something has been written, so leading empty
				// strings add none. A null list returns "".
				if (sb.length() > 0)
					sb.append(separator);
				sb.append(s);
			}
		}
		return sb.toString();
	}
}
