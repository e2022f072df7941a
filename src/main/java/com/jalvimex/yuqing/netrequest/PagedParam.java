/*
 * Adds a page number to the common request fields.
 */
package com.jalvimex.yuqing.netrequest;

/**
 * 分页请求，page为0时按第一页处理
 */
public class PagedParam extends BaseParam {
	private int page;

	public void setPage(int page) {
		this.page = page;
	}
}
