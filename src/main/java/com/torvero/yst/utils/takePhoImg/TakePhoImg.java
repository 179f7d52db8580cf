/*
 * Lets an Activity take a photo with the camera or pick an image. The image is shrunk so its
 * longer side fits mImageSize, then written as JPEG into a target file. selectImage and takePhoto
 * remember the target and open the system screen. The host forwards onActivityResult, which
 * decodes, scales, compresses and calls the matching callback, or onFailed on cancel or error.
 */
package com.torvero.yst.utils.takePhoImg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.torvero.yst.utils.Lg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 拍照/选图, 缩放后保存为 JPEG
 */
public class TakePhoImg {
	private static final int REQ_SELECT = 3023;
	private static final int REQ_TAKE = 3024;

	public interface ITakePhoImg {
		void onTakePhoto(File imgFile, String imgName);
		void onSelectImage(File imgFile, String imgName);
		void onFailed(String errMsg);
	}

	/** 长边的最大值 */
	public int mImageSize = 720;
	/**
	 * JPEG quality from 0 to 100, passed to compress.
	 */
	private int mQuality = 90;
	private Activity mActivity;
	private ITakePhoImg mCallback;
	private File mTarget;

	public TakePhoImg(Activity activity, ITakePhoImg callback){
		this.mActivity = activity;
		this.mCallback = callback;
	}

	public void setQuality(int quality){
		this.mQuality = quality;
	}

	public void selectImage(File target){
		mTarget = target;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		mActivity.startActivityForResult(intent, REQ_SELECT);
	}

	public void takePhoto(File target){
		mTarget = target;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its full-size image into the target, which onActivityResult then
		// overwrites with the scaled JPEG.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target));
		mActivity.startActivityForResult(intent, REQ_TAKE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data){
		if(requestCode != REQ_SELECT && requestCode != REQ_TAKE){
			return;
		}
		// Any result other than OK, including a cancel, is reported through onFailed.
		if(resultCode != Activity.RESULT_OK){
			mCallback.onFailed("取消");
			return;
		}
		try {
			Bitmap bmp;
			if(requestCode == REQ_SELECT){
				if(data == null || data.getData() == null){
					mCallback.onFailed("没有选择图片");
					return;
				}
				// A picked image comes back as a content Uri, so it is read through the content
				// resolver rather than as a file path.
				InputStream in = mActivity.getContentResolver().openInputStream(data.getData());
				try {
					bmp = BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} else {
				bmp = BitmapFactory.decodeFile(mTarget.getAbsolutePath());
			}
			// Decoding gives null for unreadable data.
			if(bmp == null){
				mCallback.onFailed("图片读取失败");
				return;
			}
			bmp = scale(bmp);
			// The target is overwritten in both cases, so a picked image ends up as a scaled copy
			// in the target file.
			FileOutputStream out = new FileOutputStream(mTarget);
			try {
				bmp.compress(Bitmap.CompressFormat.JPEG, mQuality, out);
			} finally {
				out.close();
			}
			if(requestCode == REQ_SELECT){
				mCallback.onSelectImage(mTarget, mTarget.getName());
			} else {
				mCallback.onTakePhoto(mTarget, mTarget.getName());
			}
		} catch (Exception e) {
			Lg.error(e);
			mCallback.onFailed(e.toString());
		}
	}

	private Bitmap scale(Bitmap bmp){
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int max = Math.max(w, h);
		// A size of zero or below turns scaling off, and images that already fit are returned
		// unchanged.
		if(mImageSize <= 0 || max <= mImageSize){
			return bmp;
		}
		float r = (float) mImageSize / max;
		// Example: 3000 x 2000 with a size of 720 gives r = 0.24 and a result of 720 x 480.
		return Bitmap.createScaledBitmap(bmp, Math.round(w * r), Math.round(h * r), true);
	}
}
