/*
 * Shows ingredient search results in the item_fav_recipe layout, with each row's name and summary
 * parsed as HTML and an image loaded from the item's imgs URL. The view holder adapts the shared
 * layout once at creation: the message allows up to two lines and the comment-count and time views
 * are hidden. As a result, getView only has to set the name, text and image.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.IngredintSearchItem;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.widget.BannerView;

import java.util.List;

/**
 * 用于食材搜索结果显示
 * 
 */
public class SearchIngredintAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<IngredintSearchItem> mList;
	/**
	 * This field is static and set to the application context, so every instance shares the most
	 * recently stored one and no Activity is held.
	 */
	private static Context _context = null;

	public SearchIngredintAdapter(Context context, List<IngredintSearchItem> list) {
		mList = list;
		inflater = LayoutInflater.from(context);
		_context = context.getApplicationContext();
	}

	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		IngredintSearchItem item = mList.get(position);

		ViewHolder holder = null;
		// A recycled BannerView is not reused as a row; any other recycled view is expected to
		// carry a ViewHolder tag.
		if (convertView == null || (convertView instanceof BannerView)) {
			convertView = inflater.inflate(R.layout.item_fav_recipe, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Html.fromHtml turns markup in the name and summary into styled text, so the tags are not
		// shown.
		holder.name.setText(Html.fromHtml(item.name));
		holder.content.setText(Html.fromHtml(item.summary));
		UrlImageViewHelper.setUrlDrawable(holder.img, item.imgs, R.drawable.recipe_defult_img);
		return convertView;
	}

	private static class ViewHolder {
		public ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.item_fav_recipe_img);
			name = (TextView) view.findViewById(R.id.item_fav_recipe_name);
			content = (TextView) view.findViewById(R.id.item_fav_recipe_message);
			content.setSingleLine(false);
			content.setMaxLines(2);
			view.findViewById(R.id.item_fav_recipe_commentCount).setVisibility(View.GONE);
			view.findViewById(R.id.item_fav_recipe_time).setVisibility(View.GONE);
		}

		public ImageView img;
		public TextView name;
		public TextView content;
	}
}
