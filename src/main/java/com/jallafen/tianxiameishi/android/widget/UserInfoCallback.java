/*
 * A main-thread handler that fills PersonalView's side menu. On message 1 it reads the
 * application's extras map and writes the user name and six counts into their text views.
 */
package com.jallafen.tianxiameishi.android.widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

/** The user's fresh counts and name, shown in the side menu. */
class UserInfoCallback extends Handler {

	private final PersonalView view;

	UserInfoCallback(PersonalView view) {
		super(Looper.getMainLooper());
		this.view = view;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what != 1) {
			return;
		}
		HashMap<String, String> info = view.application.getExtras();
		if (info == null) {
			return;
		}
		// A missing or empty name leaves the name already shown, while a missing count shows "0".
		if (info.get("username") != null && info.get("username").length() > 0) {
			view.userNameText.setText(info.get("username"));
		}
		view.guanzhuNumText.setText(orZero(info.get("guanzhu")));
		view.fensiNumText.setText(orZero(info.get("fensi")));
		view.recipeNumText.setText(orZero(info.get("recipecount")));
		view.paiNumText.setText(orZero(info.get("painum")));
		view.collectNumText.setText(orZero(info.get("favnum")));
		view.rizhiNumText.setText(orZero(info.get("blognum")));
	}

	/**
	 * Null or empty becomes "0"; for example null gives "0" and "12" stays "12".
	 */
	static String orZero(String value) {
		return value == null || value.length() == 0 ? "0" : value;
	}
}
