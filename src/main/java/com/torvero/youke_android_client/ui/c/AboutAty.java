/*
 * Shows the "about" screen. onCreate fills the shared top bar with a back button and a title,
 * writes the installed version name into two text views, and sends taps on the back button and the
 * update row through one listener. Tapping the update row passes the update hint view to
 * UMUpdateUtil.checkUpdate, so the check has that view to report into.
 */
package com.torvero.youke_android_client.ui.c;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvero.youke_android_client.BaseActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.util.DeviceUtil;
import com.torvero.youke_android_client.util.UMUpdateUtil;

/**
 * 关于我们
 *
 */
public class AboutAty extends BaseActivity {

	private TextView tv_version, tv_Update;// 版本号信息,版本升级提示信息
	private RelativeLayout lay_Update;// 版本升级

	/**
	 * One listener serves both clickable views and dispatches on the view id; any other id is
	 * ignored.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lift_ibtn:
				finish();
				break;

			case R.id.about_lay_update://版本升级
				UMUpdateUtil.checkUpdate(mContext, tv_Update);
				break;
			default:
				break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
        //初始化actionBar
		ViewGroup il_topbar = (ViewGroup) findViewById(R.id.il_topbar);
		ImageButton btn_left = (ImageButton) il_topbar
				.findViewById(R.id.lift_ibtn);
		TextView tv_title = (TextView) il_topbar
				.findViewById(R.id.headline_tv);

        tv_version = (TextView) findViewById(R.id.tv_version);
		
		tv_Update = (TextView) findViewById(R.id.about_tv_update);
		lay_Update = (RelativeLayout) findViewById(R.id.about_lay_update);
		
		// 当前版本号
		tv_Update.setText(DeviceUtil.getPackageVersionName(this));
		tv_version.setText("有客云 客服端 " + DeviceUtil.getPackageVersionName(this));
		
		btn_left.setOnClickListener(listener);
		tv_title.setText("关于我们");
		lay_Update.setOnClickListener(listener);
	}
}
