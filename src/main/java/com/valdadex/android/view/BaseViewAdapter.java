/*
 * Extends BaseAdapter with an item-view hook that returns null unless overridden, a required item
 * swap, and a sectioned flag that defaults to false.
 */
package com.valdadex.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseViewAdapter extends BaseAdapter {

	public View createItemView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	public abstract void swapItems(int position, int nextPos);

	public boolean isSectioned() {
		return false;
	}

}
