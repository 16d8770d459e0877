/*
 * Turns the XML body of a login answer into a map over ELEMENTS and applies it to the shared
 * MyApplication before telling the caller. A network failure skips every state change and only
 * signals the handler.
 */
package com.jallafen.tianxiameishi.android;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.jallafen.tianxiameishi.android.activity.ResultCodes;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;

import java.util.Map;

/**
 * Answer of the automatic login: on success the session is stored, the user saved and the login
 * broadcast sent; a refused login clears the stored session. The caller's handler gets what 1 or 0.
 */
class LoginResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * The element names read from the answer; every field copied below comes from one of these
	 * keys.
	 */
	static final String[] ELEMENTS = {"sid", "id", "name", "avatar_mid", "avatar_big", "error_code", "error_descr"};
	private final MyApplication app;
	private final Handler handler;
	private final Map<String, String> authParameters;

	LoginResponseHandler(MyApplication app, Handler handler, Map<String, String> authParameters) {
		this.app = app;
		this.handler = handler;
		this.authParameters = authParameters;
	}

	@Override
	public void onSuccess(String content) {
		Map<String, String> result = StringUtil.parserXml(content, ELEMENTS);
		boolean ok = ResultCodes.ok(result);
		if (ok) {
			app.userInfo.setSid(result.get("sid"));
			app.userInfo.setuId(result.get("id"));
			app.userInfo.setUserName(result.get("name"));
			app.userInfo.setAvatarBig(result.get("avatar_big"));
			app.userInfo.setAvatarMid(result.get("avatar_mid"));
			// The type is set only when none is stored yet and the request carried a "username"
			// parameter, so a type already saved by another sign-in is kept.
			if (app.getLoginType().equals("") && authParameters.containsKey("username")) {
				app.saveLoginType("com.jallafen.tianxiameishi.android.logintype.native");
			}
			app.saveUserInfo();
			app.sendBroadcast(new Intent("com.jallafen.tianxiameishi.android.home.login.receiver"));
		} else if (result != null) {
			// A null map from parserXml neither stores nor logs out; only a parsed answer that
			// ResultCodes refuses clears the session.
			app.logout();
		}
		// msg.obj carries the parsed map for what 0 too, so the caller can read error_code or
		// error_descr; it may be null.
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, ok ? 1 : 0, result));
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		if (handler != null) {
			// Here the message is empty, so obj is null, unlike the refused-login case.
			handler.sendEmptyMessage(0);
		}
	}
}
