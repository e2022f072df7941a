/*
 * Stand-in for the outside com.daoshun.lib library: PullToRefreshBase around a GridView
 * (android:numColumns from the layout, 3 if not given).
 */
package com.daoshun.lib.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context);
		gridView.setNumColumns(attrs == null ? 3 : attrs.getAttributeIntValue(
				"http://schemas.android.com/apk/res/android", "numColumns", 3));
		return gridView;
	}
}
