/*
 * Implements push-to-talk voice messages for the Activity passed in. A press on the centre button
 * starts recording, and a one-second Handler tick updates the centred overlay. Release stops and
 * sends, while cancel stops and deletes the file. AudioRecordUtils reports a finished file, and
 * its seconds are stored in mSoundTimes by absolute path before ImagePhotoUpload uploads it. The
 * upload callbacks read those seconds to build the ChatProtocol.CHAT_PRO_AUDIO text for
 * ICallbackAudio, and mRecording pairs each start with one stop.
 */
package com.torvero.android.yst.ui.chat.chatcs;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.audio.AudioRecordUtils;
import com.torvero.yst.xmpp.ChatProtocol;

import java.io.File;
import java.util.HashMap;

/**
 * 按住说话：按下 btn_audio_center 开始录音，松开后上传语音并发送。
 * 页面必须已 setContentView（含 btn_audio_center）。
 */
public class AudioSoundChat {

	public interface ICallbackAudio {
		void onBeforeSend(String msg, File file, int soundTime);
		void onAfterSend(String msg, File file, int soundTime, boolean sendOK);
		void onUploadProcess(String path, File file, int percent);
	}

	Activity context;
	String opid;
	ICallbackAudio callback;

	AudioRecordUtils mRecord;
	ImagePhotoUpload mUpload;
	/**
	 * Bound to the constructing thread's Looper, so build this object on the UI thread, because
	 * mTick changes txt_audio.
	 */
	Handler mHandler = new Handler();

	/** 录音开始时为 1，每过一秒加 1 */
	int mPlayCnt = 0;
	boolean mRecording = false;
	File mFile;
	/** 语音文件 -> 秒数(上传回调时用) */
	HashMap<String, Integer> mSoundTimes = new HashMap<String, Integer>();

	View mAudioDialog;
	TextView txt_audio;

	public AudioSoundChat(Activity context, String opid, ICallbackAudio callback) {
		this.context = context;
		this.opid = opid;
		this.callback = callback;
		mRecord = new AudioRecordUtils(context, getRecordCallback());
		mUpload = new ImagePhotoUpload(context, getUploadCallback(), opid);
		initDialog();
		context.findViewById(ResUtils.getId(context, "btn_audio_center")).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					startRecord();
					break;
				case MotionEvent.ACTION_UP:
					stopRecord(true);
					break;
				case MotionEvent.ACTION_CANCEL:
					stopRecord(false);
					break;
				}
				// Returning true consumes ACTION_DOWN, which lets the view receive the following
				// ACTION_UP or ACTION_CANCEL.
				return true;
			}
		});
	}

	/** 录音提示框，盖在页面中间 */
	private void initDialog() {
		mAudioDialog = LayoutInflater.from(context).inflate(ResUtils.getLayoutId(context, "yst_include_chatnew_dailog_audio"), null);
		txt_audio = (TextView) mAudioDialog.findViewById(ResUtils.getId(context, "txt_audio"));
		mAudioDialog.setVisibility(View.GONE);
		// Added as an extra child of the content area, so it floats over the page without taking
		// layout space.
		context.addContentView(mAudioDialog, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	private void showDialog(boolean show) {
		if (show) {
			mAudioDialog.setVisibility(View.VISIBLE);
			mAudioDialog.startAnimation(AnimationUtils.loadAnimation(context, ResUtils.getAnimId(context, "yst_audio_in")));
		} else if (mAudioDialog.getVisibility() == View.VISIBLE) {
			mAudioDialog.startAnimation(AnimationUtils.loadAnimation(context, ResUtils.getAnimId(context, "yst_audio_out")));
			mAudioDialog.setVisibility(View.GONE);
		}
	}

	private Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (mRecording) {
				mPlayCnt++;
				// Shows mPlayCnt - 1, the whole seconds elapsed: the first tick, one second in,
				// raises 1 to 2 and shows 1.
				txt_audio.setText("松开 发送  " + (mPlayCnt - 1) + "\"");
				// Reposts only while mRecording is true, so clearing the flag ends the loop even
				// with a tick already queued.
				mHandler.postDelayed(this, 1000);
			}
		}
	};

	protected void startRecord() {
		if (mRecording) {
			return;
		}
		mRecording = true;
		mPlayCnt = 1;
		// A millisecond timestamp name gives each recording its own file.
		mFile = new File(Const.getProjectPath(context), System.currentTimeMillis() + ".amr");
		mRecord.setAudiFile(mFile);
		mRecord.beginRecord();
		txt_audio.setText("松开 发送");
		showDialog(true);
		mHandler.postDelayed(mTick, 1000);
	}

	/**
	 * send 为 true 时发送(太短的录音由 AudioRecordUtils 丢弃)
	 */
	protected void stopRecord(boolean send) {
		if (!mRecording) {
			return;
		}
		mRecording = false;
		// Removing the tick first keeps mPlayCnt fixed after release. For example, on release at
		// 3.5 s, ticks at 1, 2 and 3 s leave mPlayCnt at 4, the overlay showed 3, and onSend
		// receives 4.
		mHandler.removeCallbacks(mTick);
		showDialog(false);
		mRecord.stopRecord();
		if (send) {
			mRecord.onSend(mPlayCnt);
		} else {
			mFile.delete();
		}
	}

	private AudioRecordUtils.AudioCallback getRecordCallback() {
		return new AudioRecordUtils.AudioCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFailed() {
				Lg.debug("录音失败或太短");
			}

			@Override
			public void onSucess(String id, String filename, int playCnt) {
				File file = new File(filename);
				// Keyed by absolute path, the same key the upload callbacks use to read the value
				// and later remove it.
				mSoundTimes.put(file.getAbsolutePath(), playCnt);
				mUpload.uploadFileToServer(opid, file);
			}
		};
	}

	private ImagePhotoUpload.ICallbackChat getUploadCallback() {
		return new ImagePhotoUpload.ICallbackChat() {
			@Override
			public void onBeforeSend(String path, String imageFile, File file) {
				int secs = getSoundTime(file);
				callback.onBeforeSend(String.format(ChatProtocol.CHAT_PRO_AUDIO, file.getAbsolutePath(), secs), file, secs);
			}

			@Override
			public void onUploadProcess(String msg, File file, int progress) {
				callback.onUploadProcess(msg, file, progress);
			}

			@Override
			public void onAfterSend(String path, String imageFile, File file, boolean res) {
				// 上传失败时没有服务器地址，用本地路径
				String url = path != null ? path : file.getAbsolutePath();
				int secs = getSoundTime(file);
				// Dropping the entry once the result arrives keeps mSoundTimes from growing with
				// each message.
				mSoundTimes.remove(file.getAbsolutePath());
				callback.onAfterSend(String.format(ChatProtocol.CHAT_PRO_AUDIO, url, secs), file, secs, res);
			}
		};
	}

	private int getSoundTime(File file) {
		Integer secs = mSoundTimes.get(file.getAbsolutePath());
		// A file with no stored entry gives 0 seconds.
		return secs == null ? 0 : secs;
	}
}
