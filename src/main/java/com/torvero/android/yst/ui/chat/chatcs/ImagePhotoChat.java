/*
 * Prepares a timestamped output file in the project directory, starts image picking, photo taking
 * or video recording through an ImagePhotoUpload, and forwards its results to the caller's
 * ICallbackChat. Before and after each upload, the adapter wraps the server name, or the local
 * path when none came back, into an image or video JSON message string. Activity results have to
 * be passed to onActivityResult, which uploads a custom-recorded video itself or hands the result
 * to the capture helper ImagePhotoUpload created.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ScreenUtils;
import com.torvero.yst.utils.XmlUtils;

import java.io.File;

/**
 * 用于客服聊天时上传图片
 */
@SuppressLint("NewApi")
public class ImagePhotoChat {


	Context context;


	/** 当前拍摄产生的图片 */
	public String mImageFileName = null;
	public File sdcardTempFile;

	ImagePhotoUpload chatPhoImg;
	String opid;

	/**
	 * callback may be null, since every forwarded call checks it; the adapter calls
	 * file.getAbsolutePath() first, so ImagePhotoUpload has to pass a non-null file.
	 */
	public ImagePhotoChat(Activity context,String opid,ImagePhotoUpload.ICallbackChat callback) {
		this.context = context;
		this.opid = opid;
		chatPhoImg = new ImagePhotoUpload(context,new ImagePhotoUpload.ICallbackChat() {

			@Override
			public void onUploadProcess(String path, File file, int size) {
				if (callback!=null) {
					callback.onUploadProcess(path, file, size);	
				}
			}

			@Override
			public void onAfterSend(String url, String imageFile, File file,
					boolean res) {
				String url_file = file.getAbsolutePath();
				if (url!=null) {
					url_file = url;
				}
				String msg = null;
				// Only the .jpg, .png and .jpeg endings make an image message; any other name gets
				// the video form with an empty imgFile and times fixed at 8.
				if (imageFile.endsWith(".jpg")||imageFile.endsWith(".png")||imageFile.endsWith(".jpeg")) {
					msg = String.format("{\"image\":{\"fileName\":\"%s\"}}",url_file);
				}else{
					msg = String.format("{\"video\":{\"fileName\":\"%s\",\"imgFile\":\"%s\",\"times\": %s}}",url_file,"","8");
				}
				if (callback!=null) {
					callback.onAfterSend(msg,imageFile,file,res);	
				}
			}

			@Override
			public void onBeforeSend(String url,String path, File file) {
				String url_file = file.getAbsolutePath();
				if (url!=null) {
					url_file = url;
				}

				String msg = null;
				if (path.endsWith(".jpg")||path.endsWith(".png")||path.endsWith(".jpeg")) {
					msg = String.format("{\"image\":{\"fileName\":\"%s\"}}",url_file);
				}else{
					msg = String.format("{\"video\":{\"fileName\":\"%s\",\"imgFile\":\"%s\",\"times\": %s}}",url_file,"","8");
				}

				if (callback!=null) {
					callback.onBeforeSend(msg,path,file);	
				}
			}
		},
		opid
		);
	}

	/**
	 * synchronized keeps two starts on this object from interleaving their writes to
	 * mImageFileName and sdcardTempFile; initFilePath has to run before the helper reads them.
	 */
	public synchronized void selectImage() {
		debug("selImage ");
		initFilePath();
		// The helper's size limit is replaced by the screen height before each capture.
		chatPhoImg.mImageSize = ScreenUtils.getInstance(((Activity)context)).getHeight();
		chatPhoImg.doTakeImage(mImageFileName,sdcardTempFile);
	}
	public synchronized void takePhoto(){
		debug("take pho");
		initFilePath();
		chatPhoImg.mImageSize = ScreenUtils.getInstance(((Activity)context)).getHeight();
		chatPhoImg.doTakePhoto(mImageFileName, sdcardTempFile);
	}

	public synchronized void takeVideo(){
		int icnt = 0;
		// A stored count that is missing or not a number counts as 0 and picks the custom
		// horizontal recorder; any other value falls back to ImagePhotoUpload.doTakeVideo.
		String recordErrorCnt = XmlUtils.getFromXml(context, "recordErrorCnt", "0");
		try {
			icnt = Integer.valueOf(recordErrorCnt);
		} catch (Exception e) {
		}


		debug("take Video");
		initFilePathVideo();
		chatPhoImg.mImageSize = ScreenUtils.getInstance(((Activity)context)).getHeight();
		if (icnt==0){
			chatPhoImg.doTakeVideo_customer_hor(mImageFileName,sdcardTempFile);
		}else{
			chatPhoImg.doTakeVideo(mImageFileName,sdcardTempFile);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one ImagePhotoUpload uses to start a custom recorder, which
		// returns the written path in "fileName"; only an existing, non-empty file is uploaded.
		if (requestCode==1&&data!=null) {
			data.getIntExtra("times", 0);	
			String fileName = data.getStringExtra("fileName");

			File file = new File(fileName);
			if (file.exists()&&file.length()>0) {
				uploadFileToServer(opid,file);
			}
		}else if (chatPhoImg.phoTool!=null) {
			chatPhoImg.phoTool.onActivityResult(requestCode, resultCode, data);
		}else if (chatPhoImg.mTakePhoImg!=null) {
			chatPhoImg.mTakePhoImg.onActivityResult(requestCode, resultCode, data);
		}else{
			Lg.error("phoTool is null and mTakePhoImg is null");
		}
	}
	public void uploadFileToServer(String opid,File file) {
		chatPhoImg.uploadFileToServer(opid,file);
	}


	/**
	 * Names the file after the current time in milliseconds, so each start writes a new .jpg path
	 * in the project directory.
	 */
	private void initFilePath() {
		mImageFileName = System.currentTimeMillis()+".jpg";
		String path = Const.getProjectPath(context) + File.separator;
		debug( "  mImageFileName=" + path+mImageFileName);
		sdcardTempFile = new File(path,mImageFileName);
	}

	private void initFilePathVideo() {
		mImageFileName = System.currentTimeMillis()+".mp4";
		String path = Const.getProjectPath(context) + File.separator;
		debug( "  mImageFileName=" + path+mImageFileName);
		sdcardTempFile = new File(path,mImageFileName);
	}
	protected void showMsg(String string) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}



	protected void debug(String msg) {
		Lg.debug(msg);
	}
	protected void error(Exception e) {
		Lg.error(e );
	}


}
