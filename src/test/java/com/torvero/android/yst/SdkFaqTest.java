/*
 * Walks the FAQ screens against the test server: categories, the questions in one category, the
 * answer to a question with its yes/no rating, title search, and a question list that gets its
 * data through a pull. openTitles waits until both categories arrive. Rows are clicked on a new
 * view from getView, and question reads the server's faqQuestions records to confirm that clicks
 * and votes reach it. Screen changes are followed with AppTestSupport.follow.
 */
package com.torvero.android.yst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torvero.android.yst.libs.pullView.ListViewEx;
import com.torvero.android.yst.ui.help_faq.ActivityFaqDtl;
import com.torvero.android.yst.ui.help_faq.ActivityFaqDtlChild;
import com.torvero.android.yst.ui.help_faq.ActivityFaqSearch;
import com.torvero.android.yst.ui.help_faq.ActivityFaqTitle;
import com.torvero.youke_android_client.AppTestSupport;
import com.torvero.youke_android_client.R;
import com.torvero.yst.api.Const;
import com.torvero.yst.utils.XmlUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Map;

/** 常见问题: 分类 -> 问题 -> 答案(有用/没用), 搜索, 下拉刷新 */
@RunWith(RobolectricTestRunner.class)
public class SdkFaqTest extends AppTestSupport {

	@Before
	public void setUp() throws Exception {
		// Const.comId is shared static state, so it is set before any screen opens in each test.
		Const.comId = "1001";
	}

	@Test
	public void browseToAnAnswerAndRateIt() throws Exception {
		ActivityFaqTitle titles = openTitles();
		ListView tl = list(titles);
		assertEquals("订单与配送", text(tl, 0, R.id.title));
		click(tl, 0);
		ActivityFaqDtl dtl = AppTestSupport.follow(titles, ActivityFaqDtl.class);
		assertEquals("帮助", ((TextView) dtl.findViewById(R.id.txt_back)).getText().toString());
		ListView ql = list(dtl);
		assertEquals(3, ql.getCount());
		// Row index 1 is question id "2"; opening its answer raises that question's server click
		// count to 1.
		click(ql, 1);
		ActivityFaqDtlChild child = AppTestSupport.follow(dtl, ActivityFaqDtlChild.class);
		assertEquals("在“我的订单”中点击订单即可查看物流信息。", ((TextView) child.findViewById(R.id.content)).getText().toString());
		AppTestSupport.await("click counted", () -> "1".equals(question("2").get("click")));

		child.findViewById(R.id.yst_btn_yes).performClick();
		assertEquals("很高兴能帮到你。", ((TextView) child.findViewById(R.id.txt_info)).getText().toString());
		assertEquals(View.GONE, child.findViewById(R.id.yst_btn_footer_service).getVisibility());
		AppTestSupport.await("yes counted", () -> "1".equals(question("2").get("yes")));
		// The vote is also stored under the key ActivityFaqDtlChild plus the question id, which is
		// why a reopened answer hides the rating footer.
		assertEquals("1", XmlUtils.getFromXml(child, "ActivityFaqDtlChild2", "0"));
		// 再打开: 还是已评价
		child = Robolectric.buildActivity(ActivityFaqDtlChild.class, child.getIntent()).setup().get();
		assertEquals(View.GONE, child.findViewById(R.id.yst_layout_foot1).getVisibility());

		// Row index 0 is question id "1". A no vote shows the apology and keeps the service
		// button, and tapping that button finishes the answer screen.
		click(ql, 0);
		child = AppTestSupport.follow(dtl, ActivityFaqDtlChild.class);
		child.findViewById(R.id.yst_btn_no).performClick();
		assertEquals("很抱歉这些对你没帮助。", ((TextView) child.findViewById(R.id.txt_info)).getText().toString());
		AppTestSupport.await("no counted", () -> "1".equals(question("1").get("no")));
		child.findViewById(R.id.yst_btn_footer_service).performClick();
		assertTrue(child.isFinishing());
	}

	@Test
	public void searchFindsQuestionsByTitle() throws Exception {
		ActivityFaqTitle titles = openTitles();
		titles.findViewById(R.id.yst_btn_search).performClick();
		ActivityFaqSearch search = AppTestSupport.follow(titles, ActivityFaqSearch.class);
		ListView sl = (ListView) search.findViewById(R.id.yst_listView);
		((EditText) search.findViewById(R.id.yst_edt_search)).setText("退货");
		assertEquals(1, sl.getCount());
		assertEquals(View.VISIBLE, search.findViewById(R.id.btn_kill).getVisibility());
		click(sl, 0);
		Intent answer = shadowOf(search).getNextStartedActivity();
		assertEquals(ActivityFaqDtlChild.class.getName(), answer.getComponent().getClassName());
		assertEquals("5", answer.getStringExtra("id"));

		// Clearing empties the text and hides the result list; tapping the surrounding layout
		// closes the search.
		search.findViewById(R.id.btn_kill).performClick();
		assertEquals("", ((EditText) search.findViewById(R.id.yst_edt_search)).getText().toString());
		assertEquals(View.GONE, sl.getVisibility());
		search.findViewById(R.id.yst_layout_full).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void questionsListOpenedBeforeTheyArrivedShowsThemOnPull() throws Exception {
		ActivityFaqDtl dtl = Robolectric.buildActivity(ActivityFaqDtl.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityFaqDtl.class).putExtra("title", "订单与配送")).setup().get();
		ListView ql = list(dtl);
		// Opened before any questions were fetched, the list starts empty; the observer counts how
		// many times the adapter reports a change.
		assertEquals(0, ql.getCount());
		final int[] told = { 0 };
		ql.getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				told[0]++;
			}
		});
		openTitles();
		ListViewEx pull = (ListViewEx) dtl.findViewById(R.id.yst_listView);
		long t = SystemClock.uptimeMillis();
		// A synthetic pull from y 10 through 60 to 1000; after 1300 ms of main-looper time the
		// list must have been notified exactly once and show the 3 fetched questions.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 60, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 1000, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 1000, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		assertEquals(1, told[0]);
		assertEquals(3, ql.getCount());
	}

	/** 分类页: 本地没有时转圈, 从服务器取到后显示 */
	private static ActivityFaqTitle openTitles() throws InterruptedException {
		ActivityFaqTitle titles = Robolectric.buildActivity(ActivityFaqTitle.class).setup().get();
		final ListView tl = list(titles);
		AppTestSupport.await("titles", () -> tl.getCount() == 2);
		return titles;
	}

	private static ListView list(android.app.Activity a) {
		return ((ListViewEx) a.findViewById(R.id.yst_listView)).getRefreshableView();
	}

	private static void click(ListView lv, int i) {
		// The click handler is on the inner item layout, so the click goes there rather than to
		// the list.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.yst_layout_list_item).performClick();
	}

	private static String text(ListView lv, int i, int id) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(id)).getText().toString();
	}

	/**
	 * Linear search of the served faqQuestions records by id; a missing id fails with that id as
	 * the message.
	 */
	private static Map<String, Object> question(String id) {
		for (Map<String, Object> q : served("faqQuestions"))
			if (id.equals(q.get("id")))
				return q;
		throw new AssertionError(id);
	}
}
