/*
 * Adds app-side helpers to the chat module's DateUtil; each one delegates to the inherited parse
 * and format, so the two-format parsing applies everywhere.
 */
package com.evberia.app.weibo.util;

import android.content.Context;

import java.util.Date;

/**
 * 时间工具类（getCurrentDateString同聊天模块的DateUtil）。
 * 服务器的时间是 yyyy-MM-dd HH:mm:ss，本地生成的是 yyyyMMddHHmmss，解析时两种都认。
 */
public class DateUtil extends com.dordatix.chatxmpp.util.DateUtil {

	/**
	 * 时分，如 08:30
	 */
	public static String calcTime(String time) {
		return format(parse(time), "HH:mm");
	}

	/**
	 * 相对时间：刚刚、N分钟前、N小时前，一天以前显示日期时间
	 */
	public static String calcRelativeTime(String time) {
		Date date = parse(time);
		if (date == null)
			return "";
		// Whole minutes, truncated: 59.9 minutes gives 59分钟前, 90 gives 1小时前, and from 1440 on the
		// full date and time are shown. A future time gives a negative count and so shows 刚刚.
		long minutes = (System.currentTimeMillis() - date.getTime()) / (60 * 1000);
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return (minutes / 60) + "小时前";
		return format(date, "yyyy-MM-dd HH:mm");
	}

	public static Date getDate(String time) {
		return parse(time);
	}

	public static String getFormatTimeByDate(Context context, Date date) {
		return formatByDay(context, date);
	}

	public static Date getDateFromFriendManageTimeString(String time) {
		return parse(time);
	}

	/**
	 * 服务器格式 yyyy-MM-dd HH:mm:ss
	 */
	public static String getFormatTimeStringForFriendManager(Date date) {
		return format(date, FORMAT_SERVER);
	}

	public static String getMMDDHHmmTime(Date date) {
		return format(date, "MM-dd HH:mm");
	}

	/**
	 * 用在id里的时间串 yyyyMMddHHmmss
	 */
	public static String getdateToString(Date date) {
		return format(date, FORMAT_STAMP);
	}
}
