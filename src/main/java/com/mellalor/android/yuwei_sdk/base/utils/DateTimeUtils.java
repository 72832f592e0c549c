/*
 * Each call formats with a new SimpleDateFormat in the China locale and the default time zone, so
 * calls share no formatter state.
 */
package com.mellalor.android.yuwei_sdk.base.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats times for display: getDate takes the server's seconds, the others milliseconds.
 */
public class DateTimeUtils {

	private static String format(String pattern, long ms) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(ms));
	}

	/** 2015-06-01, from seconds */
	public static String getDate(long s) {
		return format("yyyy-MM-dd", s * 1000);
	}

	/** 2015-06-01 12:30:05 */
	public static String getDateTime(long ms) {
		return format("yyyy-MM-dd HH:mm:ss", ms);
	}

	/** Today: 12:30; yesterday: 昨天 12:30; this year: 06-01; else 2014-06-01. */
	public static String getChatListTime(long ms) {
		Calendar now = Calendar.getInstance();
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(ms);
		if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR))
			return format("yyyy-MM-dd", ms);
		// Days of year are compared within the same year, so 1 means the calendar day before
		// today, not 24 hours ago.
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0)
			return format("HH:mm", ms);
		if (days == 1)
			return "昨天 " + format("HH:mm", ms);
		return format("MM-dd", ms);
	}

	/** 刚刚, 5分钟前, 3小时前, 2天前, then the date. */
	public static String getRefreshTimeText(long ms) {
		// Counts elapsed whole seconds; a time in the future gives a negative count and so the
		// first text. For example, 7,200 s shows as 2 hours.
		long s = (System.currentTimeMillis() - ms) / 1000;
		if (s < 60)
			return "刚刚";
		if (s < 3600)
			return s / 60 + "分钟前";
		if (s < 86400)
			return s / 3600 + "小时前";
		// Up to 29 days it counts days; from 30 days on it shows the date.
		if (s < 86400 * 30)
			return s / 86400 + "天前";
		return format("yyyy-MM-dd", ms);
	}
}
