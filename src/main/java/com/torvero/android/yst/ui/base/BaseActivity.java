/*
 * Base for SDK screens. It removes the title bar, counts live instances across all subclasses, and
 * wires an optional top bar from views found by resource name and from intent extras. Subclasses
 * call initViews after setting their content view. The back button finishes the screen, and
 * openServiceUser reads the live count.
 */
package com.torvero.android.yst.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torvero.yst.utils.DialogUtils;
import com.torvero.yst.utils.Lg;
import com.torvero.yst.utils.ResUtils;
import com.torvero.yst.utils.StringUtils;
import com.torvero.yst.utils.ToastUtils;

/**
 * SDK 页面的基类：无标题栏，可选的顶部栏(yst_btn_back 返回、yst_comm_title 标题、txt_back 上级标题)
 */
public class BaseActivity extends Activity implements View.OnClickListener {

	/** 当前存活的 SDK 页面数 */
	private static int mOpenCount = 0;

	private DialogUtils mDialog = new DialogUtils(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This request follows super.onCreate but must still precede setContentView, so subclasses
		// set their content only after calling this method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mOpenCount++;
	}

	@Override
	protected void onDestroy() {
		// Decremented before super.onDestroy, balancing the increment in onCreate.
		mOpenCount--;
		super.onDestroy();
	}

	/**
	 * 顶部栏：有哪个控件和参数就设哪个
	 */
	protected void initViews() {
		View back = findViewById(getId("yst_btn_back"));
		if (back != null) {
			back.setOnClickListener(this);
		}
		// Each view is optional: the title extra goes to yst_comm_title and the pTitle extra to
		// txt_back. A missing view or extra leaves the view unchanged.
		setTextFromExtra("yst_comm_title", "title");
		setTextFromExtra("txt_back", "pTitle");
	}

	private void setTextFromExtra(String viewName, String extra) {
		View v = findViewById(getId(viewName));
		String txt = getIntent().getStringExtra(extra);
		if (v instanceof TextView && txt != null) {
			((TextView) v).setText(txt);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getId("yst_btn_back")) {
			finish();
		}
	}

	/**
	 * 转人工客服：答案页由客服聊天打开时，调用者 finish() 后就回到该聊天；
	 * 下面还有别的 SDK 页面（从常见问题列表进来）时，没有可联系的客服
	 */
	public void openServiceUser() {
		// With exactly one live SDK screen nothing happens here, and the caller's finish() closes
		// that screen.
		if (mOpenCount > 1) {
			ToastUtils.show(this, "没有可联系的客服");
		}
	}

	public int getId(String name) {
		return ResUtils.getId(this, name);
	}

	public void showDailogLoading(Context context, String msg) {
		mDialog.showDailogLoading(msg);
	}

	public void hideDailogLoading() {
		mDialog.hideDailogLoading();
	}

	protected boolean isEmpty(String str) {
		return StringUtils.isEmpty(str);
	}

	protected void debug(String msg) {
		Lg.debug(msg);
	}
}
