/*
 * Matches the whole string against the mobile pattern; a null argument throws.
 */
package com.jalvimex.yuqing.utils;

import java.util.regex.Pattern;

public class PhoneUtilLj {

	// 大陆手机号：1开头的11位数字
	private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

	public static boolean isMobile(String mobile) {
		return MOBILE.matcher(mobile).matches();
	}
}
