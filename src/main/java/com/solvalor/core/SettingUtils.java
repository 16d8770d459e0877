/*
 * Saves the logged-in user's data as JSON text in a named preference store under one key, and
 * loads it back into a UserInfoData.
 */
package com.solvalor.core;

import android.content.Context;

import com.solvalor.bean.UserInfoData;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.api.util.MSCSharedPreferences;
import com.solvalor.sdk.common.util.StringUtils;

public class SettingUtils
{
	public static final String SETTING_PREFERENCES_NAME = "msc_setting_params";
	
	public static final String USER_INFO = "user_info";
	
	public static void save_user_login_info(Context context, UserInfoData model)
	{
		// A null model leaves the stored value unchanged. An empty JSON string or an empty uid
		// stores "" instead of the JSON.
		if (model != null)
		{
			MSCSharedPreferences setting = MSCSharedPreferences.getInstance(context, SETTING_PREFERENCES_NAME);
			String user_info = JsonUtils.objectToJsonString(model);
			if (StringUtils.isEmpty(user_info) || StringUtils.isEmpty(model.uid)) {
				setting.putStringByGeneralEncode(USER_INFO, "");
			} else {
				setting.putStringByGeneralEncode(USER_INFO, user_info);
			}
		}
	}
	
	public static UserInfoData load_user_login_info(Context context)
	{
		UserInfoData model = null;
		String user_info = MSCSharedPreferences.getInstance(context, SETTING_PREFERENCES_NAME).getStringByGeneralDecode(USER_INFO);
		
		// Returns null only when the stored value is null. If parsing yields null, a new empty
		// UserInfoData is returned, so a non-null result does not by itself mean a user is saved.
		if (user_info != null)
		{
			model = (UserInfoData) JsonUtils.parserJson2Object(user_info, UserInfoData.class);
			if (model == null) {
				model = new UserInfoData();
			}
		}
		return model;
	}
}
