/*
 * Shows the signed-in user's profile and settings as a swipe-to-refresh tab, and lets the user
 * turn push notifications on or off. Profile loads go through loadNetData, which hands
 * userInfoCallBack to a ServerDao; its finish stops the spinner and passes the response to
 * requestNetResult, which picks requestNetSucceed or requestNetFail. The notification switch keeps
 * its state under "isShow" in the "isShowNotification" preferences and, when logged in, updates
 * the JPush alias, the server binding and the XMPP presence together. initView must run before any
 * load, since the callbacks use the views and baseActivity it sets up.
 */
package com.torvero.youke_android_client.ui.c;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import com.torvero.youke_android_client.WebViewActivity;
import com.torvero.youke_android_client.model.UserInfo;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;
import com.torvero.youke_android_client.ui.b.LoginErrorAty;
import com.torvero.youke_android_client.util.ImageLoaderConfig;
import com.torvero.yst.api.Const;
import com.torvero.yst.xmpp.XmppChatListener;
import com.torvero.yst.xmpp.XmppConnUtils;

import org.jivesoftware.smack.packet.Presence;

public class UserInfoAty extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener , INetCommonMethod<UserInfo> {
	
	private static final String TAG = "UserInfoAty";

	 // 加载类型
    private int load_type = LOAD_TYPE_INIT;
    /**
     * Values for load_type. It starts as INIT, and every onRefresh call sets it to REFRESH;
     * nothing sets it back, so the loading dialog in userInfoCallBack shows only for a load
     * started before the first onRefresh.
     */
    private static final int LOAD_TYPE_INIT = 0;
    private static final int LOAD_TYPE_REFRESH = 1;
    private static final int LOAD_TYPE_LOADING = 2;
    
	/**
	 * Runs the posted spinner start and the delayed refresh loads; onDetach removes all of its
	 * pending callbacks.
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * 下拉刷新布局
	 */
	private SwipeRefreshLayout refreshLayout;
	
	/**
	 * Set by a cast in initView, so the host activity must be a BaseActivity or the cast throws
	 * ClassCastException.
	 */
	private BaseActivity baseActivity;
	

	/**
	 * 头像
	 */
	private ImageView iv_header;

	/**
	 * 名字
	 */
	private TextView tv_name;
	
	private TextView tv_is_work;

	/**
	 * 头像布局
	 */
	private RelativeLayout rl_header;

	/**
	 * 公司
	 */
	private TextView tv_company;

	/**
	 * 常用短语
	 */
	private LinearLayout ll_userful;

	/**
	 * 显示常用短语
	 */
	private TextView tv_userful;

	/**
	 * 手机系统推送设置提示
	 */
	private TextView tv_system;

	/**
	 * 开启关闭通知
	 */
	private CheckBox notify = null;

	/**
	 * 是否开启通知
	 */
	private boolean isNotify;
	/**
	 * 存储通知开关状态
	 */
	private SharedPreferences spf;

	/**
	 * 关于产品
	 */
	private LinearLayout ll_about;

	/**
	 * 帮助与反馈
	 */
	private LinearLayout ll_help;
	
	/**
	 * Holds the content of the last response that was not null, even when that response reports a
	 * failure.
	 */
	private UserInfo mUserInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.activity_user_info, null);

		initView(view);

		// Posted rather than called directly, so the spinner is started after the view has been
		// attached and laid out.
		mHandler.post(new Runnable() {
			public void run() {

				refreshLayout.setRefreshing(true);
			}
		});
		
		// Schedules a load one second later; onResume also loads right away, so opening the tab
		// sends two requests.
		onRefresh();
		
		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// 离开界面后不再执行还没到时间的刷新
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the profile each time the fragment resumes, including a return from a profile or
		// login screen.
		loadNetData();
	}
	
	private void initView(View view) {
		
		baseActivity = (BaseActivity) getActivity();

		// The "isShow" flag in this file defaults to true, so notifications count as on until the
		// user turns them off.
		spf = getActivity().getSharedPreferences("isShowNotification",
				Context.MODE_PRIVATE);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refreshLayout);
		iv_header = (ImageView) view.findViewById(R.id.iv_header);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_is_work = (TextView) view.findViewById(R.id.tv_is_work);
		rl_header = (RelativeLayout) view.findViewById(R.id.rl_header);
		tv_company = (TextView) view.findViewById(R.id.tv_company);
		ll_userful = (LinearLayout) view.findViewById(R.id.ll_userful);
		tv_userful = (TextView) view.findViewById(R.id.tv_userful);
		notify = (CheckBox) view.findViewById(R.id.cb_notify);
		ll_about = (LinearLayout) view.findViewById(R.id.ll_about);
		ll_help = (LinearLayout) view.findViewById(R.id.ll_help);
		tv_system = (TextView) view.findViewById(R.id.tv_system);
		
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColor(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		refreshLayout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);

		rl_header.setOnClickListener(this);

		// 根据手机系统提示需要设置的
		String systemStr = MainApp.getPref("system", "");
		isNotify = spf.getBoolean("isShow", true);

		// Sets a ROM-specific help text from the "system" preference, matched case-insensitively;
		// for any other value tv_system keeps its layout text.
		if ("xiaomi".equalsIgnoreCase(systemStr)) {// 小米
			tv_system
					.setText("检测到您的手机系统是小米，第三方系统收不到推送的消息.由于第三方 ROM 的管理软件需要您手动操作."
							+ "\n" + "自启动管理：需要把应用加到【自启动管理】列表，"
							+ "否则杀进程或重新开机后进程无法开启." + "\n"
							+ "通知栏设置：应用默认都是显示通知栏通知，如果关闭，则收到通知也不会提示."
							+ "\n" + "网络助手：可以手动禁止已安装的第三方程序访问2G/3G和WIFI的网络和设置"
							+ "以后新安装程序是否允许访问2G/3G和WIFI的网络."
							+ "\n"
							+ "MIUI 7 神隐模式："
							+ " 允许应用进行自定义配置模式，"
							+ "应用在后台保持联网可用，否则应用进入后台时，应用无法正常接收消息."
							+ "【设置】下电量和性能中【神隐模式】.");
		} else if ("huawei".equalsIgnoreCase(systemStr)) { // 华为
			tv_system
					.setText("检测到您的手机系统是华为，第三方系统收不到推送的消息.由于第三方 ROM 的管理软件需要您手动操作."
							+ "\n" + "自启动管理：需要把应用加到【自启动管理】列表，"
							+ "否则杀进程或重新开机后进程不会开启，只能手动开启应用."
							+ "\n" + "后台应用保护：需要手动把应用加到此列表，"
							+ "否则设备进入睡眠后会自动杀掉应用进程，只有手动开启应用才能恢复运行."
							+ "\n"
							+ "通知管理：应用状态有三种：提示、允许、禁止."
							+ "禁止应用则通知栏不会有任何提醒.");
		} else if ("meizu".equalsIgnoreCase(systemStr)) { // 魅族
			tv_system
					.setText("检测到您的手机就系统是魅族，第三方系统收不到推送的消息.由于第三方 ROM 的管理软件需要您手动操作."
							+ "\n" + "自启动管理：需要把应用加到【自启动管理】列表，"
							+ "否则杀进程或重新开机后进程无法开启.\n"
							+ "通知栏推送：关闭应用通知则收到消息不会有任何展示."
							+ "\n" + "省电管理： 安全中心里设置省电模式，在【待机耗电管理】"
							+ "中允许应用待机时，保持允许，否则手机休眠或者应用闲置一段时间，无法正常接收消息.");
		} else if ("oppo".equalsIgnoreCase(systemStr)) { // OPPO
			tv_system
					.setText("检测到您的手机系统是OPPO，第三方系统收不到推送的消息.由于第三方 ROM 的管理软件需要您手动操作."
							+ "\n" + "冻结应用管理：需要将应用加入纯净后台，否则锁屏状态下无法及时收到消息."
							+ "\n" + "自启动管理：将应用加入【自启动管理】列表的同时，"
							+ "还需要到设置-应用程序-正在运行里锁定应用进程，"
							+ "否则杀进程或者开机后进程不会开启，只能手动开启应用.");
		} else if ("vivo".equalsIgnoreCase(systemStr)) { // VIVO
			tv_system
					.setText("检测到您的手机系统是VIVO，第三方系统收不到推送的消息.由于第三方 ROM 的管理软件需要您手动操作."
							+ "\n" + "内存一键清理：需要将应用加入【白名单】列表，"
							+ "否则系统自带的“一键加速”，会杀掉进程." + "\n"
							+ "自启动管理：需要将应用加入“i管家”中的【自启动管理】列表，"
							+ "否则重启手机后进程不会自启."
							+ "但强制手动杀进程，即使加了这个列表中，后续进程也无法自启动.");
		}

		// Restores the saved state before the listener is attached, so this setChecked call sends
		// no JPush, server or XMPP requests.
		if (isNotify) {
			notify.setChecked(true);

			tv_is_work.setText("上班");
		} else {
			tv_is_work.setText("下班");
			notify.setChecked(false);
		}

		// Each toggle made while logged in updates the label, the preference, the JPush alias, the
		// server binding and the XMPP presence, in that order.
		notify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				
				// 保存请求状态信息,如果登录了就要设置请求的信息
				if (baseActivity.isLogin()) {

					// Turning on binds the device's JPush registration ID as the alias, both in
					// JPush and on the server.
					if (isChecked) {
						tv_is_work.setText("上班");
						spf.edit().putBoolean("isShow", true).commit();// 记录状态
						// 把状态发送到jpush
						JPushUtil.setAliasAndTags(true, getActivity(),
								JPushUtil.getRegId(getActivity()), null, null);
						bindJpush(JPushUtil.getRegId(getActivity()));
						
						// Any exception from the XMPP steps is only logged, so the preference,
						// JPush and server changes made above stay in place.
						try{
			            	Presence presence = new Presence(Presence.Type.available);
							XmppConnUtils.getInstance(getActivity()).getConnectObj().sendPacket(presence);
							
							XmppChatListener chat = new XmppChatListener( getActivity(), "push_server",null);

							// With a registration ID of "abc", this builds
							// {"type":"bind","data":{"token":"abc","kind":"android"}}.
							String msgBody = "{\"type\":\"bind\",\"data\":{\"token\":\""+JPushUtil.getRegId(getActivity())+"\",\"kind\":\"android\"}}";
							// The current time in milliseconds, as a string, is passed as the
							// message's second argument.
							chat.sendMsg( msgBody,System.currentTimeMillis()+"","");
						}catch(Exception e){
							Log.e("devuser",e.toString());
						}

					} else {
						// Turning off sets the JPush alias to "-1", sends an empty alias to the
						// server and an empty token over XMPP.
						tv_is_work.setText("下班");
						spf.edit().putBoolean("isShow", false).commit();
						// 把状态发送到jpush
						JPushUtil
								.setAliasAndTags(false, getActivity(), "-1", null, null);
						bindJpush("");
						
						try{
							Presence presence = new Presence(Presence.Type.unavailable);
							XmppConnUtils.getInstance(getActivity()).getConnectObj().sendPacket(presence);
							XmppChatListener chat = new XmppChatListener( getActivity(), "push_server",null);
							
							String msgBody = "{\"type\":\"bind\",\"data\":{\"token\":\"\",\"kind\":\"android\"}}";
							chat.sendMsg( msgBody,System.currentTimeMillis()+"","");
						}catch(Exception e){
							Log.e("devuser",e.toString());
						}
					}

				} else {

					// When not logged in, the switch keeps its new checked state but nothing is
					// saved, so the next initView restores the stored value.
					startActivity(new Intent(getActivity(), B1_LoginAty.class));

				}

			}
		});

		// 常用短语
		ll_userful.setOnClickListener(this);
		// 关于
		ll_about.setOnClickListener(this);
		// 帮助与反馈
		ll_help.setOnClickListener(this);
	}

	/**
	 * Sends the alias with Const.comId and the XMPP login name. Success is only logged; failure
	 * shows a toast; start does nothing.
	 */
	private void bindJpush(String alis){
		
		baseActivity.serverDao.doBindJpush(Const.comId, alis, baseActivity.getXmppInfo().loginname,
				new RequestCallBack<String>() {

					@Override
					public void start() {
					}

					@Override
					public void finish(NetResponse<String> result) {
						// 需要判断是否绑定成功
						if (result.netMsg.success) {
							Log.e("devuser","绑定成功");
						} else {
							Toast.makeText(getActivity(), "绑定极光ID失败", Toast.LENGTH_SHORT).show();
						}
					}

				});
		
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		
		// Marks the load as user-driven, so userInfoCallBack leaves the loading dialog hidden.
		load_type = LOAD_TYPE_REFRESH;
		// The load runs one second later; removeCallbacksAndMessages in onDetach cancels a load
		// that is still pending.
		mHandler.postDelayed(new Runnable() {

			public void run() {
				loadNetData();
			}
		}, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_header: // 个人信息详情
			// The profile detail and common phrase screens need an initialised API; otherwise the
			// login screen opens.
			if (YoukeApi.getInstance(getActivity()).hasInit()) {
				startActivity(new Intent(getActivity(), C1_UserInfoAty.class));
			} else {
				startActivity(new Intent(getActivity(), B1_LoginAty.class));
			}
			break;
		case R.id.ll_userful:
			if (YoukeApi.getInstance(getActivity()).hasInit()) {
				// Request code 1 is the one onActivityResult checks for the chosen phrase.
				startActivityForResult(
						new Intent(getActivity(), CommomLangAty.class), 1);
			} else {
				startActivity(new Intent(getActivity(), B1_LoginAty.class));
			}
			break;
		case R.id.ll_about: // 跳转到关于
			startActivity(new Intent(getActivity(), AboutAty.class));
			break;
		case R.id.ll_help:
			startActivity(new Intent(getActivity(), WebViewActivity.class)
					.putExtra("resource", "help"));
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK with request code 1 and non-null data updates tv_userful; any other
		// result leaves it unchanged.
		if (resultCode == getActivity().RESULT_OK) {

			if (requestCode == 1) {

				if (data != null) {

					String commonlang = data.getStringExtra("content");

					tv_userful.setText(commonlang);
				}
			}
		}
	}
	
	@Override
	public void loadNetData() {

		// 没有网络时停止刷新并提示
		if (!NetUtil.isAvailable(getActivity())) {
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}
			if (refreshLayout.isLoading()) {
				refreshLayout.setLoading(false);
			}
			Toast.makeText(getActivity(),
					getResources().getString(R.string.text_check_net),
					1000).show();
			return;
		}

		// A new ServerDaoImpl is made per load; the time in milliseconds is passed with the user's
		// opid.
		ServerDao serverDao = new ServerDaoImpl(getActivity());
		serverDao.doUserInfo(baseActivity.getOpid(), System.currentTimeMillis() + "",userInfoCallBack);
	}
	
	@Override
	public void requestNetResult(NetResponse<UserInfo> result) {
		if(result != null){
			mUserInfo = result.content;
		}
		
		// A success flag with null content is still handled as a failure, which clears the name.
		if (result.netMsg.success) {

			if (result.content != null) {
				requestNetSucceed(result);
			} else {
				LogOut.e(TAG, "result.content == null");
				requestNetFail(result);
			}
		} else {
			// A non-empty description containing the expiry word opens LoginErrorAty with tag
			// "out_of_date"; any other non-empty description shows a generic toast. requestNetFail
			// runs in both cases.
			if (!TextUtils.isEmpty(result.netMsg.desc.trim())) {
				if (result.netMsg.desc.contains("到期")) {
					startActivity(new Intent(getActivity(),
							LoginErrorAty.class)
							.putExtra("desc", "您的帐号已到期，请联系管理员或拨打4001234567咨询！")
							.putExtra("tag", "out_of_date"));
				} else {
					Toast.makeText(getActivity(), "请求失败",1000).show();
				}
			}
			requestNetFail(result);
		}
	}
	
	/*********** 请求个人信息 **********************/
	public RequestCallBack<UserInfo> userInfoCallBack = new RequestCallBack<UserInfo>() {

		@Override
		public void start() {

			// 初始化没显示加载动画
			if (load_type == LOAD_TYPE_INIT) {

				baseActivity.showDialog(getActivity());
			}
		}

		@Override
		public void finish(NetResponse<UserInfo> result) {

			// Stops the pull spinner first, then closes the dialog if it was shown, and only then
			// handles the data.
			if (refreshLayout.isRefreshing()) {
				refreshLayout.setRefreshing(false);
			}

			// 初始化没显示加载动画
			if (load_type == LOAD_TYPE_INIT) {

				baseActivity.finishDialog();
			}

			requestNetResult(result);
		}
	};

	@Override
	public void requestNetSucceed(NetResponse<UserInfo> result) {
		
		// The photo is loaded asynchronously by the shared ImageLoader with the normal display
		// options.
		String photoPath = result.content.userPhoto;
		// 图片
		ImageLoader.getInstance().displayImage(photoPath, iv_header, ImageLoaderConfig.normal);
		// 姓名
		tv_name.setText(result.content.name);
		// 公司
		tv_company.setText(result.content.company);
		
	}

	@Override
	public void requestNetFail(NetResponse<UserInfo> result) {
		
		// Only the name is cleared; the header image and company from an earlier successful load
		// stay on screen.
		tv_name.setText("");
	}
	

}
