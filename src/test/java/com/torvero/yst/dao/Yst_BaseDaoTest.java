/*
 * Checks the busy guard and the callback thread of Yst_BaseDao.loadData. Each test overrides exec
 * to block on a latch, so the first load stays running while a second call is made. Releasing the
 * latch then lets the first load finish and call back.
 */
package com.torvero.yst.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class Yst_BaseDaoTest {

	@Test
	public void loadData_callsBackOnCallerLooper_andRefusesWhileBusy() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		Yst_BaseDao dao = new Yst_BaseDao(RuntimeEnvironment.getApplication(), null, null) {
			@Override
			public void exec() throws Exception {
				release.await(10, TimeUnit.SECONDS);
			}
		};
		DaoTestSupport.Result first = new DaoTestSupport.Result();
		dao.loadData(first);
		long deadline = System.currentTimeMillis() + 10000;
		// Polls mIsBusy so that the second call is made while exec is surely running.
		while (!dao.mIsBusy && System.currentTimeMillis() < deadline) {
			Thread.sleep(5);
		}

		// 忙时立即失败, 不开新线程
		DaoTestSupport.Result second = new DaoTestSupport.Result();
		dao.loadData(second);
		// The refused call reports failure with empty data right away, without waiting on the
		// looper.
		assertFalse(second.ok);
		assertEquals("", second.data);

		release.countDown();
		first.await();
		assertTrue(first.ok);
		// exec ran on a worker thread, yet the callback must come on the main looper's thread,
		// which first.await pumps.
		assertSame(Looper.getMainLooper().getThread(), first.thread);
	}

	@Test
	public void loadData_refusesASecondCallMadeBeforeTheFirstThreadRuns() throws Exception {
		final AtomicInteger runs = new AtomicInteger();
		final CountDownLatch release = new CountDownLatch(1);
		Yst_BaseDao dao = new Yst_BaseDao(RuntimeEnvironment.getApplication(), null, null) {
			@Override
			public void exec() throws Exception {
				runs.incrementAndGet();
				release.await(10, TimeUnit.SECONDS);
			}
		};
		// 连着两次, 第一次的线程还没来得及跑
		DaoTestSupport.Result first = new DaoTestSupport.Result();
		// The second call comes right after the first, before its worker may have started. The
		// busy state must therefore already be taken inside loadData, and runs == 1 proves exec
		// ran only once.
		dao.loadData(first);
		DaoTestSupport.Result second = new DaoTestSupport.Result();
		dao.loadData(second);
		assertEquals(Boolean.FALSE, second.ok);
		release.countDown();
		assertTrue(first.await().ok);
		assertEquals(1, runs.get());
	}
}
