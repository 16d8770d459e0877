/*
 * Holds the two cells of one grid row and binds up to two HomeRecipeGridData items into them. Each
 * cell is either a recipe, whose tap opens RecipeDetailActivity with its id and title, or an ad,
 * whose tap goes to the owning adapter's adListener. Every tap is first passed to the adapter's
 * reportClick, with true for an ad.
 */
package com.solvalor.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.bean.Admagic_home;
import com.solvalor.bean.HomeRecipeGridData;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;

import java.util.ArrayList;

/**
 * One row of RecipeBigPicGridAdapter: up to two cells, each a recipe (picture and title; a tap
 * opens the recipe) or an ad (a tap goes to the adapter's AdListener).
 */
class RecipeGridViewHolder {

	private final RecipeBigPicGridAdapter adapter;
	/**
	 * Index 0 is the left cell and 1 the right; the image and title arrays use the same index.
	 */
	private final View[] cells = new View[2];
	private final ImageView[] images = new ImageView[2];
	private final TextView[] titles = new TextView[2];

	RecipeGridViewHolder(RecipeBigPicGridAdapter adapter, View row) {
		this.adapter = adapter;
		cells[0] = row.findViewById(R.id.item_recipebigpic_two_lay1);
		cells[1] = row.findViewById(R.id.item_recipebigpic_two_lay2);
		images[0] = (ImageView) row.findViewById(R.id.item_recipebigpic_two_img1);
		images[1] = (ImageView) row.findViewById(R.id.item_recipebigpic_two_img2);
		titles[0] = (TextView) row.findViewById(R.id.item_recipebigpic_two_title1);
		titles[1] = (TextView) row.findViewById(R.id.item_recipebigpic_two_title2);
	}

	/**
	 * A list of one item leaves the right cell INVISIBLE, which keeps its space, and clears its
	 * listener so a reused row cannot open the item it showed before. A list of more than two
	 * shows only the first two.
	 */
	void bind(ArrayList<HomeRecipeGridData> list) {
		for (int i = 0; i < 2; i++) {
			if (i >= list.size()) {
				cells[i].setVisibility(View.INVISIBLE);
				cells[i].setOnClickListener(null);
				continue;
			}
			cells[i].setVisibility(View.VISIBLE);
			final HomeRecipeGridData data = list.get(i);
			// An item with neither recipe_data nor ad_data is made visible but keeps the picture,
			// title and listener the reused cell already had.
			if (data.recipe_data != null) {
				final HomeRecipeGridData.HomeRecipeGridData_recipe recipe = data.recipe_data;
				UrlImageViewHelper.setUrlDrawable(images[i], recipe.mpic, R.drawable.bigpic_default);
				titles[i].setText(recipe.title);
				cells[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.reportClick(recipe.id, false);
						Intent intent = new Intent(v.getContext(), RecipeDetailActivity.class);
						// A recipe id that is not a number is sent as -1.
						intent.putExtra("id", StringUtils.toInt(recipe.id, -1));
						intent.putExtra("title", recipe.title);
						v.getContext().startActivity(intent);
					}
				});
			} else if (data.ad_data != null) {
				final Admagic_home ad = data.ad_data;
				UrlImageViewHelper.setUrlDrawable(images[i], ad.pic, R.drawable.bigpic_default);
				titles[i].setText(ad.subject);
				cells[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adapter.reportClick(ad.adid, true);
						// With no listener set, the click is still reported but nothing opens.
						if (adapter.adListener != null) adapter.adListener.onAdClick(ad);
					}
				});
			}
		}
	}
}
