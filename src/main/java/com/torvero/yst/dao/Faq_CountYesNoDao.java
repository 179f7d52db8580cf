/*
 * Reports one FAQ event to the server. Callers set the public qid and tableType fields before
 * starting the request.
 */
package com.torvero.yst.dao;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 常见问题的浏览/有用/没用计数
 */
public class Faq_CountYesNoDao extends Yst_BaseDao {
	/**
	 * Values for tableType: a view click, or a yes or no vote.
	 */
	public static final String CONST_CLICK = "click";
	public static final String CONST_YES = "yes";
	public static final String CONST_NO = "no";

	public String tableType;
	public String qid;

	public Faq_CountYesNoDao(Context context) {
		super(context, null, null);
	}

	@Override
	public void exec() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("qid", qid);
		params.put("tableType", tableType);
		postAction("faqCount", params);
	}
}
