/*
 * Application object that, as the process starts, creates the saved-login store and fills the
 * static Setting fields with screen sizes and cache directory paths before screens read them. It
 * also holds a static list of open activities that addCurrentActivity and removeActivity maintain,
 * so logout or a lost session can finish them all through clearActivityList.
 */
package com.jalvimex.yuqing;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;

import com.jalvimex.yuqing.common.Setting;
import com.jalvimex.yuqing.common.UserSave;
import com.jalvimex.yuqing.data.UserInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class YqApplication extends Application {

	/**
	 * 登录或自动登录成功前为null
	 */
	public static UserInfo mUserInfo;
	public static UserSave mUserSave;

	private static List<Activity> mActivityList = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		mUserSave = new UserSave(this);
		initSetting();
	}

	// 屏幕尺寸与存储目录
	private void initSetting() {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		Setting.DISPLAY_WIDTH = dm.widthPixels;
		Setting.DISPLAY_HEIGHT = dm.heightPixels;
		// Example: a 1080×1920 screen at density 3 with a 72 px status bar gives a content height
		// of 1920 − 72 − 144 = 1704 px and grid items 360 px tall; if the status bar resource is
		// not found, the bar counts as 0.
		int statusBarHeight = 0;
		int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resId);
		}
		// 内容区高度：去掉状态栏和标题栏（48dp）
		Setting.DISPLAY_CONTENT_HEIGHT = dm.heightPixels - statusBarHeight
				- (int) (48 * dm.density);
		// 时报每行三格
		Setting.GRID_ITEM_HEIGHT = dm.widthPixels / 3;

		File root = getExternalFilesDir(null);
		// getExternalFilesDir returns null when shared storage is unavailable, so the paths fall
		// back to internal storage.
		if (root == null) {
			root = getFilesDir();
		}
		Setting.PIC_PATH = makeDir(root, "pic");
		Setting.TEMP_PATH = makeDir(root, "temp");
		Setting.APK_PATH = makeDir(root, "apk");
		Setting.CROP_TMPURL = "crop.jpg";
	}

	private static String makeDir(File root, String name) {
		File dir = new File(root, name);
		// The mkdirs result is ignored, so the path is returned whether the directory was just
		// made or already existed.
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static void addCurrentActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public static void removeActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * 关闭所有已打开的界面
	 */
	public static void clearActivityList() {
		// Iterating over a copy means changes to the list while activities finish cannot disturb
		// the loop; the list is emptied afterwards.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
		mActivityList.clear();
	}
}
