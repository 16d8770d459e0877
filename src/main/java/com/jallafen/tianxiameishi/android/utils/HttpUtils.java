package com.jallafen.tianxiameishi.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HttpUtils {

	/** This install's client id, made once and kept in the app's preferences. */
	public static String clientCID(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(
				"com.jallafen.tianxiameishi.android.client", Context.MODE_PRIVATE);
		String cid = preferences.getString("cid", "");
		if (cid.length() == 0) {
			cid = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("cid", cid).commit();
		}
		return cid;
	}
}
