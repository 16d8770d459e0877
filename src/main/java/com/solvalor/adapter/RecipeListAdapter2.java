package com.solvalor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qq.e.ads.nativ.NativeExpressADView;
import com.solvalor.bean.RecipeItemData;

import java.util.List;

/**
 * Recipes of a menu or a comment list as big cards, with ad rows: RecipeCardAdapter's rows; the
 * menu owner opens a recipe's menu by a long press on its row.
 */
public class RecipeListAdapter2 extends RecipeCardAdapter {

	/** Told which recipe's menu to open. */
	public interface RecipeClickListener {
		void onClick(int position);
	}

	private RecipeClickListener menuListener;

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

	public void setOnMenuClickListener(RecipeClickListener listener) {
		menuListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		if (menuListener != null && parent instanceof ListView) {
			final ListView listView = (ListView) parent;
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> p, View v, int pos, long id) {
					int index = pos - listView.getHeaderViewsCount();
					if (index < 0 || index >= list.size() || list.get(index).tencentAdAddTime != null) return false;
					menuListener.onClick(index);
					return true;
				}
			});
		}
		return view;
	}
}
