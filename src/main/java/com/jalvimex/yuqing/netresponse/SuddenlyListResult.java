/*
 * Paged list of SuddenlyInfo entries with a total and an unread count, built like the other list
 * results.
 */
package com.jalvimex.yuqing.netresponse;

import com.jalvimex.yuqing.data.SuddenlyInfo;

import java.util.List;

public class SuddenlyListResult extends BaseResult {
	private List<SuddenlyInfo> suddenly_list;
	/**
	 * Both ints default to 0 when never set. total is stored on its own and is not derived from
	 * suddenly_list.
	 */
	private int total;
	private int unread_num;

	public List<SuddenlyInfo> getSuddenly_list() {
		return suddenly_list;
	}

	public void setSuddenly_list(List<SuddenlyInfo> suddenly_list) {
		this.suddenly_list = suddenly_list;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}

}
