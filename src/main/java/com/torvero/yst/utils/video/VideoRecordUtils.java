package com.torvero.yst.utils.video;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.torvero.yst.utils.Lg;

import java.io.File;
import java.io.IOException;

public class VideoRecordUtils implements IVideoRecord, SurfaceHolder.Callback {

	File mf_FileName;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediarecorder = null;
	private SurfaceView surfaceview;
	boolean isPlay = false;// 是否播放

	Activity context;
	String mFileName;

	public interface AudioCallback {
		void onStart();

		void onFailed(String msg);

		void onSucess(String fileMp3Name, int playCnt);
	}

	AudioCallback mAudioCallback;

	public VideoRecordUtils(Activity context, SurfaceView surfaceview,
			AudioCallback mAudioCallback) {
		this.context = context;
		this.mAudioCallback = mAudioCallback;
		this.surfaceview = surfaceview;
		initVideo();
	}

	private void initVideo() {
		SurfaceHolder holder = surfaceview.getHolder();
		holder.addCallback(this);
		// setType必须设置，要不出错.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void setAudiFile(File f) {
		this.mf_FileName = f;
		this.mFileName = mf_FileName.getAbsolutePath();
	}

	public String getVideoImageFile() {
		String dataPath = mf_FileName.getAbsolutePath();
		// Drops the last four characters and appends ".jpg", so the output file must end in a
		// four-character extension with its dot. Example: "/sdcard/v1.3gp" becomes
		// "/sdcard/v1.jpg".
		return dataPath.substring(0, dataPath.length() - 4) + ".jpg";
	}

	public void beginRecord() {
		if (mf_FileName == null) {
			showMsg("out file is null!");
		} else if (!isPlay) {// 已在录制(或正在开始)时不再开一个
			debug("录制...");
			isPlay = true;
			// The recorder opens the camera itself through VideoSource.CAMERA, so the preview
			// camera is released before recording starts.
			freeCameraResource();// 释放照相机
			startAudio();
		}
	}

	public boolean isRecording() {
		// Both must hold. The worker thread's failure path clears the recorder and the flag
		// together.
		return mediarecorder != null && isPlay;
	}

	public synchronized void stopRecord() {
		isPlay = false;
		// 录制完成停止MediaRecorder
		if (mediarecorder != null) {
			try {
				mediarecorder.stop();
				mediarecorder.release();
				mediarecorder = null;
				// A thumbnail is saved only for a file larger than 1000 bytes.
				if (mf_FileName.exists() && mf_FileName.length() > 1000) {
					// 保存视频截图
					{
						String dataPath = mf_FileName.getAbsolutePath();
						String saveToJpgFile = getVideoImageFile();
						VideoRecordExUtils.saveVideoThumbnail(dataPath,
								saveToJpgFile);
					}
				}
				debug("录制停止!");
			} catch (Exception e) {
				error(e);
				// stop() 失败(如几乎没录到数据)时仍释放录像机
				if (mediarecorder != null) {
					mediarecorder.release();
					mediarecorder = null;
				}
			}
		}
	}

	public void onSend(int playCnt) {
		debug("  send message:" + mFileName);

		long size = mf_FileName.length();
		debug("  size=" + size);
		// The long size is compared as a double against 1126.4 (1.1 × 1024). Anything smaller is
		// marked for deletion when the VM exits and reported through onFailed.
		if (size < 1126.4) {// 太小的文件
			debug("file is too small, size<" + 1126.4);
			mf_FileName.deleteOnExit();
			if (mAudioCallback != null) {
				mAudioCallback.onFailed("file size is too small,size="
						+ size);
			}
			return;
		}
		// The callback receives one less than playCnt. For example, 3 arrives as 2.
		mAudioCallback.onSucess(mFileName, playCnt - 1);
	}

	public static final Object lock1 = new Object();

	private void startAudio() {

		// This Handler binds to the calling thread's Looper, so onStart and onFailed run on that
		// thread, not on the worker below.
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.what == 0) {
					if (mAudioCallback != null) {
						mAudioCallback.onStart();
					}
				} else {
					showMsg("失败,请重新打开程序!");
					if (mAudioCallback != null) {
						mAudioCallback.onFailed("" + msg.obj);
					}
				}
			};
		};

		Thread t = new Thread() {
			public void run() {
				try {
					// Double-checked creation under lock1 keeps two overlapping starts from each
					// building a recorder.
					if (mediarecorder == null) {
						synchronized (lock1) {
							if (mediarecorder == null) {
								newMediaRec();
							}
						}
					}
					mediarecorder.setOutputFile(mf_FileName.getAbsolutePath());
					mediarecorder.prepare();
					mediarecorder.start();
					if (!isPlay) {// 录像机开始前已停止
						stopRecord();
						return;
					}
					handler.sendMessage(handler.obtainMessage(0, ""));
				} catch (Exception e) {
					// Releasing and resetting both fields makes isRecording() false. The exception
					// text reaches onFailed through msg.obj.
					if (mediarecorder != null)
						mediarecorder.release();
					mediarecorder = null;
					isPlay = false;
					error(e);
					handler.sendMessage(handler.obtainMessage(1, "" + e));
				}
			};
		};
		t.start();
	}

	/**
	 * new MediaRecorder
	 */
	protected void newMediaRec() {
		// surfaceHolder must already be set by surfaceCreated or surfaceChanged.
		mediarecorder = new MediaRecorder();
		mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());
		mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		// 这两项需要放在setOutputFormat之前
		mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		// Android's MediaRecorder needs size, frame rate and encoders set after setOutputFormat
		// and before prepare.
		mediarecorder.setVideoSize(176, 144);
		mediarecorder.setVideoFrameRate(15);
		mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mediarecorder.setMaxDuration(10 * 1000);// 设置最大录像时间为10s
		// 2 × 1024 × 1024 = 2,097,152 bits per second.
		mediarecorder.setVideoEncodingBitRate(2 * 1024 * 1024);
	};

	/**
	 * 实现surfaceChanged方法
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w,
			int h) {
		this.surfaceHolder = surfaceholder;
		if (camera != null) {
			setCameraParams();
			// 如果camera不为null，就设置参数
			camera.startPreview();
			// 启动相机预览
			if (isFocus) {
				camera.autoFocus(null);
			}
			// Unlocking after preview lets MediaRecorder take the camera. freeCameraResource calls
			// lock() again before release.
			camera.unlock();
		}
	}

	boolean isFocus;
	private Camera camera;

	/**
	 * 实现surfaceCreated方法
	 */
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		surfaceHolder = surfaceholder;
		if (camera == null) {
			try {
				camera = Camera.open();
				camera.setPreviewDisplay(surfaceholder);
				// 通过SurfaceView显示取景画面
			} catch (IOException e) {
				freeCameraResource();
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Once the surface is gone, the recording is stopped and released and the camera is freed.
		// Recording needs a fresh surface.
		surfaceview = null;
		surfaceHolder = null;
		stopRecord();
		if (camera != null)
			freeCameraResource();
	}

	public void setCameraParams() {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			// isFocus becomes true only when "auto" is listed. It gates the autoFocus call in
			// surfaceChanged.
			if (parameters.getSupportedFocusModes().contains("auto")) {
				isFocus = true;
				parameters.setFocusMode(parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)
						? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO : Camera.Parameters.FOCUS_MODE_AUTO);
			}

			parameters.set("orientation", "portrait");
			camera.setParameters(parameters);
		}
	}

	private void freeCameraResource() {
		if (camera != null) {
			try {
				camera.setPreviewCallback(null);
				camera.stopPreview();
				camera.lock();
				camera.release();
				camera = null;
			} catch (Exception e) {
				// Even if stopping the preview fails, the camera is still released and cleared.
				error(e);
				camera.release();
				camera = null;
			}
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
}
