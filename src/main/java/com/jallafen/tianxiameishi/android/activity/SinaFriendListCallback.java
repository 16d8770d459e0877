/*
 * Receives a page of the user's friends from the Weibo SDK and posts every outcome to the UI
 * thread before touching views. A parsed page is appended to the activity's friend list together
 * with the total, and then the content and the friends are shown. Parse, IO and API errors all end
 * in failed().
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;

import com.jallafen.tianxiameishi.android.utils.ToastUtil;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.net.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;

/** A page of the user's Sina friends ("users", "total_number"), added to the list. */
class SinaFriendListCallback implements RequestListener {

	private final InviteFriendActivity activity;
	private final Context context;

	SinaFriendListCallback(InviteFriendActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onComplete(final String response) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(response);
					JSONArray users = json.getJSONArray("users");
					// Each user becomes a map of name and avatar. optString gives an empty string
					// for a missing field.
					for (int i = 0; i < users.length(); i++) {
						HashMap<String, String> friend = new HashMap<String, String>();
						friend.put("name", users.getJSONObject(i).optString("screen_name"));
						friend.put("avatar", users.getJSONObject(i).optString("profile_image_url"));
						activity.friendList.data.add(friend);
					}
					activity.friendList.setTotal(json.optString("total_number"));
					activity.showContentView();
					activity.showSinaFriends();
				} catch (JSONException e) {
					// A malformed answer fails the page, but users added before the error stay in
					// the list.
					failed();
				}
			}
		});
	}

	@Override
	public void onIOException(IOException e) {
		failedOnUiThread();
	}

	@Override
	public void onError(WeiboException e) {
		failedOnUiThread();
	}

	private void failedOnUiThread() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				failed();
			}
		});
	}

	/**
	 * Must run on the UI thread, because it changes views.
	 */
	void failed() {
		activity.showContentView();
		activity.listView.hideLoadMoreFooter();
		ToastUtil.showTextToast(context, "获取新浪微博好友失败");
	}
}
