/*
 * Plain holder for a single category title string.
 */
package com.torvero.yst.dao.beans;

/**
 * 常见问题分类
 */
public class FaqTitleBean {
	public String title;
}
