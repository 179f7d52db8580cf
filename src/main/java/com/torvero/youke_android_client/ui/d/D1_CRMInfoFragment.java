/*
 * Shows one customer's CRM record inside D1_ClientDataAty and lets the user edit it, save it or
 * chat with the customer. onCreateView binds the views and attaches one shared listener to the
 * field rows and to the host's right button. requestNetResult fills the views and client_id from a
 * CRMInfo, and requestNetFail clears them; both need onCreateView to have run first, since the
 * view fields are set only there. A field row tap opens ModifyCustomerInfo, and onActivityResult
 * writes the edited value back into its TextView. Saving sends the text currently on screen, so
 * edits take effect only after updateCrm succeeds.
 */
package com.torvero.youke_android_client.ui.d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotor.xmpp.ActivityChat;
import com.torvero.framework.base.LogOut;
import com.torvero.framework.dao.ServerDao;
import com.torvero.framework.dao.ServerDaoImpl;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.CRMInfo;
import com.torvero.yst.api.Const;

public class D1_CRMInfoFragment extends Fragment{
	/**
	 * The host activity, cast from getActivity(). Other methods cast it again to D1_ClientDataAty,
	 * so any other host would throw ClassCastException.
	 */
	private BaseActivity baseActivity;
	private ServerDao serverDao;

	private TextView crm_access_id;
	private TextView crm_phone_model;
	private TextView crm_phone_size;
	private TextView crm_phone_location;
	private TextView crm_net_con;
	private TextView crm_client_id;
	private TextView crm_phone_number;
	private TextView crm_email;
	private TextView crm_qq;
	private TextView crm_other_text;
	private LinearLayout ll_customer_id;
	private LinearLayout ll_tell;
	private LinearLayout ll_email;
	private LinearLayout ll_qq;
	private LinearLayout ll_text;
	/**
	 * The record's server id. Only requestNetSucceed sets it and requestNetFail clears it, so it
	 * is null until data arrives. It is sent as uid, touid and no, and to doUpdateCrm.
	 */
	private String client_id;
	public static final String TAG = "D1_CRMInfoFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogOut.d(TAG, "onCreateView");
		// A new ServerDaoImpl is built on each view creation, so a recreated view gets its own
		// instance.
		serverDao = new ServerDaoImpl(getActivity());
		baseActivity = (BaseActivity)getActivity();
		View view = inflater.inflate(R.layout.fragment_d1_crm, container, false);
		this.crm_access_id = (TextView)view.findViewById(R.id.crm_access_id);
		this.crm_phone_model = (TextView)view.findViewById(R.id.crm_phone_model);
		this.crm_phone_size = (TextView)view.findViewById(R.id.crm_phone_size);
		this.crm_phone_location = (TextView)view.findViewById(R.id.crm_phone_location);
		this.crm_net_con = (TextView)view.findViewById(R.id.crm_net_con);
		this.crm_client_id = (TextView)view.findViewById(R.id.crm_client_id);
		this.crm_phone_number = (TextView)view.findViewById(R.id.crm_phone_number);
		this.crm_email = (TextView)view.findViewById(R.id.crm_email);
		this.crm_qq = (TextView)view.findViewById(R.id.crm_qq);
		this.crm_other_text = (TextView)view.findViewById(R.id.crm_other_text);
		this.ll_customer_id = (LinearLayout)view.findViewById(R.id.ll_customer_id);
		this.ll_tell = (LinearLayout)view.findViewById(R.id.ll_tell);
		this.ll_email = (LinearLayout)view.findViewById(R.id.ll_email);
		this.ll_qq = (LinearLayout)view.findViewById(R.id.ll_qq);
		this.ll_text = (LinearLayout)view.findViewById(R.id.ll_text);
		// This listener goes onto the host D1_ClientDataAty's button. It is set again on every
		// view creation, so the newest fragment instance handles the taps.
		((D1_ClientDataAty) baseActivity).tv_right.setOnClickListener(listener);
		this.ll_customer_id.setOnClickListener(listener);
		this.ll_tell.setOnClickListener(listener);
		this.ll_email.setOnClickListener(listener);
		this.ll_qq.setOnClickListener(listener);
		this.ll_text.setOnClickListener(listener);
		return view;
	}
	
	
	private OnClickListener listener = new OnClickListener() {
		public void onClick(View v) {
			// Each field branch sends the same five current values plus default_intent_key naming
			// the edited field, so ModifyCustomerInfo always receives the whole record.
			Intent intent = new Intent(getActivity(),ModifyCustomerInfo.class);
			Intent intent2;
			switch (v.getId()) {
			case R.id.right_tv://等于聊天
				// "1" marks the customer as already saved. Any other value, including null, takes
				// the save path instead of the chat path.
				if("1".equals(((D1_ClientDataAty) baseActivity).ismyguest)){//聊天 
					intent2 = new Intent(getActivity(), ActivityChat.class);
					// The chat title is the displayed name, so it is the id when the record has no
					// userName.
					intent2.putExtra("name", crm_client_id.getText().toString());
					intent2.putExtra("img", "");
					intent2.putExtra("touid", client_id);
					intent2.putExtra("no", client_id);
					startActivity(intent2);
				}else{//添加客户
					updateCrm();
				}
				break;
			case R.id.ll_customer_id://弹出输入id的框
				intent.putExtra("uid",client_id);
				intent.putExtra("userName",crm_client_id.getText().toString());
				intent.putExtra("tell",crm_phone_number.getText().toString());
				intent.putExtra("qq", crm_qq.getText().toString());
				intent.putExtra("email", crm_email.getText().toString());
				intent.putExtra("other_text", crm_other_text.getText().toString());
				intent.putExtra("default_intent_key", "customer_id");
				// Request codes pair each row with its TextView in onActivityResult: 1
				// customer_id, 2 tell, 3 qq, 4 email, 5 helloText.
				startActivityForResult(intent, 1);
				break;
			case R.id.ll_tell:
				intent.putExtra("default_intent_key", "tell");
				intent.putExtra("uid",client_id);
				intent.putExtra("userName",crm_client_id.getText().toString());
				intent.putExtra("tell",crm_phone_number.getText().toString());
				intent.putExtra("qq", crm_qq.getText().toString());
				intent.putExtra("email", crm_email.getText().toString());
				intent.putExtra("other_text", crm_other_text.getText().toString());
				startActivityForResult(intent, 2);
				break;
			case R.id.ll_email:
				intent.putExtra("default_intent_key", "email");
				intent.putExtra("uid",client_id);
				intent.putExtra("userName",crm_client_id.getText().toString());
				intent.putExtra("tell",crm_phone_number.getText().toString());
				intent.putExtra("qq", crm_qq.getText().toString());
				intent.putExtra("email", crm_email.getText().toString());
				intent.putExtra("other_text", crm_other_text.getText().toString());
				// Email uses code 4 and QQ uses code 3, which is not the order of the rows.
				// onActivityResult uses the same mapping, so a change here must be made there too.
				startActivityForResult(intent, 4);
				break;
			case R.id.ll_qq:
				intent.putExtra("default_intent_key", "qq");
				intent.putExtra("uid",client_id);
				intent.putExtra("userName",crm_client_id.getText().toString());
				intent.putExtra("tell",crm_phone_number.getText().toString());
				intent.putExtra("qq",crm_qq.getText().toString());
				intent.putExtra("email", crm_email.getText().toString());
				intent.putExtra("other_text",crm_other_text.getText().toString());
				startActivityForResult(intent, 3);
				break;
			case R.id.ll_text://打招呼
				intent.putExtra("default_intent_key", "helloText");
				intent.putExtra("uid",client_id);
				intent.putExtra("userName",crm_client_id.getText().toString());
				intent.putExtra("tell",crm_phone_number.getText().toString());
				intent.putExtra("qq", crm_qq.getText().toString());
				intent.putExtra("email", crm_email.getText().toString());
				intent.putExtra("other_text", crm_other_text.getText().toString());
				startActivityForResult(intent, 5);
				break;
			}
		}
	};
	private void updateCrm(){
		// The call sends whatever the TextViews show now, including values edited but not yet
		// saved. The timestamp is the current epoch milliseconds as a decimal string.
		serverDao.doUpdateCrm(Const.comId, client_id, baseActivity.getOpid(), crm_client_id.getText().toString(), crm_phone_number.getText().toString(), crm_email.getText().toString(), System.currentTimeMillis()+"", crm_qq.getText().toString(), crm_other_text.getText().toString(), new RequestCallBack<String>() {
			public void start() {
				baseActivity.showDialog(getActivity());
			}
			public void finish(NetResponse<String> result) {
				baseActivity.finishDialog();
				// The dialog closes on every outcome, but only success changes the button and
				// ismyguest. A failed save only says so.
				if(result.netMsg.success){
					Toast.makeText(getActivity(), "保存成功",100).show();
					((D1_ClientDataAty) baseActivity).tv_right.setText("聊天");
					((D1_ClientDataAty) baseActivity).ismyguest = "1";
				}else{
					Toast.makeText(getActivity(), "保存失败",100).show();
				}
			}
		});
	}
	//弹出框成功后从Modify类中传回来的信息
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();
		// A cancelled edit or a missing data Intent leaves every view unchanged. For example, a QQ
		// row edit returns request code 3 with RESULT_OK, and its "content" extra replaces the
		// text of crm_qq.
		if(resultCode == activity.RESULT_OK&&data!=null){
			switch (requestCode) {
			case 1:
				crm_client_id.setText(data.getStringExtra("content"));
				break;
			case 2:
				crm_phone_number.setText(data.getStringExtra("content"));				
				break;
			case 3:
				crm_qq.setText(data.getStringExtra("content"));
				break;
			case 4:
				crm_email.setText(data.getStringExtra("content"));
				break;
			case 5:
				crm_other_text.setText(data.getStringExtra("content"));
				break;
			}
		}
	};
	/**
	 * 请求网络请求的结果
	 * @param result 网络响应的返回数据
	 */
	public void requestNetResult(CRMInfo result) {
		// A null result clears the screen through requestNetFail, and the previous record is not
		// kept.
		LogOut.d(TAG, "requestNetResult");
		if(result == null){
			LogOut.e(TAG, "CRMInfo == null");
			requestNetFail();
		}else{
			requestNetSucceed(result);
		}
	}
	
	/**
	 * 请求网络请求的结果
	 * @param result 网络响应的返回数据
	 */
	public void requestNetSucceed(CRMInfo result) {
		LogOut.d(TAG, "requestNetSucceed");
		// The null check is repeated here, so a direct call with null also clears the views
		// instead of throwing.
		if(result == null){
			requestNetFail();
		}else{
			// Each CRMInfo field is copied straight into its TextView, so a null field shows as
			// empty text.
			crm_access_id.setText(result.viIden);
			crm_phone_model.setText(result.phoneModel);
			crm_phone_size.setText(result.phoneSize);
			crm_phone_location.setText(result.longLocation);
			crm_net_con.setText(result.netCon);
			client_id = result.id;
			// The name falls back to the id when userName is null or empty. For example, userName
			// "" and id "u42" make the row show "u42".
			if(TextUtils.isEmpty(result.userName)){
				crm_client_id.setText(result.id);
			}else{
				crm_client_id.setText(result.userName);
			}
			crm_phone_number.setText(result.callNumber);
			crm_email.setText(result.email);
			crm_qq.setText(result.QQ);
			crm_other_text.setText(result.otherText);
		}
	}

	/**
	 * 请求失败时清空显示的信息
	 */
	public void requestNetFail() {
		// Every TextView that requestNetSucceed fills is reset here, so no value from an earlier
		// record stays on screen.
		LogOut.d(TAG, "requestNetFail");
		crm_access_id.setText("");
		crm_phone_model.setText("");
		crm_phone_size.setText("");
		crm_phone_location.setText("");
		crm_net_con.setText("");
		crm_client_id.setText("");
		crm_phone_number.setText("");
		crm_email.setText("");
		crm_qq.setText("");
		crm_other_text.setText("");
		// The id goes too, so a later save or chat cannot act on the previous customer.
		client_id = null;
		
	}
}
