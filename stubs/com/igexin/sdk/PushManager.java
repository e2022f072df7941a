/*
 * Stand-in for the outside Getui push SDK (com.igexin.sdk): on initialize it hands the app its
 * client id, kept stable per install, as the SDK's broadcast (action 10002). Push messages (action
 * 10001) come from the real push service and are not rebuilt.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final PushManager INSTANCE = new PushManager();

	public static PushManager getInstance() {
		return INSTANCE;
	}

	public void initialize(Context context) {
		SharedPreferences sp = context.getSharedPreferences("igexin_push_stub", Context.MODE_PRIVATE);
		String clientId = sp.getString("clientid", null);
		if (clientId == null) {
			clientId = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("clientid", clientId).commit();
		}
		Intent intent = new Intent("com.igexin.sdk.action.PUSH");
		intent.setPackage(context.getPackageName());
		intent.putExtra("action", 10002);
		intent.putExtra("clientid", clientId);
		context.sendBroadcast(intent);
	}
}
