package com.valdadex.android.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * Dims a view while it is pressed, as tap feedback; the touch still reaches the view's click
 * handling.
 */
public class TapOnlyTouchUtil {

    private static final View.OnTouchListener TAP_LISTENER = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    v.setAlpha(0.6f);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setAlpha(1f);
                    break;
            }
            return false;
        }
    };

    public static void setTapOnlyTouchListener(View view) {
        if (view != null) view.setOnTouchListener(TAP_LISTENER);
    }
}
