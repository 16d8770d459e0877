/*
 * Shows a list of categories as a grid of plain text cells built entirely in code, with no layout
 * file. The grid asks getCount and getView for each cell and hands back earlier cells for reuse.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solvalor.sdk.category.CategoryInfo;

import java.util.List;

/** A grid of categories, one cell with its name each (the grid's screen builds its views in code too). */
public class CategoryGridAdapter extends BaseAdapter {

	private final Context context;
	private final List<CategoryInfo> categories;

	public CategoryGridAdapter(Context context, List<CategoryInfo> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells instead of failing.
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a recycled TextView is reused; any other view passed back is ignored and a fresh
		// cell is built.
		TextView cell = convertView instanceof TextView ? (TextView) convertView : null;
		if (cell == null) {
			cell = new TextView(context);
			// Converts 40 dip to pixels for this screen's density; at a density of 2.0 this gives
			// 80 px.
			int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
			cell.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
			cell.setGravity(Gravity.CENTER);
			cell.setSingleLine(true);
			cell.setTextColor(0xff333333);
			cell.setBackgroundColor(0xfff2f2f2);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
		CategoryInfo info = categories.get(position);
		// Falls back to subject when name is null; when both are null the cell shows no text.
		cell.setText(info.name != null ? info.name : info.subject);
		return cell;
	}
}
