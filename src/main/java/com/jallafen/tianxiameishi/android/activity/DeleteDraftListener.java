/*
 * Deletes from draftDb each draft whose flag in selectedFlags is set, then rebuilds the list with
 * DraftRefreshTask. If no draft is marked, it only shows a toast.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;

import com.jallafen.tianxiameishi.android.utils.ToastUtil;

/** Deletes the marked drafts and reloads the list. */
class DeleteDraftListener implements View.OnClickListener {

	private final DraftActivity activity;

	DeleteDraftListener(DraftActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		int deleted = 0;
		// selectedFlags and draftList share indexes, and draftList is not changed inside the loop,
		// so they stay aligned.
		for (int i = 0; i < activity.selectedFlags.length; i++) {
			if (activity.selectedFlags[i]) {
				activity.draftDb.deleteDraft(activity.draftList.get(i).get("id"));
				deleted++;
			}
		}
		if (deleted == 0) {
			ToastUtil.showTextToast(activity, "请选择要删除的草稿");
			return;
		}
		// The refresh is called directly, on the same thread.
		new DraftRefreshTask(activity).run();
	}
}
