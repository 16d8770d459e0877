package com.solvalor.adapter;

import android.app.Activity;

import com.solvalor.bean.VideoListItem;

import java.util.List;

/** The videos of an event: VideoListAdapter's rows. */
public class VideoAdapter extends VideoListAdapter {

	public VideoAdapter(Activity activity, List<VideoListItem> items) {
		super(activity, items);
	}
}
