/*
 * Handles broadcasts from the push SDK: action 10001 turns a JSON payload into a notification that
 * opens a detail screen when tapped, and action 10002 saves the client ID and uploads it when a
 * user is logged in. The payload's type ("1" to "4") picks the detail activity and its extras.
 * Whether this app's package owns the top running task picks the launch style: a single-activity
 * PendingIntent, or a back stack rooted at MainActivity. The client ID goes into the same
 * preferences file and key that AutoLoginTask later reads.
 */
package com.jalvimex.yuqing.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.daoshun.lib.communication.http.JSONAccessor;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.activity.MainActivity;
import com.jalvimex.yuqing.activity.NewsDetailActivity;
import com.jalvimex.yuqing.activity.NewsDetailActivityEX;
import com.jalvimex.yuqing.activity.NewsDetailLongActivity;
import com.jalvimex.yuqing.activity.PerioidDetailActivity;
import com.jalvimex.yuqing.activity.SuddenlyDetailActivity;
import com.jalvimex.yuqing.common.Constants;

import java.util.HashMap;
import java.util.List;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");

			if (payload != null) {
				// Decoded with the platform default charset; the payload must be a flat JSON
				// object whose values are all strings, since Gson maps it to String keys and
				// String values.
				String data = new String(payload);

				Log.d("GetuiSdkDemo", "Got Payload:" + data);
				// Keys read below: title and content for the notification text, type for routing,
				// and id, detail or time depending on the type.
				HashMap<String, String> pushParam = new Gson().fromJson(data,
						new TypeToken<HashMap<String, String>>() {
						}.getType());
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the topmost task is needed to tell foreground from background; if the
				// returned list is empty no notification is posted at all.
				List<RunningTaskInfo> rti = am.getRunningTasks(1);
				if (rti.size() > 0) {
					// Auto-cancel removes the notification once it is tapped; DEFAULT_ALL adds the
					// default sound, vibration and lights.
					NotificationCompat.Builder builder = new NotificationCompat.Builder(
							context).setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle(pushParam.get("title"))
							.setContentText(pushParam.get("content"))
							.setAutoCancel(true).setDefaults(Notification.DEFAULT_ALL);

					// Random id in 0..999999, e.g. Math.random() 0.4236 gives 423600; it is both
					// the notification id and the PendingIntent request code, so successive pushes
					// get separate notifications and separate PendingIntents instead of replacing
					// one another.
					int notifyId = (int) (Math.random() * 1000000);
					String type = pushParam.get("type");
					// The app counts as in the foreground when the top activity of the most recent
					// task belongs to this package.
					if ("com.jalvimex.yuqing".equals(rti.get(0).topActivity
							.getPackageName())) {
						// 在前台
						Intent thisIntent = new Intent();
						// In the foreground, type 1 opens NewsDetailActivityEX, while the
						// background branch uses NewsDetailActivity; id must parse as a long, or
						// Long.parseLong throws NumberFormatException.
						if ("1".equals(type)) {
							thisIntent.setClass(context,
									NewsDetailActivityEX.class);
							thisIntent.putExtra(
									"INTENT_KEY_NEWS_ID",
									Long.parseLong(pushParam.get("id")));
						}
						if ("2".equals(type)) {
							thisIntent.setClass(context,
									PerioidDetailActivity.class);
							thisIntent
									.putExtra(
											"INTENT_KEY_PERIOIDICALID",
											Long.parseLong(pushParam.get("id")));
						}
						// Type 3 carries its text and time directly in the payload instead of an
						// id.
						if ("3".equals(type)) {
							thisIntent.setClass(context,
									SuddenlyDetailActivity.class);
							thisIntent.putExtra(
									"INTENT_KEY_SUDDENLY_CONTENT",
									pushParam.get("detail"));
							thisIntent.putExtra(
									"INTENT_KEY_SUDDENLY_TIME",
									pushParam.get("time"));
						}
						if ("4".equals(type)) {
							thisIntent.setClass(context,
									NewsDetailLongActivity.class);
							thisIntent.putExtra(
									"INTENT_KEY_NEWS_ID",
									Long.parseLong(pushParam.get("id")));
						}
						// Launches only the detail activity on top of the app's existing task;
						// FLAG_UPDATE_CURRENT refreshes the extras if a matching PendingIntent
						// with this request code already exists.
						PendingIntent contentPI = PendingIntent.getActivity(
								context, notifyId, thisIntent,
								PendingIntent.FLAG_UPDATE_CURRENT);
						builder.setContentIntent(contentPI);
					} else {
						// In the background, MainActivity sits beneath the detail activity in a
						// synthetic back stack, so pressing back from the detail returns into the
						// app instead of leaving it.
						TaskStackBuilder stackBuilder = TaskStackBuilder
								.create(context);
						Intent mainIntent = new Intent(context,
								MainActivity.class);
						mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						stackBuilder.addNextIntent(mainIntent);
						Intent resultIntent = new Intent();
						if ("1".equals(type)) {
							resultIntent.setClass(context,
									NewsDetailActivity.class);
							resultIntent
									.putExtra(
											"INTENT_KEY_NEWS_ID",
											Long.parseLong(pushParam.get("id")));
						}
						if ("2".equals(type)) {
							resultIntent.setClass(context,
									PerioidDetailActivity.class);
							resultIntent
									.putExtra(
											"INTENT_KEY_PERIOIDICALID",
											Long.parseLong(pushParam.get("id")));
							// Only the background branch passes the title along as the periodical
							// column.
							resultIntent.putExtra(
									"INTENT_KEY_PERIOIDICAL_COLUMN",
									pushParam.get("title"));
						}
						if ("3".equals(type)) {
							resultIntent.setClass(context,
									SuddenlyDetailActivity.class);
							resultIntent.putExtra(
									"INTENT_KEY_SUDDENLY_CONTENT",
									pushParam.get("detail"));
							resultIntent.putExtra(
									"INTENT_KEY_SUDDENLY_TIME",
									pushParam.get("time"));
						}
						if ("4".equals(type)) {
							resultIntent.setClass(context,
									NewsDetailLongActivity.class);
							resultIntent
									.putExtra(
											"INTENT_KEY_NEWS_ID",
											Long.parseLong(pushParam.get("id")));
						}
						stackBuilder.addNextIntent(resultIntent);
						// FLAG_CANCEL_CURRENT drops any existing PendingIntent with the same
						// request code before creating this one.
						PendingIntent resultPendingIntent = stackBuilder
								.getPendingIntent(notifyId,
										PendingIntent.FLAG_CANCEL_CURRENT);
						builder.setContentIntent(resultPendingIntent);
					}

					NotificationManager notificationManager = (NotificationManager) context.
							getSystemService(Context.NOTIFICATION_SERVICE);
					// notifyId允许你稍后通过调用notify()更新通知
					notificationManager.notify(notifyId, builder.build());
				}
			}
			break;

		case 10002:
			// 获取ClientID(CID)
			// 第三方应用需要将CID上传到第三方服务器，并且将当前用户帐号和CID进行关联，以便日后通过用户帐号查找CID来推送消息
			String cid = bundle.getString("clientid");
			// Same file and key that AutoLoginTask reads for client_id; commit writes
			// synchronously before the upload is started.
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					"YUQING_PREFERENCE_KEY", Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putString("PREF_KEY_CLIENTID", cid);
			editor.commit();
			// Uploads only for a logged-in user with a non-empty id; otherwise the stored value is
			// sent later with the auto-login request.
			if (YqApplication.mUserInfo != null
					&& !TextUtils.isEmpty(YqApplication.mUserInfo.getId())) {
				new UploadClientTask(context).execute(
						YqApplication.mUserInfo.getId(), cid);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts the user id (params[0]) and client id (params[1]) to Constants.USER_URL with action
	 * uploadClientId off the main thread; no result class is given and the return value is
	 * discarded.
	 */
	class UploadClientTask extends AsyncTask<Object, Void, Void> {
		private Context mContext;

		public UploadClientTask(Context context) {
			super();
			this.mContext = context;
		}

		@Override
		protected Void doInBackground(Object... params) {
			JSONAccessor jsonAccessor = new JSONAccessor(mContext);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("user_id", params[0]);
			param.put("client_id", params[1]);
			param.put("action", "uploadClientId");
			jsonAccessor.execute(Constants.USER_URL, param, null);
			return null;
		}
	}
}
