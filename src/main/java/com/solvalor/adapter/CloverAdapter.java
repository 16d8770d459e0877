/*
 * Lists lottery-style goods, one inflated row per item, with a holder that caches each row's child
 * views. Screens feed pages through setData. getView binds an item through the holder and sets a
 * tap that opens detailScreen with the item's cid and ctid. Subclasses reuse these rows by passing
 * their own action label and detail screen to the package constructor.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.LuckyDetailsActivity;
import com.solvalor.bean.EventLotteryIng;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lottery goods ("clover") rows, page by page (the adapter holds the list): picture, name, price
 * in meili and level; an ended item offers only "查看", a sold-out one shows "兑完", else the row's
 * action label. A tap on a row opens the item's detail screen.
 */
public class CloverAdapter extends BaseAdapter {

	final Activity activity;
	final List<EventLotteryIng> items;
	private final String actionLabel;
	/**
	 * The activity a row tap starts; it receives the item's cid and ctid as extras.
	 */
	private final Class<? extends Activity> detailScreen;

	public CloverAdapter(Activity activity) {
		this(activity, new ArrayList<EventLotteryIng>(), "立即抽奖", LuckyDetailsActivity.class);
	}

	CloverAdapter(Activity activity, List<EventLotteryIng> items, String actionLabel, Class<? extends Activity> detailScreen) {
		this.activity = activity;
		// A null list becomes an empty one, so setData and getCount can use items without null
		// checks.
		this.items = items != null ? items : new ArrayList<EventLotteryIng>();
		this.actionLabel = actionLabel;
		this.detailScreen = detailScreen;
	}

	/** Page 1 replaces the rows, a later page adds to them. */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void setData(int page, ArrayList list) {
		// Any page at or below 1 counts as a first page, so a refresh with page 0 also clears the
		// rows.
		if (page <= 1) items.clear();
		if (list != null) items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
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
			convertView = activity.getLayoutInflater().inflate(R.layout.item_luckying, parent, false);
			// The holder is made once per inflated row and kept on its tag, so recycled rows skip
			// the findViewById lookups.
			convertView.setTag(new Holder(convertView));
		}
		final EventLotteryIng item = items.get(position);
		((Holder) convertView.getTag()).bind(item);
		// A new listener is set on each bind because a recycled row may now show a different item
		// than the one it was built for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.startActivity(new Intent(activity, detailScreen).putExtra("cid", item.cid).putExtra("ctid", item.ctid));
			}
		});
		return convertView;
	}

	private class Holder {
		final ImageView icon;
		final TextView name;
		final TextView meili;
		final TextView level;
		final TextView draw;
		final TextView over;

		Holder(View row) {
			icon = (ImageView) row.findViewById(R.id.item_luckying_img);
			name = (TextView) row.findViewById(R.id.item_luckying_name);
			level = (TextView) row.findViewById(R.id.item_luckying_lv);
			meili = (TextView) row.findViewById(R.id.item_luckying_meili_num);
			draw = (TextView) row.findViewById(R.id.item_luckying_draw);
			over = (TextView) row.findViewById(R.id.item_luckying_over);
			// Neither label takes clicks itself, so a tap on it reaches the row and opens the
			// detail screen.
			draw.setClickable(false);
			over.setClickable(false);
			over.setSelected(true);
		}

		void bind(EventLotteryIng item) {
			UrlImageViewHelper.setUrlDrawable(icon, item.pic180, R.drawable.pai_defult_img);
			name.setText(item.cname);
			meili.setVisibility(View.VISIBLE);
			// A non-numeric gold value reads as 0 and shows "0美粒".
			meili.setText(StringUtils.toInt(item.gold, 0) + "美粒");
			int rank = StringUtils.toInt(item.rank, 0);
			// A rank of 0, or one that cannot be parsed, hides the level label.
			level.setVisibility(rank == 0 ? View.GONE : View.VISIBLE);
			level.setText("Lv." + rank);
			// ctendtime is read as seconds and compared with the current time in seconds; 0 means
			// no end time. For example, an end of 1000 with a current time of 2000 counts as
			// ended.
			long end = StringUtils.toInt(item.ctendtime, 0);
			boolean ended = end > 0 && end < System.currentTimeMillis() / 1000;
			// A missing or unparsable ctnumber defaults to 1, so only an explicit count below 1
			// marks the item sold out. When both cases hold, "ended" takes precedence and the
			// label reads 查看.
			if (ended || StringUtils.toInt(item.ctnumber, 1) < 1) {
				over.setText(ended ? "查看" : "兑完");
				over.setVisibility(View.VISIBLE);
				draw.setVisibility(View.GONE);
			} else {
				draw.setText(actionLabel);
				draw.setVisibility(View.VISIBLE);
				over.setVisibility(View.GONE);
			}
		}
	}
}
