/*
 * Refreshes the list adapter of the NotifyListOtherActivity it was given when the task completes,
 * then returns the superclass result from onComplete.
 */
package com.valdadex.android.activity;

import com.valdadex.android.util.TaskCallback;

class NotifyListRefreshTask extends TaskCallback {
    final NotifyListOtherActivity activity;

    NotifyListRefreshTask(NotifyListOtherActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onComplete() {
        this.activity.adapter.notifyDataSetChanged();
        return super.onComplete();
    }
}
