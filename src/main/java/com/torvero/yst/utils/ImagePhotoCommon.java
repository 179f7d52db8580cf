/*
 * Starts the system video recorder writing into a given temp file. When the matching request
 * returns OK, it passes the file's full path and name to the callback. The host Activity has to
 * forward its onActivityResult calls here.
 */
package com.torvero.yst.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 用系统相机录像
 */
public class ImagePhotoCommon {
	private static final int REQ_VIDEO = 3021;

	public interface PhoImgCallback {
		void exec(String imageFullFile, String imageFile);
	}

	private Activity mActivity;
	private PhoImgCallback mCallback;
	private File mTempFile;

	public ImagePhotoCommon(Activity activity, PhoImgCallback callback){
		this.mActivity = activity;
		this.mCallback = callback;
	}

	public void getVideo(String fileName, File temp){
		mTempFile = temp;
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(temp));
		mActivity.startActivityForResult(intent, REQ_VIDEO);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode != REQ_VIDEO || resultCode != Activity.RESULT_OK){
			return;
		}
		// A missing or empty output file is only logged, and the callback is not called.
		if(mTempFile != null && mTempFile.exists() && mTempFile.length() > 0){
			mCallback.exec(mTempFile.getAbsolutePath(), mTempFile.getName());
		} else {
			Lg.error("录像文件为空");
		}
	}
}
