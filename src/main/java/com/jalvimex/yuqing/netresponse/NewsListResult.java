/*
 * Paged article list response: the articles returned, plus an overall total and an unread count,
 * on top of BaseResult.
 */
package com.jalvimex.yuqing.netresponse;

import com.jalvimex.yuqing.data.ArticleInfo;

import java.util.List;

public class NewsListResult extends BaseResult {
	private List<ArticleInfo> article_list;
	/**
	 * Both counts are ints that default to 0 when never set. total is kept separately from the
	 * list, so it need not equal article_list.size().
	 */
	private int total;
	private int unread_num;

	public List<ArticleInfo> getArticle_list() {
		return article_list;
	}

	public void setArticle_list(List<ArticleInfo> article_list) {
		this.article_list = article_list;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}
}
