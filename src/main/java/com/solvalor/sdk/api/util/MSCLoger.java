package com.solvalor.sdk.api.util;

import android.content.Context;
import android.util.Log;

/** The log: errors under the app's package name. */
public class MSCLoger {

	public static void e(Context context, String message) {
		Log.e(context == null ? "MSC" : context.getPackageName(), message);
	}
}
