package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

/**
 * Answer of the login form: the login screen reads it; a good login also keeps the credentials
 * (encrypted) for the next start.
 */
class LoginResponseHandler extends AsyncHttpResponseHandler {

	private final LoginActivity activity;
	private final String userName;
	private final String password;

	LoginResponseHandler(LoginActivity activity, String userName, String password) {
		this.activity = activity;
		this.userName = userName;
		this.password = password;
	}

	@Override
	public void onSuccess(String content) {
		activity.dismissProgressDialog();
		if (activity.handleLoginResponse(content)) {
			try {
				activity.app2.saveCredentials(userName, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.app2.saveUserInfo();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.dismissProgressDialog();
		ToastUtil.showTextToast(activity, "网络错误，请稍后再试");
	}
}
