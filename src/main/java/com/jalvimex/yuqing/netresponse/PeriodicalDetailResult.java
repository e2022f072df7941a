/*
 * Detail response pairing one periodical's PeriodicalInfo with a list of its ArticleInfo entries,
 * plus the BaseResult fields.
 */
package com.jalvimex.yuqing.netresponse;

import com.jalvimex.yuqing.data.ArticleInfo;
import com.jalvimex.yuqing.data.PeriodicalInfo;

import java.util.List;

public class PeriodicalDetailResult extends BaseResult {

	private PeriodicalInfo periodical_info;
	/**
	 * Independent of periodical_info, so either one may be null while the other is set.
	 */
	private List<ArticleInfo> article_list;

	public PeriodicalInfo getPeriodical_info() {
		return periodical_info;
	}

	public void setPeriodical_info(PeriodicalInfo periodical_info) {
		this.periodical_info = periodical_info;
	}

	public List<ArticleInfo> getArticle_list() {
		return article_list;
	}

	public void setArticle_list(List<ArticleInfo> article_list) {
		this.article_list = article_list;
	}

	
}
