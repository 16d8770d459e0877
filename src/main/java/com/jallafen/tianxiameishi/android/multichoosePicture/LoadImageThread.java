/*
 * Fetches one image's micro thumbnail from the media store on a pool thread and caches it. Only
 * when the target view still belongs to that image does it show the bitmap on the UI thread.
 * PicAdapter submits it to the activity's executor when the cache misses. It reads the activity's
 * content resolver, bitmap cache and images list.
 */
package com.jallafen.tianxiameishi.android.multichoosePicture;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.widget.ImageView;

/**
 * @ClassName: LoadImageThread
 * @Description: 显示图片线程
 */
class LoadImageThread extends Thread {
	final MultiChoosePic activity;

	public LoadImageThread(MultiChoosePic parent, ImageView iv, ImageItem it) {
		activity = parent;
		image = iv;
		item = it;
	}

	ImageView image;
	ImageItem item;

	@Override
	synchronized public void run() {
		// 设置线程优先级
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		// 创建thumbnails缩略图
		ContentResolver crThumb = activity.getContentResolver();
		// The id is appended to the external images URI and then parsed back from the last path
		// segment, so id 42 gives ".../42" and then index 42, which is the same value as item.id.
		Uri uri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI,
				Integer.toString(item.id));
		String uriString = uri.toString();
		int index = Integer
				.parseInt(uriString
						.substring(
								uriString.lastIndexOf("/") + 1,
								uriString
										.length()));
		// 获取缩略图的映射
		final Bitmap thumbnails = MediaStore.Images.Thumbnails
				.getThumbnail(crThumb, index,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);
		// A null thumbnail is not cached, but it is still posted below, so the view is set to a
		// null bitmap in place of the placeholder.
		if (thumbnails != null) {
			// 将缩略图的映射添加到缓存中
			activity.mBitmapCache.cacheBitmapToMemory(""
					+ item.id,
					thumbnails);
		}
		// 在主线程显示映射
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// PicAdapter sets each ImageView's id to its image position, and rows are
				// recycled. The bitmap is applied only if that position still maps to this same
				// item, so a late load does not overwrite a reused cell.
				if (activity.images.get(image.getId()) == item) {
					image.setImageBitmap(thumbnails);
				}
			}
		});
	}
}
