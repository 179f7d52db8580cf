/*
 * Static helpers that format, parse and shift dates in the local time zone. Each call creates a
 * new SimpleDateFormat, so no formatter is shared between threads.
 */
package com.torvero.yst.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

	public static Date now(){
		return new Date();
	}

	public static String formatDateTime(Date date){
		return formatDateTime(date, PATTERN);
	}

	public static String formatDateTime(Date date, String pattern){
		return new SimpleDateFormat(pattern).format(date);
	}

	/**
	 * 先按 yyyy-MM-dd HH:mm:ss, 再按 yyyy-MM-dd
	 */
	public static Date parseDateTime(String str) throws ParseException{
		try {
			return new SimpleDateFormat(PATTERN).parse(str);
		} catch (ParseException e) {
			return new SimpleDateFormat("yyyy-MM-dd").parse(str);
		}
	}

	/**
	 * a - b 的秒数
	 */
	public static long getDiffSecond(Date a, Date b){
		// Integer division truncates toward zero, so 1,999 ms gives 1 and -1,999 ms gives -1.
		return (a.getTime() - b.getTime()) / 1000;
	}

	public static Date addSecond(Date date, int sec){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// A negative sec moves backwards, and Calendar carries over into minutes, days and months.
		c.add(Calendar.SECOND, sec);
		return c.getTime();
	}

	public static int getMinute(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c.get(Calendar.MINUTE);
	}
}
