package com.solvalor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;


import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * Gets a picture from the camera or the gallery: a dialog offers both (and removing the current
 * one, when a listener for that is given); the screen hands its onActivityResult to
 * handleActivityResult, which gives the picture as a file of the app. With crop asked for, the
 * picture first goes to the system's crop step, and the file given is the square cut from it.
 */
public class ImagePicker {

	/** Not 3001: UpLoadRecipeMain, a caller, gets its image selector's result under that code. */
	public static final int REQUEST_CAMERA = 3003;
	public static final int REQUEST_GALLERY = 3002;
	/** UserInformationActivity uploads what comes under this code as the new avatar. */
	public static final int REQUEST_CROP = 3032;

	public interface OnPhotoRemovedListener {
		void onPhotoRemoved();
	}

	public interface ImagePickerCallback {
		void onImageRemoved();
	}

	private final Activity activity;
	private File cameraFile;
	private boolean crop;
	private File cropFile;

	public ImagePicker(Activity activity) {
		this.activity = activity;
	}

	/** onRemoved null: no "remove" entry. */
	public void showPicker(final OnPhotoRemovedListener onRemoved, boolean crop) {
		this.crop = crop;
		show(onRemoved == null ? null : new Runnable() {
			@Override
			public void run() {
				onRemoved.onPhotoRemoved();
			}
		});
	}

	public void showChooser(final ImagePickerCallback onRemoved, boolean crop) {
		this.crop = crop;
		show(onRemoved == null ? null : new Runnable() {
			@Override
			public void run() {
				onRemoved.onImageRemoved();
			}
		});
	}

	private void show(final Runnable onRemove) {
		final ArrayList<String> items = new ArrayList<String>();
		items.add("拍照");
		items.add("从相册选择");
		if (onRemove != null)
			items.add("移除照片");
		new AlertDialog.Builder(activity).setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0)
					openCamera();
				else if (which == 1)
					openGallery();
				else
					onRemove.run();
			}
		}).show();
	}

	private void openCamera() {
		cameraFile = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
				"camera_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// the grants do nothing on a file address
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, address(cameraFile));
		try {
			activity.startActivityForResult(intent, REQUEST_CAMERA);
		} catch (RuntimeException e) {
			cameraFile = null;
		}
	}

	private void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			activity.startActivityForResult(intent, REQUEST_GALLERY);
		} catch (RuntimeException e) {
			// no gallery on this device
		}
	}

	/** Hands the picture to the system's crop step, which writes a square of it to cropFile. */
	private void openCrop(Uri picture) {
		cropFile = new File(activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir(),
				"crop_" + System.currentTimeMillis() + ".jpg");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(picture, "image/*");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// the grants reach the picture (data) and the output (clip data, which the crop step gets no other way)
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		Uri output = address(cropFile);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
		intent.setClipData(ClipData.newRawUri(null, output));
		try {
			activity.startActivityForResult(intent, REQUEST_CROP);
		} catch (RuntimeException e) {
			cropFile = null;
		}
	}

	/** The address another app is given for a file of ours: Android 7+ refuses a file address. */
	private Uri address(File file) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
				? FileProvider.getUriForFile(activity, "com.jallafen.tianxiameishi.android.fileprovider", file) : Uri.fromFile(file);
	}

	/**
	 * The picture the camera or the gallery gave, or with crop on the one the crop step wrote, or null
	 * (another request, cancelled, unreadable, or handed to the crop step).
	 */
	public File handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK)
			return null;
		if (requestCode == REQUEST_CROP)
			return cropFile != null && cropFile.exists() ? cropFile : null;
		if (crop && (requestCode == REQUEST_CAMERA && cameraFile != null && cameraFile.exists()
				|| requestCode == REQUEST_GALLERY && data != null && data.getData() != null)) {
			openCrop(requestCode == REQUEST_CAMERA ? address(cameraFile) : data.getData());
			return null;
		}
		if (requestCode == REQUEST_CAMERA)
			return cameraFile != null && cameraFile.exists() ? cameraFile : null;
		if (requestCode != REQUEST_GALLERY || data == null || data.getData() == null)
			return null;
		Uri uri = data.getData();
		if ("file".equals(uri.getScheme()))
			return new File(uri.getPath());
		String[] column = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, column, null, null, null);
		if (cursor != null) {
			try {
				if (cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists())
					return new File(cursor.getString(0));
			} finally {
				cursor.close();
			}
		}
		File copy = new File(activity.getCacheDir(), "picked_" + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null)
				return null;
			FileOutputStream out = new FileOutputStream(copy);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			in.close();
			out.close();
			return copy;
		} catch (IOException e) {
			return null;
		}
	}

	public File getResultFile(int requestCode, int resultCode, Intent data) {
		return handleActivityResult(requestCode, resultCode, data);
	}
}
