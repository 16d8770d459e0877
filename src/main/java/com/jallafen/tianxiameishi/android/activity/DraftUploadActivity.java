/*
 * Base for upload screens backed by a draft. The "发布" menu item calls the subclass's upload(),
 * which sends its form through post(). A successful answer marks the screen as sent, deletes the
 * draft when draftId is set, and closes the screen.
 */
package com.jallafen.tianxiameishi.android.activity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.draft.DraftManager;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.HttpFileUpTool;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.File;
import java.util.HashMap;

/**
 * An upload screen whose work is kept as a draft ("draftId") until 发布 has sent it: the menu item,
 * and the post whose success deletes the draft and closes the screen.
 */
abstract class DraftUploadActivity extends UploadActivity {

	/**
	 * Id of the draft being edited; null means there is nothing to delete after sending.
	 */
	String draftId;
	DraftManager drafts;
	/**
	 * Set only after the server accepts the post.
	 */
	boolean sent;

	/**
	 * Subclasses gather their fields and files and call post().
	 */
	abstract void upload();

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "发布").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 is "发布"; any other item goes to UploadActivity.
		if (item.getItemId() == 0) {
			upload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/** Posts the form to ?ac=osrecipe&op=op with the user's sid. */
	final void post(String op, HashMap<String, String> fields, HashMap<String, File> files) {
		HashMap<String, String> query = new HashMap<String, String>();
		// The sid goes into the URL query, separately from the fields and files.
		query.put("sid", app.userInfo.getSid());
		showProgressDialog();
		HttpFileUpTool.post(ApiClient.buildUrl(this, "?ac=osrecipe&op=" + op, query), fields, files,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						dismissProgressDialog();
						HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr"});
						// ResultCodes decides success; otherwise its message is shown and the
						// screen stays open.
						if (ResultCodes.ok(result)) {
							sent = true;
							if (draftId != null) {
								drafts.deleteDraft(draftId);
							}
							ToastUtil.showTextToast(DraftUploadActivity.this, "发布成功");
							finish();
						} else {
							ToastUtil.showTextToast(DraftUploadActivity.this, ResultCodes.message(result));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						dismissProgressDialog();
						ToastUtil.showTextToast(DraftUploadActivity.this, "发布失败，已保存到草稿箱");
					}
				});
	}
}
