/*
 * Gives DAO tests a fresh database per test and a callback they can wait on. freshDb must run
 * before any DAO is used, so that the singletons are rebuilt against the current Application.
 */
package com.torvero.yst.dao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.norvotor.xmpp.db.DBHelper;
import com.norvotor.xmpp.db.DBManager;

import java.lang.reflect.Field;

/**
 * 测试用: 每个测试一个新数据库(单例清空), 等 DAO 回调
 */
class DaoTestSupport {

	/** 清掉单例, 再按当前 Application 初始化数据库 */
	static void freshDb(Context app) throws Exception {
		// Sets the static field "instance" of each class to null through reflection. A class
		// without that field makes getDeclaredField throw.
		for (Class<?> c : new Class<?>[] { DBHelper.class, DBManager.class, Chat_BindDao.class, Chat_GetOPInfoDao.class }) {
			Field f = c.getDeclaredField("instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		DBManager.initializeInstance(DBHelper.getHelper(app));
	}

	/** 回调的结果 */
	static class Result implements Yst_BaseDao.IDaoCallback {
		/**
		 * Stays null until exec runs, which is how await knows the callback has arrived.
		 */
		Boolean ok;
		Object data;
		/**
		 * The calling thread is recorded so tests can check which thread the callback ran on.
		 */
		Thread thread;

		public void exec(boolean isOk, Object data) {
			this.ok = isOk;
			this.data = data;
			this.thread = Thread.currentThread();
		}

		/** 轮询主线程 Looper, 10 秒为限 */
		Result await() throws InterruptedException {
			// Callbacks are posted to the main looper, so the loop runs that looper every 10 ms.
			// It fails with "no callback" after 10 s.
			long deadline = System.currentTimeMillis() + 10000;
			while (ok == null && System.currentTimeMillis() < deadline) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertTrue("no callback", ok != null);
			return this;
		}
	}
}
