package com.jallafen.tianxiameishi.android.widget;

/**
 * A screen paged by RefreshListView: loadMore asks for the next page (footer), loadData fetches
 * the first page off the UI thread (pull to refresh) and onDataLoaded gets its result on the UI
 * thread.
 */
public interface LoadMoreListener {

	void loadMore();

	Object loadData();

	void onDataLoaded(Object data);

	void showProgressDialog();

	void dismissProgressDialog();
}
