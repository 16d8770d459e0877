/*
 * Finishes a comment delete request started by DeleteConfirmHandler. Both outcomes hide the
 * loading indicator; on failure the server message is shown.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.util.ToastUtil;

class DeleteCommentCallback implements ResponseCallback {
	final DeleteConfirmHandler handler;

	DeleteCommentCallback(DeleteConfirmHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onFailure(String errorInfo, int type) {
		handler.adapter.activity.hideProgress();
		ToastUtil.showToast(handler.adapter.activity, errorInfo);
	}

	@Override
	public void onSuccess(String response) {
		handler.adapter.activity.hideProgress();
		// The row is removed at the position captured when the dialog opened, and the listener
		// receives that same index.
		handler.adapter.remove(handler.position);
        if (handler.adapter.commentActionListener != null) {
            handler.adapter.commentActionListener.onCommentDeleted(handler.position);
        }
    }
}
