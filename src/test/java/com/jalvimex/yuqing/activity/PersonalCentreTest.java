/*
 * Covers the screens around the personal centre against the test service: feedback, password
 * change, the about screen's update download, the avatar flow, and the centre's cache, links and
 * logout. openCentre reaches MyActivity the way a user does, through the splash, a signed-in Main
 * and a tap on the portrait. It keeps Main's controller in main so the logout test can check that
 * Main finishes too. The camera and crop apps are never run. The test writes PNG files where their
 * requests point and hands the results back with receiveResult. MediaScanner is registered under
 * the media store authority before the camera step.
 */
package com.jalvimex.yuqing.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalvimex.yuqing.AppTestBase;
import com.jalvimex.yuqing.R;
import com.jalvimex.yuqing.YqApplication;
import com.jalvimex.yuqing.common.Constants;
import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.view.PhotoDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** Feedback, change password, about and update, the personal centre. */
public class PersonalCentreTest extends AppTestBase {

	/**
	 * Set only by openCentre, and read by the logout check to confirm Main was finished as well.
	 */
	private ActivityController<MainActivity> main;

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the class name of the next activity started from the given screen.
	 */
	private static String started(Activity activity) {
		return nextStarted(activity).getComponent().getClassName();
	}

	/** Opens the personal centre as MainActivity does, from its portrait. */
	private MyActivity openCentre() {
		ActivityController<LoadingActivity> splash = Robolectric.buildActivity(LoadingActivity.class).setup();
		nextStarted(splash.get()); // the splash saves the columns Main shows, then opens the login screen
		splash.pause().stop().destroy();
		main = Robolectric.buildActivity(MainActivity.class, signIn()).setup();
		main.get().findViewById(R.id.portrait).performClick();
		Intent intent = nextStarted(main.get());
		assertEquals(MyActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyActivity.class, intent).setup().get();
	}

	/**
	 * An 8x8 bitmap filled with one colour keeps the file small. The quality value of 100 has no
	 * effect on PNG, which is lossless.
	 */
	private static void writePng(File file, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** The host's media scanner, which indexes a camera's output file (target SDK below 30). */
	public static class MediaScanner extends ContentProvider {
		@Override public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void feedbackRefusesEmptyTextThenSendsAndCloses() {
		// sent before any user info is there (no sign-in for the auto-login to bring back)
		FeedBackActivity early = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		type(early, R.id.feedback_edittext, "希望增加夜间模式");
		early.findViewById(R.id.commit).performClick();
		// The success toast shows only after the request completes, so the test waits for it
		// instead of asserting at once.
		waitFor(() -> early.getString(R.string.feedback_success).equals(ShadowToast.getTextOfLatestToast()));

		signIn();
		FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		Dialog before = ShadowDialog.getLatestDialog();
		feedback.findViewById(R.id.commit).performClick();
		// The empty-text check happens before any request, so its toast can be asserted straight
		// away.
		assertEquals(feedback.getString(R.string.feedback_empty), ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog()); // no request task started

		type(feedback, R.id.feedback_edittext, "希望增加夜间模式");
		feedback.findViewById(R.id.commit).performClick();
		waitFor(feedback::isFinishing);
		assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void changePasswordNeedsMatchingConfirmationAndTheOldPassword() {
		signIn();
		ModifyActivity modify = Robolectric.buildActivity(ModifyActivity.class).setup().get();
		View submit = modify.findViewById(R.id.tv_submit);
		type(modify, R.id.et_pre_name, "000000");
		type(modify, R.id.et_new_name, "654321");
		type(modify, R.id.et_sure_name, "654320");
		// The new and confirmation passwords differ, so the mismatch toast comes at once, before
		// anything is sent.
		submit.performClick();
		assertEquals("新密码和确认密码不一致，请重新输入！", ShadowToast.getTextOfLatestToast());

		type(modify, R.id.et_sure_name, "654321");
		submit.performClick();
		// The wrong old password is only detected after a round trip, so the test waits. The
		// screen must then stay open for another try.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(modify.isFinishing());

		// The old password is now the one the user signed in with, so the change goes through and
		// the screen closes.
		type(modify, R.id.et_pre_name, PASSWORD);
		submit.performClick();
		waitFor(modify::isFinishing);
		assertEquals("修改密码成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutShowsVersionAndDeletesAnUpdateThatFailsTheSignatureCheck() {
		signIn();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("version1.0", text(about, R.id.tv_version_name));
		String hasNew = about.getString(R.string.has_new_verson);
		// The newer-version text appears only after the version check answers.
		waitFor(() -> hasNew.equals(text(about, R.id.new_version)));

		ShadowNotificationManager notifications = shadowOf(
				(NotificationManager) about.getSystemService(Context.NOTIFICATION_SERVICE));
		about.findViewById(R.id.new_version).performClick();
		// Tapping the new-version text starts the download and posts a notification that uses the
		// progress layout.
		Notification progress = notifications.getNotification(Constants.NOTIFICATION_ID_UPDATE);
		assertEquals(R.layout.notification_layout, progress.contentView.getLayoutId());
		// The notification is removed when the download ends.
		waitFor(() -> notifications.getNotification(Constants.NOTIFICATION_ID_UPDATE) == null);
		// The update folder is left empty, so the downloaded file that failed the check is gone.
		assertEquals(0, new File(Setting.APK_PATH).list().length);
		// No screen is started to install the rejected file.
		assertNull(shadowOf(about).getNextStartedActivity());
	}

	@Test
	public void avatarGoesFromCameraThroughCropToTheService() throws Exception {
		// Calls to the media store authority now reach MediaScanner during the camera step.
		Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
		MyActivity my = openCentre();
		assertEquals(USER, text(my, R.id.my_user_name));
		assertEquals("13800138000", text(my, R.id.my_phone));

		my.findViewById(R.id.my_activity_avatar_ll).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof PhotoDialog);
		dialog.findViewById(R.id.p_d_photo).performClick();
		IntentForResult camera = shadowOf(my).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(Constants.REQUEST_CODE_CAMERA, camera.requestCode);
		File picture = new File(Setting.TEMP_PATH, Setting.PICTURE_TMPURL);
		// The camera is asked to write into a fixed file in the temp folder, which the test fills
		// itself below.
		assertEquals(Uri.fromFile(picture), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writePng(picture, Color.RED);
		// The result comes back with RESULT_OK but no data intent, so the activity has to find the
		// picture by its known path.
		shadowOf(my).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(my).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Constants.REQUEST_CODE_CROP, crop.requestCode);
		// The crop reads the camera's file and writes to a second fixed file in the temp folder.
		assertEquals(Uri.fromFile(picture), crop.intent.getData());
		File cropped = new File(Setting.TEMP_PATH, Setting.CROP_TMPURL);
		assertEquals(Uri.fromFile(cropped), crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		writePng(cropped, Color.BLUE);
		String before = YqApplication.mUserInfo.getPic_url();
		shadowOf(my).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The picture URL changes only once the upload has finished, so the test waits on that
		// change.
		waitFor(() -> !before.equals(YqApplication.mUserInfo.getPic_url()));
		// Reading the new URL back from the service and comparing bytes shows that the cropped
		// file was uploaded unchanged.
		try (InputStream served = new URL(YqApplication.mUserInfo.getPic_url()).openStream()) {
			assertArrayEquals(Files.readAllBytes(cropped.toPath()), served.readAllBytes());
		}
	}

	@Test
	public void centreClearsCacheOpensItsScreensAndLogsOut() throws Exception {
		// A 3072-byte file in the picture folder adds exactly 3 KB to the cache size shown.
		Files.write(new File(Setting.PIC_PATH, "old.png").toPath(), new byte[3072]);
		MyActivity my = openCentre();
		assertEquals("3KB", text(my, R.id.my_cache_size)); // 3 KB and Main's icons (under 1 KB)
		waitFor(() -> new File(Setting.PIC_PATH).list().length == 7); // the portrait and 5 icons are in
		my.findViewById(R.id.cache_size_layout).performClick();
		// Clearing the cache empties both the picture folder and the temp folder.
		assertEquals(0, new File(Setting.PIC_PATH).list().length + new File(Setting.TEMP_PATH).list().length);
		assertEquals("0KB", text(my, R.id.my_cache_size));
		assertEquals(my.getString(R.string.chche_cleared), ShadowToast.getTextOfLatestToast());

		my.findViewById(R.id.feedback_layout).performClick();
		assertEquals(FeedBackActivity.class.getName(), started(my));
		my.findViewById(R.id.about_layout).performClick();
		assertEquals(AboutActivity.class.getName(), started(my));
		View logout = my.findViewById(R.id.button_logout);
		// The change-password row is found as the sibling just before the logout button inside
		// their shared parent.
		ViewGroup page = (ViewGroup) logout.getParent();
		page.getChildAt(page.indexOfChild(logout) - 1).performClick(); // the modifyClick row
		assertEquals(ModifyActivity.class.getName(), started(my));

		logout.performClick();
		assertEquals(LoginActivity.class.getName(), started(my));
		// Logout clears the user in memory, the saved user id and the stored credentials. It also
		// finishes both this screen and Main.
		assertNull(YqApplication.mUserInfo);
		assertNull(YqApplication.mUserSave.getUser_id());
		SharedPreferences saved = my.getSharedPreferences("YUQING_PREFERENCE_KEY", Context.MODE_PRIVATE);
		for (String key : new String[] {"PREF_KEY_USERNAME", "PREF_KEY_PASSWORD", "PREF_KEY_VCODE"}) {
			assertFalse(key, saved.contains(key));
		}
		assertTrue(my.isFinishing() && main.get().isFinishing());
	}
}
