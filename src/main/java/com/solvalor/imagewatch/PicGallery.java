/*
 * Extends Gallery to page through zoomable images and lets an image larger than the screen be
 * panned before the gallery moves. The touch listener, installed only by the two-argument
 * constructor, pinch-zooms the selected MyImageView. onScroll decides on each move whether to pan
 * the image or scroll the gallery, and records a pending left or right key once the horizontal
 * drag passes a quarter of the screen width. onTouchEvent feeds the optional GestureDetector; on
 * finger up it replays the pending key through onKeyDown and animates the image back against the
 * screen edges. It reads the screen size from WatchImageActivity's static fields, which must be
 * set before any touch.
 */
package com.solvalor.imagewatch;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.jallafen.tianxiameishi.android.R;

/**
 * 自定义Gallery主要为了重写onScroll事件
 */
public class PicGallery extends Gallery {
	/**
	 * Reassigned from the selected view on every touch, scroll and finger up, so it always follows
	 * the current selection.
	 */
	private MyImageView currentImage; // 当前显示的MyImageView
	private GestureDetector detector; // 手势检测器
	/**
	 * A reusable buffer filled from the image matrix in onScroll.
	 */
	float[] matrixValues = new float[9]; // 移动时需保存图片Matrix的9个数值
	/**
	 * Set in onScroll and only overwritten there; it is consumed and reset to -1 on finger up in
	 * onTouchEvent.
	 */
	int pendingKeyCode = -1; // 手指抬起时需要触发的左右切换键值，-1表示无

	public PicGallery(Context context) {
		super(context);
	}

	public void setDetector(GestureDetector detector) {
		this.detector = detector;
	}

	public PicGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PicGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The listener always returns false, so every event still reaches onTouchEvent and the
		// gallery's own handling.
		this.setOnTouchListener(new OnTouchListener() {
			// lastDistance is reset to 0 on down, so the first two-finger move records the
			// baseline. startScale holds the image scale at down.
			float lastDistance;
			float startScale;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 因为图片的缩放为MyImageView内部实现，这里的处理当前Gallery选中的View
				// 不去处理如滑动切换图片等手势操作
				View view = getSelectedView();
				if (view instanceof MyImageView) {
					currentImage = (MyImageView) view;// 获取当前选择中的MyImageView
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						lastDistance = 0;
						startScale = currentImage.getScale();
					}

					// 处理双指缩放随着两个手指离开位置不同，则图片放大或缩小
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						if (event.getPointerCount() == 2) {
							// This is the straight-line distance between the two pointers.
							float distance = (float) Math.sqrt((event.getX(0) - event.getX(1))
									* (event.getX(0) - event.getX(1)) + (event.getY(0) - event.getY(1)) * (event.getY(0) - event.getY(1)));
							if (lastDistance == 0) {
								lastDistance = distance;
							} else {
								// The ratio is measured against the first two-finger distance and
								// applied to the scale at down, not compounded. For example, start
								// scale 1.0 with fingers at 200px and then 300px gives a zoom of
								// 1.5.
								float deltaScale = distance / lastDistance; // 两次缩放比率
								// getX(1)+(getX(0)-getX(1)) equals getX(0), and likewise for Y, so
								// the zoom centres on the first pointer.
								currentImage.zoomToPoint(startScale * deltaScale, event.getX(1) + (event.getX(0) - event.getX(1)), event.getY(1)
										+ (event.getY(0) - event.getY(1)));
							}
						}
					} else if(event.getAction() == MotionEvent.ACTION_UP){
						// 缩放结束时，如果超过基准缩放的2倍，则回退到2倍
						if(currentImage.getScale()>currentImage.baseScale*2){
							currentImage.zoomTo(currentImage.baseScale*2);
						}
					}
				}
				return false;
			}
		});

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		View view = getSelectedView();
		if (view instanceof MyImageView) {
			float distance = horizontalDistance(e1, e2);
			// The page-switch threshold is a quarter of the screen width, for example 270px on a
			// 1080px screen.
			float scrollToChanelWidth = WatchImageActivity.screenWidth / 4.0F;
			// A rightward drag past the threshold queues DPAD_LEFT (previous item), and a leftward
			// drag queues DPAD_RIGHT.
			if (isScrollingRight(e1, e2) && distance > scrollToChanelWidth) {
				pendingKeyCode = KeyEvent.KEYCODE_DPAD_LEFT;
			} else if (isScrollingRight(e1, e2) == false && distance > scrollToChanelWidth) {
				pendingKeyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
			}
			currentImage = (MyImageView) view;
			currentImage.getImageMatrix().getValues(matrixValues);

			// The displayed size is scale times intrinsic size. Panning applies only when either
			// dimension exceeds the screen.
			float imageWidth = currentImage.getScale() * currentImage.getImageWidth();
			float imageHeight = currentImage.getScale() * currentImage.getImageHeight();
			if ((int) imageWidth > WatchImageActivity.screenWidth || (int) imageHeight > WatchImageActivity.screenHeight) {

				float translationX = matrixValues[Matrix.MTRANS_X];
				float translationY = matrixValues[Matrix.MTRANS_Y];

				// currentX and currentY are the image's right and bottom edges in view
				// coordinates.
				float currentX = imageWidth + translationX;
				float currentY = imageHeight + translationY;

				Rect imageRect = new Rect(); // 当前MyImageView的矩形
				Rect activityRect = new Rect(); // 选中View的矩形

				currentImage.getGlobalVisibleRect(imageRect);
				view.getGlobalVisibleRect(activityRect);
				// distanceX is the previous position minus the current one, so a positive value
				// means the finger moved left. The image is translated by its negative so it
				// follows the finger.
				if (distanceX > 0) { // 图片往左移动
					// Once the left edge is visible, or the right edge is already inside the
					// screen, the gallery scrolls instead of the image.
					if (imageRect.left > 0 || (currentX < WatchImageActivity.screenWidth)) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						currentImage.postTranslate(-distanceX, 0);
					}
				} else if (distanceX < 0) { // 图片往右移动
					// Likewise, when the right edge is inside the screen or the image is shifted
					// right of the origin, the move goes to the gallery.
					if (imageRect.right < WatchImageActivity.screenWidth || translationX > 0) {
						super.onScroll(e1, e2, distanceX, distanceY);
					} else {
						currentImage.postTranslate(-distanceX, 0);
					}
				}

				// Vertical moves never reach the gallery. The image moves up only while its bottom
				// is below the screen, and down only while its top is above it.
				if (distanceY > 0) { // 图片往上移动
					if (currentY > WatchImageActivity.screenHeight) {
						currentImage.postTranslate(0, -distanceY);
					}
				} else if (distanceY < 0) { // 图片往下移动
					if (translationY < 0) {
						currentImage.postTranslate(0, -distanceY);
					}
				}
			} else {
				
				// 当图片不超出屏幕时，设置Gallery可以滑动切换图片
				 super.onScroll(e1, e2, distanceX, distanceY);
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
		}
		// Returns false in every case.
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// super is not called, so a fling never pages the gallery; paging comes from the pending
		// key on finger up.
		return false;
	}

	// 计算两个事件水平移动的距离
	private float horizontalDistance(MotionEvent e1, MotionEvent e2) {
		return Math.abs(e2.getX() - e1.getX());
	}

	// 判断是否向右滑动
	private boolean isScrollingRight(MotionEvent e1, MotionEvent e2) {
		return (e2.getX() > e1.getX());
	}

	// Gallery对象调用getSelectedItem时候，默认获取的是RelativeLayout对象
	// 此方法直接返回Gallery的子项View
	@Override
	public View getSelectedView() {
		// If the item is not a RelativeLayout, or lacks the image id, the plain selected view from
		// super is returned.
		View view = super.getSelectedView();
		if (view instanceof RelativeLayout) {
			view = view.findViewById(R.id.picture_view_item_image);
		} else {
			view = null;
		}
		if (view != null) {
			return view;
		}
		return super.getSelectedView();
	}

	/**
	 * 当用户按住屏幕不放或抬起手指时候，需要调用GestureDetector的onTouchEvent方法
	 * 事件传递给GestureDetector对象处理，由手势监听函数类GestureListener处理具体的事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector is optional and comes from setDetector.
		if (detector != null) {
			detector.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP) { // 手指放开恢复选中图片位置
			// 如果图片已经放大，当切换图片时候
			// 第一步：通过pendingKeyCode判断是否按了KEYCODE_DPAD_LEFT或KEYCODE_DPAD_RIGHT左右切换事件
			//        在手势移动图片时候保存当前按下的是那个切换图片的键。
			// 第二步：在手指离开屏幕时候，调用父类同样的事件，替换调系统在用手指滑动时候的切换效果
			View view = getSelectedView();
			if (view instanceof MyImageView) {
				if (pendingKeyCode != -1) {
					// 手指离开当前屏幕
					this.onKeyDown(pendingKeyCode, null);
					// 恢复未选择
					pendingKeyCode = -1;
				}
				currentImage = (MyImageView) view;
				float imageWidth = currentImage.getScale() * currentImage.getImageWidth();
				float imageHeight = currentImage.getScale() * currentImage.getImageHeight();
				// Snap-back applies only to an image larger than the screen in either direction.
				if ((int) imageWidth > WatchImageActivity.screenWidth || (int) imageHeight > WatchImageActivity.screenHeight) {
					float imageValues[] = new float[9];
					currentImage.getImageMatrix().getValues(imageValues);
					float translationY = imageValues[Matrix.MTRANS_Y];
					// imageCurrentHeight is the bottom edge. If the image was dragged up so its
					// bottom is above the screen bottom, it slides down by the gap over 200ms. For
					// example, screenHeight 1920, translationY -500 and height 2200 give a bottom
					// of 1700 and a move of 220.
					float imageCurrentHeight = imageValues[Matrix.MTRANS_Y] + imageHeight;
					if (translationY < 0 && imageCurrentHeight < WatchImageActivity.screenHeight) {
						currentImage.animateTranslateY(WatchImageActivity.screenHeight - imageCurrentHeight, 200);
					}
					// If the top was pushed below zero while the bottom still overflows, the image
					// slides up by translationY.
					if (translationY > 0 && imageCurrentHeight > WatchImageActivity.screenHeight) {
						currentImage.animateTranslateY(-translationY, 200);
					}
					float translationX = imageValues[Matrix.MTRANS_X];
					float imageCurrentWidth = imageValues[Matrix.MTRANS_X] + imageWidth;
					// These are the same two corrections applied to the right and left edges.
					if (translationX < 0 && imageCurrentWidth < WatchImageActivity.screenWidth) {
						currentImage.animateTranslateX(WatchImageActivity.screenWidth - imageCurrentWidth, 200);
					}

					if (translationX > 0 && imageCurrentWidth > WatchImageActivity.screenWidth) {
						currentImage.animateTranslateX(-translationX, 200);
					}
				}
			}
		}
		// The event is always passed on to Gallery after this handling.
		return super.onTouchEvent(event);
	}
}
