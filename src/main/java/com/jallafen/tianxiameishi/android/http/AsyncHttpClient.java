/*
 * Builds OkHttp requests, runs them asynchronously and reports each result to an
 * AsyncHttpResponseHandler. get and post both pass through request(), which sends the URL through
 * resolve() and adds the User-Agent header; post also builds its body from RequestParams. send()
 * queues the call, and deliver() posts onSuccess or onFailure, then onFinish, to the main looper.
 * SyncHttpClient uses the same CLIENT and request().
 */
package com.jallafen.tianxiameishi.android.http;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's HTTP client over OkHttp. Requests run on OkHttp's threads; the handler is called on
 * the main looper. When the system property msc.server (http://127.0.0.1:port) is set, every
 * URL's scheme, host and port are replaced by it, path and query kept.
 */
public class AsyncHttpClient {

	/**
	 * Shared by every instance and by SyncHttpClient's blocking calls. The timeouts are 20 s to
	 * connect and 30 s per read.
	 */
	static final OkHttpClient CLIENT = new OkHttpClient.Builder()
			.connectTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	/** The URL the request really goes to: msc.server's scheme, host and port when set. */
	public static String resolve(String url) {
		// A missing or empty property, or a URL that HttpUrl cannot parse, returns the URL
		// unchanged. A null URL is also returned as it is.
		String server = System.getProperty("msc.server");
		HttpUrl u = url == null ? null : HttpUrl.parse(url);
		if (server == null || server.length() == 0 || u == null) {
			return url;
		}
		HttpUrl s = HttpUrl.parse(server);
		if (s == null) {
			return url;
		}
		// For example, a URL with path /a and query b=1 keeps /a?b=1 but takes the server's
		// scheme, host and port. The port is set explicitly because HttpUrl reports the scheme's
		// default port (80 for http) when the server string has none.
		return u.newBuilder().scheme(s.scheme()).host(s.host()).port(s.port()).build().toString();
	}

	static Request.Builder request(String url) {
		return new Request.Builder().url(resolve(url)).header("User-Agent", "msc_android");
	}

	/**
	 * A null params object gives an empty form. Without files, the fields become a URL-encoded
	 * form in insertion order. With any file, the request is multipart: fields first, then each
	 * file as an octet-stream part named after the file.
	 */
	static RequestBody body(RequestParams params) {
		if (params == null) {
			return new FormBody.Builder().build();
		}
		if (params.files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> e : params.fields.entrySet()) {
				form.add(e.getKey(), e.getValue());
			}
			return form.build();
		}
		MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Map.Entry<String, String> e : params.fields.entrySet()) {
			multi.addFormDataPart(e.getKey(), e.getValue());
		}
		for (Map.Entry<String, java.io.File> e : params.files.entrySet()) {
			multi.addFormDataPart(e.getKey(), e.getValue().getName(),
					RequestBody.create(MediaType.parse("application/octet-stream"), e.getValue()));
		}
		return multi.build();
	}

	public void get(String url, AsyncHttpResponseHandler handler) {
		send(request(url).get().build(), handler);
	}

	public void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		send(request(url).post(body(params)).build(), handler);
	}

	/**
	 * onStart runs on the calling thread, before the call is queued. The other callbacks come
	 * later, through deliver().
	 */
	static void send(Request request, final AsyncHttpResponseHandler handler) {
		if (handler != null) {
			handler.onStart();
		}
		CLIENT.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				deliver(handler, null, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				try {
					// The whole body is read as text even when the status is not 2xx. onFailure
					// then receives the server's text along with an IOException that carries the
					// code.
					String text = response.body() == null ? "" : response.body().string();
					if (response.isSuccessful()) {
						deliver(handler, text, null);
					} else {
						deliver(handler, text, new IOException("HTTP " + response.code()));
					}
				} catch (IOException e) {
					deliver(handler, null, e);
				} finally {
					// Closing the response releases its connection on every path, including a
					// failed read.
					response.close();
				}
			}
		});
	}

	/**
	 * With a null handler, the result is dropped. Otherwise exactly one of onSuccess and onFailure
	 * runs, followed by onFinish, all on the main thread.
	 */
	static void deliver(final AsyncHttpResponseHandler handler, final String content, final Throwable error) {
		if (handler == null) {
			return;
		}
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					handler.onSuccess(content);
				} else {
					handler.onFailure(error, content);
				}
				handler.onFinish();
			}
		});
	}
}
