/*
 * Stand-in for the outside com.daoshun.lib library: file name helpers.
 */
package com.daoshun.lib.util;

public class FileUtils {

	/** 取URL最后一个'/'之后的文件名；url为null时返回null */
	public static String getFileFullNameByUrl(String url) {
		if (url == null) {
			return null;
		}
		return url.substring(url.lastIndexOf('/') + 1);
	}
}
