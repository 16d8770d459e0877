/*
 * Builds a list row's popup menu with a collect or uncollect entry and, when a callback has been
 * set, a delete entry. Collecting posts a favourite request for the row's id and type, or opens
 * the login screen for a guest. A delete is handed to the callback, which the singleton holds
 * between calls. That callback is used once: it is cleared when delete is chosen, so a caller sets
 * it again before each menu that should offer delete.
 */
package com.solvalor.utils;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.solvalor.activity.LoginActivity;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;

/**
 * The "more" menu of a list row: collect the item (of its type: recipe, pai, mofang, goods, ...)
 * or, in a browse record, delete it; the chosen entry's name goes to the callback set last.
 */
public class ActionMenuHelper {

	/**
	 * One shared instance, created on first use on the calling thread.
	 */
	private static ActionMenuHelper instance;
	/**
	 * Shared by every menu shown through the instance; its presence alone decides whether "删除" is
	 * offered.
	 */
	private ItemCallback callback;

	public static ActionMenuHelper getInstance() {
		if (instance == null)
			instance = new ActionMenuHelper();
		return instance;
	}

	public ActionMenuHelper setCallback(ItemCallback callback) {
		this.callback = callback;
		return this;
	}

	public void showMenu(Activity activity, String id, View anchor, String type) {
		showMenu(activity, id, anchor, type, false, null);
	}

	public void show(Activity activity, String id, View anchor, String type) {
		showMenu(activity, id, anchor, type, false, null);
	}

	/** collected: the item is collected already (the entry removes it then). */
	public void showMenu(final Activity activity, final String id, View anchor, final String type, final boolean collected,
			Object extra) {
		PopupMenu menu = new PopupMenu(activity, anchor);
		// The entry toggles: an already collected item offers removal, and the click below sends
		// !collected.
		menu.getMenu().add(collected ? "取消收藏" : "收藏");
		if (callback != null)
			menu.getMenu().add("删除");
		menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				String name = String.valueOf(item.getTitle());
				// The entry is recognised by its title, so this text must match the one added
				// above.
				if (name.equals("删除")) {
					ItemCallback cb = callback;
					// Cleared before the call, so the delete reaches the callback once and later
					// menus show no delete until setCallback is called again.
					callback = null;
					if (cb != null)
						cb.onMenuItemClick(name);
				} else {
					collect(activity, id, type, !collected);
				}
				return true;
			}
		});
		menu.show();
	}

	public void showSimpleMenu(Activity activity, String id, View anchor, String type) {
		showMenu(activity, id, anchor, type, false, null);
	}

	private void collect(final Activity activity, String id, String type, boolean add) {
		if (!UserSession.isLogin()) {
			// A guest is sent to sign in and nothing is posted; the chosen action is not retried
			// afterwards.
			activity.startActivity(new android.content.Intent(activity, LoginActivity.class));
			return;
		}
		// The parameters alternate name and value: uid, id and type.
		ApiClient.post(activity, add ? "fav_addFav" : "fav_delFav", new Object[] { "uid", UserSession.getUid(), "id", id,
				"type", type }, ApiClient.DATA, null, new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						UiUtils.showToast(activity, "操作成功");
					}

					@Override
					public void onFailure(int error) {
						UiUtils.showToast(activity, "操作失败，请稍后再试");
					}
				});
	}
}
