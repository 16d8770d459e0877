/*
 * Shows the update dialog only on an Activity; with any other context it updates at once when
 * fromPush is set and otherwise does nothing.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.content.Context;

import com.solvalor.bean.AppInfoBean;

/** Offers a newer version: a dialog with its notes; "更新" downloads and installs it (AutoUpdater). */
public class UpdateHelper {

	public static void showUpdateDialog(final Context context, final AppInfoBean info, boolean fromPush) {
		if (info == null)
			return;
		if (!(context instanceof Activity)) {
			if (fromPush)
				AutoUpdater.update(context, info);
			return;
		}
		String title = "发现新版本" + (info.version_number == null ? "" : " " + info.version_number);
		DialogUtils.showDialog(context, title, info.message == null ? "" : info.message, "更新",
				"1".equals(info.forceupdate) ? null : "以后再说", new DialogUtils.DialogClickListener() {
					@Override
					public void onClick() {
						AutoUpdater.update(context, info);
					}
				}, null, null);
	}

	/**
	 * Both single-context overloads pass fromPush as false.
	 */
	public static void showUpdateDialog(Activity activity, AppInfoBean info) {
		showUpdateDialog(activity, info, false);
	}

	public static void showUpdate(Activity activity, AppInfoBean info) {
		showUpdateDialog(activity, info, false);
	}
}
