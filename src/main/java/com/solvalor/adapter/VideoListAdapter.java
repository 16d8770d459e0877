/*
 * Lists VideoListItem rows in one reusable layout. Each row gets its cover picture, a visible play
 * icon and one title line. That line holds the title, then the author if chosen, then the play
 * count. setDisplayOptions decides what later binds show; by default the count is on and the
 * author off.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.VideoListItem;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.common.util.StringUtils;

import java.util.List;

/**
 * Videos as big pictures with a play mark and the title; the display options choose whether the
 * title carries the play count and the author.
 */
public class VideoListAdapter extends BaseAdapter {

	final Activity activity;
	final List<VideoListItem> items;
	private boolean showCount = true;
	private boolean showAuthor;

	public VideoListAdapter(Activity activity, List<VideoListItem> items) {
		this.activity = activity;
		this.items = items;
	}

	public void setDisplayOptions(boolean showCount, boolean showAuthor) {
		this.showCount = showCount;
		this.showAuthor = showAuthor;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the row order, not the video.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_recipevideo_bigpic, parent, false);
		}
		VideoListItem item = items.get(position);
		UrlImageViewHelper.setUrlDrawable((ImageView) convertView.findViewById(R.id.item_recipevideo_bigpic_image),
				item.facepic, R.drawable.bigpic_default);
		View play = convertView.findViewById(R.id.item_recipevideo_bigpic_videoicon);
		if (play != null) play.setVisibility(View.VISIBLE);
		// The title falls back to subject, then to an empty string. Example: title "Soup",
		// username "cook", both options on: "Soup  cook  " plus toNumberString(playnum) plus
		// "次播放", each part after two spaces.
		StringBuilder title = new StringBuilder(item.title != null ? item.title : item.subject != null ? item.subject : "");
		if (showAuthor && !StringUtils.isEmpty(item.username)) title.append("  ").append(item.username);
		if (showCount) title.append("  ").append(StringUtils.toNumberString(item.playnum)).append("次播放");
		((TextView) convertView.findViewById(R.id.item_recipevideo_bigpic_title)).setText(title);
		return convertView;
	}
}
