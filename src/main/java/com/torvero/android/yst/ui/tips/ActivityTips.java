/*
 * Reads everything from the launching Intent. The optional clearNotiId extra lets the launcher
 * cancel a notification through NotificationManagerUtil when the screen opens.
 */
package com.torvero.android.yst.ui.tips;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvero.android.yst.ui.utils.NotificationManagerUtil;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.StringUtils;

/**
 * 提示框：显示 msg 文字和 img 图片，点任意处关闭
 */
public class ActivityTips extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResUtils.getLayoutId(this, "yst_activity_tips"));

		String msg = getIntent().getStringExtra("msg");
		String img = getIntent().getStringExtra("img");
		int clearNotiId = getIntent().getIntExtra("clearNotiId", 0);
		// A missing extra defaults to 0, and only positive ids are cancelled, so 0 or a negative
		// value clears nothing.
		if (clearNotiId > 0) {
			NotificationManagerUtil.getInstance(getApplicationContext()).cancel(clearNotiId);
		}

		TextView yst_txt_note = (TextView) findViewById(getId("yst_txt_note"));
		yst_txt_note.setText(msg);

		ImageView yst_img_user = (ImageView) findViewById(getId("yst_img_user"));
		// 布局中默认隐藏，有图片时才显示
		if (!StringUtils.isEmpty(img)) {
			yst_img_user.setVisibility(View.VISIBLE);
			// ImageLoader loads img into yst_img_user, so it must already be initialised, as
			// AppContext does at app start.
			ImageLoader.getInstance().displayImage(img, yst_img_user);
		}

		findViewById(getId("yst_rootLayout")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private int getId(String name) {
		return ResUtils.getId(this, name);
	}
}
