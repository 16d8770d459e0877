package com.jallafen.tianxiameishi.android.activity;

/** Once the grid is laid out: two columns of equal width. */
class CategoryPostRunnable implements Runnable {

	private final SearchActivity activity;

	CategoryPostRunnable(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.categoryGridView.setNumColumns(2);
		activity.categoryGridView.setColumnWidth(activity.categoryGridView.getWidth() / 2);
	}
}
