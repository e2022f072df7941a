/*
 * Adds a list of image addresses to the common status fields.
 */
package com.jalvimex.yuqing.netresponse;

import java.util.List;

public class LoadingResult extends BaseResult {
	/**
	 * 启动页图片地址
	 */
	private List<String> img_list;

	public List<String> getImg_list() {
		return img_list;
	}
}
