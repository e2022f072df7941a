/*
 * Signs a user in with a user name, a password and a verification code issued by the server. Three
 * text watchers keep mCanLogin and the login button background matched to whether all three fields
 * are non-empty, and the login click acts only while mCanLogin is true. GetVerifyCode asks the
 * server for a code, caches it in preferences, and shows a waiting label for 60 seconds using
 * mTimer and mTimerTask, which onPause cancels and clears. LoginTask sends the MD5 of the password
 * with the code and the stored client id. On success it fills the shared user objects in
 * YqApplication, saves the user's details to preferences and opens MainActivity.
 */
package com.jalvimex.yuqing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.netrequest.VerifyCodeParam;
import com.jalvimex.yuqing.netresponse.LoginResult;
import com.jalvimex.yuqing.netresponse.VerifyCodeResult;
import com.jalvimex.yuqing.utils.CommonUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends Activity {
	private EditText mUserName;
	private EditText mPassword;
	private EditText mVerifyCode;
	private View mUserNameClear;
	private View mPasswordClear;
	private boolean mCangetcode;
	private Button mGetVerifyCode;
	/**
	 * Non-null from a successful code request until onPause clears it; the password and code
	 * watchers read it to decide whether the waiting label may be replaced.
	 */
	private Timer mTimer;
	private TimerTask mTimerTask;
	private boolean mIsChanged;
	/**
	 * Matches the enabled look of the login button; each text watcher recomputes it.
	 */
	private boolean mCanLogin;
	private Button mLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);
		initView();
	}

	private void initView() {
		mUserName = (EditText) findViewById(R.id.user_name);
		mPassword = (EditText) findViewById(R.id.password);
		mVerifyCode = (EditText) findViewById(R.id.verify_code);
		mUserNameClear = findViewById(R.id.user_name_clear);
		mPasswordClear = findViewById(R.id.password_clear);
		mGetVerifyCode = (Button) findViewById(R.id.get_vcode);
		mLogin = (Button) findViewById(R.id.button_login);
		mGetVerifyCode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A request is sent only while the button text equals this label; during the wait
				// the button shows the get_wait string, so taps are ignored.
				if (mGetVerifyCode.getText().toString().trim().equals("获取验证码")) {
					new GetVerifyCode().execute();
				}
			}
		});
		mUserName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The code button appears only once a user name is typed, because the request
				// sends that name.
				if (s.length() == 0) {
					mUserNameClear.setVisibility(View.GONE);
					mGetVerifyCode.setVisibility(View.GONE);
				} else {
					mUserNameClear.setVisibility(View.VISIBLE);
					mGetVerifyCode.setVisibility(View.VISIBLE);
				}
				// Login is enabled only when all three fields have text; for example, a name and a
				// password with an empty code keep the plain background and mCanLogin false.
				if (mVerifyCode.getText().length() > 0
						&& mPassword.getText().length() > 0 && s.length() > 0) {
					mCanLogin = true;
					mLogin.setBackgroundResource(R.drawable.login_enable_round_rect);
				} else {
					mCanLogin = false;
					mLogin.setBackgroundResource(R.drawable.login_round_rect);
				}
				// Unlike the other two watchers, this one resets the label even during the
				// 60-second wait, so editing the name allows a new code request at once.
				mGetVerifyCode.setText(R.string.get_vcode);
			}
		});
		mPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					mPasswordClear.setVisibility(View.GONE);
				} else {
					mPasswordClear.setVisibility(View.VISIBLE);
				}
				if (mUserName.getText().length() > 0
						&& mVerifyCode.getText().length() > 0
						&& s.length() > 0) {
					mCanLogin = true;
					mLogin.setBackgroundResource(R.drawable.login_enable_round_rect);
				} else {
					mCanLogin = false;
					mLogin.setBackgroundResource(R.drawable.login_round_rect);
				}
				// The label is restored only when no wait is pending; after onPause clears mTimer,
				// the next edit in any field restores it.
				if (mTimer == null) {
					mGetVerifyCode.setText(R.string.get_vcode);
				}
			}
		});
		mUserNameClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires the watcher above, which hides this clear button and
				// updates the login state.
				mUserName.setText("");
			}
		});
		mPasswordClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPassword.setText("");
			}
		});
		mVerifyCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (mUserName.getText().length() > 0
						&& mPassword.getText().length() > 0
						&& s.length() > 0) {
					mCanLogin = true;
					mLogin.setBackgroundResource(R.drawable.login_enable_round_rect);
				} else {
					mCanLogin = false;
					mLogin.setBackgroundResource(R.drawable.login_round_rect);
				}
				if (mTimer == null) {
					mGetVerifyCode.setText(R.string.get_vcode);
				}
			}
		});
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				 // Taps do nothing until all three fields have text.
				 if(mCanLogin){
					 new LoginTask().execute();
				 }
				
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels the pending 60-second reset and drops both references, so the next successful
		// request builds a fresh timer.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Takes a View so it fits the signature Android uses for layout onClick handlers; this screen
	 * stays on the back stack under the registration screen.
	 */
	public void buttonRegist(View view) {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivity(intent);

	}

	// 获取验证码请求
	class GetVerifyCode extends AsyncTask<Void, Void, VerifyCodeResult> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mCangetcode = false;
			mProgressDialog = new ProgressDialog(LoginActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getResources().getString(
					R.string.dialog_waiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			// Back can dismiss the dialog, but the request keeps running and onPostExecute still
			// runs.
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected VerifyCodeResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(LoginActivity.this);
			VerifyCodeParam param = new VerifyCodeParam();
			param.setAction("getVerifyCode");
			param.setUser_name(mUserName.getText().toString());
			return accessor.execute(Constants.USER_URL, param,
					VerifyCodeResult.class);
		}

		@Override
		protected void onPostExecute(VerifyCodeResult result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// A code of 1 means success; any other value shows the server message and leaves
				// the label as it was.
				if (result.getCode() == 1) {
					SharedPreferences.Editor editor = getSharedPreferences(
							"YUQING_PREFERENCE_KEY", MODE_PRIVATE).edit();
					// The returned code is cached under the same key that LoginTask later
					// overwrites with the user's code after a successful login.
					editor.putString("PREF_KEY_VCODE",
							result.getVerify_code());
					editor.commit();
					mCangetcode = true;
					mGetVerifyCode.setText(R.string.get_wait);
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							// 计时在后台线程结束，按钮需在主线程更新
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mCangetcode = false;
									mGetVerifyCode.setText(R.string.get_vcode);
								}
							});
						}
					};
					mTimer = new Timer();
					// One-shot reset after 60 000 ms; mTimer is not cleared when the task fires,
					// so the task itself restores the label rather than the watchers.
					mTimer.schedule(mTimerTask, 60 * 1000);
					Toast.makeText(LoginActivity.this,
							R.string.get_vcode_success, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(LoginActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}
			} else {
				// With no response, the button goes back to its idle label so the user can try
				// again.
				mCangetcode = false;
				mGetVerifyCode.setText(R.string.get_vcode);
				Toast.makeText(LoginActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 登录请求
	class LoginTask extends AsyncTask<Void, Void, LoginResult> {
		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(LoginActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getResources().getString(
					R.string.dialog_waiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(Void... params) {
			String clientId;
			// An empty string is sent when no client id has been saved yet.
			clientId = getSharedPreferences("YUQING_PREFERENCE_KEY",
					MODE_PRIVATE).getString("PREF_KEY_CLIENTID", "");
			JSONAccessor accessor = new JSONAccessor(LoginActivity.this);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("action", "login");
			map.put("user_name", mUserName.getText().toString());
			// Only the MD5 digest of the password goes to the server.
			map.put("password",
					CommonUtils.MD5(mPassword.getText().toString()));
			map.put("device_type", "0");
			map.put("verify_code", mVerifyCode.getText().toString());
			map.put("client_id", clientId);
			return accessor.execute(Constants.USER_URL, map, LoginResult.class);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// Success needs both code 1 and a user record; code 1 without a record falls
				// through to the message toast.
				if (result.getCode() == 1 && result.getUser_info() != null) {
					// The id and code go into the shared save object, and the full record goes
					// into mUserInfo, the field LoadingActivity checks for a non-empty id.
					YqApplication.mUserSave.setUser_id(result.getUser_info()
							.getId());
					YqApplication.mUserSave.setVerify_code(result
							.getUser_info().getV_code());
					YqApplication.mUserInfo = result.getUser_info();
					SharedPreferences.Editor editor = getSharedPreferences(
							"YUQING_PREFERENCE_KEY", MODE_PRIVATE).edit();
					editor.putString("PREF_KEY_VCODE",
							YqApplication.mUserInfo.getV_code());
					editor.putString("PREF_KEY_USERNAME",
							YqApplication.mUserInfo.getUser_name());
					// The stored name and password come from the server's record, not from the
					// input fields.
					editor.putString("PREF_KEY_PASSWORD",
							YqApplication.mUserInfo.getPassword());
					editor.commit();
					Intent intent = new Intent(LoginActivity.this,
							MainActivity.class);
					startActivity(intent);
					// finish removes the login screen, so going back from the main screen does not
					// return here.
					finish();
				} else {
					Toast.makeText(LoginActivity.this, result.getMessage(),
							Toast.LENGTH_SHORT).show();
				}

			} else {
				Toast.makeText(LoginActivity.this, R.string.net_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
}
