// Plain stand-in for the Baidu mobads SDK's ad landing-page activity; no ad is ever opened, so
// only its colour setting remains.
package com.baidu.mobads;

import android.app.Activity;

public class AppActivity extends Activity {
    public static void setActionBarColorTheme(ActionBarColorTheme colorTheme) {
    }

    public enum ActionBarColorTheme {
        ACTION_BAR_WHITE_THEME, ACTION_BAR_RED_THEME, ACTION_BAR_GREEN_THEME, ACTION_BAR_BLUE_THEME, ACTION_BAR_BLACK_THEME
    }
}
