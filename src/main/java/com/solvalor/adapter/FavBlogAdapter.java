/*
 * Lists blog entries. An entry with non-null banner_data is drawn as a BannerView, and any other
 * entry as an item_fav_recipe row showing cover, subject, date, message, view count and collect
 * count. Both kinds share one convertView slot: a BannerView is reused only for banner entries,
 * and a fresh row is inflated when a normal entry receives one. addLike and addCollect raise
 * counters locally on normal entries and refresh the list. hasHeartIcon decides whether the like
 * icon is hidden in new rows and whether its selected state is set on bind.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.BlogItemData;
import com.solvalor.core.MSCApp;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.BannerData;
import com.solvalor.widget.BannerView;

import java.util.List;

public class FavBlogAdapter extends BaseAdapter {

	List<BlogItemData> mList;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held per instance. The two-argument constructor keeps the default of true.
	 */
	private boolean hasHeartIcon = true;
	/**
	 * The cast requires the application object to be an MSCApp.
	 */
	MSCApp app;

	public FavBlogAdapter(Context context, List<BlogItemData> mList) {
		this.mList = mList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		app = (MSCApp) context.getApplicationContext();
	}
	
	public FavBlogAdapter(Context context, List<BlogItemData> mList, boolean hasHeart) {
		this.mList = mList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		app = (MSCApp) context.getApplicationContext();
		hasHeartIcon = hasHeart;
	}

	@Override
	public int getCount() {
		// There is no null check here, so the list passed in must be non-null.
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addLike(int position) {
		// Out-of-range positions, null items and banner entries leave everything unchanged.
		if (position < 0 || mList == null || position >= mList.size()) {
			return;
		}
		BlogItemData blog_item = mList.get(position);
		if (blog_item == null || blog_item.banner_data != null) {
			return;
		}
		final String YES_LIKE_VALUE = "1";
		// Prefixing "" turns null into "null", which never equals "1". Example: likenum "12"
		// becomes "13" and islike becomes "1". A likenum that does not parse, including null,
		// makes parseInt throw NumberFormatException.
		if (!YES_LIKE_VALUE.equals("" + blog_item.islike)) {
			mList.get(position).likenum = "" + ((Integer.parseInt("" + mList.get(position).likenum)) + 1);
			mList.get(position).islike = "1";
			notifyDataSetChanged();
		}
	}

	public void addCollect(int position) {
		if (position < 0 || mList == null || position >= mList.size()) {
			return;
		}
		BlogItemData blog_item = mList.get(position);
		if (blog_item == null || blog_item.banner_data != null) {
			return;
		}
		final String YES_FAV_VALUE = "1";
		// Once isfav is "1", later calls skip the increment, so the count is raised at most once
		// per item.
		if (!YES_FAV_VALUE.equals("" + blog_item.isfav)) {
			mList.get(position).collnum = "" + ((Integer.parseInt("" + mList.get(position).collnum)) + 1);
			mList.get(position).isfav = "1";
			notifyDataSetChanged();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlogItemData blog_item = mList.get(position);
		// fix() runs before the banner check, for both kinds of entry.
		blog_item.fix();

		if (blog_item.banner_data != null) {
			BannerView bannerView;
			if (convertView != null && convertView instanceof BannerView) {
				bannerView = (BannerView) convertView;
				bannerView.refresh_data(context, blog_item.banner_type, (BannerData) blog_item.banner_data, false);
			} else {
				bannerView = new BannerView(context);
				// The height comes from the banner data and is set as AbsListView params, because
				// the view is a direct list child.
				int item_height = BannerView.calc_item_height(context, (BannerData) blog_item.banner_data);
				AbsListView.LayoutParams abs_layout_params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, item_height);
				bannerView.setLayoutParams(abs_layout_params);

				bannerView.initialize(context, blog_item.banner_type, (BannerData) blog_item.banner_data, false, false);
			}
			return bannerView;
		}

		ViewHolder vHolder;
		// A recycled BannerView has no ViewHolder tag, so a normal row is inflated in its place.
		if (convertView == null || convertView instanceof BannerView) {
			convertView = inflater.inflate(R.layout.item_fav_recipe, null);
			vHolder = new ViewHolder(convertView);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches so a recycled row does not keep the previous entry's
		// cover or hidden state.
		if (StringUtils.isEmpty(blog_item.plug_cover)) {
			vHolder.img.setVisibility(View.GONE);
		} else {
			vHolder.img.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable(vHolder.img, blog_item.plug_cover, R.drawable.recipe_defult_img);
		}
		// Appending "" shows a null subject or message as the text "null".
		vHolder.name.setText(blog_item.subject + "");
		vHolder.time.setText(String.valueOf(blog_item.dateline));
		vHolder.content.setText(blog_item.message + "");
		vHolder.commentCount.setText(StringUtils.toNumberString(blog_item.viewnum) + "次阅读");
		vHolder.collectionCount.setText(StringUtils.toNumberString(blog_item.collnum) + "个收藏");
		// When false, the selected state is left alone; the icon was already hidden when the
		// holder was created.
		if (hasHeartIcon) {
			final String YES_LIKE_VALUE = "1";
			vHolder.likeCount.setSelected(YES_LIKE_VALUE.equals("" + blog_item.islike));
		}

		return convertView;
	}

	class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView time;
		public TextView content;
		public ImageView likeCount;
		public TextView collectionCount;
		public TextView commentCount;

		ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.item_fav_recipe_img);
			name = (TextView) view.findViewById(R.id.item_fav_recipe_name);
			time = (TextView) view.findViewById(R.id.item_fav_recipe_time);
			content = (TextView) view.findViewById(R.id.item_fav_recipe_message);
			likeCount = (ImageView) view.findViewById(R.id.item_fav_recipe_commentCount);
			collectionCount = (TextView) view.findViewById(R.id.item_fav_recipe_likeCount);
			commentCount = (TextView) view.findViewById(R.id.item_fav_recipe_collectionCount);
			// Reads the outer adapter's hasHeartIcon once, when the holder is created.
			if (!hasHeartIcon) {
				likeCount.setVisibility(View.GONE);
			}
		}
	}
}
