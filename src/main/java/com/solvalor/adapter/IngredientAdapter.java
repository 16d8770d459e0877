package com.solvalor.adapter;

import android.content.Context;

import com.solvalor.bean.IngredintSearchItem;

import java.util.List;

/** Ingredient rows of a search: SearchIngredintAdapter's rows. */
public class IngredientAdapter extends SearchIngredintAdapter {

	public IngredientAdapter(Context context, List<IngredintSearchItem> list) {
		super(context, list);
	}
}
