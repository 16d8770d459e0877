package com.jallafen.tianxiameishi.android.multichoosePicture;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Lists the device's image folders from MediaStore. Tapping a folder opens MultiChoosePic for that
 * folder, passes on any "from", "hdid" and "hdname" extras, and closes this screen.
 */
public class MultiChoosePicFolder extends Activity implements AdapterView.OnItemClickListener
{
	ArrayList<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
	ListView listview;
	FolderAdapter fAdapter;
	LayoutInflater mInflater;
	CursorLoader cursorLoader = null;
	String from;
	String hdid;
	String hdname;
	ProgressDialog mProgressDialog;
	
	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	/**
	 * The dialog is created once and reused. It attaches to the parent activity when this one is
	 * embedded, and a second call while it is showing does nothing.
	 */
	public void showProgressDialog() {
		if (mProgressDialog == null) {
			Activity parent = getParent();
			if (parent == null) {
				mProgressDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			} else {
				mProgressDialog = new ProgressDialog(parent, android.R.style.Theme_Translucent_NoTitleBar);
			}			
		} else if (mProgressDialog.isShowing()) {
			return;
		}
		
		try {
			mProgressDialog.show();
			// The layout is set after show(), because ProgressDialog installs its own layout when
			// it is first shown and would replace an earlier one.
			mProgressDialog.setContentView(R.layout.progress_bar_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		from = getIntent().getStringExtra("from");
		hdid = getIntent().getStringExtra("hdid");
		hdname = getIntent().getStringExtra("hdname");
		setContentView(R.layout.multiselectorgrid_folder_layout);
		listview = (ListView) this.findViewById(R.id.multiselector_folder_listview);
		listview.setOnItemClickListener(this);
		findViewById(R.id.base_banner_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.base_banner_finish).setVisibility(View.GONE);
		mInflater = getLayoutInflater();
		fAdapter = new FolderAdapter();
		listview.setAdapter(fAdapter);
		String []STORE_IMAGES = {
				MediaStore.Images.Media.DATA,
		        MediaStore.Images.Media._ID
		};
		// Rows come back in ascending _ID order, so each folder's thumbnail comes from its
		// lowest-_ID image.
		cursorLoader = new CursorLoader(
				this,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				STORE_IMAGES, // Which columns to return
				null, // Return all rows
				null,
				MediaStore.Images.Media._ID);
		showProgressDialog();
		// The query and thumbnail loading block, so they run off the UI thread. getFolders() posts
		// the refresh back to the UI thread when it is done.
		new Thread()
		{
			public void run()
			{
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				getFolders();
			};
		}.start();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id)
	{
		Intent intent = new Intent(MultiChoosePicFolder.this,MultiChoosePic.class);
		// The id can index list directly because FolderAdapter.getItemId returns the position.
		intent.putExtra("folderPath", list.get((int) id).get("folderPath") + "");
		if (from != null) {
			intent.putExtra("from", from);
		}
		if (hdid != null) {
			intent.putExtra("hdid", hdid);
			intent.putExtra("hdname", hdname);
		}
		startActivity(intent);
		finish();
	}
	
	/**
	 * Groups images by parent directory, keeping a count and the first image's thumbnail for each
	 * folder. The order of the resulting list follows HashMap iteration, so it is unspecified.
	 */
	final void getFolders() {
		Cursor cursor = cursorLoader.loadInBackground();
		int datacol = cursor.getColumnIndex(MediaStore.Images.Media.DATA);        
	    int idCol = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		final int count = cursor.getCount();
		final HashMap<String, PhotoScanHolder> map = new HashMap<String, PhotoScanHolder>(count);
	    for (int i=0;i<cursor.getCount();i++) {
	            cursor.moveToPosition(i);
	            String path = cursor.getString(datacol);
	            File parentFile = new File(path).getParentFile();
	            String newPath = null;
	            // A path with no parent directory is grouped under "/".
	            if (parentFile == null || parentFile.getPath() == null) {
	                newPath = "/";
	            } else {
	                newPath = parentFile.getPath();
	            }
	            PhotoScanHolder menu = map.get(newPath);
	            if (menu == null) {
	                // For example, "/sdcard/DCIM/Camera" gives "Camera". "/" splits to an empty
	                // array, so the name falls back to "/".
	                String parts[] = newPath.split("/");
	                menu = new PhotoScanHolder();
	                // Any path component that starts with a dot marks the folder hidden, e.g.
	                // "/sdcard/.thumbs".
	                if (newPath.indexOf("/.") != -1) {
	                    menu.isHidden = true;
	                }
	                if (parts.length > 0) {
	                    menu.lastPart = parts[parts.length - 1];
	                } else {
	                    menu.lastPart = "/";
	                }
	                menu.count = 1;
	                int id = cursor.getInt(idCol);
	                
	                Uri uri=Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,Integer.toString(id));
	 	        	String imageId = uri.toString().substring(uri.toString().lastIndexOf("/")+1, uri.toString().length());
	 	        	// The MINI_KIND thumbnail may be generated on demand, which is another reason
	 	        	// this runs on the worker thread.
	 	        	menu.firstImageBitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), Integer.parseInt(imageId), MediaStore.Images.Thumbnails.MINI_KIND, null);
	                map.put(newPath, menu);
	            } else {
	                menu.count++;
	            }
	        }
	        
	        cursor.close();
	        final ArrayList<HashMap<String,Object>> folders = new ArrayList<HashMap<String,Object>>();
	        Iterator<Map.Entry<String, PhotoScanHolder>> iter = map.entrySet().iterator();
	        while (iter.hasNext()) {
	            Map.Entry<String, PhotoScanHolder> entry = iter.next();
	            String path = entry.getKey();
	            HashMap<String,Object> map1 = new HashMap<String,Object>();
	            PhotoScanHolder menu = entry.getValue();
	            if (menu.lastPart != null) {
	                // Folders named tmp, temp or cache, in any case, are dropped just like
	                // dot-folders.
	                if (menu.lastPart.equalsIgnoreCase("tmp") || menu.lastPart.equalsIgnoreCase("temp") || menu.lastPart.equalsIgnoreCase("cache")) {
	                    menu.isHidden = true;
	                }
	            }
	            if (!menu.isHidden) {
	                map1.put("folderPath", path);
	                map1.put("folderName", menu.lastPart);
	                map1.put("picCount", menu.count);
	                map1.put("bitmap", menu.firstImageBitmap);
	                folders.add(map1);
	            }
	        }
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				list.addAll(folders);
				fAdapter.notifyDataSetChanged();
				dismissProgressDialog();
			}
		});
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * Each row reads the "bitmap", "folderName" and "picCount" keys that getFolders() fills in.
	 */
	class FolderAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return list.size();
		}

		@Override
		public Object getItem(int position)
		{
			return list.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if (convertView == null)
				convertView = mInflater.inflate(R.layout.multiselectorgrid_folder_item, null);
			ImageView imageView_image = (ImageView) convertView.findViewById(R.id.multiselector_folder_image);
			TextView textview_name = (TextView) convertView.findViewById(R.id.multiselector_folder_name);
			TextView textview_num = (TextView) convertView.findViewById(R.id.multiselector_folder_pic_num);
			imageView_image.setImageBitmap((Bitmap)list.get(position).get("bitmap"));
			textview_name.setText(list.get(position).get("folderName") + "");
			// A folder of 12 images shows "(12)".
			textview_num.setText("(" + list.get(position).get("picCount") + ")");
			return convertView;
		}
	}

	public class PhotoScanHolder {
	    public String lastPart;
	    public boolean isHidden;
	    public int count;
	    public Bitmap firstImageBitmap;

	    public PhotoScanHolder() {
	        isHidden = false;
	        count = 0;
	    }
	}
}
