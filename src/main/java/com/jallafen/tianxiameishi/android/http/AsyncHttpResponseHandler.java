package com.jallafen.tianxiameishi.android.http;

/**
 * Answer of one request of AsyncHttpClient or ApiClient, always called on the main looper:
 * onStart, then onSuccess or onFailure, then onFinish.
 */
public class AsyncHttpResponseHandler {

	public void onStart() {
	}

	public void onSuccess(String content) {
	}

	public void onFailure(Throwable error, String content) {
	}

	public void onFinish() {
	}
}
