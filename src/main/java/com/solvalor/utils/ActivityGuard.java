package com.solvalor.utils;

import android.app.Activity;
import android.content.DialogInterface;

import com.solvalor.bean.UserInfoData;
import com.solvalor.sdk.UserSession;

/** Keeps a locked account out of the lucky draws: tells it so and closes the screen when the dialog goes. */
public class ActivityGuard {

	/** True (and the dialog is shown) when the signed-in account is locked. */
	public static boolean checkBlocked(Activity activity, DialogInterface.OnDismissListener onDismiss) {
		Object info = UserSession.getUserInfo();
		if (!(info instanceof UserInfoData) || !((UserInfoData) info).isLock())
			return false;
		DialogUtils.showDialog(activity, "提示", "您的账号已被锁定，暂时不能参加活动", "知道了", null, null, null, onDismiss);
		return true;
	}

	public static boolean isBlocked(Activity activity, DialogInterface.OnDismissListener onDismiss) {
		return checkBlocked(activity, onDismiss);
	}
}
