/*
 * Closes the avatar menu and opens any app that can supply an image.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.jallafen.tianxiameishi.android.utils.ToastUtil;

/** Picks the avatar from the gallery; the picture comes back as request 3023. */
class GalleryPopupListener implements View.OnClickListener {

	private final SettingsActivity activity;
	private final PopupWindow menu;

	GalleryPopupListener(SettingsActivity activity, PopupWindow menu) {
		this.activity = activity;
		this.menu = menu;
	}

	@Override
	public void onClick(View v) {
		// The menu is dismissed first, so it is gone even when no picker opens.
		menu.dismiss();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// When no app can handle the request, starting it throws, and a fixed toast is shown
		// instead of a crash.
		try {
			activity.startActivityForResult(intent, 3023);
		} catch (Exception e) {
			ToastUtil.showTextToast(activity, "无法打开相册");
		}
	}
}
