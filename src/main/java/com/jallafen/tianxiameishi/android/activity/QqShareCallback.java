/*
 * Reports the outcome of a QQ invitation post. Each callback goes through done(), which uses
 * runOnUiThread to close the progress dialog and show a success or failure toast.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;

import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

/** The invitation to the QQ friend was posted, or not. */
class QqShareCallback implements LoginChecker.RequestListener {

	private final InviteFriendActivity activity;
	private final Context context;

	QqShareCallback(InviteFriendActivity activity, Context context) {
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
	public void onComplete(String response, Object state) {
		done("邀请成功");
	}

	@Override
	public void onFailure(Exception e, Object state) {
		done("邀请失败");
	}
}
