/*
 * Bitmap helpers: rotation through a matrix into a new filtered bitmap, and decoding from a file
 * path.
 */
package com.torvero.yst.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class ImageFileUtils {

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees){
		Matrix m = new Matrix();
		m.postRotate(degrees);
		// For 90 or 270 degrees the result's width and height are swapped.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * 文件不存在时返回 null
	 */
	public static Bitmap getBitmap(String path){
		return BitmapFactory.decodeFile(path);
	}
}
