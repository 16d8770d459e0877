package com.jallafen.tianxiameishi.android.common;

import com.google.gson.Gson;

public class JsonUtil {

	/** The object read from json, or null when json is null or not of that shape. */
	public static Object fromJson(String json, Class<?> type) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return new Gson().fromJson(json, type);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return null;
		}
	}
}
