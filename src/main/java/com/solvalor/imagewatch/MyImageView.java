package com.solvalor.imagewatch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The picture of the picture viewer: drawn through a matrix, first fitted to the view (baseScale),
 * then zoomed between that and four times it and moved by the gallery's gestures.
 */
public class MyImageView extends ImageView {

	public float baseScale = 1f;
	private float scale = 1f;
	private final Matrix matrix = new Matrix();

	public MyImageView(Context context) {
		this(context, null);
	}

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed)
			fit();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fit();
	}

	/** Fits the picture into the view, centred. */
	private void fit() {
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0)
			return;
		baseScale = Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
		scale = baseScale;
		matrix.reset();
		matrix.postScale(scale, scale);
		matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
		setImageMatrix(matrix);
	}

	public float getScale() {
		return scale;
	}

	public float getMiniZoom() {
		return baseScale;
	}

	public float getMaxZoom() {
		return baseScale * 4;
	}

	public int getImageWidth() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
	}

	public int getImageHeight() {
		return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
	}

	public void zoomTo(float newScale) {
		zoomToPoint(newScale, getWidth() / 2f, getHeight() / 2f);
	}

	/** Zooms to newScale (kept within the limits) about the point (x, y). */
	public void zoomToPoint(float newScale, float x, float y) {
		newScale = Math.max(getMiniZoom(), Math.min(getMaxZoom(), newScale));
		float factor = newScale / scale;
		scale = newScale;
		matrix.postScale(factor, factor, x, y);
		setImageMatrix(matrix);
	}

	public void postTranslate(float dx, float dy) {
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}

	public void animateTranslateX(float dx, int durationMs) {
		postTranslate(dx, 0);
	}

	public void animateTranslateY(float dy, int durationMs) {
		postTranslate(0, dy);
	}
}
