/*
 * Process-wide in-memory map from face names to drawables. get returns null for a name not yet
 * put, and nothing here removes entries.
 */
package com.torvero.yst.utils.faces;

import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * 表情图片缓存
 */
public class FaceCacheTool {
	private static FaceCacheTool instance;
	private HashMap<String, Drawable> mCache = new HashMap<String, Drawable>();

	public static synchronized FaceCacheTool getInstance(){
		if(instance == null){
			instance = new FaceCacheTool();
		}
		return instance;
	}

	public Drawable get(String name){
		return mCache.get(name);
	}

	public void put(String name, Drawable d){
		mCache.put(name, d);
	}
}
