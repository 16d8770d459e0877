package com.valdadex.android.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.valdadex.android.core.MscApp;

/**
 * Enables app components and keeps the launcher badge count.
 */
public class ComponentUtils {

    public static void setComponentEnabled(String packageName, String className, Context context) {
        ComponentName component = new ComponentName(packageName, className);
        PackageManager pm = context.getPackageManager();
        if (pm.getComponentEnabledSetting(component) != PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            pm.setComponentEnabledSetting(component, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        }
    }

    /** The unread count shown on the launcher icon, where the launcher reads "badgeCount". */
    public static void setBadgeCount(int count) {
        SharedPrefs.putPublicInt(MscApp.instance, "badgeCount", Math.max(count, 0));
    }
}
