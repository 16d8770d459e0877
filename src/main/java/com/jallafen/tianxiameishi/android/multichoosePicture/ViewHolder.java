/*
 * Pairs an image view with its check box for one picker cell, plus a reference to the owning
 * activity.
 */
package com.jallafen.tianxiameishi.android.multichoosePicture;

import android.widget.CheckBox;
import android.widget.ImageView;

/**
 * @ClassName: ViewHolder
 * @Description: 图片项视图容器
 */
class ViewHolder {
	final MultiChoosePic activity;

	ViewHolder(MultiChoosePic parent) {
		activity = parent;
	}

	ImageView imageview;
	CheckBox checkbox;
}
