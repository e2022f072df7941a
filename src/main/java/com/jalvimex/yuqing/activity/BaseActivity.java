/*
 * Base for the app's screens, registering each activity in YqApplication's list on create and
 * removing it on destroy. On every resume with no user info, it runs an auto-login and, if that
 * still leaves no user, shows an error, opens login and clears the list.
 */
package com.jalvimex.yuqing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.utils.AutoLoginTask;

public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		YqApplication.addCurrentActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		YqApplication.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 返回按钮的监听
	 * 
	 * @param v
	 */
	public void backClick(View v) {
		finish();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The check runs again on each resume, not only on the first one.
		if (YqApplication.mUserInfo == null) {//未登录时尝试自动登录，失败则重新登录
			new AutoLoginTask(this) {

				@Override
				public void doOnComplete() {
					if (YqApplication.mUserInfo == null) {
						Toast.makeText(BaseActivity.this, R.string.session_err,
								Toast.LENGTH_SHORT).show();
						startActivity(new Intent(BaseActivity.this,
								LoginActivity.class));
						YqApplication.clearActivityList();
					}
				}
			}.execute();
		}
	}
}
