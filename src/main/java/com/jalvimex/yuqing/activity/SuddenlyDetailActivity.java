/*
 * Shows one event's date and time taken from an intent string and renders its HTML body in a
 * WebView. The WebView is created in code and put in place of the layout's content text view,
 * keeping the 30dp top margin, and is loaded with the content extra or an empty page when that
 * extra is absent.
 */
package com.jalvimex.yuqing.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daoshun.lib.util.DensityUtils;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.utils.CommonUtils;

public class SuddenlyDetailActivity extends BaseActivity {

	TextView mDate;
	TextView mTime;
	TextView mContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_suddenly);
		mDate = (TextView) findViewById(R.id.text_date);
		mTime = (TextView) findViewById(R.id.text_time);
		mContent = (TextView) findViewById(R.id.text_content);
		String time = getIntent().getStringExtra("INTENT_KEY_SUDDENLY_TIME");
		if(!CommonUtils.isEmptyString(time)){
			// Only a value with exactly one space, a date part and a time part, is shown;
			// otherwise both views keep their layout text.
			String[] times = time.split(" ");
			if(times.length == 2){
				// The first two hyphens in the date part are replaced with unit characters and a
				// final one is appended.
				mDate.setText(times[0].replaceFirst("-", "年").replaceFirst("-", "月")+"日");
				// Cuts the time at its last colon, so "12:30:45" shows as "12:30".
				mTime.setText(times[1].subSequence(0, times[1].lastIndexOf(":")));
			}
		}
		// swap the plain text view for a WebView to render HTML content
		LinearLayout parent=(LinearLayout) mContent.getParent();
		parent.removeView(mContent);
		WebView contentView=new WebView(this);
		contentView.setBackgroundColor(Color.parseColor("#f7f9fa"));
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		param.topMargin=DensityUtils.dp2px(this, 30);
		contentView.setLayoutParams(param);
		parent.addView(contentView);
		contentView.getSettings().setDefaultTextEncodingName("UTF-8");
		if (getIntent().getStringExtra("INTENT_KEY_SUDDENLY_CONTENT")==null) {
			// A missing content extra loads an empty page.
			contentView.loadData("","text/html; charset=UTF-8", null);
		}else{
			contentView.loadData(getIntent().getStringExtra("INTENT_KEY_SUDDENLY_CONTENT"),
					"text/html; charset=UTF-8", null);
		}
		
	}
}
