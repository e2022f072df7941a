/*
 * Response carrying a list of SuddenlyInfo entries on top of BaseResult.
 */
package com.jalvimex.yuqing.netresponse;

import com.jalvimex.yuqing.data.SuddenlyInfo;

import java.util.List;

public class PushResult extends BaseResult {
	/**
	 * Named in camelCase, unlike suddenly_list in SuddenlyListResult.
	 */
	private List<SuddenlyInfo> suddenlyList;

	public List<SuddenlyInfo> getSuddenlyList() {
		return suddenlyList;
	}

	public void setSuddenlyList(List<SuddenlyInfo> suddenlyList) {
		this.suddenlyList = suddenlyList;
	}

}
