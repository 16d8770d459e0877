package com.valdadex.android.util;

import android.content.Context;
import android.os.Vibrator;

import com.valdadex.android.core.MscApp;

/**
 * A short vibration as feedback; the setting (1 on, 0 off, on by default) is kept in the public
 * preferences.
 */
public class VibratorUtil {

    public static int getVibrateState() {
        return SharedPrefs.getPublicInt(MscApp.instance, "vibrateState", 1);
    }

    public static void setVibrateState(int state) {
        SharedPrefs.putPublicInt(MscApp.instance, "vibrateState", state);
    }

    public static void vibrateIfEnabled() {
        if (getVibrateState() == 1) {
            vibrateNow();
        }
    }

    public static void vibrateNow() {
        Vibrator vibrator = (Vibrator) MscApp.instance.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(30);
        }
    }
}
