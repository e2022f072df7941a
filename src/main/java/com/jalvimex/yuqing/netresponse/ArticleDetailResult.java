/*
 * Response holding a single ArticleInfo alongside the fields inherited from BaseResult.
 */
package com.jalvimex.yuqing.netresponse;

import com.jalvimex.yuqing.data.ArticleInfo;

public class ArticleDetailResult extends BaseResult {
	/**
	 * Stays null until the setter is called.
	 */
	private ArticleInfo article;

	public ArticleInfo getArticle() {
		return article;
	}

	public void setArticle(ArticleInfo article) {
		this.article = article;
	}
	
	
}
