package com.valdadex.android.view.wheel;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A wheel picker: the current item in the middle, its neighbours above and below; a drag turns it
 * and its listeners hear the change of item.
 */
public class WheelView extends com.solvalor.widget.wheel.WheelView {

    public interface OnWheelChangedListener {
        void onChanged(WheelView wheel, int oldValue, int newValue);
    }

    private OnWheelChangedListener listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addChangingListener((wheel, oldValue, newValue) -> {
            if (listener != null) listener.onChanged(this, oldValue, newValue);
        });
    }

    public void setOnWheelChangedListener(OnWheelChangedListener listener) {
        this.listener = listener;
    }
}
