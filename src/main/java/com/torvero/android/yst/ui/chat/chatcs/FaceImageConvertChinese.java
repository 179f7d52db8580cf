/*
 * Built once, lazily, from FaceImageConvert.NAMES, so both lookups stay in step. Keys are emoji_(i
 * + 1) and values are the bare names, without brackets.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import java.util.HashMap;

/**
 * 图片名 -> 表情中文名，例如 "emoji_2" -> "微笑"；不认识的返回 null
 */
public class FaceImageConvertChinese {

	private static FaceImageConvertChinese mInstance;

	private HashMap<String, String> mMap = new HashMap<String, String>();

	private FaceImageConvertChinese() {
		for (int i = 0; i < FaceImageConvert.NAMES.length; i++) {
			mMap.put("emoji_" + (i + 1), FaceImageConvert.NAMES[i]);
		}
	}

	public static synchronized FaceImageConvertChinese getInstance() {
		if (mInstance == null) {
			mInstance = new FaceImageConvertChinese();
		}
		return mInstance;
	}

	public String get(String key) {
		return mMap.get(key);
	}
}
