package com.jalvimex.yuqing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn test -Dtest=AppLauncher), not part of the test suite: starts the
 * manifest's launcher activity against the service replacement, lets its tasks and timers run and
 * prints each screen it reaches with its texts.
 */
public class AppLauncher extends AppTestBase {

	@Test
	public void launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		for (int screen = 0; screen < 2 && intent != null; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
					intent).setup().get();
			System.out.println("== " + activity.getClass().getSimpleName());
			intent = null;
			for (int second = 0; second < 30 && intent == null; second++) {
				Thread.sleep(200);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
				intent = shadowOf(activity).getNextStartedActivity();
			}
			printTexts(activity.getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
