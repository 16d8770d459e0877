/*
 * A seek bar whose onTouchEvent reports every touch as handled without passing it to the seek
 * bar's own handling, so the progress only changes through code.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不支持触摸滚动的SeekBar
 */

public class MscNoTouchSeekBar extends AppCompatSeekBar {
    public MscNoTouchSeekBar(Context context) {
        super(context);
    }

    public MscNoTouchSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MscNoTouchSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }
}
