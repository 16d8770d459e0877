package com.solvalor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.solvalor.activity.RecipeListActivity;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.util.List;

/**
 * The category page's parts: the fixed "recommend" entries (their order is the page's click
 * order), and the category sections from the server, each a title over rows of its
 * sub-categories; a sub-category opens its recipe list.
 */
public class CategoryFragmentHelper {

	private static final String[] RECOMMEND = { "菜谱排行榜", "家常菜", "所有菜谱", "视频专区", "烘焙专区", "亲子专区" };
	private static CategoryFragmentHelper instance;

	public static CategoryFragmentHelper getInstance() {
		if (instance == null)
			instance = new CategoryFragmentHelper();
		return instance;
	}

	public BaseAdapter getRecommendAdapter(Activity activity) {
		return new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, RECOMMEND);
	}

	/**
	 * Adds a section per category of the list ({name, child: [{id, name, type}]}, or as the server
	 * sends them: {tagname, categorylist: [...]}, {category, childs: [...]}) to the container; false
	 * when there was nothing to add.
	 */
	public boolean fillCategoryViews(final Activity activity, ViewGroup container, List<?> categories, boolean ingredient) {
		if (activity == null || container == null || categories == null || categories.isEmpty())
			return false;
		container.removeAllViews();
		int pad = UiUtils.dip2px(activity, 10);
		for (Object o : categories) {
			if (!(o instanceof JSONObject))
				continue;
			JSONObject category = (JSONObject) o;
			TextView title = new TextView(activity);
			title.setText(name(category));
			title.setTextSize(16);
			title.setTextColor(Color.BLACK);
			title.setPadding(pad, pad, pad, pad / 2);
			container.addView(title);
			JSONArray children = category.getJSONArray("child");
			if (children == null)
				children = category.getJSONArray("list");
			if (children == null)
				children = category.getJSONArray(ingredient ? "childs" : "categorylist");
			if (children == null)
				continue;
			LinearLayout row = null;
			for (int i = 0; i < children.size(); i++) {
				if (i % 4 == 0) {
					row = new LinearLayout(activity);
					row.setOrientation(LinearLayout.HORIZONTAL);
					container.addView(row);
				}
				final JSONObject child = children.getJSONObject(i);
				TextView cell = new TextView(activity);
				cell.setText(name(child));
				cell.setPadding(pad, pad / 2, pad, pad / 2);
				cell.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, RecipeListActivity.class);
						intent.putExtra("id", StringUtils.toInt(child.getString("id"), 0));
						intent.putExtra("title", name(child));
						intent.putExtra("type", StringUtils.toInt(child.getString("type"), ingredient ? 5 : 4));
						activity.startActivity(intent);
					}
				});
				row.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
		}
		return container.getChildCount() > 0;
	}

	private static String name(JSONObject o) {
		String n = o.getString("name");
		if (StringUtils.isEmpty(n))
			n = o.getString("title");
		if (StringUtils.isEmpty(n))
			n = o.getString(o.containsKey("tagname") ? "tagname" : "category");
		return StringUtils.nullToEmpty(n);
	}
}
