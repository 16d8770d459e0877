package com.solvalor.widget;

/**
 * Refresh callbacks of RefreshListView: interceptRefresh may
 * refuse a pull, onStateChanged hears 1 (refreshing), 2 (loading more) and 0 (done), and a listener
 * whose hasMoreData is false is never asked for a next page.
 */
public interface RefreshListener extends RefreshListView.OnRefreshListener {
    default boolean interceptRefresh() {
        return false;
    }

    default void onStateChanged(int state) {
    }

    default boolean hasMoreData() {
        return true;
    }

    default void onLoadFailed(int reason) {
    }
}
