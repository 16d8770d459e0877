/*
 * Adapts the SDK's request listener to QqShareCallback.done, so a posted invitation reports as the
 * QQ one does: success on completion, failure on an IO or API error.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;

import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/** The invitation weibo was posted, or not: told as QqShareCallback tells it. */
class SinaShareCallback implements RequestListener {

	private final QqShareCallback callback;

	SinaShareCallback(InviteFriendActivity activity, Context context) {
		this.callback = new QqShareCallback(activity, context);
	}

	@Override
	public void onComplete(String response) {
		callback.done("邀请成功");
	}

	@Override
	public void onIOException(IOException e) {
		callback.done("邀请失败");
	}

	@Override
	public void onError(WeiboException e) {
		callback.done("邀请失败");
	}
}
