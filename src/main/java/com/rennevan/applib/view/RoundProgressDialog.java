/*
 * Progress dialog with an animated icon and an optional message. getInstance builds a new, unshown
 * dialog on each call, with the message, cancelability and cancel listener already applied. The
 * icon animation runs only between onStart and onStop.
 */
package com.rennevan.applib.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rennevan.applib.R;

/**
 * 圆形加载进度对话框：旋转图标 + 提示文字
 */
public class RoundProgressDialog extends Dialog {
	private ImageView iv_icon;
	private TextView tv_msg;

	public RoundProgressDialog(Context context) {
		super(context, R.style.RoundProgressDialog);
		setContentView(R.layout.applib_view_round_progress);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
	}

	/**
	 * 每次调用都创建一个新的对话框
	 */
	public static RoundProgressDialog getInstance(Context context, String msg,
			boolean cancelable, DialogInterface.OnCancelListener l) {
		RoundProgressDialog dialog = new RoundProgressDialog(context);
		dialog.setMessage(msg);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(l);
		return dialog;
	}

	/**
	 * 更新提示文字，为空时隐藏
	 */
	public void setMessage(String msg) {
		tv_msg.setText(msg);
		// Null or empty text hides the message view, so only the icon shows.
		tv_msg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onStart() {
		// The icon's drawable must be an AnimationDrawable set by the layout. It is started when
		// the dialog is shown and stopped when the dialog goes away, so it does not keep animating
		// while hidden.
		super.onStart();
		((AnimationDrawable) iv_icon.getDrawable()).start();
	}

	@Override
	protected void onStop() {
		((AnimationDrawable) iv_icon.getDrawable()).stop();
		super.onStop();
	}
}
