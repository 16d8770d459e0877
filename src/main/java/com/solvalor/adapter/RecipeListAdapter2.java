package com.solvalor.adapter;

import android.content.Context;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.solvalor.bean.RecipeItemData;

import java.util.List;

/** Recipes of a menu or a comment list as big cards, with ad rows: RecipeCardAdapter's rows. */
public class RecipeListAdapter2 extends RecipeCardAdapter {

	public RecipeListAdapter2(Context context, List<RecipeItemData> list) {
		super(context, list);
	}

	public void addAd(long key, NativeExpressADView view) {
		putAdView(key, view);
	}

	public long getAdTime(NativeExpressADView view) {
		return findAdTime(view);
	}

	public void updateComment(int position) {
		addComment(position);
	}
}
