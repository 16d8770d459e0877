/*
 * Shows the images of one folder as a three-column grid of thumbnails, lets the user tick pictures
 * up to a per-type limit, and then broadcasts the choice. onCreate reads the folder path, the type
 * and the earlier count from the intent, and finishes at once if the type or path is missing.
 * initView builds the grid and starts ImageScanThread, which queries the media store and hands the
 * matching pictures to the handler on the UI thread. Each cell reads ImageCache and otherwise
 * queues a ThumbnailLoader on the executor. Taps go through itemClickListener, which keeps images
 * and selectedImages in step.
 */
package com.solvalor.multi_choose_picture;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.ImageUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 批量选择图片
 */
public class MultiChoosePic extends BaseActivity implements View.OnClickListener {
	/**
	 * Each type carries the maximum number of pictures, and that maximum also counts pictures
	 * chosen before this screen opened.
	 */
	public static enum ChoosePicType {
		upload_pai(9),
		upload_recipe_step(9);

		public int img_count;
		private ChoosePicType(int count) {
			img_count = count;
		}
	}

	// 选择类型
	private ChoosePicType type;
	// 进入前已选择的数量
	private int selectedCount;
	// 文件夹路径
	private String folderPath;
	/**
	 * Thumbnails keyed by the picture id as a string; ThumbnailLoader fills it and the grid cells
	 * read it.
	 */
	private ImageCache imageCache;
	/**
	 * Pool of ten threads that runs the ThumbnailLoader tasks; it is stopped in onDestroy.
	 */
	private ExecutorService executor;
	private GridView gridView;
	private PicAdapter adapter;
	/**
	 * Every picture found in the folder, newest first; its item objects are the same ones held in
	 * selectedImages.
	 */
	private ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	// 已经选择的列表
	private ArrayList<ImageItem> selectedImages = new ArrayList<ImageItem>();
	private TextView countText;
	/**
	 * Query built in initView and run by ImageScanThread.
	 */
	private CursorLoader cursorLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		folderPath = getIntent().getStringExtra("folderPath");
		type = (ChoosePicType) getIntent().getSerializableExtra("type");
		selectedCount = getIntent().getIntExtra("selected_count", 0);

		// Without a type or folder path the screen can neither query nor report, so it closes
		// before any view is set.
		if (type == null || StringUtils.isEmpty(folderPath)) {
			finish();
		} else {
			setContentView(R.layout.multi_selector_grid);
			initView();
		}
	}

	private void initView() {
		adapter = new PicAdapter();
		gridView = (GridView) findViewById(R.id.multiChoosePic_gridview);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(itemClickListener);

		countText = (TextView) findViewById(R.id.multiChoose_pic_count);
		// The scan has not finished yet, so images is empty and this shows only the count carried
		// in from the intent.
		countText.setText(String.valueOf(getSelectedCount()));

		findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each type reports on its own broadcast action: 7 carries file paths and 6
				// carries media ids; the screen closes either way.
				switch (type) {
					case upload_pai: {
						Intent intent = CenterBroadcastReceiver.requireInstance().getIntent(7);
						intent.putStringArrayListExtra("paths", getSelectedPaths());
						sendBroadcast(intent);
						break;
					}
					case upload_recipe_step: {
						Intent intent = CenterBroadcastReceiver.requireInstance().getIntent(6);
						intent.putIntegerArrayListExtra("ids", getSelectedIds());
						sendBroadcast(intent);
						break;
					}
				}
				finish();
			}
		});

		imageCache = new ImageCache(this);
		executor = Executors.newFixedThreadPool(10);

		// The LIKE filter matches any path that contains folderPath, subfolders included;
		// ImageScanThread keeps only files whose parent is exactly folderPath.
		String[] projection = { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA };

		/**
		 * 创建一个cursorloader（参数：Context context, Uri uri, String[]
		 * projection, String selection, String[] selectionArgs, String sortOrder）
		 */
		cursorLoader = new CursorLoader(this,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
				"_data like ? ", new String[] { "%" + folderPath + "%" },
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// The handler hides this progress once the scan result arrives.
		showProgress(1);

		new ImageScanThread().start();
	}

	/**
	 * Total counted toward the limit: the count from earlier screens plus the items ticked here.
	 * For example, 3 carried in and 2 ticked gives 5, so with a limit of 9 four more can be added.
	 */
	private int getSelectedCount() {
		int count = selectedCount;
		for (ImageItem item : images) {
			if (item.selection)
				count++;
		}
		return count;
	}

	/**
	 * Media ids of the ticked pictures in the order they were ticked, because selectedImages keeps
	 * insertion order.
	 */
	private ArrayList<Integer> getSelectedIds() {
		ArrayList<Integer> array = new ArrayList<Integer>();
		for(ImageItem item : selectedImages) {
			if(item.selection)
				array.add(item.id);
		}
		return array;
	}

	/**
	 * File paths of the ticked pictures in tick order, sent with the upload_pai broadcast.
	 */
	private ArrayList<String> getSelectedPaths() {
		ArrayList<String> array = new ArrayList<String>();
		for(ImageItem item : selectedImages) {
			if(item.selection)
				array.add(item.filePath);
		}
		return array;
	}

	/**
	 * One picture: its media id, its file path and whether it is ticked.
	 */
	public class ImageItem implements Serializable
	{
		boolean selection;
		String filePath;
		int id;
	}

	/**
	 * Runs the query off the UI thread and builds a fresh list, so images itself is changed only
	 * on the UI thread.
	 */
	class ImageScanThread extends Thread {
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			Cursor cursor = cursorLoader.loadInBackground();
			ArrayList<ImageItem> found = new ArrayList<ImageItem>();
			int _id;
			String path;
			int _idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int count = cursor.getCount();
			for (int i = 0; i < count; i++) {
				cursor.moveToPosition(i);
				// 照片ID
				_id = cursor.getInt(_idColumn);
				// 照片路径
				path = cursor.getString(dataColumn);

				File file = new File(path);
				// Drops rows whose file is gone and rows from other folders that matched the LIKE
				// pattern. For folder /a/b, a file at /a/b/c/x.jpg has parent /a/b/c and is
				// skipped.
				if (file.exists() && file.getParent().equals(folderPath)) {
					ImageItem item = new ImageItem();
					item.id = _id;
					item.filePath = path;
					found.add(item);
				}
			}
			cursor.close();

			// Message 0 carries the list to the handler.
			handler.obtainMessage(0, found).sendToTarget();
		}
	}

	/**
	 * Bound to the thread that creates the activity, so images and the adapter are updated on the
	 * UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message message) {
			if (message.what == 0) {
				images.addAll((ArrayList<ImageItem>) message.obj);
				adapter.notifyDataSetChanged();
				hideProgress();
			}
		}
	};

	class PicAdapter extends BaseAdapter {
		public int getCount() {
			if (images == null)
				return 0;
			return images.size();
		}

		/**
		 * Cells read straight from images, so no item object is returned.
		 */
		public Object getItem(int i) {
			return null;
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(final int position, View view, ViewGroup viewGroup) {
			ViewHolder holder;
			if(view == null) {
				view = getLayoutInflater().inflate(R.layout.multi_selector_grid_item, null);
				holder = new ViewHolder(view);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.bind(position);

			return view;
		}

		private class ViewHolder {
			private ImageView imageView;
			private TextView checkBox;

			public ViewHolder(View view) {
				imageView = (ImageView) view.findViewById(R.id.multiselector_item_image);
				checkBox = (TextView) view.findViewById(R.id.multiselector_item_checkbox);

				// Cells are square: a third of the screen width after 20dp of spacing. For
				// example, 1080px wide with 20dp at 60px gives (1080-60)/3 = 340px per side.
				int px = (screenWidth - UiUtils.dipToPx(MultiChoosePic.this, 20.0F)) / 3;
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(px, px);
				view.setLayoutParams(params);
			}

			public void bind(final int position) {
				ImageItem item = images.get(position);
				// The tag records which item this recycled view now shows; ThumbnailLoader
				// compares against it before setting its result.
				imageView.setTag(item);
				Bitmap bitmap = imageCache.get(item.id + "");
				if (bitmap != null) {
					// Cached thumbnails are stored unrotated, so the rotation read from the file
					// is applied again on every bind, and the rotated copy is not cached.
					int rotation = ImageUtils.getRotationDegree(new File(item.filePath).getAbsolutePath());
					if (rotation != 0) {
						Matrix matrix = new Matrix();
						int bw = bitmap.getWidth();
						int bh = bitmap.getHeight();
						matrix.setRotate(rotation);
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
					}
					imageView.setImageBitmap(bitmap);
				} else {
					// Clears the previous picture of a recycled view while the thumbnail loads.
					imageView.setImageBitmap(null);
					executor.execute(new ThumbnailLoader(imageView, item));
				}

				checkBox.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping the check mark takes the same path as tapping the cell, found by
						// position.
						itemClickListener.onItemClick(null, null, position, 0L);
					}
				});
				checkBox.setSelected(item.selection);
			}
		}
	}

	/**
	 * Toggles one picture. Unticking removes it from selectedImages. Ticking is refused with a
	 * toast once getSelectedCount reaches the type limit, so with 9 already counted a tenth tap
	 * changes nothing.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ImageItem item = images.get(position);
			if(item.selection) {
				if(selectedImages.contains(item))
					selectedImages.remove(item);
				images.get(position).selection = false;
			}
			else {
				if(getSelectedCount() >= type.img_count) {
					UiUtils.showToast(MultiChoosePic.this, "最多选" + type.img_count + "张，谢谢");
					return;
				} else {
					selectedImages.add(item);
					images.get(position).selection = true;
				}
			}
			// Redraws the check marks and the running count.
			adapter.notifyDataSetChanged();
			countText.setText(String.valueOf(getSelectedCount()));
		}
	};

	/**
	 * Loads one micro thumbnail from the media store; it runs as a task on the executor rather
	 * than as a started thread.
	 */
	class ThumbnailLoader extends Thread {
		ImageView imageView;
		ImageItem item;
		private Bitmap thumbnail = null;

		public ThumbnailLoader(ImageView imageView, ImageItem item) {
			this.imageView = imageView;
			this.item = item;
		}

		public synchronized void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			// Builds the content uri for the id, then reads the id back from the last segment of
			// that uri.
			String originalUri = Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					Integer.toString(item.id)).toString();
			try {
				int id = Integer.parseInt(originalUri.substring(originalUri
						.lastIndexOf("/") + 1, originalUri.length()));

				thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), id,
						MediaStore.Images.Thumbnails.MICRO_KIND, null);

			} catch (IndexOutOfBoundsException e) {
				// Any failure leaves thumbnail null, so the cell is shown with no image.
				e.printStackTrace();
				thumbnail = null;
			} catch (Exception e) {
				e.printStackTrace();
				thumbnail = null;
			}
			if (thumbnail != null) {
				imageCache.put(item.id + "", thumbnail);
			}

			runOnUiThread(new Runnable() {
				public void run() {
					// Skips the result if the cell was rebound to another item in the meantime.
					if (imageView.getTag() == item)
						imageView.setImageBitmap(thumbnail);
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops loaders still queued and interrupts the ones that are running.
		if (executor != null)
			executor.shutdownNow();
	}

	@Override
	public void onClick(View v) {

	}

	// 初始化banner
	protected boolean initBanner() {
		// Shows the title and a back button that behaves like the system back key.
		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("选择图片");

		View backBtn = findViewById(R.id.base_banner_back_left);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		return true;
	}

	@Override
	public void onBannerBackClick() {
		onBackPressed();
	}

	/** The thumbnails shown in the grid, kept in memory by picture id (an eighth of the memory at most). */
	static class ImageCache extends android.util.LruCache<String, Bitmap> {
		ImageCache(android.content.Context context) {
			// The heap limit divided by eight, capped to the int range. For example, a 256 MB heap
			// gives 32 MB.
			super((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Weighs each entry by its pixel bytes, so the limit counts bytes rather than entries.
			return value.getByteCount();
		}
	}
}
