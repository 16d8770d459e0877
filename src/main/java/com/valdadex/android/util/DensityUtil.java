package com.valdadex.android.util;

import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Density and keyboard helpers of the recipe upload screens.
 */
public class DensityUtil extends MscTools {

    public static void hideSoftInput(View view, Context context) {
        hideKeyboard(view, context);
    }

    public static void setBackgroundAlpha(Window window, float alpha) {
        setWindowAlpha(window, alpha);
    }
}
