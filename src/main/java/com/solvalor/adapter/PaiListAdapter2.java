/*
 * Adds screen options and count updates to HomeListViewAdaptere's topic rows. Screens call
 * setLiked, markUnliked, markCollected and updateComment after a server action, so the row shows
 * the new count without a reload; the like, unlike and comment updates first check the position
 * through valid. getView lets the base build each row, then applies the compact, user-line and
 * divider flags, leaving banner rows untouched.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.PaiItemData;
import com.solvalor.sdk.common.util.StringUtils;

import java.util.List;

/**
 * The topic (pai) list: HomeListViewAdaptere's rows, with the like, favourite and
 * comment marks the screens set; compact rows leave out the pictures, and the
 * user line can be hidden.
 */
public class PaiListAdapter2 extends HomeListViewAdaptere {

	private boolean compact;
	private boolean showUserInfo = true;
	private boolean showDivider = true;
	private boolean doubleClickEnabled;
	private int listType;

	public PaiListAdapter2(Activity context, List<PaiItemData> list, boolean isHome, boolean isMe) {
		super(context, list, isHome, isMe);
	}

	public PaiListAdapter2(Activity context, List<PaiItemData> list, boolean isHome, boolean isMe,
			boolean hasHeart) {
		super(context, list, isHome, isMe, hasHeart);
	}

	public PaiListAdapter2(Fragment fragment, List<PaiItemData> list, boolean isHome, boolean isMe) {
		super(fragment.getActivity(), list, isHome, isMe);
	}

	public PaiListAdapter2(Activity context, List<PaiItemData> list, boolean isHome, boolean isMe,
			boolean hasDigest, boolean hasStick) {
		super(context, list, isHome, isMe, hasDigest, hasStick);
	}

	public PaiListAdapter2(Fragment fragment, List<PaiItemData> list, boolean isHome, boolean isMe,
			boolean hasDigest, boolean hasStick) {
		super(fragment.getActivity(), list, isHome, isMe, hasDigest, hasStick);
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setShowUserInfo(boolean show) {
		showUserInfo = show;
	}

	public void setShowDivider(boolean show) {
		showDivider = show;
	}

	/** Whether a double tap on a row likes it (the list view hands the taps on). */
	public void setDoubleClickEnabled(boolean enabled) {
		doubleClickEnabled = enabled;
	}

	/** 1: the topics tab; 2: a like was just given on it. */
	public void setListType(int type) {
		listType = type;
	}

	/** The row's topic is liked now: marked liked, one like more (once). */
	public void setLiked(int position) {
		// addLike runs only when islike is not "1", so repeated calls for the same row add just
		// one like.
		if (!valid(position) || "1".equals(mList.get(position).islike)) return;
		addLike(position);
		// Set after addLike, so the guard above holds on every later call for this row.
		mList.get(position).islike = "1";
	}

	public void markLiked(int position) {
		setLiked(position);
	}

	public void updateLike(int position) {
		setLiked(position);
	}

	public void markUnliked(int position) {
		if (!valid(position) || !"1".equals(mList.get(position).islike)) return;
		PaiItemData item = mList.get(position);
		// The count floors at zero: "5" becomes "4", while "0" or an unparsable value stays "0"
		// instead of "-1".
		item.likenum = String.valueOf(Math.max(0, StringUtils.toInt(item.likenum, 0) - 1));
		item.islike = "0";
		// The item is changed in place here, so the list must be told to redraw.
		notifyDataSetChanged();
	}

	public void markCollected(int position) {
		addCollect(position);
	}

	public void updateComment(int position) {
		if (!valid(position)) return;
		PaiItemData item = mList.get(position);
		// An unparsable replynum counts as 0, so it becomes "1".
		item.replynum = String.valueOf(StringUtils.toInt(item.replynum, 0) + 1);
		notifyDataSetChanged();
	}

	private boolean valid(int position) {
		// Rejects null entries, out-of-range positions and banner rows, so the count helpers
		// change only topic rows.
		return mList != null && position >= 0 && position < mList.size() && mList.get(position) != null
				&& mList.get(position).banner_data == null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Banner rows keep the view the base built.
		if (mList.get(position).banner_data != null) return view;
		setVisible(view, R.id.home_list_item_icon_lay, !compact);
		setVisible(view, R.id.home_list_item_userIcon, showUserInfo);
		setVisible(view, R.id.home_list_item_userName, showUserInfo);
		// This changes the whole list rather than the row, setting a divider height of 0 for every
		// row.
		if (parent instanceof android.widget.ListView && !showDivider) {
			((android.widget.ListView) parent).setDividerHeight(0);
		}
		return view;
	}

	private static void setVisible(View row, int id, boolean visible) {
		View v = row.findViewById(id);
		if (v != null) v.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
