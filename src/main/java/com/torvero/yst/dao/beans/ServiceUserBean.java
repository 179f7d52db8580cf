/*
 * Profile holder filled by ServiceUsersDao.getUserBean from one table row.
 */
package com.torvero.yst.dao.beans;

/**
 * 客服人员
 */
public class ServiceUserBean {
	public String name;
	public String userPhoto;
	public String tell;
}
