package com.valdadex.android.util;

/**
 * The ActionCallback of FavoriteHelper.
 */
public abstract class FavoriteCallback extends ActionCallback {
}
