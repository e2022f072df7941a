package com.jalvimex.yuqing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import com.jalvimex.yuqing.activity.LoginActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsservice.NewsService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the service replacement for each test and points the app's HTTP traffic at it through the
 * JVM's proxy settings, as the README's launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final String USER = "13800138000";
	public static final String PASSWORD = "123456";

	protected NewsService service;

	@Before
	public void startService() {
		service = NewsService.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
		YqApplication.mUserInfo = null;
	}

	@After
	public void stopService() {
		service.stop();
	}

	/**
	 * Runs the main looper (and so the tasks' results and timers), 100 ms of the app's clock at a
	 * time, until the condition holds.
	 */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** Waits for the activity to start another one and returns that intent. */
	public static Intent nextStarted(Activity activity) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Signs the seed user in through the login screen, as a user would, and returns the screen it
	 * opens next.
	 */
	public static Intent signIn() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		SharedPreferences prefs = login.getSharedPreferences("YUQING_PREFERENCE_KEY", Context.MODE_PRIVATE);
		prefs.edit().remove("PREF_KEY_VCODE").commit();
		while (shadowOf(login).getNextStartedActivity() != null) {
			// started-activity records are shared by all activities: drop the earlier ones
		}
		type(login, R.id.user_name, USER);
		login.findViewById(R.id.get_vcode).performClick();
		waitFor(() -> !prefs.getString("PREF_KEY_VCODE", "").isEmpty());
		type(login, R.id.password, PASSWORD);
		type(login, R.id.verify_code, prefs.getString("PREF_KEY_VCODE", ""));
		login.findViewById(R.id.button_login).performClick();
		return nextStarted(login);
	}
}
