/*
 * Side menu built on ViewDragHelper: the main child slides right between 0 and mRange, 60% of the
 * width, and mMainLeft records where it is. Every movement, whether dragged, settled by the helper
 * or set without animation, ends in dispatchDragEvent, which works out the status and tells the
 * listener. Dragging the menu child moves the main child instead, while the menu stays pinned at
 * 0.
 */
package com.jalvimex.yuqing.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：第一个子View为菜单，第二个子View为主界面，主界面右滑打开菜单
 */
public class DragLayout extends FrameLayout {

	public enum Status {
		Drag, Open, Close
	}

	public interface DragListener {
		public void onOpen();

		public void onClose();

		public void onDrag(float percent);
	}

	private ViewDragHelper mDragHelper;
	private DragListener mDragListener;
	private ViewGroup vg_left;
	private ViewGroup vg_main;
	private int mWidth;
	private int mHeight;
	private int mRange; // 主界面可右移的距离
	/**
	 * Kept so that onLayout and menu drags can place the main view without reading its bounds.
	 */
	private int mMainLeft;
	private Status mStatus = Status.Close;

	public DragLayout(Context context) {
		this(context, null);
	}

	public DragLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DragLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mDragHelper = ViewDragHelper.create(this, new DragHelperCallback());
	}

	private class DragHelperCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// Either child may be captured; a captured menu is held in place by
			// onViewPositionChanged.
			return true;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return mWidth;
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			if (child == vg_main) {
				return clamp(left);
			}
			return left;
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top,
				int dx, int dy) {
			if (changedView == vg_main) {
				mMainLeft = left;
			} else {
				// 拖动菜单时菜单不动，主界面跟着移动
				mMainLeft = clamp(mMainLeft + dx);
				// The helper has already moved the menu by dx, so it is laid back at 0 and the
				// same dx moves the main view, kept within 0..mRange.
				vg_left.layout(0, 0, mWidth, mHeight);
				vg_main.layout(mMainLeft, 0, mMainLeft + mWidth, mHeight);
			}
			dispatchDragEvent(mMainLeft);
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// A rightward fling opens and a leftward one closes. At zero velocity the position
			// decides: with width 1080, mRange is 648, so a release at 200 px opens because it
			// passes 194.4, while one at 150 px closes.
			if (xvel > 0 || (xvel == 0 && mMainLeft > mRange * 0.3f)) {
				open(true);
			} else {
				close(true);
			}
		}
	}

	private int clamp(int left) {
		return Math.max(0, Math.min(left, mRange));
	}

	private void dispatchDragEvent(int mainLeft) {
		mMainLeft = mainLeft;
		Status last = mStatus;
		if (mainLeft == 0) {
			mStatus = Status.Close;
		} else if (mainLeft == mRange) {
			mStatus = Status.Open;
		} else {
			mStatus = Status.Drag;
		}
		if (mDragListener == null) {
			return;
		}
		// Reports mainLeft/mRange, for example 324/648 = 0.5; before the size is known mRange is
		// 0, and 0 is reported instead of dividing.
		mDragListener.onDrag(mRange == 0 ? 0 : mainLeft / (float) mRange);
		// onOpen and onClose fire only when the status changes, not on every position update at an
		// end.
		if (last != mStatus && mStatus == Status.Close) {
			mDragListener.onClose();
		} else if (last != mStatus && mStatus == Status.Open) {
			mDragListener.onOpen();
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both children are cast to ViewGroup, so a plain View in either slot throws
		// ClassCastException.
		vg_left = (ViewGroup) getChildAt(0);
		vg_main = (ViewGroup) getChildAt(1);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		mRange = (int) (mWidth * 0.6f);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Re-applies mMainLeft after the FrameLayout pass, which would put the main view back at
		// 0, so an open menu stays open across relayout.
		vg_main.layout(mMainLeft, 0, mMainLeft + mWidth, mHeight);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return mDragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		mDragHelper.processTouchEvent(e);
		// Every event is consumed so that the helper sees each gesture from down to up.
		return true;
	}

	@Override
	public void computeScroll() {
		// Drives the settle animation started by smoothSlideViewTo; each frame moves the view and
		// so reaches onViewPositionChanged.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	public void open(boolean animate) {
		slideTo(mRange, animate);
	}

	public void close(boolean animate) {
		slideTo(0, animate);
	}

	private void slideTo(int mainLeft, boolean animate) {
		if (animate) {
			if (mDragHelper.smoothSlideViewTo(vg_main, mainLeft, 0)) {
				ViewCompat.postInvalidateOnAnimation(this);
			}
		} else {
			// Without animation the helper is not involved, so the layout and the status dispatch
			// are done here directly.
			vg_main.layout(mainLeft, 0, mainLeft + mWidth, mHeight);
			dispatchDragEvent(mainLeft);
		}
	}

	public void setDragListener(DragListener dragListener) {
		mDragListener = dragListener;
	}

	public Status getStatus() {
		return mStatus;
	}

	public ViewGroup getVg_left() {
		return vg_left;
	}

	public ViewGroup getVg_main() {
		return vg_main;
	}
}
