/*
 * Gives a WheelView its rows as text; a null list counts as empty, and an index outside the list
 * yields null.
 */
package com.solvalor.widget.wheel;

import java.util.List;

/** The items a WheelView shows, as text. */
public class WheelAdapter<T> {

	private final List<T> items;

	public WheelAdapter(List<T> items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	public String getItem(int index) {
		// A null element becomes the text "null".
		return index >= 0 && index < getItemsCount() ? String.valueOf(items.get(index)) : null;
	}
}
