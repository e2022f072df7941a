/*
 * Sends the text typed by the user to the server as feedback, using a background task that shows a
 * blocking progress dialog. The user id is attached when someone is logged in. Success closes the
 * screen, code 85 sends the user to login, and any other result shows a network error.
 */
package com.jalvimex.yuqing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.netrequest.FeedBackParam;
import com.jalvimex.yuqing.netresponse.BaseResult;

public class FeedBackActivity extends BaseActivity {

	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_feedback);

		mEditText = (EditText) findViewById(R.id.feedback_edittext);

		findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only an empty field is rejected, so text made up only of spaces is still sent.
				if (mEditText.getText().length() > 0) {
					new FeedBackTask().execute();
				} else {
					Toast.makeText(FeedBackActivity.this,
							R.string.feedback_empty, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	class FeedBackTask extends AsyncTask<Void, Void, BaseResult> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {

			mProgressDialog = new ProgressDialog(FeedBackActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getResources().getString(
					R.string.dialog_waiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();

		}

		@Override
		protected BaseResult doInBackground(Void... params) {
			JSONAccessor accessor = new JSONAccessor(FeedBackActivity.this);
			FeedBackParam param = new FeedBackParam();
			param.setAction("feedback");
			// With no logged-in user, the user id is left unset on the request.
			if (YqApplication.mUserInfo != null) {
				param.setUser_id(YqApplication.mUserInfo.getId());
			}
			param.setContent(mEditText.getText().toString());
			return accessor.execute(Constants.COMMON_URL, param,
					BaseResult.class);
		}

		@Override
		protected void onPostExecute(BaseResult result) {

			mProgressDialog.dismiss();
			if (result != null) {
				if (result.getCode() == 1) {
					Toast.makeText(FeedBackActivity.this,
							R.string.feedback_success, Toast.LENGTH_SHORT)
							.show();
					finish();
				} else if (result.getCode() == 85) {
					YqApplication.clearActivityList();
					startActivity(new Intent(FeedBackActivity.this,
							LoginActivity.class));
				} else {
					// Non-success codes show the generic network error rather than the server's
					// message.
					Toast.makeText(FeedBackActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(FeedBackActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
