/*
 * Shared constant keys, endpoint addresses and integer codes, with no logic of their own. The
 * three endpoint strings are built from one base address, and the key strings each equal their own
 * constant name.
 */
package com.jalvimex.yuqing.common;

public class Constants {

	public static final String PREFERENCE_KEY = "YUQING_PREFERENCE_KEY";
	public static final String PREFERENCE_COMMON_KEY = "YUQING_PREFERENCE_COMMON_KEY";


	public static final String BASE_URL = "http://service.example/app/";
	/**
	 * Each endpoint is built by concatenating onto BASE_URL, so changing the base moves all three.
	 * For example, ARTICLE_URL becomes the base followed by "news".
	 */
	public static final String ARTICLE_URL = BASE_URL + "news";

	public static final String COMMON_URL = BASE_URL + "common";
	public static final String USER_URL = BASE_URL + "user";

	/**
	 * These four codes are distinct, consecutive integers, so a handler that compares a returned
	 * code against them can tell the cases apart. A new code must not reuse 1000 to 1003.
	 */
	public static final int REQUEST_CODE_CAMERA = 1000;  
	public static final int REQUEST_CODE_ALBUM = 1001;  
	public static final int REQUEST_CODE_CROP = 1002;  
	public static final int CROP = 1003;  

	public static final int NOTIFICATION_ID_UPDATE = 4;



	/**
	 * Each preference key's value is spelled exactly like its constant name. Renaming the value
	 * would stop anything saved under the old string from being found.
	 */
	public static final String PREF_KEY_CLIENTID = "PREF_KEY_CLIENTID";
	public static final String PREF_KEY_COLUMN = "PREF_KEY_COLUMN";
	public static final String PREF_KEY_PICURL = "PREF_KEY_PICURL";


	public static final String PREF_KEY_USERNAME = "PREF_KEY_USERNAME";
	public static final String PREF_KEY_PASSWORD = "PREF_KEY_PASSWORD";
	public static final String PREF_KEY_LOADING = "PREF_KEY_LOADING";
	public static final String PREF_KEY_VCODE = "PREF_KEY_VCODE";



	/**
	 * Intent extra keys follow the same rule, so sender and receiver must use the same constant.
	 */
	public static final String INTENT_KEY_NEWS_ID = "INTENT_KEY_NEWS_ID";
	public static final String INTENT_KEY_PERIOIDICALID = "INTENT_KEY_PERIOIDICALID";
	public static final String INTENT_KEY_PERIOIDICAL_COLUMN = "INTENT_KEY_PERIOIDICAL_COLUMN";

	public static final String INTENT_KEY_SUDDENLY_CONTENT = "INTENT_KEY_SUDDENLY_CONTENT";
	public static final String INTENT_KEY_SUDDENLY_TIME = "INTENT_KEY_SUDDENLY_TIME";
}
