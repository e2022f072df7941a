/*
 * Status code and message shared by the typed response classes.
 */
package com.jalvimex.yuqing.netresponse;

/**
 * code 1 成功，85 会话失效，其他显示message
 */
public class BaseResult {
	private int code;
	private String message;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
