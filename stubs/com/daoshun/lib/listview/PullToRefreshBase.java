/*
 * Stand-in for the outside com.daoshun.lib library: a vertical layout wrapping a list-like view;
 * a pull down at its top or setRefreshing() asks the listener to refresh, reaching its end in
 * Mode.BOTH asks it to load more.
 */
package com.daoshun.lib.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private final int mTouchSlop;
	private final float mPullDistance;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mPullDistance = 60 * context.getResources().getDisplayMetrics().density;
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		list().setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// 显示到最后一项时加载更多
				if (mMode == Mode.BOTH && !mRefreshing && mListener != null && totalItemCount > 0
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					setRefreshingState(true);
					mListener.onPullUpToRefresh(PullToRefreshBase.this);
				}
			}
		});
	}

	/** 创建被包装的View（构造时调用） */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 刷新状态改变时调用 */
	protected void onRefreshingChanged(boolean refreshing) {
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	private AbsListView list() {
		return (AbsListView) mRefreshableView;
	}

	public void setAdapter(ListAdapter adapter) {
		list().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		list().setOnItemClickListener(listener);
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	/** 开始下拉刷新；正在刷新时（直到onRefreshComplete）不再调用监听器 */
	public void setRefreshing() {
		if (mRefreshing) {
			return;
		}
		setRefreshingState(true);
		if (mListener != null) {
			mListener.onPullDownToRefresh(this);
		}
	}

	public void onRefreshComplete() {
		setRefreshingState(false);
	}

	private void setRefreshingState(boolean refreshing) {
		mRefreshing = refreshing;
		onRefreshingChanged(refreshing);
	}

	private boolean isAtTop() {
		AbsListView view = list();
		return view.getChildCount() == 0 || (view.getFirstVisiblePosition() == 0
				&& view.getChildAt(0).getTop() >= view.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			return !mRefreshing && event.getY() - mDownY > mTouchSlop && isAtTop();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getY() - mDownY > mPullDistance && isAtTop()) {
				setRefreshing();
			}
			break;
		}
		return true;
	}
}
