/*
 * Runs raw SQL and queries against the shared database, fetching the handle from DBManager on
 * every call, so DBManager.initializeInstance must have run first. Results come back as a single
 * string, a list of column-to-string maps, or a row-exists flag. Each cursor is closed in a
 * finally block, even when the method returns early.
 */
package com.norvotor.xmpp.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作, 每次调用时才取数据库
 */
public class Yst_DbUtil {
	private static Yst_DbUtil instance;

	public static synchronized Yst_DbUtil getInstance() {
		if (instance == null) {
			instance = new Yst_DbUtil();
		}
		return instance;
	}

	private SQLiteDatabase getDb() {
		return DBManager.getInstance().openDatabase();
	}

	public void execSQL(String sql) throws SQLException {
		getDb().execSQL(sql);
	}

	public void execSQL(String sql, Object[] args) throws SQLException {
		getDb().execSQL(sql, args);
	}

	/**
	 * 第一行第一列, 没有时返回 null
	 */
	public Object getValue(String sql) {
		return getValue(sql, null);
	}

	public Object getValue(String sql, String[] args) {
		// Reads column 0 of the first row as text. With no rows the cursor is still closed and
		// null is returned.
		Cursor c = getDb().rawQuery(sql, args);
		try {
			if (c.moveToFirst()) {
				return c.getString(0);
			}
		} finally {
			c.close();
		}
		return null;
	}

	public ArrayList<HashMap<String, String>> findBySql(String sql) {
		return findBySql(sql, null);
	}

	/**
	 * Each row becomes a map from column name to its string value. An empty result gives an empty
	 * list, and if two columns share a name the later one overwrites the earlier in the map.
	 */
	public ArrayList<HashMap<String, String>> findBySql(String sql, String[] args) {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		Cursor c = getDb().rawQuery(sql, args);
		try {
			String[] names = c.getColumnNames();
			while (c.moveToNext()) {
				HashMap<String, String> map = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					map.put(names[i], c.getString(i));
				}
				list.add(map);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * True when the query returns at least one row.
	 */
	public boolean exists(String sql) {
		Cursor c = getDb().rawQuery(sql, null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	public String getString(Cursor cursor, int columnIndex) {
		return cursor.getString(columnIndex);
	}

	public String getString(Cursor cursor, String columnName) {
		return cursor.getString(cursor.getColumnIndex(columnName));
	}

	public String getFieldValue(Map<String, String> map, String key) {
		return map.get(key);
	}
}
