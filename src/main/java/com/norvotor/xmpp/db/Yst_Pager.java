/*
 * Builds one page of a SELECT with LIMIT and OFFSET from a fixed table, an optional filter and a
 * required ordering clause.
 */
package com.norvotor.xmpp.db;

/**
 * 分页 sql, pageIndex 从 1 开始
 */
public class Yst_Pager {
	private String mTable;
	private String mSqlWhere;
	private String mOrderBy;
	private int mPageSize;

	public Yst_Pager(String table, String keyField, String sqlWhere, String orderBy, int pageSize) {
		this.mTable = table;
		this.mSqlWhere = sqlWhere;
		this.mOrderBy = orderBy;
		this.mPageSize = pageSize;
	}

	public String getSql(int pageIndex) {
		StringBuilder sb = new StringBuilder("select * from ").append(mTable);
		if (mSqlWhere != null && mSqlWhere.trim().length() > 0) {
			sb.append(" where ").append(mSqlWhere);
		}
		sb.append(" order by ").append(mOrderBy);
		// The offset is (pageIndex - 1) * pageSize: pageSize 20 and pageIndex 3 give limit 20
		// offset 40, so page 1 starts at row 0.
		sb.append(" limit ").append(mPageSize).append(" offset ").append((pageIndex - 1) * mPageSize);
		return sb.toString();
	}
}
