/*
 * Adds the user record; avatar upload replies use it too, for the new picture address.
 */
package com.jalvimex.yuqing.netresponse;

import com.jalvimex.yuqing.data.UserInfo;

public class LoginResult extends BaseResult {
	private UserInfo user_info;

	public UserInfo getUser_info() {
		return user_info;
	}
}
