/*
 * Maps a URL or path to its last segment, and to a local path under the project folder; for
 * example, a/b/c.png gives c.png.
 */
package com.torvero.yst.utils;

import android.content.Context;

import com.torvero.yst.api.Const;

public class FileUtils {

	/**
	 * 最后一个 / 之后的部分
	 */
	public static String getShortName(String path){
		int i = path.lastIndexOf('/');
		return i < 0 ? path : path.substring(i + 1);
	}

	/**
	 * 下载文件在本地的保存位置
	 */
	public static String getLocalFileName(Context context, String url){
		return Const.getProjectPath(context) + "/" + getShortName(url);
	}
}
