package com.solvalor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvalor.activity.CollectRecipeActivity;
import com.solvalor.activity.MofangDetailsActivity02;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.activity.ShoppingGoodsDetailsActivity;
import com.solvalor.activity.WebActivity;
import com.solvalor.bean.Admagic_home;
import com.solvalor.core.MSCApp;
import com.solvalor.sdk.common.util.StringUtils;

import java.util.List;

/**
 * Where an ad, banner or feed item of the home page leads: by its type to a recipe (1 or "recipe"),
 * a topic (2, "pai"), a menu (3, "collect"), a mofang article (4, "mofang") or a goods item (5,
 * "goods"), else to its web address. It also keeps the home
 * page's last recommend and tag lists between starts, and makes the rows of the notice switcher.
 */
public class AdNavigator {

	private static final String PREFS = "msc_home_cache";
	private static AdNavigator instance;

	public static AdNavigator getInstance() {
		if (instance == null)
			instance = new AdNavigator();
		return instance;
	}

	public static void open(Activity activity, Admagic_home ad) {
		if (activity == null || ad == null)
			return;
		MSCApp.trackEvent("广告_点击", ad.subject == null ? "" : ad.subject);
		// The type is a code (1 recipe ... 5 goods) or, in the home feed, its name.
		String type = ad.type == null ? "" : ad.type;
		String[] names = { "recipe", "pai", "collect", "mofang", "goods" };
		for (int i = 0; i < names.length; i++)
			if (names[i].equals(type))
				type = String.valueOf(i + 1);
		String id = ad.subid;
		Intent intent = null;
		if (type.equals("1") && StringUtils.isNumeric(id)) {
			intent = new Intent(activity, RecipeDetailActivity.class);
			intent.putExtra("id", Integer.parseInt(id));
		} else if (type.equals("2") && !StringUtils.isEmpty(id)) {
			intent = new Intent(activity, PaiDetailsActivity.class);
			intent.putExtra("pai_id", id);
		} else if (type.equals("3") && !StringUtils.isEmpty(id)) {
			intent = new Intent(activity, CollectRecipeActivity.class);
			intent.putExtra("collection_id", id);
		} else if (type.equals("4") && !StringUtils.isEmpty(id)) {
			intent = new Intent(activity, MofangDetailsActivity02.class);
			intent.putExtra("mfid", id);
		} else if (type.equals("5") && !StringUtils.isEmpty(id)) {
			intent = new Intent(activity, ShoppingGoodsDetailsActivity.class);
			intent.putExtra("id", id);
		} else {
			String url = !StringUtils.isEmpty(ad.wapurl) ? ad.wapurl : ad.url;
			if (StringUtils.isEmpty(url))
				return;
			intent = new Intent(activity, WebActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("title", ad.subject);
		}
		activity.startActivity(intent);
	}

	public static void openAd(Activity activity, Admagic_home ad) {
		open(activity, ad);
	}

	/** Whether the new list differs from the shown one (by the ads' ids and pictures, in order). */
	public static boolean isChanged(List<Admagic_home> shown, List<Admagic_home> fresh) {
		if (shown == null || fresh == null || shown.size() != fresh.size())
			return true;
		for (int i = 0; i < shown.size(); i++) {
			Admagic_home a = shown.get(i), b = fresh.get(i);
			if (!StringUtils.nullToEmpty(a.adid).equals(StringUtils.nullToEmpty(b.adid))
					|| !StringUtils.nullToEmpty(a.pic).equals(StringUtils.nullToEmpty(b.pic)))
				return true;
		}
		return false;
	}

	/** A row of the notice switcher: one line of text, centred vertically. */
	public View makeSwitcherView(Context context) {
		TextView text = new TextView(context);
		text.setSingleLine(true);
		text.setTextColor(Color.DKGRAY);
		text.setTextSize(14);
		text.setGravity(Gravity.CENTER_VERTICAL);
		text.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		return text;
	}

	public void saveRecommend(Context context, String json) {
		put(context, "recommend", json);
	}

	public String loadRecommend(Context context) {
		return get(context, "recommend");
	}

	public void saveIngredients(Context context, String json) {
		put(context, "ingredients", json);
	}

	public String loadIngredients(Context context) {
		return get(context, "ingredients");
	}

	public void saveCategoryTags(Context context, String json) {
		put(context, "tags", json);
	}

	public String loadCategoryTags(Context context) {
		return get(context, "tags");
	}

	private static void put(Context context, String key, String value) {
		if (context != null)
			context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	private static String get(Context context, String key) {
		return context == null ? "" : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
	}
}
