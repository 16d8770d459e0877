// Plain stand-in for the OpenInstall SDK (install attribution and deep-link wake-up): there is no
// attribution service here. getInstall answers empty install data (on the main looper), and no
// Intent is ever an OpenInstall wake-up.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    public static void init(Context context) {
    }

    public static void getInstall(final AppInstallAdapter adapter) {
        if (adapter == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                adapter.onInstall(new AppData());
            }
        });
    }

    /** Returns whether the Intent was an OpenInstall wake-up; it never is here. */
    public static boolean getWakeUp(Intent intent, AppWakeUpAdapter adapter) {
        return false;
    }
}
