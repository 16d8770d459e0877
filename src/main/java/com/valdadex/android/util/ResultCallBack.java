package com.valdadex.android.util;

/**
 * The ActionCallback of FavUtil.
 */
public abstract class ResultCallBack extends ActionCallback {
}
