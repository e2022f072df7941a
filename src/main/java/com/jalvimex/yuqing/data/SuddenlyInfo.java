/*
 * Read-only holder of one sudden event: id, plain text, HTML text and publish time, exposed
 * through getters only.
 */
package com.jalvimex.yuqing.data;

/**
 * 突发事件，publish_time形如"yyyy-MM-dd HH:mm:ss"
 */
public class SuddenlyInfo {
	private long id;
	private String content;
	private String html_content;
	private String publish_time;

	public long getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public String getHtml_content() {
		return html_content;
	}

	public String getPublish_time() {
		return publish_time;
	}
}
