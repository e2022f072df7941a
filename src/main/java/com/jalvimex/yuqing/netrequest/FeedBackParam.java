/*
 * Adds the feedback text to the common request fields.
 */
package com.jalvimex.yuqing.netrequest;

/**
 * 意见反馈（user_id继承自BaseParam）
 */
public class FeedBackParam extends BaseParam {
	private String content;

	public void setContent(String content) {
		this.content = content;
	}
}
