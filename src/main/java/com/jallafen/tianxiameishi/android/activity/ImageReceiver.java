/*
 * Receives the picker's broadcast and forwards the chosen pictures to UploadActivity, either as
 * media ids or as file paths.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/** The gallery's chosen pictures ("ids", or "paths") for the upload screen. */
class ImageReceiver extends BroadcastReceiver {

	private final UploadActivity activity;

	ImageReceiver(UploadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		ArrayList<Integer> ids = intent.getIntegerArrayListExtra("ids");
		ArrayList<String> paths = intent.getStringArrayListExtra("paths");
		// Ids win when both extras are present, and with neither extra the broadcast is ignored.
		if (ids != null) {
			activity.onImageIdsPicked(ids);
		} else if (paths != null) {
			activity.onImagePathsPicked(paths);
		}
	}
}
