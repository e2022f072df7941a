/*
 * Response carrying a list of ColumnInfo entries in addition to the BaseResult fields.
 */
package com.jalvimex.yuqing.netresponse;

import com.jalvimex.yuqing.data.ColumnInfo;

import java.util.List;

public class ColumnResult extends BaseResult {
	/**
	 * Null until set, so check before iterating.
	 */
	private List<ColumnInfo> column_list;

	public List<ColumnInfo> getColumn_list() {
		return column_list;
	}

	public void setColumn_list(List<ColumnInfo> column_list) {
		this.column_list = column_list;
	}

	
}
