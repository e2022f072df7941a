/*
 * Logs in again with the credentials saved in preferences, then hands control back to the subclass
 * through doOnComplete on the UI thread. A reply with code 1 replaces the global
 * YqApplication.mUserInfo. A failed or null reply leaves it untouched, and doOnComplete runs in
 * every case.
 */
package com.jalvimex.yuqing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.netrequest.LoginParam;
import com.jalvimex.yuqing.netresponse.LoginResult;

public abstract class AutoLoginTask extends
		AsyncTask<Void, Void, LoginResult> {
	
	private Activity mContext;
	private SharedPreferences sharedPreferences;
	
	public AutoLoginTask(Activity context) {
		super();
		mContext = context;
		sharedPreferences = mContext.getSharedPreferences("YUQING_PREFERENCE_KEY", Context.MODE_PRIVATE);		
	}
	

	@Override
	protected LoginResult doInBackground(Void... params) {
		String username = sharedPreferences.getString("PREF_KEY_USERNAME", "");
		// With no saved user name, waits about 1.5 s and returns null, so onPostExecute skips the
		// user update but still calls doOnComplete; an interrupt only cuts the wait short.
		if(CommonUtils.isEmptyString(username)){
			try {
				Thread.sleep(1500);					
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}
		JSONAccessor jsonAccessor = new JSONAccessor(mContext);
		LoginParam param = new LoginParam();
		param.setAction("autoLogin");
		param.setUser_name(username);
		// A missing password, verify code or client id is sent as an empty string.
		param.setPassword(sharedPreferences.getString("PREF_KEY_PASSWORD", ""));
		param.setVerify_code(sharedPreferences.getString("PREF_KEY_VCODE", ""));
		param.setClient_id(sharedPreferences.getString("PREF_KEY_CLIENTID", ""));
		return jsonAccessor.execute(Constants.USER_URL, param, LoginResult.class);
	}

	@Override
	protected void onPostExecute(LoginResult result) {
		if(result != null && result.getCode() == 1){
			YqApplication.mUserInfo = result.getUser_info();
		}
		doOnComplete();
	}

	public abstract void doOnComplete();

}
