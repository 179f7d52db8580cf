/*
 * Holds one FAQ question as strings with id, class id, title and content; only content has a
 * getter, the other fields can only be set.
 */
package com.torvero.youke_android_client.model;

/**
 * FAQ 问题
 */
public class Faq {
	private String id;
	private String classid;
	private String title;
	private String content;

	public void setId(String id) {
		this.id = id;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
