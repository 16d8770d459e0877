package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;

import com.jallafen.tianxiameishi.android.utils.ToastUtil;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

/** The invitation weibo was posted, or not. */
class SinaShareCallback implements RequestListener {

	private final InviteFriendActivity activity;
	private final Context context;

	SinaShareCallback(InviteFriendActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	void done(final String message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.dismissProgressDialog();
				ToastUtil.showTextToast(context, message);
			}
		});
	}

	@Override
	public void onComplete(String response) {
		done("邀请成功");
	}

	@Override
	public void onIOException(IOException e) {
		done("邀请失败");
	}

	@Override
	public void onError(WeiboException e) {
		done("邀请失败");
	}
}
