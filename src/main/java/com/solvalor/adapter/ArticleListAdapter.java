/*
 * The adapter owns its own article list: callers feed it page by page through setPageData and read
 * rows through getArticle or getList. For rows with ad data, getView returns an ad view from
 * BaiduAdManager when an ad id is set; otherwise it returns a recycled item_articlelist row held
 * by Holder. In edit mode for the owner, it wires FavoriteRemover with the row ids and a removal
 * request, and removeItem drops a row locally by its ArticleID.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.HealthyArticle;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.BaiduAdManager;
import com.solvalor.utils.ItemCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Health articles, page by page (the adapter holds the list): picture, title and date; a row with
 * ad data shows the ad; in edit mode the owner removes a favourite article by a long press.
 */
public class ArticleListAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<HealthyArticle> list = new ArrayList<>();
	/**
	 * When this is null, ad rows fall back to the normal article row.
	 */
	private BaiduAdManager.BAIDUAD_ID adId;
	private boolean editable;
	private boolean owner;
	private ItemCallback removeListener;

	public ArticleListAdapter(Activity activity) {
		this.activity = activity;
	}

	public void setBaiduAdId(BaiduAdManager.BAIDUAD_ID adId) {
		this.adId = adId;
	}

	/** Page 1 replaces the articles, a later page adds to them. */
	public void setPageData(int page, List<HealthyArticle> items) {
		// Page 0 or 1 replaces the list; e.g. 20 rows plus page 2 with 10 gives 30, and then page
		// 1 with 10 gives 10.
		if (page <= 1) list.clear();
		if (items != null) list.addAll(items);
		notifyDataSetChanged();
	}

	/**
	 * Does the same as setPageData.
	 */
	public void setData(int page, List<HealthyArticle> items) {
		setPageData(page, items);
	}

	public HealthyArticle getArticle(int position) {
		return list.get(position);
	}

	public List<HealthyArticle> getList() {
		return list;
	}

	public void removeItem(String articleId) {
		if (articleId == null) return;
		// Removes only the first row with that id and stops; an unknown id changes nothing.
		for (int i = 0; i < list.size(); i++) {
			if (articleId.equals(list.get(i).ArticleID)) {
				list.remove(i);
				notifyDataSetChanged();
				return;
			}
		}
	}

	public void setEditMode(boolean editable, boolean isOwner) {
		this.editable = editable;
		this.owner = isOwner;
	}

	public void setOnRemoveListener(ItemCallback listener) {
		removeListener = listener;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift when a row is removed.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types keep ad views and article rows in separate recycling pools.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return list.get(position).tencentAd_data != null ? 1 : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HealthyArticle item = list.get(position);
		// An ad row is drawn as a plain article row from its own fields when there is no adId or
		// the manager returns no view.
		if (item.tencentAd_data != null && adId != null) {
			View ad = BaiduAdManager.getInstance().getAdView(activity, adId, item.tencentAd_data);
			if (ad != null) return ad;
		}
		// A view without a Holder tag, such as one not inflated here, is not reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_articlelist, parent, false);
			convertView.setTag(new Holder(convertView));
		}
		Holder holder = (Holder) convertView.getTag();
		holder.title.setText(item.Title);
		holder.time.setText(item.Datetime);
		UrlImageViewHelper.setUrlDrawable(holder.img, item.ArticlePic, R.drawable.pai_defult_img);
		// Removal needs both edit mode and ownership, and each bound row installs the remover on
		// the parent again.
		if (editable && owner) {
			FavoriteRemover.install(parent, activity, new FavoriteRemover.Rows() {
				@Override
				public String idAt(int index) {
					// Ad rows and indexes outside the list give no id, so they cannot be removed.
					return index >= 0 && index < list.size() && list.get(index).tencentAd_data == null
							? list.get(index).ArticleID : null;
				}
			}, new FavoriteRemover.Remove() {
				@Override
				public void remove(String id, ResultCallback callback) {
					// The removal is sent for the session user's uid.
					ApiClient.removeFavorite(activity, UserSession.getUid(), id, callback);
				}
			}, removeListener);
		}
		return convertView;
	}

	private static class Holder {
		final TextView title;
		final TextView time;
		final ImageView img;

		Holder(View view) {
			title = (TextView) view.findViewById(R.id.item_article_title);
			time = (TextView) view.findViewById(R.id.item_article_time);
			img = (ImageView) view.findViewById(R.id.item_article_img);
		}
	}
}
