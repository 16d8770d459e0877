package com.solvalor.sdk.api.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/** A preferences file whose texts are kept Base64-encoded (UTF-8). */
public class MSCSharedPreferences {

	private final SharedPreferences prefs;

	private MSCSharedPreferences(SharedPreferences prefs) {
		this.prefs = prefs;
	}

	public static MSCSharedPreferences getInstance(Context context, String name) {
		return new MSCSharedPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public void putStringByGeneralEncode(String key, String value) {
		String encoded;
		try {
			encoded = Base64.encodeToString((value == null ? "" : value).getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (java.io.UnsupportedEncodingException e) {
			encoded = "";
		}
		prefs.edit().putString(key, encoded).commit();
	}

	/** The text stored under the key, or null when there is none. */
	public String getStringByGeneralDecode(String key) {
		String encoded = prefs.getString(key, null);
		if (encoded == null)
			return null;
		try {
			return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
