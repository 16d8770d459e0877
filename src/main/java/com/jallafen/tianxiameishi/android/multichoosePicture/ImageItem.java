/*
 * Holds one picker image: its media store id, file path, a bitmap field, and whether the user
 * selected it.
 */
package com.jallafen.tianxiameishi.android.multichoosePicture;

import android.graphics.Bitmap;

/**
 * @ClassName: ImageItem
 * @Description: 存放图片信息的容器
 */
class ImageItem {
	final MultiChoosePic activity;

	ImageItem(MultiChoosePic parent) {
		activity = parent;
	}

	Bitmap img;
	int id;
	String filePath;
	// 表明该图片是否被选中
	boolean selection;
}
