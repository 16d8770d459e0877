/*
 * After a follow-state change succeeds, flags the row held by the confirm listener with _isNotify
 * and refreshes that single row with the item as payload, so convert rebinds only the follow
 * button.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.ActionCallback;

class FollowCallback extends ActionCallback {
    final FollowConfirmListener confirmListener;

    FollowCallback(FollowConfirmListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public boolean onSuccess() {
        FollowConfirmListener listener = this.confirmListener;
        listener.adapter.getItem(listener.position)._isNotify = true;
        listener.adapter.notifyItemRangeChanged(listener.position, 1, listener.adapter.getItem(listener.position));
        return super.onSuccess();
    }
}
