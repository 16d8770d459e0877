/*
 * Draws the ImageView's bitmap as a circle. On each draw it checks whether the drawable object
 * changed; if so, it recycles the cached result and builds a new bitmap the size of the view.
 * Building scales the source to the view size, shrunk by padding when the border is on, masks it
 * to a circle with SRC_IN, and draws it into the cache, over a stroked ring when enabled. A
 * missing or non-bitmap drawable falls back to ImageView's normal drawing.
 */
package com.solvalor.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 原理是直接截获imageview的drawable，
 * <p>所以我们可以直接把这个view当做一个普通的imageview来使用</p>
 */
public class CircleImageView extends ImageView {
	/** 是否显示边缘 */
	private boolean borderEnabled = false;
	/** 边缘X方向上的外边距 */
	private int borderPaddingX = 16;
	/** 边缘Y方向上的外边距 */
	private int borderPaddingY = 16;
	/** 边线宽度 */
	private int borderWidth = 2;
	/** 边线颜色 */
	private int borderColor = Color.GRAY;
	/** 默认画笔 */
	private Paint paint = new Paint();
	/** 最后一个Drawable */
	private Drawable lastDrawable = null;
	/** Bitmap */
	private Bitmap circleBitmap = null;
	/** 圆形图像X偏移 */
	private int offsetX = 0;
	/** 圆形图像Y偏移 */
	private int offsetY = 0;
	
	/**
	 * 默认构造方法
	 * @param context
	 */
	public CircleImageView(Context context) {
		this(context,null);
	}

	/**
	 * 默认构造方法
	 * @param context
	 * @param attrs
	 */
	public CircleImageView(Context context, AttributeSet attrs) {
		this(context,attrs,0);
	}
	
	/**
	 * 默认构造方法
	 * @param context
	 * @param attrs
	 * @param defStyleAttr
	 */
	public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		if(drawable == null){
			super.onDraw(canvas);
			return;
		}
		boolean isBD = drawable instanceof BitmapDrawable;
		if(!isBD){
			super.onDraw(canvas);
			return;
		}
		// The cache is keyed by drawable identity, so changing the bitmap inside the same drawable
		// needs resetBitmap to rebuild it.
		if(drawable != lastDrawable){
			if(circleBitmap != null){
				circleBitmap.recycle();
				circleBitmap = null;
			}
			lastDrawable = drawable;
		}
		// The cache is built lazily here because it needs the measured size, which is known by the
		// time of the first draw.
		if(circleBitmap == null){
			Bitmap srcBitmap = ((BitmapDrawable)drawable).getBitmap();
			if(srcBitmap != null){
				buildCircleImage(srcBitmap);
			}
		}
		if(circleBitmap != null){
			// The cache already matches the measured size, so it is drawn at the origin, ignoring
			// padding and scale type.
			canvas.drawBitmap(circleBitmap, 0, 0, paint);
		}
	}
	
	/**
	 * 创建圆形Bitmap，这个方法不会回收原始的Bitmap
	 * @param srcBitmap
	 * @return
	 */
	private Bitmap createCircleBitmap(Bitmap srcBitmap){
		if(srcBitmap == null){
			return null;
		}
		if(paint == null){
			return null;
		}
		Bitmap result = null;
		try{
			result = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
		}catch(ArrayIndexOutOfBoundsException exception){
			exception.printStackTrace();
			result = null;
		}catch(OutOfMemoryError error){
			error.printStackTrace();
			result = null;
		}catch(Exception exception){
			exception.printStackTrace();
			result = null;
		}
		if(result == null){
			return null;
		}
		Canvas canvas = new Canvas(result);
		Rect clipRect = new Rect(0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
		paint.setAntiAlias(true);
		// Starting fully transparent keeps the pixels outside the circle see-through.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xFF424242);
		// Integer division: width 85 gives cx 42. The radius is the smaller half, so the circle
		// fits a non-square source.
		float cx = srcBitmap.getWidth() / 2;
		float cy = srcBitmap.getHeight() / 2;
		float radius = Math.min(cx, cy);
		canvas.drawCircle(cx, cy, radius, paint);
		// SRC_IN keeps source pixels only where the circle is already painted, cutting the image
		// to that circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(srcBitmap, clipRect, clipRect, paint);
		return result;
	}
	
	/**
	 * 构建圆形图像
	 * @param srcBitmap
	 */
	private void buildCircleImage(Bitmap srcBitmap){
		if(srcBitmap == null){
			return;
		}
		if(paint == null){
			return;
		}
		// A measured size of 0 makes createBitmap throw, which is caught below and leaves no
		// cache; the next draw tries again.
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		try{
			circleBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}catch(ArrayIndexOutOfBoundsException exception){
			exception.printStackTrace();
		}catch(OutOfMemoryError error){
			error.printStackTrace();
		}catch(Exception exception){
			exception.printStackTrace();
		}
		if(circleBitmap == null){
			return;
		}
		Canvas canvas = new Canvas(circleBitmap);
		//最终实际绘图的位置
		float px = 0, py = 0;
		//边缘显示
		if(borderEnabled){
			// With a border, the image is centred: px starts at the view centre and is moved back
			// by half the scaled width below.
			px = (float)width / 2.0f;
			py = (float)height / 2.0f;
			// The ring is drawn first, so the image sits on top of it.
			drawBorder(canvas, width, height);
		}
		Bitmap circleBitmap = null;
		try{
			circleBitmap = scaleBitmap(srcBitmap, width, height);
		}catch(OutOfMemoryError error){
			error.printStackTrace();
			circleBitmap = null;
		}
		if(circleBitmap == null){
			// The cache allocated above is freed, so the next draw starts again from scratch.
			this.circleBitmap.recycle();
			this.circleBitmap = null;
			return;
		}
		// Example: a 100px view with 16px padding scales the image to 84px, so px = 50 − 42 = 8.
		if(px > 0)px -= circleBitmap.getWidth() / 2;
		if(py > 0) py -= circleBitmap.getHeight() / 2;
		if(px < 0) px = 0;
		int verticalSign = py < 0 ? -1 : (py == 0 ? 0 : 1);
		// This clears the SRC_IN mode that createCircleBitmap left on the shared paint; otherwise
		// the image would be masked by what is already on the cache.
		paint.reset();
		canvas.drawBitmap(circleBitmap, px, px, paint);
		// The scaled circle is only an intermediate copy, since its pixels now live in the cache.
		circleBitmap.recycle();
		circleBitmap = null;
	}
	
	/**
	 * 绘制边框
	 * @param canvas
	 * @param width
	 * @param height
	 */
	private void drawBorder(Canvas canvas, int width, int height){
		if(canvas == null){
			return;
		}
		if(paint == null){
			return;
		}
		float x = (float)width / 2.0f;
		float y = (float)height / 2.0f;
		float radius = Math.min(x, y);
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(borderColor);
		paint.setStrokeWidth(borderWidth);
		paint.setStyle(Paint.Style.STROKE);
		// A 2px stroke centred on radius − 1 in a 100px view spans 48 to 50px from the centre,
		// ending at the view edge.
		canvas.drawCircle(x, y, radius - 1, paint);
		paint.reset();
	}

	/**
	 * 调整Bitmap的尺寸<p>注意，此方法不会回收oldBitmap</p>
	 * @param oldBitmap
	 * @param width
	 * @param height
	 */
	private Bitmap scaleBitmap(Bitmap oldBitmap, int width, int height) {
		// 第一步：计算缩放比例
		int oldWidth = oldBitmap.getWidth();
		int oldHeight = oldBitmap.getHeight();
		int newWidth = width;
		int newHeight = height;
		if (borderEnabled) {
			newWidth -= borderPaddingX;
			newHeight -= borderPaddingY;
		}
		// Shrinking by one pixel forces a real scale, so createBitmap does not hand back the
		// source bitmap itself, which the recycle step below would then free. Example: 200×200
		// into 200×200 becomes 199×199.
		if(newWidth == oldWidth && newHeight == oldHeight){
			newWidth--;
			newHeight--;
		}
		float scaleWidth = ((float) newWidth) / oldWidth;
		float scaleHeight = ((float) newHeight) / oldHeight;
		
		// 第二步：创建矩阵
		Matrix matrix = new Matrix();
		
		// 第三步：按比例缩放图片
		matrix.postScale(scaleWidth, scaleHeight);
		// 第四步：创建新图片
		Bitmap newbm = null;
		try{
			newbm = Bitmap.createBitmap(oldBitmap, 0, 0, oldWidth, oldHeight, matrix, true);
		}catch (ArrayIndexOutOfBoundsException exception) {
			exception.printStackTrace();
			newbm = null;
		} catch (OutOfMemoryError error){
			error.printStackTrace();
			newbm = null;
		} catch(Exception exception){
			exception.printStackTrace();
			newbm = null;
		}
		// The reset leaves a clean paint for createCircleBitmap, which sets its own colour and
		// transfer mode.
		paint.reset();
		if (newbm == null){
			return null;
		}
		//第五步，绑定到圆形图片上，这步不释放原有的图片
		Bitmap resultBitmap = createCircleBitmap(newbm);
		// Only the intermediate scaled copy is freed; the circle result is a separate bitmap.
		if(newbm != null && (!newbm.isRecycled()) && resultBitmap != newbm){
			newbm.recycle();
			newbm = null;
		}
		return resultBitmap;
	}
	
	/**
	 * 回收bitmap
	 */
	private void recycleBitmap() {
		if (circleBitmap != null) {
			circleBitmap.recycle();
			circleBitmap = null;
		}
		// invalidate leads to onDraw, which rebuilds the cache from the current drawable.
		invalidate();
	}

	/**
	 * 强制重新构造内部bitmap
	 */
	public void resetBitmap() {
		recycleBitmap();
	}

	/** Draws the round border (edge) around the picture from now on. */
	public void enable_edge() {
		// The cache is dropped so the next draw rebuilds it with the padding and ring.
		borderEnabled = true;
		resetBitmap();
	}
}
