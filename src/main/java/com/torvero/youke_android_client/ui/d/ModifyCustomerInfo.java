/*
 * Edits one field of a customer record and then saves the whole record. onCreate reads key and uid
 * from the intent. initActionBar uses key to pick the layout, the title and the prefilled text,
 * and it also reads the current values of all five fields from the intent. The confirm button
 * calls updateCrmInfo, which puts the edited value in place and sends every field through
 * doUpdateCrm. On success the trimmed text goes back as the "content" extra with RESULT_OK and the
 * activity closes.
 */
package com.torvero.youke_android_client.ui.d;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.yst.api.Const;


public class ModifyCustomerInfo extends BaseActivity {

	public static final String KEY = "key";
	private EditText et_content;
	private Button btn_ok;
	private String uid;
	private String key;
	private String userName="";
	private String QQ="";
	private String email="";
	private String phone="";

	private String other_text="";
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Intent intent = getIntent();
		if (intent != null) {
			key = intent.getStringExtra("default_intent_key");
			uid = intent.getStringExtra("uid");
		}
		// Must run before the listener is set below, because initActionBar is what assigns btn_ok.
		initActionBar();
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateCrmInfo();
			}
		});
	}

	public void initActionBar() {
		setContentView(R.layout.activity_c3_change_nickname);
		et_content = (EditText) findViewById(R.id.et_nickname);
		btn_ok = (Button) findViewById(R.id.btn_confirm);
		if (key == null) {
			super.initActionBar("出错了");
		} else {
			// All five fields are read whatever the key is, so the save resends the fields that
			// were not edited unchanged. A missing extra reads as null.
			userName=getIntent().getStringExtra("userName");
			phone = getIntent().getStringExtra("tell");
			email= getIntent().getStringExtra("email");
			QQ = getIntent().getStringExtra("qq");
			other_text = getIntent().getStringExtra("other_text");
			
			// A key matching none of the branches leaves the box empty and sets no title. Saving
			// then resends every field unchanged.
			if (key.equals("customer_id")) {
				super.initActionBar("修改客户ID");

				et_content.setText(userName);
			}else if (key.equals("tell")) {
				super.initActionBar("修改电话");

				et_content.setText(phone);
			} else if (key.equals("email")) {
				super.initActionBar("修改邮箱");
				et_content.setText(email);
			} else if (key.equals("qq")) {
				super.initActionBar("修改QQ");

				et_content.setText(QQ);
			}else if (key.equals("helloText")) {
				// "helloText" uses a different layout, so et_content and btn_ok are looked up
				// again from it.
				setContentView(R.layout.activity_c3_change_wish);
				super.initActionBar("修改备注");
				et_content = (EditText) findViewById(R.id.et_content);
				btn_ok = (Button) findViewById(R.id.btn_confirm);
				et_content.setText(other_text);
			}
		}
	}

	/**
	 * The trimmed input replaces only the field named by key. Empty input is refused with a
	 * message and nothing is sent. Without a key (the "出错了" screen) nothing is sent either, since
	 * the other fields were never read.
	 */
	private void updateCrmInfo() {
		if (key == null) {
			return;
		}
		// content is final so the callback can return it as the result extra.
		final String content=et_content.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			Toast.makeText(this, "修改内容不能为空", 1000).show();
		} else {
			if (key.equals("customer_id")) {
				userName=content;

			}else if (key.equals("tell")) {
				
				phone=content;
			} else if (key.equals("email")) {
				
				email=content;
			} else if (key.equals("qq")) {
				QQ=content;
			}else if (key.equals("helloText")) {

				other_text=content;
			}
			// Sends Const.comId, uid, getOpid(), the five fields and the current time in
			// milliseconds as a string.
			serverDao.doUpdateCrm(Const.comId, uid, getOpid(), userName, phone, email, System.currentTimeMillis()+"", QQ, other_text, new RequestCallBack<String>() {
				
				@Override
				public void start() {
					// The progress dialog opens when the request starts and is closed in finish,
					// whatever the result.
					showDialog(ModifyCustomerInfo.this);
				}
				
				@Override
				public void finish(NetResponse<String> result) {
					finishDialog();
					// On failure the screen stays open with no message, and the user can try
					// again.
					if(result.netMsg.success){
						Toast.makeText(ModifyCustomerInfo.this, "修改成功", 1000).show();
						
						Intent intent=new Intent();
						intent.putExtra("content", content);
						setResult(RESULT_OK, intent);
						ModifyCustomerInfo.this.finish();
					}
				}
			});
			

		}
	}
}
