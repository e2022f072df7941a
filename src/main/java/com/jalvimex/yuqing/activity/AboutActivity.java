/*
 * Shows the installed app version and checks the server for a newer one, then lets the user
 * download, verify and install it. onCreate starts a GetVersionTask at once, and the button either
 * re-runs that check or starts an UpdateTask. The shared fields mHasNewVersion and mApkUrl link
 * the two tasks: a completed check sets them and the download reads them. UpdateTask reports
 * progress in a notification, keeps the downloaded APK only if its package name and signatures
 * match this app, and then opens the system installer for it.
 */
package com.jalvimex.yuqing.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.daoshun.lib.communication.data.DownloadParameter;
import com.daoshun.lib.communication.http.DownloadAccessor;
import com.daoshun.lib.communication.http.JSONAccessor;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.netrequest.BaseParam;
import com.jalvimex.yuqing.netresponse.GetVersionResult;

import java.io.File;
import java.util.Arrays;
import java.util.Random;

public class AboutActivity extends BaseActivity {

	private GetVersionTask mGetVersionTask;

	private Button mCheckBtn;

	/**
	 * Set to true only by GetVersionTask when the server version differs from the installed one,
	 * and never set back to false, so every later click starts a download.
	 */
	private boolean mHasNewVersion = false;

	private UpdateTask mUpdateTask;

	/**
	 * Read by UpdateTask as the download source; the click handler starts a download only after a
	 * check has set mHasNewVersion, which is the same point this is assigned.
	 */
	private String mApkUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);

		mGetVersionTask = new GetVersionTask();
		mGetVersionTask.execute();

		mCheckBtn = (Button) findViewById(R.id.new_version);
		mCheckBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mHasNewVersion) {
					// Stopping the earlier download first also cancels its notification, because
					// both tasks post under the same notification id.
					if (mUpdateTask != null) {
						mUpdateTask.stop();
					}
					mUpdateTask = new UpdateTask();
					mUpdateTask.execute();
				} else {
					mGetVersionTask = new GetVersionTask();
					mGetVersionTask.execute();
				}
			}
		});

		TextView tvVersion = (TextView) findViewById(R.id.tv_version_name);
		// The name is appended with no separator, so a versionName of "1.2.0" shows as
		// "version1.2.0".
		tvVersion.setText("version" + getAppVersionName(this));
	}

	/**
	 * 获取当前版本名称
	 * 
	 * @param context
	 * @return
	 */
	public String getAppVersionName(Context context) {
		// Stays empty if the package lookup throws, and the label then reads just "version".
		String versionName = "";
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	/**
	 * Returns true only when the archive parses, carries at least one signature, has this app's
	 * package name and has signatures equal to the installed ones; every other case returns false.
	 */
	private boolean hasSameSignature(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same length and equal signatures at each position, so order
			// matters.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	class GetVersionTask extends AsyncTask<Void, Void, GetVersionResult> {

		ProgressDialog mProgressDialog;

		@Override
		protected void onPreExecute() {
			mProgressDialog = new ProgressDialog(AboutActivity.this);
			mProgressDialog.setTitle(R.string.app_name);
			mProgressDialog.setMessage(getResources().getString(
					R.string.dialog_waiting));
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

		@Override
		protected GetVersionResult doInBackground(Void... params) {
			// Runs synchronously on the worker thread, and a null result is reported as a network
			// error in onPostExecute.
			JSONAccessor accessor = new JSONAccessor(AboutActivity.this);
			BaseParam param = new BaseParam();
			param.setAction("getVersionInfo");
			return accessor.execute(Constants.COMMON_URL,
					param, GetVersionResult.class);
		}

		@Override
		protected void onPostExecute(GetVersionResult result) {

			mProgressDialog.dismiss();

			if (result != null) {
				if (result.getCode() == 1) {
					PackageInfo info = null;
					PackageManager manager = AboutActivity.this
							.getPackageManager();
					try {
						info = manager.getPackageInfo(
								AboutActivity.this.getPackageName(), 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					String version = info.versionName + "";
					// Plain string equality, not an ordering, so any difference counts as new:
					// installed "1.2" against server "1.1" still sets mHasNewVersion.
					if (version.equals(result.getVersion())) {
						Toast.makeText(AboutActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show();
						mCheckBtn.setText(getString(R.string.no_new_verson));
					} else {

						mHasNewVersion = true;
						mCheckBtn.setText(getString(R.string.has_new_verson));
						mApkUrl = result.getApk_url();
					}
				} else if (result.getCode() == 85) {
					// Code 85 clears the tracked activities and sends the user to login.
					YqApplication.clearActivityList();
					startActivity(new Intent(AboutActivity.this,
							LoginActivity.class));
				} else {
					// Any other code shows the server's own message.
					Toast.makeText(AboutActivity.this, result.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(AboutActivity.this, R.string.net_error, Toast.LENGTH_SHORT)
						.show();
			}

		}
	}

	public class UpdateTask extends AsyncTask<String, Integer, File> {

		private DownloadAccessor mDownloadAccessor;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		private Notification mNotification;

		public Notification getNotification() {
			return mNotification;
		}

		@Override
		protected void onPreExecute() {

			// 创建一个Notification
			mNotification = new Notification(R.drawable.ic_launcher, "版本更新中",
					System.currentTimeMillis());

			// 设置为不可清除
			mNotification.flags = Notification.FLAG_NO_CLEAR;

			// A custom layout carries the text and a 0 to 100 progress bar, and the fixed
			// notification id makes each later notify replace this notification.
			mNotification.contentView = new RemoteViews(getPackageName(),
					R.layout.notification_layout);
			Intent notificationIntent = new Intent(AboutActivity.this,
					MainActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mNotification.contentIntent = PendingIntent.getActivity(
					AboutActivity.this, 0, notificationIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			mNotification.contentView.setTextViewText(R.id.notify_text,
					"版本更新中");
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100, 0,
					false);
			mNotificationManager.notify(Constants.NOTIFICATION_ID_UPDATE, mNotification);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 设置进度条
			mNotification.contentView.setTextViewText(R.id.notify_text,
					getString(R.string.has_new_verson, values[0]));
			mNotification.contentView.setProgressBar(R.id.notify_pb, 100,
					values[0], false);
			mNotificationManager.notify(Constants.NOTIFICATION_ID_UPDATE, mNotification);
		}

		@Override
		protected void onPostExecute(File result) {
			if (result != null) {
				// 安装文件
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A file URI with the APK MIME type launches the system installer.
				intent.setDataAndType(Uri.fromFile(result),
						"application/vnd.android.package-archive");
				startActivity(intent);
			}
			// The notification is removed whether or not the installer was opened.
			mNotificationManager.cancel(Constants.NOTIFICATION_ID_UPDATE);
		}

		@Override
		protected File doInBackground(String... params) {
			mDownloadAccessor = new DownloadAccessor(AboutActivity.this);
			mDownloadAccessor.setOnProgressListener(
					new DownloadAccessor.OnProgressListener() {

						@Override
						public void onProgress(long current, long total) {

							// The percentage is computed in long arithmetic before the cast:
							// 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
							publishProgress((int) (current * 100 / total));
						}
					}, 2000);
			DownloadParameter param = new DownloadParameter();

			// A random suffix from 0 to 999 gives names such as "/update417.apk", and the same
			// name is used for both the temp and the save path.
			String fileName = "/update" + new Random().nextInt(1000) + ".apk";
			param.setSaveFilePath(Setting.APK_PATH + fileName);
			param.setTempFilePath(Setting.TEMP_PATH + fileName);

			Boolean result = mDownloadAccessor.execute(mApkUrl, param);
			// Sent whatever the outcome, so the bar reaches full before onPostExecute runs.
			publishProgress(100);

			// Both null and false count as a failed download.
			if (result != null && result) {
				File apk = new File(Setting.APK_PATH, fileName);
				if (hasSameSignature(apk)) {
					return apk;
				}
				// An APK that fails the signature check is deleted, and the null return means no
				// installer is opened.
				apk.delete();
			}
			return null;
		}

		public void stop() {
			if (mDownloadAccessor != null) {
				mDownloadAccessor.stop();
			}
			// cancel(false) does not interrupt the worker thread, but a cancelled AsyncTask skips
			// onPostExecute.
			cancel(false);
			mNotificationManager.cancel(Constants.NOTIFICATION_ID_UPDATE);
		}
	}

}
