/*
 * Common request fields: action names the server operation, and user_id with verify_code identify
 * the signed-in session.
 */
package com.jalvimex.yuqing.netrequest;

/**
 * 请求参数基类，JSON的键即字段名
 */
public class BaseParam {
	private String action;
	private String user_id;
	private String verify_code;

	public void setAction(String action) {
		this.action = action;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setVerify_code(String verify_code) {
		this.verify_code = verify_code;
	}
}
