package com.jallafen.tianxiameishi.android.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** Ends a pull to refresh on the UI thread and gives the loaded data to the listener. */
class RefreshHandler extends Handler {

	private final RefreshListView listView;

	RefreshHandler(RefreshListView listView) {
		super(Looper.getMainLooper());
		this.listView = listView;
	}

	@Override
	public void handleMessage(Message msg) {
		listView.onRefreshComplete();
		if (listView.listener != null) {
			listView.listener.onDataLoaded(listView.userData);
		}
	}
}
