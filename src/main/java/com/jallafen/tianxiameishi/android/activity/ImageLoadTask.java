/*
 * A thread that decodes one picture with BitmapUtils.optimizeBitmap at the given width and height.
 * It then, on the UI thread, hides that page's progress bar and sets the image.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.BitmapUtils;

/** Decodes one step picture off the UI thread and shows it on its page. */
class ImageLoadTask extends Thread {

	private final RecipeUploadConentEditActivity activity;
	private final View page;
	private final int width;
	private final int height;
	private final String path;

	ImageLoadTask(RecipeUploadConentEditActivity activity, View page, int width, int height, String path) {
		this.activity = activity;
		this.page = page;
		this.width = width;
		this.height = height;
		this.path = path;
	}

	@Override
	public void run() {
		Bitmap decoded;
		try {
			decoded = BitmapUtils.optimizeBitmap(path, width, height);
		} catch (Exception e) {
			decoded = null;
		}
		final Bitmap bitmap = decoded;
		// Views may only be touched on the UI thread, so the result is handed over through
		// runOnUiThread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				page.findViewById(R.id.content_edit_item_progressbar).setVisibility(View.GONE);
				if (bitmap != null) {
					((ImageView) page.findViewById(R.id.content_edit_item_image)).setImageBitmap(bitmap);
				}
			}
		});
	}
}
