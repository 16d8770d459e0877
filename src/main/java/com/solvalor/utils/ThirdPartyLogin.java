package com.solvalor.utils;

import android.content.Context;

import com.solvalor.core.MSCApp;

/** Sign-in with another platform's account (QQ, Weibo, WeChat): over LoginUtils. */
public class ThirdPartyLogin extends LoginUtils {

	public ThirdPartyLogin(Context context) {
		super(context);
	}

	/** Forgets an earlier authorization of the platform, so that the next login asks again. */
	public void clearAuthorization(String platform) {
		unbind_platform_account(platform);
	}

	public void prepare(String platform) {
		clearAuthorization(platform);
	}

	public void preparePlatform(String platform) {
		clearAuthorization(platform);
	}

	/** isLogin: sign in with the account; otherwise bind it to the signed-in user. */
	public void authorize(String platform, boolean isLogin) {
		login(platform, isLogin);
	}

	/** Signs in the user of the uid: loads the profile, keeps it and tells the screens. */
	public static void saveLogin(MSCApp app, Context context, String uid) {
		do_get_user_info(app, context, uid);
	}
}
