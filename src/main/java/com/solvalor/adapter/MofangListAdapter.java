/*
 * Binds a list of MofangItemData to rows built from item_mofang_list, each showing the subject and
 * summary with HTML removed and a cover image loaded from its URL. The list is held by reference,
 * so addFav and addLike change the items in place and then call notifyDataSetChanged to redraw the
 * visible rows.
 */
package com.solvalor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.MofangItemData;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;

import java.util.List;

public class MofangListAdapter extends BaseAdapter {

	Context context;
	List<MofangItemData> list;
	private boolean showIcon = true;

	public MofangListAdapter(Context context, List<MofangItemData> list) {
		this.context = context;
		this.list = list;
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

	public void addFav(int pos) {
		// Nothing happens for a null or empty list, an out-of-range position or an item whose
		// isfav is already "1", so repeated taps count once. collnum must hold a decimal integer:
		// "7" becomes "8", while a null or non-numeric value makes parseInt throw
		// NumberFormatException.
		if (list == null || list.isEmpty() || pos < 0 || pos >= list.size() || "1".equals(list.get(pos).isfav)) {
			return;
		}
		list.get(pos).collnum = String.valueOf(Integer.parseInt(list.get(pos).collnum) + 1);
		list.get(pos).isfav = "1";
		MofangListAdapter.this.notifyDataSetChanged();
	}

	public void addLike(int pos) {
		// Uses the same guard as addFav, applied to islike and likenum, so a like is counted at
		// most once per item.
		if (list == null || list.isEmpty() || pos < 0 || pos >= list.size() || "1".equals(list.get(pos).islike)) {
			return;
		}
		list.get(pos).likenum = String.valueOf(Integer.parseInt(list.get(pos).likenum) + 1);
		list.get(pos).islike = "1";
		MofangListAdapter.this.notifyDataSetChanged();
	}

	public void showLikeIcon(boolean show) {
		showIcon = show;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Vholder v = null;
		// A row is inflated only when no recycled view is offered, and its holder is stored as the
		// tag so that later binds skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mofang_list, null);
			v = new Vholder(convertView);
			convertView.setTag(v);
		} else {
			v = (Vholder) convertView.getTag();
		}

		MofangItemData data = list.get(position);
		// fix() runs on every bind, before any field of the item is read.
		data.fix();
		v.title.setText(StringUtils.removeHtml(data.subject));
		v.msg.setText(StringUtils.removeHtml(data.summary));
		UrlImageViewHelper.setUrlDrawable(v.img, data.fcover, R.drawable.pai_defult_img);
		return convertView;
	}

	class Vholder {
		public Vholder(View view) {
			img = (ImageView) view.findViewById(R.id.item_mofang_list_img);
			likeicon = (ImageView) view.findViewById(R.id.item_mofang_list_likeicon);
			likeicon.setVisibility(View.GONE);
			title = (TextView) view.findViewById(R.id.item_mofang_list_title);
			msg = (TextView) view.findViewById(R.id.item_mofang_list_msg);
		}

		public ImageView likeicon;
		public ImageView img;
		public TextView title;
		public TextView msg;

	}

}
