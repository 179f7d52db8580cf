/*
 * Records microphone audio to a 3GP file with AMR-NB encoding on a background thread and reports
 * through AudioCallback. beginRecord sets isRecord and starts a worker thread. The worker builds
 * the MediaRecorder if needed, prepares and starts it, then posts to a Handler so that vibration
 * and onStart run on the thread that called beginRecord. If stopRecord runs before the recorder
 * has started, the worker sees isRecord cleared after start() and stops it itself. onSend then
 * judges the finished file by its size.
 */
package com.torvero.yst.utils.audio;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.widget.Toast;

import com.torvero.yst.utils.Lg;

import java.io.File;

public class AudioRecordUtils implements com.torvero.yst.utils.video.IVideoRecord {
	
	MediaRecorder mRecorder = null;
	// 录音中(beginRecord 到 stopRecord); 录音机开始前就停止时, 工作线程据此停止
	volatile boolean isRecord = false;
	
	/**
	 * Shared by every instance; it guards only the creation of mRecorder in the worker thread.
	 */
	public static final Object lock1 = new Object();
	
	Context context;
	AudioCallback mAudioCallback; 
	
	String mFileName;
	File mf_FileName;
	
	public AudioRecordUtils(Activity context,AudioCallback callback) {
		super();
		this.context = context;
		this.mAudioCallback = callback;	
	}

	@Override
	public void setAudiFile(File file) {
		mf_FileName = file;
		this.mFileName = file.getAbsolutePath();
	}

	@Override
	public void beginRecord() {
		debug("录制声音...");
		isRecord = true;
		startAudio();
	}

	@Override
	public synchronized void stopRecord() {
		isRecord = false;
		if (mRecorder != null) {
			try {
				mRecorder.stop();//throw java.lang.IllegalStateException if it is called before start()
				mRecorder.release();
				mRecorder = null;
				debug("停止录音!");
			} catch (Exception e) {
				Lg.error(e);
				// 录音太短时 stop() 抛出异常, 仍释放录音机和麦克风
				mRecorder.release();
				mRecorder = null;
			}
		}
	}

	@Override
	public void onSend(int playCnt) {
		debug("  send message:" + mFileName);

		long size = mf_FileName.length();

		debug("  size=" + size);
		// length() counts whole bytes, so a file of 1126 bytes fails and one of 1127 bytes passes.
		if (size < 1126.4) {
			debug("file is too small, size<" + (1126.4));
			mf_FileName.deleteOnExit();

			if (mAudioCallback != null)
				mAudioCallback.onFailed();

		} else {
			// The id is null here and the count is lowered by one, so playCnt 3 is reported as 2.
			mAudioCallback.onSucess(null, mFileName, playCnt - 1);
		}
	}
	

	public void playVibrator() {
		playVibrator(200);
	}

	public void playVibrator(int minsec) {
		Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		// vibrate takes milliseconds, so the no-argument overload vibrates for 200 ms.
		vib.vibrate(minsec);
	}

	/**
	 * 开始获取音频
	 */
	private void startAudio() {
		// Built on the calling thread, so beginRecord needs a thread with a Looper; the worker
		// reports what 0 on start and what 1 on failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 录音已开始,振动提示

					playVibrator();
					
					if (mAudioCallback != null)
						mAudioCallback.onStart();
					break;

				case 1:
					showMsg("录音失败,请重新打开程序!");
					if (mAudioCallback != null)
						mAudioCallback.onFailed();

					break;
				}
			}
		};

		Thread thread = new Thread() {
			@Override
			public void run() {

				try {

					// Checked again inside the lock so that two workers started close together
					// build only one recorder.
					if (mRecorder == null) {
						synchronized (AudioRecordUtils.lock1) {
							if (mRecorder == null) {
								newMediaRec();
							}
						}
					}
        	        
					// MediaRecorder needs the output file before prepare() and prepare() before
					// start(), or it throws IllegalStateException.
					mRecorder.setOutputFile(mf_FileName.getAbsolutePath());
					mRecorder.prepare();
					mRecorder.start();
					if (!isRecord) {// 录音机开始前已停止
						stopRecord();
						return;
					}

					handler.sendMessage(handler.obtainMessage(0, null));

				} catch (Exception ex) {
					// Released and cleared so the next beginRecord builds a fresh recorder.
					if (mRecorder != null)
						mRecorder.release();
					mRecorder = null;
					Lg.error(ex);
					handler.sendMessage(handler.obtainMessage(1, ex.toString()));
				}

			}
		};
		thread.start();
	}

	protected void newMediaRec() {
		// Source, then output format, then encoder: MediaRecorder rejects these calls in any other
		// order.
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(android.media.MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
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
	
	public interface AudioCallback {
		public abstract void onStart() ;
		public abstract void onFailed() ;
		public abstract void onSucess(String id,String filename,int playCnt) ;
	}
}
