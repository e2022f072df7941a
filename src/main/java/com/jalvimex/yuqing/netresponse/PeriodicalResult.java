/*
 * Periodical list response with a total and an unread count, mirroring NewsListResult but holding
 * PeriodicalInfo entries.
 */
package com.jalvimex.yuqing.netresponse;

import com.jalvimex.yuqing.data.PeriodicalInfo;

import java.util.List;

public class PeriodicalResult extends BaseResult {
	private List<PeriodicalInfo> periodical_list;
	/**
	 * Both counts default to 0 when never set. total is a separate number rather than the size of
	 * periodical_list.
	 */
	private int total;
	private int unread_num;

	public List<PeriodicalInfo> getPeriodical_list() {
		return periodical_list;
	}

	public void setPeriodical_list(List<PeriodicalInfo> periodical_list) {
		this.periodical_list = periodical_list;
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
