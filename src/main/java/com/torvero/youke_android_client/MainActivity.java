/*
 * Hosts the app's main screen: a four-page pager with a bottom tab bar, plus a login status shown
 * in the shared title view. onCreate binds the views, builds the page list, attaches the adapter,
 * registers for network-change callbacks, and logs in to the chat service from stored credentials
 * if a session exists. Tab clicks highlight one tab, gray the other three and switch the page, or
 * open the login screen when not logged in. onNetChange rewrites the title and, when the network
 * is back, logs out and logs in again through reConnetServer. Const.comId is set from stored info
 * before each login.
 */
package com.torvero.youke_android_client;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennevan.applib.MainApp;
import com.torvero.android.yst.YoukeApi;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android.receiver.NetBroadcastReceiver;
import com.torvero.youke_android_client.model.CommonLang;
import com.torvero.youke_android_client.ui.b.B1_LoginAty;
import com.torvero.youke_android_client.ui.b.B2_MessageListAty;
import com.torvero.youke_android_client.ui.b.CustomerListFragment;
import com.torvero.youke_android_client.ui.c.UserInfoAty;
import com.torvero.youke_android_client.ui.order.OrderFragment;
import com.torvero.youke_android_client.util.NetUtil;
import com.torvero.youke_android_client.util.UMUpdateUtil;
import com.torvero.youke_android_client.view.ViewPager;
import com.torvero.yst.api.BaseApi;
import com.torvero.yst.api.Const;
import com.torvero.yst.utils.Lg;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives onNetChange while it sits in NetBroadcastReceiver.mListeners, from the add in onCreate
 * to the remove in onDestroy.
 */
public class MainActivity extends BaseActivity implements NetBroadcastReceiver.netEventHandler {
	private ViewPager view_pager;
	private ImageView iv_chats, iv_order, iv_search, iv_user;
	private TextView tv_chats, tv_order, tv_search, tv_user;
	private LinearLayout ll_chats, ll_order, ll_search, ll_user;
	/**
	 * Static reference set in initView, so it points at the view of the most recently created
	 * instance.
	 */
	public static TextView tv_no_read_count; // 未读消息总条数
	/** 标题 */
	public static TextView tv_title;
	private B2_MessageListAty b2_fragment = new B2_MessageListAty();
	private UserInfoAty c1_fragment = new UserInfoAty();
	private CustomerListFragment customer_fragment = new CustomerListFragment();
	private OrderFragment orderFragment = new OrderFragment();
	/**
	 * Order of entries is the page index order used by the tab clicks; initFragment replaces this
	 * list before the adapter is attached.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	public static int noReadCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must follow setContentView, because findViewById returns null before the layout
		// is set and tv_title is used just below.
		setContentView(R.layout.activity_main);
		addActivity(this);
		initView();

		Log.e("appdebug", "model:" + Build.MANUFACTURER);
		// Stores the device manufacturer under the "system" preference key.
		MainApp.savePref("system", Build.MANUFACTURER);

		// A non-empty "loginInfo_xmpp" preference is read here as a sign that a login was stored
		// earlier.
		if (!TextUtils.isEmpty(MainApp.getPref("loginInfo_xmpp", "")))
			tv_title.setText("有客云");

		// Must run before the adapter is attached, since getCount and getItem read the fragments
		// field.
		initFragment();
		UMUpdateUtil.updateAuto(this);
		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager());
		view_pager.setAdapter(adapter);
		view_pager.setCurrentItem(0);

		// Stays registered until onDestroy removes it.
		NetBroadcastReceiver.mListeners.add(this);

		if (isLogin()) {
			String USERID = getXmppInfo().loginname;
			String PWD = getXmppInfo().password;
			// Const.comId is global static state, set before login so that later calls such as
			// loadCommon use this company id.
			Const.comId = getXmppInfo().comid;
			// Login is asynchronous; only success changes the title, while a failure is only
			// logged and the title keeps its earlier text.
			YoukeApi.getInstance(this).login(USERID, PWD, null, new BaseApi.LoginListener() {
				@Override
				public void onSucess() {
					Log.e("appdebug", "onSucess");
					tv_title.setText("有客云");
				}
				@Override
				public void onFailed(int status, String errMsg) {
					Log.e("appdebug", "loginError:" + errMsg);
				}
			});
			
			loadCommon();
		}
	}
	
	private void loadCommon() {
		// Passes the company id and the current epoch milliseconds as a string.
		serverDao.getCommonLangList(Const.comId,
				System.currentTimeMillis() + "",
				new RequestCallBack<List<CommonLang>>() {

					@Override
					public void start() {
					}

					@Override
					public void finish(
							NetResponse<List<CommonLang>> result) {

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Title changes only when no login info is stored; otherwise networkListener from the base
		// class runs on each resume.
		if (!TextUtils.isEmpty(MainApp.getPref("loginInfo_xmpp", ""))) {
			networkListener();
		} else {
			tv_title.setText("有客云(未连接)");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Balances the add in onCreate; without it the static listener list would keep calling
		// back into a destroyed activity.
		NetBroadcastReceiver.mListeners.remove(this);
		Log.e("appdebug", "onDestroy");
	}

	/**
	 * Shared by all four tab layouts: each case uses the blue icon and switch color for its own
	 * tab, gray icons and app_black80 for the rest, then selects a page. When not logged in it
	 * opens the login screen and leaves the tabs unchanged.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_chats:
				if (isLogin()) {
					iv_chats.setImageResource(R.drawable.chats_blue);
					tv_chats.setTextColor(getResources().getColor(
							R.color.tab_bar_switch_color));
					iv_order.setImageResource(R.drawable.document_gray);
					tv_order.setTextColor(getResources().getColor(R.color.app_black80));
					iv_search.setImageResource(R.drawable.search_gray);
					tv_search.setTextColor(getResources().getColor(R.color.app_black80));
					iv_user.setImageResource(R.drawable.user_gray);
					tv_user.setTextColor(getResources().getColor(R.color.app_black80));
					// Pager indexes follow the order in initFragment: 0 messages, 1 customers, 2
					// user info, 3 work orders.
					view_pager.setCurrentItem(0);

					// Only the chats tab calls networkListener again on selection.
					networkListener();
				} else {
					startActivity(new Intent(MainActivity.this,
							B1_LoginAty.class));
				}
				break;

			// The document tab shows the order page, index 3 in initFragment.
			case R.id.ll_document:
				if (isLogin()) {
					iv_order.setImageResource(R.drawable.document_blue);
					tv_order.setTextColor(getResources().getColor(
							R.color.tab_bar_switch_color));
					iv_chats.setImageResource(R.drawable.chats_gray);
					tv_chats.setTextColor(getResources().getColor(R.color.app_black80));
					iv_search.setImageResource(R.drawable.search_gray);
					tv_search.setTextColor(getResources().getColor(R.color.app_black80));
					iv_user.setImageResource(R.drawable.user_gray);
					tv_user.setTextColor(getResources().getColor(R.color.app_black80));
					view_pager.setCurrentItem(3);
				} else {
					startActivity(new Intent(MainActivity.this,
							B1_LoginAty.class));
				}
				break;

			// The search tab shows the customer list, page index 1, not a page of its own.
			case R.id.ll_search:
				if (isLogin()) {
					iv_chats.setImageResource(R.drawable.chats_gray);
					tv_chats.setTextColor(getResources().getColor(R.color.app_black80));
					iv_order.setImageResource(R.drawable.document_gray);
					tv_order.setTextColor(getResources().getColor(R.color.app_black80));
					iv_search.setImageResource(R.drawable.search_blue);
					tv_search.setTextColor(getResources().getColor(
							R.color.tab_bar_switch_color));
					iv_user.setImageResource(R.drawable.user_gray);
					tv_user.setTextColor(getResources().getColor(R.color.app_black80));
					view_pager.setCurrentItem(1);
				} else {
					startActivity(new Intent(MainActivity.this,
							B1_LoginAty.class));
				}
				break;

			// The user tab shows the user info page at index 2.
			case R.id.ll_user:
				if (isLogin()) {
					iv_chats.setImageResource(R.drawable.chats_gray);
					tv_chats.setTextColor(getResources().getColor(R.color.app_black80));
					iv_order.setImageResource(R.drawable.document_gray);
					tv_order.setTextColor(getResources().getColor(R.color.app_black80));
					iv_search.setImageResource(R.drawable.search_gray);
					tv_search.setTextColor(getResources().getColor(R.color.app_black80));
					iv_user.setImageResource(R.drawable.user_blue);
					tv_user.setTextColor(getResources().getColor(
							R.color.tab_bar_switch_color));
					view_pager.setCurrentItem(2);
				} else {
					startActivity(new Intent(MainActivity.this,
							B1_LoginAty.class));
				}
				break;

			default:
				break;
			}
		}
	};

	private void initView() {
		tv_no_read_count = (TextView) findViewById(R.id.tv_noread_count);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		iv_chats = (ImageView) findViewById(R.id.iv_chats);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		iv_user = (ImageView) findViewById(R.id.iv_user);
		iv_order = (ImageView) findViewById(R.id.iv_document);

		tv_chats = (TextView) findViewById(R.id.tv_chats);
		tv_search = (TextView) findViewById(R.id.tv_search);
		tv_user = (TextView) findViewById(R.id.tv_user);
		tv_order = (TextView) findViewById(R.id.tv_document);

		ll_chats = (LinearLayout) findViewById(R.id.ll_chats);
		ll_search = (LinearLayout) findViewById(R.id.ll_search);
		ll_user = (LinearLayout) findViewById(R.id.ll_user);
		ll_order = (LinearLayout) findViewById(R.id.ll_document);

		ll_chats.setOnClickListener(listener);
		ll_search.setOnClickListener(listener);
		ll_user.setOnClickListener(listener);
		ll_order.setOnClickListener(listener);

		// Takes the title from the included top bar and hides that bar's left button.
		ViewGroup rl = (ViewGroup) findViewById(R.id.il_topbar);
		rl.findViewById(R.id.lift_ibtn).setVisibility(View.GONE);
		tv_title = (TextView) rl.findViewById(R.id.headline_tv);
	}

	private void initFragment() {
		/** 初始化Fragment */
		fragments = new ArrayList<Fragment>();
		fragments.add(new B2_MessageListAty());
		fragments.add(customer_fragment);
		fragments.add(new UserInfoAty());
		fragments.add(orderFragment);
	}

	/**
	 * Serves pages straight from the fragments list, so getCount is 4 after initFragment.
	 */
	class FragmentAdapter extends FragmentPagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

	@Override
	public void onNetChange() {
		// Cases: no network shows "连接中..." if logged in, else "未连接"; with a network a logged-in
		// user is reconnected, otherwise the title is "未连接".
		if (NetUtil.getNetworkState(this) == NetUtil.NETWORK_NONE) {
			if (!isLogin()) {
				tv_title.setText("未连接");
			} else {
				tv_title.setText("连接中...");
			}

		} else {
			if (!isLogin()) {
				tv_title.setText("未连接");
			} else {
				reConnetServer();
			}
		}
	}

	/**
	 * 网络断开自动重新连接服务器
	 */
	protected void reConnetServer() {
		System.out.println("reConnetServer");
		// Reads the stored credentials and resets Const.comId before logging out and in again.
		String USERID = getXmppInfo().loginname;
		String PWD = getXmppInfo().password;
		Const.comId = getXmppInfo().comid;
		Lg.info("reConnetServer:断开连接");
		YoukeApi.getInstance(this).loginOut();
		Lg.info("reConnetServer:自动登入中。。。。。。");
		// Success sets the normal title; a failure does nothing, so the title keeps its earlier
		// text, such as "连接中...".
		YoukeApi.getInstance(this).login(USERID, PWD, null, new BaseApi.LoginListener() {
			@Override
			public void onSucess() {
				tv_title.setText("有客云");
			}

			@Override
			public void onFailed(int status, String errMsg) {
			}
		});

	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Passes every key event to the base class unchanged.
    	return super.onKeyDown(keyCode, event);
    }
}
