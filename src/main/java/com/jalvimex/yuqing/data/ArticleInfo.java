/*
 * Plain holder for one article: its ids, title, content, picture addresses and publish time. It
 * has getters and setters for each, plus getPublish_timeEX, which shortens the stored time string
 * without changing the field.
 */
package com.jalvimex.yuqing.data;

import java.util.List;

public class ArticleInfo {
	private String htmlurl;
	/**
	 * Stays null until set, so callers must check before iterating.
	 */
	private List<String> picurlList;
	private long id;

	private String title;
	private String content;
	/**
	 * These long ids default to 0 when never set, which cannot be told apart from a real id of 0.
	 */
	private long column_id;

	private long periodical_id;

	private int relative_type;
	private long relative_id;

	private String article_type;

	/**
	 * Kept as the raw string given to the setter, and never parsed or validated.
	 */
	private String publish_time;

	public String getHtmlurl() {
		return htmlurl;
	}

	public void setHtmlurl(String htmlurl) {
		this.htmlurl = htmlurl;
	}

	public List<String> getPicurlList() {
		return picurlList;
	}

	public void setPicurlList(List<String> picurlList) {
		this.picurlList = picurlList;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getColumn_id() {
		return column_id;
	}

	public void setColumn_id(long column_id) {
		this.column_id = column_id;
	}

	public long getPeriodical_id() {
		return periodical_id;
	}

	public void setPeriodical_id(long periodical_id) {
		this.periodical_id = periodical_id;
	}

	public int getRelative_type() {
		return relative_type;
	}

	public void setRelative_type(int relative_type) {
		this.relative_type = relative_type;
	}

	public long getRelative_id() {
		return relative_id;
	}

	public void setRelative_id(long relative_id) {
		this.relative_id = relative_id;
	}

	public String getArticle_type() {
		return article_type;
	}

	public void setArticle_type(String article_type) {
		this.article_type = article_type;
	}

	public String getPublish_time() {
		return publish_time;
	}


	// publish time cut before its last ':' (drops the seconds)
	public String getPublish_timeEX() {
		// Cuts at the last colon, not the first. For example, "12:30:45" gives "12:30", but
		// "12:30" gives "12". A null value, or a string without ':', is returned unchanged.
		String result = publish_time;
		if (publish_time != null && publish_time.lastIndexOf(":") >= 0) {
			result = publish_time.substring(0,
					publish_time.lastIndexOf(":"));
		}

		return result;
	}

	public void setPublish_time(String publish_time) {
		this.publish_time = publish_time;
	}

}
