package com.jallafen.tianxiameishi.android.utils;

import android.content.Context;
import android.widget.Toast;

/** One short toast at a time: a new text replaces the one showing. */
public class ToastUtil {

	private static Toast toast;

	public static void showTextToast(Context context, String text) {
		if (toast == null) {
			toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.show();
	}
}
