/*
 * Shows a still image for a recorded video and offers play, back and send. The image path is the
 * video path with its last four characters replaced by ".jpg". Tapping the image plays the video
 * through VideoPlayerUtils. Back closes with no result. Send closes with RESULT_OK and the file
 * name, which ActivityVideoRecord takes as the signal to return its own result.
 */
package com.torvero.android.yst.ui.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torvero.yst.utils.ImageFileUtils;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.ToastUtils;

public class ActivityVideoRecordPreView extends Activity implements View.OnClickListener{
	String mFileName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(ResUtils.getLayoutId(getApplicationContext(), "yst_activity_video_preview"));

		mFileName = getIntent().getStringExtra("path");
		if (mFileName == null || mFileName.length() == 0) {
			ToastUtils.show(this, "path 没定义");
			finish();
			return;
		}
		init();
	}


	private void init() {
		findViewById(getId("yst_btn_back")).setOnClickListener(this);
		findViewById(getId("iv_video_img")).setOnClickListener(this);
		findViewById(getId("btn_send")).setOnClickListener(this);
		
		// The image view was registered for clicks just above. Here it is looked up again only to
		// set its bitmap.
		ImageView iv_video_img = (ImageView)findViewById(getId("iv_video_img"));
		iv_video_img.setImageBitmap(ImageFileUtils.getBitmap(getVideoImg()));
	}

	private String getVideoImg(){
		// This expects a four-character extension: "a/b.mp4" becomes "a/b.jpg". A path shorter
		// than four characters throws StringIndexOutOfBoundsException.
		return mFileName.substring(0, mFileName.length() - 4) + ".jpg";
	}
	public void finish() {
		super.finish();
	}
	private void setReturnValue() {
		Intent intent = new Intent();  
		intent.putExtra("fileName", mFileName);
		// The result carries only the file name; the recorder adds the recorded seconds when it
		// passes the result on.
		setResult(RESULT_OK, intent);  
	}


	@Override
	public void onClick(View v) {
		// Each click resolves the resource ids by name again and compares them with the clicked
		// view's id.
		if (v.getId() == getId("yst_btn_back")){
			finish();
		}else if (v.getId() == getId("iv_video_img")) {
			VideoPlayerUtils.play(this, mFileName);
		}else if (v.getId() == getId("btn_send")){
			setReturnValue();
			finish();
		}
	}

	public int getId(String id) {
		return ResUtils.getId(this, id);
	}

	public interface IVideoPreCallback {
		void onSucess(String fileName);
	}

}
