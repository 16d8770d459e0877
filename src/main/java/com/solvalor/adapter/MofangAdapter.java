/*
 * Adds per-screen options to MofangListAdapter's topic rows. getView builds each row through the
 * base, hides the summary when compact, and for the owner in edit mode lets a long press on the
 * list view remove a favourite topic through FavoriteRemover and the API.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.MofangItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.ItemCallback;

import java.util.List;

/**
 * The topic (mofang) list: MofangListAdapter's rows; compact rows leave out the
 * summary, and in edit mode the owner removes a favourite topic by a long press.
 */
public class MofangAdapter extends MofangListAdapter {

	private boolean compact;
	private boolean editable;
	private boolean owner;
	private ItemCallback removeListener;

	public MofangAdapter(Context context, List<MofangItemData> list) {
		super(context, list);
	}

	public void markLiked(int position) {
		addLike(position);
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setEditMode(boolean editable, boolean isOwner) {
		this.editable = editable;
		this.owner = isOwner;
	}

	public void setOnRemoveListener(ItemCallback listener) {
		removeListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		View msg = view.findViewById(R.id.item_mofang_list_msg);
		// Set both ways on every bind, so a recycled row always matches the current compact state.
		if (msg != null) msg.setVisibility(compact ? View.GONE : View.VISIBLE);
		if (editable && owner) {
			FavoriteRemover.install(parent, context, new FavoriteRemover.Rows() {
				@Override
				public String idAt(int index) {
					// There is no banner check here; any in-range row gives its mfid.
					return index >= 0 && index < list.size() ? list.get(index).mfid : null;
				}
			}, new FavoriteRemover.Remove() {
				@Override
				public void remove(String id, ResultCallback callback) {
					// The arguments go id first and then uid, the reverse of the order used by the
					// collect removals.
					ApiClient.delMofangFav(context, id, UserSession.getUid(), callback);
				}
			}, removeListener);
		}
		return view;
	}
}
