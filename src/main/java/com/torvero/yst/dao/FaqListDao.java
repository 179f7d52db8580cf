/*
 * Downloads the FAQ list from the server and replaces the local FaqTitle and FaqDtl tables with
 * it.
 */
package com.torvero.yst.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.norvotor.xmpp.db.DBManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 从服务器取常见问题, 替换本地的 FaqTitle / FaqDtl
 */
public class FaqListDao extends Yst_BaseDao {

	public FaqListDao(Context context) {
		super(context, "FaqTitle", "title");
	}

	@Override
	public void exec() throws Exception {
		JSONArray arr = (JSONArray) postAction("faqList", null);
		SQLiteDatabase sdb = DBManager.getInstance().openDatabase();
		// The deletes and inserts run in one transaction. If any JSON read or insert throws,
		// endTransaction without setTransactionSuccessful rolls everything back and the old FAQ
		// stays. A null reply commits empty tables.
		sdb.beginTransaction();
		try {
			sdb.execSQL("Delete from FaqTitle");
			sdb.execSQL("Delete from FaqDtl");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				JSONObject cls = arr.getJSONObject(i);
				String title = cls.optString("title");
				sdb.execSQL("Insert Into FaqTitle(title) values(?)", new Object[] { title });
				// Each question stores its category title in pTitle, which Faq_DtlDao.getData
				// filters on.
				JSONArray qs = cls.optJSONArray("questions");
				for (int j = 0; qs != null && j < qs.length(); j++) {
					JSONObject q = qs.getJSONObject(j);
					sdb.execSQL("Insert Into FaqDtl(id,pTitle,title,content) values(?,?,?,?)",
							new Object[] { q.optString("id"), title, q.optString("title"), q.optString("content") });
				}
			}
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
	}
}
