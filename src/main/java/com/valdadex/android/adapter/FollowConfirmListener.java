/*
 * Runs when the user confirms the unfollow dialog: unfollows the stored uid through
 * RecipeFavoriteHelper and passes a FollowCallback holding this listener, so the adapter and row
 * position reach the success handler.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.RecipeFavoriteHelper;

class FollowConfirmListener implements DialogUtil.DialogClickListener {
    final RecommentUserlistAdapter adapter;
    final String uid;
    final int position;

    FollowConfirmListener(RecommentUserlistAdapter adapter, String uid, int position) {
        this.adapter = adapter;
        this.uid = uid;
        this.position = position;
    }

    @Override
    public void onClick() {
        RecipeFavoriteHelper.unfollowUser(adapter.context, uid, new FollowCallback(this));
    }
}
