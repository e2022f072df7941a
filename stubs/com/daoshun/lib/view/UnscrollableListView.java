/*
 * Stand-in for the outside com.daoshun.lib library: a ListView that measures to the full height of
 * its rows, for use inside a ScrollView.
 */
package com.daoshun.lib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class UnscrollableListView extends ListView {

	public UnscrollableListView(Context context) {
		super(context);
	}

	public UnscrollableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnscrollableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
