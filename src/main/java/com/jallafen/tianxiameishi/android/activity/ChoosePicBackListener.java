/*
 * Finishes ChoosePicFromStepActivity without setting a result, so no step picture is chosen as the
 * cover.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

/** Leaves the cover choice without one. */
class ChoosePicBackListener implements View.OnClickListener {

	private final ChoosePicFromStepActivity activity;

	ChoosePicBackListener(ChoosePicFromStepActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
