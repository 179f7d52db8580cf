/*
 * Holds one order detail or reply record with every value as a string. The reply adapter reads
 * userName, ctime and content for each row, and title and state also have getters; the remaining
 * fields can only be set. Because the field names are the keys used when parsing, renaming any
 * field stops that value from being filled.
 */
package com.torvero.youke_android_client.model;

/**
 * 工单详情 / 工单回复
 * 字段名与接口 JSON 键一致（回复列表用 Gson 按字段名解析）
 */
public class OrderDetail {
	private String id;
	private String wnum;
	private String title;
	private String content;
	private String uid;
	private String userName;
	private String deptID;
	private String opid;
	/**
	 * Kept as a raw string code and not interpreted anywhere in this class.
	 */
	private String state;
	private String is_star;
	private String promoterID;
	private String fromWhere;
	private String email;
	private String phone;
	private String is_read;
	/**
	 * Creation time as a string, displayed verbatim by OrderDetailAdapter.
	 */
	private String ctime;

	public void setId(String id) {
		this.id = id;
	}

	public void setWnum(String wnum) {
		this.wnum = wnum;
	}

	public String getTitle() {
		return title;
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

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setDeptID(String deptID) {
		this.deptID = deptID;
	}

	public void setOpid(String opid) {
		this.opid = opid;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setIs_star(String is_star) {
		this.is_star = is_star;
	}

	public void setPromoterID(String promoterID) {
		this.promoterID = promoterID;
	}

	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}
}
