package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ItemCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The recipe list: RecipeSmallPicAdapter's rows, plus template-ad rows (an item whose
 * tencentAdAddTime keys the ad view given to putAdView), the like/favourite marks that
 * the screens set, and the owner's favourites that a long press removes.
 */
public class RecipeAdapter extends RecipeSmallPicAdapter {

	/**
	 * Keyed by the ad item's tencentAdAddTime, with one view per key.
	 */
	private final Map<Long, NativeExpressADView> adViews = new HashMap<>();
	private boolean adEnabled = true;
	private boolean showExtra;
	private boolean compact;
	private boolean eventMode;
	private boolean userMode;
	private boolean owner;
	private boolean searchMode;
	private boolean editable;
	private boolean editOwner;
	private ItemCallback removeListener;

	public RecipeAdapter(Context context, List<RecipeItemData> list) {
		super(context, list);
	}

	public RecipeAdapter(Context context, List<RecipeItemData> list, boolean showHeartIcon) {
		super(context, list, showHeartIcon);
	}

	public RecipeAdapter setShowExtra(boolean showExtra) {
		this.showExtra = showExtra;
		return this;
	}

	public void setCompact(boolean compact) {
		this.compact = compact;
	}

	public void setEventMode(boolean eventMode) {
		this.eventMode = eventMode;
	}

	public void setUserMode(boolean userMode) {
		this.userMode = userMode;
	}

	public void setIsOwner(boolean owner) {
		this.owner = owner;
	}

	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	public void setDraftState(boolean isDraft, String stateId) {
		set_isDraft(isDraft, stateId);
	}

	public void setAdEnabled(boolean enabled) {
		adEnabled = enabled;
		// Redraws so that ad rows switch between the ad and the placeholder at once.
		notifyDataSetChanged();
	}

	/** editable: favourites can be removed here; isOwner: the list is the session user's own. */
	public void setEditMode(boolean editable, boolean isOwner) {
		this.editable = editable;
		this.editOwner = isOwner;
	}

	public void setOnRemoveListener(ItemCallback listener) {
		removeListener = listener;
	}

	public void markLiked(int position) {
		addLike(position);
	}

	public void updateLike(int position) {
		addLike(position);
	}

	public void markCollected(int position) {
		addCollect(position);
	}

	public void updateCollect(int position) {
		addCollect(position);
	}

	public void putAdView(long key, NativeExpressADView view) {
		// A second view put under the same key replaces the first.
		adViews.put(key, view);
	}

	/** The key of the row that shows the ad view, or 0. */
	public long findAdTime(NativeExpressADView view) {
		// A linear scan that compares by identity; a view that was never put here gives 0.
		for (Map.Entry<Long, NativeExpressADView> e : adViews.entrySet()) {
			if (e.getValue() == view) return e.getKey();
		}
		return 0;
	}

	public long getAdKey(NativeExpressADView view) {
		return findAdTime(view);
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep recycled recipe rows and ad views apart; the count must cover the 0
		// and 1 that getItemViewType returns.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Must use the same test as getView, or a recycled view of the wrong kind would be handed
		// to a row.
		return mList.get(position).tencentAdAddTime != null ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecipeItemData item = mList.get(position);
		if (item.tencentAdAddTime != null) {
			NativeExpressADView ad = adViews.get(item.tencentAdAddTime);
			if (ad == null || !adEnabled) {
				// A 1-pixel-high empty view holds the ad row's place without showing anything.
				View empty = new View(_context);
				empty.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				return empty;
			}
			// A view can have only one parent, so the ad is detached from its previous list before
			// it is returned; render is called on each bind.
			if (ad.getParent() instanceof ViewGroup) ((ViewGroup) ad.getParent()).removeView(ad);
			ad.render();
			return ad;
		}
		// Because of the two view types, convertView here is never an ad view.
		View view = super.getView(position, convertView, parent);
		TextView time = (TextView) view.findViewById(R.id.item_fav_recipe_time);
		// The date shows only with showExtra or userMode; otherwise the time view is left as the
		// base set it.
		if (time != null && (showExtra || userMode)) {
			time.setVisibility(View.VISIBLE);
			// A null dateline shows empty instead of being formatted.
			time.setText(item.dateline == null ? "" : UiUtils.formatDate(item.dateline, "yyyy-MM-dd"));
		}
		if (compact) {
			// Compact rows hide the like and favourite counts.
			hide(view, R.id.item_fav_recipe_likeCount);
			hide(view, R.id.item_fav_recipe_collectionCount);
		}
		if (eventMode && item.username != null) {
			TextView content = (TextView) view.findViewById(R.id.item_fav_recipe_message);
			if (content != null) content.setText(item.username);
		}
		// Sets the listener directly instead of through FavoriteRemover; removeFromCollect takes
		// the recipe id and the remove listener.
		if (editable && editOwner && parent instanceof ListView) {
			final ListView list = (ListView) parent;
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
					// Header rows shift the list positions, so they are subtracted before indexing
					// mList.
					int index = pos - list.getHeaderViewsCount();
					// Ad rows and positions outside the list are not consumed, so the list treats
					// their long press as unhandled.
					if (index < 0 || index >= mList.size() || mList.get(index).tencentAdAddTime != null) return false;
					RecipeDetailActivity.removeFromCollect(_context, mList.get(index).id, removeListener);
					return true;
				}
			});
		}
		return view;
	}

	private static void hide(View row, int id) {
		View v = row.findViewById(id);
		if (v != null) v.setVisibility(View.GONE);
	}
}
