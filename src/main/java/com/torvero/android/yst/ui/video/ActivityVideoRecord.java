/*
 * Records a short video into the file named by the "path" extra, using VideoRecordExUtils to draw
 * on a SurfaceView. The start button toggles recording. To start, it tries camera size settings 0
 * to 3 in turn, building a new recorder after each failure. Once recording starts, a background
 * countdown from 8 updates a seconds label and blinks a status indicator. When the countdown ends
 * or is stopped, ActivityVideoRecordPreView opens for the same file with request code 1. If the
 * preview comes back with data, this activity returns "times" and "fileName" to its own caller and
 * closes.
 */
package com.torvero.android.yst.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.video.VideoRecordExUtils;

import java.io.File;

public class ActivityVideoRecord extends Activity {
	String mFileName;
	/**
	 * All three callbacks are empty, so this activity tracks recording only through isRecording()
	 * and its own countdown.
	 */
	VideoRecordExUtils.AudioCallback callback = new VideoRecordExUtils.AudioCallback() {
		public void onStart() {
		}

		@Override
		public void onSucess(String fName,int times) {
		}

		@Override
		public void onFailed(String msg) {

		}
	};

	VideoRecordExUtils video;
	SurfaceView surfaceview;
	private Button start;
	private TextView play_times;
	private View iv_play_status;

	/**
	 * Length of the countdown in seconds; the label shows 8 down to 0, one step per second.
	 */
	private static final int CONST_TOTAL_TIMES = 8;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//无标题栏
		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_video_record"));

		mFileName = getIntent().getStringExtra("path");
		if (mFileName == null || mFileName.length() == 0) {
			showMsg("path 没定义");
			finish();
			return;
		}
		init();
	}

	private void showMsg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	private void init() {

		start = (Button) findViewById(getId("start"));
		start.setOnClickListener(new RecordClickListener());
		play_times = (TextView) findViewById(getId("play_times"));
		iv_play_status = findViewById(getId("iv_play_status"));

		surfaceview = (SurfaceView) findViewById(getId("surfaceview"));

		video = new VideoRecordExUtils(this, surfaceview, callback);
		video.setAudiFile(new File(mFileName));
	}

	public int getId(String id) {
		return ResUtils.getId(this, id);
	}

	class RecordClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (v == start) {
				if (video.isRecording()) {
					video.stopRecord();
					start.setBackgroundResource(ResUtils.getDrawableId(getApplicationContext(), "yst_chat_video_start"));
					// Clearing isPlaying ends the countdown loop at its next check. That thread
					// still sends message 2, so stopping by hand also opens the preview within
					// about a second.
					isPlaying = false;
				} else {
				    try{
				        // mCameraSizeFlag is static on VideoRecordExUtils, so the value that
				        // finally works stays set for recorders created later.
				        VideoRecordExUtils.mCameraSizeFlag = 0;
	                    video.beginRecord();
					}catch(Exception e){
					    try{
					        VideoRecordExUtils.mCameraSizeFlag = 1;
					        surfaceview.refreshDrawableState();
					        surfaceview = null;
					        // The surface is looked up again and a fresh recorder bound to it
					        // before each retry; the same steps repeat for settings 2 and 3.
					        surfaceview = (SurfaceView) findViewById(getId("surfaceview"));
					        video = new VideoRecordExUtils(ActivityVideoRecord.this, surfaceview, callback);
				            video.setAudiFile(new File(mFileName));
					        video.beginRecord();
					    }catch(Exception ex){
					        try{
	                            VideoRecordExUtils.mCameraSizeFlag = 2;
	                            surfaceview.refreshDrawableState();
	                            surfaceview = null;
	                            surfaceview = (SurfaceView) findViewById(getId("surfaceview"));
	                            video = new VideoRecordExUtils(ActivityVideoRecord.this, surfaceview, callback);
	                            video.setAudiFile(new File(mFileName));
	                            video.beginRecord();
	                        }catch(Exception ex2){
	                            try{
	                                VideoRecordExUtils.mCameraSizeFlag = 3;
	                                surfaceview.refreshDrawableState();
	                                surfaceview = null;
	                                surfaceview = (SurfaceView) findViewById(getId("surfaceview"));
	                                video = new VideoRecordExUtils(ActivityVideoRecord.this, surfaceview, callback);
	                                video.setAudiFile(new File(mFileName));
	                                video.beginRecord();
	                            }catch(Exception ex3){
	                                Lg.error(ex3);
	                                // After the fourth failure it returns before the button icon
	                                // changes and before the countdown starts.
	                                showMsg("你的手机不支持视频功能!");
	                                return;
	                            }
	                        }
					    }
					}
					
					start.setBackgroundResource(ResUtils.getDrawableId(getApplicationContext(), "yst_chat_video_pause"));
					// The countdown starts only after beginRecord succeeds.
					setPlayTimes();
				}
			}

		}
	}
	
	protected void onPause() {
		super.onPause();
		// This also runs when the preview activity covers this one, so recording is stopped before
		// the preview shows the file.
		video.stopRecord();
	}
	
	public void finish() {
		super.finish();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the preview from stopRec. The preview sets result data only when send
		// is pressed, so after its back button the user stays here.
		if (requestCode == 1 && data != null){
			setReturnValue();
			finish();
		}
	}
	
	private void setReturnValue() {
		Intent intent = new Intent();  
		intent.putExtra("times", mPlayTimes);
		intent.putExtra("fileName", mFileName);
		setResult(RESULT_OK, intent);  
	}
	
	protected void stopRec(){
		Intent intent = new Intent(ActivityVideoRecord.this, ActivityVideoRecordPreView.class);
		intent.putExtra("path", mFileName);
		startActivityForResult(intent,1);
	}

	/**
	 * Elapsed seconds, set to 8 minus the remaining count after each tick. Over a full run cnt
	 * drops from 7 to -1, so the value goes from 1 to 9.
	 */
	private int mPlayTimes = 1;
	
	private boolean isPlaying = false;
	/**
	 * Volatile because the UI thread bumps it and countdown threads read it.
	 */
	private volatile int mCountNo = 0;


	// 倒计时录制，每秒刷新剩余秒数，每半秒切换一次录制指示灯
	private void setPlayTimes() {
		final int no = ++mCountNo; // 停止后马上再开始时, 旧的倒计时线程见到新编号就退出

		final Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				// A what of 1, sent when a sleep throws, matches neither branch and is dropped.
				if (msg.what == 0) {
					play_times.setText(msg.obj + " ''");
				} else if (msg.what == 2 && !isFinishing()){
					stopRec();
				}
			}
		};
		
		final Handler handler_redstatus = new Handler() {
			public void handleMessage(Message msg) {
				// what 0 shows the indicator; any other value hides it.
				if (msg.what == 0) {
					iv_play_status.setVisibility(View.VISIBLE);
				} else {
					iv_play_status.setVisibility(View.GONE);
				}
			}
		};

		new Thread() {
			public void run() {
				isPlaying = true;
				int cnt = CONST_TOTAL_TIMES;
				int cnt_status = 0;
				// Each pass takes about one second, two 500 ms sleeps, with a label update and two
				// indicator toggles.
				while (cnt >= 0 && isPlaying && no == mCountNo) {
					handler.sendMessage(handler.obtainMessage(0, cnt + ""));
					cnt--;
					mPlayTimes = CONST_TOTAL_TIMES - cnt;
					
					// cnt_status goes up twice per pass, starting at 0, so the indicator shows for
					// the first half of each second and hides for the second half.
					if ((cnt_status++) % 2 == 0){
						handler_redstatus.sendMessage(handler.obtainMessage(0, cnt_status));
					}else{
						handler_redstatus.sendMessage(handler.obtainMessage(1, cnt_status));
					}
					
					try {
						Thread.sleep(500);
						if ((cnt_status++) % 2 == 0){
							handler_redstatus.sendMessage(handler.obtainMessage(0, cnt_status));
						}else{
							handler_redstatus.sendMessage(handler.obtainMessage(1, cnt_status));
						}
						Thread.sleep(500);
					} catch (Exception e) {
						Lg.error(e);
						handler.sendMessage(handler.obtainMessage(1, e.toString()));
					}
				}
				// A superseded countdown returns here without sending message 2, so only the
				// latest run opens the preview.
				if (no != mCountNo) return;
				handler.sendMessage(handler.obtainMessage(2, "" + cnt));
			}
		}.start();
	}

}
