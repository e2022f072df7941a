/*
 * Adds the column to choose to a paged request.
 */
package com.jalvimex.yuqing.netrequest;

/**
 * 栏目文章列表
 */
public class NewsListParam extends PagedParam {
	private long column_id;

	public void setColumn_id(long column_id) {
		this.column_id = column_id;
	}
}
