/*
 * Static helpers over system services: they show or hide the soft keyboard for a view, keep one
 * timestamp in private preferences, and ask the activity manager which activity heads the front
 * task. Both task checks go through topActivity, which looks only at the first running task. It
 * returns null when the service or the task list is missing or empty, and both checks then answer
 * false.
 */
package com.jallafen.tianxiameishi.android.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class AndroidUtils {

	/**
	 * Preferences file that holds the single "time" entry, written by saveCurrentTime and read by
	 * getSaveTime.
	 */
	private static final String PREFS = "com.jallafen.tianxiameishi.android.savetime";

	public static void hideSoftInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void showSoftInput(View view, Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && view != null) {
			// Focus is requested first so that the keyboard attaches to this view.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/** The time saved by saveCurrentTime, 0 when none. */
	public static long getSaveTime(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("time", 0);
	}

	public static void saveCurrentTime(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
		editor.putLong("time", System.currentTimeMillis());
		// commit writes synchronously, so a getSaveTime call right after this one already sees the
		// new value.
		editor.commit();
	}

	/** True when the app's task is not the one in front. */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ComponentName top = topActivity(context);
		return top != null && !top.getPackageName().equals(context.getPackageName());
	}

	public static boolean isTopActivity(Context context, String className) {
		ComponentName top = topActivity(context);
		return top != null && top.getClassName().equals(className);
	}

	private static ComponentName topActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asking for one task limits the list to the front task; a missing service leaves the list
		// null.
		List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return null;
		}
		return tasks.get(0).topActivity;
	}
}
