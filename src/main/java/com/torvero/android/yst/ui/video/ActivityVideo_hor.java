/*
 * Full-screen landscape video recording screen: it records into the file named by the required
 * "path" extra, runs a countdown of up to nine one-second ticks while recording, then opens
 * ActivityVideoRecordPreView on that file. Clicks on the start button toggle VideoRecordUtils and
 * launch setPlayTimes, whose background thread posts messages to two UI-thread handlers that swap
 * the time image and blink the status indicator. The timer ends either by running out or when a
 * click clears isPlaying; its final message calls stopRec. When the preview answers request 1 with
 * data, the screen returns the tick count and file name with RESULT_OK.
 */
package com.torvero.android.yst.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.video.VideoRecordUtils;

import java.io.File;

/**
 * 媒体录制
 */
public class ActivityVideo_hor extends Activity {
	
	private Animation mAnimationRight;
	
    /**
     * Start value of the countdown; the loop runs for counts 8 down to 0, nine ticks of about one
     * second each (two 500 ms sleeps).
     */
    private final static int CONST_TOTAL_TIMES = 8; 
	private Button start, btn_back;
	private ImageView iv_play_time;
	private View iv_play_status;
	/**
	 * Handed to VideoRecordUtils in init; every method is empty, so screen state is driven only by
	 * the click handlers and the timer thread.
	 */
	VideoRecordUtils.AudioCallback callback = new VideoRecordUtils.AudioCallback() {
		
		@Override
		public void onStart() {
		}
		
		@Override
		public void onSucess(String mFileName , int playTimes) {
		}
		
		@Override
		public void onFailed(String err) {
		}
	};
	String mFileName ;
	/**
	 * Ticks elapsed in the current recording, written by the timer thread and returned as the
	 * "times" extra.
	 */
	private int mPlayTimes = 1;
	VideoRecordUtils video;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);

		ActivityVideo_hor.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 改成横屏
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_video_hor"));
		
		// The same path serves as the recorder's output file, the preview's input and the returned
		// "fileName".
		mFileName = getIntent().getStringExtra("path");
		if (mFileName == null || mFileName.length() == 0 ) {
			showMsg("path 没定义");
			finish();
			return;
		}
		init(); 
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here gives each return to the screen the first time image and a counter back
		// at 1.
		iv_play_time
		.setImageResource(ResUtils.getDrawableId(getApplicationContext(), "yst_chat_video_time_08"));
		this.mPlayTimes = 1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		video.stopRecord();
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	/**
	 * Must run after setContentView, since every view is looked up by resource name in the
	 * inflated layout; the recorder is created last, bound to the SurfaceView and to the output
	 * file.
	 */
	private void init() {
		start = (Button) findViewById(getId("start"));
		btn_back = (Button) findViewById(getId("yst_back_hor"));
		
		start.setOnClickListener(new RecordClickListener());
		btn_back.setOnClickListener(new RecordClickListener());
		iv_play_time = (ImageView) findViewById(getId("iv_play_time"));
		iv_play_status = findViewById(getId("iv_play_status"));
		start.setBackgroundResource(getDrawableId("yst_chat_video_start"));
		
		mAnimationRight = AnimationUtils.loadAnimation(ActivityVideo_hor.this, ResUtils.getAnimId(getApplicationContext(),"yst_txt_ver"));
		mAnimationRight.setFillAfter(true);
		
		start.setAnimation(mAnimationRight);

		SurfaceView surfaceview = (SurfaceView) findViewById(getId("surfaceview"));
		video = new VideoRecordUtils(this, surfaceview, callback);
		video.setAudiFile(new File(mFileName));
	}
	
	public int getId(String id){
		return ResUtils.getId(this, id);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the preview started by stopRec; only a reply carrying data returns the
		// result and closes this screen, otherwise the recording screen stays open.
		switch (requestCode) {
		case 1:
			if(data != null){
				setReturnValue();
				this.finish();
			}
			break;
		default:
			break;
		}
	}

	private void setReturnValue(){
		Intent intent = new Intent();
		intent.putExtra("times", this.mPlayTimes);
		intent.putExtra("fileName", mFileName);
		setResult(RESULT_OK,intent);
	}
	
	/**
	 * 停止录制
	 */
	protected void stopRec() {
		// A missing or zero-length file means nothing was recorded, so the screen closes without
		// setting a result instead of opening the preview.
		File file = new File(mFileName);
		if (!file.exists() || file.length()==0) {
			this.finish();
			return ;
		}
		Intent intent = new Intent(this,ActivityVideoRecordPreView.class);
		intent.putExtra("path", mFileName);
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 记录播放时间
	 */
	private void setPlayTimes(){
		final int no = ++mCountNo; // 停止后马上再开始时, 旧的倒计时线程见到新编号就退出
		// 记录播放次数：把播放次数显示在播放次数图像上，并记录下来。

		final Handler handler = new Handler() {
			// Message 0 reads mPlayTimes when handled, not when sent: 1 shows time_08, 2 shows
			// time_07, down to 8 showing time_01; any other value, such as 9 after the last tick,
			// leaves the image unchanged. Message 1 from a failed sleep matches no branch.
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					if(isPlaying){
						if (mPlayTimes == 1) {
							iv_play_time.setImageResource(getDrawableId("yst_chat_video_time_08"));
						} else if (mPlayTimes == 2) {
							iv_play_time
									.setImageResource(getDrawableId("yst_chat_video_time_07"));
						} else if (mPlayTimes == 3) {
							iv_play_time
									.setImageResource(getDrawableId("yst_chat_video_time_06"));
						} else if (mPlayTimes == 4) {
							iv_play_time
									.setImageResource(getDrawableId("yst_chat_video_time_05"));
						} else if (mPlayTimes == 5) {
							iv_play_time
									.setImageResource(getDrawableId("yst_chat_video_time_04"));
						} else if (mPlayTimes == 6) {
							iv_play_time
									.setImageResource(getDrawableId("yst_chat_video_time_03"));
						} else if (mPlayTimes == 7) {
							iv_play_time
									.setImageResource(getDrawableId("yst_chat_video_time_02"));
						} else if (mPlayTimes == 8) {
							iv_play_time
									.setImageResource(getDrawableId("yst_chat_video_time_01"));
						}
					}
				}else if(msg.what == 2 && !isFinishing()){
					// Sent once the timer loop ends, whether by timeout or because isPlaying was
					// cleared.
					// A screen already closed by back opens no preview.
					stopRec();
				}
			}
		};
		final Handler handler_redstatus = new Handler() {
			
			// Message 0 shows the recording indicator; any other code hides it.
			public void handleMessage(Message msg) {
				if(msg.what==0){
					iv_play_status.setVisibility(View.VISIBLE);
				}else{
					iv_play_status.setVisibility(View.GONE);
				}
				
			}
		};
		new Thread() {
			@Override
			public void run() { 
				isPlaying = true;
				int cnt_status = 0;
				int cnt = CONST_TOTAL_TIMES;
				// Three ways out: the count passes below 0, a click clears isPlaying, or a newer
				// setPlayTimes call has bumped mCountNo.
				while( cnt >= 0 && isPlaying && no == mCountNo){
					handler.sendMessage(handler.obtainMessage(0, cnt + ""));
					cnt--;
					// After the first tick cnt is 7, so mPlayTimes is 1; after the last tick cnt
					// is -1, so a full run leaves mPlayTimes at 9.
					mPlayTimes = CONST_TOTAL_TIMES - cnt;
					
					try {
						
						// the indicator blinks on the parity of the count before incrementing
						cnt_status++;
						// cnt_status is odd after the first increment and even after the second in
						// every tick, so the indicator is shown for the first 500 ms and hidden
						// for the second.
						if(cnt_status%2!=0){
							handler_redstatus.sendMessage(handler.obtainMessage(0, cnt_status));
						}else{
							handler_redstatus.sendMessage(handler.obtainMessage(1, cnt_status));
						}
						Thread.sleep(500);
						cnt_status++;
						if(cnt_status%2!=0){
							handler_redstatus.sendMessage(handler.obtainMessage(0, cnt_status));
						}else{
							handler_redstatus.sendMessage(handler.obtainMessage(1, cnt_status));
						}
						Thread.sleep(500);
					} catch (Exception e) {
						Lg.error(e);
						// The loop keeps going after a failed sleep; the handler drops this what-1
						// message.
						handler.sendMessage(handler.obtainMessage(1, e.toString()));
					}
				}
				// A superseded thread exits silently so it cannot call stopRec for the newer
				// recording.
				if (no != mCountNo) return;
				handler.sendMessage(handler.obtainMessage(2, cnt + ""));  
				
			}
		}.start();
	}
	private boolean isPlaying = false;
	private volatile int mCountNo = 0;

	
	/**
	 * One listener class serves both buttons, telling them apart by view identity.
	 */
	class RecordClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v == start) {
				// Stopping clears isPlaying only; the timer notices within about a second, posts
				// message 2, and stopRec then opens the preview.
				if (video.isRecording()) {
					video.stopRecord();
					start.setBackgroundResource(getDrawableId("yst_chat_video_start"));
					isPlaying = false;
				} else {
					video.beginRecord();
					start.setBackgroundResource(getDrawableId("yst_chat_video_pause"));
					setPlayTimes();
				}
			} else if (v == btn_back) {
				// Back stops any recording and finishes at once; the timer's later message 2 then
				// finds the activity finishing and skips the preview.
				if (video.isRecording()) {
					video.stopRecord();
					start.setBackgroundResource(getDrawableId("yst_chat_video_start"));
					isPlaying = false;
					finish();
				}else{
					finish();
				}
			}
		}
		
	}
	
	protected int getDrawableId(String name) {
		return ResUtils.getDrawableId(this, name);
	}
	
	private void showMsg(String text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

}
