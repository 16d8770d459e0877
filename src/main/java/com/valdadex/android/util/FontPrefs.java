package com.valdadex.android.util;

import android.content.Context;

import com.valdadex.android.core.MscApp;

/**
 * The chosen list font size: 1 large, 2 standard (default), 3 small.
 */
public class FontPrefs {

    public static int getFontMode() {
        return SharedPrefs.getPublicInt(MscApp.instance, "fontMode", 2);
    }

    public static void setFontMode(Context context, int fontMode) {
        SharedPrefs.putPublicInt(context, "fontMode", fontMode);
    }
}
