/*
 * Records camera video with microphone audio into an MPEG-4 file behind a SurfaceView preview,
 * saves a JPEG thumbnail on stop, and reports through AudioCallback. CustomCallBack opens the
 * camera, starts the preview and unlocks the camera as the surface appears, and frees everything
 * when the surface goes away. beginRecord needs setAudiFile first. It reopens the camera in
 * initCamera, then builds and starts the MediaRecorder in initRecord; both steps share the camera
 * and mediaRecorder fields. stopRecord releases the recorder, writes the thumbnail next to the
 * video and releases the camera.
 */
package com.torvero.yst.utils.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.torvero.yst.utils.ImageFileUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ScreenUtils;
import com.torvero.yst.utils.XmlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class VideoRecordExUtils implements IVideoRecord {
	public static int mCameraSizeFlag = 0;
	private MediaRecorder mediaRecorder = null; // 录制视频的类
	private SurfaceView surfaceview; // 显示视频的控件
	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by setCameraParams when auto focus is offered; it decides whether autoFocus runs after
	 * the preview starts.
	 */
	boolean isFocus;
    CustomCallBack custCallback;
    boolean isRecord = false;
	/**
	 * Written as "0" through XmlUtils once recording has started.
	 */
	public final static String REC_ERROR_CNT = "recordErrorCnt";
	  
	Context context;
	AudioCallback mAudioCallback; 

	String mFileName;
	File mf_FileName;

	public VideoRecordExUtils(Activity context, SurfaceView surfaceview,AudioCallback callback) {
		super();
		this.context = context;
		this.mAudioCallback = callback;	
		this.surfaceview = surfaceview;
		initVideo();
	}
	
	private void initVideo() {
		surfaceHolder = surfaceview.getHolder();// 取得holder
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        custCallback = new CustomCallBack();  
        surfaceHolder.addCallback(custCallback);  	
	}
	
	
	public class CustomCallBack implements SurfaceHolder.Callback {
		@Override
		public void surfaceCreated(final SurfaceHolder holder) {
			if (camera == null) {
				try {
					camera = Camera.open();
					camera.setDisplayOrientation(90);
					camera.setPreviewDisplay(holder);
				} catch (IOException e) {
					freeCameraResource();
					e.printStackTrace();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			if (camera != null) {
				setCameraParams();
				camera.startPreview();
				if (isFocus) {
					camera.autoFocus(null);
				}
				// Unlocked so that a MediaRecorder can use the camera; freeCameraResource locks it
				// again before release.
				camera.unlock();
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// The recorder is stopped before the camera it uses is released.
				freeRecordResource();// 录制中的先停止并释放
				freeCameraResource();
			}
		}
	}
	
	@Override
	public void setAudiFile(File file) {
		mf_FileName = file;
		mFileName = file.getAbsolutePath();
	}
	
	/* 
	 * 将视频文件的扩展名换成.jpg,作为缩略图路径
	 */
	public String getVideoImageFile(){
		String mFileStr = mf_FileName.getAbsolutePath();
		String mNewFile = mFileStr.substring(0, mFileStr.length() - 4);// ".mp4".length()=4
		// For example, clip.mp4 becomes clip.jpg; four characters are cut whatever the extension
		// is.
		mNewFile += ".jpg";
		return mNewFile;
	}

	@Override
	public void beginRecord() throws Exception {
		// With no output file, only a toast is shown and nothing is thrown.
		if (mf_FileName == null) {
			showMsg("out file is null!");
		}else{
			debug("录制...");
			isRecord = true;
			try {
				initCamera();
			} catch (Exception e) {
				Lg.error(e);
				throw e;
			}
			try {
				initRecord();
	            XmlUtils.saveToXml(context, REC_ERROR_CNT, "0");
			} catch (Exception e) {
	             // stopRecord frees the recorder and camera set up so far, then the cause is
	             // rethrown.
	             stopRecord();
	             Lg.error(e);
				 throw e;
			}
		}
	}
	
	public boolean isRecording(){
		return mediaRecorder != null && isRecord;
	}

	@Override
	public void stopRecord() {
		isRecord = false;
		try {
    		freeRecordResource();
    		// A thumbnail is made only for files over 1000 bytes.
    		if(mf_FileName.exists() && mf_FileName.length() > 1000){
    			String dataPath = mf_FileName.getAbsolutePath();
    			String saveToJpgFile = getVideoImageFile();
    			saveVideoThumbnail(dataPath,saveToJpgFile);
    		}
		} catch (Exception e) {
			Lg.error(e);
		}	
		// It sits outside the try, so the camera is released even when the thumbnail step fails.
		freeCameraResource();
	}
	
	

	/**
	 * 文件过小则删除并回调失败,否则回调成功
	 */
	@Override
	public void onSend(int playCnt) {
		debug("  send message:" + mFileName);

		long size = mf_FileName.length();

		debug("  size=" + size);
		// A file of 1126 bytes or less is rejected, and its size is passed to onFailed.
		if (size < 1126.4) {
			debug("file is too small, size<" + (1126.4));
			mf_FileName.deleteOnExit();

			if (mAudioCallback != null)
				mAudioCallback.onFailed("file size is too small,size="+size);

		} else {
			mAudioCallback.onSucess(mFileName, playCnt - 1);
		}
	}
	
	
	/**
	 * 相机初始化
	 * 
	 * @throws Exception
	 */
	@SuppressWarnings("deprecation")
	private synchronized void initCamera() throws Exception {
		if (camera != null) {
			freeCameraResource();
		}
		try {
			// Camera.open() throws when the camera is busy or unavailable; the failure is wrapped
			// in a checked Exception.
			camera = Camera.open();
		} catch (Exception e) {
			Lg.error(e);
			showMsg("相机打开失败，需要重启手机哦!");
			throw new Exception(e);
		}
		try {
			setCameraParams();
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			
            if(isFocus){ 
            	camera.autoFocus(null);
            }
			camera.unlock();
		} catch (Exception e) {
			Lg.error(e);
			freeCameraResource();
			showMsg("相机启动失败!");
            throw new Exception(e);
		}
	}

	/***
     * 释放摄像资源
     */
    private void freeCameraResource() {
        if (camera != null) {
        	try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				// lock() takes back the camera that was unlocked for MediaRecorder, before
				// release.
				camera.lock();
				camera.release();
				camera = null;
			} catch (Exception e) {
				Lg.error(e);
				camera.release();
				camera = null;
			}
        }
    }
    
    /** 
     * 停止录制并释放录制资源
     */ 
    private void freeRecordResource() {
		if (mediaRecorder != null) {
			try {
				// stop() throws when no data has been recorded yet, but reset and release still
				// follow.
				mediaRecorder.stop();
			} catch (Exception e) {
				Lg.error(e);
			}
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
		}
    }
	
	/** 
     * 设置摄像头的各项参数</br> 
     */
	public void setCameraParams() {

		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes.contains("auto")) {
				isFocus = true;
				// Continuous video focus is preferred; plain auto focus is the fallback.
				params.setFocusMode(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
						? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO);
            }
            params.set("orientation", "portrait");
		    
			camera.setParameters(params);
		}
	}
    
    

    /** 
     * 录像主控</br> 
     *  
     * @throws Exception 
     */ 
    private synchronized void initRecord() throws Exception{
		if (mediaRecorder != null) {
			freeRecordResource();
		}
		mediaRecorder = new MediaRecorder();
		mediaRecorder.setCamera(camera);
		mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
		// Sources come before the output format, encoders after it, and the output file before
		// prepare(); MediaRecorder accepts only this order.
		mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 视频源
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); // 录音源为麦克风
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
        
        mediaRecorder.setVideoFrameRate(16); // 帧数
        
		int mHeight = ScreenUtils.getInstance((Activity)context).getHeight();
		debug("screen Height:"+ mHeight);
		// Height in pixels: a screen 1280 pixels high records 640x480, and one 800 pixels high
		// records 480x360.
		if(mHeight>800){
	        mediaRecorder.setVideoSize(640,480); // 视频尺寸
	        
		}else{
	        mediaRecorder.setVideoSize(480, 360); // 视频尺寸
		}

        mediaRecorder.setOutputFile(mf_FileName.getAbsolutePath()); // 存储文件
        mediaRecorder.prepare();
        try{
        	mediaRecorder.start();
        }catch(Exception e){
        	// The camera and preview are detached before release, and the surface callback is
        	// removed so that later surface events do not reopen the camera.
        	mediaRecorder.setCamera(null);
        	mediaRecorder.setPreviewDisplay(null);
        	mediaRecorder.release();
        	mediaRecorder = null;
        	surfaceHolder.removeCallback(custCallback);
    		freeCameraResource();
			throw e;
        }
		// onStart runs synchronously on the thread that called beginRecord.
		if (mAudioCallback != null)
			mAudioCallback.onStart();
    
	}
	
	
	/** 
     * 取视频第1秒的帧,旋转后保存为jpg缩略图
     */ 
    @SuppressLint("NewApi")
	public static void saveVideoThumbnail(String dataPath,String saveToJpgFile) {
    	try {
    		File file = new File(dataPath);
    		if (file.exists()) {
    			if(file.length()==0) return;
    			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    			retriever.setDataSource(dataPath);
    			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长单位为毫秒
    			int durationSec = Integer.valueOf(time)/1000;
    			for(int i=1;i<=1;i++){//只取第1秒的帧
        			Bitmap bitmap_tmp = retriever.getFrameAtTime(1000*1000*(i),MediaMetadataRetriever.OPTION_CLOSEST_SYNC);// 第i秒(单位为微秒)
        			// OPTION_CLOSEST_SYNC takes the key frame nearest 1,000,000 µs; a null frame
        			// means no thumbnail is written.
        			if(bitmap_tmp == null) continue;
        			Bitmap bitmap;
        			try{
						// If rotation throws, the unrotated frame is saved instead.
						bitmap = ImageFileUtils.rotateBitmap(bitmap_tmp,-90);
        			}catch(Exception e){
        				Lg.error(e);
        				bitmap = bitmap_tmp;
        			}
        			FileOutputStream fos = null;
    				try {
						fos = new FileOutputStream(saveToJpgFile);
					
						if (bitmap != null) {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						} else {
							bitmap_tmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
						}
						Lg.debug("图片缩图保存到:"+saveToJpgFile);
						
					} catch (Exception e) {
						Lg.error(e);
					}finally{
						if(fos!=null)
							try {
								fos.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
					}
    			}
    			retriever.release();
    		}
    	} catch (Throwable ex) {
			// Any Throwable, checked ones included, reaches the caller unchanged; this covers a
			// missing duration that makes Integer.valueOf throw.
			throw sneakyRethrow(ex);
		}
    }
	
	protected void showMsg(String string) {
		Toast.makeText(context, string, Toast.LENGTH_LONG).show();
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}

	protected void error(Exception e) {
		Lg.error(e);
	}

	// 原样抛出任意异常,无需声明
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is needed; the
		// method never returns normally.
		throw (T) thrown;
	}
	
	public interface AudioCallback {
		public abstract void onStart() ;
		public abstract void onFailed(String message) ;
		public abstract void onSucess(String filename,int playCnt) ;
	}

}
