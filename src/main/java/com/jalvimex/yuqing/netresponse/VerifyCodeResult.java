/*
 * Adds the verify code that the server sends back.
 */
package com.jalvimex.yuqing.netresponse;

public class VerifyCodeResult extends BaseResult {
	private String verify_code;

	public String getVerify_code() {
		return verify_code;
	}
}
