/*
 * Sends the user name that a verify code is requested for.
 */
package com.jalvimex.yuqing.netrequest;

/**
 * 获取验证码
 */
public class VerifyCodeParam extends BaseParam {
	private String user_name;

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
