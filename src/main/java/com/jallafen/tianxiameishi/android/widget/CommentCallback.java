package com.jallafen.tianxiameishi.android.widget;

/** Told when a comment written in CommentEditView was stored. */
public interface CommentCallback {
	void onCommentAdded();
}
