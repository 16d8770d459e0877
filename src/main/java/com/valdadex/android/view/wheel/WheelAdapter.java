package com.valdadex.android.view.wheel;

import java.util.List;

/**
 * The items of a WheelView, shown by their text.
 */
public class WheelAdapter<T> extends com.solvalor.widget.wheel.WheelAdapter<T> {

    public WheelAdapter(List<T> items) {
        super(items);
    }
}
