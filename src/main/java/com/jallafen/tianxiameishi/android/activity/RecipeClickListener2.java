package com.jallafen.tianxiameishi.android.activity;

/** Searches the typed words: list category 6 of RecipeListActivity. */
class RecipeClickListener2 extends PaiClickListener2 {

	RecipeClickListener2(SearchActivity activity) {
		super(activity, 6);
	}
}
