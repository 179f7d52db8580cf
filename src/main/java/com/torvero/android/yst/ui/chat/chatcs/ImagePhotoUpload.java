/*
 * Starts image picking, photo taking or video recording, and uploads the resulting file as a
 * multipart POST to Const.m_url_file_upload with AsyncHttpClient. Each path ends in
 * doSendImageWithThread, which calls onBeforeSend before the request, onUploadProcess with a
 * percentage while sending and onAfterSend with the name parsed from the reply. The custom
 * recorder activities return through the caller's onActivityResult, which hands the file to
 * uploadFileToServer.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.torvero.android.yst.ui.video.ActivityVideoRecord;
import com.torvero.android.yst.ui.video.ActivityVideo_hor;
import com.torvero.yst.api.Const;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.torvero.yst.utils.FileUtils;
import com.torvero.yst.utils.ImagePhotoCommon;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.takePhoImg.TakePhoImg;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于聊天时上传图片
 */
public class ImagePhotoUpload {
	/**
	 * Sent as the opid form field of every upload.
	 */
	public String opid;
	/** 图片大小的限定值 */
	public int mImageSize = 720;
	public boolean mUseCrop = false;

	/**
	 * context and self hold the same Activity.
	 */
	Activity context; 
	Activity self;
	ImagePhotoCommon phoTool;
	ICallbackChat callback;
	public ImagePhotoUpload(Activity context,ICallbackChat callback,String opid) {
		this.context =  context;
		this.self = context;
		this.callback = callback;
		
		this.opid = opid;
	}



	TakePhoImg mTakePhoImg;
	/**
	 * Only onSelectImage acts here; a zero-length file is logged and no callback fires for it.
	 */
	public void doTakeImage(String mImageFileName, File sdcardTempFile) {
				mTakePhoImg = new TakePhoImg(self, new TakePhoImg.ITakePhoImg() {

					@Override
					public void onTakePhoto(File imgFile, String imgName) {
					}

					@Override
					public void onSelectImage(File imgFile, String imgName) {
						debug(imgFile.getAbsoluteFile().toString() +",图片大小:"+((double)imgFile.length()/1024)+"k");
						String imageFile = imgFile.getAbsolutePath();
						info(imageFile);
						if (imgFile.length()==0) {
							Lg.error("图片异常");
						}else{
							callback.onBeforeSend(null,imageFile,imgFile);
							doSendImageWithThread(imageFile,imgFile,imageFile,0);
						}
					}

					@Override
					public void onFailed(String errMsg) {
						error(errMsg);
					}
				});
				// The size limit and quality 90 reach TakePhoImg before selection starts.
				mTakePhoImg.mImageSize = mImageSize;
				mTakePhoImg.setQuality(90);
				mTakePhoImg.selectImage(sdcardTempFile);
	}
	/**
	 * 拍照
	 */
	public void doTakePhoto(String mImageFileName, File sdcardTempFile) {
				// Same flow as doTakeImage, but only onTakePhoto acts and the quality is 100.
				mTakePhoImg = new TakePhoImg(self, new TakePhoImg.ITakePhoImg() {
					
					@Override
					public void onTakePhoto(File imgFile, String imgName) {
						debug(imgFile.getAbsoluteFile().toString() +",图片大小:"+((double)imgFile.length()/1024)+"k");
						String imageFile = imgFile.getAbsolutePath();
						info(imageFile);
						if (imgFile.length()==0) {
							Lg.error("图片异常");
						}else{
							callback.onBeforeSend(null,imageFile,imgFile);
							doSendImageWithThread(imageFile,imgFile,imageFile,0);
						}
					}
					
					@Override
					public void onSelectImage(File imgFile,String imgName) {

					}
					
					@Override
					public void onFailed(String errMsg) {
						error(errMsg);
					}
				});
				mTakePhoImg.mImageSize = mImageSize;
				mTakePhoImg.setQuality(100);
				mTakePhoImg.takePhoto(sdcardTempFile);
	}

	/**
	 * ImagePhotoCommon reports a full path and a short name; the short name becomes the label and
	 * the full path the uploaded file, sent as type 1.
	 */
	public void doTakeVideo(String mImageFileName, File sdcardTempFile){
		phoTool = new ImagePhotoCommon(self,new ImagePhotoCommon.PhoImgCallback() {

			@Override
			public void exec(String imageFullFile, String imageFile) {
				info(imageFile);
				File f_imageFile_1 = new File(imageFullFile);
				callback.onBeforeSend(null,imageFile, f_imageFile_1);
				doSendImageWithThread(imageFile,f_imageFile_1,imageFile,1);
			
			}
		});
		
		phoTool.getVideo(mImageFileName, sdcardTempFile);
	}

	/**
	 * Both custom recorders start with request code 1, the value ImagePhotoChat.onActivityResult
	 * checks, and receive the target file path as the "path" extra.
	 */
	public void doTakeVideo_customer(String mImageFileName, File sdcardTempFile){
		Intent intent = new Intent(context,ActivityVideoRecord.class);
		intent.putExtra("path",sdcardTempFile.getAbsolutePath());
		context.startActivityForResult(intent,1);
	}

	public void doTakeVideo_customer_hor(String mImageFileName, File sdcardTempFile){
		Intent intent = new Intent(context,ActivityVideo_hor.class);
		intent.putExtra("path",sdcardTempFile.getAbsolutePath());
		context.startActivityForResult(intent,1);
	}



	/**
	 * The label is the file's short name; a missing or empty file is skipped without any callback.
	 */
	public void uploadFileToServer(String opid,File file) {
		String imageFile = FileUtils.getShortName(file.getAbsolutePath());

		if (file.exists()&&file.length()>0) {
			if (callback!=null) {
				callback.onBeforeSend(null,imageFile, file);
			}
			doSendImageWithThread(imageFile,file,imageFile,1);

		}
	}


	/**
	 * type 0 sends image/png; type 1 sends audio/amr when the name contains "amr" anywhere, else
	 * video/mp4; any other type sends neither field.
	 */
	protected void doSendImageWithThread(final String imageFile,final File file,String msg,final int type) {
		
		if (file.exists()&&file.length()>0) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// If the file cannot be opened, onAfterSend reports failure at once and no request is
		// made.
		try {
			params.put("fileData", file);
		} catch (FileNotFoundException e) {
			callback.onAfterSend(null,imageFile,file,false);
			return;
		}
		params.put("opid", opid);
		params.put("action", "upfile");
		params.put("actionTime", "" + System.currentTimeMillis());
		
		if (type==0) {
			params.put("type", "image");
			params.put("format", "png");
		}else if(type==1){
			if (imageFile.contains("amr")) {//区别语音和视频
				params.put("type", "audio");
				params.put("format", "amr");
			}else{
				params.put("type", "video");
				params.put("format", "mp4");
			}
		
		}
			
		Log.e("norvotor", "imageFile:" + Const.m_url_file_upload+params.toString());
			
		debug("上传文件  " + Const.m_url_file_upload);
		debug("" + params);
		client.post(Const.m_url_file_upload, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String res = "";
				if (responseBody != null) {
					res = new String(responseBody);
				}
				Log.e("norvotor", "onsuccess:" + res);
				callback.onAfterSend(getFileName(res),imageFile, file,true);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error(imageFile + "上传失败!");
				error.printStackTrace();
				// A failed request still passes its body to getFileName, so a name in the reply
				// reaches onAfterSend along with res=false.
				String res = "";
				if (responseBody != null) {
					res = new String(responseBody);
				}
				Log.e("norvotor", "onFailure:" + res);
				debug(res); //返回日志
				callback.onAfterSend(getFileName(res),imageFile, file,false);
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				super.onProgress(bytesWritten, totalSize);
				// Percent of bytes written: 512 of 2048 gives 25. With totalSize 0 the double
				// division gives NaN, cast to 0, or Infinity, cast to Integer.MAX_VALUE.
				int count = (int) ((bytesWritten * 1.0 / totalSize) * 100);
				Log.d("上传 Progress>>>>>", bytesWritten+" / " + totalSize);
				callback.onUploadProcess(imageFile, file, count);
			}
			
			@Override
			public void onRetry(int retryNo) {
				super.onRetry(retryNo);
				error(retryNo+"-------返回重试次数---------");
			}
			
		});
		}
		else {
			// A missing or empty file is reported as a failure with a null name.
			error("文件不存在:"+imageFile);
			callback.onAfterSend(null,imageFile, file,false);
		}
	}
	
	/**
	 * Returns the data field only when succeed inside status is "1":
	 * {"status":"{'succeed':'1'}","data":"a.png"} gives "a.png", and a success without data gives
	 * an empty string. An empty reply, another succeed value or unparsable JSON gives null.
	 */
	protected String getFileName(String res) {
		String s = null;
		if (res == null || res.length() == 0)
			return s;
		JSONObject json;
		try {
			json = new JSONObject(res);
			String status = json.optString("status");
			// status holds a JSON object encoded as a string, so it is parsed a second time;
			// org.json also accepts its single-quoted form.
			JSONObject json_status = new JSONObject(status);
			String succeed = json_status.optString("succeed");
			if ("1".equals(succeed)) {
				s = getData(json);
			}else{
				// {"status":"{'succeed':'0','error_desc':'业务流程不存在!'}"}
				String error_desc = json_status.optString("error_desc");
				error(error_desc);
			}
		} catch (JSONException e) {
			error(e);
		}
		return s;
	}

	private String getData(JSONObject json) {
		return json.optString("data");
	}

	/**
	 * Writes to standard output as well as to Lg.
	 */
	protected void debug(String msg) {
		System.out.println(msg);
		Lg.debug(msg);
	}
	protected void info(String msg) {
		Lg.info(msg);
	}
	protected void error(String msg){
		Lg.error( msg );
	}
	protected void error(Exception e) {
		Lg.error(e );
	}


	/**
	 * The upload flow reports through these: onBeforeSend before the request, onUploadProcess with
	 * a percentage, and onAfterSend with the server name or null plus the outcome.
	 */
	public interface ICallbackChat {
		void onAfterSend(String path,String imageFile, File file,boolean res);
		void onBeforeSend(String path, String imageFile,File file);
		void onUploadProcess(String msg,File file,int progress);
	}
	


}
