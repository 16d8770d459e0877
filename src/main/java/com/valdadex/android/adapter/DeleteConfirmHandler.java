/*
 * Runs when the user confirms deleting a comment. It shows loading, fills the adapter's shared
 * requestParams from the item at the captured position, and posts the delete with a
 * DeleteCommentCallback that finishes the flow.
 */
package com.valdadex.android.adapter;

import com.valdadex.android.core.MscHttp;
import com.valdadex.android.util.DialogUtil;

import java.util.HashMap;

class DeleteConfirmHandler implements DialogUtil.DialogClickListener {

	/**
	 * 待删除评论的位置。
	 */
	final int position;
	final CommentAdapter adapter;

	DeleteConfirmHandler(CommentAdapter adapter,int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick() {
		// 显示加载提示
		adapter.activity.showLoading();
		if (adapter.requestParams == null) {
			adapter.requestParams = new HashMap<>();
		}
		adapter.requestParams.put("cid", adapter.getItem(position).cid);
		adapter.requestParams.put("id", adapter.getItem(position).id);
		// Every "id" substring is removed from idtype, so "articleid" is sent as "article".
		adapter.requestParams.put("type", adapter.getItem(position).idtype.replace("id", ""));
		MscHttp.postMap(adapter.activity, "comment_delComment", adapter.requestParams, new DeleteCommentCallback(this));
	}

}
