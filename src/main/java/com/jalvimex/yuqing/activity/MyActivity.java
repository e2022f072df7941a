/*
 * Personal-center screen: onResume shows the name, phone and rounded avatar from the shared login
 * info, and the cache figure covers the picture and temp directories. Changing the avatar goes
 * through PhotoDialog; onActivityResult then sends the camera or album picture to the system
 * cropper, and UploadAvatarTask uploads the cropped file from TEMP_PATH on a background thread.
 * Logging out wipes the saved login and stored credentials, drops the in-memory user, opens the
 * login screen and finishes every tracked screen.
 */
package com.jalvimex.yuqing.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.daoshun.lib.util.ImageLoader;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.netrequest.UploadAvatarParam;
import com.jalvimex.yuqing.netresponse.LoginResult;
import com.jalvimex.yuqing.utils.CommonUtils;
import com.jalvimex.yuqing.view.PhotoDialog;

import java.io.File;

// 个人中心
public class MyActivity extends BaseActivity {

	private ImageView mPortrait;
	private TextView mUserName;
	private TextView mPhone;
	private TextView mCacheSize;
	private ImageLoader mLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my);
		// The loader caches under the same two directories that the cache figure and the clear
		// action cover.
		mLoader = new ImageLoader(this, Setting.PIC_PATH, Setting.TEMP_PATH);
		mPortrait = (ImageView) findViewById(R.id.portrait);
		mUserName = (TextView) findViewById(R.id.my_user_name);
		mPhone = (TextView) findViewById(R.id.my_phone);
		mCacheSize = (TextView) findViewById(R.id.my_cache_size);
		mCacheSize.setText(getCacheSize());

		findViewById(R.id.my_activity_avatar_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PhotoDialog(MyActivity.this, mPortrait).show();
			}
		});
		findViewById(R.id.cache_size_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the contents are removed; the two directories stay so later downloads can
				// still write into them.
				clearFolder(new File(Setting.PIC_PATH));
				clearFolder(new File(Setting.TEMP_PATH));
				mCacheSize.setText(getCacheSize());
				Toast.makeText(MyActivity.this, R.string.chche_cleared, Toast.LENGTH_SHORT).show();
			}
		});
		findViewById(R.id.feedback_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity.this, FeedBackActivity.class));
			}
		});
		findViewById(R.id.about_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MyActivity.this, AboutActivity.class));
			}
		});
		findViewById(R.id.button_logout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 清除登录信息，自动登录不再生效
				YqApplication.mUserSave.clear();
				getSharedPreferences(Constants.PREFERENCE_KEY, MODE_PRIVATE).edit()
						.remove(Constants.PREF_KEY_USERNAME)
						.remove(Constants.PREF_KEY_PASSWORD)
						.remove(Constants.PREF_KEY_VCODE).commit();
				YqApplication.mUserInfo = null;
				startActivity(new Intent(MyActivity.this, LoginActivity.class));
				YqApplication.clearActivityList();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, not only at creation, so an address changed by an upload
		// shows on return. When no user is set, the views keep their previous content.
		if (YqApplication.mUserInfo != null) {
			mUserName.setText(YqApplication.mUserInfo.getUser_name());
			mPhone.setText(YqApplication.mUserInfo.getPhone());
			if (!CommonUtils.isEmptyString(YqApplication.mUserInfo.getPic_url())) {
				mLoader.loadImage(YqApplication.mUserInfo.getPic_url(), mPortrait,
						new ImageLoader.OnLoadListener() {
							@Override
							public void onLoad(Bitmap bitmap, View view) {
								// A radius of half the height turns the square 200×200 crop into a
								// circle; wider pictures get round ends.
								mPortrait.setImageBitmap(CommonUtils.roundCorner(bitmap,
										bitmap.getHeight() / 2));
							}
						});
			}
		}
	}

	/**
	 * 修改密码
	 */
	public void modifyClick(View v) {
		startActivity(new Intent(this, ModifyActivity.class));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, album or crop step returns without doing anything.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case Constants.REQUEST_CODE_CAMERA:
			// The camera reply's data is not used; the picture is read from its fixed file under
			// TEMP_PATH.
			cropImage(Uri.fromFile(new File(Setting.TEMP_PATH, Setting.PICTURE_TMPURL)));
			break;
		case Constants.REQUEST_CODE_ALBUM:
			if (data != null && data.getData() != null) {
				cropImage(data.getData());
			}
			break;
		case Constants.REQUEST_CODE_CROP:
			File crop = new File(Setting.TEMP_PATH, Setting.CROP_TMPURL);
			// The upload starts only when the cropper actually wrote its output file.
			if (crop.exists()) {
				new UploadAvatarTask().execute(crop);
			}
			break;
		}
	}

	// 系统裁剪，结果写入TEMP_PATH下的CROP_TMPURL
	private void cropImage(Uri uri) {
		// This asks for a 1:1 area scaled to 200×200 px. With return-data false, the image goes to
		// the EXTRA_OUTPUT file instead of coming back in the intent, and that is the same file
		// the REQUEST_CODE_CROP branch reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(Setting.TEMP_PATH, Setting.CROP_TMPURL)));
		startActivityForResult(intent, Constants.REQUEST_CODE_CROP);
	}

	private String getCacheSize() {
		long size = folderSize(new File(Setting.PIC_PATH)) + folderSize(new File(Setting.TEMP_PATH));
		// Whole kilobytes by integer division: 1536 bytes shows as "1KB", and anything under 1024
		// bytes shows as "0KB".
		return size / 1024 + "KB";
	}

	private long folderSize(File folder) {
		long size = 0;
		// listFiles returns null for a missing directory or a read error, which counts as 0 bytes;
		// subdirectories are summed recursively.
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.isDirectory() ? folderSize(file) : file.length();
			}
		}
		return size;
	}

	private void clearFolder(File folder) {
		File[] files = folder.listFiles();
		if (files != null) {
			for (File file : files) {
				// Children are emptied first because File.delete fails on a non-empty directory;
				// the folder passed in is itself kept.
				if (file.isDirectory()) {
					clearFolder(file);
				}
				file.delete();
			}
		}
	}

	// 上传头像
	class UploadAvatarTask extends AsyncTask<File, Void, LoginResult> {
		/**
		 * The dialog is shown for the length of the upload; Back dismisses the dialog but not the
		 * task, and a touch outside does nothing.
		 */
		ProgressDialog mProgressDialog;
		File mFile;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(MyActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getResources().getString(R.string.dialog_waiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected LoginResult doInBackground(File... params) {
			// The file is kept in a field so that onPostExecute, which AsyncTask runs after this,
			// can decode it.
			mFile = params[0];
			JSONAccessor accessor = new JSONAccessor(MyActivity.this);
			UploadAvatarParam param = new UploadAvatarParam();
			param.setAction("uploadAvatar");
			// The session fields come from the saved login rather than mUserInfo, so they are sent
			// even when the in-memory user is null.
			param.setUser_id(YqApplication.mUserSave.getUser_id());
			param.setVerify_code(YqApplication.mUserSave.getVerify_code());
			param.setPic(mFile);
			return accessor.execute(Constants.USER_URL, param, LoginResult.class);
		}

		@Override
		protected void onPostExecute(LoginResult result) {
			mProgressDialog.dismiss();
			// On success the portrait is drawn from the local cropped file instead of being
			// downloaded again, and the new address goes into mUserInfo so the next onResume loads
			// it.
			if (result != null && result.getCode() == 1 && result.getUser_info() != null) {
				if (YqApplication.mUserInfo != null) {
					YqApplication.mUserInfo.setPic_url(result.getUser_info().getPic_url());
				}
				Bitmap bitmap = BitmapFactory.decodeFile(mFile.getAbsolutePath());
				if (bitmap != null) {
					mPortrait.setImageBitmap(CommonUtils.roundCorner(bitmap, bitmap.getHeight() / 2));
				}
			} else if (result != null && result.getCode() == 85) {
				// A lost session finishes the tracked screens and opens login; any other reply
				// shows the server message, and no reply shows the network error.
				YqApplication.clearActivityList();
				startActivity(new Intent(MyActivity.this, LoginActivity.class));
			} else if (result != null) {
				Toast.makeText(MyActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyActivity.this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
