/*
 * Wraps Glide in option factories and load helpers, and every load ends in into(), which does
 * nothing when the ImageView is null. Each load first checks its host with one of the two gone()
 * overloads. It then builds its options through cropped(): a center crop, a size override only
 * when both sizes are positive, and a non-zero placeholder that also serves as the error image.
 * The circle, rounded-corner and bordered variants apply one more transform on top of those
 * options. Many public methods are aliases that pass straight through to load().
 */
package com.valdadex.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Image loading through Glide: the request options the screens share and one-call loads into an
 * ImageView, center-cropped to the given size. A finished activity or a detached fragment loads
 * nothing.
 */
public class ImageLoader {

    private static final int ROUND_RADIUS_PX = 8;

    public static RequestOptions sizeOverride(int width, int height) {
        // A width or height of zero or less gives plain options, so Glide keeps the target's own
        // size; for example (200, 0) sets no override.
        return width > 0 && height > 0 ? new RequestOptions().override(width, height) : new RequestOptions();
    }

    public static RequestOptions sizeOptions(int width, int height) {
        return sizeOverride(width, height);
    }

    public static RequestOptions placeholder(int resId) {
        // The same drawable is shown while loading and when the load fails.
        return new RequestOptions().placeholder(resId).error(resId);
    }

    public static RequestOptions defaultOptions() {
        // AUTOMATIC lets Glide decide per source what to keep on disk.
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    public static RequestOptions detailImageOptions() {
        return new RequestOptions().fitCenter();
    }

    public static RequestOptions detailImageExtraOptions() {
        // ALL keeps both the original data and the transformed result on disk.
        return new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public static RequestOptions getFitCenterOptions() {
        return new RequestOptions().fitCenter();
    }

    public static RequestOptions getRoundedOptions() {
        return new RequestOptions().transform(new RoundedCorners(ROUND_RADIUS_PX));
    }

    /** Center crop, then rounded corners: applying getRoundedOptions() after a crop replaces the crop. */
    public static RequestOptions getCenterCropRoundedOptions() {
        return new RequestOptions().transform(new MultiTransformation<Bitmap>(new CenterCrop(), new RoundedCorners(ROUND_RADIUS_PX)));
    }

    public static DrawableTransitionOptions getCrossFadeTransition() {
        return DrawableTransitionOptions.withCrossFade();
    }

    private static boolean gone(Context context) {
        // Only a null context or a finishing activity stops the load; any other context, such as
        // the application, is accepted.
        return context == null || (context instanceof Activity && ((Activity) context).isFinishing());
    }

    private static void into(RequestManager manager, String url, ImageView imageView, RequestOptions options) {
        if (imageView == null) return;
        manager.load(url).apply(options).into(imageView);
    }

    private static RequestOptions cropped(int placeholder, int width, int height) {
        // Starts from a center-crop transform and merges in the size override. A placeholder of 0
        // means none, so cropped(0, 100, 100) only crops and sizes.
        RequestOptions options = RequestOptions.centerCropTransform().apply(sizeOverride(width, height));
        return placeholder != 0 ? options.apply(placeholder(placeholder)) : options;
    }

    public static void load(Context context, String url, ImageView imageView, int placeholder, int width, int height) {
        if (gone(context)) return;
        into(Glide.with(context), url, imageView, cropped(placeholder, width, height));
    }

    public static void load(Context context, String url, ImageView imageView, int width, int height) {
        load(context, url, imageView, 0, width, height);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int width, int height) {
        load(context, url, imageView, placeholder, width, height);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int width, int height) {
        load(context, url, imageView, 0, width, height);
    }

    public static void display(Context context, String url, ImageView imageView, int width, int height) {
        load(context, url, imageView, 0, width, height);
    }

    public static void displayInActivity(Activity activity, String url, ImageView imageView, int width, int height) {
        // This overload has no placeholder and loads a plain center crop; the overload that takes
        // a placeholder also turns the image into a circle.
        load(activity, url, imageView, 0, width, height);
    }

    /** A round picture (an avatar) with the given placeholder. */
    public static void displayInActivity(Activity activity, String url, ImageView imageView, int placeholder, int width, int height) {
        if (gone(activity)) return;
        // The circle crop is applied last, so it becomes the transformation in place of the center
        // crop, at the override size.
        into(Glide.with(activity), url, imageView, cropped(placeholder, width, height).apply(RequestOptions.circleCropTransform()));
    }

    public static void displayInActivityWithSize(Activity activity, String url, ImageView imageView, int width, int height) {
        load(activity, url, imageView, 0, width, height);
    }

    public static void displayRounded(Context context, String url, ImageView imageView, int placeholder, int width, int height) {
        if (gone(context)) return;
        // The crop plus rounded corners replaces the plain center crop set by cropped(), with
        // corners of ROUND_RADIUS_PX pixels.
        into(Glide.with(context), url, imageView, cropped(placeholder, width, height).apply(getCenterCropRoundedOptions()));
    }

    private static boolean gone(Fragment fragment) {
        // A fragment with no activity, or a detached one, counts as gone, because Glide will not
        // start a load for a fragment that is not attached.
        return fragment == null || fragment.getActivity() == null || fragment.isDetached();
    }

    public static void display(Fragment fragment, String url, ImageView imageView, int width, int height) {
        if (gone(fragment)) return;
        into(Glide.with(fragment), url, imageView, cropped(0, width, height));
    }

    public static void displayInFragment(Fragment fragment, String url, ImageView imageView) {
        if (gone(fragment)) return;
        // Sets no size override and no placeholder, only a center crop at the size of the view.
        into(Glide.with(fragment), url, imageView, RequestOptions.centerCropTransform());
    }

    public static void displayInFragmentWithSize(Fragment fragment, String url, ImageView imageView, int width, int height) {
        display(fragment, url, imageView, width, height);
    }

    /** A round picture (an avatar) with the given placeholder. */
    public static void displayInFragmentWithSize(Fragment fragment, String url, ImageView imageView, int placeholder, int width, int height) {
        if (gone(fragment)) return;
        into(Glide.with(fragment), url, imageView, cropped(placeholder, width, height).apply(RequestOptions.circleCropTransform()));
    }

    /** A round image with a border of borderWidth px in borderColor. */
    public static void displayInFragmentWithRadius(Fragment fragment, String url, ImageView imageView, int placeholder, int borderWidth, int borderColor) {
        if (gone(fragment)) return;
        // Sets no crop or size override: the bordered circle from CircleBorderTransformation is
        // the only transformation, and the placeholder also serves as the error image.
        into(Glide.with(fragment), url, imageView, new RequestOptions().transform(new CircleBorderTransformation(borderWidth, borderColor)).apply(placeholder(placeholder)));
    }
}
