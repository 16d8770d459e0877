/*
 * Adapts the activity's images list to a ListView in which each row is a horizontal layout of four
 * cells. getView reuses rows, binds cell i of row pos to image pos*4+i, and hides the unused cells
 * in the last row. Tapping either a cell's image or its check box flips that ImageItem's selection
 * flag and updates the activity's count text. Thumbnails come from the activity's bitmap cache. On
 * a miss the adapter shows a placeholder and queues a LoadImageThread.
 */
package com.jallafen.tianxiameishi.android.multichoosePicture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;

/**
 * @ClassName: PicAdapter
 * @Description: 图片适配器
 */
class PicAdapter extends BaseAdapter {
	final MultiChoosePic activity;

	PicAdapter(MultiChoosePic parent) {
		activity = parent;
	}

	// 每行图片选择
	int itemSize = 4;

	@Override
	public int getCount() {
		// Rounds the row count up, so 10 images give 10/4 = 2 with remainder 2, and therefore 3
		// rows.
		return (activity.images.size() % itemSize == 0) ? (activity.images.size() / itemSize)
				: (activity.images.size() / itemSize + 1);
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int pos, View arg1, ViewGroup arg2) {
		// A new row gets four inflated cells, each first sized screenWidth/4 square; they are
		// resized below on every bind.
		if (arg1 == null) {
			LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < itemSize; i++) {
				layout.addView(
						activity.mInflater
								.inflate(R.layout.multiselectorgrid_item, null),
						new LayoutParams(activity.screenWidth / itemSize,
								activity.screenWidth / itemSize));
			}
			arg1 = layout;
		}
		// 流水线代码可优化
		for (int i = 0; i < itemSize; i++) {
			ViewGroup theLayout = (ViewGroup) arg1;
			View imgage = theLayout.getChildAt(i);
			RelativeLayout rl = (RelativeLayout) imgage;
			ImageView iv = (ImageView) rl.getChildAt(0);
			CheckBox cb = (CheckBox) rl.getChildAt(1);

			// Image index for this cell, for example row 2, cell 1 gives 2*4+1 = 9.
			final int poss = pos * itemSize + i;
			if (poss < activity.images.size()) {
				// 如果该view已经隐藏，则显示
				if (rl.getVisibility() != View.VISIBLE)
					rl.setVisibility(View.VISIBLE);

				// Subtracts two 8dp margins in pixels before splitting by four. For a 1080 px
				// screen where 8dp is 24 px, this gives (1080-48)/4 = 258 px square cells.
				float realWidth = activity.screenWidth
						- 2
						* BitmapUtils
								.dip2px(activity, 8.0f);
				int imageWidth = (int) (realWidth / 4.0f);
				rl.setLayoutParams(new LayoutParams(imageWidth, imageWidth));
				rl.requestLayout();

				final ImageItem item = activity.images.get(poss);
				// Both views take the image index as their id. The click handlers use it to find
				// the item, and LoadImageThread uses it to check that the view was not rebound.
				cb.setId(poss);
				iv.setId(poss);
				// 使checkbox与imageview相关联
				iv.setTag(cb);
				// 设置checkbox点击事件监听
				cb.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox cbb = (CheckBox) v;
						int id = cbb.getId();
						// The toggle reads the item's flag, not the box state, and keeps
						// CurChoosePicCount in step with the number of selected items.
						if (activity.images.get(id).selection == true) {
							cbb.setChecked(false);
							activity.CurChoosePicCount -= 1;
							activity.images.get(id).selection = false;
						} else {
							cbb.setChecked(true);
							activity.CurChoosePicCount += 1;
							activity.images.get(id).selection = true;
						}
						// The span end is 6 plus the count's digit length. A count of 12 makes
						// "当前选中 12 张" and colours indices 5 to 8, which covers "12 ".
						SpannableString msp = new SpannableString("当前选中 "
								+ activity.CurChoosePicCount + " 张");
						msp.setSpan(
								new ForegroundColorSpan(Color
										.parseColor("#ffaa00")),
								5,
								6
										+ ("" + activity.CurChoosePicCount)
												.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						activity.choosePicCountText.setText(msp);
						SpannableString s = new SpannableString("当前选中 "
								+ activity.CurChoosePicCount + " 张");
						s.setSpan(
								new ForegroundColorSpan(Color
										.parseColor("#ffaa00")),
								5,
								6
										+ ("" + activity.CurChoosePicCount)
												.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						activity.choosePicCountText.setText(s);
					}
				});

				// 设置imageView点击事件监听
				iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The image view reaches its check box through the tag set above, so both
						// views toggle the same item.
						CheckBox cbb = (CheckBox) (v.getTag());
						int id = cbb.getId();
						if (activity.images.get(id).selection == true) {
							cbb.setChecked(false);
							activity.CurChoosePicCount -= 1;
							activity.images.get(id).selection = false;
						} else {
							cbb.setChecked(true);
							activity.CurChoosePicCount += 1;
							activity.images.get(id).selection = true;
						}
						SpannableString msp = new SpannableString("当前选中 "
								+ activity.CurChoosePicCount + " 张");
						msp.setSpan(
								new ForegroundColorSpan(Color
										.parseColor("#ffaa00")),
								5,
								6
										+ ("" + activity.CurChoosePicCount)
												.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						activity.choosePicCountText.setText(msp);
						SpannableString s = new SpannableString("当前选中 "
								+ activity.CurChoosePicCount + " 张");
						s.setSpan(
								new ForegroundColorSpan(Color
										.parseColor("#ffaa00")),
								5,
								6
										+ ("" + activity.CurChoosePicCount)
												.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						activity.choosePicCountText.setText(s);
					}
				});
				// 设置Bitmap
				Bitmap bm = null;
				// On a cache hit the bitmap is shown at once. Otherwise the placeholder is shown
				// and the thumbnail is loaded on the executor.
				if ((bm = activity.mBitmapCache.getBitmapFromMemory(item.id + "")) != null)
					iv.setImageBitmap(bm);
				else {
					iv.setImageResource(R.drawable.pic_loading_icon);
					activity.executor.execute(new LoadImageThread(activity, iv,
							item));
				}
				// 设置checkbox状态
				cb.setChecked(item.selection);
			} else {
				// gone 避免占用画面空间
				if (rl.getVisibility() != View.GONE)
					rl.setVisibility(View.GONE);
			}
		}
		return arg1;
	}
}
