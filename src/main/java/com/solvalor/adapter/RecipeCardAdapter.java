package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.sdk.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recipes as big cards: RecipeBigPicAdapter's rows, plus template-ad rows (an item whose
 * tencentAdAddTime keys the ad view given to putAdView) and the like/favourite/comment marks the
 * screens set.
 */
public class RecipeCardAdapter extends RecipeBigPicAdapter {

	private final Map<Long, NativeExpressADView> adViews = new HashMap<>();

	public RecipeCardAdapter(Context context, List<RecipeItemData> list) {
		super(context, list);
	}

	/** true: the rows show their date instead of the counts. */
	public void setDefaultFlag(Boolean showDate) {
		showDateline(showDate != null && showDate);
	}

	public void updateLike(int position) {
		addLike(position);
	}

	public void updateCollect(int position) {
		addCollect(position);
	}

	public void putAdView(long key, NativeExpressADView view) {
		adViews.put(key, view);
	}

	/** The key of the row that shows the ad view, or 0. */
	public long findAdTime(NativeExpressADView view) {
		for (Map.Entry<Long, NativeExpressADView> e : adViews.entrySet()) {
			if (e.getValue() == view) return e.getKey();
		}
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).tencentAdAddTime != null ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecipeItemData item = list.get(position);
		if (item.tencentAdAddTime == null) return super.getView(position, convertView, parent);
		NativeExpressADView ad = adViews.get(item.tencentAdAddTime);
		if (ad == null) {
			View empty = new View(mContext);
			empty.setLayoutParams(new ListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			return empty;
		}
		if (ad.getParent() instanceof ViewGroup) ((ViewGroup) ad.getParent()).removeView(ad);
		ad.render();
		return ad;
	}

	/** One more comment on the row at position. */
	void addComment(int position) {
		if (position < 0 || position >= list.size() || list.get(position).tencentAdAddTime != null) return;
		RecipeItemData item = list.get(position);
		item.replynum = String.valueOf(StringUtils.toInt(item.replynum, 0) + 1);
		notifyDataSetChanged();
	}
}
