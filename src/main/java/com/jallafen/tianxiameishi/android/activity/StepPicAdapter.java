/*
 * Grid adapter over the activity's stepPics paths. Each picture is drawn as a square a third of
 * the screen wide and decoded down to that size by BitmapUtils.optimizeBitmap.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.utils.BitmapUtils;

/** The step pictures to choose the cover from, three to a row; an item's id is its index. */
class StepPicAdapter extends BaseAdapter {

	private final ChoosePicFromStepActivity activity;

	StepPicAdapter(ChoosePicFromStepActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A list that is not yet set counts as empty.
		return activity.stepPics == null ? 0 : activity.stepPics.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.stepPics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is cast straight to ImageView, because this adapter creates no other
		// view type.
		ImageView image = convertView != null ? (ImageView) convertView : new ImageView(activity);
		// Integer division: a screen 1080 px wide gives 360 px sides.
		int side = activity.screenWidth / 3;
		image.setLayoutParams(new AbsListView.LayoutParams(side, side));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// A picture that fails to decode leaves the cell blank instead of breaking the grid.
		try {
			image.setImageBitmap(BitmapUtils.optimizeBitmap(activity.stepPics.get(position), side, side));
		} catch (Exception e) {
			image.setImageBitmap(null);
		}
		return image;
	}
}
