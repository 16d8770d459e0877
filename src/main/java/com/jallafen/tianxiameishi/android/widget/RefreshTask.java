package com.jallafen.tianxiameishi.android.widget;

/** Pull to refresh, on its own thread: loads the first page and hands it to the UI thread. */
class RefreshTask implements Runnable {

	private final RefreshListView listView;

	RefreshTask(RefreshListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		Object data = listView.listener == null ? null : listView.listener.loadData();
		listView.userData = data;
		listView.handler.sendEmptyMessage(0);
	}
}
