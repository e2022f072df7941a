/*
 * Stand-in for the outside com.daoshun.lib library: PullToRefreshBase around a ListView with one
 * header row above the items (so item positions start at 1).
 */
package com.daoshun.lib.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView mHeader;

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		mHeader.setPadding(0, padding, 0, padding);
		mHeader.setText("下拉刷新");
		// 表头须在setAdapter之前加入
		listView.addHeaderView(mHeader, null, false);
		return listView;
	}

	@Override
	protected void onRefreshingChanged(boolean refreshing) {
		mHeader.setText(refreshing ? "正在刷新..." : "下拉刷新");
	}
}
