/*
 * Adds the server's version string and the APK download address.
 */
package com.jalvimex.yuqing.netresponse;

public class GetVersionResult extends BaseResult {
	private String version;
	private String apk_url;

	public String getVersion() {
		return version;
	}

	public String getApk_url() {
		return apk_url;
	}
}
