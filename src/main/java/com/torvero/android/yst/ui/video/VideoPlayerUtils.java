/*
 * Opens ActivityVideoPlayer for a video, preferring a local copy when one exists.
 */
package com.torvero.android.yst.ui.video;

import android.content.Context;
import android.content.Intent;

import com.torvero.yst.utils.FileUtils;

import java.io.File;

public class VideoPlayerUtils{
	/**
	 * Uses the path FileUtils.getLocalFileName gives for the url when that file exists; otherwise
	 * the url itself is passed on as the "path" extra.
	 */
	public static void play(final Context mContext , String url){
		String localFile = FileUtils.getLocalFileName(mContext, url);
		File file = new File(localFile);
		if( file.exists()){
			playLocal(mContext, localFile);
		}else{
			playLocal(mContext, url);
		} 
	}
	
	public static void playLocal(final Context context , String video_url) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityVideoPlayer.class);
		intent.putExtra("path", video_url);
		context.startActivity(intent);
	}
}
