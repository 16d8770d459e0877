package com.valdadex.android.view.wheel;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a WheelView, shown by their text.
 */
public class WheelAdapter<T> {
    private final List<T> items;

    public WheelAdapter(List<T> items) {
        this.items = items == null ? new ArrayList<T>() : items;
    }

    public int getItemsCount() {
        return items.size();
    }

    public String getItem(int index) {
        return index >= 0 && index < items.size() ? String.valueOf(items.get(index)) : null;
    }
}
