package com.solvalor.adapter;

import android.content.Context;

import com.solvalor.bean.BlogItemData;
import com.solvalor.sdk.common.util.StringUtils;

import java.util.List;

/** The blog list: FavBlogAdapter's rows, with the marks the screens set. */
public class BlogAdapter extends FavBlogAdapter {

	public BlogAdapter(Context context, List<BlogItemData> list) {
		super(context, list);
	}

	public BlogAdapter(Context context, List<BlogItemData> list, boolean hasHeart) {
		super(context, list, hasHeart);
	}

	public void markLiked(int position) {
		addLike(position);
	}

	public void updateLike(int position) {
		addLike(position);
	}

	/** One more comment on the row at position. */
	public void updateComment(int position) {
		if (position < 0 || mList == null || position >= mList.size() || mList.get(position) == null) return;
		BlogItemData item = mList.get(position);
		item.replynum = String.valueOf(StringUtils.toInt(item.replynum, 0) + 1);
		notifyDataSetChanged();
	}
}
