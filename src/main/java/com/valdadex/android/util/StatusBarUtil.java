package com.valdadex.android.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;

/**
 * Full screen on and off, the status bar height, and the status bar style of systems before SDK 23.
 */
public class StatusBarUtil {

    /** Before SDK 23 dark icons are not possible: the bar gets a dark translucent colour. */
    public static void applyStatusBarStyle(Activity activity) {
        if (activity == null) return;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        activity.getWindow().setStatusBarColor(0x33000000);
    }

    public static void setFullScreen(Activity activity) {
        if (activity == null) return;
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        if (activity == null) return;
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** The height of the system status bar in px; 0 where the system gives none. */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
