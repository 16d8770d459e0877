/*
 * Binds favorited-item records to list rows. Records that carry banner data render as a
 * BannerView, and all other records inflate a recipe row held by a ViewHolder. The adapter keeps
 * the caller's list reference, so the edits addCollect makes to a record appear on the next
 * getView once notifyDataSetChanged runs. Both row kinds share one recycling path: a recycled
 * BannerView is refreshed for a banner record but replaced by a fresh inflate for a recipe record.
 */
package com.solvalor.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.MSCApp;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.BannerData;
import com.solvalor.widget.BannerView;

import java.util.List;

public class FavCollectAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	Context context;
	List<UserFavCollectInfo> mList;
	MSCApp app;

	/**
	 * mList is stored by reference, not copied, and getCount indexes it without a null check, so a
	 * null list throws on the first count.
	 */
	public FavCollectAdapter(Context context, List<UserFavCollectInfo> mList, boolean isMe) {
		this.mList = mList;
		this.context = context;
		app = (MSCApp) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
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

	/**
	 * Counts a collect at most once per record. Out-of-range positions, null records, banner
	 * records and records whose isfav is already "1" are ignored. collnum is parsed as a decimal
	 * integer, so "7" becomes "8"; a non-numeric collnum throws NumberFormatException before isfav
	 * is set.
	 */
	public void addCollect(int position) {
		if (position < 0 || mList == null || position >= mList.size())
			return;
		UserFavCollectInfo item = mList.get(position);
		if (item == null || item.banner_data != null)
			return;
		// Prefixing "" turns a null isfav into the string "null", so the comparison needs no
		// separate null test.
		if ("1".equals("" + item.isfav))
			return;
		mList.get(position).collnum = "" + (Integer.parseInt("" + mList.get(position).collnum) + 1);
		mList.get(position).isfav = "" + "1";
		notifyDataSetChanged();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// fix() runs on every bind, before the banner check reads banner_data.
		final UserFavCollectInfo item = mList.get(position);
		item.fix();
		if (item.banner_data != null) {
			BannerView banner_view;
			// A recycled BannerView only needs its data refreshed. Any other convertView is a
			// recipe row, so a new BannerView is built and initialized instead.
			if (convertView != null && convertView instanceof BannerView) {
				banner_view = (BannerView) convertView;
				banner_view.refresh_data(context, item.banner_type, (BannerData) item.banner_data, false);
			} else {
				banner_view = new BannerView(context);
				banner_view.initialize(context, item.banner_type, (BannerData) item.banner_data, false, false);
			}
			return banner_view;
		}
		ViewHolder viewHolder;
		// A BannerView carries no ViewHolder tag, so it must not reach the getTag branch and is
		// replaced by a freshly inflated row.
		if (convertView == null || (convertView instanceof BannerView)) {
			convertView = inflater.inflate(R.layout.item_fav_recipe, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		UrlImageViewHelper.setUrlDrawable(viewHolder.img, item.cover, R.drawable.pai_defult_img);

		viewHolder.name.setText(item.subject + "");

		viewHolder.content.setText(item.message + "");

		// With a zero view count the read text is cleared and the collect text has no trailing
		// comma.
		if (StringUtils.toNumberString(item.viewnum).equals("0")) {
			viewHolder.commentCount.setText("");
			viewHolder.collectionCount.setText(StringUtils.toNumberString(item.collnum) + "个收藏");
		} else {
			viewHolder.commentCount.setText(StringUtils.toNumberString(item.viewnum) + "次阅读");
			viewHolder.collectionCount.setText(StringUtils.toNumberString(item.collnum) + "个收藏,");
		}
		return convertView;
	}

	class ViewHolder {
		public TextView name;
		public ImageView img;
		public TextView content;
		public TextView collectionCount;
		public TextView commentCount;

		/**
		 * The time and comment-count views are hidden once, at inflate time. collectionCount is
		 * looked up by the like-count id and commentCount by the collection-count id, so getView's
		 * collect text lands in the like-count view and the read text in the collection-count
		 * view.
		 */
		ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.item_fav_recipe_img);
			name = view.findViewById(R.id.item_fav_recipe_name);
			view.findViewById(R.id.item_fav_recipe_time).setVisibility(View.GONE);
			content = view.findViewById(R.id.item_fav_recipe_message);
			view.findViewById(R.id.item_fav_recipe_commentCount).setVisibility(View.GONE);

			collectionCount = view.findViewById(R.id.item_fav_recipe_likeCount);
			commentCount = view.findViewById(R.id.item_fav_recipe_collectionCount);
		}

	}
}
