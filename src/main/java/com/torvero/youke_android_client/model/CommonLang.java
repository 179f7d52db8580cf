/*
 * Holds one saved common phrase as strings: id, company id, text and sort number. Only id and
 * content have getters; the other two fields can only be set.
 */
package com.torvero.youke_android_client.model;

/**
 * 常用语
 */
public class CommonLang {
	private String id;
	private String comID;
	private String content;
	private String sort_no;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setComID(String comID) {
		this.comID = comID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSort_no(String sort_no) {
		this.sort_no = sort_no;
	}
}
