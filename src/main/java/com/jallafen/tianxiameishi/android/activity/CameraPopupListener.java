/*
 * Dismisses SettingsActivity's menu and starts the camera for the avatar, asking for request code
 * 3023.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.jallafen.tianxiameishi.android.utils.ToastUtil;

/** Takes the avatar with the camera; the picture comes back as request 3023. */
class CameraPopupListener implements View.OnClickListener {

	private final SettingsActivity activity;
	private final PopupWindow menu;

	CameraPopupListener(SettingsActivity activity, PopupWindow menu) {
		this.activity = activity;
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		menu.dismiss();
		try {
			// Unlike the step camera, no output file is given, so the picture is left to come back
			// with the result intent. If the camera cannot start, a toast is shown.
			activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 3023);
		} catch (Exception e) {
			ToastUtil.showTextToast(activity, "无法打开相机");
		}
	}
}
