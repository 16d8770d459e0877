package com.solvalor.utils;

/** Told about an item of a list: removed (by its id), or the menu entry chosen for it. */
public interface ItemCallback {

	default void onRemove(String id) {
	}

	default void onItemRemoved(String id) {
		onRemove(id);
	}

	default void onCallback(String id) {
		onRemove(id);
	}

	default void onMenuItemClick(String name) {
	}

	default void onResult(String item) {
		onRemove(item);
	}
}
