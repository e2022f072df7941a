/*
 * Lets the user change their password. Text watchers record each field and mark the submit view
 * selected only when all three are non-empty. A click on the selected view checks that the trimmed
 * new and confirm values match, then runs ChangePwdTask. The task shows a progress dialog, sends
 * MD5 hashes of the old and new passwords with the saved user id and verify code, and handles the
 * result on the main thread: code 1 finishes with a toast, 85 opens login, any other code shows
 * the server message, and a null result shows a network error.
 */
package com.jalvimex.yuqing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.netresponse.VerifyCodeResult;
import com.jalvimex.yuqing.utils.CommonUtils;
import com.jalvimex.yuqing.utils.MyTextWatcher;

import java.util.HashMap;

// 修改密码
public class ModifyActivity extends BaseActivity {

    private EditText mPrePwdEt;
    private String mPrePwd;
    private EditText mNewPwdEt;
    private String mNewPwd;
    private EditText mSurePwdEt;
    private String mSurePwd;
    private TextView mSubmitTv;

    private ChangePwdTask mChangePwdTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_activity_layout);
        mPrePwdEt = (EditText) findViewById(R.id.et_pre_name);
        mNewPwdEt = (EditText) findViewById(R.id.et_new_name);
        mSurePwdEt = (EditText) findViewById(R.id.et_sure_name);
        mSubmitTv = (TextView) findViewById(R.id.tv_submit);
        mSubmitTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The selected state serves as the enabled flag set by canSelect; clicks while it
                // is unselected do nothing.
                if (mSubmitTv.isSelected()) {
                    // Both values are trimmed before comparing, matching what is sent, so "abc "
                    // and "abc" count as equal.
                    if (!mNewPwdEt.getText().toString().trim()
                            .equals(mSurePwdEt.getText().toString().trim())) {
                        Toast.makeText(ModifyActivity.this, "新密码和确认密码不一致，请重新输入！",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        // A new task is created for each submit because an AsyncTask instance can
                        // be executed only once.
                        mChangePwdTask = new ChangePwdTask();
                        mChangePwdTask.execute();
                    }
                }
            }
        });

        mPrePwdEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // These fields hold the untrimmed text and feed only canSelect; a field of only
                // spaces counts as non-empty here, while the value sent is trimmed.
                mPrePwd = s.toString();
                canSelect();
            }
        });

        mNewPwdEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mNewPwd = s.toString();
                canSelect();
            }
        });

        mSurePwdEt.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mSurePwd = s.toString();
                canSelect();
            }
        });
    }

    private void canSelect() {
        if (TextUtils.isEmpty(mPrePwd) || TextUtils.isEmpty(mNewPwd)
                || TextUtils.isEmpty(mSurePwd)) {
            mSubmitTv.setSelected(false);
        } else {
            mSubmitTv.setSelected(true);
        }
    }


    public void backClick() {
        finish();
    }

    class ChangePwdTask extends AsyncTask<Void, Void, VerifyCodeResult> {

        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            mProgressDialog = new ProgressDialog(ModifyActivity.this);
            mProgressDialog.setTitle(R.string.app_name);
            mProgressDialog.setMessage(getResources().getString(
                    R.string.dialog_waiting));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(true);
            mProgressDialog.show();
        }

        @Override
        protected VerifyCodeResult doInBackground(Void... params) {
            JSONAccessor accessor = new JSONAccessor(ModifyActivity.this);

            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("action", "changepassword");
            // Session values come from the static YqApplication.mUserSave, which must be non-null
            // when the task runs.
            map.put("verify_code", YqApplication.mUserSave.getVerify_code());
            map.put("user_id", YqApplication.mUserSave.getUser_id());
            // Both passwords are trimmed and MD5-hashed, and only the hashes are put in the
            // request map.
            map.put("password",
                    CommonUtils.MD5(mPrePwdEt.getText().toString().trim()));
            map.put("newpassword",
                    CommonUtils.MD5(mNewPwdEt.getText().toString().trim()));
            // A blocking request run on the background thread; its response is parsed into
            // VerifyCodeResult, and a null result is treated below as a network failure.
            return accessor.execute(Constants.USER_URL, map,
                    VerifyCodeResult.class);
        }

        @Override
        protected void onPostExecute(VerifyCodeResult result) {
            // Dismissed before branching, so every outcome closes the dialog.
            mProgressDialog.dismiss();
            if (result != null) {
                if (result.getCode() == 1) {
                    Toast.makeText(ModifyActivity.this, "修改密码成功！",
                            Toast.LENGTH_SHORT).show();
                    finish();
                } else if(result.getCode()==85){
                    // Opens login without finishing this screen, so pressing back from login
                    // returns here.
                    startActivity(new Intent(ModifyActivity.this,LoginActivity.class));
                } else {
                    Toast.makeText(ModifyActivity.this, result.getMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(ModifyActivity.this, R.string.net_error,
                        Toast.LENGTH_SHORT).show();
            }

        }
    }

}
