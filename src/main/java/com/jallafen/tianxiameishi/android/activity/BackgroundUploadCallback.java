/*
 * Completes the zone-background upload for UserZoneActivity and closes the progress dialog on
 * every outcome. A parsed answer accepted by ResultCodes supplies plug_bg, which is stored on the
 * zone's userInfo and passed to ImageLoader.display for plugBgView with user_zone_plug_bg_default.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.image.ImageLoader;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** The zone's new background was stored: it is shown. */
class BackgroundUploadCallback extends AsyncHttpResponseHandler {

	private final UserZoneActivity activity;

	BackgroundUploadCallback(UserZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		activity.dismissProgressDialog();
		// Only these three elements are read, and a refused answer returns early, so the
		// background shown before stays in place.
		HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr", "plug_bg"});
		if (!ResultCodes.ok(result)) {
			ToastUtil.showTextToast(activity, ResultCodes.message(result));
			return;
		}
		activity.userInfo.plug_bg = result.get("plug_bg");
		ImageLoader.display(activity.plugBgView, activity.userInfo.plug_bg, R.drawable.user_zone_plug_bg_default);
		ToastUtil.showTextToast(activity, "背景已更新");
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.dismissProgressDialog();
		ToastUtil.showTextToast(activity, "上传失败，请稍后再试");
	}
}
