package com.valdadex.android.util;

import android.widget.TextView;

/**
 * Applies the chosen font mode (FontPrefs) to list texts, in the sizes FontChooseActivity
 * previews: heading 20/18/16 sp, message 14/14/12 sp, tip 12/12/10 sp for modes 1/2/3.
 */
public class TextSizeUtil {

    private static float size(float large, float standard, float small) {
        switch (FontPrefs.getFontMode()) {
            case 1:
                return large;
            case 3:
                return small;
            default:
                return standard;
        }
    }

    public static void setHeadingSize(TextView textView) {
        if (textView != null) textView.setTextSize(size(20, 18, 16));
    }

    public static void setTitleStyle(TextView textView) {
        if (textView != null) textView.setTextSize(size(14, 14, 12));
    }

    public static void setSubTextSize(TextView textView) {
        if (textView != null) textView.setTextSize(size(12, 12, 10));
    }
}
