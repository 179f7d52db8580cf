/*
 * Dialog-style activity offering to call the app's phone number or open WebViewActivity, and
 * closing when the user taps Cancel or outside the buttons. It reuses the photo-picker layout and
 * relabels its camera and photo buttons for the call and web actions.
 */
package com.torvero.youke_android_client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

/**
 * @describe 拨打电话或访问网站的选择对话框
 *
 */
public class LoginDialogAty extends Activity implements View.OnClickListener {

	private Button tvCancel, tvPhoto,tvCamera;
	private View layoutBtns;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);

		layoutBtns = findViewById(R.id.layoutBtns);
		tvCamera = (Button) findViewById(R.id.tvCamera);
		
		tvPhoto = (Button) findViewById(R.id.tvPhoto);
		tvCancel = (Button) findViewById(R.id.tvCancel);

		findViewById(R.id.pop_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Makes the window span the screen width but only as tall as its content.
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tvCamera.setText("拨打"+getResources().getString(R.string.youke_phone));
		tvPhoto.setText("访问"+getResources().getString(R.string.youke_web));
		tvCamera.setOnClickListener(this);
		tvPhoto.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCamera:
			// ACTION_CALL dials directly rather than opening the dialer, which on Android requires
			// the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL);
			Uri data = Uri.parse("tel:" + getResources().getString(R.string.youke_phone));
			intent.setData(data);
			startActivity(intent);

			layoutBtns.setVisibility(View.GONE);
			finish();
			break;
		case R.id.tvPhoto:
			// WebViewActivity is started without extras, so it decides which page to load.
			Intent intent1 = new Intent(this, WebViewActivity.class);
			startActivity(intent1);

			layoutBtns.setVisibility(View.GONE);
			finish();
			break;
		case R.id.tvCancel:
			finish();
			break;

		default:
			break;
		}
	}

}
