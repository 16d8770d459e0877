/*
 * Builds a RequestParams from the text fields, adds each file under its key, and hands the
 * request, with the caller's handler, to a new AsyncHttpClient.
 */
package com.jallafen.tianxiameishi.android.utils;

import com.jallafen.tianxiameishi.android.http.AsyncHttpClient;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.http.RequestParams;

import java.io.File;
import java.util.Map;

/** Posts form fields and files (multipart) to url. */
public class HttpFileUpTool {

	public static void post(String url, Map<String, String> params, Map<String, File> files,
			AsyncHttpResponseHandler handler) {
		RequestParams request = new RequestParams(params);
		// files may be null, which sends the form fields alone.
		if (files != null) {
			for (Map.Entry<String, File> e : files.entrySet()) {
				request.put(e.getKey(), e.getValue());
			}
		}
		new AsyncHttpClient().post(url, request, handler);
	}
}
