/*
 * Handles the user-center answer. parseSections splits it into top fields, item lists and field
 * maps, which are copied into a new UserZoneInfo stored on the activity before showUserInfo runs.
 * A parse error is handled as a failed load and shows the reload view. A server error only hides
 * the progress view and shows the server's message.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.domain.UserZoneInfo;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/** The zone's user center answer: shown, or the reload view when it fails. */
class UserCenterCallback extends AsyncHttpResponseHandler {

	private final UserZoneActivity activity;

	UserCenterCallback(UserZoneActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSuccess(String content) {
		HashMap<String, String> head = new HashMap<String, String>();
		HashMap<String, ArrayList<HashMap<String, String>>> lists = new HashMap<String, ArrayList<HashMap<String, String>>>();
		HashMap<String, HashMap<String, String>> maps = new HashMap<String, HashMap<String, String>>();
		try {
			CommentParser.parseSections(content, head, lists, maps);
		} catch (Exception e) {
			// Sending parse errors through onFailure gives a malformed answer the same reload view
			// as a network failure.
			onFailure(e, content);
			return;
		}
		// On a server error the reload view is left as it was, and the activity's previous
		// userInfo is kept.
		if (!ResultCodes.ok(head)) {
			activity.progressLayout.setVisibility(View.GONE);
			ToastUtil.showTextToast(activity, ResultCodes.message(head));
			return;
		}
		UserZoneInfo info = new UserZoneInfo();
		info.username = head.get("username");
		info.avatar_big = head.get("avatar_big");
		info.avatar_mid = head.get("avatar_mid");
		info.plug_bg = head.get("plug_bg");
		info.plug_sign = head.get("plug_sign");
		info.guanzhunum = head.get("guanzhu");
		info.fensinum = head.get("fensi");
		info.dateline = head.get("dateline");
		info.credit = head.get("credit");
		info.painum = head.get("painum");
		info.recipenum = head.get("recipecount");
		info.blognum = head.get("blognum");
		info.favnum = head.get("favnum");
		try {
			// A missing or non-numeric isfollow counts as 0.
			info.isfollow = Integer.parseInt(head.get("isfollow"));
		} catch (NumberFormatException e) {
			info.isfollow = 0;
		}
		// Sections absent from the answer leave those UserZoneInfo fields at their defaults.
		if (maps.containsKey("pai")) info.pai = maps.get("pai");
		if (maps.containsKey("recipe")) info.recipe = maps.get("recipe");
		if (lists.containsKey("spacelist")) info.spacelist = lists.get("spacelist");
		if (lists.containsKey("visitorlist")) info.visitorlist = lists.get("visitorlist");
		activity.userInfo = info;
		activity.progressLayout.setVisibility(View.GONE);
		activity.reloadLayout.setVisibility(View.GONE);
		UserZoneActivity.showUserInfo(activity);
	}

	@Override
	public void onFailure(Throwable error, String content) {
		activity.progressLayout.setVisibility(View.GONE);
		activity.reloadLayout.setVisibility(View.VISIBLE);
	}
}
