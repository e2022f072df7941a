/*
 * Adds the user name, password and client id to the common fields of a login request.
 */
package com.jalvimex.yuqing.netrequest;

/**
 * 登录（verify_code继承自BaseParam）
 */
public class LoginParam extends BaseParam {
	private String user_name;
	private String password;
	private String client_id;

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setClient_id(String client_id) {
		this.client_id = client_id;
	}
}
