package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

import com.jallafen.tianxiameishi.android.multichoosePicture.MultiChoosePicFolder;

/** Picks step pictures from the gallery; the chosen ids come back by broadcast (ImageReceiver). */
class GalleryClickListener2 implements View.OnClickListener {

	private final UploadActivity activity;

	GalleryClickListener2(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
		Intent intent = new Intent(activity, MultiChoosePicFolder.class);
		intent.putExtra("from", "upload");
		activity.startActivity(intent);
	}
}
