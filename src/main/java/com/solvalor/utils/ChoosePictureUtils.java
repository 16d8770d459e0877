/*
 * Exposes ImagePicker's result handling as onActivityResult, returning the picked or cropped file,
 * or null, unchanged.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

/** The picture picker of the upload screen. */
public class ChoosePictureUtils extends ImagePicker {

	public ChoosePictureUtils(Activity activity) {
		super(activity);
	}

	public File onActivityResult(int requestCode, int resultCode, Intent data) {
		return handleActivityResult(requestCode, resultCode, data);
	}
}
