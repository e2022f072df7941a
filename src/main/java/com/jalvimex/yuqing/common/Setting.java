/*
 * Process-wide mutable screen sizes and file paths. They start at 0 or "" and hold those defaults
 * until code assigns them, so anything read earlier sees the defaults.
 */
package com.jalvimex.yuqing.common;

public class Setting {


	public static int DISPLAY_WIDTH = 0;
	public static int DISPLAY_HEIGHT = 0;
	public static int DISPLAY_CONTENT_HEIGHT = 0;
	public static final String PICTURE_TEMP_EXTENSION = ".tmp";

	public static String TEMP_PATH = "";
	public static String PIC_PATH = "";
	public static String PICTURE_TMPURL = "";
	public static String CROP_TMPURL = "";

	public static String APK_PATH = "";
	public static String APK_SAVE = "";


	public static int GRID_ITEM_HEIGHT = 0;
}
