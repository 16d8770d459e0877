/*
 * Parses a version-check answer and keeps it as app.userParams only when it has a version_code
 * element, so an error answer leaves the previous value. The same test picks what 1 or 0 for the
 * handler.
 */
package com.jallafen.tianxiameishi.android;

import android.os.Handler;
import android.os.Message;

import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;

import java.util.HashMap;

/**
 * Answer of ?ac=app&op=msversion: the newest version's fields go to app.userParams and, as
 * msg.obj with what 1, to the caller's handler (what 0 on failure).
 */
class VersionCheckHandler extends AsyncHttpResponseHandler {

	static final String[] ELEMENTS = {"version_code", "version_name", "url", "descr", "error_code"};
	private final MyApplication app;
	private final Handler handler;

	VersionCheckHandler(MyApplication app, Handler handler) {
		this.app = app;
		this.handler = handler;
	}

	@Override
	public void onSuccess(String content) {
		HashMap<String, String> result = StringUtil.parserXml(content, ELEMENTS);
		// The presence of version_code, not error_code, decides success; a null map counts as
		// failure.
		if (result != null && result.containsKey("version_code")) {
			app.userParams = result;
		}
		if (handler != null) {
			Message msg = handler.obtainMessage(result != null && result.containsKey("version_code") ? 1 : 0, result);
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
