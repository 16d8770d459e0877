/*
 * Builds and starts Glide image requests for ImageViews and bitmap targets, on behalf of
 * activities and fragments. The many public overloads only reorder arguments and forward to
 * loadImageFullWithListener or loadFragmentImageFullWithListener. Those two turn the optional
 * placeholder, size, crop mode, thumbnail fraction and listener into one RequestOptions applied to
 * a single request. The avatar methods take a separate path: they always set a placeholder and
 * apply the private CircleTransform, which crops the decoded bitmap to a circle and may stroke a
 * border. No state is kept between calls, and each call that passes its checks starts its own
 * request.
 */
package com.solvalor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Shader.TileMode;
import android.widget.ImageView;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.security.MessageDigest;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.fragment.BaseFragment;
import com.solvalor.sdk.common.util.StringUtils;

public class GlideHelper {

	public static void loadImage(BaseActivity activity, String url, ImageView imageView) {
		// Zeros and nulls switch every option off: no placeholder, no size override, no crop, no
		// thumbnail and no listener, so Glide's defaults for the view apply.
		loadImageFullWithListener(activity, url, imageView, 0, 0, 0, null, 0.0f, null);
	}

	public static void loadImageWithListener(BaseActivity activity, String url, ImageView imageView, RequestListener<Drawable> listener) {
		loadImageFullWithListener(activity, url, imageView, 0, 0, 0, null, 0.0f, listener);
	}

	/**
	 * The wrappers pass their width and height on as the size, with no placeholder (0).
	 */
	public static void loadImageSized(BaseActivity activity, String url, ImageView imageView, int width, int height) {
		loadImageFullWithListener(activity, url, imageView, 0, width, height, null, 0.0f, null);
	}

	public static void loadImageCropped(BaseActivity activity, String url, ImageView imageView, int width, int height, CropType cropType) {
		loadImageFullWithListener(activity, url, imageView, 0, width, height, cropType, 0.0f, null);
	}

	public static void loadImageCroppedWithListener(BaseActivity activity, String url, ImageView imageView, int width, int height, CropType cropType, RequestListener<Drawable> listener) {
		loadImageFullWithListener(activity, url, imageView, 0, width, height, cropType, 0.0f, listener);
	}

	public static void loadImageCroppedScaled(BaseActivity activity, String url, ImageView imageView, int width, int height, CropType cropType, float scale) {
		loadImageFullWithListener(activity, url, imageView, 0, width, height, cropType, scale, null);
	}

	public static void loadAvatarCircle(BaseActivity activity, String url, ImageView imageView, int borderWidthDp, int borderColor, int placeholder) {
		// Returning early keeps the request from being tied to an activity that is finishing or
		// whose destroyed flag is set.
		if (null == activity || activity.isFinishing() || activity.destroyed) {
			return;
		}

		if (null == imageView) {
			return;
		}

		// Zero or negative values fall back to the noavatar_middle_circle drawable id, which is
		// then used as both the placeholder and the error picture.
		if (placeholder <= 0) {
			placeholder = R.drawable.noavatar_middle_circle;
		}

		// Unlike loadImageFullWithListener, this method does not reject an empty url. A
		// borderWidthDp of 0 or less selects the circle without a border.
		if (borderWidthDp <= 0) {
			Glide.with(activity).load(url).apply(new RequestOptions().placeholder(placeholder).error(placeholder).transform(new CircleTransform(activity))).into(imageView);
			return;
		}

		// The border width is given in dp; CircleTransform turns it into pixels with the system
		// display density.
		Glide.with(activity).load(url).apply(new RequestOptions().placeholder(placeholder).error(placeholder).transform(new CircleTransform(activity, borderWidthDp, borderColor))).into(imageView);
	}

	public static void loadImageFull(BaseActivity activity, String url, ImageView imageView, int placeholder, int width, int height, CropType cropType, float scale) {
		loadImageFullWithListener(activity, url, imageView, placeholder, width, height, cropType, scale, null);
	}

	public static void loadImageFullWithListener(BaseActivity activity, String url, ImageView imageView, int placeholder, int width, int height, CropType cropType, float scale, RequestListener<Drawable> listener) {

		// When this guard or the next one returns, into() is never called, so the view keeps
		// whatever it showed before, with no placeholder or error picture.
		if (null == activity || activity.isFinishing() || activity.destroyed) {
			return;
		}

		if (StringUtils.isEmpty(url) || null == imageView) {
			return;
		}

		RequestBuilder<Drawable> request = Glide.with(activity).load(url);
		// Options are gathered in their own RequestOptions and applied only at the end, while
		// thumbnail and listener are set on the RequestBuilder itself.
		RequestOptions options = new RequestOptions();

		// Only a fraction strictly between 0 and 1 adds a thumbnail request; 0.25f loads a
		// quarter-size preview first, while 0, negative values and 1.0f or more add none.
		if (scale > 0.0f && scale < 1.0f) {
			request = request.thumbnail(scale);
		}

		// placeholder is a drawable resource id, shown while loading and again if the load fails;
		// 0 sets neither.
		if (placeholder > 0) {
			options = options.placeholder(placeholder).error(placeholder);
		}

		// Both sides must be positive: width 300 with height 0 gives no override, and Glide sizes
		// the picture from the ImageView instead.
		if (width > 0 && height > 0) {
			options = options.override(width, height);
		}

		// A null cropType means neither centerCrop() nor fitCenter() is called.
		if (null != cropType) {
			if (cropType == CropType.centerCrop) {
				options = options.centerCrop();
			} else if (cropType == CropType.fitCenter) {
				options = options.fitCenter();
			}
		}

		if (null != listener) {
			request = request.listener(listener);
		}
		// Because the request came from Glide.with(activity), it follows that activity's lifecycle
		// once into() starts it.
		request.apply(options).into(imageView);
	}

	public static void loadFragmentImage(BaseFragment fragment, String url, ImageView imageView) {
		loadFragmentImageFullWithListener(fragment, url, imageView, 0, 0, 0, null, 0.0f, null);
	}

	public static void loadFragmentImageCropped(BaseFragment fragment, String url, ImageView imageView, int width, int height, CropType cropType) {
		loadFragmentImageFullWithListener(fragment, url, imageView, 0, width, height, cropType, 0.0f, null);
	}

	public static void loadFragmentImageCroppedScaled(BaseFragment fragment, String url, ImageView imageView, int width, int height, CropType cropType, float scale) {
		loadFragmentImageFullWithListener(fragment, url, imageView, 0, width, height, cropType, scale, null);
	}

	public static void loadFragmentImageFullWithListener(BaseFragment fragment, String url, ImageView imageView, int placeholder, int width, int height, CropType cropType, float scale, RequestListener<Drawable> listener) {

		// Fragments are checked only by their destroyed flag, with no isFinishing test, and the
		// request is bound to the fragment's lifecycle.
		if (null == fragment || fragment.destroyed) {
			return;
		}

		if (StringUtils.isEmpty(url) || null == imageView) {
			return;
		}

		// The remaining steps repeat loadImageFullWithListener option for option, so the two
		// copies must stay in step for activity and fragment screens to load alike.
		RequestBuilder<Drawable> request = Glide.with(fragment).load(url);
		RequestOptions options = new RequestOptions();

		if (scale > 0.0f && scale < 1.0f) {
			request = request.thumbnail(scale);
		}

		if (placeholder > 0) {
			options = options.placeholder(placeholder).error(placeholder);
		}

		if (width > 0 && height > 0) {
			options = options.override(width, height);
		}

		if (null != cropType) {
			if (cropType == CropType.centerCrop) {
				options = options.centerCrop();
			} else if (cropType == CropType.fitCenter) {
				options = options.fitCenter();
			}
		}
		if (null != listener) {
			request = request.listener(listener);
		}
		request.apply(options).into(imageView);
	}

	public static void loadAvatar(BaseActivity activity, String headIcon, ImageView imageView, int borderWidthDp, int borderColor) {
		loadAvatarCircle(activity, headIcon, imageView, borderWidthDp, borderColor, 0);
	}

	public static void loadFragmentAvatar(BaseFragment fragment, String headIcon, ImageView imageView, int borderWidthDp, int borderColor) {
		loadFragmentAvatarCircle(fragment, headIcon, imageView, borderWidthDp, borderColor, 0);
	}

	/**
	 * As in loadAvatarCircle, an empty headIcon is not rejected, and a positive borderWidthDp selects
	 * the bordered circle.
	 */
	public static void loadFragmentAvatarCircle(BaseFragment fragment, String headIcon, ImageView imageView, int borderWidthDp, int borderColor, int placeholder) {

		if (null == fragment || fragment.destroyed) {
			return;
		}

		if (null == imageView) {
			return;
		}

		if (placeholder <= 0) {
			placeholder = R.drawable.noavatar_middle_circle;
		}

		if (borderWidthDp > 0) {
			// The transform gets fragment.getActivity() as its context, while the request itself
			// is bound to the fragment.
			Glide.with(fragment).load(headIcon).apply(new RequestOptions().placeholder(placeholder).error(placeholder).transform(new CircleTransform(fragment.getActivity(), borderWidthDp, borderColor))).into(imageView);
			return;
		}

		Glide.with(fragment).load(headIcon).apply(new RequestOptions().placeholder(placeholder).error(placeholder).transform(new CircleTransform(fragment.getActivity()))).into(imageView);
	}

	public static void loadBitmap(BaseActivity activity, String url, Target<Bitmap> target) {
		if (null == activity || activity.isFinishing() || activity.destroyed) {
			return;
		}

		if (StringUtils.isEmpty(url) || null == target) {
			return;
		}

		// asBitmap makes Glide decode to a Bitmap and hand it to the caller's target rather than
		// to a view; no placeholder, size or crop options are applied.
		Glide.with(activity).asBitmap().load(url).into(target);
	}

	// ---- the shapes the screens call ---------------------------------------------------------------

	public static void loadImage(BaseActivity activity, String url, ImageView imageView, int width, int height) {
		loadImageSized(activity, url, imageView, width, height);
	}

	public static void loadImage(BaseActivity activity, String url, ImageView imageView, int width, int height, CropType cropType) {
		loadImageCropped(activity, url, imageView, width, height, cropType);
	}

	public static void loadImage(BaseActivity activity, String url, ImageView imageView, int width, int height, CropType cropType,
			RequestListener<Drawable> listener) {
		loadImageCroppedWithListener(activity, url, imageView, width, height, cropType, listener);
	}

	public static void loadImage(BaseActivity activity, String url, ImageView imageView, int width, int height, CropType cropType,
			float scale) {
		loadImageCroppedScaled(activity, url, imageView, width, height, cropType, scale);
	}

	/** With a placeholder picture shown until the picture comes and when it fails. */
	public static void loadImage(BaseActivity activity, String url, ImageView imageView, int width, int height, int placeholder) {
		loadImageFull(activity, url, imageView, placeholder, width, height, null, 0.0f);
	}

	/**
	 * Here placeholder comes before width and height, the reverse of the six-argument overload
	 * above, so swapping them passes a size as a drawable id.
	 */
	public static void loadImage(BaseActivity activity, String url, ImageView imageView, int placeholder, int width, int height,
			CropType cropType, float scale) {
		loadImageFull(activity, url, imageView, placeholder, width, height, cropType, scale);
	}

	public static void load(BaseActivity activity, String url, ImageView imageView, int width, int height, CropType cropType) {
		loadImageCropped(activity, url, imageView, width, height, cropType);
	}

	public static void loadWithThumbnail(BaseActivity activity, String url, ImageView imageView, int width, int height,
			CropType cropType, float scale) {
		loadImageCroppedScaled(activity, url, imageView, width, height, cropType, scale);
	}

	public static void loadImage(BaseFragment fragment, String url, ImageView imageView) {
		loadFragmentImage(fragment, url, imageView);
	}

	public static void loadImage(BaseFragment fragment, String url, ImageView imageView, int width, int height, CropType cropType) {
		loadFragmentImageCropped(fragment, url, imageView, width, height, cropType);
	}

	public static void loadImage(BaseFragment fragment, String url, ImageView imageView, int width, int height, CropType cropType,
			float scale) {
		loadFragmentImageCroppedScaled(fragment, url, imageView, width, height, cropType, scale);
	}

	public static void loadImage(BaseFragment fragment, String url, ImageView imageView, int width, int height, int placeholder) {
		loadFragmentImageFullWithListener(fragment, url, imageView, placeholder, width, height, null, 0.0f, null);
	}

	public static void loadCropped(BaseFragment fragment, String url, ImageView imageView, int width, int height, CropType cropType,
			float scale) {
		loadFragmentImageCroppedScaled(fragment, url, imageView, width, height, cropType, scale);
	}

	/**
	 * Only these two values are mapped, to centerCrop() and fitCenter(); any other value would
	 * match neither branch and add no crop.
	 */
	public enum CropType {
		centerCrop, fitCenter
	}

	/**
	 * Turns the decoded bitmap into a circle as wide as its shorter side. borderPaint stays null
	 * with the one-argument constructor, and cropCircle and updateDiskCacheKey test that null to
	 * tell the plain circle from the bordered one.
	 */
	private static class CircleTransform extends BitmapTransformation {
		private Paint	borderPaint;
		private float	borderWidth;

		public CircleTransform(Context context) {
		}

		public CircleTransform(Context context, int borderWidthDp, int borderColor) {

			// 2 dp at a density of 3.0 gives 6.0 px. The same value sets the stroke width and
			// shrinks the crop in cropCircle.
			borderWidth = (Resources.getSystem().getDisplayMetrics().density * borderWidthDp);

			borderPaint = new Paint();
			borderPaint.setDither(true);
			borderPaint.setAntiAlias(true);
			borderPaint.setColor(borderColor);
			borderPaint.setStyle(Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);

		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			return cropCircle(pool, toTransform);
		}

		private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
			if (source == null) {
				return null;
			}

			// The square side is the shorter side minus half the border, truncated: a 200x100
			// source with a 4.0 px border gives (int)(100 - 2.0) = 98, and without a border it is
			// 100.
			int size = (int) (Math.min(source.getWidth(), source.getHeight()) - (borderWidth / 2));

			// These centre the square: in that example x = (200 - 98) / 2 = 51 and y = (100 - 98)
			// / 2 = 1.
			int x = (source.getWidth() - size) / 2;
			int y = (source.getHeight() - size) / 2;

			Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

			Bitmap result = pool.get(size, size, Config.ARGB_8888);
			if (result == null) {
				result = Bitmap.createBitmap(size, size, Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			// The square is painted through a clamped shader, so filling a circle of radius size/2
			// at the centre draws only the round part of the picture and leaves the corners
			// unpainted.
			paint.setShader(new BitmapShader(squared, TileMode.CLAMP, TileMode.CLAMP));
			paint.setAntiAlias(true);
			float r = size / 2f;
			canvas.drawCircle(r, r, r, paint);

			if (null != borderPaint) {
				// The ring's radius is pulled in by half the stroke so the whole stroke stays
				// inside the bitmap; with size 98 and a 4.0 px border, r is 49 and the stroke
				// spans radius 45 to 49.
				canvas.drawCircle(r, r, r - (borderWidth / 2), borderPaint);
			}

			return result;
		}

		@Override
		public void updateDiskCacheKey(MessageDigest messageDigest) {
			// Each distinct look needs its own cache key, so the key joins the class name, border
			// width and border colour (0 without a border): a 4.0 px white border gives
			// ...CircleTransform4.0_-1, and the plain circle gives ...CircleTransform0.0_0.
			messageDigest.update((getClass().getName() + borderWidth + "_" + (null != borderPaint ? borderPaint.getColor() : 0)).getBytes());
		}
	}
}
