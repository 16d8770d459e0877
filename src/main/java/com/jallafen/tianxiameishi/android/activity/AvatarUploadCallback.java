/*
 * Finishes an avatar upload started from SettingsActivity, and closes the progress dialog first on
 * either outcome. On success, an accepted answer stores avatar_big, saves the user and refreshes
 * the settings list; a refused answer shows ResultCodes' message.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;

/** The new avatar's upload: its address becomes the user's avatar; the local file is removed. */
class AvatarUploadCallback extends AsyncHttpResponseHandler {

	private final SettingsActivity activity;
	private final File file;

	AvatarUploadCallback(SettingsActivity activity, File file) {
		this.activity = activity;
		this.file = file;
	}

	@Override
	public void onSuccess(String content) {
		activity.dismissProgressDialog();
		// The file is deleted on every answer the server gives, a refused one too; only onFailure
		// keeps it.
		file.delete();
		HashMap<String, String> result = SettingsActivity.parseUserXml(content);
		if (ResultCodes.ok(result)) {
			activity.app.userInfo.setAvatarBig(result.get("avatar_big"));
			activity.app.saveUserInfo();
			activity.userInfoAdapter.notifyDataSetChanged();
			ToastUtil.showTextToast(activity, "头像已更新");
		} else {
			ToastUtil.showTextToast(activity, ResultCodes.message(result));
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.dismissProgressDialog();
		ToastUtil.showTextToast(activity, "上传失败，请稍后再试");
	}
}
