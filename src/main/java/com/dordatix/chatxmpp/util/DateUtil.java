/*
 * Converts between Date objects and the two string forms the code uses, the server's "yyyy-MM-dd
 * HH:mm:ss" and a compact stamp. Every public method that reads a string goes through parse, which
 * tries the server form first and then the stamp, so callers may pass either. Unparseable input
 * becomes null, which turns into "" or 0 further on.
 */
package com.dordatix.chatxmpp.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具类
 */
public class DateUtil {

	/** 服务器的时间格式 */
	protected static final String FORMAT_SERVER = "yyyy-MM-dd HH:mm:ss";
	/** 本地生成的时间串：不含空格、"/"和":"，可直接用在文件名、id和url里 */
	protected static final String FORMAT_STAMP = "yyyyMMddHHmmss";

	/**
	 * 当前时间，格式 yyyyMMddHHmmss
	 */
	public static String getCurrentDateString() {
		return format(new Date(), FORMAT_STAMP);
	}

	/**
	 * 显示用的时间：当天只显示时间，否则显示日期
	 */
	public static String getFormatTimeString(Context context, String time) {
		return formatByDay(context, parse(time));
	}

	/**
	 * 两个时间之差（t2 - t1，毫秒）；解析不了的时间按0（1970年）算
	 */
	public static long get2TimeDelay(String t1, String t2) {
		Date d1 = parse(t1);
		Date d2 = parse(t2);
		// A null side counts as epoch 0, so one unparseable input yields roughly plus or minus the
		// other time's full millisecond value.
		return (d2 == null ? 0 : d2.getTime()) - (d1 == null ? 0 : d1.getTime());
	}

	/**
	 * 解析服务器格式或本地时间串格式的时间，解析不了返回null
	 */
	protected static Date parse(String time) {
		if (StringUtil.isNullOrEmpty(time))
			return null;
		// Each pass builds its own formatter, because SimpleDateFormat is not thread-safe. With
		// leniency off, an out-of-range field such as month 13 fails instead of rolling over.
		for (String pattern : new String[] { FORMAT_SERVER, FORMAT_STAMP }) {
			SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
			sdf.setLenient(false);
			try {
				return sdf.parse(time);
			} catch (ParseException e) {
				// 试下一种格式
			}
		}
		return null;
	}

	protected static String format(Date date, String pattern) {
		if (date == null)
			return "";
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	protected static String formatByDay(Context context, Date date) {
		if (date == null)
			return "";
		// Today's times show only the clock time; any other day shows a numeric date and no time.
		int flags = DateUtils.isToday(date.getTime()) ? DateUtils.FORMAT_SHOW_TIME
				: DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE;
		return DateUtils.formatDateTime(context, date.getTime(), flags);
	}
}
