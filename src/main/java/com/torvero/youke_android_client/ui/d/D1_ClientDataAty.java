/*
 * Shows one client's details on three swipeable pages (CRM info, trajectory list, map), picked
 * with a three-button radio group, and loads that client's data from the server once when the
 * screen opens. onCreate builds the top bar and the pager, then posts getIntentData, which reads
 * uid and img from the launching intent and calls loadNetData. The request callback shows a
 * progress dialog, closes it, and routes the response through requestNetResult to
 * requestNetSucceed or requestNetFail. On success ismyguest is set and tv_right relabelled
 * (onClick reads ismyguest to decide on chat), CRM data goes to the first page, and the last map
 * point's coordinates are saved as preferences.
 */
package com.torvero.youke_android_client.ui.d;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotor.xmpp.ActivityChat;
import com.rennevan.applib.MainApp;
import com.rennevan.applib.util.NetUtil;
import com.torvero.framework.base.LogOut;
import com.torvero.framework.net.INetCommonMethod;
import com.torvero.framework.net.NetResponse;
import com.torvero.framework.net.RequestCallBack;
import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.model.CRMInfo;
import com.torvero.youke_android_client.model.ClientDataInfo;
import com.torvero.youke_android_client.model.ClientLocationInfo;
import com.torvero.youke_android_client.model.LoginInfo;
import com.torvero.youke_android_client.model.TrajectoryInfo;
import com.torvero.youke_android_client.util.SharedPreferUtil;
import com.torvero.youke_android_client.view.ViewPager;
import com.torvero.yst.api.Const;

import java.util.ArrayList;
import java.util.List;

public class D1_ClientDataAty extends BaseActivity implements INetCommonMethod<ClientDataInfo>,View.OnClickListener{
	private static final String TAG = "D1_ClientDataAty";
	/**
	 * Set only when the server reports success with non-null content; stays null after any other
	 * outcome.
	 */
	private ClientDataInfo mDataInfo;

	private RadioGroup mRadioGroup;
	private RelativeLayout location_rl;
	private RadioButton mRadioLiftRbtn;
	private RadioButton mRadioMiddleRbtn;
	private RadioButton mRadioRightRbtn;
	/**
	 * This screen's own button. It is assigned in onCreate, and requestNetSucceed relabels it.
	 */
	public TextView tv_right;

	private ViewPager viewPager;
	/**
	 * The three pages are created once with the activity; their order in initFragment decides
	 * which radio button shows which page.
	 */
	private D1_CRMInfoFragment mCRMInfoFragment = new D1_CRMInfoFragment();
	private D1_TrajectoryListFragment mTrackListFragment = new D1_TrajectoryListFragment();
	private D1_MapViewFragment mMapViewFragment = new D1_MapViewFragment();

	/**
	 * Empty until initFragment replaces it; the adapter's count is this list's size, so it must be
	 * filled before the adapter is set.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private RelativeLayout content_rl;
	/**
	 * Client id from the "uid" extra; it is sent with the request and reused as name, touid and no
	 * in the chat intent.
	 */
	private String uid;
	/**
	 * Taken from the "img" extra and only forwarded to the chat screen.
	 */
	private String img;
	
	/**
	 * This screen's client only: null until its response succeeds. Until then, and for any value
	 * but "1", tapping right_tv does not open chat.
	 */
	public String ismyguest;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_d1_clientdata);

		initActionBar("信息");
		ViewGroup il_topbar=(ViewGroup)findViewById(R.id.il_topbar);
        ImageButton btn_left=(ImageButton)il_topbar.findViewById(R.id.lift_ibtn);
        tv_right=(TextView)il_topbar.findViewById(R.id.right_tv);
        tv_right.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(this);
        tv_right.setOnClickListener(this);
		// Views, including tv_right and the pager's pages, must exist before getIntentData starts
		// the request, because its success handler writes to them: it starts after the first layout.
		initView();
		viewPager.post(new Runnable() {
			@Override
			public void run() {
				getIntentData();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lift_ibtn:
			finish();
			break;
		case R.id.right_tv:
			if("1".equals(ismyguest)){
				//跳转至聊天界面
				Intent intent=new Intent(this,ActivityChat.class);
				// The same uid fills name, touid and no; only img comes from its own extra.
				intent.putExtra("name", uid);
				intent.putExtra("img", img);
				intent.putExtra("touid", uid); 
				intent.putExtra("no", uid);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
	}

	private void initView() {
		LogOut.d(TAG, ("initView"));

		mRadioLiftRbtn = (RadioButton) findViewById(R.id.rbtn_lift);
		mRadioMiddleRbtn = (RadioButton) findViewById(R.id.rbtn_center);
		mRadioRightRbtn = (RadioButton) findViewById(R.id.rbtn_right);
		content_rl = (RelativeLayout) findViewById(R.id.content_rl);
		location_rl = (RelativeLayout) findViewById(R.id.location_rl);
		viewPager = (ViewPager) findViewById(R.id.viewpage);
		// Starting colours match page 0 being shown: left button white, the other two gray.
		mRadioLiftRbtn.setTextColor(getResources().getColor(
				R.color.app_backgroud_white));
		mRadioMiddleRbtn.setTextColor(getResources().getColor(
				R.color.app_gray_line));
		mRadioRightRbtn.setTextColor(getResources().getColor(
				R.color.app_gray_line));
		// Filled here, before the adapter is built below, so getCount sees three pages.
		initFragment();
		location_rl.setVisibility(View.VISIBLE);
		location_rl.setVisibility(View.GONE);
		mRadioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		mRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Each case moves the pager to the index that matches the list order (left
						// 0, center 1, right 2), paints the checked button white and the other two
						// gray.
						switch (checkedId) {
						case R.id.rbtn_lift:
							viewPager.setCurrentItem(0);
							mRadioLiftRbtn.setTextColor(getResources()
									.getColor(R.color.app_backgroud_white));
							mRadioMiddleRbtn.setTextColor(getResources()
									.getColor(R.color.app_gray_line));
							mRadioRightRbtn.setTextColor(getResources()
									.getColor(R.color.app_gray_line));
							break;
						case R.id.rbtn_center:
							viewPager.setCurrentItem(1);
							mRadioLiftRbtn.setTextColor(getResources()
									.getColor(R.color.app_gray_line));
							mRadioMiddleRbtn.setTextColor(getResources()
									.getColor(R.color.app_backgroud_white));
							mRadioRightRbtn.setTextColor(getResources()
									.getColor(R.color.app_gray_line));
							break;
						case R.id.rbtn_right:
							viewPager.setCurrentItem(2);
							mRadioLiftRbtn.setTextColor(getResources()
									.getColor(R.color.app_gray_line));
							mRadioMiddleRbtn.setTextColor(getResources()
									.getColor(R.color.app_gray_line));
							mRadioRightRbtn.setTextColor(getResources()
									.getColor(R.color.app_backgroud_white));
							break;
						}
					}
				});

		FragmentAdapter adapter = new FragmentAdapter(
				getSupportFragmentManager());
		// With three pages, a limit of 2 keeps every page's view alive whichever page is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// setChecked here also fires the radio group listener, which calls setCurrentItem
				// with the page already shown and repeats the same recolouring.
				if (viewPager.getCurrentItem() == 0) {
					mRadioLiftRbtn.setChecked(true);
					mRadioLiftRbtn.setTextColor(getResources().getColor(
							R.color.app_backgroud_white));
					mRadioMiddleRbtn.setTextColor(getResources().getColor(
							R.color.app_gray_line));
					mRadioRightRbtn.setTextColor(getResources().getColor(
							R.color.app_gray_line));
				}
				if (viewPager.getCurrentItem() == 1) {
					mRadioMiddleRbtn.setChecked(true);
					mRadioLiftRbtn.setTextColor(getResources().getColor(
							R.color.app_gray_line));
					mRadioMiddleRbtn.setTextColor(getResources().getColor(
							R.color.app_backgroud_white));
					mRadioRightRbtn.setTextColor(getResources().getColor(
							R.color.app_gray_line));
				}
				if (viewPager.getCurrentItem() == 2) {
					mRadioRightRbtn.setChecked(true);
					mRadioLiftRbtn.setTextColor(getResources().getColor(
							R.color.app_gray_line));
					mRadioMiddleRbtn.setTextColor(getResources().getColor(
							R.color.app_gray_line));
					mRadioRightRbtn.setTextColor(getResources().getColor(
							R.color.app_backgroud_white));
				}
			}
		});
	}


	/**
	 * Serves pages straight from the fragments list, so position 0 is CRM, 1 trajectory and 2 map.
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

	/**
	 * Builds a fresh list in page order; the adapter reads whatever list the field holds at the
	 * time getItem or getCount runs.
	 */
	public void initFragment() {
		fragments = new ArrayList<Fragment>();
		fragments.add(mCRMInfoFragment);
		fragments.add(mTrackListFragment);
		fragments.add(mMapViewFragment);
	}

	/**
	 * A missing extra leaves uid or img null; a null or empty uid is caught in loadNetData with an
	 * error toast.
	 */
	public void getIntentData() {
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		Log.e("norvotor","uid:"+uid);
		img = intent.getStringExtra("img");		
		loadNetData();
	}

	@Override
	public void loadNetData() {
		LogOut.d(TAG, "loadNetData");

		// Checks run in order: network, then uid, then the shop's hashComid. Each failure shows a
		// toast and sends no request, so no dialog appears and the pages get no data.
		if (!NetUtil.isAvailable(this)) {
			Toast.makeText(this,
					getResources().getString(R.string.text_check_net),
					1000).show();
		} else {
			LoginInfo loginInfo = SharedPreferUtil.getXmppInfo();
				if (TextUtils.isEmpty(uid)) {
					Toast.makeText(this,
							getResources()
									.getString(
											R.string.text_error_client_data),
							1000).show();
				} else if (TextUtils.isEmpty(loginInfo.hashComid)) {
					Toast.makeText(this,
							getResources().getString(R.string.text_error_shop),
							1000).show();
					LogOut.e(TAG, "loginInfo == null");
				} else {
					// The second argument is the current time in milliseconds written as a decimal
					// string, e.g. a clock of 1234 ms gives "1234".
					serverDao.doGuestPosition(uid, System.currentTimeMillis() + "", Const.comId,getOpid(), mClientDataCallBack);
				}
		}
	}

	RequestCallBack<ClientDataInfo> mClientDataCallBack = new RequestCallBack<ClientDataInfo>() {

		@Override
		public void start() {
			LogOut.d(TAG, "RequestCallBack>>>start");
			showDialog(D1_ClientDataAty.this);
		}

		@Override
		public void finish(NetResponse<ClientDataInfo> result) {
			LogOut.d(TAG, "RequestCallBack>>>finish");
			finishDialog();
			requestNetResult(result);
		}
	};

	@Override
	public void requestNetResult(NetResponse<ClientDataInfo> result) {
		LogOut.d(TAG, "requestNetResult");
		// A null result or a null netMsg is only logged: neither requestNetSucceed nor
		// requestNetFail runs, so ismyguest and the button label stay as they were.
		if (result == null) {
			LogOut.e(TAG, "result == null");
		} else if (result.netMsg == null) {
			LogOut.e(TAG, "result.netMsg == null");
		} else if (result.netMsg.success) {
			LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
			// A success flag with no content is treated as a failure.
			if (result.content == null) {
				requestNetFail(result);
			} else {
				mDataInfo = result.content;
				requestNetSucceed(result);
			}
		} else {
			LogOut.e(TAG, "result.netMsg.success == " + result.netMsg.success);
			requestNetFail(result);
		}
	}

	@Override
	public void requestNetSucceed(NetResponse<ClientDataInfo> result) {
		LogOut.d(TAG, "requestNetSucceed");
		LogOut.d(TAG, "ClientDataInfo = " + result.content.toString());

		CRMInfo crmInfo = result.content.crm;
		List<TrajectoryInfo> trajectory = result.content.trajectory;
		List<ClientLocationInfo> locaList = result.content.mapdata;
		ismyguest=result.content.ismyguest;
		// Exact string match: null, "0" or any other value gives the save label.
		if("1".equals(ismyguest)){
			//是导购客户，显示聊天按钮
			tv_right.setText("聊天");			
		}else{
			tv_right.setText("保存客户");
		}

		 // Only the CRM page is given data or told of failure here; the trajectory list fetched
		 // above is not passed to any page.
		 if (crmInfo != null) {
		 mCRMInfoFragment.requestNetSucceed(crmInfo);
		 LogOut.d(TAG, "crmInfo = " + crmInfo);
		 } else {
		 mCRMInfoFragment.requestNetFail();
		 }
		// Only the last point is kept: with three points the one at index 2 is saved. A null or
		// empty list, or a null last point, leaves previously saved values untouched.
		if (locaList != null && locaList.size() > 0) {
			ClientLocationInfo loacInfo = locaList.get(locaList.size() - 1);
			if (loacInfo != null) {
				MainApp.savePref("lng", loacInfo.lng);
				MainApp.savePref("lat", loacInfo.lat);
			}
		}
	}

	@Override
	public void requestNetFail(NetResponse<ClientDataInfo> result) {
		LogOut.d(TAG, "requestNetFail");
	}

}
