/*
 * Shows goods rows using the lottery row layout, with a holder that hides that layout's lottery
 * labels and shows a price. getView inflates each row once, keeps the holder on its tag and binds
 * each item's picture, HTML-decoded name and price.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.image.UrlImageViewHelper;

import java.util.List;

/** Goods rows (picture, name, price), as the goods lists show them. */
public class GoodsAdapter extends BaseAdapter {

	final Activity activity;
	final List<ZhenGoodsItemData> items;

	/** screenWidth (or the screen's mode): the rows look the same whatever it is. */
	public GoodsAdapter(Activity activity, List<ZhenGoodsItemData> items, int screenWidth) {
		this.activity = activity;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the same layout as CloverAdapter; the holder hides that layout's over and draw
			// views, which goods rows do not use.
			convertView = activity.getLayoutInflater().inflate(R.layout.item_luckying, parent, false);
			convertView.setTag(new Holder(convertView));
		}
		((Holder) convertView.getTag()).bind(items.get(position));
		return convertView;
	}

	private static class Holder {
		final ImageView image;
		final TextView name;
		final TextView price;

		Holder(View row) {
			image = (ImageView) row.findViewById(R.id.item_luckying_img);
			name = (TextView) row.findViewById(R.id.item_luckying_name);
			price = (TextView) row.findViewById(R.id.item_luckying_count);
			// Set once when the row is built and never changed by bind, so recycled rows keep it.
			price.setTextColor(0xffff6767);
			row.findViewById(R.id.item_luckying_over).setVisibility(View.GONE);
			row.findViewById(R.id.item_luckying_draw).setVisibility(View.GONE);
			name.setMaxLines(2);
			name.setEllipsize(TextUtils.TruncateAt.END);
		}

		void bind(ZhenGoodsItemData data) {
			UrlImageViewHelper.setUrlDrawable(image, data.cpicurl, R.drawable.pai_defult_img);
			// The name may carry HTML markup, which Html.fromHtml decodes; a null name shows
			// empty.
			name.setText(data.cname == null ? "" : Html.fromHtml(data.cname));
			// cprice is appended after the yuan sign as it is, with no number formatting.
			price.setText("￥" + data.cprice);
		}
	}
}
