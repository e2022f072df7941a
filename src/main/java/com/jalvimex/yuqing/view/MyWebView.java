/*
 * A WebView whose constructors all switch off both scrollbars and the built-in zoom controls, and
 * whose touch handling only reports clicks.
 */
package com.jalvimex.yuqing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class MyWebView extends WebView {

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttr();
	}

	public MyWebView(Context context) {
		super(context);
		initAttr();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttr();
	}

	public MyWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
		initAttr();
	}

	private void initAttr() {
		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.getSettings().setBuiltInZoomControls(false);
	}
	
	/**
	 * super.onTouchEvent is never called, so WebView's own scrolling and tap handling do not run
	 * here, and returning false leaves each event to the parent views.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are only reported as clicks and never consumed
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			performClick();
			break;
		}
		return false;
	}
}
