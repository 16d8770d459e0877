/*
 * Extends FavCollectAdapter's collect rows with per-screen display flags and an edit mode. getView
 * lets the base build each row, then hides the counts, puts the author name in place of the
 * message and, for the owner in edit mode, installs a long-press remover on the list view through
 * FavoriteRemover. Banner rows are returned just as the base built them.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.ItemCallback;

import java.util.List;

/**
 * The list of collects (menus): FavCollectAdapter's rows; the display flags choose
 * whether the counts and the author show, and in edit mode the owner removes a favourite menu by a
 * long press.
 */
public class CollectAdapter extends FavCollectAdapter {

	/**
	 * Counts show unless a constructor or setter turns them off.
	 */
	private boolean showCount = true;
	private boolean showAuthor;
	private boolean editable;
	/**
	 * Set from isMe at construction and overwritten by setEditMode.
	 */
	private boolean owner;
	private ItemCallback removeListener;

	public CollectAdapter(Context context, List<UserFavCollectInfo> list, boolean isMe) {
		super(context, list, isMe);
		owner = isMe;
	}

	public CollectAdapter(Context context, List<UserFavCollectInfo> list, boolean isMe, boolean showCount) {
		this(context, list, isMe);
		this.showCount = showCount;
	}

	public void setDisplayOptions(boolean showCount, boolean showAuthor) {
		this.showCount = showCount;
		this.showAuthor = showAuthor;
	}

	public void setDisplayMode(boolean showCount, boolean showAuthor) {
		setDisplayOptions(showCount, showAuthor);
	}

	public void setDisplayFlags(boolean showCount, boolean showAuthor) {
		setDisplayOptions(showCount, showAuthor);
	}

	/** Normalises the rows before the list shows them. */
	public void prepare() {
		// A null list leaves nothing to fix, and null entries are skipped.
		if (mList == null) return;
		for (UserFavCollectInfo item : mList) {
			if (item != null) item.fix();
		}
	}

	public CollectAdapter setEditMode(boolean editable, boolean isOwner) {
		this.editable = editable;
		this.owner = isOwner;
		return this;
	}

	public void setOnRemoveListener(ItemCallback listener) {
		removeListener = listener;
	}

	public void markAdded(int position) {
		addCollect(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		UserFavCollectInfo item = mList.get(position);
		// Banner rows are returned before the display flags and the edit mode below are applied.
		if (item.banner_data != null) return view;
		View count = view.findViewById(R.id.item_fav_recipe_likeCount);
		// Each lookup is null-checked, so a row built without this view is left alone.
		if (count != null) count.setVisibility(showCount ? View.VISIBLE : View.GONE);
		View reads = view.findViewById(R.id.item_fav_recipe_collectionCount);
		if (reads != null) reads.setVisibility(showCount ? View.VISIBLE : View.GONE);
		TextView content = (TextView) view.findViewById(R.id.item_fav_recipe_message);
		// The author name replaces the message text only when the flag is on and the item has a
		// username; otherwise the base's text stays.
		if (showAuthor && content != null && item.username != null) content.setText(item.username);
		if (editable && owner) {
			// Installs the listener on the list view itself during each row bind; each install
			// replaces the one before.
			FavoriteRemover.install(parent, context, new FavoriteRemover.Rows() {
				@Override
				public String idAt(int index) {
					// FavoriteRemover has already subtracted the header rows. Indexes outside the
					// list and banner rows give null, which leaves the long press unconsumed.
					return index >= 0 && index < mList.size() && mList.get(index).banner_data == null ? mList.get(index).id : null;
				}
			}, new FavoriteRemover.Remove() {
				@Override
				public void remove(String id, ResultCallback callback) {
					ApiClient.removeCollectFavorite(context, UserSession.getUid(), id, callback);
				}
			}, removeListener);
		}
		return view;
	}
}
