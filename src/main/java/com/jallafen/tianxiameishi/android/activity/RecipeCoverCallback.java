package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** The shadow goes over the cover once the picture is shown. */
class RecipeCoverCallback extends PaiCoverCallback {

	RecipeCoverCallback(UserZoneActivity activity, View shadowView) {
		super(activity, shadowView);
	}
}
