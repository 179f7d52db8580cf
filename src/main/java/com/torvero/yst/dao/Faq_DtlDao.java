/*
 * Reads FAQ questions from the local FaqDtl table that FaqListDao fills. exec is empty, so this
 * DAO never contacts the server.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.dao.beans.FaqDtlBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 常见问题(本地)
 */
public class Faq_DtlDao extends Yst_BaseDao {

	public Faq_DtlDao(Context context) {
		super(context, "FaqDtl", "id,pTitle,title,content");
	}

	@Override
	public void exec() throws Exception {

	}

	/**
	 * 某分类的问题, pTitle 为空时全部
	 */
	public List<FaqDtlBean> getData(String pTitle) {
		// An empty filter counts as no filter, so all questions are returned in _id order.
		if (isEmpty(pTitle)) {
			return toList(db.findBySql("Select * from FaqDtl order by _id"));
		}
		return toList(db.findBySql("Select * from FaqDtl Where pTitle=? order by _id", new String[] { pTitle }));
	}

	/**
	 * 按标题搜索
	 */
	public List<FaqDtlBean> searchTitle(String txt) {
		// Substring match through LIKE with % on both sides, so a % or _ typed by the user acts as
		// a wildcard. The text is bound as a parameter, not placed into the SQL.
		return toList(db.findBySql("Select * from FaqDtl Where title like ? order by _id", new String[] { "%" + txt + "%" }));
	}

	private List<FaqDtlBean> toList(List<HashMap<String, String>> rows) {
		List<FaqDtlBean> list = new ArrayList<FaqDtlBean>();
		for (HashMap<String, String> maps : rows) {
			FaqDtlBean bean = new FaqDtlBean();
			bean.id = db.getFieldValue(maps, "id");
			bean.title = db.getFieldValue(maps, "title");
			bean.content = db.getFieldValue(maps, "content");
			list.add(bean);
		}
		return list;
	}
}
