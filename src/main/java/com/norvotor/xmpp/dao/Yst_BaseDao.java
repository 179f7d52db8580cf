/*
 * Provides shared table access for DAO subclasses: each instance is bound to one table name and a
 * comma-separated field list, builds Insert, Delete and Select statements from them, and hands the
 * SQL to the shared Yst_DbUtil instance. loadData runs the subclass's exec on a new worker thread
 * and reports the outcome to an IDaoCallback through a Handler, using mIsBusy to refuse
 * overlapping runs. The where-clause helpers accept a condition with or without a leading "and"
 * and place it behind "1=1". getParamFromDB and saveParamToDB read and write a yst_sysParam
 * key/value table, and small helpers cover JSON and map lookup, URL encoding, number parsing and
 * logging.
 */
package com.norvotor.xmpp.dao;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.norvotor.xmpp.db.DBHelper;
import com.norvotor.xmpp.db.DBManager;
import com.norvotor.xmpp.db.Yst_DbUtil;
import com.norvotor.xmpp.util.ChatConst;
import com.norvotor.xmpp.util.Lg;
import com.torvero.youke_android_client.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 数据访问基类
 */
public abstract class Yst_BaseDao {

	/**
	 * 回调数据
	 * 
	 */
	public interface IDaoCallback {
		/**
		 * 
		 * @param is_success 数据返回状态,是否成功?
		 * @param data 返回的对象
		 */
		public void exec(boolean is_success, Object data);
	}

	/**
	 * Volatile so that the worker thread's reset in loadData's finally block is seen by the thread
	 * that checks the flag on the next call.
	 */
	public volatile boolean mIsBusy = false; //是否正在忙?

	protected Context context;

	protected String mTableName; //表名称
	/**
	 * insert(Object[]) and getFieldParam derive one "?" per entry from this list, so the values
	 * passed to insert must match these fields in count and order.
	 */
	protected String mFields; //表的字段,逗号分隔,最后没有逗号

	public Yst_DbUtil db; //使用的数据库帮助类

	public Yst_BaseDao(Context context, String Table_Name,
			String ele_fields_str) {
		this.context = context;
		this.mTableName = Table_Name;
		this.mFields = ele_fields_str;

		// Every DAO shares the one Yst_DbUtil instance, so statements from all subclasses go
		// through the same helper.
		this.db = Yst_DbUtil.getInstance();
	}

	/**
	 * 从远程servers获取数据
	 */
	public void loadData(final IDaoCallback callback) {
		debug("___loadData from remote>>>>>" + this.getClass().getSimpleName());

		// A refused call still reaches the callback, with false and an empty string as data, so
		// callers always hear back once.
		if (mIsBusy) {
			error("正在查询中,提交太过频繁!");
			if (callback != null) {
				callback.exec(false, "");
			}
			return;
		}

		// A Handler built without a Looper binds to the calling thread's Looper, so loadData must
		// be called from a thread that has one, and the callback then runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (callback != null) {
					// The worker sends what=1 with e.toString() on failure and what=0 on success;
					// success passes an empty string rather than msg.obj.
					if (msg.what > 0) {
						callback.exec(false, msg.obj);
					} else {
						callback.exec(true, "");
					}
				}
			}
		};

		// The flag is set before the worker thread starts, so a second call right away is refused,
		// and cleared in finally, so it is reset whether exec returns or throws.
		mIsBusy = true;
		new Thread() {
			public void run() {
				try {
					exec();
					handler.sendEmptyMessage(0);
				} catch (Exception e) {
					error(e);
					handler.sendMessage(handler.obtainMessage(1, e.toString()));
				} finally {
					mIsBusy = false;
				}
			}
		}.start();
	}

	/**
	 * 实际的处理从这里做
	 * 
	 * @throws Exception
	 */
	public abstract void exec() throws Exception;

	protected void execSQL(String sql) throws Exception {
		db.execSQL(sql);
	}

	protected void execSQL(String sql, Object[] objs) throws Exception {
		db.execSQL(sql, objs);

	}

	/**
	 * Synchronized on this DAO. DBManager is initialised with the context's helper before the
	 * read, and a null result becomes "", which existsWhere(String) relies on.
	 */
	public synchronized String getValue(String sql) {
		DBManager.initializeInstance(DBHelper.getHelper(context)); 
		Object tmp = db.getValue(sql);
		return (tmp != null) ? tmp.toString() : "";
	}

	/**
	 * 删除该表所有记录
	 */
	public void delete() {
		// With a null table name, as in Yst_SysParamDao, this does nothing.
		if (mTableName != null) {
			String sql = "Delete from " + mTableName;
			try {
				execSQL(sql);
			} catch (Exception e) {
				this.error(e);
			}
		}
	}

	/**
	 * 根据条件删除
	 * 
	 * @param sqlWhere
	 *            条件,格式1: id=1 or uid=2,自动会加and 条件2: and id=1 and uid=2
	 */
	public void deleteSqlWhere(String sqlWhere) {
		if (mTableName != null) {
			// An empty or "null" condition falls back to deleting every row.
			if (isEmpty(sqlWhere)) {
				delete();
			} else {
				String con = sqlWhere;
				// Example: "id=1" becomes "Delete from T Where 1=1  and id=1", while "and id=1" is
				// appended as given.
				if (sqlWhere.toLowerCase().trim().startsWith("and") == false) {
					con = " and " + sqlWhere;
				}
				String sql = "Delete from " + mTableName + " Where 1=1 " + con;
				try {
					execSQL(sql);
				} catch (Exception e) {
					this.error(e);
				}
			}
		}
	}

	public boolean insert(Object[] objs) {
		boolean retflag = false;
		if (mTableName == null)
			return false;

		// Example: with mFields "a,b,c" this builds "Insert Into T(a,b,c) values(?,?,?)".
		String sql = "Insert Into " + mTableName + "(" + mFields
				+ ") values(" + getFieldParam(mFields) + ")";

		retflag = insert(sql, objs);
		return retflag;
	}

	/**
	 * Returns true only when execSQL does not throw; on failure it logs the SQL and each bound
	 * value, then the exception.
	 */
	public boolean insert(String sql, Object[] objs) {
		boolean retflag = false;

		try {
			db.execSQL(sql, objs);
			retflag = true;
		} catch (Exception e) {
			error("____error:" + sql); 
			printLn(objs); 
			error(e);
		}

		return retflag;
	}

	private void printLn(Object[] objs) {
		for (Object itm : objs) {
			debug(itm + ", ");
		}
	}

	/**
	 * Lets a caller fill a subset of columns; vFields and objects must pair by position.
	 */
	public boolean insertFieldValue(String vFields, Object[] objects) {
		String sql = "Insert Into " + mTableName + "(" + vFields + ") values("
				+ getFieldParam(vFields) + ")";
		try {
			db.execSQL(sql, objects);
			return true;
		} catch (Exception e) {
			error("____error:" + sql);
			error(e);
		}
		return false;
	}

	/**
	 * sqlWhere must not be null, since it is trimmed. The result is true only when db.getValue
	 * returns a non-null value whose text is non-empty.
	 */
	protected boolean existsWhere(String sqlWhere, String[] params) {
		String sql = "Select * from " + mTableName + " where 1=1";

		if (sqlWhere.trim().toLowerCase().startsWith("and")) {
			sql += " " + sqlWhere;
		} else {
			sql += " and " + sqlWhere;
		}
		Object tmp = db.getValue(sql, params);
		return (tmp != null && tmp.toString().length() > 0) ? true : false;
	}

	/**
	 * 查询整表信息
	 * 
	 * @return
	 */
	public ArrayList<HashMap<String, String>> findList() {
		String sql = "Select * from " + mTableName;
		return db.findBySql(sql);
	}

	/**
	 * 查询sql语句
	 * 
	 * @param sql
	 * @return
	 */
	public ArrayList<HashMap<String, String>> findList(String sql) {
		return db.findBySql(sql);
	}

	/**
	 * 根据条件查询
	 * 
	 * @param sqlWhere
	 *            条件,格式1: id=1 or uid=2,自动会加and 条件2: and id=1 and uid=2
	 * @return
	 */
	public ArrayList<HashMap<String, String>> findListSqlWhere(String sqlWhere) {
		// Unlike deleteSqlWhere, a condition without a leading "and" goes straight after Where
		// ("id=1" gives "Where id=1"), and only an "and" condition is prefixed with "1=1".
		if (isEmpty(sqlWhere)) {
			return findList();
		}

		String s = sqlWhere;

		if (sqlWhere.trim().toLowerCase().startsWith("and")) {
			s = " 1=1 " + sqlWhere;
		}

		String sql = "Select * from " + mTableName + " Where " + s;
		return db.findBySql(sql);
	}

	// 获取json里面的数据,如果没有就空
	protected String getJsonValue(JSONObject json, String key) {
		String res;
		// optString yields "" for a missing key; when that happens the upper-cased key is tried
		// next, and an error is logged if the key's text appears anywhere in the JSON under some
		// other casing.
		res = json.optString(key);

		if (isEmpty(res)) {
			if (json.has(key.toUpperCase())) {
				res = json.optString(key.toUpperCase());
			} else if (json.toString().toUpperCase().indexOf(key.toUpperCase()) > -1) {
				error(json.toString() + " >>>getJsonValue/设计错误,没找到:" + key);
			}
			// isEmpty counts the text "null" as empty, so a JSON null goes through the upper-case
			// fallback before being turned into "".
			if ("null".equals(res)) {
				res = "";
			}
		} else {
			if ("null".equals(res)) {
				res = "";
			}
		}

		return res;
	}

	// 从数据库拿到参数
	protected String getParamFromDB(String key, String default_value) {
		// When no row exists, the default is written back so later reads find it; any exception is
		// logged and the default is returned.
		String retval = default_value;

		String sql = "Select value From yst_sysParam Where key='" + key + "'";

		try {
			Object tmp = db.getValue(sql);
			if (tmp != null) {
				retval = tmp.toString();
			} else {
				saveParamToDB(key, default_value);
			}

		} catch (Exception e) {
			error("错误:" + e.getMessage());
		}
		return retval;
	}

	// 保存参数数据库
	protected void saveParamToDB(String key, String value) {
		boolean b;
		String sql = "Select value From yst_sysParam Where key='" + key + "'";

		try {
			// Chooses Insert or Update depending on whether the key already has a row; both
			// statements bind value first and key second, so the same objs array fits either.
			b = db.exists(sql);

			if (b == false) {
				sql = "Insert Into yst_sysParam(value,key) values(?,?)";
			} else {
				sql = "Update yst_sysParam set value=? Where key=?";
			}

			Object[] objs = new Object[] { value, key };

			db.execSQL(sql, objs);
			debug(" value=" + value + ",key=" + key);
		} catch (Exception e) {
			error("错误:" + e.getMessage());
		}
	}

	/**
	 * 得到请求数据,不区分大小写
	 * <td><b>key为空返回</b></td><td>空</td>
	 * <td>map为空</td><td>空</td>
	 * @param maps 请求信息
	 * @param name 查找的大小
	 * @return 如果找不到空
	 */
	protected String optString(Map<String, String> maps, String name) {
		// Case-insensitive linear scan that stops at the first matching key; "" is returned and an
		// error logged when no key matches or when name or maps is null or empty.
		String key, value;
		value = "";
		if (name == null) {
			return value;
		}

		if (maps == null || maps.size() == 0) {
			return value;
		}

		boolean find = false;
		for (Map.Entry<String, String> entry : maps.entrySet()) {
			if (entry.getKey() == null) {
				continue;
			}
			key = entry.getKey().toString();
			if (name.equalsIgnoreCase(key)) {
				value += entry.getValue();
				Lg.debug("    " + key + "=" + value);
				find = true;
				break;
			}

		}

		if (find == false) {
			error("__no find key=" + name);
		}
		return value;
	}

	/**
	 * 获取Cursor的String值
	 * 
	 * @param cursor
	 * @param columnIndex
	 * @return
	 */
	public String getString(Cursor cursor, int columnIndex) {
		return db.getString(cursor, columnIndex);
	}

	/**
	 * 获取Cursor的String值
	 * 
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	public String getString(Cursor cursor, String columnName) {
		return db.getString(cursor, columnName);
	}

	/**
	 * Example: "a,b,c" splits into three parts, the loop builds ",?,?,?", and substring(1) drops
	 * the leading comma to give "?,?,?". An empty list logs an error and gives "".
	 */
	protected String getFieldParam(String mFields) {

		if (!isEmpty(mFields)) {
			String[] params = mFields.split(",");
			final StringBuilder sb = new StringBuilder();
			for (String tmp : params) {
				sb.append(",?");
			}
			return sb.substring(1);
		}

		error("mFields is null");

		return "";
	}

	
	/**
	 * 不建议使用,可使用db.exists
	 * @param sqlwhere
	 * @return
	 */
	public boolean existsWhere(String sqlwhere) {
		// Runs "Select 1 ... limit 1"; getValue turns a missing row into "", so the result is
		// false when nothing matches.
		if (sqlwhere == null) {
			return false;
		}

		String s = sqlwhere;

		if (sqlwhere.toLowerCase().trim().startsWith("and") == false) {
			s = " and " + sqlwhere;
		}

		String sql = "Select 1 from " + mTableName + " where 1=1 " + s
				+ " limit 1";
		return isNotEmpty(getValue(sql));
	}

	protected String getUserNo() {
		// The login name is cached in the static ChatConst.sta_userNo; filling it requires the
		// context to be a BaseActivity, otherwise the cast throws. The value may still be empty
		// after logging the error.
		if (isEmpty(ChatConst.sta_userNo)) {
			if (context != null) {

				BaseActivity base = (BaseActivity) this.context;
				ChatConst.sta_userNo = base.getXmppInfo().loginname;
			}
			if (isEmpty(ChatConst.sta_userNo))
			{
				error("登录用户还没始化好! ");
			}
		}
		return ChatConst.sta_userNo;
	}

	/**
	 * UTF-8 URL encoding; empty or "null" input gives "".
	 */
	protected String encode(String value) {
		String retval = "";
		if (isEmpty(value)) {
			return "";
		}
		try {
			retval = URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			error(e);
		}

		return retval;
	}

	/**
	 * Returns 0 for empty input and logs and returns 0 for unparsable text, e.g. "12a".
	 */
	protected int strToInt(String str) {
		int retval = 0;
		if (isEmpty(str))
			return retval;

		try {
			retval = Integer.valueOf(str);

		} catch (Exception e) {
			Lg.error(e);
		}
		return retval;
	}

	protected boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * null, whitespace-only text and the exact string "null" all count as empty; " null" with
	 * spaces does not.
	 */
	protected boolean isEmpty(String str) { 
		return (str == null || str.trim().length() == 0 || "null".equals(str)); 
	}

	protected String getMsg(int id) {
		return this.context.getResources().getString(id);
	}

	protected void debug(String str) {
		Lg.debug(str);
	}

	protected void info(String str) {
		Lg.info(str);
	}

	protected void error(String str) {
		Lg.error("BaseDao>>>" + str);
	}

	/**
	 * 记录异常
	 * 
	 * @param e
	 */
	public void error(Exception e) {
		Lg.error(e);
	}

}
