/*
 * Holds one order in the list, with every value kept as a string, including codes such as state
 * and flags such as is_del and is_star. OrderListAdapter reads the number in wnum, the title, the
 * user name, the creation time and the state, and turns state codes "1" to "5" into labels and
 * badge colours. The other fields can be set but have no getter here, so nothing outside this
 * class reads them.
 */
package com.torvero.youke_android_client.model;

/**
 * 工单（列表项）
 */
public class Order {
	private String id;
	private String wnum;
	private String comId;
	private String content;
	private String title;
	private String uid;
	private String userName;
	/**
	 * Creation time kept as a string and shown by the list adapter exactly as stored.
	 */
	private String ctime;
	private String assign;
	private String dname;
	private String oname;
	private String atime;
	private String fromWhere;
	private String is_star;
	private String star;
	/**
	 * State code as text; the list adapter knows "1" through "5" and shows an empty badge with no
	 * background for any other value, null included.
	 */
	private String state;
	private String is_del;
	private String utime;
	private String typeName;
	private String levelName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getWnum() {
		return wnum;
	}

	public void setWnum(String wnum) {
		this.wnum = wnum;
	}

	public void setComId(String comId) {
		this.comId = comId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public void setAssign(String assign) {
		this.assign = assign;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}

	public void setOname(String oname) {
		this.oname = oname;
	}

	public void setAtime(String atime) {
		this.atime = atime;
	}

	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}

	public void setIs_star(String is_star) {
		this.is_star = is_star;
	}

	public void setStar(String star) {
		this.star = star;
	}

	public String getState() {
		return state;
	}

	public String getUserName() {
		return userName;
	}

	public String getCtime() {
		return ctime;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setIs_del(String is_del) {
		this.is_del = is_del;
	}

	public void setUtime(String utime) {
		this.utime = utime;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setLevelName(String levelName) {
		this.levelName = levelName;
	}
}
