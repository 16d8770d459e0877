/*
 * Refreshes the adapter of the given NotifyListOtherActivity when the task completes, then defers
 * to TaskCallback.onComplete for the returned result.
 */
package com.valdadex.android.activity;

import com.valdadex.android.util.TaskCallback;

class NotifyListRefreshTaskAlt extends TaskCallback {
    final NotifyListOtherActivity activity;

    NotifyListRefreshTaskAlt(NotifyListOtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete() {
        this.activity.adapter.notifyDataSetChanged();
        return super.onComplete();
    }
}
