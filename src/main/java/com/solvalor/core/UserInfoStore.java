package com.solvalor.core;

import android.content.Context;

import com.solvalor.bean.UserInfoData;
import com.solvalor.sdk.common.util.StringUtils;

/** The signed-in user's profile kept on the device between starts (in SettingUtils' settings). */
public class UserInfoStore {

	public static void save(Context context, UserInfoData info) {
		if (context != null)
			SettingUtils.save_user_login_info(context, info);
	}

	public static void saveUserInfo(Context context, UserInfoData info) {
		save(context, info);
	}

	/** The stored profile, or null when none is stored or it has no uid. */
	public static UserInfoData load(Context context) {
		UserInfoData info = SettingUtils.load_user_login_info(context);
		return info == null || StringUtils.isEmpty(info.uid) ? null : info;
	}

	public static void clear(Context context) {
		SettingUtils.save_user_login_info(context, new UserInfoData());
	}
}
