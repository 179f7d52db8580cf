/*
 * Exposes the yst_sysParam reads and writes of Yst_BaseDao as public methods on a single lazily
 * created instance.
 */
package com.norvotor.xmpp.dao;

import android.content.Context;

/**
 * 系统参数存取
 */
public class Yst_SysParamDao extends Yst_BaseDao {

	private static Yst_SysParamDao instance = null; // only one

	private Yst_SysParamDao(Context context) {
		// Table and fields are null, so the inherited delete and deleteSqlWhere do nothing and
		// insert(Object[]) returns false.
		super(context, null, null);
	}

	// 单例模式(当前对象只有一个实例)
	public static Yst_SysParamDao getInstance(Context context) {
		// The context passed on the first call is kept; contexts from later calls are ignored.
		if (instance == null) {
			synchronized (Yst_SysParamDao.class) {
				if (instance == null) {
					instance = new Yst_SysParamDao(context);
				}
			}
		}

		return instance;
	}


	/**
	 * Empty, so loadData on this DAO always reports success.
	 */
	@Override
	public void exec() throws Exception {
	}

	// 保存参数,public修饰
	@Override
	public void saveParamToDB(String key, String value) {
		super.saveParamToDB(key, value);
	}

	// 参数读取,public修饰
	@Override
	public String getParamFromDB(String key, String default_value) {
		return super.getParamFromDB(key, default_value);
	}

}
