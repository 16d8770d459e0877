/*
 * Closes the add-step popup and starts the camera with an output file under the external camera
 * folder. The file's path is stored on UploadActivity, and the picture comes back under request
 * code 3023.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.File;

/** Takes a step picture with the camera into the camera folder; it comes back as request 3023. */
class CameraClickListener2 implements View.OnClickListener {

	private final UploadActivity activity;

	CameraClickListener2(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
		// The millisecond time in the name gives each shot its own file.
		File file = new File(Environment.getExternalStorageDirectory().getPath() + "/valdadex/valdadex/camera/",
				UploadActivity.buildImageName("camera" + System.currentTimeMillis() + ".jpg"));
		// Stored before the camera starts because the picture is written to this file.
		activity.imagePath = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// If no app can take the intent, the exception is caught and the user gets a toast
		// instead.
		try {
			activity.startActivityForResult(intent, 3023);
		} catch (Exception e) {
			ToastUtil.showTextToast(activity, "无法打开相机");
		}
	}
}
