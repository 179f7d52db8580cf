/*
 * Lists the FAQ categories stored locally in FaqTitle, in _id order. exec is empty, so nothing is
 * fetched from the server here.
 */
package com.torvero.yst.dao;

import android.content.Context;

import com.torvero.yst.dao.beans.FaqTitleBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 常见问题分类(本地)
 */
public class Faq_TitleDao extends Yst_BaseDao {

	public Faq_TitleDao(Context context) {
		super(context, "FaqTitle", "title");
	}

	@Override
	public void exec() throws Exception {

	}

	public List<FaqTitleBean> getData() {
		List<FaqTitleBean> list = new ArrayList<FaqTitleBean>();
		// Each row becomes a bean that carries only the title.
		for (HashMap<String, String> maps : findList("Select title from FaqTitle order by _id")) {
			FaqTitleBean bean = new FaqTitleBean();
			bean.title = db.getFieldValue(maps, "title");
			list.add(bean);
		}
		return list;
	}
}
