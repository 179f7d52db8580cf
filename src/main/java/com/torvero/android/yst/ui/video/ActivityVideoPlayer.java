/*
 * Plays the video file named by the "path" intent extra, full screen with no title bar. The
 * activity closes when the video ends or when the user taps the video or the layout around it. It
 * uses landscape unless the stored "recordErrorCnt" value parses to a non-zero number, in which
 * case it uses portrait. onPause saves the playback position and onResume seeks back to it and
 * restarts.
 */
package com.torvero.android.yst.ui.video;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.ToastUtils;
import com.torvero.yst.utils.XmlUtils;

public class ActivityVideoPlayer extends Activity {
	VideoView viv;
	int progress = 0 ;  //暂停时保存的播放进度，恢复时从此处继续播放
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);//无标题栏
		
		setContentView(ResUtils.getLayoutId(this, "yst_activity_video_player"));
		
		// The value defaults to "0", and text that fails to parse leaves icnt at 0, so landscape
		// is chosen; for example, "2" gives portrait.
		String recordErrorCnt = XmlUtils.getFromXml(this, "recordErrorCnt", "0");
		int icnt = 0;
		try{
		    icnt = Integer.valueOf(recordErrorCnt);
		}catch(Exception e){}
		
		if (icnt == 0){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		viv = (VideoView) findViewById(ResUtils.getId(getApplicationContext(), "videoView"));
		String videopath = getIntent().getStringExtra("path");
		if(videopath != null){
			viv.setVideoPath(videopath);
		}else{
			showMsg("please set param:path");
			// finish() does not end onCreate, so the listeners below are still attached and
			// start() still runs with no path set.
			finish();
		}
		
		viv.requestFocus();
		viv.start();
		viv.setClickable(true);
		viv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		View layout_full = findViewById(ResUtils.getId(getApplicationContext(), "layout_full"));
		layout_full.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		viv.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
				
			}
		});
		viv.setOnErrorListener(new MediaPlayer.OnErrorListener(){

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				ToastUtils.show(getApplicationContext(), "播放错误!");
				// Returning false makes MediaPlayer also call the completion listener, so after
				// the toast the activity finishes.
				return false;
			}});
	}

	protected void onPause() {
		super.onPause();
		// The position is in milliseconds. On the first onResume after onCreate it is still 0, so
		// playback starts from the beginning.
		progress = viv.getCurrentPosition();
	}
	
	protected void onResume() {
		super.onResume();
		viv.seekTo(progress);
		viv.start();
	}

	private void showMsg(String text){
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
}
