package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.ItemCallback;

/**
 * The edit mode of the favourites lists: a long press on a row asks for confirmation, removes the
 * favourite on the server and hands its id to the screen's remove listener.
 */
final class FavoriteRemover {

	interface Rows {
		/** The id of the row at index, or null when the row cannot be removed. */
		String idAt(int index);
	}

	interface Remove {
		void remove(String id, ResultCallback callback);
	}

	private FavoriteRemover() {
	}

	static void install(ViewGroup parent, final Context context, final Rows rows, final Remove remove,
			final ItemCallback listener) {
		if (!(parent instanceof ListView)) return;
		final ListView list = (ListView) parent;
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> p, View v, int position, long rowId) {
				final String id = rows.idAt(position - list.getHeaderViewsCount());
				if (id == null) return false;
				DialogUtils.showConfirm(context, "确定移除收藏？", "移除", "取消", new DialogUtils.DialogClickListener() {
					@Override
					public void onClick() {
						remove.remove(id, new ResultCallback() {
							@Override
							public void onSuccess(Object result) {
								UiUtils.showToast(context, "取消收藏成功");
								if (listener != null) listener.onRemove(id);
							}

							@Override
							public void onFailure(int error) {
								UiUtils.showToast(context, "取消收藏失败！");
							}
						});
					}
				}, null);
				return true;
			}
		});
	}
}
