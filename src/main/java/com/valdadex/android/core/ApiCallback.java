package com.valdadex.android.core;

/**
 * Callback of ApiClient. A failure reaches onFailure, which hands it to onError; callers override
 * the one they need.
 */
public abstract class ApiCallback implements ResponseCallback {

    @Override
    public abstract void onSuccess(String result);

    @Override
    public void onFailure(String msg, int code) {
        onError(msg, code);
    }

    public void onError(String message, int errorCode) {
    }
}
