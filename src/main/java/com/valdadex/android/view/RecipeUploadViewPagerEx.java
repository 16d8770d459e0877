/*
 * Shows a recipe's finished-dish photos in a swipeable pager whose height follows each photo's
 * aspect ratio, and uploads newly picked photos one at a time. bind must run first: it stores the
 * activity and recipe that the image selector, the height math and the PhotoPage constructor all
 * read, and it builds one PhotoPage per photo for the adapter. After the picker returns,
 * onActivityResult fills pendingPaths with local files and photoPaths with storage paths in
 * matching order. uploadNext sends the head pair; onUploadProgress drives the bar and, on state
 * "3", calls saveRecipePhoto, which drops the head pair and loops until both lists are empty. The
 * listener is asked before picking and told when a batch ends or is cancelled.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.uploadrecipe.IngredientActionListener;
import com.valdadex.android.activity.uploadrecipe.RecipeUploadManagerMainImg;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.modle.RecipeUploadMamagerStepModle;
import com.valdadex.android.service.OssUploadManager;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.OssClientHolder;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecipeUploadViewPagerEx extends RelativeLayout
{
	private Context context;

	private ViewPager viewPager;
	private TextView addPhotoButton;

	private TextView pageCounter;
	private TextView sortDeleteButton;

	private RecipeInfoModle recipe;

	/**
	 * One entry per recipe photo, indexed like recipe.photoallpic; bind rebuilds it and release
	 * nulls it.
	 */
	private PhotoPage[] photoPages;

	private int screenWidth;

	private IngredientActionListener listener;

	private ArrayList<String> photoUrls = new ArrayList<>();
	/**
	 * Storage paths, kept at the same index as their local file in pendingPaths, so uploadNext and
	 * saveRecipePhoto can pair them by always taking element 0 of each.
	 */
	private ArrayList<String> photoPaths = new ArrayList<>();
	/**
	 * Local files still to upload, with the one in flight at the head. It is null until the first
	 * picker result, which is why onUploadProgress checks it for null.
	 */
	private List<String> pendingPaths;
	private MscBaseActivity activity;

	private LinearLayout emptyLayout;

	/**
	 * Batch size at its start; subtracting pendingPaths.size() gives the 0-based index of the
	 * current file.
	 */
	private int totalCount = 0;
	/**
	 * Batch start time in milliseconds, included in every object name of that batch.
	 */
	private long startTime = 0;

	private HashMap<String, Object> requestParams = new HashMap<>();

	private View progressLayout;
	private ProgressBar progressBar;
	private TextView progressText;

	/**
	 * True from a non-empty picker result until the batch finishes or is cancelled.
	 */
	private boolean uploading = false;

	/****
	 * 初始化区
	 ****/
	public RecipeUploadViewPagerEx(Context context)
	{
		this(context, null);
	}

	public RecipeUploadViewPagerEx(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RecipeUploadViewPagerEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		// Read once here and used below to size the progress bar.
		screenWidth = getResources().getDisplayMetrics().widthPixels;

		this.setBackgroundColor(0xFFF2F2F2);
		this.context = context;
		int dp5 = MscTools.dpToPx(context, 5.0F);

		LayoutParams addPhotoButtonParams;

		// 添加成品图按钮
		addPhotoButton = new TextView(context);
		// Sizes are multiples of 5dp, so this button is 100dp by 20dp.
		addPhotoButtonParams = new LayoutParams(dp5 * 20, dp5 * 4);
		addPhotoButtonParams.addRule(ALIGN_PARENT_BOTTOM);
		addPhotoButtonParams.addRule(ALIGN_PARENT_RIGHT);
		addPhotoButtonParams.bottomMargin = dp5;
		addPhotoButtonParams.rightMargin = dp5;
		addPhotoButton.setLayoutParams(addPhotoButtonParams);
		addPhotoButton.setIncludeFontPadding(false);
		addPhotoButton.setTextSize(14);
		addPhotoButton.setTextColor(0xFFFFFFFF);
		addPhotoButton.setPadding(dp5 * 2, 0, dp5 * 2, 0);
		addPhotoButton.setBackgroundResource(R.drawable.bg_recipelist_dujia);
		addPhotoButton.setGravity(Gravity.CENTER);
		addPhotoButton.setText("添加成品图");
		addPhotoButton.setOnClickListener(v -> openImageSelector());
		addView(addPhotoButton, 0);

		// 添加编辑菜谱图控制
		sortDeleteButton = new TextView(context);
		LayoutParams sortDeleteButtonParams = new LayoutParams(dp5 * 20, dp5 * 4);
		sortDeleteButtonParams.addRule(ALIGN_PARENT_BOTTOM);
		sortDeleteButtonParams.addRule(ALIGN_PARENT_RIGHT);
		// A 30dp bottom margin stacks this button above the add button, which is 20dp tall with a
		// 5dp margin.
		sortDeleteButtonParams.bottomMargin = dp5 * 6;
		sortDeleteButtonParams.rightMargin = dp5;
		sortDeleteButton.setLayoutParams(sortDeleteButtonParams);
		sortDeleteButton.setTextSize(14);
		sortDeleteButton.setIncludeFontPadding(false);
		sortDeleteButton.setTextColor(0xFFFFFFFF);
		sortDeleteButton.setPadding(dp5 * 2, 0, dp5 * 2, 0);
		sortDeleteButton.setBackgroundResource(R.drawable.bg_recipelist_dujia);
		sortDeleteButton.setGravity(Gravity.CENTER);
		sortDeleteButton.setText("排序与删除");
		sortDeleteButton.setVisibility(View.GONE);
		sortDeleteButton.setOnClickListener(v -> openStepEditor());
		addView(sortDeleteButton, 0);

		// 添加大图指示器，用于显示当前页
		pageCounter = new TextView(context);
		LayoutParams pageCounterParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp5 * 4);
		pageCounterParams.addRule(ALIGN_PARENT_BOTTOM);
		pageCounterParams.addRule(CENTER_HORIZONTAL);
		pageCounterParams.bottomMargin = dp5;
		pageCounter.setLayoutParams(pageCounterParams);
		pageCounter.setTextSize(14);
		pageCounter.setIncludeFontPadding(false);
		pageCounter.setTextColor(0xFFFFFFFF);
		pageCounter.setPadding(dp5 * 2, 0, dp5 * 2, 0);
		pageCounter.setBackgroundResource(R.drawable.bg_recipelist_dujia);
		pageCounter.setGravity(Gravity.CENTER);
		addView(pageCounter, 0);

		// 添加显示分页区
		viewPager = new ViewPager(this.context);
		LayoutParams viewPagerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(viewPagerParams);
		// Each child so far went in at index 0, so every later child sits beneath the earlier
		// ones. The pager ends up at the bottom, with the counter and both buttons drawn over it.
		addView(viewPager, 0);

		// 添加无图时显示区域
		emptyLayout = new LinearLayout(this.context);
		emptyLayout.setOrientation(LinearLayout.VERTICAL);
		LayoutParams emptyLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		emptyLayout.setLayoutParams(emptyLayoutLP);
		emptyLayout.setGravity(Gravity.CENTER);
		emptyLayout.setBackgroundColor(0xFFF2F2F2);
		emptyLayout.setOnClickListener(v -> openImageSelector());
		// Appended without an index, so it covers the pager while visible; a tap anywhere on it
		// opens the picker.
		addView(emptyLayout);

		ImageView imageView = new ImageView(this.context);
		LinearLayout.LayoutParams imageViewLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		imageView.setLayoutParams(imageViewLP);
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		imageView.setImageResource(R.drawable.jia);
		emptyLayout.addView(imageView);

		TextView textViewTitle = new TextView(this.context);
		LinearLayout.LayoutParams TextViewTitleLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextViewTitleLP.topMargin = dp5;
		textViewTitle.setLayoutParams(TextViewTitleLP);
		textViewTitle.setGravity(Gravity.CENTER);
		textViewTitle.setTextColor(0xFF111111);
		textViewTitle.setTextSize(14);
		textViewTitle.setText("上传成品图");
		emptyLayout.addView(textViewTitle);

		TextView textViewContent = new TextView(this.context);
		LinearLayout.LayoutParams textViewContentLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textViewContentLP.topMargin = dp5 / 2;
		textViewContent.setLayoutParams(textViewContentLP);
		textViewContent.setGravity(Gravity.CENTER);
		textViewContent.setTextColor(0xFF777777);
		textViewContent.setTextSize(12);
		textViewContent.setText("诱人的成品图是吸引大家的关键");
		emptyLayout.addView(textViewContent);

		// 添加进度
		progressLayout = LayoutInflater.from(this.context).inflate(R.layout.layout_uploadimg_progress, null);
		// Clickable, so while it is shown it absorbs taps meant for the views below; it is
		// appended last and so is drawn on top.
		progressLayout.setClickable(true);
		LayoutParams progressLayoutLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		progressLayout.setVisibility(View.GONE);
		addView(progressLayout, progressLayoutLP);
		progressBar = (ProgressBar)progressLayout.findViewById(R.id.layout_uploadimg_progressbar);
		ViewGroup.LayoutParams progressBarLP = progressBar.getLayoutParams();
		// The bar spans 66% of the screen width, e.g. 1080 px gives 712.
		progressBarLP.width = (int)(screenWidth * 0.66);
		progressBar.requestLayout();
		progressText = (TextView)progressLayout.findViewById(R.id.layout_uploadimg_progressbar_text);
	}

	/**
	 * Calls itself again with the same file while the built path is already in the list, so a path
	 * is added only once it differs from those already present.
	 */
	private void addPhoto(String filePath)
	{
		String savePath = OssClientHolder.buildAttachmentPath(filePath, "recipe");
		if (photoPaths.contains(savePath))
		{
			addPhoto(filePath);
		}
		else
		{
			photoPaths.add(savePath);
		}
	}

	/*****
	 * 打开多图选择器
	 *****/
	private void openImageSelector()
	{
		// The listener must return 5 for action 3 before the picker opens; any other value only
		// shows a toast asking to wait for the step images.
		int uploadStepImgNode = listener.onAction(3, null);
		if (uploadStepImgNode != 5)
		{
			ToastUtil.showToastWithGravity(context, "请等待步骤图上传完成", Gravity.CENTER, 0, 0);
			return;
		}

		// 开启多图选择
		ImageSelectorStarter.start(activity, 0x4D, false, 9);
	}

	/*****
	 * 跳转排序&删除页面
	 *****/
	private void openStepEditor()
	{
		// Copies each photo's id and big-photo url into step models and passes them as a JSON
		// string, together with the recipe id, to the sort-and-delete screen.
		ArrayList<RecipeUploadMamagerStepModle> arrayList = new ArrayList<>();
		RecipeUploadMamagerStepModle recipeUploadMamagerStepModle;
		for (RecipeInfoModle.Title_Image entity : recipe.photoallpic)
		{
			recipeUploadMamagerStepModle = new RecipeUploadMamagerStepModle();
			recipeUploadMamagerStepModle.stepid = entity.photoid;
			recipeUploadMamagerStepModle.img = entity.bigphoto;
			arrayList.add(recipeUploadMamagerStepModle);
		}
		RecipeUploadManagerMainImg.launch(activity, recipe.id, JSON.toJSONString(arrayList));
	}

	/*****
	 * 开始上传下一张
	 ******/
	private void uploadNext()
	{
		// Without a network the failure dialog appears at once, offering retry or cancel.
		if (!UserSession.isNetworkConnected())
		{
			ToastUtil.showToastWithGravity(activity, "网络异常！", Gravity.CENTER, 0, 0);
			onUploadFailed();
			return;
		}

		progressBar.setProgress(0);
		// Shows a 1-based position, e.g. with 3 picked and 3 pending the text ends in 1/3.
		progressText.setText("正在上传 " + (totalCount - pendingPaths.size() + 1) + "/" + totalCount);
		OssUploadManager uploadManager = OssUploadManager.getInstance();
		uploadManager.setBucketName("valdadex-i8");
		// Sends the head local file to the head storage path. The object name ends with the
		// 0-based index, e.g. 0 for the first file.
		uploadManager.startUpload(pendingPaths.get(0), photoPaths.get(0), "mainimg_" + startTime + "_" + (totalCount - pendingPaths.size()),
			false);
	}

	private void saveRecipePhoto()
	{
		// Reached after the head file is stored; it records that storage path on the recipe
		// through the server.
		requestParams.clear();
		requestParams.put("id", recipe.id);
		requestParams.put("bigphoto", photoPaths.get(0));

		MscHttp.postMap(activity, "newrecipe_saveRecipePhoto", requestParams, new ResponseCallback()
		{
			@Override
			public void onSuccess(String response)
			{
				// The head pair is removed only after the server accepts it, so on failure it
				// stays at the head and a retry resends it.
				pendingPaths.remove(0);
				photoPaths.remove(0);
				if (pendingPaths.isEmpty())
				{
					totalCount = 0;
					startTime = 0;
					uploading = false;
					progressLayout.setVisibility(View.GONE);
					// Batch done: state is reset, the overlay is hidden and the listener gets
					// action 2.
					listener.onAction(2, null);
				}
				else
				{
					uploadNext();
				}
			}

			@Override
			public void onFailure(String errorMsg, int statusCode)
			{
				onUploadFailed();
			}
		});
	}

	private void onUploadFailed()
	{
		activity.hideProgress();

		// Retry resumes with the current head. Cancel drops every remaining file and notifies the
		// listener with action 2, just as a finished batch does.
		DialogUtil.showConfirmDialog(activity, "上传失败", "有 " + pendingPaths.size() + " 张图片上传失败了，是否重试？", "重试", "取消上传"
			, this::uploadNext, () -> {
			uploading = false;
			progressLayout.setVisibility(View.GONE);
			progressText.setText("");
			progressBar.setProgress(0);
			pendingPaths.clear();
			photoPaths.clear();
			listener.onAction(2, null);
		}, null);
	}

	/*** 按图片宽高比计算显示高度，最高不超过屏幕高度的4/5 ***/
	public int computeHeight(String width, String height)
	{
		// Scales screen width by h/w, e.g. 1080 wide with an 800x600 photo gives 810. The result
		// is capped at 4/5 of screen height (1536 for 1920). Missing or non-positive sizes give a
		// square of screen width.
		int w = StringUtils.toInt(width, 0);
		int h = StringUtils.toInt(height, 0);
		if (w <= 0 || h <= 0)
		{
			return activity.screenWidth;
		}
		int result = activity.screenWidth * h / w;
		if (result > activity.screenHeight * 4 / 5)
		{
			return activity.screenHeight * 4 / 5;
		}
		return result;
	}

	public void release()
	{
		// Detaches all children and the adapter, then clears each page's bitmap so the images can
		// be released.
		removeAllViews();
		viewPager.setAdapter(null);
		if (photoPages != null && photoPages.length > 0)
		{
			for (PhotoPage pp : photoPages)
			{
				pp.image.setImageBitmap(null);
				pp.image = null;
			}
			photoPages = null;
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Reads the picked files from the "select_result" extra. A missing list becomes an empty
		// one, so later size checks in onUploadProgress do not fail on null.
		pendingPaths = data.getStringArrayListExtra("select_result");
		if (pendingPaths == null)
		{
			pendingPaths = new ArrayList<>();
			return;
		}

		if (pendingPaths.isEmpty())
		{
			return;
		}

		totalCount = pendingPaths.size();
		startTime = System.currentTimeMillis();

		uploading = true;
		progressLayout.setVisibility(View.VISIBLE);
		// Rebuilds the storage paths from the picked files in the same order, so the two lists
		// pair up by index.
		photoPaths.clear();
		for (String filePath : pendingPaths)
		{
			addPhoto(filePath);
		}
		uploadNext();
	}

	/*********
	 * 渲染或清空
	 *********/
	public void bind(MscBaseActivity activity, RecipeInfoModle recipe)
	{
		// 将数据和动作入值
		if (activity == null || activity.finished)
		{
			// Nothing is bound when there is no live activity.
			return;
		}
		this.recipe = recipe;
		this.activity = activity;
		if (recipe == null || recipe.photoallpic == null || recipe.photoallpic.isEmpty())
		{
			// 清空控制
			viewPager.setAdapter(null);
			emptyLayout.setVisibility(VISIBLE);
			// With no photos the view becomes a 16:9 box at screen width, e.g. 1080 gives 607.
			getLayoutParams().height = activity.screenWidth * 9 / 16;
			requestLayout();
			return;
		}
		else
		{
			emptyLayout.setVisibility(GONE);
		}

		// Builds every page up front; the adapter below only attaches and detaches these same
		// views.
		photoPages = new PhotoPage[this.recipe.photoallpic.size()];
		for (int i = 0; i < this.recipe.photoallpic.size(); i++)
		{
			photoUrls.add(this.recipe.photoallpic.get(i).bigphoto);
			photoPages[i] = new PhotoPage(i);
		}

		pageCounter.setText("1/" + photoPages.length);

		// A single photo fixes the height here, because no scroll will occur to adjust it, and
		// sorting is offered only when there are two or more.
		if (photoPages.length == 1)
		{
			sortDeleteButton.setVisibility(GONE);
			getLayoutParams().height = photoPages[0].height;
			requestLayout();
		}
		else
		{
			sortDeleteButton.setVisibility(VISIBLE);
		}

		// 设置分页适配器
		viewPager.setAdapter(new PagerAdapter()
		{
			// 获取当前界面数
			@Override
			public int getCount()
			{
				return photoPages.length;
			}

			// 当前该页面要显示的内容
			@Override
			public Object instantiateItem(ViewGroup container, int position)
			{
				// Negative positions are mirrored and every position is wrapped modulo the page
				// count, e.g. with 3 pages position 4 maps to page 1.
				if (position < 0)
				{
					position = Math.abs(position);
				}
				position %= photoPages.length;
				View v = photoPages[position].image;

				// A page view may still be attached from an earlier pass. It is detached first,
				// since ViewGroup rejects adding a view that already has a parent.
				ViewParent vp = v.getParent();
				if (vp != null)
				{
					ViewGroup parent = (ViewGroup)vp;
					parent.removeView(v);
				}
				container.addView(v);
				return v;
			}

			// 销毁页面
			@Override
			public void destroyItem(ViewGroup container, int position, Object object)
			{
				if (position < 0)
				{
					position = Math.abs(position);
				}
				position %= photoPages.length;
				container.removeView(photoPages[position].image);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1)
			{
				// Pages are keyed by the view itself, which instantiateItem returns.
				return arg0 == arg1;
			}
		});

		// Clearing first keeps repeated bind calls from stacking listeners.
		viewPager.clearOnPageChangeListeners();
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
				// The last page has no neighbour to blend with, so its height is left as it is.
				if (position == photoPages.length - 1)
				{
					return;
				}
				// Blends the heights of this page and the next by scroll offset, e.g. 810 and 1080
				// at offset 0.5 give 945.
				int h = (int)(photoPages[position].height * (1 - positionOffset) + photoPages[position + 1].height * positionOffset);
				getLayoutParams().height = h;
				requestLayout();
			}

			@Override
			public void onPageSelected(int position)
			{
				pageCounter.setText((position + 1) + "/" + photoPages.length);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
	}

	/**
	 * Builds one page's ImageView and its display height. The height is computeHeight's result,
	 * raised to at least 9/16 of screen width (607 for 1080). The first page also sets this view's
	 * height, and Glide loads the big photo fit-centred, sized to screen width by that height.
	 */
	private class PhotoPage
	{
		public ImageView image;

		public int height;

		public PhotoPage(int i)
		{
			int newW = activity.screenWidth;
			int minH = activity.screenWidth * 9 / 16;
			int h = computeHeight(recipe.photoallpic.get(i).pic_w, recipe.photoallpic.get(i).pic_h);
			if (h < minH)
			{
				h = minH;
			}

			this.height = h;

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(h, ViewGroup.LayoutParams.MATCH_PARENT);
			image = new ImageView(context);
			image.setLayoutParams(lp);
			if (i == 0)
			{
				getLayoutParams().height = h;
				requestLayout();
			}

			RequestBuilder<Drawable> requestBuilder = Glide.with(activity).load(recipe.photoallpic.get(i).bigphoto);
			requestBuilder.transition(ImageLoader.getCrossFadeTransition());
			requestBuilder.apply(ImageLoader.getFitCenterOptions()).apply(ImageLoader.sizeOverride(newW, h)).into(image);
		}
	}

	/*** 上传进度回调 ***/
	public void onUploadProgress(EventMessage msg)
	{
		// Events are ignored once the activity is gone or when no batch is pending.
		if (activity == null || activity.finished)
		{
			return;
		}
		if (pendingPaths == null || pendingPaths.isEmpty())
		{
			return;
		}
		if (msg.getBoolean("isUpdateProgress"))
		{
			long currentSize = msg.getLong("currentSize");
			long totalSize = msg.getLong("totalSize");
			// A zero size resets the bar rather than setting a zero maximum.
			if (currentSize == 0 || totalSize == 0)
			{
				progressBar.setProgress(0);
			}
			else
			{
				progressBar.setMax((int)totalSize);
				progressBar.setProgress((int)currentSize);
			}
		}
		else
		{
			String progressState = msg.getString("state");
			if (progressState != null)
			{
				// State "3" moves on to saving the path; state "2" opens the retry dialog. Any
				// other state is ignored.
				if (progressState.equals("3"))
				{
					saveRecipePhoto();
				}
				else if (progressState.equals("2"))
				{
					onUploadFailed();
				}
			}
		}
	}

	public boolean isUploading()
	{
		return uploading;
	}

	/**
	 * Must be set before the picker is opened or a batch ends, as both paths call it without a
	 * null check.
	 */
	public void set_listener(IngredientActionListener listener)
	{
		this.listener = listener;
	}
}
