/*
 * After closing the overlay, starts a RecipeListActivity search with the trimmed text of the
 * search box and this listener's category.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

import com.jallafen.tianxiameishi.android.utils.ToastUtil;

/** Searches the typed words: list category 7 of RecipeListActivity (6 for RecipeClickListener2). */
class PaiClickListener2 implements View.OnClickListener {

	private final SearchActivity activity;
	private final int category;

	PaiClickListener2(SearchActivity activity) {
		this(activity, 7);
	}

	PaiClickListener2(SearchActivity activity, int category) {
		this.activity = activity;
		this.category = category;
	}

	@Override
	public void onClick(View v) {
		String q = activity.searchEditText.getText().toString().trim();
		// Blank or whitespace-only input only shows a toast and leaves the overlay open.
		if (q.length() == 0) {
			ToastUtil.showTextToast(activity, "请输入搜索内容");
			return;
		}
		activity.closeOperateLayout();
		Intent intent = new Intent(activity, RecipeListActivity.class);
		intent.putExtra("category", category);
		// The query goes as the "q" extra, next to the int "category" extra.
		intent.putExtra("q", q);
		activity.startActivity(intent);
	}
}
