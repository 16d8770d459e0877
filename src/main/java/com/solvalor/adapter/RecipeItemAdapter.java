/*
 * Gives RecipeBigPicAdapter's rows a second constructor that takes a Fragment and uses its
 * activity as the context.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.solvalor.bean.RecipeItemData;

import java.util.List;

/** Video recipes as big cards: RecipeBigPicAdapter's rows. */
public class RecipeItemAdapter extends RecipeBigPicAdapter {

	public RecipeItemAdapter(Context context, List<RecipeItemData> list) {
		super(context, list);
	}

	public RecipeItemAdapter(Fragment fragment, List<RecipeItemData> list) {
		super(fragment.getActivity(), list);
	}
}
