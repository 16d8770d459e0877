/*
 * Lists the folders on external storage that hold images, each with a name, a picture count and
 * one thumbnail, and opens MultiChoosePic for the folder that is tapped. onCreate reads the type
 * and the carried count and finishes if the type is missing. It then builds the list and starts a
 * background thread running loadFolders, which groups media rows by parent directory and posts the
 * visible folders to the UI thread. The screen listens for broadcast actions 7 and 6, which
 * MultiChoosePic sends on confirm, and closes on either, so the folder list goes away together
 * with the picker.
 */
package com.solvalor.multi_choose_picture;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.sdk.common.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 选择文件夹
 */
public class MultiChoosePicFolder extends BaseActivity implements AdapterView.OnItemClickListener, CenterBroadcastReceiver.ReceiveListener {
	private ListView listView;
	private FolderAdapter adapter;
	private ArrayList<HashMap<String, Object>> folders = new ArrayList<HashMap<String, Object>>();
	private MultiChoosePic.ChoosePicType chooseType;
	private int selectedCount;
	private CursorLoader cursorLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		chooseType = (MultiChoosePic.ChoosePicType) getIntent().getSerializableExtra("type");
		selectedCount = getIntent().getIntExtra("selected_count", 0);
		// Without a type the picker has no limit and no broadcast action to use, so nothing is
		// shown.
		if(chooseType == null) {
			finish();
			return;
		}

		setContentView(R.layout.multi_selector_grid_folder_layout);
		initView();

		// Actions 7 and 6 match upload_pai and upload_recipe_step; onAction finishes this screen
		// on either.
		CenterBroadcastReceiver.requireInstance().addListener(7, this);
		CenterBroadcastReceiver.requireInstance().addListener(6, this);
	}

	@Override
	protected void onDestroy() {
		// Removes this screen from both broadcast actions registered in onCreate.
		CenterBroadcastReceiver.requireInstance().removeListener(this);
		super.onDestroy();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.multiselector_folder_listview);
		listView.setOnItemClickListener(this);
		adapter = new FolderAdapter();
		listView.setAdapter(adapter);

		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		// All images, sorted by ascending id, so each folder's thumbnail comes from its lowest-id
		// picture.
		cursorLoader = new CursorLoader(this,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection,
				null,
				null,
				MediaStore.Images.Media._ID);
		showProgress(1);

		new Thread() {
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				loadFolders();
			}
		}.start();
	}

	// 初始化banner
	protected boolean initBanner() {
		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("选择图片目录");

		View backBtn = findViewById(R.id.base_banner_back_left);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		return true;
	}

	@Override
	public void onBannerBackClick() {
		finish();
	}

	public class FolderInfo {
		public String folderName;
		public Bitmap thumbnail;
		public boolean hidden = false;
		public int picCount = 0;
	}

	/**
	 * Runs on the worker thread. It groups every image row by its parent directory, counts the
	 * pictures and fetches one mini thumbnail for each new folder, then hands the folders to be
	 * shown to the UI thread.
	 */
	private void loadFolders() {
		HashMap<String, FolderInfo> folderMap;
		String[] split; // "/"
		String folderPath; // 文件夹路径
		FolderInfo folder;

		Cursor cursor = cursorLoader.loadInBackground();
		// With no cursor, the same broadcast that confirming would send goes out with no extras,
		// and then the screen closes.
		if(cursor == null) {
			switch (chooseType) {
				case upload_pai:
					sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(7));
					break;
				case upload_recipe_step:
					sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(6));
					break;
			}
			finish();
			return;
		}
		int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
		int _idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		int count = cursor.getCount();
		folderMap = new HashMap<String, FolderInfo>(count);
		for (int i = 0; i < count; i++) {
			cursor.moveToPosition(i);
			String path = cursor.getString(dataColumn);
			if(StringUtils.isEmpty(path))
				continue;

			File file = new File(path);
			// Files that are gone from disk are not counted.
			if (file.exists()) {
				String parentFolder = file.getParent();
				if(parentFolder == null)
					parentFolder = "/";
				folder = folderMap.get(parentFolder);
				if (folder == null) {
					split = parentFolder.split("/");
					folder = new FolderInfo();
					// A folder is hidden if any segment of its path starts with a dot, for example
					// /sdcard/.thumbs or /sdcard/.a/b.
					folder.hidden = parentFolder.indexOf("/.") != -1;
					// The last path segment names the folder, so /sdcard/DCIM gives DCIM.
					// Splitting "/" yields no segments, so the root keeps the name /.
					if (split.length > 0)
						folder.folderName = split[split.length - 1];
					else
						folder.folderName = "/";
					folder.picCount = 1;
					int id = cursor.getInt(_idColumn);
					String originalUri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							Integer.toString(id)).toString();
					// Parses the id back from the last segment of the uri; the thumbnail is
					// fetched on this thread, once per folder.
					int thumbID = Integer.parseInt(originalUri.substring(originalUri.lastIndexOf("/") + 1, originalUri.length()));
					folder.thumbnail = MediaStore.Images.Thumbnails.getThumbnail(
							getContentResolver(), thumbID, MediaStore.Images.Thumbnails.MINI_KIND, null);
					folderMap.put(parentFolder, folder);
				} else {
					folder.picCount++;
				}
			}
		}

		cursor.close();

		final ArrayList<HashMap<String, Object>> loaded = new ArrayList<HashMap<String, Object>>();
		// HashMap order is not defined, so the folders appear in no set order.
		for (Map.Entry<String, FolderInfo> en : folderMap.entrySet()) {
			folderPath = en.getKey();
			HashMap<String, Object> folderItem = new HashMap<String, Object>();
			folder = en.getValue();

			// 隐藏文件夹
			if(folder.folderName != null && (folder.folderName.equalsIgnoreCase("tmp") || folder.folderName.equalsIgnoreCase("temp") || folder.folderName.equalsIgnoreCase("cache")))
				folder.hidden = true;

			// Folders named tmp, temp or cache in any letter case were marked hidden just above,
			// and they are left out like dot folders.
			if (!folder.hidden) {
				folderItem.put("folderPath", folderPath);
				folderItem.put("folderName", folder.folderName);
				folderItem.put("picCount", folder.picCount);
				folderItem.put("bitmap", folder.thumbnail);
				loaded.add(folderItem);
			}
		}

		// The items are collected on the worker thread; folders is filled and the adapter notified
		// on the UI thread, after the loop.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				folders.addAll(loaded);
				adapter.notifyDataSetChanged();
				hideProgress();
			}
		});
	}

	@Override
	public void onAction(int action, Intent intent) {
		// Any registered action, from either broadcast, closes this screen.
		finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(MultiChoosePicFolder.this, MultiChoosePic.class);
		// The row id from FolderAdapter is the position, so it indexes folders directly; the type
		// and the carried count pass on unchanged.
		intent.putExtra("folderPath", folders.get((int) id).get("folderPath") + "");
		intent.putExtra("type", chooseType);
		intent.putExtra("selected_count", selectedCount);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {

	}

	class FolderAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return folders.size();
		}

		@Override
		public Object getItem(int position) {
			return folders.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View conView, ViewGroup viewGroup) {
			View view;
			// Rows are recycled, so all three views are reset on every call and no old folder
			// shows through.
			if(conView == null)
				view = getLayoutInflater().inflate(R.layout.multi_selector_grid_folder_item, null);
			else
				view = conView;

			ImageView imageView = (ImageView) view.findViewById(R.id.multiselector_folder_image);
			TextView nameView = (TextView) view.findViewById(R.id.multiselector_folder_name);
			TextView countView = (TextView) view.findViewById(R.id.multiselector_folder_pic_num);

			imageView.setImageBitmap((Bitmap) folders.get(position).get("bitmap"));
			nameView.setText(folders.get(position).get("folderName") + "");
			// The count is shown in parentheses, for example (12).
			countView.setText("(" + folders.get(position).get("picCount") + ")");

			return view;
		}
	}
}
