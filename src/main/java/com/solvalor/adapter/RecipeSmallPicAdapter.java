/*
 * Shows RecipeItemData entries in the small-picture layout item_fav_recipe, using the same three
 * row kinds as the large-picture list: a BaiduAdManager ad view, a BannerView for banner data, or
 * a recipe row with cover, title and text. A draft mode set through set_isDraft replaces the
 * ingredient line and counts with a note or message chosen by the state id. addLike and addCollect
 * update the shared list in place and then refresh the list.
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
import com.solvalor.bean.RecipeItemData;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.BaiduAdManager;
import com.solvalor.utils.BannerData;
import com.solvalor.widget.BannerView;

import java.util.List;

/**
 * 用于菜谱小图模式显示
 * 
 */
public class RecipeSmallPicAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	List<RecipeItemData> mList;
	Context _context = null;

	/**
	 * Draft mode and its state id. When draft mode is on, set_isDraft must be given a non-null id,
	 * because getView calls equals on it.
	 */
	private boolean _isDraft = false;
	private String _stateId = "";
	public void set_isDraft(boolean isDraft, String stateId) {
		_isDraft = isDraft;
		_stateId = stateId;
	}

	/**
	 * This field is static, so the value passed to the three-argument constructor is shared by
	 * every instance of this adapter.
	 */
	private static boolean hasHeartIcon = true;

	public RecipeSmallPicAdapter(Context context, List<RecipeItemData> list) {
		mList = list;
		inflater = LayoutInflater.from(context);
		_context = context;
	}

	public RecipeSmallPicAdapter(Context context, List<RecipeItemData> list, boolean showHeartIcon) {
		mList = list;
		inflater = LayoutInflater.from(context);
		_context = context;
		hasHeartIcon = showHeartIcon;
	}

	private BaiduAdManager.BAIDUAD_ID _adid;

	public void setBaiduAdid(BaiduAdManager.BAIDUAD_ID adid) {
		_adid = adid;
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

	public void addLike(int position) {
		if (position < 0 || mList == null || position >= mList.size()) {
			return;
		}
		RecipeItemData it = mList.get(position);
		if (it == null || it.banner_data != null) {/* banner */
			return;
		}
		// A null islike becomes "null" after the prefix and counts as not liked. likenum "9"
		// becomes "10", while a null or non-numeric likenum makes parseInt throw
		// NumberFormatException.
		if ("1".equals("" + it.islike)) {
			return;
		}
		mList.get(position).likenum = "" + (Integer.parseInt("" + mList.get(position).likenum) + 1);
		mList.get(position).islike = "1";
		RecipeSmallPicAdapter.this.notifyDataSetChanged();
	}

	public void addCollect(int position) {
		if (position < 0 || mList == null || position >= mList.size()) {
			return;
		}
		RecipeItemData it = mList.get(position);
		if (it == null || it.banner_data != null) {/* banner */
			return;
		}
		if ("1".equals("" + it.isfav)) {
			return;
		}
		mList.get(position).collnum = "" + (Integer.parseInt("" + mList.get(position).collnum) + 1);
		mList.get(position).isfav = "1";
		RecipeSmallPicAdapter.this.notifyDataSetChanged();
	}

	/**
	 * Holds the entry bound by the latest getView call. Each call overwrites it, and on the ad
	 * fallback path it points at the previous entry.
	 */
	private RecipeItemData item;

	public View getView(int position, View convertView, ViewGroup parent) {
		item = mList.get(position);
		item.fix();
		View view = null;
		if (item.baiduAd_data != null) {
			view = null;
			try {
				view = BaiduAdManager.instance().makeAdView(_adid, item.baiduAd_data);
			} catch(Exception exc) {
				exc.printStackTrace();
			}
			if (view != null) {
				return view;
			}
			// When ad data is present but no ad view can be built, the row shows the previous item
			// instead, or an empty view at the top of the list.
			if (position == 0) {
				return new View(_context);
			}
			item = mList.get(position - 1);
		}

		// Views with no id are never reused here; a fresh banner or row is built instead.
		if (convertView != null && convertView.getId() == -1) {
			convertView = null;
		}

		if (item.banner_data != null) {
			BannerView banner = null;
			if (convertView != null && (convertView instanceof BannerView)) {
				banner = (BannerView) convertView;
				banner.refresh_data(_context, item.banner_type, (BannerData) item.banner_data, false);
			} else {
				banner = new BannerView(_context);
				int item_height = BannerView.calc_item_height(_context, (BannerData) item.banner_data);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, item_height);
				banner.setLayoutParams(lp);
				banner.initialize(_context, item.banner_type, (BannerData) item.banner_data, false, false);
			}
			view = banner;
		} else {
			ViewHolder holder = null;
			// A recycled BannerView has no ViewHolder tag, so a newly inflated recipe row replaces
			// it.
			if (convertView == null || (convertView instanceof BannerView)) {
				convertView = inflater.inflate(R.layout.item_fav_recipe, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.name.setText(item.title + "");
			// The time view is hidden on every bind, so it never shows in this list.
			holder.time.setVisibility(View.GONE);
			if (_isDraft) {// 我的草稿
				holder.collectionCount.setVisibility(View.GONE);
				holder.commentCount.setVisibility(View.GONE);
				// State "-2" shows the note after a reason label. State "0" shows the message only
				// when it is non-empty. Every other state clears the text, so a recycled row keeps
				// no old content.
				if (_stateId.equals("-2")) {
					holder.content.setText("原因：" + item.note);
				} else if (_stateId.equals("0") && !StringUtils.isEmpty(item.message)) {
					holder.content.setText(item.message);
				} else {
					holder.content.setText("");
				}
			} else {
				holder.content.setText(item.mainingredient);

				// When toNumberString(viewnum) yields "0", the trailing comma and the second field
				// are dropped; otherwise both the collect count and the view count are shown.
				if (StringUtils.toNumberString(item.viewnum).equals("0")) {
					holder.collectionCount.setText(StringUtils.toNumberString(item.collnum) + "个收藏");
					holder.commentCount.setText("");
				} else {
					holder.collectionCount.setText(StringUtils.toNumberString(item.collnum) + "个收藏,");
					holder.commentCount.setText(StringUtils.toNumberString(item.viewnum) + "次阅读");
				}
			}
			UrlImageViewHelper.setUrlDrawable(holder.img, item.fcover, R.drawable.pai_defult_img);

			view = convertView;
		}
		return view;
	}

	private static class ViewHolder {
		public ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.item_fav_recipe_img);
			name = (TextView) view.findViewById(R.id.item_fav_recipe_name);
			time = (TextView) view.findViewById(R.id.item_fav_recipe_time);
			content = (TextView) view.findViewById(R.id.item_fav_recipe_message);
			likeCount = (ImageView) view.findViewById(R.id.item_fav_recipe_commentCount);
			collectionCount = (TextView) view.findViewById(R.id.item_fav_recipe_likeCount);
			commentCount = (TextView) view.findViewById(R.id.item_fav_recipe_collectionCount);
			// The heart image is hidden once here, and getView never shows it again.
			likeCount.setVisibility(View.GONE);
		}

		public ImageView img;
		public TextView name;
		public TextView time;
		public TextView content;
		public ImageView likeCount;
		public TextView collectionCount;
		public TextView commentCount;
	}
}
