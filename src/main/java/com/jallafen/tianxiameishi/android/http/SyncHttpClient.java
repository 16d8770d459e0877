package com.jallafen.tianxiameishi.android.http;

import java.io.IOException;

import okhttp3.Response;

/**
 * Blocking GET for the list screens' background loads. A failed request gives null after
 * onRequestFailed, which a screen overrides to tell the user.
 */
public class SyncHttpClient {

	public String get(String url) {
		try {
			Response response = AsyncHttpClient.CLIENT.newCall(AsyncHttpClient.request(url).get().build()).execute();
			try {
				if (!response.isSuccessful() || response.body() == null) {
					throw new IOException("HTTP " + response.code());
				}
				return response.body().string();
			} finally {
				response.close();
			}
		} catch (IOException e) {
			onRequestFailed(e);
			return null;
		}
	}

	protected void onRequestFailed(Throwable error) {
		error.printStackTrace();
	}
}
