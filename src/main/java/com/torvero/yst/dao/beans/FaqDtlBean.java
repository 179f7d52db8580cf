/*
 * Plain data holder with an id, a title and its content.
 */
package com.torvero.yst.dao.beans;

/**
 * 常见问题
 */
public class FaqDtlBean {
	public String id;
	public String title;
	public String content;
}
