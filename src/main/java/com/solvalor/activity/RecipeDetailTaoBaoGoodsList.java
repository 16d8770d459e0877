/*
 * Shows recommended goods for one recipe in a grid. onCreate needs non-empty "id" and "title"
 * extras, lays out the page, then asks for recommendations under scene "1002". A non-empty
 * recommendation list goes to showGoods. An empty or missing list switches to loadZhenGoods, which
 * fills the same grid through ZhenGoodsAdapter. A failure in either request shows a retry view
 * that repeats the same request. Grid clicks open the item through BuyNavigator or in
 * ShoppingGoodsDetailsActivity, and the banner buttons and the "more" link are handled in onClick.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.AliRecommentResult;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BuyNavigator;
import com.solvalor.utils.GlideHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜谱详情--淘宝商品列表推荐
 */
public class RecipeDetailTaoBaoGoodsList extends BaseActivity {

	private GridView goodsGridView;
	/**
	 * Holds this activity so the anonymous callbacks and adapters can pass it as a context.
	 */
	private BaseActivity activity;
	private String recipeId;
	private String recipeTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing or empty id or title closes the page before any layout is set, so no request
		// is ever made for it.
		recipeId = getIntent().getStringExtra("id");
		if (StringUtils.isEmpty(recipeId)) {
			this.finish();
			return;
		}
		recipeTitle = getIntent().getStringExtra("title");
		if (StringUtils.isEmpty(recipeTitle)) {
			this.finish();
			return;
		}
		activity = this;
		setContentView(R.layout.lay_recipe_detail_taobaogoods);
		TextView moreTextView = (TextView) findViewById(R.id.recipe_detail_taobaogoods_more);
		// The link is sized to three fifths of the screen width. For example, a screenWidth of
		// 1080 gives 1080 * 3 / 5 = 648 px.
		moreTextView.getLayoutParams().width = screenWidth * 3 / 5;
		moreTextView.requestLayout();
		moreTextView.setOnClickListener(this);
		goodsGridView = (GridView) findViewById(R.id.recipe_detail_taobaogoods_gridview);
		loadRecommend("1002", recipeId, recipeTitle);
	}

	/**
	 * Wraps each recommendation item and installs the click listener and an adapter over that
	 * list. Both read the same captured list by grid position.
	 */
	private void showGoods(final AliRecommentResult alirecommend) {
		final ArrayList<ShoppingGoodsDetailsActivity.MaybeLike_BaiChuan> items = new ArrayList<>();
		for (AliRecommentResult.AliRecommentResult_Item item : alirecommend.result) {
			// MaybeLike_BaiChuan is an inner class of ShoppingGoodsDetailsActivity, so a new
			// instance of that activity is built here as its enclosing instance. The item goes in
			// with null as the first argument.
			items.add(new ShoppingGoodsDetailsActivity().new MaybeLike_BaiChuan(null, item));
		}
		// 淘宝宝贝点击事件
		goodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// pvid and scm come from the whole recommendation result, not from the clicked
				// item, so every item in the grid sends the same pair.
				BuyNavigator.openRecommendItem(activity, "-1", items.get(position).baichuan.itemId, "", "recipe", true, alirecommend.pvid, alirecommend.scm,
						"", "recipe_show_baichuan", true, null);
			}
		});
		goodsGridView.setAdapter(new BaseAdapter() {

			@Override
			public Object getItem(int position) {
				// Returns the position rather than the goods object. Callers here index the
				// captured list directly.
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public int getCount() { // 供显示到页面上的商品个数
				return items.size();
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				BaiChuanHolder holder;
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.item_goodsdetail_maybelike, null);
					holder = new BaiChuanHolder(convertView);
					convertView.setTag(holder);
				} else {
					holder = (BaiChuanHolder) convertView.getTag();
				}
				// The goods fields take priority when they are set. Otherwise the baichuan fields
				// are shown, and an entry with neither keeps whatever the recycled view last
				// showed.
				if (items.get(position).goods != null) {
					GlideHelper.loadImageSized(activity, items.get(position).goods.cpicurl, holder.image, holder.imageSize, holder.imageSize);

					holder.name.setText(items.get(position).goods.cname);
					holder.price.setText("￥" + items.get(position).goods.cprice);
				} else if (items.get(position).baichuan != null) {
					// The "http:" scheme is put in front of pic before the image is loaded.
					GlideHelper.loadImageSized(activity, "http:" + items.get(position).baichuan.pic, holder.image, holder.imageSize, holder.imageSize);

					holder.name.setText(items.get(position).baichuan.itemName);
					holder.price.setText("￥" + items.get(position).baichuan.getPrice());
				}

				return convertView;
			}
		});
	}

	@Override
	public void onBannerBack() {
		finish();
	}

	/**
	 * Caches the cell's views and sizes the image as a square. The size is computed once when the
	 * cell view is first inflated.
	 */
	private class BaiChuanHolder {
		public ImageView image;
		public TextView name;
		public TextView price;
		public int imageSize;

		public BaiChuanHolder(View root) {
			image = (ImageView) root.findViewById(R.id.item_goodsdetail_maybelike_img);
			name = (TextView) root.findViewById(R.id.item_goodsdetail_maybelike_text);
			price = (TextView) root.findViewById(R.id.item_goodsdetail_maybelike_price);

			LinearLayout.LayoutParams imgparams = (LinearLayout.LayoutParams) image.getLayoutParams();
			// Two columns share the screen width minus 30 dp. For example, a screenWidth of 1080
			// with dip2px returning 90 gives (1080 - 90) / 2 = 495 px per side, and the name text
			// is given the same width.
			imageSize = (screenWidth - UiUtils.dip2px(activity, 30)) / 2;
			imgparams.height = imageSize;
			imgparams.width = imageSize;
			image.setLayoutParams(imgparams);

			LinearLayout.LayoutParams txtparams = (LinearLayout.LayoutParams) name.getLayoutParams();
			txtparams.width = imageSize;
			name.setLayoutParams(txtparams);
		}
	}

	private class ZhenGoodsHolder {
		public ImageView image;
		public TextView name;
		public TextView price;
		public TextView buyButton;
		public int imageSize;

		public ZhenGoodsHolder(View root) {
			image = (ImageView) root.findViewById(R.id.item_goodsdetail_maybelike_img);
			name = (TextView) root.findViewById(R.id.item_goodsdetail_maybelike_text);
			price = (TextView) root.findViewById(R.id.item_goodsdetail_maybelike_price);
			buyButton = (TextView) root.findViewById(R.id.item_goodsdetail_maybelike_buy);
			// Unlike BaiChuanHolder, this holder makes the buy button visible on the shared item
			// layout.
			buyButton.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams imgparams = (LinearLayout.LayoutParams) image.getLayoutParams();
			imageSize = (screenWidth - UiUtils.dip2px(activity, 30)) / 2;
			imgparams.height = imageSize;
			imgparams.width = imageSize;
			image.setLayoutParams(imgparams);

			LinearLayout.LayoutParams txtparams = (LinearLayout.LayoutParams) name.getLayoutParams();
			txtparams.width = imageSize;
			name.setLayoutParams(txtparams);
		}

	}

	/**
	 * Binds the fallback goods list to the grid. Each cell gets its own buy handler for its
	 * position.
	 */
	private class ZhenGoodsAdapter extends BaseAdapter {

		private ArrayList<ZhenGoodsItemData> goodsList;

		public ZhenGoodsAdapter(ArrayList<ZhenGoodsItemData> data) {
			goodsList = data;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() { // 供显示到页面上的商品个数
			return goodsList.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ZhenGoodsHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_goodsdetail_maybelike, null);
				holder = new ZhenGoodsHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ZhenGoodsHolder) convertView.getTag();
			}

			// fix() runs on the item on every bind, before its picture, name and price are read.
			goodsList.get(position).fix();
			GlideHelper.loadImageCropped(activity, goodsList.get(position).cpicurl, holder.image, holder.imageSize, holder.imageSize, GlideHelper.CropType.centerCrop);

			holder.name.setText(goodsList.get(position).cname);
			holder.price.setText("￥" + goodsList.get(position).cprice);
			// A new listener is set on every bind, so a recycled cell's button always targets the
			// current position.
			holder.buyButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Logs the tap before opening the item, using its taobaokeid and cwapurl.
					MSCApp.trackEvent("珍选_购买点击", "珍选");
					BuyNavigator.openItem(activity, "-1", goodsList.get(position).taobaokeid, goodsList.get(position).cwapurl, "item", true,
							"", "", "", "info_show_baichuan", null);
				}
			});
			return convertView;
		}
	}

	private void loadRecommend(final String scene, final String sceneid, final String t) {
		// The loading state stays up until one of the callbacks replaces it.
		setStatusView(STATE_LOADING);
		ApiClient.getBaichuanRecommend(activity, scene, sceneid, t, false, new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				AliRecommentResult alirecommend = null;
				// The response is a map keyed by request name, and the recommendation result sits
				// under this key.
				alirecommend = (AliRecommentResult) (((HashMap) data).get("common_AlibabaBaichuanAppRecommendRequest"));
				// A null result, null list or empty list moves to loadZhenGoods without hiding the
				// loading view, since that method shows loading again itself.
				if (alirecommend == null || alirecommend.result == null || alirecommend.result.isEmpty()) {
					loadZhenGoods();
					return;
				}
				hideStatusView();
				showGoods(alirecommend);
			}

			@Override
			public void onFailure(int statusCode) {
				showRetryView(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The retry repeats the call with the same scene, id and title that were
						// captured here.
						loadRecommend(scene, sceneid, t);
					}
				});
			}
		});

	}

	private void loadZhenGoods() {
		setStatusView(STATE_LOADING);
		ApiClient.getIndexZhenGoodsList(activity, new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				// The status view is hidden before the data is checked, so each branch below sets
				// the state it needs.
				hideStatusView();
				HashMap map;
				map = (HashMap) data;
				// A null or empty map is routed to onFailure(99), which shows the retry view.
				if (!(map != null && !map.isEmpty())) {
					onFailure(99);
					return;
				}
				final ArrayList<ZhenGoodsItemData> goods = (ArrayList<ZhenGoodsItemData>) map.get("commodity_mGetIndexZhenGoodsList");
				// A missing or empty goods list shows the empty state with its text instead of an
				// empty grid.
				if (goods == null || goods.isEmpty()) {
					// 无数据
					setStatusView(STATE_EMPTY);
					setEmptyText("暂无数据！");
				} else {
					goodsGridView.setAdapter(new ZhenGoodsAdapter(goods));
					goodsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent goodsdetialsIntent = new Intent(activity, ShoppingGoodsDetailsActivity.class);
							// The goods cid is passed as the "id" extra of the details page.
							goodsdetialsIntent.putExtra("id", goods.get(position).cid);
							startActivity(goodsdetialsIntent);
						}
					});
				}
			}

			@Override
			public void onFailure(int statusCode) {
				showRetryView(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadZhenGoods();
					}
				});
			}
		});

	}

	/**
	 * Sets up the shared banner with its title and a right-hand button. Both that button and the
	 * back arrow are routed to onClick, which closes the page.
	 */
	protected boolean initBanner() {
		TextView titleTextView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backButton = (ImageView) findViewById(R.id.base_banner_back_left);
		backButton.setVisibility(View.VISIBLE);
		titleTextView.setVisibility(View.VISIBLE);
		titleTextView.setText("珍选");
		backButton.setOnClickListener(this);

		TextView bannerOptionButton = (TextView) findViewById(R.id.base_banner_text_right);
		bannerOptionButton.setTextSize(16);
		bannerOptionButton.setText("回菜谱");
		bannerOptionButton.setVisibility(View.VISIBLE);
		bannerOptionButton.setOnClickListener(this);
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
		case R.id.base_banner_text_right:
			finish();
			break;
		case R.id.recipe_detail_taobaogoods_more:
			// Logs the tap, opens MainActivity with "to_home_zhen" set to true, and then closes
			// this page.
			MSCApp.trackEvent("菜谱_详情_商品推荐", "菜谱_详情_商品推荐");
			Intent intent = new Intent(activity, MainActivity.class);
			intent.putExtra("to_home_zhen", true);
			startActivity(intent);
			finish();
			break;
		}
	}
}
