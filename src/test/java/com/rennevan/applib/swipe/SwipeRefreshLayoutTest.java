/*
 * Checks when SwipeRefreshLayout fires its refresh and load callbacks, using a 50-row ListView
 * laid out at 480x800 and synthetic drags at x 240. refreshes and loads count the callbacks. A
 * pull from the top refreshes once until setRefreshing(false); pulling up loads only at the end of
 * the list in BOTH mode, and only once while loading.
 */
package com.rennevan.applib.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * 下拉刷新 / 上拉加载的触发条件。
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshLayoutTest {
	private SwipeRefreshLayout layout;
	private ListView list;
	private int refreshes;
	private int loads;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		String[] rows = new String[50];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = "row " + i;
		}
		list = new ListView(context);
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, rows));
		layout = new SwipeRefreshLayout(context);
		layout.addView(list);
		layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		layout.setOnLoadListener(new SwipeRefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				loads++;
			}
		});
		layOut();
	}

	private void layOut() {
		// Measuring and laying out give the list real child positions, which the layout needs to
		// decide whether the list is at its top or end; it is called again after setSelection.
		layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 480, 800);
	}

	/** 手指从 fromY 拖到 toY 后抬起 */
	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		send(t, MotionEvent.ACTION_DOWN, fromY);
		// Every event shares one downTime, so down, two moves and up form one gesture; the
		// midpoint move adds a step between the start and end points.
		send(t, MotionEvent.ACTION_MOVE, fromY + (toY - fromY) / 2);
		send(t, MotionEvent.ACTION_MOVE, toY);
		send(t, MotionEvent.ACTION_UP, toY);
	}

	private void send(long downTime, int action, float y) {
		MotionEvent ev = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 240, y, 0);
		layout.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void pullFromTopRefreshesOnceUntilDone() {
		layout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		drag(100, 400);
		assertEquals(1, refreshes);
		assertTrue(layout.isRefreshing());

		// 刷新中再拉不再回调；结束后可以再次触发
		drag(100, 400);
		assertEquals(1, refreshes);
		layout.setRefreshing(false);
		drag(100, 400);
		assertEquals(2, refreshes);
	}

	@Test
	public void pullUpLoadsOnlyAtEndOfListInBothMode() {
		layout.setMode(SwipeRefreshLayout.Mode.BOTH);
		// 列表在顶部、下面还有内容：上拉不加载
		drag(600, 200);
		assertEquals(0, loads);

		list.setSelection(49);
		layOut();
		// At the end of the list but in PULL_FROM_START mode, an upward drag must not load.
		layout.setMode(SwipeRefreshLayout.Mode.PULL_FROM_START);
		drag(600, 200);
		assertEquals(0, loads);

		layout.setMode(SwipeRefreshLayout.Mode.BOTH);
		drag(600, 200);
		assertEquals(1, loads);
		assertTrue(layout.isLoading());
		// A second pull while loading must not fire onLoad again, and an upward drag never counts
		// as a refresh.
		drag(600, 200);
		assertEquals(1, loads);
		assertEquals(0, refreshes);
	}
}
