/*
 * Parses a user-center answer into a map over ELEMENTS. When ResultCodes accepts it, the whole map
 * goes to app.setExtras and five fields are copied onto app.userInfo before it is saved. The
 * handler is told last, so its code sees the updated user.
 */
package com.jallafen.tianxiameishi.android;

import android.os.Handler;
import android.os.Message;

import com.jallafen.tianxiameishi.android.activity.ResultCodes;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;

import java.util.HashMap;

/**
 * Answer of ?ac=newversion&op=usercenter: the user's counts become the app's extras, the own
 * user's fields are updated and saved, and the caller's handler gets what 1 (0 on failure).
 */
class UserCenterHandler extends AsyncHttpResponseHandler {

	/**
	 * The counts such as guanzhu, fensi and recipecount are not copied onto userInfo; they reach
	 * other code only through setExtras and msg.obj.
	 */
	static final String[] ELEMENTS = {"error_code", "uid", "username", "avatar", "guanzhu", "fensi",
			"recipecount", "painum", "blognum", "favnum", "favrecipe", "favpai", "plug_sign"};
	private final MyApplication app;
	private final Handler handler;

	UserCenterHandler(MyApplication app, Handler handler) {
		this.app = app;
		this.handler = handler;
	}

	@Override
	public void onSuccess(String content) {
		HashMap<String, String> result = StringUtil.parserXml(content, ELEMENTS);
		boolean ok = ResultCodes.ok(result);
		if (ok) {
			app.setExtras(result);
			app.userInfo.setUserName(result.get("username"));
			app.userInfo.setAvatarBig(result.get("avatar"));
			app.userInfo.setPlugSign(result.get("plug_sign"));
			app.userInfo.setFavrecipe(result.get("favrecipe"));
			app.userInfo.setFavpai(result.get("favpai"));
			app.saveUserInfo();
		}
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, ok ? 1 : 0, result));
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		// A failure sends an empty what 0 and leaves the extras and userInfo as they were.
		if (handler != null) {
			handler.sendEmptyMessage(0);
		}
	}
}
