/*
 * Formats a chat-list timestamp relative to the device's current time and time zone, using shorter
 * patterns for nearer dates.
 */
package com.torvero.youke_android_client.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 会话列表的时间显示
 */
public class DateUtils {

	/**
	 * 今天：HH:mm；昨天：昨天 HH:mm；今年：MM-dd HH:mm；更早：yyyy-MM-dd
	 */
	public static String getTimestampString(Date date, Context context) {
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		String pattern;
		// The checks run nearest first: same calendar day, then the day before (Calendar rolls
		// DAY_OF_YEAR minus one back into the previous year when needed), then the same year, then
		// anything older.
		if (isSameDay(now, cal)) {
			pattern = "HH:mm";
		} else {
			Calendar yesterday = Calendar.getInstance();
			yesterday.add(Calendar.DAY_OF_YEAR, -1);
			if (isSameDay(yesterday, cal)) {
				pattern = "昨天 HH:mm";
			} else if (now.get(Calendar.YEAR) == cal.get(Calendar.YEAR)) {
				pattern = "MM-dd HH:mm";
			} else {
				pattern = "yyyy-MM-dd";
			}
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/**
	 * Compares year and day-of-year rather than a time difference, so 23:59 and 00:01 on the next
	 * day count as different days.
	 */
	private static boolean isSameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
