/*
 * Formats epoch milliseconds with a pattern in the default locale and time zone, and converts
 * seconds to milliseconds, for example 1,500 to 1,500,000.
 */
package com.rennevan.applib.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	/**
	 * 毫秒转成指定格式的日期字符串
	 */
	public static String millisecondTodateStr(long ms, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(ms));
	}

	/**
	 * Unix 时间戳（秒）转毫秒
	 */
	public static long timestampToMillisecond(long seconds) {
		return seconds * 1000;
	}
}
