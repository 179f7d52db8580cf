/*
 * Checks strings against fixed phone and email patterns; null never matches.
 */
package com.rennevan.applib.util;

import java.util.regex.Pattern;

/**
 * 格式校验
 */
public class ValidateUtil {
	/**
	 * Eleven digits: a leading 1, then a digit from 3 to 9, then nine more digits.
	 */
	private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 手机号 */
	public static boolean isPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/** 邮箱 */
	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}
}
