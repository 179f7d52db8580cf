/*
 * Holds one customer as strings: id, display name, photo address and a free-text note. The
 * customer list filters on name, note and id, shows the id when the name is empty, and passes id
 * and photo on to the detail screen.
 */
package com.torvero.youke_android_client.model;

/**
 * 客户
 */
public class Customer {
	private String id;
	private String userName;
	private String userPhoto;
	private String otherText;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getOtherText() {
		return otherText;
	}

	public void setOtherText(String otherText) {
		this.otherText = otherText;
	}
}
