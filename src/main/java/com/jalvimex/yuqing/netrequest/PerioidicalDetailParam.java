/*
 * Request parameters for one periodical's detail, adding periodical_id to whatever BaseParam
 * carries.
 */
package com.jalvimex.yuqing.netrequest;

public class PerioidicalDetailParam extends BaseParam {
	/**
	 * This field is a long that defaults to 0 when never set.
	 */
	private long periodical_id;

	public long getPeriodical_id() {
		return periodical_id;
	}

	public void setPeriodical_id(long periodical_id) {
		this.periodical_id = periodical_id;
	}
}
