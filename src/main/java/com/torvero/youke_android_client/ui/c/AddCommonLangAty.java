/*
 * Lets the user type a new common phrase and submit it. The back button and the OK text view share
 * one listener, and OK calls doAddCommon. doAddCommon rejects empty input with a toast and
 * otherwise sends the text to serverDao.doAddCommonLang under Const.comId. A progress dialog
 * covers the request, and the screen closes only when the server reports success.
 */
package com.torvero.youke_android_client.ui.c;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.yst.api.Const;

/**
 * 添加常用语
 *
 */
public class AddCommonLangAty extends BaseActivity {

	private EditText et_content;
	private TextView tv_ok;

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lift_ibtn:
				finish();
				break;
			case R.id.tv_ok:
				doAddCommon();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_commonlang);
		et_content = (EditText) findViewById(R.id.et_content);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_tobpar);
		ImageButton btn_left = (ImageButton) il_topbar
				.findViewById(R.id.lift_ibtn);
		TextView tv_title = (TextView) il_topbar
				.findViewById(R.id.headline_tv);
		tv_title.setText("添加常用语");
		
		btn_left.setOnClickListener(listener);
		tv_ok.setOnClickListener(listener);
	}
	
	/**
	 * Blank text never reaches the server. On a failed response the dialog is dismissed but the
	 * activity stays open with the typed text kept, and no message is shown.
	 */
	private void doAddCommon() {
		String content = et_content.getText().toString();
		if(TextUtils.isEmpty(content)){
			Toast.makeText(this, "请输入常用语", 1000).show();
		}else {
			// The current time in milliseconds, as a decimal string, is sent as the second
			// argument of each request.
			serverDao.doAddCommonLang(Const.comId,
					System.currentTimeMillis() + "", content,new RequestCallBack<String>() {

						@Override
						public void start() {
							showDialog(AddCommonLangAty.this);
						}

						@Override
						public void finish(NetResponse<String> result) {
							finishDialog();
							if(result.netMsg.success){
								Toast.makeText(AddCommonLangAty.this, "添加成功", 1000).show();
								AddCommonLangAty.this.finish();
							}
						}
					});
		}
	}

}
