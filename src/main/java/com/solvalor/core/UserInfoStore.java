package com.solvalor.core;

import android.content.Context;

import com.google.gson.Gson;
import com.solvalor.bean.UserInfoData;

/** The signed-in user's profile kept on the device between starts. */
public class UserInfoStore {

	private static final String PREFS = "msc_user_info";

	public static void save(Context context, UserInfoData info) {
		if (context == null || info == null)
			return;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("user", new Gson().toJson(info)).commit();
	}

	public static void saveUserInfo(Context context, UserInfoData info) {
		save(context, info);
	}

	/** The stored profile, or null. */
	public static UserInfoData load(Context context) {
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("user", null);
		try {
			return json == null ? null : new Gson().fromJson(json, UserInfoData.class);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static void clear(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
