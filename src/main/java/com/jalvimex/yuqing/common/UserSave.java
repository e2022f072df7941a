/*
 * Keeps a verification code and a user id in a private preferences file named "UserSave". It
 * caches both values in fields, read once in the constructor. The setters commit to the file first
 * and then update the cache, and clear wipes both the file and the cache. Another instance built
 * earlier keeps its stale cached values.
 */
package com.jalvimex.yuqing.common;

import android.content.Context;
import android.content.SharedPreferences;

public class UserSave {
	private String verify_code;
	private String user_id;

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor mEditor;


	public UserSave( Context context )
	{
		mSharedPreferences = context.getSharedPreferences("UserSave", Context.MODE_PRIVATE);
		mEditor = mSharedPreferences.edit();

		// A key that has never been written reads back as null, not as an empty string.
		verify_code = mSharedPreferences.getString("verify_code", null);
		user_id = mSharedPreferences.getString("user_id", null);

	}

	public String getVerify_code() {
		return verify_code;
	}
	
	public void clear() {
		mEditor.clear();
		// commit writes synchronously before returning, so a caller can rely on the file being
		// cleared afterwards.
		mEditor.commit();
		verify_code = null;
		user_id = null;
	}

	public void setVerify_code(String verify_code) {
		mEditor.putString("verify_code", verify_code);
		mEditor.commit();

		this.verify_code = verify_code;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		mEditor.putString("user_id", user_id);
		mEditor.commit();

		this.user_id = user_id;
	}
	
	
}
