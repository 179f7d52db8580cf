/*
 * Robolectric tests of three Me-tab entries: the common phrases list (add, delete, and picking one
 * to hand back to the tab), the about screen with its version and update check, and the help page.
 * Tests reach the tab through ProfileTest.userTab and read views with ProfileTest.text. list and
 * row read ListView rows after Robolectric has populated its child views.
 */
package com.torvero.youke_android_client.ui.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.MainActivity;
import com.torvero.youke_android_client.R;
import com.torvero.youke_android_client.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "我" 页的常用语, 关于(版本与检查更新), 使用帮助 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestSupport {

	private static ListView list(Activity a) {
		// populateItems builds the adapter's rows as child views, so getChildAt works without a
		// real layout pass.
		ListView lv = (ListView) a.findViewById(R.id.lv_container);
		shadowOf(lv).populateItems();
		return lv;
	}

	private static String row(ListView lv, int i) {
		return ((TextView) lv.getChildAt(i).findViewById(R.id.tv_content)).getText().toString();
	}

	@Test
	public void commonPhrasesAreAddedDeletedAndHandedBack() throws Exception {
		MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		View tab = ProfileTest.userTab(main);
		tab.findViewById(R.id.ll_userful).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		// Builds the list screen from the started intent through a controller, so the test can
		// pause and resume it.
		ActivityController<CommomLangAty> ctl = Robolectric.buildActivity(CommomLangAty.class, open).setup();
		final CommomLangAty langs = ctl.get();
		// The server starts with four phrases.
		AppTestSupport.await("phrases", () -> ((ListView) langs.findViewById(R.id.lv_container)).getCount() == 4);

		langs.findViewById(R.id.right_tv).performClick();
		// Pauses the list while the add screen is in front. The resume below is what makes the
		// list reload to five rows.
		ctl.pause();
		final AddCommonLangAty add = AppTestSupport.follow(langs, AddCommonLangAty.class);
		// Confirming with no text is refused with a toast.
		add.findViewById(R.id.tv_ok).performClick();
		assertEquals("请输入常用语", ShadowToast.getTextOfLatestToast());
		((EditText) add.findViewById(R.id.et_content)).setText("好的，马上为您处理。");
		add.findViewById(R.id.tv_ok).performClick();
		AppTestSupport.await("added", add::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		ctl.resume();
		AppTestSupport.await("reloaded", () -> ((ListView) langs.findViewById(R.id.lv_container)).getCount() == 5);
		// The new phrase is last, at index 4 of five.
		assertEquals("好的，马上为您处理。", row(list(langs), 4));

		// A long press opens a dialog whose delete entry removes the phrase on the server,
		// bringing the count back to four.
		list(langs).getChildAt(4).findViewById(R.id.ll_content).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete).performClick();
		AppTestSupport.await("deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(4, list(langs).getCount());

		// 手指点一下第二行
		AppTestSupport.tap(list(langs).getChildAt(1));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(langs.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(langs).getResultCode(), shadowOf(langs).getResultIntent());
		assertEquals("请稍等，我帮您查询一下。", ProfileTest.text(tab, R.id.tv_userful));
	}

	@Test
	public void phrasesRemovedElsewhereLeaveNoRowsBehind() throws Exception {
		MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		ProfileTest.userTab(main).findViewById(R.id.ll_userful).performClick();
		ActivityController<CommomLangAty> ctl = Robolectric
				.buildActivity(CommomLangAty.class, shadowOf(main).getNextStartedActivity()).setup();
		final CommomLangAty langs = ctl.get();
		AppTestSupport.await("phrases", () -> list(langs).getCount() == 4);
		// Emptying the server's phrases and cycling pause and resume loads an empty list. The
		// ListView must then be hidden and the no-data view shown, with no stale rows left.
		served("commonLangs").clear();
		ctl.pause().resume();
		AppTestSupport.await("no data", () -> langs.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(langs).getVisibility());
	}

	@Test
	public void aboutShowsTheVersionAndChecksForUpdatesAndHelpOpens() throws Exception {
		MainActivity main = AppTestSupport.login(AppTestSupport.AGENT, AppTestSupport.PASSWORD);
		shadowOf(Looper.getMainLooper()).idle();
		// 启动时的自动检查: 已是最新版本时什么也不显示
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		View tab = ProfileTest.userTab(main);

		tab.findViewById(R.id.ll_about).performClick();
		final AboutAty about = AppTestSupport.follow(main, AboutAty.class);
		View v = about.getWindow().getDecorView();
		assertEquals("有客云 客服端 1.0", ProfileTest.text(v, R.id.tv_version));
		// The update line shows the version until a check is made. A manual check replaces it with
		// the up-to-date text and also toasts that text.
		assertEquals("1.0", ProfileTest.text(v, R.id.about_tv_update));
		about.findViewById(R.id.about_lay_update).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("当前已是最新版本", ProfileTest.text(v, R.id.about_tv_update));
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

		tab.findViewById(R.id.ll_help).performClick();
		WebViewActivity help = AppTestSupport.follow(main, WebViewActivity.class);
		assertEquals("使用帮助", ProfileTest.text(help.getWindow().getDecorView(), R.id.headline_tv));
		// Help loads a page bundled in the app's assets into the WebView.
		assertEquals("file:///android_asset/help.html",
				shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
