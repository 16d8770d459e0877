/*
 * Shows blog items as full-width cover images, each with the author avatar, title and subject, and
 * sizes each cover from the screen width measured once in the constructor. Tapping the avatar
 * opens UserCenterActivity for the item's uid. Tapping an unselected heart calls
 * BlogDetailsActivity.addBlogToLike, and the heart is marked liked only if that call returns true.
 * The context must be an Activity, since the constructor casts it to read the display metrics.
 */
package com.solvalor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BlogDetailsActivity;
import com.solvalor.activity.UserCenterActivity;
import com.solvalor.bean.BlogItemData;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.widget.CircleImageView;

import java.util.List;

public class BlogBigPicAdapter extends BaseAdapter {

	private List<BlogItemData> list;
	private Context mContext;
	private LayoutInflater inFlater;
	private int screenW;

	public BlogBigPicAdapter(Context mContext, List<BlogItemData> list) {
		super();
		this.mContext = mContext;
		inFlater = LayoutInflater.from(this.mContext);
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) this.mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Width is read once, so the sizes used by fixBlogItemView do not follow later changes to
		// the screen width.
		screenW = outMetrics.widthPixels;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the BlogItemData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		VHolder vh;
		if (convertView == null) {
			convertView = inFlater.inflate(R.layout.item_mofang_detail, null);
			vh = new VHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (VHolder) convertView.getTag();
		}
		final BlogItemData data = list.get(position);
		// fix() runs on every bind, before any field of the item is read.
		data.fix();
		fixBlogItemView(vh);
		UrlImageViewHelper.setUrlDrawable(vh.bigPic, data.plug_cover, R.drawable.recipe_defult_big);
		UrlImageViewHelper.setUrlDrawable(vh.icon, data.avatar, R.drawable.person_icon);
		vh.title.setText(data.plug_title);
		vh.msg.setText(data.subject);
		// The selected state both draws the heart and, in the click handler, blocks a second like
		// request.
		vh.heat.setSelected("1".equals(data.islike));

		vh.icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, UserCenterActivity.class);
				intent.putExtra("uid", data.uid);
				mContext.startActivity(intent);

			}
		});

		vh.heat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!arg0.isSelected()) {
					if(BlogDetailsActivity.addBlogToLike(mContext, data.blogid)){
						arg0.setSelected(true);
						data.islike="1";
					}
				}

			}
		});
		return convertView;
	}

	/**
	 * 剪切图片并设置头像动态,改变空间
	 * 
	 * @param vh
	 */
	public void fixBlogItemView(VHolder vh) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) vh.bigPic.getLayoutParams();
		// Example: with screenW 1080, py is 135 and the cover is 810 high (three quarters of the
		// width). Padding of -135 at top and bottom gives the image a 1080-high content area, so
		// its top and bottom edges are clipped.
		int py = screenW / 8;
		lp.height = py * 6;
		lp.width = screenW;
		vh.bigPic.setPadding(0, -py, 0, -py);
		vh.bigPic.setLayoutParams(lp);

		lp = (RelativeLayout.LayoutParams) vh.icon.getLayoutParams();
		// For 1080, 1080/4*3 is 810, which matches the cover height, so the avatar sits 25dp above
		// the cover's bottom edge and overlaps it.
		lp.topMargin = screenW / 4 * 3 - AndroidUtils.dipTopx(mContext, 25);
		vh.icon.setLayoutParams(lp);

	}

	class VHolder {
		public ImageView bigPic;
		public ImageView heat;
		public CircleImageView icon;
		public TextView title;
		public TextView msg;

		public VHolder(View v) {

			bigPic = (ImageView) v.findViewById(R.id.item_mofangdetail_blog_bigimg);
			heat = (ImageView) v.findViewById(R.id.item_mofangdetail_blog_heat);
			icon = (CircleImageView) v.findViewById(R.id.item_mofangdetail_blog_icon);
			title = (TextView) v.findViewById(R.id.item_mofangdetail_blog_title);
			msg = (TextView) v.findViewById(R.id.item_mofangdetail_blog_msg);
			// The blog section of item_mofang_detail is always made visible for rows from this
			// adapter.
			v.findViewById(R.id.item_mofangdetail_blog_lay).setVisibility(View.VISIBLE);
		}
	}
}
