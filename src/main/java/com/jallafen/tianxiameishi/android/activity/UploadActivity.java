/*
 * Abstract base for screens that pick images. showPhotoPopup makes sure a camera folder exists on
 * external storage, then slides up a bottom popup with camera, gallery, add-text and cancel
 * buttons, each wired to a listener that holds this activity. Subclasses get results through three
 * abstract hooks. onActivityResult handles request 3023 by passing the stored imagePath. An
 * ImageReceiver for a gallery broadcast is registered in onCreate and unregistered in onDestroy.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

public abstract class UploadActivity extends TempletActivity {
	ImageReceiver imageReceiver;

	/**
	 * The name is the MD5 of the URL plus its extension, e.g. "a/b.png" gives md5 + ".png". A URL
	 * without a dot keeps "jpg", and a URL ending in "." gives "md5." with an empty extension. A
	 * null or empty MD5 is replaced by a random UUID, so the base name is never empty.
	 */
	protected static String buildImageName(String imageUrl) {
		String extendName = "jpg";
		if (imageUrl != null && imageUrl.length() > 0) {
			int index = imageUrl.lastIndexOf(".");
			if (index >= 0 && index < imageUrl.length()) {
				extendName = imageUrl.substring(index + 1);
			}
		}
		String md5 = StringUtil.getMD5String(imageUrl);
		if (null == md5 || md5.equals("")) {
			md5 = UUID.randomUUID().toString();
		}
		return md5 + "." + extendName;
	}

	PopupWindow popupWindow;

	protected final void showPhotoPopup() {
		String state = Environment.getExternalStorageState();
		// Without mounted external storage, only a toast is shown and no popup opens.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// 有存储的SDCard
			File fileParent = new File(Environment
					.getExternalStorageDirectory().getPath()
					+ "/valdadex/valdadex/camera/");
			if (!fileParent.exists()) {
				fileParent.mkdirs();
			}
		} else {
			ToastUtil.showTextToast(this, "内存卡不存在!");
			return;
		}
		
		popupWindow = new PopupWindow(this);
		View view = getLayoutInflater().inflate(
				R.layout.pai_recipe_addstep_popwindow, null);
		LayoutParams layoutP = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(layoutP);

		Button cameraButton = (Button) view.findViewById(R.id.upload_photo_from_camera);

		Button galleryButton = (Button) view.findViewById(R.id.upload_photo_from_gallery);
		
		Button addTextButton = (Button) view.findViewById(R.id.upload_add_text);
		// PaiUploadActivity hides the add-text button, though its click listener is still attached
		// below.
		if(this instanceof PaiUploadActivity){
			addTextButton.setVisibility(View.GONE);
		}
		
		Button cancelButton = (Button) view.findViewById(R.id.upload_photo_cancle);

		popupWindow.setContentView(view);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pai_popup_bg));
		popupWindow.setWidth(LayoutParams.FILL_PARENT);
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.upload_popupAnimation);

		// Anchored to the decor view at the bottom edge; with a background set and focusable plus
		// outside-touchable, tapping outside dismisses it.
		popupWindow.showAtLocation(
				UploadActivity.this.getWindow().getDecorView(), Gravity.BOTTOM,
				0, 0);

		cameraButton.setOnClickListener(new CameraClickListener2(this));
		galleryButton.setOnClickListener(new GalleryClickListener2(this));
		addTextButton.setOnClickListener(new AddTextClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener2(this));
	}

	protected abstract void onImageIdsPicked(ArrayList<Integer> arrayList);

	protected abstract void onImagePathsPicked(ArrayList<String> arrayList);
	
	protected abstract void onImagePathPicked(String path);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results, and any request code other than 3023, are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// imagePath must be set before the request starts and the file must exist; it is
			// cleared after delivery, so a later result cannot deliver it again.
			case 3023:
				try {
					if (this.imagePath != null &&
							(new File(this.imagePath)).exists() ) {
						onImagePathPicked(this.imagePath);
						this.imagePath = null;
					} else {
						Toast.makeText(this, "获取图片失败，请重试.",
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		this.imageReceiver = new ImageReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.jallafen.tianxiameishi.android.gallery.receiver");
		this.registerReceiver(this.imageReceiver, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(this.imageReceiver);
	}
	
	/**
	 * Path of the image expected from request 3023; null when nothing is pending.
	 */
	protected String imagePath = null;
}
