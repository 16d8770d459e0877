/*
 * Shows the task rows of one tab, page by page. setPageData replaces or extends the held list.
 * getView fills each row with a picture, a title, a date line chosen by tab type and an HTML
 * reward line. The date and reward text come from the item's numeric string fields, each parsed
 * with a default of 0.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.ButyItemData;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's tasks of one tab ("me": open, "done", "ignore"), page by page (the adapter holds the
 * list): picture, title, dates (or the note) and the rewards.
 */
public class DutyListAdapter extends BaseAdapter {

	private final Activity activity;
	/**
	 * Null becomes empty, so the equals checks in dateText never meet null and an unknown tab
	 * falls through to an empty date.
	 */
	private final String tabType;
	private final ArrayList<ButyItemData> items = new ArrayList<>();

	public DutyListAdapter(Activity activity, String tabType) {
		this.activity = activity;
		this.tabType = tabType == null ? "" : tabType;
	}

	/** Page 1 replaces the rows, a later page adds to them. */
	public void setPageData(int page, List<ButyItemData> list) {
		if (page <= 1) items.clear();
		if (list != null) items.addAll(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/** The task at position, or null outside the list. */
	@Override
	public Object getItem(int position) {
		return position >= 0 && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// No holder is kept, so the row's views are looked up by id on every bind.
			convertView = activity.getLayoutInflater().inflate(R.layout.item_dutylist, parent, false);
		}
		ButyItemData item = items.get(position);
		UrlImageViewHelper.setUrlDrawable((ImageView) convertView.findViewById(R.id.item_dutylist_img), item.pic,
				R.drawable.pai_defult_img);
		((TextView) convertView.findViewById(R.id.item_dutylist_title)).setText(item.subject);
		((TextView) convertView.findViewById(R.id.item_dutylist_dateline)).setText(dateText(item));
		((TextView) convertView.findViewById(R.id.item_dutylist_num)).setText(Html.fromHtml(rewardText(item)));
		return convertView;
	}

	private static String day(long seconds) {
		// Takes seconds since the epoch, times 1000 for Date, and formats them as yyyy年MM月dd日 with
		// a new formatter on each call.
		return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(new Date(seconds * 1000));
	}

	private String dateText(ButyItemData item) {
		long start = StringUtils.toInt(item.starttime, 0);
		long end = StringUtils.toInt(item.endtime, 0);
		long when = StringUtils.toInt(item.dateline, 0);
		// Open tasks show their date range, or the note when either bound is missing or 0.
		if (tabType.equals("me")) {
			if (start <= 0 || end <= 0) return item.note == null ? "" : item.note;
			String from = day(start), to = day(end);
			// When the first four characters (the year) match, the second date drops them and the
			// 年 after them, giving "yyyy年MM月dd日 - MM月dd日".
			return from.substring(0, 4).equals(to.substring(0, 4)) ? from + " - " + to.substring(5) : from + " - " + to;
		}
		// Done and ignored tabs show the dateline's day followed by 完成 or 忽略; a missing dateline
		// reads as 0 and formats as the epoch's day.
		if (tabType.equals("done")) return day(when) + "完成";
		if (tabType.equals("ignore")) return day(when) + "忽略";
		return "";
	}

	private static String rewardText(ButyItemData item) {
		StringBuilder text = new StringBuilder();
		append(text, "成长值", StringUtils.toInt(item.credit, 0));
		append(text, "幸运草", StringUtils.toInt(item.luckdraw, 0));
		append(text, "美粒", StringUtils.toInt(item.gold, 0));
		return text.toString();
	}

	private static void append(StringBuilder text, String name, int amount) {
		// A reward of zero or less, or one that cannot be parsed, is left out; an item with no
		// rewards gives an empty line.
		if (amount <= 0) return;
		// The separator goes only between parts. For example, credit 5 and gold 10 give "成长值
		// <font…>+5</font>； 美粒 <font…>+10</font>".
		if (text.length() > 0) text.append("； ");
		text.append(name).append(" <font color='#ff6767'>+").append(amount).append("</font>");
	}
}
