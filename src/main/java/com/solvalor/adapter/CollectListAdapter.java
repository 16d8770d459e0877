/*
 * Adds owner-only removal of favourite lists to FavCollectAdapter's rows. getView builds each row
 * through the base and, when owner is set, wires a long press on the enclosing list view to
 * confirm the removal and then remove the list's favourite through the API.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.ItemCallback;

import java.util.List;

/**
 * Shopping lists (清单): FavCollectAdapter's rows; in edit mode the owner removes a favourite list
 * by a long press.
 */
public class CollectListAdapter extends FavCollectAdapter {

	private boolean owner;
	private ItemCallback removeListener;

	/** type 1: lists of goods; 2: the lists a user keeps. */
	public CollectListAdapter(Context context, List<UserFavCollectInfo> list, int type) {
		// Only type 2 reaches the base as true; every other type, including 1, gives false.
		super(context, list, type == 2);
	}

	public CollectListAdapter(Fragment fragment, List<UserFavCollectInfo> list, int type, int screenWidth) {
		super(fragment.getActivity(), list, type == 2);
	}

	public CollectListAdapter setEditMode(boolean isOwner) {
		owner = isOwner;
		return this;
	}

	public void setOnRemoveListener(ItemCallback listener) {
		removeListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// There is no separate editable flag here, so setEditMode(true) alone turns removal on.
		if (owner) {
			FavoriteRemover.install(parent, context, new FavoriteRemover.Rows() {
				@Override
				public String idAt(int index) {
					// Gives null for banner rows and for out-of-range indexes, so their long press
					// is not consumed.
					return index >= 0 && index < mList.size() && mList.get(index).banner_data == null ? mList.get(index).id : null;
				}
			}, new FavoriteRemover.Remove() {
				@Override
				public void remove(String id, ResultCallback callback) {
					ApiClient.removeFavoriteCollect(context, UserSession.getUid(), id, callback);
				}
			}, removeListener);
		}
		return view;
	}
}
