/*
 * Collects name, phone, company and email for registration and sends them to the user service.
 * Each text watcher stores the latest text of its field and calls canSelect, which uses the submit
 * view's selected state as the enabled flag. A click does nothing unless that flag is set, checks
 * the phone format, then runs RegistTask. The task shows a waiting dialog, posts the trimmed
 * fields with action "register", and either finishes the screen on code 1 or shows the server
 * message or a network error.
 */
package com.jalvimex.yuqing.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.netresponse.VerifyCodeResult;
import com.jalvimex.yuqing.utils.MyTextWatcher;
import com.jalvimex.yuqing.utils.PhoneUtilLj;

import java.util.HashMap;

public class RegistActivity extends Activity {

	private ImageView iv_back;
	private EditText mNameEt, mMobileEt, mWorkEt, mEmailEt;
	/**
	 * Untrimmed latest text of each field, read only by canSelect; a field holding only spaces
	 * counts as filled.
	 */
	private String mName,mMobile,mWork,mEmail;
	private TextView mSubmitTv;
	private RegistTask mRegistTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_activity);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mNameEt = (EditText) findViewById(R.id.et_name);
		mMobileEt = (EditText) findViewById(R.id.et_phone);
		mWorkEt = (EditText) findViewById(R.id.et_work);
		mEmailEt = (EditText) findViewById(R.id.et_email);
		mSubmitTv=(TextView) findViewById(R.id.tv_submit);
		mSubmitTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicks still arrive while the view is not selected, so this check is what
				// actually blocks submission.
				if (mSubmitTv.isSelected()) {
					// Only the phone is validated on the client; the other fields just have to be
					// non-empty.
					if (!PhoneUtilLj.isMobile(mMobileEt.getText().toString().trim())) {
						Toast.makeText(RegistActivity.this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
					}else{
						// A new task each time, since an AsyncTask instance can be executed only
						// once.
						mRegistTask=new RegistTask();
						mRegistTask.execute();
					}
				}
			}
		});
		
		mNameEt.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mName=s.toString();
				canSelect();
			}
		});
		
		
		mMobileEt.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mMobile=s.toString();
				canSelect();
			}
		});
		mWorkEt.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mWork=s.toString();
				canSelect();
			}
		});
		mEmailEt.addTextChangedListener(new MyTextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mEmail=s.toString();
				canSelect();
			}
		});
	}
	
	// submit is enabled only when every field is filled in
	private void canSelect(){
		// Before a field is first edited its string is null, which TextUtils.isEmpty treats as
		// empty.
		if (TextUtils.isEmpty(mName)||TextUtils.isEmpty(mMobile)||TextUtils.isEmpty(mWork)||TextUtils.isEmpty(mEmail)) {
			mSubmitTv.setSelected(false);
		}else{
			mSubmitTv.setSelected(true);
		}
	}

	class RegistTask extends AsyncTask<Void, Void, VerifyCodeResult>{
		
		ProgressDialog mProgressDialog;
		
		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(RegistActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getResources().getString(R.string.dialog_waiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}
		@Override
		protected VerifyCodeResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(RegistActivity.this);
			// The request is built from the EditTexts, trimmed, not from the stored strings.
			HashMap<String, Object> map=new HashMap<String,Object>();
			map.put("action", "register");
			map.put("user_name", mNameEt.getText().toString().trim());
			map.put("phone",  mMobileEt.getText().toString().trim());
			map.put("company_name",  mWorkEt.getText().toString().trim());
			map.put("email", mEmailEt.getText().toString().trim());
			return accessor.execute(Constants.USER_URL, map, VerifyCodeResult.class);
		}
		@Override
		protected void onPostExecute(VerifyCodeResult result) {
			mProgressDialog.dismiss();
			if (result != null) {
				// Code 1 is success; any other code shows the message the server returned.
				if (result.getCode()==1) {
					Toast.makeText(RegistActivity.this, "注册成功！", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Toast.makeText(RegistActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(RegistActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
