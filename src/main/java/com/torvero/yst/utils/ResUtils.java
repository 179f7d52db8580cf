/*
 * Looks up resources by name at run time in the app's own package. It uses getIdentifier for each
 * resource type, or reflection on a generated R inner class.
 */
package com.torvero.yst.utils;

import android.content.Context;

/**
 * 按名称取资源id, 没有时返回0
 */
public class ResUtils {

	public static int getLayoutId(Context context, String name){
		return getResId(context, name, "layout");
	}

	public static int getId(Context context, String name){
		return getResId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name){
		return getResId(context, name, "drawable");
	}

	public static int getStringId(Context context, String name){
		return getResId(context, name, "string");
	}

	public static int getAnimId(Context context, String name){
		return getResId(context, name, "anim");
	}

	private static int getResId(Context context, String name, String type){
		// Lookups use the host package name, so only resources merged into that app are found.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * R 的内部类, 如 R$drawable
	 */
	public static Class<?> getClassByName(Context context, String type, String name){
		try {
			// For example, type "drawable" loads the class named by the package name plus
			// ".R$drawable"; a missing class is logged and gives null.
			return Class.forName(context.getPackageName() + ".R$" + type);
		} catch (ClassNotFoundException e) {
			Lg.error(e);
		}
		return null;
	}
}
