/*
 * Shows and hides one reused loading dialog per Activity, updating its message on each show and
 * doing nothing once the Activity is finishing.
 */
package com.torvero.yst.utils;

import android.app.Activity;

import com.rennevan.applib.view.RoundProgressDialog;

/**
 * 加载中对话框
 */
public class DialogUtils {
	private Activity mActivity;
	private RoundProgressDialog mDialog;

	public DialogUtils(Activity activity){
		this.mActivity = activity;
	}

	public void showDailogLoading(String msg){
		if(mActivity.isFinishing()){
			return;
		}
		if(mDialog == null){
			// Created once; later calls only change the message and show it again if hidden.
			mDialog = RoundProgressDialog.getInstance(mActivity, msg, true, null);
		}
		mDialog.setMessage(msg);
		if(!mDialog.isShowing()){
			mDialog.show();
		}
	}

	public void hideDailogLoading(){
		if(mActivity.isFinishing()){
			return;
		}
		if(mDialog != null){
			mDialog.dismiss();
		}
	}
}
