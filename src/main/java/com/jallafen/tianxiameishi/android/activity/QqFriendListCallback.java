/*
 * Handles one page of QQ friends for InviteFriendActivity. Both outcomes are moved onto the UI
 * thread with runOnUiThread before any view is touched. A parsed page is appended to friendList
 * and shown. A parse error or a failed request ends the loading state and shows a toast.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Context;

import com.jallafen.tianxiameishi.android.LoginChecker;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** A page of the QQ accounts the user follows ("data.info", "data.hasnext"), added to the list. */
class QqFriendListCallback implements LoginChecker.RequestListener {

	private final InviteFriendActivity activity;
	private final Context context;

	QqFriendListCallback(InviteFriendActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onComplete(final String response, Object state) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// A response without data or data.info throws JSONException and ends in
					// failed(), the same as a network failure.
					JSONObject data = new JSONObject(response).getJSONObject("data");
					JSONArray info = data.getJSONArray("info");
					for (int i = 0; i < info.length(); i++) {
						HashMap<String, String> friend = new HashMap<String, String>();
						// The nick becomes the shown name, and the account name is kept under
						// zhanghao.
						friend.put("name", info.getJSONObject(i).optString("nick"));
						friend.put("zhanghao", info.getJSONObject(i).optString("name"));
						activity.friendList.data.add(friend);
					}
					activity.hasMore = data.optInt("hasnext", 1) == 0;
					activity.showContentView();
					activity.showQqFriends();
				} catch (JSONException e) {
					failed();
				}
			}
		});
	}

	@Override
	public void onFailure(Exception e, Object state) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				failed();
			}
		});
	}

	void failed() {
		activity.showContentView();
		// Removes the load-more footer, so a failed page leaves no loading indicator at the end of
		// the list.
		activity.listView.hideLoadMoreFooter();
		ToastUtil.showTextToast(context, "获取QQ好友失败");
	}
}
