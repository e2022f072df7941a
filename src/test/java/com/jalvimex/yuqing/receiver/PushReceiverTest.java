/*
 * Sends push payloads to the app's receiver the way the push service broadcasts them, then reads
 * back the notification it posts. push fakes the running-task list so the receiver sees either
 * this app or another package on top. intents unpacks the PendingIntent behind the notification.
 * As the assertions show, with the app on top, a payload opens its detail screen directly.
 * Otherwise the notification holds two intents, MainActivity first and the detail screen second.
 * Types 1 to 4 map to the news, periodical, sudden-event and long-news screens, and type 1 opens a
 * different news screen when the app is behind.
 */
package com.jalvimex.yuqing.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jalvimex.yuqing.AppTestBase;
import com.jalvimex.yuqing.activity.LoadingActivity;
import com.jalvimex.yuqing.activity.MainActivity;
import com.jalvimex.yuqing.activity.NewsDetailActivity;
import com.jalvimex.yuqing.activity.NewsDetailActivityEX;
import com.jalvimex.yuqing.activity.NewsDetailLongActivity;
import com.jalvimex.yuqing.activity.PerioidDetailActivity;
import com.jalvimex.yuqing.activity.SuddenlyDetailActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Push client id and push payloads. */
public class PushReceiverTest extends AppTestBase {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Broadcasts a payload as the push service does, with the top task in topPackage; returns the notification. */
	private Notification push(String type, String topPackage) {
		RunningTaskInfo task = new RunningTaskInfo();
		task.topActivity = new ComponentName(topPackage, "Top");
		// The receiver reads the top activity's package from this single fake task.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
		// The title ends with the type, so each notification can be matched to the payload that
		// posted it.
		String json = "{\"type\":\"" + type + "\",\"id\":\"42\",\"title\":\"标题" + type + "\",\"content\":\"内容\","
				+ "\"detail\":\"<p>详情</p>\",\"time\":\"2016-03-01 08:30:00\"}";
		app.sendBroadcast(new Intent("com.igexin.sdk.action.PUSH").setPackage(app.getPackageName())
				.putExtra("action", 10001).putExtra("payload", json.getBytes()));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The broadcast is delivered only when the main looper idles below. Cancelling here clears
		// earlier notifications, so the new one is the only one counted.
		nm.cancelAll();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("标题" + type, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("内容", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return n;
	}

	private static Intent[] intents(Notification n) {
		Intent[] saved = shadowOf(n.contentIntent).getSavedIntents();
		// Falls back to the single saved intent when no array of intents was saved.
		return saved != null ? saved : new Intent[] { shadowOf(n.contentIntent).getSavedIntent() };
	}

	private static void assertOpens(Intent intent, Class<?> screen) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void clientIdIsSavedAndPayloadsOpenTheirScreen() {
		signIn();
		ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Running the splash after sign-in is what stores the push client id checked below.
		nextStarted(loading.get());
		loading.pause().stop().destroy();
		String cid = app.getSharedPreferences("YUQING_PREFERENCE_KEY", Context.MODE_PRIVATE).getString("PREF_KEY_CLIENTID", "");
		assertFalse(cid.isEmpty());

		Intent[] front = intents(push("1", app.getPackageName()));
		assertEquals(1, front.length);
		assertOpens(front[0], NewsDetailActivityEX.class);
		// The payload's id reaches the detail screen as a long.
		assertEquals(42L, front[0].getLongExtra("INTENT_KEY_NEWS_ID", 0));

		Intent[] back = intents(push("3", "com.android.launcher"));
		assertEquals(2, back.length);
		assertOpens(back[0], MainActivity.class);
		assertOpens(back[1], SuddenlyDetailActivity.class);
		// The sudden-event screen gets the payload's detail and time fields, not its content
		// field.
		assertEquals("<p>详情</p>", back[1].getStringExtra("INTENT_KEY_SUDDENLY_CONTENT"));
		assertEquals("2016-03-01 08:30:00", back[1].getStringExtra("INTENT_KEY_SUDDENLY_TIME"));
	}

	@Test
	public void eachTypeOpensItsScreenInFrontAndBehind() {
		String pkg = app.getPackageName();
		assertOpens(intents(push("2", pkg))[0], PerioidDetailActivity.class);
		assertOpens(intents(push("3", pkg))[0], SuddenlyDetailActivity.class);
		assertOpens(intents(push("4", pkg))[0], NewsDetailLongActivity.class);
		assertOpens(intents(push("1", "other"))[1], NewsDetailActivity.class);
		Intent periodical = intents(push("2", "other"))[1];
		assertOpens(periodical, PerioidDetailActivity.class);
		assertEquals(42L, periodical.getLongExtra("INTENT_KEY_PERIOIDICALID", 0));
		// The periodical screen receives the payload's title as its column name.
		assertEquals("标题2", periodical.getStringExtra("INTENT_KEY_PERIOIDICAL_COLUMN"));
		assertOpens(intents(push("4", "other"))[1], NewsDetailLongActivity.class);
	}
}
