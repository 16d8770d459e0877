/*
 * Handles the sign-up reply. The parsed session id, user id, name and avatar go into the
 * application's userInfo, and the login type is saved as a fixed prefix plus the activity's
 * apptype. A login broadcast then lets other screens update, and this screen closes.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/**
 * Answer of the third-party sign-up with a chosen name: signs the user in, or shows why the name
 * was refused.
 */
class NameOccupyResponseHandler extends AsyncHttpResponseHandler {

	private final UserNameOccupyActivity activity;

	NameOccupyResponseHandler(UserNameOccupyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		activity.dismissProgressDialog();
		HashMap<String, String> result = StringUtil.parserXml(content,
				new String[]{"sid", "id", "name", "avatar_big", "error_code", "error_descr"});
		boolean ok = ResultCodes.ok(result);
		if (ok) {
			activity.app4.userInfo.setSid(result.get("sid"));
			activity.app4.userInfo.setuId(result.get("id"));
			activity.app4.userInfo.setUserName(result.get("name"));
			activity.app4.userInfo.setAvatarBig(result.get("avatar_big"));
			activity.app4.saveLoginType("com.jallafen.tianxiameishi.android.logintype." + activity.apptype);
			activity.app4.saveUserInfo();
			// The broadcast is sent after saveUserInfo, so receivers that read the session see the
			// new user.
			activity.sendBroadcast(new Intent("com.jallafen.tianxiameishi.android.home.login.receiver"));
			activity.finish();
		} else {
			// When parsing gave no map, a fixed message is shown in place of error_descr.
			activity.warningText.setText(result == null ? "注册失败，请重试！" : result.get("error_descr"));
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.dismissProgressDialog();
		ToastUtil.showTextToast(activity, "网络错误，请稍后再试");
	}
}
