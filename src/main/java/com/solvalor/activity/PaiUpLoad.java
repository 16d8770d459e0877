/*
 * Composes a topic post made of #tag# text, up to nine images and an optional category, activity,
 * goods item and city. Views are built only after the storage permission (request 1003) is
 * granted; MPermissions passes each permission result to the annotated grant and deny methods.
 * Each text change refreshes the submit button, redraws the tag highlighting in an overlay view
 * and can open a search-tips screen. Submitting builds a PaiUploadInfo, then a worker thread
 * compresses the images into a per-post draft folder, writes a manifest, zips them and uploads,
 * and the activity finishes at once. The upload result either deletes the draft folder and its
 * database row or saves the post as a draft.
 */
package com.solvalor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.DragSortBaseAdapter;
import com.solvalor.bean.ActivityItem;
import com.solvalor.bean.EventInfo;
import com.solvalor.bean.PaiUploadInfo;
import com.solvalor.bean.Shopping_detail_info;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.db.DraftDao;
import com.solvalor.db.DraftItem;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.utils.UpLoadRecipeUtils;
import com.solvalor.widget.DragSortGridView;
import com.solvalor.widget.RefreshListView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

// 发表话题的界面
public class PaiUpLoad extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback,
													   CenterBroadcastReceiver.ReceiveListener {
	/**
	 * Refers to this activity so inner classes and callbacks can pass it where a BaseActivity or
	 * Context is needed.
	 */
	private BaseActivity activity;
	
	/**
	 * A post with no images needs at least this many characters once spaces, tabs and newlines are
	 * removed; updateSubmitState and submitPost both apply this rule.
	 */
	private final int minTextLength = 10;

	/**
	 * Request code for ImagePreviewActivity; its "paths" result replaces the whole image list.
	 */
	private final int requestPreviewImages = 4002;

	// 活动列表
	private LinearLayout eventLay;
	private RefreshListView eventList;

	private TextView classifyText;
	private View classifyLay;
	private View classifyLayLine;
	/**
	 * Index into PaiuploadChooseType.CATEGORY_NAMES and CATEGORY_IDS, with -1 meaning no category.
	 * The value 7 selects feedback mode: a different title, no category row and no event list. An
	 * activity is attached to the post only when paiType is below 7.
	 */
	private int paiType;
	private EventListAdapter eventAdapter;

	// 已选的标签列表
	private ArrayList<String> chosenNames = new ArrayList<String>();
	/**
	 * Parallel to chosenNames, index for index; buildTipsList returns null unless both lists have
	 * the same non-zero size.
	 */
	private ArrayList<String> chosenIds = new ArrayList<String>();

	// 图片列表
	private DragSortGridView imageGrid;
	private ImageGridAdapter imageAdapter;
	/**
	 * Ordered local image paths. The adapter reads this list directly, so it is changed in place
	 * and never replaced. Entry 0 becomes the post cover.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();

	// 事件列表
	private ArrayList<ActivityItem> eventItems = new ArrayList<ActivityItem>();
	/**
	 * events holds the server's activity tree; eventItems is the flattened row list that
	 * refreshEventItems rebuilds from it according to each event's showchild flag.
	 */
	private ArrayList<EventInfo> events = new ArrayList<EventInfo>();

	// 内容编辑框
	private TextView contentMask;
	/**
	 * contentMask shows a copy of the editor text with the tags coloured, set by
	 * updateHashtagSpans; the recipe-edit hint is also placed on the mask.
	 */
	private EditText contentEdit;

	// 已选的活动ID
	private String selectedActivityId;

	/**
	 * Set once a submit passes validation, so a second tap cannot start another upload thread.
	 */
	private boolean uploading = false;

	private EditText titleEdit;

	/**
	 * Receives the upload outcome: 1 for success, 0 for failure, including a failed manifest write
	 * on the worker thread. It builds a fresh PaiUploadInfo from the current views and reads
	 * draftPath and zipFile at the time it runs.
	 */
	@SuppressLint("HandlerLeak")
	Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			PaiUploadInfo info = buildUploadInfo();
			if (msg.what == 1) {
				onUploadSuccess(draftPath, zipFile, info);
			} else if (msg.what == 0) {
				onUploadFailed(draftPath, zipFile, info);
			}
		}
	};

	private TextView localCityText;

	/**
	 * Stays 0 until a location fix arrives. buildUploadInfo treats 0 for both coordinates as "no
	 * location", and the delete button resets them to 0.
	 */
	private double longitude;

	private double latitude;

	private View localDeletePicView;

	private LinearLayout localPicLay;

	private LocationClient locationClient;

	@Override
	protected boolean isSwipeBackEnabled() {
		return false;
	}

	/**
	 * Each draft is a row in DraftDao that points to a folder holding a "manifest" JSON file and
	 * the images.
	 */
	private DraftDao draftDao = null;

	/**
	 * Folder of the current post. Newly created paths end with "/", which the string concatenation
	 * in uploadInBackground and saveDraft relies on.
	 */
	private String draftPath = null;

	/**
	 * Taken from the "id" extra; -1 means there is no draft to reopen.
	 */
	private int draftId;

	private final int requestSearchTip = 3001;

	/**
	 * Same SearchTips screen as requestSearchTip, but the inserted tip gets a leading "#" because
	 * it was opened from the tip button, not by typing a "#".
	 */
	private final int requestSearchTipHash = 3002;

	/**
	 * Set before opening SearchTips; the next onResume clears it and reopens the keyboard.
	 */
	private int pendingSearch = 0; // 1: 从搜索提示页返回后需重新弹出键盘

	/**
	 * Position of a single "#" just typed, -1 when the last edit was not a single "#".
	 * updateHashtagSpans sets it to -2 when that "#" opens or closes a pair, which stops
	 * SearchTips from opening.
	 */
	private int hashStart = -1;

	/**
	 * Each map holds "startIndex" and "endIndex", the positions of a matched pair of "#"
	 * characters in the full editor text; both ends are inclusive.
	 */
	private ArrayList<HashMap<String, Integer>> hashtagSpans = new ArrayList<HashMap<String, Integer>>();

	private Shopping_detail_info goodsInfo;

	private String goodsId;

	/**
	 * When present, the editor starts with "#tag#" and the cursor after the closing "#".
	 */
	private String tag;

	private View goodsLay;

	private View goodsLayLine;

	/**
	 * Only reads intent extras and the saved camera path here. Building the views waits for the
	 * 1003 storage grant, and a denial closes the screen through onInitDenied.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_pai_upload);

		activity = this;
		// Keeps the photo path across activity recreation, so the camera result can still find its
		// file.
		if (savedInstanceState != null) cameraPath = savedInstanceState.getString("camera_path");

		tag = getIntent().getStringExtra("tag");

		paiType = getIntent().getIntExtra("paiTypeIndex", -1);

		draftDao = new DraftDao(this);
		eventId = getIntent().getStringExtra("eventinfo");

		goodsInfo = (Shopping_detail_info) getIntent().getSerializableExtra("goods_info");
		goodsId = getIntent().getStringExtra("gid");

		recipeId = getIntent().getStringExtra("recipe_id");
		recipeTitle = getIntent().getStringExtra("recipe_title");

		// onInitGranted runs initViews, so no view field is set before this permission is granted.
		MPermissions.requestPermissions(activity, 1003, "android.permission.READ_EXTERNAL_STORAGE");
	}

	private String eventId;

	/**
	 * A null result is sent to onFailure(-99), so a failed request and an empty answer both show
	 * the toast and an error state whose retry calls this method again.
	 */
	private void loadGoodsInfo() {
		ApiClient.getGoodsDetail(this, goodsId, new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				goodsInfo = (Shopping_detail_info) obj;
				if (goodsInfo != null) {
					showGoodsInfo();
				} else {
					onFailure(-99);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				UiUtils.showToast(PaiUpLoad.this, "加载商品信息失败");
				PaiUpLoad.this.showLoadState(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGoodsInfo();
					}
				});
			}
		});
	}

	/**
	 * Marks the search so onResume brings the keyboard back after SearchTips closes.
	 */
	private void openSearchTips(){
		pendingSearch = 1;
		startActivityForResult(new Intent(activity, SearchTips.class), requestSearchTip);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// When a search just returned, message 5 is posted with a 500 ms delay; uiHandler then
		// focuses the editor and shows the keyboard.
		if (pendingSearch == 0) {
			return;
		} else if (pendingSearch == 1) {
			pendingSearch = 0;
			uiHandler.sendEmptyMessageDelayed(5, 500);
		}
	}

	/**
	 * Inserts suffix + tip + "# " at the cursor and puts the cursor after the space. Example:
	 * cursor 4, tip "abc", suffix "#": "#abc# " is inserted and the selection is 4 + 3 + 2 + 1 =
	 * 10. With an empty suffix the typed "#" before the cursor opens the tag, and "abc# " closes
	 * it.
	 */
	private void insertSearchTip(Intent data, String suffix) {
		if (data == null) {
			return;
		}
		String tip = data.getStringExtra("searchtip");
		if (StringUtils.isEmpty(tip)) {
			return;
		}
		if (suffix == null) {
			suffix = "";
		}
		int insertIdx = contentEdit.getSelectionStart();

		// This is a multi-character insert, so the TextWatcher sets hashStart to -1 and SearchTips
		// does not open again; the new pair is highlighted.
		contentEdit.getEditableText().insert(insertIdx, suffix + tip + "# ");
		contentEdit.setSelection(insertIdx + tip.length() + 2 + suffix.length());
	}

	// 加载显示商品信息
	private void showGoodsInfo() {
		goodsLayLine = findViewById(R.id.upload_pai_goods_lay_line);
		goodsLayLine.setVisibility(View.VISIBLE);
		goodsLay = findViewById(R.id.upload_pai_goods_lay);
		goodsLay.setVisibility(View.VISIBLE);
		goodsLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PaiUpLoad.this, PaiUpload_chooseGoodsActivity.class);
				intent.putExtra("goods_info", goodsInfo);
				startActivityForResult(intent, 201);
			}
		});
		TextView goodsText = (TextView) findViewById(R.id.upload_pai_goods_text);
		goodsText.setText(goodsInfo.cname);
	}

	private String recipeId;

	private String recipeTitle;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK)
			return;
		switch (requestCode) {
		case 101:// 选择美食派的类型
			try {
				if (data == null) {
					return;
				}
				paiType = data.getIntExtra("paiType", -1);
				// The event list appears only outside feedback mode and only once the adapter
				// exists, which is after the activity list has loaded.
				eventLay.setVisibility(paiType != 7 && eventAdapter != null ? View.VISIBLE : View.GONE);
				if (paiType < 0) {
					classifyText.setText("请选择");
				} else {
					classifyText.setText(PaiuploadChooseType.CATEGORY_NAMES[paiType]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 201: // 商品选择页返回后移除商品
			try {
				goodsLay.setVisibility(View.GONE);
				goodsLayLine.setVisibility(View.GONE);
				goodsInfo = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case requestSearchTip:
			try {
				insertSearchTip(data, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case requestSearchTipHash:
			try {
				insertSearchTip(data, "#");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case requestTakePhoto:// 展示一张图片
			try {
				// cameraPath is set by startCamera, and only an existing file is used. The photo
				// replaces the whole image list, and the path is cleared so a later result cannot
				// show it again.
				if (cameraPath != null && new File(cameraPath).exists()) {
					showSingleImage(cameraPath);
					updateSubmitState();
					cameraPath = null;
				} else {
					Toast.makeText(this, "获取图片失败，请重试.", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case requestSelectImages:// 展示选定照片
			try {
				if (data == null) {
					return;
				}
				// "select_result" carries the full selection, which replaces the current list; a
				// missing extra empties it.
				ArrayList<String> paths = data.getStringArrayListExtra("select_result");
				if (paths == null) {
					paths = new ArrayList<String>();
				}
				setImagePaths(paths);
				updateSubmitState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case requestPreviewImages:
			if (data == null) {
				return;
			}
			try {
				ArrayList<String> paths = data.getStringArrayListExtra("paths");
				if (paths == null) {
					paths = new ArrayList<String>();
				}
				setImagePaths(paths);
				updateSubmitState();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Reads the platform "status_bar_height" dimension; returns 0 when that resource id is not
	 * found.
	 */
	public static int getStatusBarHeight(Context context) {
		//获取status_bar_height资源的ID
		int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (identifier > 0) {
			return context.getResources().getDimensionPixelSize(identifier);
		}
		return 0;
	}

	/**
	 * Runs only after the storage grant. Views are looked up before initDraftDir because
	 * loadDraftManifest writes into contentEdit, titleEdit, localCityText, classifyText and the
	 * image adapter.
	 */
	public void initViews() {

		//设置布局上边距为负的状态栏高度个像素
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getRootLayout().getLayoutParams();
		// The negative top margin moves the root layout up under the status bar by its height.
		layoutParams.topMargin = -getStatusBarHeight(activity);
		getRootLayout().setLayoutParams(layoutParams);

		// 顶栏
		TextView topTitle = (TextView) findViewById(R.id.upload_pai_top_title);
		TextView topClose = (TextView) findViewById(R.id.upload_pai_top_cancle);
		submitText = (TextView) findViewById(R.id.upload_pai_top_submit);
		// The submit button starts dimmed and with no click listener; updateSubmitState enables it
		// once the content is valid.
		submitText.setTextColor(0x99ffffff);

		topTitle.setText(paiType == 7 ? "建议与反馈" : "发表话题");
		topClose.setOnClickListener(PaiUpLoad.this);

		// 活动列表
		eventLay = (LinearLayout) findViewById(R.id.upload_pai_event_lay);
		eventList = (RefreshListView) findViewById(R.id.upload_pai_event_list);
		eventList.removeFooter();
		eventList.removeHeader();
		eventList.setScrollAble(false);

		// 图片
		imageGrid = (DragSortGridView) findViewById(R.id.upload_pai_img_gridview);
		imageGrid.setDragModel(1);

		// 输入框
		contentEdit = (EditText) findViewById(R.id.upload_pai_inputmsg);
		contentMask = (TextView) findViewById(R.id.upload_pai_inputmsg_mask);

		// onTextChanged records hashStart only when exactly one character was inserted and it is
		// "#". afterTextChanged then updates the submit state and the tag spans, and the span
		// update can open SearchTips.
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (count == 1 && s.charAt(start) == '#'){
					// 输入了#
					hashStart = start;
				} else {
					hashStart = -1;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				updateSubmitState();
				updateHashtagSpans(s);
			}
		});
		titleEdit = (EditText) findViewById(R.id.upload_pai_input_title);

		// 添加标签
		if (!StringUtils.isEmpty(tag)) {
			// setText also fires the TextWatcher; the insert is longer than one character, so
			// hashStart is -1 and the pair is only highlighted.
			contentEdit.setText("#" + tag + "#");
			contentEdit.setSelection(tag.length() + 2);
		}

		// Recipe-edit mode needs both the id and the title; buildUploadInfo appends the recipe id
		// to the body.
		if (!StringUtils.isEmpty(recipeTitle) && !StringUtils.isEmpty(recipeId)) {
			titleEdit.setText("修改菜谱：" + recipeTitle);
			titleEdit.setSelection(titleEdit.getText().toString().length());
			topTitle.setText("修改菜谱");
			contentMask.setHint("请填写您需要修改的位置和修改内容，如需修改图片，直接点击下方加号上传图片即可。");
		}

		// 位置
		localCityText = (TextView) findViewById(R.id.upload_pai_local);
		localDeletePicView = findViewById(R.id.upload_pai_local_delete_pic);
		localDeletePicView.setOnClickListener(this);
		localPicLay = (LinearLayout) findViewById(R.id.upload_pai_local_lay);

		classifyLay = findViewById(R.id.upload_pai_classify_lay);
		classifyLayLine = findViewById(R.id.upload_pai_classify_lay_line);
		classifyLay.setOnClickListener(PaiUpLoad.this);

		classifyText = (TextView) findViewById(R.id.upload_pai_classify_text);

		localPicLay.setOnClickListener(PaiUpLoad.this);

		imageAdapter = new ImageGridAdapter();
		imageGrid.setAdapter(imageAdapter);

		draftId = getIntent().getIntExtra("id", -1);
		// Runs after all views are set up, since reopening a draft fills them.
		initDraftDir();
		loadEventList();

		// Listens for broadcast tag 7, which delivers image paths to onAction; onDestroy removes
		// the listener.
		CenterBroadcastReceiver.requireInstance().addListener(7, this);

		// Re-applied here because the intent extra or a loaded draft may have set paiType.
		if (paiType >= 0) {
			classifyText.setText(PaiuploadChooseType.CATEGORY_NAMES[paiType]);
		} else {
			classifyText.setText("请选择");
		}

		if (paiType == 7) { // 建议与反馈
			classifyLay.setVisibility(View.GONE);
			classifyLayLine.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Removes spaces, tabs and newlines inside a tag pair when they touch a "#" or a character
	 * already removed, so "# ab #" becomes "#ab#". The forward pass chains from the opening "#";
	 * the backward pass over the shortened string chains from the closing one. Example: in "#a  #"
	 * the first pass drops index 3, giving "#a #", and the second pass drops index 2, giving
	 * "#a#".
	 */
	private String trimTagSpaces(String content) {
		if (hashtagSpans.isEmpty()) {
			return content;
		}
		// content is the trimmed editor text while the spans index the untrimmed text; offset is
		// where the trimmed text starts in it, and it is added before comparing against spans.
		int offset = contentEdit.getText().toString().indexOf(contentEdit.getText().toString().trim());
		ArrayList<Integer> removeList = new ArrayList<Integer>();
		for (int i = 0; i < content.length(); i++) {
			if (content.charAt(i) == ' ' || content.charAt(i) == '\t' || content.charAt(i) == '\n') { // 发现空格
				for (int j = hashtagSpans.size() - 1; j >= 0; j--) {
					if (hashtagSpans.get(j).get("startIndex") < i + offset && hashtagSpans.get(j).get("endIndex") > i + offset) { // 有标签在中间
						if (content.charAt(i - 1) == '#' || content.charAt(i + 1) == '#' ||
								removeList.contains(i - 1) || removeList.contains(i + 1)) {
							removeList.add(i);
						}
					}
				}
			}
		}
		if (!removeList.isEmpty()) {
			for (int i = removeList.size() - 1; i >= 0; i--) {
				content = content.substring(0, removeList.get(i)) + content.substring(removeList.get(i) + 1, content.length());
			}
		}
		// The first pass filled removeList in ascending order, as toOriginalIndex expects.
		ArrayList<Integer> firstRemoved = new ArrayList<Integer>(removeList);
		removeList.clear();
		for (int i = content.length() - 1; i >= 0; i--) {
			if (content.charAt(i) == ' ' || content.charAt(i) == '\t' || content.charAt(i) == '\n') { // 发现空格
				// Maps i in the shortened string back to its position in the editor text before
				// checking which span contains it.
				int original = toOriginalIndex(i, firstRemoved) + offset;
				for (int j = hashtagSpans.size() - 1; j >= 0; j--) {
					if (hashtagSpans.get(j).get("startIndex") < original && hashtagSpans.get(j).get("endIndex") > original) { // 有标签在中间
						if (content.charAt(i - 1) == '#' || content.charAt(i + 1) == '#' ||
								removeList.contains(i - 1) || removeList.contains(i + 1)) {
							removeList.add(i);
						}
					}
				}
			}
		}
		if (!removeList.isEmpty()) {
			// The backward pass added indices from high to low, so deleting in list order removes
			// later characters first and the remaining indices stay valid.
			for (int i = 0; i < removeList.size(); i++) {
				content = content.substring(0, removeList.get(i)) + content.substring(removeList.get(i) + 1, content.length());
			}
		}
		return content;
	}

	// Maps an index after removing the ascending positions in removed back to the index before.
	private int toOriginalIndex(int index, ArrayList<Integer> removed) {
		// Shifts the index right once for each removed position at or before it. Example: removed
		// [1, 4] and index 2: 1 ≤ 2 gives 3, and 4 ≤ 3 is false, so the result is 3.
		int orig = index;
		for (int r : removed) {
			if (r <= orig) {
				orig++;
			}
		}
		return orig;
	}

	// 添加标签的时候需要进行标记
	private void updateHashtagSpans(Editable s) {

		// Rebuilt from scratch on every change, so trimTagSpaces sees spans for the current text
		// only.
		hashtagSpans.clear();

		if (s == null || s.length() < 1) {
			contentMask.setText("");
			return;
		}

		// Spans go on a copy, so the editor text keeps no styling.
		SpannableString gig = new SpannableString(s);

		// Pairs "#" characters from left to right. A "#" right after an open "#" moves the opening
		// to itself instead of making an empty tag. Example: "##a#" pairs 1..3, and "#a##b#" pairs
		// 0..2 and 3..5.
		int next = -1;
		for (int i = 0; i < gig.length(); i++) {
			if (gig.charAt(i) == '#') {
				if (next >= 0 && next != i - 1) {
					// 配上啦
					HashMap<String, Integer> hashtag = new HashMap<String, Integer>();
					hashtag.put("startIndex", next);
					hashtag.put("endIndex", i);
					hashtagSpans.add(hashtag);

					// If the "#" just typed opened or closed a pair, it is part of a tag, and -2
					// stops SearchTips from opening.
					if (hashStart == next || hashStart == i) {
						hashStart = -2;
					}
					next = -1;
				} else {
					next = i;
				}
			}
		}

		// With no pairs the mask shows plain text; a lone typed "#" still opens SearchTips.
		if (hashtagSpans.size() < 1) {
			contentMask.setText(s);
			if (hashStart >= 0) {
				hashStart = -1;
				openSearchTips();
			}
			return;
		}

		for (HashMap<String, Integer> spanIndex : hashtagSpans) {
			ClickableSpan span = new ClickableSpan() {
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);

					ds.setColor(0xFFFF6767);
					ds.setUnderlineText(false);
				}

				@Override
				public void onClick(View widget) {

				}
			};
			// endIndex is the closing "#" itself, so +1 makes the coloured span cover both "#"
			// characters. The span colours the text, removes the underline and does nothing on
			// click.
			gig.setSpan(span, spanIndex.get("startIndex"), spanIndex.get("endIndex") + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		contentMask.setText(gig, TextView.BufferType.SPANNABLE);

		// hashStart is reset before opening SearchTips, so the next text change cannot open it
		// twice.
		if (hashStart >= 0) {
			hashStart = -1;
			openSearchTips();
		}
	}

	private long lastFlingTime = 0;

	@Override
	public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		super.onFling(e1, e2, velocityX, velocityY);

		// Flings closer than 400 ms after the last handled one are ignored.
		if (lastFlingTime > System.currentTimeMillis() - 400)
			return;
		lastFlingTime = System.currentTimeMillis();
		// A vertical drag of more than 50 px either up or down hides the keyboard.
		float delta = e1.getY() - e2.getY();
		if (delta > 50 && Math.abs(velocityY) > 0) {
			// 单次操作判定成功上移
			UiUtils.hideKeyboard(getWindow().getDecorView(), activity);
		} else if (delta < -50 && Math.abs(velocityY) > 0) {
			// 单次操作判定成功下移
			UiUtils.hideKeyboard(getWindow().getDecorView(), activity);
		}
	}

	/**
	 * For a draft with a stored path: a missing path is created as an empty folder, a directory
	 * has its manifest loaded, and a plain file is moved into a new folder as its manifest.
	 * Without a usable draft, a new UUID folder ending in "/" is created under the backup
	 * directory.
	 */
	public void initDraftDir() {
		if (draftId > -1) {
			DraftItem draft = draftDao.getDraft(draftId);
			if (draft != null) {
				draftPath = draft.path;
				if (!StringUtils.isEmpty(draftPath)) {

					File draftFile = new File(draftPath);
					if (!draftFile.exists()) {
						draftFile.mkdirs();
					} else if (draftFile.isDirectory()) {
						loadDraftManifest();
					} else if (draftFile.isFile()) {
						// 旧草稿是单个文件，移入新目录作为manifest
						renameDraftDir();
					}
					// Returns here so a draft's folder is not replaced by a new one.
					return;
				}
			}
		}
		// 没有草稿相关信息 相当于一个新帖
		draftPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valdadex/valdadex/backup/"
				+ UUID.randomUUID().toString() + "/";
		File draftFile = new File(draftPath);
		if (!draftFile.exists()) {
			draftFile.mkdirs();
		}
	}

	/**
	 * Creates a new folder, moves the single file into it as "manifest", points the database row
	 * at the new path, and then loads it like any folder draft.
	 */
	private void renameDraftDir() {
		String oldPath = draftPath;
		File oldFile = new File(oldPath);
		draftPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/valdadex/valdadex/backup/"
				+ UUID.randomUUID().toString() + "/";
		new File(draftPath).mkdirs();
		oldFile.renameTo(new File(draftPath, "manifest"));

		draftDao.updatePath(draftPath, draftId);

		loadDraftManifest();
	}

	/**
	 * A read error or a parse result of null leaves the form empty. Otherwise the text, title,
	 * city, category, images and goods are restored, and isFromDraft marks the next upload as
	 * coming from a draft.
	 */
	private void loadDraftManifest() {
		String json = null;
		try {
			json = FileUtils.readFile(new File(draftPath, "manifest"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (json == null)
			return;
		PaiUploadInfo uploadInfo = (PaiUploadInfo) JsonUtils.fromJson(json, PaiUploadInfo.class);
		if (uploadInfo == null)
			return;
		// Restored so a resubmit sends the same reconum; onClick creates one only when it is
		// empty.
		reconum = uploadInfo.reconum;
		ArrayList<String> downLoadedImagePaths = new ArrayList<String>();
		for (int i = 0; i < uploadInfo.steps.size(); i++) {
			downLoadedImagePaths.add(uploadInfo.steps.get(i).get("pic"));
		}
		contentEdit.setText("" + uploadInfo.name);
		titleEdit.setText("" + uploadInfo.title);

		localCityText.setText(StringUtils.isEmpty(uploadInfo.city) ? "显示城市" : uploadInfo.city);

		// Maps the stored category id back to an index by searching CATEGORY_IDS. If no id
		// matches, paiType keeps its earlier value, and the range check then turns any
		// out-of-range value into -1.
		if (!StringUtils.isEmpty(uploadInfo.classify)) {
			for (int i = 0; i < PaiuploadChooseType.CATEGORY_IDS.length; i++) {
				if (uploadInfo.classify.equals(String.valueOf(PaiuploadChooseType.CATEGORY_IDS[i]))) {
					paiType = i;
					break;
				}
			}
			if (paiType < 0 || paiType >= PaiuploadChooseType.CATEGORY_NAMES.length) {
				paiType = -1;
			}
		} else {
			paiType = -1;
		}
		if (paiType >= 0) {
			classifyText.setText(PaiuploadChooseType.CATEGORY_NAMES[paiType]);
		} else {
			classifyText.setText("请选择");
		}
		if (downLoadedImagePaths.size() > 0) {
			setImagePaths(downLoadedImagePaths);
		}
		// The goods item is rebuilt from the flat manifest fields; onInitGranted then shows it,
		// because initViews runs before its goodsInfo check.
		if (!StringUtils.isEmpty(uploadInfo.zhenid)) {
			goodsInfo = new Shopping_detail_info();
			goodsInfo.cname = uploadInfo.cname;
			goodsInfo.cid = uploadInfo.zhenid;
			goodsInfo.classifyid = uploadInfo.classifyid;
			goodsInfo.subclassifyid = uploadInfo.subclassifyid;
			goodsInfo.cprice = uploadInfo.cprice;
			goodsInfo.cpicurl = uploadInfo.cpicurl;
		}
		isFromDraft = 1;
	}

	/**
	 * Pairs chosenIds and chosenNames index by index into maps with "id" and "name" keys; returns
	 * null when the lists differ in size or are empty, and buildParamMap treats null as no tips.
	 */
	public ArrayList<HashMap<String, String>> buildTipsList() {
		ArrayList<HashMap<String, String>> tipsList = new ArrayList<HashMap<String, String>>();
		if (chosenNames.size() == chosenIds.size() && chosenNames.size() > 0) {
			for (int i = 0; i < chosenNames.size(); i++) {
				HashMap<String, String> tip = new HashMap<String, String>();
				tip.put("id", chosenIds.get(i));
				tip.put("name", chosenNames.get(i));
				tipsList.add(tip);
			}
		} else {
			return null;
		}

		return tipsList;
	}

	// ///////////////////////////////////////////////////////////////////
	// //
	private class ActivityItemHolder {
		public TextView titleText;
		public View divider;
		public TextView hintText;
		public ImageView radioIcon;
		public ImageView showIcon;

		/**
		 * Top-level rows get this left padding and child rows three times it.
		 */
		public int itemPadding = UiUtils.dip2px(PaiUpLoad.this.activity, 16);

		public ActivityItemHolder(View itemView) {
			titleText = (TextView) itemView.findViewById(R.id.item_upload_choose_activity_title);
			divider = itemView.findViewById(R.id.item_upload_choose_activity_line);
			hintText = (TextView) itemView.findViewById(R.id.item_upload_choose_activity_hint);

			radioIcon = (ImageView) itemView.findViewById(R.id.item_upload_choose_activity_radio_icon);
			showIcon = (ImageView) itemView.findViewById(R.id.item_upload_choose_activity_show_icon);
		}
	}

	/**
	 * Renders eventItems: level 1 rows are top-level events, with a group row showing an expand
	 * icon; level 0 rows are indented children. Every non-group row shows a radio icon that is
	 * selected when its id equals selectedActivityId.
	 */
	class EventListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return eventItems.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityItemHolder holder = null;
			if (convertView == null) {
				convertView = PaiUpLoad.this.getLayoutInflater().inflate(R.layout.item_upload_choose_activity, null);
				holder = new ActivityItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ActivityItemHolder) convertView.getTag();
			}
			ActivityItem item = eventItems.get(position);
			holder.titleText.setText(item.event.getTitle());
			holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);

			if (item.level == 1) {
				holder.hintText.setVisibility(View.VISIBLE);
				convertView.setPadding(holder.itemPadding, 0, 0, 0);
				// When the preset id matches a row, that row becomes selected, or for a group row
				// the row after it, its first child while expanded. The preset is then cleared so
				// this happens only once.
				if (!StringUtils.isEmpty(eventId) && item.event.id.equals(eventId)) {
					selectedActivityId = eventItems.get(position + (item.isGroup ? 1 : 0)).event.id;
					eventId = null;
				}
				if (item.isGroup) {
					holder.radioIcon.setVisibility(View.GONE);
					holder.showIcon.setVisibility(View.VISIBLE);
					holder.showIcon.setSelected(item.expanded);
				} else {
					holder.showIcon.setVisibility(View.GONE);
					holder.radioIcon.setVisibility(View.VISIBLE);
					// The radio is set to false explicitly, so a recycled view cannot keep the
					// selection of another row.
					if (!StringUtils.isEmpty(selectedActivityId) && selectedActivityId.equals(item.event.id)) {
						holder.radioIcon.setSelected(true);
					} else {
						holder.radioIcon.setSelected(false);
					}
				}
			} else if (item.level == 0) {
				holder.hintText.setVisibility(View.INVISIBLE);
				convertView.setPadding(holder.itemPadding * 3, 0, 0, 0);

				holder.showIcon.setVisibility(View.GONE);
				holder.radioIcon.setVisibility(View.VISIBLE);
				if (!StringUtils.isEmpty(selectedActivityId) && selectedActivityId.equals(item.event.id)) {
					holder.radioIcon.setSelected(true);
				} else {
					holder.radioIcon.setSelected(false);
				}
			}
			return convertView;
		}
	}

	// ///////////////////////////////////////////////////////////////////
	// //

	private class ImageItemHolder {
		View defaultLay;
		ImageView imageView;
		RelativeLayout imageLay;

		ImageView deleteIcon;

		int imageSize;

		public ImageItemHolder(View convertView) {
			defaultLay = convertView.findViewById(R.id.item_uploadpai_img_defult_lay);
			imageView = (ImageView) convertView.findViewById(R.id.item_uploadpai_img);
			deleteIcon = (ImageView) convertView.findViewById(R.id.item_uploadpai_img_delete);
			imageLay = (RelativeLayout) convertView.findViewById(R.id.item_uploadpai_img_lay);
			imageSize = (PaiUpLoad.this.screenWidth - UiUtils.dip2px(activity, 52)) / 3;

			FrameLayout.LayoutParams lay = (FrameLayout.LayoutParams) imageLay.getLayoutParams();
			lay.width = imageSize;
			lay.height = imageSize;
			imageLay.setLayoutParams(lay);
		}
	}

	/**
	 * With fewer than nine images one extra cell is the add tile. Example: 3 images give a count
	 * of 4, with position 3 as the add tile. The footer count passed to the grid is 1 while that
	 * tile exists and 0 once nine images fill the grid.
	 */
	private class ImageGridAdapter extends DragSortBaseAdapter {
		@Override
		public int getCount() {
			if (imagePaths == null)
				return 0;
			if (imagePaths.size() < 9) {// 本身长度+添加按钮个数.
				imageGrid.setFootNoPositionChangeItemCount(1);
				return imagePaths.size() + 1;
			}
			imageGrid.setFootNoPositionChangeItemCount(0);
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ImageItemHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_uploadpai_img, null);
				holder = new ImageItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ImageItemHolder) convertView.getTag();
			}

			// Positions inside the list show an image with a delete icon, and tapping it opens the
			// preview. The remaining position shows the default icon and opens the image chooser.
			if (position < imagePaths.size()) {
				holder.deleteIcon.setVisibility(View.VISIBLE);
				holder.defaultLay.setVisibility(View.GONE);
				Glide.with(activity).load(imagePaths.get(position)).override(holder.imageSize, holder.imageSize).centerCrop().into(holder.imageView);
				holder.imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ImagePreviewActivity.openWithOptions(activity, imagePaths, position, true, requestPreviewImages);
					}
				});
			} else {
				holder.defaultLay.setVisibility(View.VISIBLE);
				holder.deleteIcon.setVisibility(View.GONE);
				Glide.with(activity).load(Integer.valueOf(R.drawable.upload_pai_image_defult_icon)).into(holder.imageView);
				holder.defaultLay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openImageChooser();
					}
				});
			}

			// Set on every row, but the size check makes it a no-op for the add tile. Removing an
			// image shifts the later ones down, and notifyDataSetChanged rebinds the captured
			// positions.
			holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (imagePaths != null && imagePaths.size() > position) {
						imagePaths.remove(position);
						notifyDataSetChanged();
						updateSubmitState();
					}
				}
			});

			return convertView;
		}

		@Override
		public void moveItem(int from, int to) {
			String item = imagePaths.remove(from);
			imagePaths.add(to, item);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the images with the one camera photo.
	 */
	public void showSingleImage(String imagePath) {
		imagePaths.clear();
		imagePaths.add(imagePath);
		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Copies into the existing list because the adapter reads that field directly.
	 */
	protected void setImagePaths(ArrayList<String> paths) {
		imagePaths.clear();
		imagePaths.addAll(paths);

		imageAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the extension after the last "." (jpg when there is none) and names the file
	 * yyyyMMddHHmmss plus a four-digit zero-padded random number. nextInt(1000) gives 0–999, so 7
	 * becomes "0007" and 512 becomes "0512".
	 */
	protected String buildUploadFileName(String origin) {
		String ext = "jpg";
		if (origin != null && origin.length() > 0) {
			int iExt = origin.lastIndexOf(".");
			if (iExt > -1 && iExt < origin.length()) {
				ext = origin.substring(iExt + +1);
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Random r = new Random();
		int ri = r.nextInt(1000);
		String ris = "";
		if (ri < 10) {
			ris = "000" + ri;
		} else if (ri < 100) {
			ris = "00" + ri;
		} else if (ri < 1000) {
			ris = "0" + ri;
		} else {
			ris = "" + ri;
		}
		String time = sdf.format(new Date()) + ris;
		if (time == null || time.equals("")) {
			time = UUID.randomUUID().toString();
		}
		return time + "." + ext;
	}

	/**
	 * Makes sure the camera folder exists, then asks for storage access; the 1002 grant opens the
	 * selector with the current images and a limit of nine.
	 */
	private void openImageChooser() {
		File filepath = new File(Environment.getExternalStorageDirectory().getPath() + "/valdadex/valdadex/camera/");
		if (!filepath.exists()) {
			filepath.mkdirs();
		}
		MPermissions.requestPermissions(activity, 1002, "android.permission.READ_EXTERNAL_STORAGE");
	}

	private String cameraPath;

	private final int requestTakePhoto = 3023;

	/**
	 * Set by uploadInBackground; uploadHandler deletes the file after either result.
	 */
	private File zipFile = null;

	private final int requestSelectImages = 4001;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camera_path", cameraPath);
	}

	/**
	 * Writes the photo to a new UUID file in the camera folder. From Android N a FileProvider
	 * content URI with a read grant is passed; older versions get a plain file URI. If no activity
	 * can start, a toast is shown.
	 */
	private void startCamera() {
		cameraPath = Environment.getExternalStorageDirectory().getPath() + "/valdadex/valdadex/camera/" + UUID.randomUUID() + ".jpg";
		Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			takePhotoIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(activity, "com.jallafen.tianxiameishi.android.fileprovider", new File(cameraPath));
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri);
		} else {
			takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
		}
		try {
			startActivityForResult(takePhotoIntent, requestTakePhoto);
		} catch (Exception e) {
			e.printStackTrace();
			UiUtils.showToast(this, "没有合适的相机设备");
		}
	}

	@PermissionGrant(1001)
	public void onCameraGranted() {
		startCamera();
	}

	@PermissionGrant(1002)
	public void onImageSelectGranted() {
		com.valdadex.android.imageselector.utils.ImageSelectorStarter.start(activity, requestSelectImages, false, 9, imagePaths);
	}

	/**
	 * Finishes setup after the storage grant. Goods already known from the intent or a draft are
	 * shown; otherwise a goods id triggers a download.
	 */
	@PermissionGrant(1003)
	public void onInitGranted() {
		initViews();
		if (goodsInfo != null) {
			showGoodsInfo();
		} else if (!StringUtils.isEmpty(goodsId)) {
			loadGoodsInfo();
		}
	}

	@PermissionGrant(1004)
	public void onLocationGranted() {
		startLocate();
	}

	@PermissionDenied(1001)
	public void onCameraDenied() {
		DialogUtils.showDialog(this, PermissionUtils.CAMERA_TIPS[0], PermissionUtils.CAMERA_TIPS[1], PermissionUtils.CAMERA_TIPS[2],
				PermissionUtils.CAMERA_TIPS[3], new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				PermissionUtils.openAppSettings(activity);
			}
		}, null);
	}

	@PermissionDenied(1002)
	public void onImageSelectDenied() {
		DialogUtils.showDialog(this, PermissionUtils.STORAGE_TIPS[0], PermissionUtils.STORAGE_TIPS[1], PermissionUtils.STORAGE_TIPS[2],
				PermissionUtils.STORAGE_TIPS[3], new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				PermissionUtils.openAppSettings(activity);
			}
		}, null);
	}

	/**
	 * Without storage access the screen has no views, so the negative button and any dismissal
	 * both close it.
	 */
	@PermissionDenied(1003)
	public void onInitDenied() {
		DialogUtils.showDialog(this, PermissionUtils.STORAGE_TIPS[0], PermissionUtils.STORAGE_TIPS[1], PermissionUtils.STORAGE_TIPS[2],
				PermissionUtils.STORAGE_TIPS[3], new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				PermissionUtils.openAppSettings(activity);
			}
		}, new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		}, new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}

	@PermissionDenied(1004)
	public void onLocationDenied() {
		DialogUtils.showDialog(this, PermissionUtils.LOCATION_TIPS[0], PermissionUtils.LOCATION_TIPS[1], PermissionUtils.LOCATION_TIPS[2],
				PermissionUtils.LOCATION_TIPS[3], new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				PermissionUtils.openAppSettings(activity);
			}
		}, null);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the result to MPermissions, which calls the matching grant or deny method through
		// the permission proxy.
		MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Snapshots the form into a PaiUploadInfo. It is used for validation in submitPost and again
	 * in uploadHandler, after the activity has finished.
	 */
	private PaiUploadInfo buildUploadInfo() {
		PaiUploadInfo info = new PaiUploadInfo();

		info.isfromdraft = String.valueOf(isFromDraft);

		info.reconum = reconum;
		info.title = titleEdit.getText().toString().trim();

		String city = "";
		String county = "";

		city = localCityText.getText().toString();
		// The placeholder texts count as no city, and they also clear the county stored in the
		// view's tag.
		if (city != null && (city.equals("正在定位……") || city.equals("显示城市"))) {
			city = "";
			localCityText.setTag(null);
		}

		county = localCityText.getTag() != null ? (String) localCityText.getTag() : "";

		// Straight apostrophes become "‘", and in recipe mode the recipe id is appended to the
		// body.
		info.name = contentEdit.getText().toString().trim().replace("'", "‘") +
				(StringUtils.isEmpty(recipeId) ? "" : "菜谱ID：" + recipeId);

		info.device = Build.MODEL;
		info.version = UserSession.getAppVersion();
		info.os = "android";
		info.type = "story";

		info.city = city;
		info.tips = buildTipsList();// tips
		info.county = county;
		// For example, latitude 31.2 and longitude 121.5 give "31.2,121.5"; 0 for both gives an
		// empty seat.
		info.seat = latitude + "," + longitude;

		if (info.seat == null || info.seat.equals(",") || (latitude == 0 && longitude == 0)) {
			info.seat = "";
		}

		// steps
		for (int i = 0; i < imagePaths.size(); i++) {
			HashMap<String, String> step = new HashMap<String, String>();
			step.put("type", "pic");
			step.put("pic", imagePaths.get(i));
			info.steps.add(step);
		}

		if (info.steps.size() > 0) {
			info.cover = info.steps.get(0).get("pic");
		}

		// 选择美食派的类型
		if (paiType < 0) {
			info.classify = "";
		} else {
			info.classify = String.valueOf(PaiuploadChooseType.CATEGORY_IDS[paiType]);
		}

		// Activities apply only below type 7, which includes -1. A child row (level 0) sends its
		// own id as asid and its parent as activityid. A top-level row sends its id as activityid,
		// and its merged single child, when there is one, as asid.
		if (paiType < 7 && !StringUtils.isEmpty(selectedActivityId)) {
			ActivityItem targetItem = null;
			for (ActivityItem item : eventItems) {
				if (selectedActivityId.equals(item.event.id)) {
					targetItem = item;
					break;
				}
			}
			if (targetItem != null) {
				if (targetItem.level == 0) { // 子活动
					info.classid = targetItem.event.classid;
					info.asid = targetItem.event.id;
					info.activityid = targetItem.event.parentid;
				} else if (targetItem.level == 1) { // 大活动
					info.classid = targetItem.event.classid;
					info.activityid = targetItem.event.id;
					if (!StringUtils.isEmpty(targetItem.event.child_id)) {
						info.asid = targetItem.event.child_id;
					}
				}
			}
		}

		// Without goods every goods field is sent as an empty string, not left unset.
		if (goodsInfo != null) {
			info.zhenid = goodsInfo.cid;
			info.classifyid = goodsInfo.classifyid;
			info.subclassifyid = goodsInfo.subclassifyid;
			info.cname = goodsInfo.cname;
			info.cprice = goodsInfo.cprice;
			info.cpicurl = goodsInfo.cpicurl;
		} else {
			info.zhenid = "";
			info.classifyid = "";
			info.subclassifyid = "";
			info.cname = "";
			info.cprice = "";
			info.cpicurl = "";
		}

		return info;
	}

	private int isFromDraft = 0;

	private void updateSubmitState() {
		// Enabled only when the trimmed text is not empty and there is at least one image or at
		// least minTextLength non-whitespace characters. Example: "hi" with one image is enabled;
		// nine characters and no images are not.
		if (StringUtils.isEmpty(contentEdit.getText().toString().trim())) {
			submitText.setTextColor(0x99ffffff);
			submitText.setOnClickListener(null);
		} else if (imagePaths.isEmpty() && contentEdit.getText().toString().replace(" ", "").
				replace("\t", "").replace("\n", "").length() < minTextLength) {
			submitText.setTextColor(0x99ffffff);
			submitText.setOnClickListener(null);
		} else {
			submitText.setTextColor(0xffffffff);
			submitText.setOnClickListener(this);
		}
	}

	/**
	 * Validates the post, removes whitespace inside tags, starts the upload on a background thread
	 * and finishes the activity right away; the result still arrives through uploadHandler.
	 */
	public void submitPost() {
		// 先检查，不满足条件就直接返回
		UiUtils.hideKeyboard(activity.getWindow().getDecorView(), this);

		final PaiUploadInfo info = buildUploadInfo();
		if (info == null) {
			UiUtils.showToast(this, "上传失败，请稍后重试！");
			return;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			UiUtils.showToast(this, "内存卡不存在!");
			return;
		}

		if (StringUtils.isEmpty(info.name)) {
			UiUtils.showToast(this, "描述不能为空!");
			return;
		} else {
			// The same rule as updateSubmitState, here applied to the built name, which in recipe
			// mode includes the appended recipe id.
			if ((info.steps == null || info.steps.size() < 1) &&
					info.name.replace(" ", "").replace("\t", "").replace("\n", "").length() < minTextLength) {
				UiUtils.showToast(this, "纯文字话题，需喂饱" + minTextLength + "字");
				return;
			}
		}

		info.name = trimTagSpaces(info.name);

		// Paths can also come from the preview screen or broadcast tag 7 with no limit, so the
		// nine-image limit is checked again here.
		if (imagePaths.size() > 9) {
			UiUtils.showToast(this, "最多只能选9张图片哦～亲！");
			return;
		}
		if (uploading)
			return;
		uploading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				uploadInBackground(info);
			}
		}).start();
		UiUtils.showToast(this, "正在上传……");

		finish();
	}

	/**
	 * Runs on the worker thread. Images outside the draft folder are compressed into it under
	 * generated names, and images already inside it are kept, as in a reopened draft. The manifest
	 * and images are zipped in the folder, and the upload call is posted back to the UI thread.
	 */
	public void uploadInBackground(PaiUploadInfo info) {
		final ArrayList<String> picPaths = new ArrayList<String>();
		zipFile = new File(draftPath + UUID.randomUUID().toString() + ".zip");
		// A ".nomedia" file makes Android's media scanner skip the folder, so the copied images
		// stay out of the gallery.
		File nomediaFile = new File(draftPath + ".nomedia"); // nomedia放在备份目录里
		if (!nomediaFile.exists()) {
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (info.steps == null || info.steps.isEmpty()) {
			// 没有图片
		} else {
			for (int i = 0; i < info.steps.size(); i++) {
				String path = info.steps.get(i).get("pic");
				if (!path.contains(draftPath)) {
					String uFileName = draftPath + buildUploadFileName(path);
					UpLoadRecipeUtils.compressImageToFile(path, uFileName);
					path = uFileName;
				}
				// The step now points to the copy in the draft folder, so both the manifest and a
				// later draft use that file.
				info.steps.get(i).put("pic", path);
				picPaths.add(path);
			}
			info.cover = info.steps.get(0).get("pic");
		}

		String manifestString = JsonUtils.toJson(buildParamMap(info));
		File backupFile = new File(draftPath, "manifest");
		try {
			FileUtils.writeFile(backupFile, manifestString);
		} catch (IOException e) {
			e.printStackTrace();
			// Without a manifest there is nothing to zip, so the failure path saves the draft
			// instead.
			uploadHandler.sendEmptyMessage(0);
			return;
		}
		picPaths.add(backupFile.getPath());// 把草稿文件放进去
		FileUtils.zipFiles(zipFile.getPath(), picPaths);// zip文件生成

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ApiClient.uploadPai(getApplicationContext(), zipFile, new ResultCallback() {
					@Override
					public void onSuccess(Object obj) {
						uploadHandler.sendEmptyMessage(1);
					}

					@Override
					public void onFailure(int errorCode) {
						uploadHandler.sendEmptyMessage(0);
					}
				});
			}
		});
	}

	/**
	 * Deletes the whole draft folder with its images and manifest, the zip and the database row,
	 * then broadcasts success with type "pai".
	 */
	public void onUploadSuccess(String locationPath, File zipFile, PaiUploadInfo info) {
		deleteRecursive(new File(locationPath));
		zipFile.delete();

		draftDao.deleteByPath(locationPath);
		Intent intent = new Intent("com.jallafen.tianxiameishi.android.upload.success");
		intent.putExtra("type", "pai");
		sendBroadcast(intent);
		UiUtils.showToast(getApplicationContext(), "话题上传成功");
	}

	/**
	 * Deletes depth-first and stops at the first failure, returning false; a null argument counts
	 * as success.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory == null)
			return true;
		if (fileOrDirectory.isDirectory() && fileOrDirectory.list().length > 0) {
			String[] list = fileOrDirectory.list();
			for (int i = 0; i < list.length; i++) {
				if (!deleteRecursive(new File(fileOrDirectory, list[i])))
					return false;
			}
		}
		return fileOrDirectory.delete();
	}

	/**
	 * Deletes only the zip and keeps the images. saveDraft writes the full manifest and posts
	 * toast 3, then message 4 posts the failure toast. The row is marked failed by its path.
	 */
	public void onUploadFailed(String locationPath, File zipFile, PaiUploadInfo info) {
		zipFile.delete();
		saveDraft(info);

		uiHandler.sendEmptyMessage(4);
		Intent intent = new Intent("com.jallafen.tianxiameishi.android.upload.fail");
		intent.putExtra("type", "pai");
		sendBroadcast(intent);

		DraftDao dao = new DraftDao(getApplicationContext());
		dao.markUploadFailed(locationPath);
	}

	/**
	 * This manifest is the full PaiUploadInfo with full paths, which loadDraftManifest reads back.
	 * The zip's manifest holds only file names. Each call replaces the folder's row with a new one
	 * and returns true.
	 */
	private boolean saveDraft(PaiUploadInfo info) {
		String manifestString = JsonUtils.toJson(info);
		File backupFile = new File(draftPath + "manifest");
		try {
			FileUtils.writeFile(backupFile, manifestString);
		} catch (IOException e) {
			e.printStackTrace();
		}
		DraftItem draft = new DraftItem();
		draft.cover = info.cover;
		draft.content = info.name;
		draft.path = draftPath;
		draft.type = info.type;
		// Display time with the China locale, stored with the draft.
		draft.time = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).format(new Date());

		draftDao.deleteByPath(draftPath);
		draftDao.insertDraft(draft);

		uiHandler.sendEmptyMessage(3);

		return true;
	}

	/**
	 * Message 3 shows the draft-saved toast, 4 the upload-failed toast, and 5 (from onResume)
	 * focuses the editor and shows the keyboard.
	 */
	Handler uiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				UiUtils.showToast(getApplicationContext(), "已保存到草稿箱");
				break;
			case 4:
				UiUtils.showToast(getApplicationContext(), "上传失败，已保存到草稿箱");
				break;
			case 5:
				contentEdit.requestFocus();
				UiUtils.showKeyboard(contentEdit, activity);
				break;
			}
		}
	};

	/**
	 * Builds the manifest that goes inside the zip. Image paths are cut to file names because the
	 * files sit next to the manifest in the archive; for example ".../backup/<uuid>/x.jpg" becomes
	 * "x.jpg". Tip names are joined with commas, such as "a,b,c", and null tips give "".
	 */
	private HashMap<String, Object> buildParamMap(PaiUploadInfo info) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		map.put("city", info.city);
		map.put("county", info.county);
		map.put("device", info.device);
		map.put("mood", info.mood);

		map.put("title", info.title);
		map.put("name", info.name);
		map.put("os", info.os);
		map.put("seat", info.seat);

		map.put("asid", info.asid);
		map.put("classid", info.classid);
		map.put("activityid", info.activityid);

		map.put("classify", info.classify);
		map.put("zhenid", info.zhenid);
		map.put("classifyid", info.classifyid);
		map.put("subclassifyid", info.subclassifyid);
		map.put("reconum", info.reconum);
		map.put("isfromdraft", info.isfromdraft);
		
		String tips = "";
		ArrayList<HashMap<String, String>> stepList = info.steps;
		if (stepList != null && !info.steps.isEmpty()) {
			map.put("cover", info.cover.substring(info.cover.lastIndexOf(File.separator) + 1));

			ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();

			for (int i = 0; i < info.steps.size(); i++) {
				HashMap<String, String> step = new HashMap<String, String>();
				String type = info.steps.get(i).get("type");
				String pic = info.steps.get(i).get("pic");
				step.put("type", type);
				step.put("pic", pic.substring(pic.lastIndexOf(File.separator) + 1));
				steps.add(step);
			}
			map.put("steps", steps);
		}
		if (info.tips != null) {
			for (int i = 0; i < info.tips.size(); i++) {
				if (i == info.tips.size() - 1) {
					tips += info.tips.get(i).get("name");
				} else {
					tips += info.tips.get(i).get("name") + ",";
				}
			}
		}

		map.put("tips", tips);
		map.put("type", info.type);
		map.put("version", info.version);

		return map;
	}

	private void confirmExit() {

		UiUtils.hideKeyboard(activity.getWindow().getDecorView(), this);

		showExitDialog();
	}

	/**
	 * Confirming only finishes the screen; it saves no draft.
	 */
	private void showExitDialog() {
		UiUtils.hideKeyboard(activity.getWindow().getDecorView(), this);

		DialogUtils.showDialog(this, "确定不发表话题了？", "确定", "取消", new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				PaiUpLoad.this.finish();
			}
		}, null);
	}

	private TextView submitText;

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			locationClient.stop();
		}
		CenterBroadcastReceiver.requireInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the close button.
		confirmExit();
	}

	// 定位服务关闭时返回true
	private boolean isLocationDisabled() {
		// From KitKat the LOCATION_MODE setting is read, and a missing setting counts as enabled.
		// Older versions count an empty allowed-providers list as disabled.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int locationMode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				locationMode = Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
				return locationMode == Settings.Secure.LOCATION_MODE_OFF;
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
				return false;
			}
		} else {
			String locationProviders = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return StringUtils.isEmpty(locationProviders);
		}
	}

	public void startLocate() {
		if (isLocationDisabled()) {
			DialogUtils.showDialog(activity, "您需要开启定位服务才可使用此功能", "设置", "取消", new DialogUtils.DialogClickListener() {
				@Override
				public void onClick() {
					Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
					startActivity(intent);
				}
			}, null);
			return;
		}
		// Starts only while the placeholder is shown, so a fix in progress or already found is not
		// restarted; the delete button restores the placeholder.
		if (!localCityText.getText().toString().equals("显示城市")) {
			return;
		} else {
			localCityText.setText("正在定位……");
		}
		// 注册定位
		locationClient = new LocationClient(getApplicationContext());

		// Each fix shows the city when it has one, shows the delete icon and stores the
		// coordinates that buildUploadInfo sends.
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location == null) {
					return;
				}

				if (!StringUtils.isEmpty(location.getCity())) {
					localCityText.setText(location.getCity());
				}
				localDeletePicView.setVisibility(View.VISIBLE);
				longitude = location.getLongitude();
				latitude = location.getLatitude();
			}
		});

		LocationClientOption option = new LocationClientOption();
		option.setAddrType("all");
		option.setCoorType("bd09ll");
		// With a scan span of 800 the client keeps delivering fixes until the delete button or
		// onDestroy stops it.
		option.setScanSpan(800);

		locationClient.setLocOption(option);
		locationClient.start();

		if (locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		}
	}

	/**
	 * Reads the "event_getPaiActivityList" array from the response. An empty list or a failure
	 * leaves the event section hidden. Every event starts expanded, and an event with exactly one
	 * child takes that child's id and classid and drops the child list, so it becomes a selectable
	 * top-level row.
	 */
	public void loadEventList() {
		ApiClient.getPaiActivityList(this, new ResultCallback() {
			@Override
			public void onSuccess(Object obj) {
				Type listType = new TypeToken<ArrayList<EventInfo>>() {}.getType();
				try {
					ArrayList<EventInfo> list = (ArrayList<EventInfo>) JsonUtils.fromJson(new JSONObject(obj.toString())
							.get("event_getPaiActivityList").toString(), listType);
					if (list == null || list.isEmpty()) {
						return;
					}
					events.addAll(list);
					for (int i = 0; i < events.size(); i++) {
						EventInfo event = events.get(i);
						event.showchild = true;
						if (event.child != null && event.child.size() == 1) {
							// 只有一个子活动时并入父活动
							event.child_id = event.child.get(0).id;
							event.classid = event.child.get(0).classid;
							event.child = null;
						}
					}
					showEventList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});
	}

	// 按展开状态重建活动列表项
	private void refreshEventItems() {
		// A group row is followed by its children only when expanded. Example: A with children a1
		// and a2, plus B with none, gives rows A, a1, a2, B; with A collapsed the rows are A, B.
		eventItems.clear();
		for (int i = 0; i < events.size(); i++) {
			EventInfo event = events.get(i);
			if (event.child != null && event.child.size() > 0) {
				ActivityItem groupItem = new ActivityItem(event, 1, true, false);
				groupItem.expanded = event.showchild;
				eventItems.add(groupItem);
				if (groupItem.expanded) {
					for (int j = 0; j < event.child.size(); j++) {
						ActivityItem childItem = new ActivityItem(event.child.get(j), 0, false,
								j == event.child.size() - 1);
						eventItems.add(childItem);
					}
				}
			} else {
				ActivityItem item = new ActivityItem(event, 1, false, false);
				eventItems.add(item);
			}
		}
		eventAdapter.notifyDataSetChanged();
	}

	public void showEventList() {
		// Hidden in feedback mode; onActivityResult shows or hides it again when the type changes.
		eventLay.setVisibility(paiType == 7 ? View.GONE : View.VISIBLE);
		eventAdapter = new EventListAdapter();
		eventList.setAdapter(eventAdapter);
		refreshEventItems();
		eventList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (eventItems.size() != 0 && position < eventItems.size()) {
					ActivityItem item = eventItems.get(position);
					// Tapping a group flips its showchild flag and rebuilds the rows. Tapping the
					// selected row deselects it, and tapping any other row selects it.
					if (item.isGroup) {
						// 展开或收起子活动
						for (int i = 0; i < events.size(); i++) {
							if (events.get(i).id.equals(item.event.id)) {
								events.get(i).showchild = !item.expanded;
								break;
							}
						}
						refreshEventItems();
					} else if (!StringUtils.isEmpty(selectedActivityId) && selectedActivityId.equals(item.event.id)) {
						selectedActivityId = null;
					} else {
						selectedActivityId = item.event.id;
					}
					eventAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * Sent with the post; created at the first submit from the current time in seconds (12345678
	 * ms gives "12345") and restored from a draft.
	 */
	private String reconum;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.upload_pai_top_cancle:
			confirmExit();
			break;
		case R.id.upload_pai_top_submit:
			// Submitting needs a login; without one the login screen opens and nothing is sent.
			if (!UserSession.isLogin()) {
				startActivity(new Intent(activity, LoginActivity.class));
				return;
			}
			if (StringUtils.isEmpty(reconum)) {
				reconum = String.valueOf(System.currentTimeMillis() / 1000);
			}
			submitPost();
			break;
		case R.id.upload_pai_bottom_tip_icon:
			pendingSearch = 1;
			startActivityForResult(new Intent(activity, SearchTips.class), requestSearchTipHash);
			break;
		case R.id.upload_pai_classify_lay: {
			Intent intent = new Intent(this, PaiuploadChooseType.class);
			intent.putExtra("paiType", paiType);
			startActivityForResult(intent, 101);
		}
			break;
		case R.id.upload_pai_bottom_pic_icon:
			openImageChooser();
			break;
		case R.id.upload_pai_local_lay:// 定位
			MPermissions.requestPermissions(this, 1004, "android.permission.ACCESS_FINE_LOCATION");
			break;
		case R.id.upload_pai_local_delete_pic:
			// Clears the location: updates stop, the coordinates go back to 0 so no seat is sent,
			// and the placeholder returns so startLocate can run again.
			if (locationClient != null) {
				locationClient.stop();
			}
			latitude = 0;
			longitude = 0;
			localCityText.setText("显示城市");
			localDeletePicView.setVisibility(View.GONE);
			break;
		}
	}

	@Override
	public void onAction(int tag, Intent data) {
		if (tag != 7) {
			return;
		}
		if (data == null) {
			return;
		}
		ArrayList<String> paths = data.getStringArrayListExtra("paths");
		if (paths == null) {
			UiUtils.hideKeyboard(activity.getWindow().getDecorView(), PaiUpLoad.this);
			UiUtils.showToast(this, "获取文件路径失败！");
			return;
		}
		setImagePaths(paths);
		updateSubmitState();
	}

	@Override
	public void onLoginChanged() {

	}
	
}
