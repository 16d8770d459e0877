/*
 * Draws a horizontal row of evenly spaced dots, one per label, with each label printed above its
 * dot and a round thumb sitting on the current dot, and lets a finger drag the thumb to a dot.
 * onMeasure divides the free width into labels.size() - 1 equal gaps and stores the gap as
 * stepWidth. onDraw and updateProgressAt both place dot i at thumbWidth/2 + i * (stepWidth +
 * dotWidth). Touch moves and lifts snap progress to a dot index and redraw, and a lift also
 * reports that index through ProgressListener.
 */
package com.solvalor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

public class CustomSeekBar extends View {

	private final String tag = "CustomSeekBar";
	private Bitmap thumbBitmap;

	private Bitmap idleDotBitmap;
	private Bitmap activeDotBitmap;

	private ArrayList<String> labels;
	private int progress;
	private int viewHeight;

	private int viewWidth;

	private int textSize;
	private int lineWidth;
	private Paint textPaint;
	private Paint linePaint;
	private Paint thumbPaint;
	private ProgressListener listener;

	private int touchDownX = 0;
	private int touchDownY = 0;

	private int upX = 0;
	private int upY = 0;

	private int moveX = 0;
	private int moveY = 0;

	private float scale = 0.0f;

	/**
	 * Index 0 fills the segments left of the thumb; index 1 is the translucent background track.
	 */
	private int[] colors;

	private int thumbRadius;
	private int labelOffset;

	private int stepWidth = 0;
	/**
	 * Half a gap, added in updateProgressAt so that dividing by stepWidth rounds to the nearer
	 * step rather than down; onMeasure recomputes it.
	 */
	private int halfStepWidth = 100;

	public CustomSeekBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.progress = 2;
		this.thumbRadius = 38;
		this.labelOffset = 60;
		this.colors = new int[] { 0xFFDF5600, 0x33000000 };

		this.progress = 0;
		this.thumbBitmap = createCircleBitmap(48, 48, Color.BLACK);
		this.idleDotBitmap = createCircleBitmap(16, 16, Color.GRAY);
		this.activeDotBitmap = createCircleBitmap(16, 16, Color.RED);
		// thumbRadius follows the 48-pixel thumb bitmap, so it ends as 24 and labelOffset as 46,
		// replacing the earlier constants; labels sit 46 pixels above the track line.
		thumbRadius = thumbBitmap.getHeight() / 2;

		labelOffset = thumbRadius + 22;

		textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
		lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());

		linePaint = new Paint(Paint.DITHER_FLAG);
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(3);

		textPaint = new Paint(Paint.DITHER_FLAG);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
		textPaint.setColor(0xffB5B5B4);

		thumbPaint = new Paint(Paint.DITHER_FLAG);
		thumbPaint.setAntiAlias(true);
	}

	/**
	 * Returns a new bitmap of the given size holding a filled anti-aliased circle centred in it,
	 * with radius half the smaller side, e.g. 8 for a 16 by 16 dot.
	 */
	private Bitmap createCircleBitmap(int targetWidth, int targetHeight, int color) {

		Bitmap circleBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

		Paint p = new Paint();
		p.setAntiAlias(true);
		p.setColor(color);
		p.setStyle(Paint.Style.FILL);

		Canvas canvas = new Canvas(circleBitmap);
		int centerX = targetWidth / 2;
		int centerY = targetHeight / 2;
		int radius = Math.min(centerX, centerY);

		canvas.drawCircle(centerX, centerY, radius, p);

		return circleBitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		scale = Math.max(viewWidth / 1080, height / 1920);

		viewHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 62, getResources().getDisplayMetrics());

		setMeasuredDimension(viewWidth, viewHeight);

		// From here viewWidth is the drawable width, not the measured one. Example: 1080 measured,
		// thumbRadius 24, five labels and 16-pixel dots give viewWidth 1068, stepWidth (1068 - 80
		// - 24) / 4 = 241 and halfStepWidth 120, so dot i starts at 24 + 257 * i.
		viewWidth = viewWidth - thumbRadius / 2;

		// Needs labels set with at least two entries: a single label makes the divisor zero.
		stepWidth = (viewWidth - labels.size() * idleDotBitmap.getWidth() - thumbBitmap.getWidth() / 2) / (labels.size() - 1);
		halfStepWidth = stepWidth / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setAlpha(0);

		canvas.drawRect(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight(), linePaint);

		linePaint.setAlpha(255);
		// colors[1] carries alpha 0x33, so the background track line is drawn translucent; y =
		// viewHeight * 2 / 3 is the line every dot, label and thumb is aligned to.
		linePaint.setColor(colors[1]);
		canvas.drawLine(thumbRadius, viewHeight * 2 / 3, viewWidth - thumbRadius - activeDotBitmap.getWidth() / 2, viewHeight * 2 / 3, linePaint);
		
		for (int i = 0; i < labels.size(); i++) {
			// Dots before progress are active and get the filled segment from their right edge to
			// the next dot; the dot at progress itself is drawn idle, under the thumb.
			if (i < this.progress) {
				linePaint.setColor(colors[0]);
				canvas.drawLine(thumbBitmap.getWidth() / 2 + stepWidth * i + activeDotBitmap.getWidth() * (i+1), viewHeight * 2 / 3,
						thumbBitmap.getWidth() / 2 + stepWidth * i + (i+1) * activeDotBitmap.getWidth() + stepWidth, viewHeight * 2 / 3, linePaint);
				canvas.drawBitmap(activeDotBitmap, thumbBitmap.getWidth() / 2 + stepWidth * i + activeDotBitmap.getWidth() * i, viewHeight * 2 / 3 - activeDotBitmap.getHeight() / 2, linePaint);
			} else {
				// Restores full alpha after the translucent track colour, so idle dots drawn with
				// linePaint stay opaque.
				linePaint.setAlpha(255);
				
				// The last dot is pinned to the right end (viewWidth - dotWidth - thumbRadius / 2,
				// 1040 in the example) rather than the step formula (1052); its label and the
				// thumb use the same anchor.
				if (i == labels.size() - 1) {
					canvas.drawBitmap(idleDotBitmap, viewWidth - activeDotBitmap.getWidth() - thumbRadius / 2, viewHeight * 2 / 3 - idleDotBitmap.getHeight() / 2, linePaint);
				} else {
					canvas.drawBitmap(idleDotBitmap, thumbBitmap.getWidth() / 2 + stepWidth * i + activeDotBitmap.getWidth() * i, viewHeight * 2 / 3 - idleDotBitmap.getHeight() / 2, linePaint);
				}
			}

			if (i == labels.size() - 1) {
				canvas.drawText(labels.get(i), viewWidth - activeDotBitmap.getWidth() - thumbRadius / 4 - textSize / 2, viewHeight * 2 / 3 - labelOffset, textPaint);
			} else {
				canvas.drawText(labels.get(i), thumbBitmap.getWidth() / 2 + stepWidth * i + activeDotBitmap.getWidth() * i, viewHeight * 2 / 3 - labelOffset, textPaint);
			}
		}

		if (this.progress == labels.size() - 1) {
			canvas.drawBitmap(thumbBitmap, viewWidth - activeDotBitmap.getWidth() - thumbRadius / 2 - thumbBitmap.getWidth() / 2, viewHeight * 2 / 3 - thumbRadius, thumbPaint);
		} else {
			// Example: progress 2 with the numbers above puts the thumb's left edge at 24 + 482 +
			// 32 - 12 = 526; subtracting thumbRadius from y centres it on the track line.
			canvas.drawBitmap(thumbBitmap, thumbBitmap.getWidth() / 2 + this.progress * stepWidth + this.progress * activeDotBitmap.getWidth() - thumbBitmap.getWidth() / 4, viewHeight * 2 / 3 - thumbRadius, thumbPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Always returns true so the view keeps receiving the rest of the gesture; ACTION_DOWN
		// alone leaves progress unchanged.
		super.onTouchEvent(event);

		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			this.thumbBitmap = createCircleBitmap(48, 48, Color.BLACK);
			moveX = (int) event.getX();
			moveY = (int) event.getY();
			updateProgressAt(moveX, moveY);
			break;

		case MotionEvent.ACTION_UP:
			this.thumbBitmap = createCircleBitmap(48, 48, Color.BLACK);
			upX = (int) event.getX();
			upY = (int) event.getY();
			updateProgressAt(upX, upY);
			// listener is called unchecked, so setResponseOnTouch must have been called before the
			// first lift.
			listener.onProgressSelected(this.progress);
			break;
		default:
			break;
		}

		return true;
	}

	private void updateProgressAt(int moveX, int moveY) {

		// Touches right of viewWidth - thumbRadius / 2 (1056 in the example) select the last
		// label. Example touch at x = 400: position (400 - 12) / 257 = 1, then 2; x becomes 400 -
		// 32 + 120 = 488, and 488 / 241 gives progress 2. Negative results are raised to 0.
		if (moveX <= viewWidth - thumbRadius / 2) {
			// Snap the touch position to the nearest step, discounting the dot widths before it
			int position = (moveX - 12) / (stepWidth + idleDotBitmap.getWidth());
			position += 1;

			moveX = (moveX - (position * idleDotBitmap.getWidth()));
			moveX = moveX + halfStepWidth;
			int progress = moveX / stepWidth;
			this.progress = Math.max(0, progress);
		} else {
			this.progress =  labels.size() - 1;
		}

		invalidate();
	}

	/**
	 * One label per dot, at least two. Must be set before the view is first measured.
	 */
	public void setLabels(ArrayList<String> labels) {
		this.labels = labels;
		// requestLayout makes onMeasure recompute stepWidth for the new count.
		requestLayout();
	}

	public void setResponseOnTouch(ProgressListener listener) {
		this.listener = listener;
	}

	public interface ProgressListener {
		/**
		 * Receives the snapped dot index each time a finger lifts.
		 */
		public void onProgressSelected(int progress);
	}

	/**
	 * Sets the index directly and redraws without calling the listener; onDraw reads it as a dot
	 * index from 0 to labels.size() - 1.
	 */
	public void setProgress(int progress) {
	
		this.progress = progress;
		invalidate();
	}
}
