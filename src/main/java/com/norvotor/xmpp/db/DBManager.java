/*
 * Holds one process-wide SQLiteDatabase opened through a DBHelper. initializeInstance must run
 * before getInstance, which otherwise throws IllegalStateException. openDatabase reuses the open
 * handle and reopens it through the helper only when it is null or has been closed.
 */
package com.norvotor.xmpp.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库连接管理, 整个进程共用一个打开的数据库
 */
public class DBManager {
	private static DBManager instance;
	private DBHelper mHelper;
	private SQLiteDatabase mDatabase;

	private DBManager(DBHelper helper) {
		this.mHelper = helper;
	}

	/**
	 * 只有第一次有效, 以后的调用什么都不做
	 */
	public static synchronized void initializeInstance(DBHelper helper) {
		if (instance == null) {
			instance = new DBManager(helper);
		}
	}

	public static synchronized DBManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DBManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) first.");
		}
		return instance;
	}

	public synchronized SQLiteDatabase openDatabase() {
		if (mDatabase == null || !mDatabase.isOpen()) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return mDatabase;
	}
}
