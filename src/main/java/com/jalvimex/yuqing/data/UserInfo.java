/*
 * Read-only user record except for the picture address, which has a setter so an avatar upload can
 * update the copy kept in memory.
 */
package com.jalvimex.yuqing.data;

/**
 * 用户信息，password为密码的MD5（小写十六进制）
 */
public class UserInfo {
	private String id;
	private String user_name;
	private String password;
	private String v_code;
	private String pic_url;
	private String phone;

	public String getId() {
		return id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getPassword() {
		return password;
	}

	public String getV_code() {
		return v_code;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPhone() {
		return phone;
	}
}
