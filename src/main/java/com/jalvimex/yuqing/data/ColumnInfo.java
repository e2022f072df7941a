/*
 * Holds one column's id, name, picture address and unread count; only the unread count has a
 * setter, so it alone can change later.
 */
package com.jalvimex.yuqing.data;

/**
 * 栏目
 */
public class ColumnInfo {
	private long id;
	private String column_name;
	private String pic_url;
	private int unread_num;

	public long getId() {
		return id;
	}

	public String getColumn_name() {
		return column_name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public int getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(int unread_num) {
		this.unread_num = unread_num;
	}
}
