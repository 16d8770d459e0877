/*
 * Shows one ongoing, low-importance progress notification for a download, reused under a fixed id:
 * updateProgress posts it or replaces it, and cancel removes it. The singleton keeps no state
 * beyond its constants. Each call to manager() first makes sure the notification channel exists on
 * Android 8 and later, and only then is the notification posted or cancelled.
 */
package com.valdadex.android.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.valdadex.android.core.MscApp;

/**
 * The notification that shows the progress of the app update download.
 */
public class UploadNotification {
    private static final int ID = 1001;
    private static final String CHANNEL = "app_update";
    private static UploadNotification instance;

    public static synchronized UploadNotification getInstance() {
        if (instance == null) instance = new UploadNotification();
        return instance;
    }

    private NotificationManager manager() {
        NotificationManager nm = (NotificationManager) MscApp.instance.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on. The channel is created once, because later calls
        // find it already registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && nm.getNotificationChannel(CHANNEL) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "应用更新", NotificationManager.IMPORTANCE_LOW));
        }
        return nm;
    }

    public void updateProgress(long currentSize, long totalSize) {
        // Multiplying before dividing keeps whole-number precision: 3,500,000 of 10,000,000 bytes
        // gives 35. A total of zero or less means the size is unknown, so the result is 0 and no
        // division by zero happens.
        int percent = totalSize <= 0 ? 0 : (int) (currentSize * 100 / totalSize);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(MscApp.instance, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("正在下载新版本")
                .setContentText(percent + "%")
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setProgress(100, percent, totalSize <= 0);
        // Posting under the same ID replaces the previous progress notification, and
        // setOnlyAlertOnce keeps each update after the first silent.
        manager().notify(ID, builder.build());
    }

    public void cancel() {
        manager().cancel(ID);
    }
}
