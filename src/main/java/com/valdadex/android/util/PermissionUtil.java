/*
 * Sends the user to this app's settings screens and asks for storage access; each method does
 * nothing when the activity is null.
 */
package com.valdadex.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

/**
 * Opens the system settings pages of this app and asks for the storage permission.
 */
public class PermissionUtil {

    public static void openAppSettings(Activity activity) {
        if (activity == null) return;
        // The "package" URI names this app, so the details page of this app opens.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void openNotificationSettings(Activity activity) {
        if (activity == null) return;
        Intent intent;
        // The per-app notification settings action exists from Android 8 on; older versions fall
        // back to the app details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    public static void requestStoragePermission(Activity activity) {
        if (activity == null) return;
        // Asks for write and read external storage together under request code 1, which the
        // activity receives back in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
    }
}
