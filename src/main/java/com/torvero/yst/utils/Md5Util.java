/*
 * Hashes a string's UTF-8 bytes with MD5 and returns lowercase hex; on any failure, including null
 * input, it logs and returns an empty string.
 */
package com.torvero.yst.utils;

import java.security.MessageDigest;

public class Md5Util {

	/**
	 * 32位小写MD5
	 */
	public static String getMD5Str(String str){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for(byte b : bytes){
				// Masking with 0xff turns negative bytes positive, so each byte gives two digits;
				// for example, -1 gives ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			Lg.error(e);
		}
		return "";
	}
}
