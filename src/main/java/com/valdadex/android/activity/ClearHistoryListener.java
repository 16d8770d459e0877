/*
 * Handles the confirm button of the clear-history dialog by showing the activity's loading state
 * and starting a worker thread that carries this listener's activity and tab index.
 */
package com.valdadex.android.activity;

import com.valdadex.android.util.DialogUtil;

class ClearHistoryListener implements DialogUtil.DialogClickListener {
    final HistoryActivity activity;
    final int index;

    ClearHistoryListener(HistoryActivity activity, int index) {
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void onClick() {
        activity.showLoading();
        new ClearHistoryThread(this).start();
    }
}
