/*
 * Shows and edits the signed-in user's profile. onCreate builds the views and calls onRefresh,
 * which calls loadNetData after a one-second delay. The reply goes through userInfoCallBack into
 * requestNetResult, which either fills the text views and avatar or clears them. Tapping a profile
 * row opens an edit screen for a result, and onActivityResult then either uploads a newly taken
 * photo or reloads the profile. Logging out unbinds push, ends the API and XMPP sessions and
 * returns to the login screen; the notification checkbox keeps its state in shared preferences.
 */
package com.torvero.youke_android_client.ui.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.swipe.SwipeRefreshLayout;
import com.rennevan.applib.util.NetUtil;
import com.torvero.android.yst.YoukeApi;
import com.torvero.framework.base.LogOut;
import com.torvero.framework.dao.ServerDao;
import com.torvero.framework.dao.ServerDaoImpl;
import com.torvero.framework.net.INetCommonMethod;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.jpush.JPushUtil;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.UserInfo;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;
import com.torvero.youke_android_client.ui.b.B2_MessageListAty;
import com.torvero.youke_android_client.ui.b.LoginErrorAty;
import com.torvero.youke_android_client.util.ImageLoaderConfig;
import com.torvero.youke_android_client.view.RoundedImageView;
import com.torvero.yst.api.Const;
import com.torvero.yst.xmpp.XmppChatListener;
import com.torvero.yst.xmpp.XmppLogin;

/**
 * 描述:用户资料--修改姓名、职位、手机、QQ、问候内容、密码
 */
public class C1_UserInfoAty extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, INetCommonMethod<UserInfo> {

	private static final String TAG = "C1_UserInfoAty";

	/**
	 * Request code for the text edit screens; onActivityResult reloads the profile only for this
	 * code together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_EDIT_DATA = 100;

	private RelativeLayout rl_header;// 头像区域

	private LinearLayout ll_phone, ll_helloText, ll_name, ll_email, ll_position,
			ll_qq, ll_company;// 手机号,电邮，姓名,帐号编辑
	private TextView tv_exit;// 退出
	private TextView tv_modify_pwd;// 修改密码
	private RoundedImageView iv_header;// 头像
	private TextView tv_name, tv_helloText, tv_email, tv_position, tv_qq,
			tv_phone, tv_company;// 姓名,问候内容，邮箱
	private SwipeRefreshLayout refreshLayout;// 刷新
	private UserInfo mUserInfo;// 刷新后的数据
	/**
	 * Private preference file "isShowNotification"; its boolean key "isShow" holds the
	 * notification checkbox state and reads as true when unset.
	 */
	private SharedPreferences spf;//用于接收信息，在手机保存这个参数
	private boolean isNotify;//是否接受通知
	private CheckBox notify = null;
	/**
	 * load_type decides whether userInfoCallBack shows and dismisses a blocking dialog: only
	 * LOAD_TYPE_INIT does, while refresh loads rely on the swipe spinner.
	 */
	private static final int LOAD_TYPE_INIT = 0;
	private static final int LOAD_TYPE_REFRESH = 1;
	private static final int LOAD_TYPE_LOADING = 2;
	private int load_type = LOAD_TYPE_INIT;
	/**
	 * Main-thread handler, used to defer spinner changes and to delay each load by one second.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_c1_userinfo);

		//初始化actionBar
		initActionBar(getResources().getString(R.string.text_headline_userdata));

		//初始化view
		initView();

		//初始化刷新加载
		mHandler.post(new Runnable() {
            @Override
			public void run() {
                // Posted so the spinner is switched on after onCreate returns; it stays on until
                // userInfoCallBack.finish or the offline branch of loadNetData turns it off.
                refreshLayout.setRefreshing(true);
			}
		});
		// Because the first load goes through onRefresh, load_type is already LOAD_TYPE_REFRESH
		// when the request starts, so the first fetch shows the swipe spinner rather than the
		// dialog.
		onRefresh();// 默认刷新
	}

	/**
	 * Looks up every view, registers this activity as the click and refresh listener, and restores
	 * the notification checkbox from preferences.
	 */
	private void initView() {

		//用于接收数据信息
		spf = getSharedPreferences("isShowNotification", Context.MODE_PRIVATE);

		//刷新
		refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);

		//头像
		iv_header = (RoundedImageView) findViewById(R.id.iv_header);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_helloText = (TextView) findViewById(R.id.tv_helloText);
		tv_modify_pwd = (TextView) findViewById(R.id.tv_modify_pwd);
		tv_exit = (TextView) findViewById(R.id.tv_exit);
		rl_header = (RelativeLayout) findViewById(R.id.rl_header);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		ll_name = (LinearLayout) findViewById(R.id.ll_name);
		ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_qq = (LinearLayout) findViewById(R.id.ll_qq);
		ll_position = (LinearLayout) findViewById(R.id.ll_position);
		ll_helloText = (LinearLayout) findViewById(R.id.ll_helloText);
		tv_company = (TextView) findViewById(R.id.tv_company);
		ll_company = (LinearLayout) findViewById(R.id.ll_company);
		notify = (CheckBox) findViewById(R.id.cb_notify);

		//刷新动画
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);

		rl_header.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		ll_name.setOnClickListener(this);
		ll_phone.setOnClickListener(this);
		ll_qq.setOnClickListener(this);
		ll_position.setOnClickListener(this);
		ll_helloText.setOnClickListener(this);
		tv_modify_pwd.setOnClickListener(this);
		tv_exit.setOnClickListener(this);

		//用于接收信息
		isNotify = spf.getBoolean("isShow",true);
		// The checkbox is set before its listener is attached below, so restoring the stored value
		// does not write it straight back.
		if (isNotify) {
			notify.setChecked(true);
		}else {
			notify.setChecked(false);
		}

		//显示信息
		notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Each toggle commits at once, so the setting survives this activity being closed.
				if (isChecked) {
					//保存
					spf.edit().putBoolean("isShow", true).commit();
				}else {
					spf.edit().putBoolean("isShow", false).commit();
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// Marked as a refresh before the delayed load so userInfoCallBack skips the dialog; with
		// the 1000 ms delay, the request starts no sooner than one second after the pull.
		load_type = LOAD_TYPE_REFRESH;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadNetData();
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {

		// The intent is built before the switch so the name, position, phone and qq rows share it.
		// The last loaded UserInfo is attached only when a load has produced one, and each row
		// names its field in "default_intent_key".
		Intent intent = new Intent(this, C3_ChangeNickname.class);
		if (mUserInfo != null) {
			intent.putExtra("UserInfo", mUserInfo);
		}
		switch (v.getId()) {
		case R.id.rl_header:// 选择头像
			// Every editing action checks isLogin first; when it is false, the user is sent to
			// B2_MessageListAty instead of the editor.
			if (isLogin()==true) {
				// Request code 1 is not REQUEST_CODE_EDIT_DATA; onActivityResult recognises the
				// photo result by its data path rather than by this code.
				TakePhotoActivity.startActivityForSinglePhoto(
						this, 1, true);
			} else {
                startActivity(new Intent(this, B2_MessageListAty.class));
			}
			break;

		case R.id.ll_name:// 名字
			if (isLogin()==true) {
				intent.putExtra("default_intent_key", "name");
		        startActivityForResult(intent,REQUEST_CODE_EDIT_DATA);
			} else {
                startActivity(new Intent(this, B2_MessageListAty.class));
			}
			break;

		case R.id.ll_email:// 邮箱
			// The email row opens no editor; a tap only makes the row unfocusable.
			ll_email.setFocusable(false);
			break;

		case R.id.ll_position:// 职位
			if (isLogin()==true) {
				intent.putExtra("default_intent_key", "position");
		        startActivityForResult(intent,REQUEST_CODE_EDIT_DATA);
			} else {
				 startActivity(new Intent(this, B2_MessageListAty.class));
			}			
			break;

		case R.id.ll_phone:// 手机
			if (isLogin()==true) {
				intent.putExtra("default_intent_key", "tell");
		        startActivityForResult(intent,REQUEST_CODE_EDIT_DATA);
			} else {
                startActivity(new Intent(this, B2_MessageListAty.class));
			}
			break;
		case R.id.ll_qq:// qq
			if (isLogin()==true) {
				intent.putExtra("default_intent_key", "qq");
	            startActivityForResult(intent,REQUEST_CODE_EDIT_DATA);
			} else {
                startActivity(new Intent(this, B2_MessageListAty.class));
			}
			break;

		case R.id.ll_helloText:// 问候内容
			if (isLogin()==true) {
				// Reuses the shared intent, so the UserInfo extra is kept while the target changes
				// to C3_ChangeWish.
				intent.setClass(this, C3_ChangeWish.class);
				intent.putExtra("default_intent_key", "helloText");
		        startActivityForResult(intent,REQUEST_CODE_EDIT_DATA);
			} else {
                startActivity(new Intent(this, B2_MessageListAty.class));
			}
			break;

		case R.id.tv_modify_pwd:// 修改密码
			if (isLogin()==true) {
				Intent intent1 = new Intent(this, C4_ChangePassword.class);
				startActivity(intent1);
			} else {
                startActivity(new Intent(this, B2_MessageListAty.class));
			}
			break;

		case R.id.tv_exit:// 退出登录
			if (isLogin()==true) {
				exitLogin();
			} else {
                startActivity(new Intent(this, B2_MessageListAty.class));
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Logout needs confirmation: cancel only closes the dialog, and only the positive button runs
	 * clearLoginData.
	 */
	private void exitLogin() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("退出登录").setMessage("您真的要退出登录吗?")
				.setNegativeButton("取消", null)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
					public void onClick(DialogInterface dialog, int which) {
						clearLoginData();
					}
				}).show();

	}

	/**
	 * Order matters here. bindJpush reads Const.comId and getXmppInfo() for its server request, so
	 * it runs before comId is blanked and the sessions close. The stored XMPP login info is then
	 * set to an empty string and the login screen is started. After that, the API and XMPP clients
	 * log out, the XMPP connection is dropped, and this activity finishes.
	 */
	private void clearLoginData(){
		// 解绑极光
		bindJpush();
		MainApp.savePref("loginInfo_xmpp", "");
		// 清除数据，
		startActivity(new Intent(this, B1_LoginAty.class));
		YoukeApi.getInstance(this).loginOut();
		XmppLogin.getInstance(this).loginOut();
		XmppLogin.getInstance(this).disconnect();
		Const.comId = "";
		finishActivity();
		finish();
	}

	/**
	 * 绑定极光,解除绑定
	 */
	private void bindJpush(){
		// 解绑
		JPushUtil.setAliasAndTags(false, C1_UserInfoAty.this, "-1",
				null, null);
		// 通知服务器要绑定
		serverDao.doBindJpush(Const.comId, "", getXmppInfo().loginname, new RequestCallBack<String>() {
			@Override
			public void start() {
			}

			@Override
			public void finish(NetResponse<String> result) {
				// Only a failure reaches the user, as a toast; success is only logged.
				if(result.netMsg.success == true){
					Log.e("devuser","绑定成功");
				} else {
					Toast.makeText(C1_UserInfoAty.this, "绑定极光ID失败", Toast.LENGTH_SHORT).show();
				}
			}
		});

		// 通知xmpp服务器要绑定
		try {
			// The XMPP notice goes as a JSON message to the "push_server" contact with kind
			// "android" and the token field left empty. Any exception while sending is swallowed,
			// so logout carries on.
			XmppChatListener chat = new XmppChatListener(
					C1_UserInfoAty.this, "push_server", null);
			String msgBody =
					"{\"type\":\"bind\",\"data\":{\"token\":\""+""+"\",\"kind\":\"android\"}}";
			chat.sendMsg(msgBody, System.currentTimeMillis()+"", "");
		} catch (Exception e) {

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogOut.d(TAG, "onActivityResult>>>start");
		load_type = LOAD_TYPE_REFRESH;
		// The photo path is checked first for every result, whatever the request or result code; a
		// non-empty path means an image came back, and it is uploaded.
		String mTempPhotoUrl = TakePhotoActivity.getDataPath(data);
		LogOut.d(TAG, "onActivityResult>>>mTempPhotoUrl="+mTempPhotoUrl);
		if(!TextUtils.isEmpty(mTempPhotoUrl)){
			uploadPhotoNet(mTempPhotoUrl);
		}else{
			// Otherwise only a confirmed edit from a profile editor triggers a reload; a cancelled
			// edit leaves the screen as it is.
			if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_EDIT_DATA) {
				loadNetData();
			}
		}
    }

	/**
	 * 上传照片到服务器
	 * @param path
	 */
	public void uploadPhotoNet(String path) {
		// Checks run in order: missing path, no network, then no operator id. Each one stops with
		// its own toast before any upload starts.
		if (TextUtils.isEmpty(path)) {
			Toast.makeText(this, getResources().getString(R.string.text_c2_edit_photo_error), 1000).show();
		} else if (!NetUtil.isAvailable(this)) {
			Toast.makeText(this,  getResources().getString(R.string.text_check_net), 1000).show();
		} else if (TextUtils.isEmpty(getOpid())) {
			Toast.makeText(this, getResources().getString(R.string.text_on_login), 1000).show();
		} else {
			ServerDao uploadingPhoto = new ServerDaoImpl(this);
			// The file is sent as an "image" of type "jpeg"; uploadPhotoCallBack receives the
			// uploaded file's URL.
			uploadingPhoto.doUploadFile(getOpid(), System.currentTimeMillis()+"", "image", "jpeg", path, uploadPhotoCallBack);
		}
	}

    /**
     * 上传照片请求回调
     */
	public RequestCallBack<String> uploadPhotoCallBack = new RequestCallBack<String>() {
		@Override
		public void start() {
			showDialog(C1_UserInfoAty.this,
					getResources().getString(R.string.text_uploading));
		}

		@Override
		public void finish(NetResponse<String> result) {
			finishDialog();
			requestUploadPhotoResult(result);
		}
	};

    /**
     * 上传头像返回结果处理
     */
    public void requestUploadPhotoResult(NetResponse<String> result) {
        // Saving a new avatar takes two requests. The upload returns the file URL in
        // result.content, then doEditPhoto stores that URL on the profile. Only when the second
        // call succeeds is the URL loaded into iv_header.
        if (result == null) {
            LogOut.e(TAG, "result == null");
        } else if (result.netMsg == null) {
            LogOut.e(TAG, "result.netMsg == null");
        } else if (result.netMsg.success) {
            LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
            // Kept in a final local because the inner callback's own parameter is also named
            // result and would hide this one.
            final String imageUrl = result.content;
            //自更新头像
            ServerDao editPhotoServer = new ServerDaoImpl(this);
            editPhotoServer.doEditPhoto(getOpid(), System.currentTimeMillis()+"",
                    result.content, new RequestCallBack<String>() {
                @Override
                public void start() {
                    showDialog(C1_UserInfoAty.this);
                }

                @Override
                public void finish(NetResponse<String> result) {
                    finishDialog();
                    if (result == null) {
                        LogOut.d(TAG,"result == null");
                    } else if(result.netMsg.success){
                        LogOut.d(TAG,"result.netMsg.success="+result.netMsg.success);
                        ImageLoader.getInstance().displayImage(
                                imageUrl, iv_header);
                    }else{
                        LogOut.e(TAG,"result.netMsg.success="+result.netMsg.success);
                    }
                }
            });
        } else {
            LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
            // On upload failure the server's description is shown if it has text after trimming;
            // otherwise a generic failure string is shown.
            if (!TextUtils.isEmpty(result.netMsg.desc.trim())) {
                Toast.makeText(this, result.netMsg.desc, 1000).show();
            } else {
                Toast.makeText(this,  getResources().getString(R.string.text_c2_edit_unsuccess), 1000).show();
            }
        }
    }

	@Override
	public void loadNetData() {
		// When offline, the spinners are stopped here, because no request will reach
		// userInfoCallBack.finish to stop them.
		if (!NetUtil.isAvailable(this)) {
			mHandler.post(new Runnable() {
                @Override
				public void run() {
                    if(refreshLayout.isRefreshing()){
                        refreshLayout.setRefreshing(false);
                    }
                    if(refreshLayout.isLoading()) {
                        refreshLayout.setLoading(false);
                    }
				}
			});
			Toast.makeText(this,
					getResources().getString(R.string.text_check_net),
					1000).show();
		} else {
			// A new ServerDaoImpl is created for each load; this local hides the inherited
			// serverDao used elsewhere in the class.
			ServerDao serverDao = new ServerDaoImpl(this);
			serverDao.doUserInfo(getOpid(),
                    System.currentTimeMillis()+"",
                    userInfoCallBack);
		}
	}

    /**
     * 获取个人用户信息请求回调
     */
    public RequestCallBack<UserInfo> userInfoCallBack = new RequestCallBack<UserInfo>() {
        @Override
        public void start() {
            //初始化加载
            if(load_type == LOAD_TYPE_INIT){
                showDialog(C1_UserInfoAty.this);
            }
        }
        @Override
        public void finish(NetResponse<UserInfo> result) {
            if(refreshLayout.isRefreshing()){
                refreshLayout.setRefreshing(false);//结束刷新
            }
            // The spinner is stopped on every reply, but the dialog is dismissed only under the
            // same load_type test that showed it in start.
            if(load_type == LOAD_TYPE_INIT){
                finishDialog();
            }
            requestNetResult(result);
        }
    };

    @Override
    public void requestNetResult(NetResponse<UserInfo> result) {
        if (result != null) {
            // mUserInfo takes whatever content came back, even on failure, so it can become null;
            // onClick then opens editors without the UserInfo extra.
            mUserInfo = result.content;// 保存返回数据

        }

        // Success with content goes to requestNetSucceed; success without content and any failure
        // go to requestNetFail; a null result or a null netMsg is only logged.
        if (result == null) {
            LogOut.e(TAG, "result == null");
        } else if (result.netMsg == null) {
            LogOut.e(TAG, "result.netMsg == null");
        } else if (result.netMsg.success) {
            LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
            if (result.content != null) {
                requestNetSucceed(result);
            } else {
                LogOut.e(TAG, "result.content == null");
                requestNetFail(result);
            }
        } else {
            LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
            // When the server gave a description, the message is left to requestNetFail; when it
            // is blank, the toast below is the only one, so each failure shows at most one toast.
            if (!TextUtils.isEmpty(result.netMsg.desc.trim())) {
            } else {
                Toast.makeText(this, "请求失败", 1000).show();
            }
            requestNetFail(result);
        }
    }

    @Override
    public void requestNetSucceed(NetResponse<UserInfo> result) {
        // The avatar URL is loaded with the ImageLoaderConfig.normal options, and the text fields
        // are copied straight from the response.
        String photoPath = result.content.userPhoto;
        ImageLoader.getInstance().displayImage(photoPath, iv_header,
                ImageLoaderConfig.normal);
        tv_name.setText(result.content.name);
        tv_email.setText(result.content.email);
        tv_position.setText(result.content.position);
        tv_phone.setText(result.content.tell);
        tv_qq.setText(result.content.qq);
        tv_helloText.setText(result.content.helloText);
        tv_company.setText(result.content.company);
    }

    @Override
    public void requestNetFail(NetResponse<UserInfo> result) {
        // Shown fields are blanked so that data from an earlier load does not stay on screen after
        // a failed one.
        tv_name.setText("");
        tv_email.setText("");
        tv_position.setText("");
        tv_phone.setText("");
        tv_qq.setText("");
        tv_helloText.setText("");
		// A description containing "到期" (expired) opens LoginErrorAty with the tag "out_of_date".
		// Any other non-empty description gives a generic toast, and a blank one adds nothing
		// here.
		if(!TextUtils.isEmpty(result.netMsg.desc.trim())){
			if(result.netMsg.desc.contains("到期")){
				startActivity(new Intent(C1_UserInfoAty.this,LoginErrorAty.class)
						.putExtra("desc", "您的帐号已到期，请联系管理员或拨打4000000000咨询！")
						.putExtra("tag", "out_of_date"));
			}else {
				Toast.makeText(this, "请求失败", 1000).show();
			}
		}
    }

}
