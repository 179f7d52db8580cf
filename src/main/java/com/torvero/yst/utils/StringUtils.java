/*
 * Trims before measuring, so a string of spaces counts as empty.
 */
package com.torvero.yst.utils;

public class StringUtils {

	/**
	 * null 或空白都算空
	 */
	public static boolean isEmpty(String str){
		return str == null || str.trim().length() == 0;
	}
}
