/*
 * SimpleAdapter that binds a category's ingredient maps into category_item; from and to pair each
 * map key with a view id.
 */
package com.jallafen.tianxiameishi.android.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import com.jallafen.tianxiameishi.android.R;

import java.util.HashMap;
import java.util.List;

/** The grid of one category's ingredients. */
public class CategoryAdapter extends SimpleAdapter {

	public CategoryAdapter(Context context, List<HashMap<String, Object>> data, String[] from, int[] to) {
		super(context, data, R.layout.category_item, from, to);
	}
}
