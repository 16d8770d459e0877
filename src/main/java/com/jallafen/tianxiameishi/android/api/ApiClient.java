package com.jallafen.tianxiameishi.android.api;

import android.content.Context;

import com.jallafen.tianxiameishi.android.ClientConfig;
import com.jallafen.tianxiameishi.android.cache.EventTracker;
import com.jallafen.tianxiameishi.android.http.AsyncHttpClient;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.http.RequestParams;

import java.util.Map;

/**
 * The app's API: "?ac=..&op=.." paths on one host, answers in XML. Reads (request, get, loadData,
 * requestAsync) are GETs whose query carries the params; post sends them as a form. With
 * useCache a good answer is kept under its URL and served again when the network fails.
 */
public class ApiClient {

	public static final String API_URL = "http://api.recipes.example/app/index.php";

	/** API_URL + path + "&k=v" for each param; callers encode values that need it (search words, device names). */
	public static String buildUrl(Context context, String path, Map<String, String> params) {
		StringBuilder url = new StringBuilder(API_URL).append(path);
		if (ClientConfig.clientCid != null && ClientConfig.clientCid.length() > 0) {
			url.append("&cid=").append(ClientConfig.clientCid);
		}
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				if (e.getValue() != null) {
					url.append('&').append(e.getKey()).append('=').append(e.getValue());
				}
			}
		}
		return url.toString();
	}

	/** The URL of path with extra, an already encoded "&k=v" string (or ""). */
	public static String buildUrl(Context context, String path, String extra) {
		return buildUrl(context, path, (Map<String, String>) null) + (extra == null ? "" : extra);
	}

	public static String request(Context context, String path, Map<String, String> params) {
		return buildUrl(context, path, params);
	}

	public static String request(Context context, String path, String extra) {
		return buildUrl(context, path, extra);
	}

	/** The URL of the read; the caller sends it (or reports it). */
	public static String requestSync(Context context, String path, Map<String, String> params) {
		return buildUrl(context, path, params);
	}

	public static void request(Context context, String path, Map<String, String> params,
			AsyncHttpResponseHandler handler) {
		get(context, buildUrl(context, path, params), false, handler);
	}

	public static void request(Context context, String path, Map<String, String> params,
			boolean useCache, AsyncHttpResponseHandler handler) {
		get(context, buildUrl(context, path, params), useCache, handler);
	}

	public static void requestAsync(Context context, String path, Map<String, String> params,
			boolean useCache, AsyncHttpResponseHandler handler) {
		get(context, buildUrl(context, path, params), useCache, handler);
	}

	/** GET of a URL built by buildUrl. */
	public static void request(Context context, String url, boolean useCache,
			AsyncHttpResponseHandler handler) {
		get(context, url, useCache, handler);
	}

	public static void loadData(Context context, String url, boolean useCache,
			AsyncHttpResponseHandler handler) {
		get(context, url, useCache, handler);
	}

	public static void get(Context context, String url, boolean useCache,
			AsyncHttpResponseHandler handler) {
		new AsyncHttpClient().get(url, useCache ? new CachingHandler(context, url, handler) : handler);
	}

	public static void post(Context context, String path, Map<String, String> params,
			boolean useCache, AsyncHttpResponseHandler handler) {
		String url = buildUrl(context, path, (Map<String, String>) null);
		new AsyncHttpClient().post(url, new RequestParams(params),
				useCache ? new CachingHandler(context, url, handler) : handler);
	}

	/** Keeps good answers under their URL and answers from them when the network fails. */
	static final class CachingHandler extends AsyncHttpResponseHandler {
		private final Context context;
		private final String url;
		private final AsyncHttpResponseHandler target;

		CachingHandler(Context context, String url, AsyncHttpResponseHandler target) {
			this.context = context.getApplicationContext();
			this.url = url;
			this.target = target;
		}

		@Override
		public void onStart() {
			if (target != null) target.onStart();
		}

		@Override
		public void onSuccess(String content) {
			if (content != null && content.length() > 0) {
				EventTracker.saveCache(context, content, url);
			}
			if (target != null) target.onSuccess(content);
		}

		@Override
		public void onFailure(Throwable error, String content) {
			String cached = EventTracker.getCache(context, url);
			if (target == null) return;
			if (cached != null && cached.length() > 0) {
				target.onSuccess(cached);
			} else {
				target.onFailure(error, content);
			}
		}

		@Override
		public void onFinish() {
			if (target != null) target.onFinish();
		}
	}
}
