/*
 * Shows the images of one folder as four-per-row cells that the user taps to select. onCreate
 * builds a CursorLoader filtered by folderPath, shows a progress dialog and starts LoadThread.
 * LoadThread fills images and posts message 0 to updateUIHandler, which installs PicAdapter and
 * dismisses the dialog. PicAdapter toggles each ImageItem.selection and CurChoosePicCount, and
 * submits LoadImageThread tasks to executor for thumbnails missing from mBitmapCache. The select
 * button then sends the chosen ids to the upload screen or as a broadcast. The from, hdid and
 * hdname extras are carried back and forth between this screen, the folder list and the upload
 * screen.
 */
package com.jallafen.tianxiameishi.android.multichoosePicture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Images.Media;
import android.support.v4.content.CursorLoader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.activity.PaiUploadActivity;
import com.jallafen.tianxiameishi.android.utils.ProgressDialogUtils;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @ClassName: MultiChoosePic
 * @Description: 自定义图片选择界面
 */
public class MultiChoosePic extends Activity {
	// 当前文件夹下的所有图片信息
	ArrayList<ImageItem> images = new ArrayList<ImageItem>();
	// 选中的图片Id集合
	ArrayList<Integer> selectImageId = new ArrayList<Integer>();
	/**
	 * Set from the intent before LoadThread starts; LoadThread compares each file's parent
	 * directory to it exactly.
	 */
	String folderPath;
	// 显示所有图片表单
	ListView gridView;
	ExecutorService executor;
	// 显示当前选中的图片数量
	TextView choosePicCountText;
	/**
	 * Count of items whose selection flag is true, changed only by PicAdapter's click toggles and
	 * shown in choosePicCountText.
	 */
	int CurChoosePicCount;
	// 查询图片用到的数据库的游标，使用CursorLoader来加载
	CursorLoader cLoader = null;
	// 获取所有图片显示更新ui
	Handler updateUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				pAdapter = new PicAdapter(MultiChoosePic.this);
				gridView.setAdapter(pAdapter);
				ProgressDialogUtils.dismissProgressDialog();
			}
		}
	};

	// 适配器对象
	PicAdapter pAdapter;
	// 开始上传图片按钮
	Button btnSelect;
	// 屏幕宽度
	int screenWidth;
	// 屏幕高度
	int screenHeight;

	/**
	 * Thumbnails keyed by the image id as a string, filled by LoadImageThread and read by
	 * PicAdapter.
	 */
	BitmapCache mBitmapCache;
	// 布局设置
	LayoutInflater mInflater;
	String from = null;
	String hdid = null;
	String hdname = null;

	/**
	 * Reopens the folder list with from and hdid before leaving; hdname is not forwarded here,
	 * unlike the banner back button.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MultiChoosePic.this, MultiChoosePicFolder.class);
		if(from != null)
			intent.putExtra("from", from);
		if(hdid != null)
			intent.putExtra("hdid", hdid);
		startActivity(intent);
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		from = getIntent().getStringExtra("from");
		hdid = getIntent().getStringExtra("hdid");
		hdname = getIntent().getStringExtra("hdname");
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		// 初始化
		mInflater = getLayoutInflater();
		mBitmapCache = new BitmapCache(this);
		// Ten worker threads run LoadImageThread tasks; onDestroy shuts the pool down.
		executor = Executors.newFixedThreadPool(10);

		setContentView(R.layout.multiselectorgrid);
		gridView = (ListView) this.findViewById(R.id.multiChoosePic_gridview);
		choosePicCountText = (TextView) this
				.findViewById(R.id.multiChoose_pic_count);
		// In "当前选中 0 张" the span from 5 to 7 colours the digit and the space after it; PicAdapter
		// recomputes the end as 6 plus the digit count.
		SpannableString msp = new SpannableString("当前选中 0 张");
		msp.setSpan(new ForegroundColorSpan(Color.parseColor("#ffaa00")), 5, 7,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		choosePicCountText.setText(msp);
		folderPath = getIntent().getStringExtra("folderPath");
		// CursorLoader用来加载本地相册
		String[] projection = { Media._ID, Media.DATA };
		String selection = Media.DATA + " like ? ";
		// The folder path is wrapped in % wildcards for the LIKE selection, so matches are by
		// substring and are filtered exactly in LoadThread.
		String[] selectionArgs = { "%" + folderPath + "%" };
		cLoader = new CursorLoader(this, Media.EXTERNAL_CONTENT_URI, projection,
				selection, selectionArgs, Media.DATE_ADDED + " DESC");

		// 加载所有图片信息
		ProgressDialogUtils.showProgressDialog(this);
		// The progress dialog shown above stays up until the handler gets message 0 from this
		// thread.
		new LoadThread(this).start();
		// 选择按钮
		btnSelect = (Button) this.findViewById(R.id.btn_select);
		btnSelect.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ids are collected in images order, which is newest first from the query.
				for (ImageItem s : images) {
					if (s.selection == true) {
						selectImageId.add(s.id);
					}
				}
				finish();
				Intent intent = new Intent();
				// When from is "home" or "activities" the ids go straight to the upload activity,
				// with the activity extras when hdid is set. In any other case, including a null
				// from, they go out as a broadcast to the gallery receiver action.
				if (from != null
						&& (from.equals("home") || from.equals("activities"))) {
					intent.setClass(MultiChoosePic.this, PaiUploadActivity.class);
					intent.putExtra("ids", selectImageId);
					if (hdid != null) {
						intent.putExtra("hdid", hdid);
						intent.putExtra("hdname", hdname);
					}
					startActivity(intent);
				} else {
					intent.setAction("com.jallafen.tianxiameishi.android.gallery.receiver");
					intent.putIntegerArrayListExtra("ids", selectImageId);
					sendBroadcast(intent);
				}
			}
		});

		((View) findViewById(R.id.base_banner_back))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MultiChoosePic.this,
								MultiChoosePicFolder.class);
						if(from != null)
							intent.putExtra("from", from);
						if(hdid != null){
							intent.putExtra("hdid", hdid);
							intent.putExtra("hdname", hdname);
						}
						startActivity(intent);
						finish();
					}
				});
		((View) findViewById(R.id.base_banner_finish)).setVisibility(View.GONE);
		((TextView) findViewById(R.id.base_banner_title)).setText("选择上传的图片");
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// shutdownNow drops queued thumbnail tasks and interrupts running ones when the screen is
		// destroyed.
		if (executor != null) {
			executor.shutdownNow();
		}
		super.onDestroy();
	}
}
