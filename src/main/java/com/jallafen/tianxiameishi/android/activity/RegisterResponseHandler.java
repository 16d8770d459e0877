package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;

/**
 * Answer of the register form: a registered user is signed in, and the credentials are kept
 * (encrypted) for the next start.
 */
class RegisterResponseHandler extends AsyncHttpResponseHandler {

	private final RegisterActivity activity;
	private final String username;
	private final String password;

	RegisterResponseHandler(RegisterActivity activity, String username, String password) {
		this.activity = activity;
		this.username = username;
		this.password = password;
	}

	@Override
	public void onSuccess(String content) {
		activity.dismissProgressDialog();
		if (RegisterActivity.handleRegisterResult(activity, content)) {
			try {
				activity.app3.saveCredentials(username, password);
			} catch (Exception e) {
				e.printStackTrace();
			}
			activity.app3.saveUserInfo();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.dismissProgressDialog();
		RegisterActivity.showRegisterFailedToast(activity);
	}
}
