/*
 * Follows the path from the splash to Main. It checks what the splash stores and where it sends
 * the user, the login form's rules and the session that login saves, registration, and the session
 * check other screens run. Setting YqApplication.mUserInfo to null leaves only the saved session.
 * The next screen must then log in again from it or, if the saved code no longer works, send the
 * user to login. prefs opens the app's shared preference files by name, so tests can read or plant
 * what the app stores.
 */
package com.jalvimex.yuqing.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalvimex.yuqing.AppTestBase;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Splash, sign in, register, auto-login and the session check. */
public class SignInTest extends AppTestBase {

	private static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	@Test
	public void splashOpensLoginFirstThenAutoLogsInAndPagesToMain() {
		ActivityController<LoadingActivity> first = Robolectric.buildActivity(LoadingActivity.class).setup();
		// On the first launch there is no saved session, so the splash opens login.
		assertEquals(LoginActivity.class.getName(), nextStarted(first.get()).getComponent().getClassName());
		first.pause().stop().destroy();
		// The splash has stored both the column list and its image list in the common preferences.
		assertTrue(prefs("YUQING_PREFERENCE_COMMON_KEY").getString("PREF_KEY_COLUMN", "").contains("每日舆情"));
		assertTrue(prefs("YUQING_PREFERENCE_COMMON_KEY").getString("PREF_KEY_LOADING", "").contains("loading2.png"));

		signIn();
		YqApplication.mUserInfo = null;
		// The session was saved, but the in-memory user is gone, so the splash logs in by itself
		// and opens Main.
		LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals(MainActivity.class.getName(), nextStarted(second).getComponent().getClassName());
		assertEquals("1", YqApplication.mUserInfo.getId());
	}

	@Test
	public void splashMovesOnWithOneCachedImageAndAfterAPause() {
		String one = "[\"http://service.example/app/files/loading1.png\"]";
		// With only one image stored, there is nothing to page through, and the splash moves
		// straight on to login.
		prefs("YUQING_PREFERENCE_COMMON_KEY").edit().putString("PREF_KEY_LOADING", one).commit();
		ActivityController<LoadingActivity> single = Robolectric.buildActivity(LoadingActivity.class).setup();
		assertEquals(LoginActivity.class.getName(), nextStarted(single.get()).getComponent().getClassName());
		single.pause().stop().destroy();

		// two images: the user leaves once the splash has paged, then comes back
		ActivityController<LoadingActivity> left = Robolectric.buildActivity(LoadingActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		left.pause();
		// Ten more seconds pass while the splash is paused and it starts nothing. It opens login
		// only after being resumed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertNull(shadowOf(left.get()).getNextStartedActivity());
		left.resume();
		assertEquals(LoginActivity.class.getName(), nextStarted(left.get()).getComponent().getClassName());
	}

	@Test
	public void loginNeedsAllFieldsAndSavesTheSession() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		View getCode = login.findViewById(R.id.get_vcode);
		// The get-code button stays hidden until a user name has been typed, and it hides again
		// when the name is cleared.
		assertEquals(View.GONE, getCode.getVisibility());
		type(login, R.id.user_name, USER);
		assertEquals(View.VISIBLE, getCode.getVisibility());
		login.findViewById(R.id.user_name_clear).performClick();
		assertEquals("", ((TextView) login.findViewById(R.id.user_name)).getText().toString());
		assertEquals(View.GONE, getCode.getVisibility());

		type(login, R.id.user_name, USER);
		type(login, R.id.password, PASSWORD);
		// getCreatedFromResId tells which drawable the button was given. The disabled look stays
		// while no code has been entered.
		int disabled = shadowOf(login.findViewById(R.id.button_login).getBackground()).getCreatedFromResId();
		assertEquals(R.drawable.login_round_rect, disabled);
		login.findViewById(R.id.button_login).performClick();
		// Without a code, tapping login starts nothing.
		assertNull(shadowOf(login).getNextStartedActivity());

		getCode.performClick();
		// After a tap, the get-code button switches to its waiting text.
		waitFor(() -> ((TextView) getCode).getText().toString().equals(login.getString(R.string.get_wait)));
		type(login, R.id.verify_code, "000000");
		assertEquals(R.drawable.login_enable_round_rect,
				shadowOf(login.findViewById(R.id.button_login).getBackground()).getCreatedFromResId());
		login.findViewById(R.id.button_login).performClick();
		// The last toast is still the code-sent message, so the wait ends only when the login
		// answers with some other toast. Using this code sets no user.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& !ShadowToast.getTextOfLatestToast().equals(login.getString(R.string.get_vcode_success)));
		assertNull(YqApplication.mUserInfo);

		assertEquals(MainActivity.class.getName(), signIn().getComponent().getClassName());
		// A successful sign-in saves the user id, the verification code and the password.
		assertEquals("1", YqApplication.mUserSave.getUser_id());
		assertEquals(YqApplication.mUserInfo.getV_code(), YqApplication.mUserSave.getVerify_code());
		assertEquals(YqApplication.mUserInfo.getPassword(),
				prefs("YUQING_PREFERENCE_KEY").getString("PREF_KEY_PASSWORD", ""));
	}

	@Test
	public void registerNeedsAllFieldsAndAMobileNumber() {
		RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
		TextView submit = regist.findViewById(R.id.tv_submit);
		type(regist, R.id.et_name, "张三");
		type(regist, R.id.et_phone, "23800000000");
		type(regist, R.id.et_work, "研究室");
		// Submit is marked selected only once all four fields are filled.
		assertTrue(!submit.isSelected());
		type(regist, R.id.et_email, "a@b.cn");
		assertTrue(submit.isSelected());
		submit.performClick();
		// The number starts with 2, so the mobile check rejects it on the spot, before any
		// request.
		assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

		type(regist, R.id.et_phone, "13700137000");
		submit.performClick();
		waitFor(regist::isFinishing);
		assertEquals("注册成功！", ShadowToast.getTextOfLatestToast());

		RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(again, R.id.et_name, "李四");
		type(again, R.id.et_phone, "13700137000");
		type(again, R.id.et_work, "研究室");
		type(again, R.id.et_email, "c@d.cn");
		again.findViewById(R.id.tv_submit).performClick();
		// The last toast is still the first registration's success, so the wait ends only when the
		// second attempt, using the same phone number, shows something else. That screen stays
		// open.
		waitFor(() -> !"注册成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(!again.isFinishing());
	}

	@Test
	public void sessionCheckLogsInAgainOrSendsToLogin() {
		signIn();
		YqApplication.mUserInfo = null;
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		// With the saved session still good, the screen logs in again in the background and starts
		// nothing.
		waitFor(() -> YqApplication.mUserInfo != null);
		assertNull(shadowOf(feedback).getNextStartedActivity());

		// a sign-in elsewhere gives the user a new code: the saved one no longer logs in
		signIn();
		YqApplication.mUserSave.setVerify_code("stale");
		// The code is replaced both in memory and in the preferences, so neither copy can log in.
		prefs("YUQING_PREFERENCE_KEY").edit().putString("PREF_KEY_VCODE", "stale").commit();
		YqApplication.mUserInfo = null;
		FeedBackActivity expired = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), nextStarted(expired).getComponent().getClassName());
		assertEquals(expired.getString(R.string.session_err), ShadowToast.getTextOfLatestToast());
		assertTrue(expired.isFinishing());
		// The failed check opens login with the session-error toast, closes the screen and leaves
		// no user set.
		assertNull(YqApplication.mUserInfo);
	}
}
