/*
 * Feeds a list of RecipeItemData into large-picture rows, where each entry becomes one of three
 * row kinds: an ad view built by BaiduAdManager when it carries ad data, a BannerView when it
 * carries banner data, or an item_recipe_bigpic row with cover, avatar, title, author and counts.
 * The screen width read in the constructor drives the image and avatar sizing in fixBlogItemView.
 * addLike, addCollect and showDateline change the shared list or the display mode and then call
 * notifyDataSetChanged so the list rebinds.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.UserCenterActivity;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.utils.BaiduAdManager;
import com.solvalor.utils.BannerData;
import com.solvalor.widget.BannerView;
import com.solvalor.widget.CircleImageView;

import java.util.List;

public class RecipeBigPicAdapter extends BaseAdapter {

	Context mContext;
	List<RecipeItemData> list;
	private int screenW;
	private boolean isShowTimer = false;

	private LayoutInflater inFlater;

	public RecipeBigPicAdapter(Context context, List<RecipeItemData> ls) {
		this.mContext = context;
		this.inFlater = LayoutInflater.from(mContext);
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		screenW = outMetrics.widthPixels;
		list = ls;
	}

	/**
	 * Ad slot passed to makeAdView for ad rows; it stays null until setBaiduAdid is called.
	 */
	private BaiduAdManager.BAIDUAD_ID _adid;

	public void setBaiduAdid(BaiduAdManager.BAIDUAD_ID adid) {
		_adid = adid;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void addLike(int position) {
		if (position < 0 || list == null || position >= list.size()) {
			return;
		}
		RecipeItemData it = list.get(position);
		// Null entries and banner entries carry no like state and are skipped.
		if (it == null || it.banner_data != null) {/* banner */
			return;
		}
		// Prefixing "" turns a null flag into the string "null", so a null islike counts as not
		// liked instead of throwing.
		if ("1".equals("" + it.islike)) {
			return;
		}
		list.get(position).islike = "1";
		RecipeBigPicAdapter.this.notifyDataSetChanged();
	}

	public void addCollect(int position) {
		if (position < 0 || list == null || position >= list.size()) {
			return;
		}
		RecipeItemData it = list.get(position);
		if (it == null || it.banner_data != null) {/* banner */
			return;
		}
		if ("1".equals("" + it.isfav)) {
			return;
		}
		// For example, collnum "4" becomes "5"; a null collnum becomes "null" after the prefix and
		// makes parseInt throw NumberFormatException.
		list.get(position).collnum = "" + (Integer.parseInt("" + list.get(position).collnum) + 1);
		list.get(position).isfav = "1";
		RecipeBigPicAdapter.this.notifyDataSetChanged();
	}

	/* 大图模式下显示时间 */
	public void showDateline(boolean show) {
		isShowTimer = show;
		RecipeBigPicAdapter.this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		RecipeItemData it = list.get(position);
		it.fix();
		// When ad data is present but no ad view can be built, the row falls back to showing the
		// item just before it, or to an empty row when there is no item before it.
		if (it.baiduAd_data != null) {
			view = null;
			try {
				view = BaiduAdManager.instance().makeAdView(_adid, it.baiduAd_data);
			} catch(Exception exc) {
				exc.printStackTrace();
			}
			if (view != null) {
				return view;
			}
			if (position == 0) {
				return new View(mContext);
			}
			it = list.get(position - 1);
		}

		// A recycled view with no id (View.NO_ID) is not reused, and a fresh banner or row is
		// built instead.
		if (convertView != null && convertView.getId() == -1) {
			convertView = null;
		}

		if (it.banner_data != null) {
			BannerView banner = null;
			// A recycled BannerView is refreshed with the new banner data; otherwise a new one is
			// created at full width, with its height taken from calc_item_height.
			if (convertView != null && (convertView instanceof BannerView)) {
				banner = (BannerView) convertView;
				banner.refresh_data(mContext, it.banner_type, (BannerData) it.banner_data, false);
			} else {
				banner = new BannerView(mContext);
				int item_height = BannerView.calc_item_height(mContext, (BannerData) it.banner_data);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, item_height);
				banner.setLayoutParams(lp);
				banner.initialize(mContext, it.banner_type, (BannerData) it.banner_data, false, false);
			}
			view = banner;
		} else {
			VHolder vHolder = null;
			// A recycled BannerView holds no VHolder tag, so a recipe row is inflated in its
			// place.
			if (convertView == null || (convertView instanceof BannerView)) {
				convertView = inFlater.inflate(R.layout.item_recipe_bigpic, null);
				vHolder = new VHolder(convertView);
				convertView.setTag(vHolder);
			} else {
				vHolder = (VHolder) convertView.getTag();
			}

			// Sizing is applied again on every bind, in addition to the call made by the VHolder
			// constructor.
			fixBlogItemView(vHolder);

			// If loading the cover throws, the default big picture is shown, so the exception
			// never reaches the list.
			try {
				UrlImageViewHelper.setUrlDrawable(vHolder.bigPic, it.fcover, R.drawable.bigpic_default);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
				vHolder.bigPic.setImageResource(R.drawable.bigpic_default);
			} catch (Exception ex) {
				ex.printStackTrace();
				vHolder.bigPic.setImageResource(R.drawable.bigpic_default);
			}

			UrlImageViewHelper.setUrlDrawable(vHolder.icon, it.avatar, R.drawable.person_icon);
			vHolder.title.setText(it.title);
			vHolder.userName.setText(it.username + "   ");
			// In dateline mode the collect-count view shows the date and the view-count view
			// becomes INVISIBLE, which keeps its space in the layout.
			if (isShowTimer) {
				vHolder.collnum.setText(it.dateline);
				vHolder.viewnum.setVisibility(View.INVISIBLE);
			} else {
				vHolder.viewnum.setVisibility(View.VISIBLE);
				vHolder.collnum.setText(StringUtils.toNumberString(it.collnum) + "个收藏  ,");
				vHolder.viewnum.setText(StringUtils.toNumberString(it.viewnum) + "次阅读");
			}

			// The uid is captured at each bind, so tapping the avatar of a recycled row opens the
			// user of the item that row currently shows.
			final String uid = it.uid;
			vHolder.icon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(mContext, UserCenterActivity.class);
					intent.putExtra("uid", uid);
					mContext.startActivity(intent);
				}
			});

			view = convertView;
		}
		return view;
	}

	/**
	 * Caches the child views of item_recipe_bigpic; its constructor also calls fixBlogItemView, so
	 * a newly inflated row is sized before its first bind.
	 */
	class VHolder {
		public VHolder(View view) {
			bigPic = (ImageView) view.findViewById(R.id.item_recipe_bigpic_bigimg);
			icon = (CircleImageView) view.findViewById(R.id.item_recipe_bigpic_icon);
			title = (TextView) view.findViewById(R.id.item_recipe_bigpic_title);
			userName = (TextView) view.findViewById(R.id.item_recipe_bigpic_username);
			collnum = (TextView) view.findViewById(R.id.item_recipe_bigpic_collnum);
			viewnum = (TextView) view.findViewById(R.id.item_recipe_bigpic_viewnum);

			fixBlogItemView(this);
		}

		public ImageView bigPic;
		public CircleImageView icon;
		public TextView title;
		public TextView userName;
		public TextView collnum;
		public TextView viewnum;
	}

	public void fixBlogItemView(VHolder vHolder) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vHolder.bigPic.getLayoutParams();
		// The cover takes the full screen width and three quarters of it in height, with negative
		// top and bottom padding of one eighth. For a 1080 px width, v is 135, the height is 810
		// and the padding is -135.
		final int v = screenW / 8;
		lp.height = v * 6;
		lp.width = screenW;
		vHolder.bigPic.setLayoutParams(lp);
		vHolder.bigPic.setPadding(0, -v, 0, -v);

		RelativeLayout.LayoutParams icPr = (RelativeLayout.LayoutParams) vHolder.icon.getLayoutParams();
		// The avatar is placed 25 dp above the bottom edge of the cover: with a 1080 px width, the
		// top margin is 810 px minus 25 dp converted to pixels.
		icPr.topMargin = screenW / 4 * 3 - AndroidUtils.dipTopx(mContext, 25.0F);
		vHolder.icon.setLayoutParams(icPr);

	}
}
