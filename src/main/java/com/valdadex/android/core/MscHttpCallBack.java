package com.valdadex.android.core;

/**
 * The callback type that MscHttp.postMap callers name in the detail screens.
 */
public interface MscHttpCallBack extends ResponseCallback {
}
