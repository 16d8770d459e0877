/*
 * Keeps a zoom factor clamped between 1 and 3. At 1 the view returns to FIT_CENTER; above 1 it
 * draws through a matrix that scales the fitted picture and centres it.
 */
package com.jallafen.tianxiameishi.android.imagewatch;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A picture that can be zoomed between its fitted size (1) and getMaxZoom, about its centre. */
public class MyImageView extends ImageView {

	private float scale = 1f;

	public MyImageView(Context context) {
		super(context);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public float getScale() {
		return scale;
	}

	public float getMiniZoom() {
		return 1f;
	}

	public float getMaxZoom() {
		return 3f;
	}

	public void zoomTo(float zoom) {
		// For example, zoomTo(5) gives 3, and zoomTo(0.5) gives 1, which restores FIT_CENTER.
		scale = Math.max(getMiniZoom(), Math.min(getMaxZoom(), zoom));
		if (scale == 1f) {
			setScaleType(ScaleType.FIT_CENTER);
			return;
		}
		Matrix matrix = new Matrix();
		if (getDrawable() != null) {
			// fit is the scale at which the whole drawable fits the view. With a 1080×1920 view
			// and a 540×540 drawable, fit is min(2, 3.56) = 2. At scale 1.5 the picture is 1620
			// pixels square, so the translation is (-270, 150). Math.max(1, …) avoids dividing by
			// zero or a negative intrinsic size.
			float fit = Math.min((float) getWidth() / Math.max(1, getDrawable().getIntrinsicWidth()),
					(float) getHeight() / Math.max(1, getDrawable().getIntrinsicHeight()));
			matrix.postScale(fit * scale, fit * scale);
			matrix.postTranslate((getWidth() - getDrawable().getIntrinsicWidth() * fit * scale) / 2,
					(getHeight() - getDrawable().getIntrinsicHeight() * fit * scale) / 2);
		}
		// With no drawable, the matrix stays the identity.
		setScaleType(ScaleType.MATRIX);
		setImageMatrix(matrix);
	}
}
