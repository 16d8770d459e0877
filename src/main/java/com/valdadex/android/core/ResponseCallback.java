package com.valdadex.android.core;

/**
 * Result of one API call: onSuccess gets the unwrapped "data" text, onFailure a message and code.
 */
public interface ResponseCallback {

    void onFailure(String msg, int code);

    void onSuccess(String result);
}
