/*
 * Defines the local SQLite schema shared by the SDK and chat code and hands out one helper per
 * process. getHelper builds the helper once with the application context. Android then calls
 * onCreate on a fresh database file to run every CREATE statement. When VERSION rises it calls
 * onUpgrade instead, which drops each table in TABLES and recreates it, so stored rows do not
 * survive an upgrade. DBManager takes this helper to open the database.
 */
package com.norvotor.xmpp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvotor.xmpp.util.ChatConst;

/**
 * 数据库(SDK 和聊天共用), 建所有的表
 */
public class DBHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes Android call onUpgrade on existing databases, which wipes and rebuilds
	 * every table listed below.
	 */
	private static final int VERSION = 1;
	private static DBHelper instance;

	/**
	 * Tables dropped on upgrade. A new table must be added both here and to CREATE_SQL, or an
	 * upgrade would keep its old layout, because CREATE TABLE IF NOT EXISTS skips an existing
	 * table.
	 */
	private static final String[] TABLES = { "ChatMsgList", "ServiceUsers", "ChatUserList", "FaqTitle", "FaqDtl",
			"AppConn", "yst_ChatMsgList", "yst_ChatUserList", "yst_sysParam" };

	/**
	 * IF NOT EXISTS lets onCreate run these statements against a database where some tables
	 * already exist without failing.
	 */
	private static final String[] CREATE_SQL = {
			"CREATE TABLE IF NOT EXISTS ChatMsgList (_id INTEGER PRIMARY KEY AUTOINCREMENT, myUID TEXT, msgId TEXT, sendUser TEXT, recUser TEXT, message TEXT, type INTEGER, sendOK INTEGER DEFAULT 0, hasRec INTEGER DEFAULT 0, hasRead INTEGER DEFAULT 0, diffTime INTEGER DEFAULT 0, soundTime INTEGER DEFAULT 0, imgSoundType INTEGER DEFAULT 0, modifyDate TEXT, sumTime INTEGER DEFAULT 0, isGoods INTEGER DEFAULT 0, fromMD5User TEXT DEFAULT '', toMD5User TEXT DEFAULT '')",
			"CREATE TABLE IF NOT EXISTS ServiceUsers (_id INTEGER PRIMARY KEY AUTOINCREMENT, myUID TEXT, userNo TEXT, name TEXT DEFAULT '', userPhoto TEXT DEFAULT '', tell TEXT DEFAULT '', lastMsg TEXT, lastDate TEXT, msgCnt INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS ChatUserList (_id INTEGER PRIMARY KEY AUTOINCREMENT, myUID TEXT, myMD5 TEXT, opId TEXT, openfireId TEXT, name TEXT DEFAULT '', userPhoto TEXT DEFAULT '', tell TEXT DEFAULT '', lastMsg TEXT DEFAULT '', lastDate TEXT DEFAULT '', msgCnt INTEGER DEFAULT 0, isDel INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS FaqTitle (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)",
			"CREATE TABLE IF NOT EXISTS FaqDtl (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, pTitle TEXT, title TEXT, content TEXT)",
			"CREATE TABLE IF NOT EXISTS AppConn (_id INTEGER PRIMARY KEY AUTOINCREMENT, openTime TEXT, closeTime TEXT)",
			"CREATE TABLE IF NOT EXISTS yst_ChatMsgList (_id INTEGER PRIMARY KEY AUTOINCREMENT, myUID TEXT, msgId TEXT, sendUser TEXT, recUser TEXT, message TEXT, type INTEGER, sendOK INTEGER DEFAULT 0, hasRec INTEGER DEFAULT 0, hasRead INTEGER DEFAULT 0, diffTime INTEGER DEFAULT 0, soundTime REAL DEFAULT 0, imgSoundType INTEGER DEFAULT 0, modifyDate TEXT, sumTime INTEGER DEFAULT 0, is_del INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS yst_ChatUserList (_id INTEGER PRIMARY KEY AUTOINCREMENT, myUID TEXT, sendUID TEXT, sendUName TEXT, sendUImg TEXT, sendMsg TEXT, sendDate TEXT, msgCnt INTEGER DEFAULT 0, comid TEXT, online TEXT, isDel INTEGER DEFAULT 0)",
			"CREATE TABLE IF NOT EXISTS yst_sysParam (key TEXT PRIMARY KEY, value TEXT)" };

	private DBHelper(Context context) {
		super(context, ChatConst.mDbName, null, VERSION);
	}

	/**
	 * Synchronized so that concurrent first calls create only one helper. The application context
	 * is stored so the helper does not keep an activity alive.
	 */
	public static synchronized DBHelper getHelper(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (String sql : CREATE_SQL) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String t : TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + t);
		}
		onCreate(db);
	}
}
