package com.jallafen.tianxiameishi.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user take a picture or pick one from the gallery; onActivityResult gives the picture
 * as a file of the app. With a callback, a third choice removes the picture already chosen.
 */
public class ChoosePictureUtils {

	/** Told when the user removes the chosen picture. */
	public interface Callback {
		void onRemove();
	}

	static final int REQUEST_CAMERA = 3101;
	static final int REQUEST_GALLERY = 3102;
	private final Activity activity;
	private File cameraFile;

	public ChoosePictureUtils(Activity activity) {
		this.activity = activity;
	}

	public void doChoosePicture(final Callback callback) {
		String[] items = callback == null ? new String[]{"拍照", "从相册选择"}
				: new String[]{"拍照", "从相册选择", "删除图片"};
		new AlertDialog.Builder(activity).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try {
					if (which == 0) {
						cameraFile = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir()
								: activity.getCacheDir(), "camera_" + System.currentTimeMillis() + ".jpg");
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
						activity.startActivityForResult(intent, REQUEST_CAMERA);
					} else if (which == 1) {
						Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
						intent.setType("image/*");
						activity.startActivityForResult(intent, REQUEST_GALLERY);
					} else {
						callback.onRemove();
					}
				} catch (Exception e) {
					ToastUtil.showTextToast(activity, "无法选择图片");
				}
			}
		}).setNegativeButton("取消", null).create().show();
	}

	/** The chosen picture, or null when this result is not one of ours or was cancelled. */
	public File onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return null;
		}
		if (requestCode == REQUEST_CAMERA) {
			return cameraFile;
		}
		if (requestCode != REQUEST_GALLERY || data == null || data.getData() == null) {
			return null;
		}
		File file = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(file);
			FileUtils.copyAndClose(in, out);
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
