package com.solvalor.activity;

import com.jallafen.tianxiameishi.android.R;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;

import java.io.File;

/**
 * The app's screens: the content is set inside a root RelativeLayout that also holds a
 * state layer (1 loading, 2 load failed with a retry, 3 nothing to show) and a dimming mask; the
 * screen size, a progress dialog and whether the screen was opened from a link are at hand.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	public static final int STATE_LOADING = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_EMPTY = 3;

	/** The side of a picked picture's thumbnail, set by the screens that show one. */
	public int imageSize;
	/** While set, the screen ignores taps that would start another action. */
	public boolean clickLocked = false;
	/** Set when the user leaves a load in progress; its answer is then dropped. */
	public boolean loadingCanceled = false;
	/** The row and height an ad's close menu opens at. */
	public View anchorView;
	public int anchorY;
	/** Ad views already filled, by ad; kept while the screen lives. */
	public java.util.HashMap<String, Object> mCacheState = new java.util.HashMap<String, Object>();
	/** The loading frame over the content, when a screen has one. */
	public View _frame_View;
	public boolean isPaused = false;
	public int screenWidth;
	public int screenHeight;
	/** A third of the screen width: the unit the profile screens size their pictures by. */
	public int baseSize;
	public boolean destroyed = false;
	/** True when the intent came from outside the app (a link or a notification). */
	public boolean openedFromLink, fromOutside, launchedFromLink, openedByLink, fromDeepLink;
	public LayoutInflater inflater, layoutInflater;

	/** The root: the banner, the content under it, then the mask, then the state layer over the content. */
	public RelativeLayout rootView;
	public View contentRoot;
	public View maskView;
	public View shadeView;
	private FrameLayout stateLayer;
	private TextView stateText;
	private ProgressBar stateProgress;
	private ProgressDialog progressDialog;
	private View.OnClickListener retry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		baseSize = screenWidth / 3;
		inflater = layoutInflater = LayoutInflater.from(this);
		boolean outside = getIntent() != null && getIntent().getData() != null;
		openedFromLink = fromOutside = launchedFromLink = openedByLink = fromDeepLink = outside;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		isPaused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		destroyed = true;
		dismissProgressDialog();
		super.onDestroy();
	}

	// ---- content inside the root ---------------------------------------------------------------

	@Override
	public void setContentView(int layoutResID) {
		setContentView(getLayoutInflater().inflate(layoutResID, null, false));
	}

	@Override
	public void setContentView(View view) {
		rootView = new RelativeLayout(this);
		contentRoot = view;
		RelativeLayout banner = buildBanner();
		rootView.addView(banner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		contentParams.addRule(RelativeLayout.BELOW, banner.getId());
		rootView.addView(view, contentParams);
		maskView = new View(this);
		maskView.setBackgroundColor(0x88000000);
		maskView.setVisibility(View.GONE);
		shadeView = maskView;
		_frame_View = maskView;
		rootView.addView(maskView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		stateLayer = new FrameLayout(this);
		stateLayer.setBackgroundColor(Color.WHITE);
		stateLayer.setVisibility(View.GONE);
		stateProgress = new ProgressBar(this);
		stateLayer.addView(stateProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		stateText = new TextView(this);
		stateText.setTextColor(Color.DKGRAY);
		stateText.setGravity(Gravity.CENTER);
		stateLayer.addView(stateText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		stateLayer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (retry != null && stateText.getVisibility() == View.VISIBLE && stateProgress.getVisibility() != View.VISIBLE) {
					hideLoading();
					retry.onClick(v);
				}
			}
		});
		// over the content only: the banner's back stays in reach while loading, failed or empty
		rootView.addView(stateLayer, new RelativeLayout.LayoutParams(contentParams));
		super.setContentView(rootView);
		initBannerHook();
	}

	/**
	 * The screens set up their title banner in a hook that runs once their layout is set; each
	 * screen names it in its own way (initBanner, setupBanner, initTitleBar, ...), as a method
	 * without parameters that answers a boolean.
	 */
	private void initBannerHook() {
		for (String name : new String[] { "initBanner", "setupBanner", "onInitBanner", "initTitleBar", "setupTitleBar", "hasTitleBar", "hasBanner", "initView" }) {
			for (Class<?> c = getClass(); c != null && c != BaseActivity.class; c = c.getSuperclass()) {
				try {
					java.lang.reflect.Method hook = c.getDeclaredMethod(name);
					if (hook.getReturnType() != boolean.class)
						break;
					hook.setAccessible(true);
					hook.invoke(this);
					return;
				} catch (NoSuchMethodException e) {
					// not in this class; look in its superclass
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
				}
			}
		}
	}

	/**
	 * The title banner over the content: back button and text on the left, the title in the middle,
	 * a text and up to three icons on the right. Everything starts hidden; a screen's banner hook
	 * shows what it uses.
	 */
	private RelativeLayout buildBanner() {
		RelativeLayout banner = new RelativeLayout(this);
		banner.setId(R.id.base_banner_title_lay);
		int pad = UiUtils.dip2px(this, 10);
		banner.setPadding(pad, pad / 2, pad, pad / 2);
		android.widget.LinearLayout left = new android.widget.LinearLayout(this);
		left.setGravity(Gravity.CENTER_VERTICAL);
		addBannerView(left, new ImageView(this), R.id.base_banner_back_left);
		addBannerView(left, new TextView(this), R.id.base_banner_left_text);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		banner.addView(left, lp);
		TextView title = new TextView(this);
		title.setId(R.id.base_banner_text_title);
		title.setVisibility(View.GONE);
		title.setTextSize(18);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		banner.addView(title, lp);
		android.widget.LinearLayout right = new android.widget.LinearLayout(this);
		right.setGravity(Gravity.CENTER_VERTICAL);
		TextView save = new TextView(this);
		save.setText("保存");
		addBannerView(right, save, R.id.base_banner_text_right);
		addBannerView(right, new ImageView(this), R.id.base_banner_image_right3);
		addBannerView(right, new ImageView(this), R.id.base_banner_image_right2);
		addBannerView(right, new ImageView(this), R.id.base_banner_image_right);
		lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		banner.addView(right, lp);
		return banner;
	}

	private static void addBannerView(android.widget.LinearLayout group, View view, int id) {
		view.setId(id);
		view.setVisibility(View.GONE);
		if (view instanceof ImageView)
			((ImageView) view).setImageResource(android.R.drawable.ic_media_previous);
		group.addView(view, new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public RelativeLayout getRootView() {
		return rootView;
	}

	/** The screen's own layout, laid out in the root RelativeLayout. */
	public View getContentRoot() {
		return contentRoot;
	}

	public View getRootLayout() {
		return contentRoot;
	}

	public View getContentLayout() {
		return contentRoot;
	}

	public View getContentView() {
		return contentRoot;
	}

	public View getTitleBar() {
		return rootView != null ? rootView.findViewById(R.id.base_banner_title_lay) : null;
	}

	public View getTitleLayout() {
		return contentRoot;
	}

	public View getTopView() {
		return contentRoot;
	}

	// ---- the state layer -----------------------------------------------------------------------

	/** 1: loading; 2: failed, a tap retries; 3: nothing to show; anything else hides the layer. */
	public void showLoading(int state) {
		if (stateLayer == null)
			return;
		if (state != STATE_LOADING && state != STATE_ERROR && state != STATE_EMPTY) {
			stateLayer.setVisibility(View.GONE);
			return;
		}
		stateLayer.setVisibility(View.VISIBLE);
		stateProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		stateText.setVisibility(state == STATE_LOADING ? View.GONE : View.VISIBLE);
		if (state == STATE_ERROR)
			stateText.setText("加载失败，点击重试");
		else if (state == STATE_EMPTY)
			stateText.setText("暂无内容");
	}

	/** The load failed: the layer offers to try again with onRetry (the screens pass state 1 or 2 for it). */
	public void showErrorView(int state, View.OnClickListener onRetry) {
		retry = onRetry;
		showLoading(STATE_ERROR);
	}

	public void setEmptyText(String text) {
		if (stateText != null)
			stateText.setText(text);
	}

	public void setStatusMessage(String text) {
		setEmptyText(text);
	}

	public void hideLoading() {
		showLoading(0);
	}

	public void showLoadingView(int state) {
		showLoading(state);
	}

	public void showLoadingDialog(int state) {
		showLoading(state);
	}

	public void showProgress(int state) {
		showLoading(state);
	}

	public void showStateView(int state) {
		showLoading(state);
	}

	public void showStatus(int state) {
		showLoading(state);
	}

	public void setPageState(int state) {
		showLoading(state);
	}

	public void setLoadState(int state) {
		showLoading(state);
	}

	public void showStatusView(int state) {
		showLoading(state);
	}

	public void setStatusView(int state) {
		showLoading(state);
	}

	public void showState(int state) {
		showLoading(state);
	}

	public void showLoadingLayout(int state) {
		showLoading(state);
	}

	public void dismissLoading() {
		hideLoading();
	}

	public void hideLoadingView() {
		hideLoading();
	}

	public void hideLoadingLayout() {
		hideLoading();
	}

	public void hideStatusView() {
		hideLoading();
	}

	public void hideStatus() {
		hideLoading();
	}

	// ---- the progress dialog ---------------------------------------------------------------------

	public void showProgressDialog(Context context, String title, String message) {
		if (isFinishing())
			return;
		dismissProgressDialog();
		progressDialog = new ProgressDialog(context == null ? this : context);
		if (title != null)
			progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(true);
		progressDialog.show();
	}

	public void showProgress(Context context, String title, String message) {
		showProgressDialog(context, title, message);
	}

	public void showLoading(Context context, String title, String message) {
		showProgressDialog(context, title, message);
	}

	public void showLoadingDialog(Context context, String title, String message) {
		showProgressDialog(context, title, message);
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = null;
	}

	/** The screens pair these with showProgress(1) / showLoadingDialog(1): they lower the loading layer too. */
	public void hideProgress() {
		dismissProgressDialog();
		hideLoading();
	}

	public void hideLoadingDialog() {
		dismissProgressDialog();
		hideLoading();
	}

	// ---- small helpers ---------------------------------------------------------------------------

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** The height above the content of the given screen: its status bar. */
	public int getTopOffset(Activity activity) {
		int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
	}

	/** Deletes a folder and everything under it. */
	public static boolean deleteDir(File dir) {
		if (dir == null)
			return false;
		File[] children = dir.listFiles();
		if (children != null)
			for (File f : children)
				deleteDir(f);
		return dir.delete();
	}

	// ---- hooks of the screens -----------------------------------------------------------------------

	/** The screens' views are set up in onCreate; a tap on a view of the screen that set this as its listener. */
	@Override
	public void onClick(View v) {
	}

	// Whether the screen has a title bar, banner, swipe-back and the like: each screen answers for itself.
	protected boolean hasTitleBar() {
		return false;
	}

	protected boolean hasBanner() {
		return false;
	}

	protected boolean isSwipeBackEnabled() {
		return false;
	}

	protected boolean isSlideBackEnabled() {
		return false;
	}

	protected boolean showBackButton() {
		return false;
	}

	protected boolean onInitBanner() {
		return false;
	}

	protected boolean isTitleBarEnabled() {
		return false;
	}

	protected boolean useBanner() {
		return false;
	}

	protected boolean isSwipeEnabled() {
		return false;
	}

	protected boolean isBannerVisible() {
		return false;
	}

	protected boolean allowsBack() {
		return false;
	}

	protected boolean showsBanner() {
		return false;
	}

	protected boolean isBannerEnabled() {
		return false;
	}

	protected boolean useStatusBarTint() {
		return false;
	}

	protected boolean isBackEnabled() {
		return false;
	}

	protected boolean shouldShowBanner() {
		return false;
	}

	protected boolean isTopBarVisible() {
		return false;
	}

	protected boolean isStatusBarTintEnabled() {
		return false;
	}

	protected boolean useDefaultBanner() {
		return false;
	}

	protected boolean allowsSwipeBack() {
		return false;
	}

	protected boolean hasBackButton() {
		return false;
	}

	protected boolean useDefaultSetup() {
		return false;
	}

	protected boolean isAutoRefreshEnabled() {
		return false;
	}

	protected boolean shouldShowTitleBar() {
		return false;
	}

	protected boolean isLoginScreen() {
		return false;
	}

	// Leaving the screen (its back button): each of these closes it unless the screen does more.
	public void onBackAction() {
		finish();
	}

	public void handleBack() {
		finish();
	}

	public void onBack() {
		finish();
	}

	public void onTitleBack() {
		finish();
	}

	public void goBack() {
		finish();
	}

	public void onBackClick() {
		finish();
	}

	public void onSwipeBack() {
		finish();
	}

	public void onBannerBack() {
		finish();
	}

	public void exitActivity() {
		finish();
	}

	public void onBannerLeftClick() {
		finish();
	}

	public void onNavigateBack() {
		finish();
	}

	public void onExitRequested() {
		finish();
	}

	public void closePage() {
		finish();
	}

	public void exit() {
		finish();
	}

	public void onFinishRequested() {
		finish();
	}

	public void onBannerBackClick() {
		finish();
	}

	public void slideToRight() {
		finish();
	}

	// Points a screen may act on; nothing to do by default.
	public void onAfterInit() {
	}

	public void onLoadComplete() {
	}

	public void onBannerReady() {
	}

	public void finishIfNoTabs() {
	}

	public void finishIfEmpty() {
	}

	public void onDataRefresh() {
	}

	public void onLoginChanged() {
	}

	public void onTitleAction() {
	}

	public void onRetry() {
	}

	public void onDataLoaded() {
	}

	public void onDataRefreshed() {
	}

	public void initLayout() {
	}

	public void onReady() {
	}

	// ---- the state layer, as other screens name it ---------------------------------------------

	public void showError(int state, View.OnClickListener onRetry) {
		showErrorView(state, onRetry);
	}

	public void showRetryView(int state, View.OnClickListener onRetry) {
		showErrorView(state, onRetry);
	}

	public void showLoadError(int state, View.OnClickListener onRetry) {
		showErrorView(state, onRetry);
	}

	public void showLoadFailed(int state, View.OnClickListener onRetry) {
		showErrorView(state, onRetry);
	}

	public void showErrorState(int state, View.OnClickListener onRetry) {
		showErrorView(state, onRetry);
	}

	public void showLoadState(int state, View.OnClickListener onRetry) {
		showErrorView(state, onRetry);
	}

	public void showRetryStateView(int state, View.OnClickListener onRetry) {
		showErrorView(state, onRetry);
	}

	public void showStatusWithRetry(int state, View.OnClickListener onRetry) {
		showErrorView(state, onRetry);
	}

	/** The load failed: the layer offers to try again with the retry given last. */
	public void showListError() {
		showLoading(STATE_ERROR);
	}

	public void setStateText(String text) {
		setEmptyText(text);
	}

	public void showStatusMessage(String text) {
		setEmptyText(text);
	}

	public void hideStateView() {
		hideLoading();
	}

	public void clearPageState() {
		hideLoading();
	}

	public void loadCollectPageDone() {
		hideLoading();
	}

	public void dismissProgress() {
		dismissProgressDialog();
		hideLoading();
	}

	public void dismissLoadingDialog() {
		dismissProgressDialog();
		hideLoading();
	}

	public void hideDeleteLoading() {
		dismissProgressDialog();
	}

	/** Empties the list's rows and starts its paging again from page 1. */
	public void resetListView(RefreshListView list) {
		if (list == null)
			return;
		android.widget.ListAdapter adapter = list.getAdapter();
		if (adapter instanceof android.widget.HeaderViewListAdapter)
			adapter = ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter();
		if (adapter instanceof android.widget.ArrayAdapter)
			((android.widget.ArrayAdapter<?>) adapter).clear();
		list.init();
		list.resetLoadState();
	}

	public void resetListState(RefreshListView list) {
		resetListView(list);
	}

	public View getBottomLayout() {
		return contentRoot;
	}

	public View getBodyView() {
		return contentRoot;
	}

	public View getHeaderView() {
		return contentRoot;
	}

	/** The view kept clear of the status bar. */
	public View getStatusBarTarget() {
		return contentRoot;
	}

	/** The view popups of the screen open over. */
	public View anchorView() {
		return rootView != null ? rootView : getWindow().getDecorView();
	}

	/** Lays the screen out under the status bar (translucent: over it). */
	public void initStatusBar(boolean translucent) {
		if (translucent)
			getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	}

	/** The search screens keep the window's soft input from resizing the screen when false. */
	public void setupWindow(boolean resize) {
		getWindow().setSoftInputMode(resize ? android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				: android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	// ---- gestures: a fling to the right goes back ----------------------------------------------------

	private int swipeBackState = 1;

	/** 0 turns going back by a fling off, anything else on. */
	public void setSwipeBackState(int state) {
		swipeBackState = state;
	}

	/** 1 keeps a fling from going back (while a row is swiped sideways), 0 lets it again. */
	public void lockSwipeBack(int lock) {
		setSwipeBackState(lock == 1 ? 0 : 1);
	}

	public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 == null || e2 == null || swipeBackState == 0)
			return;
		float dx = e2.getX() - e1.getX();
		if (dx > screenWidth / 4f && Math.abs(e2.getY() - e1.getY()) < dx / 2)
			onSwipeRight((int) dx);
	}

	public void onFlingGesture(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		onFling(e1, e2, velocityX, velocityY);
	}

	public void onSwipeRight(int distance) {
		onSwipeBack();
	}

	public void onBackLongClick() {
	}

	public void onBannerLongClick() {
	}
}
