package com.jallafen.tianxiameishi.android.activity;

import java.util.Map;

/** Reads the error_code / error_descr pair of an API answer: a positive code is success. */
public final class ResultCodes {

	public static boolean ok(Map<String, String> result) {
		try {
			return result != null && Integer.parseInt(result.get("error_code")) > 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String message(Map<String, String> result) {
		String descr = result == null ? null : result.get("error_descr");
		return descr == null || descr.length() == 0 ? "操作失败，请稍后再试" : descr;
	}
}
