/*
 * Base for adapters that fetch their own rows. Each subclass implements doRefresh and doLoadMore,
 * and passes a count through refreshComplete to the listener most recently set, if there is one.
 */
package com.jalvimex.yuqing.adapter;

import android.widget.BaseAdapter;

import com.jalvimex.yuqing.data.ColumnInfo;

public abstract class MyAdapter extends BaseAdapter {
	protected ColumnInfo mColumnInfo;
	private OnRefreshCompleteListener completeListener;

	public interface OnRefreshCompleteListener {
		public void OnRefreshComplete(int badge);
	}

	protected MyAdapter(ColumnInfo columnInfo) {
		mColumnInfo = columnInfo;
	}

	public void setCompleteListener(OnRefreshCompleteListener completeListener) {
		this.completeListener = completeListener;
	}

	/**
	 * Does nothing when no listener is set, so subclasses can call it without checking.
	 */
	protected void refreshComplete(int num) {
		if (completeListener != null) {
			completeListener.OnRefreshComplete(num);
		}
	}

	public abstract void doRefresh();
	public abstract void doLoadMore();
}
