/*
 * Wraps each subclass layout inside a shared base layout that holds a loading overlay with five
 * chained scaling images, a reload overlay and an empty-data overlay. onCreateView inflates that
 * base view once and reuses it later; onViewCreated then runs initView a single time, which by
 * default calls initFragmentData before initViews. setState picks one overlay by number (1
 * loading, 2 failed, 3 empty) and restarts the loading animation chain if it had stopped. The
 * class also reports page start and end to StatService, slides in started activities, keeps at
 * most one ProgressDialog, and cancels OkGo requests tagged with the fragment when it is
 * destroyed.
 */
package com.solvalor.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.R;
import com.lzy.okgo.OkGo;
import com.solvalor.sdk.common.util.StringUtils;

/**
 * <p/>
 * ******************************************
 * 功能：所有fragment的基类
 * ******************************************
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	// 布局文件名称
	public int getLayoutId() {
		// Subclasses override either this or getContentViewLayoutId; the id is inflated into
		// base_content_layout, so the default 0 only works if one of them is overridden.
		return getContentViewLayoutId();
	}

	// 初始化UI
	public void initView(View view, Bundle savedInstanceState) {
		// The data hook runs before the views hook, so initViews can rely on whatever
		// initFragmentData prepared.
		initFragmentData(view, savedInstanceState);
		initViews(view, savedInstanceState);
	}

	// The same two hooks, as some fragments name them.
	public int getContentViewLayoutId() {
		return 0;
	}

	public void initFragmentData(View view, Bundle savedInstanceState) {
	}

	public void initViews(View view, Bundle savedInstanceState) {
	}

	/** The back key while this fragment shows: true when the fragment handled it. */
	public boolean onBackPressed() {
		return false;
	}

	/** Set once the fragment is destroyed; loads that finish later leave it alone. */
	public boolean destroyed = false;

	/** The state overlay (1 loading, 2 failed, 3 empty). */
	public void showLoading(int state) {
		// Goes through showState, so the reload button is given a null listener.
		showState(state);
	}

	public void hideLoading() {
		hideStateViews();
	}

	/**
	 * The state is passed through unchanged, so any of 1, 2 or 3 works here; onReload is attached
	 * only to the reload button.
	 */
	public void showError(int state, View.OnClickListener onReload) {
		setState(state, onReload);
	}

	//动画图
	private ImageView firstImage, secondImage, thirdImage, fourthImage, fifthImage;
	
	public TextView emptyText;

	/**
	 * Filled in inflateBaseLayout from the default display; both stay 0 when there is no activity
	 * or display, because a fresh DisplayMetrics holds zeros.
	 */
	public int screenWidth;
	public int screenHeight;
	protected View baseView;
	/**
	 * Stays true until onViewCreated has run initView with an activity attached; after that
	 * onCreateView reuses baseView, so views found in initView keep pointing at the shown layout.
	 */
	protected boolean needsInit = true;
	// 加载框
	protected View progressLayout = null;
	// 重新加载框
	protected View reloadLayout = null;
	// 空数据
	protected View emptyLayout = null;
	protected ProgressDialog progressDialog = null;

	/**
	 * Starts true, becomes false in onCreateView and true again in onDestroy.
	 */
	public boolean detached = true;
	/** The first animation of the loading dots, kept while their relay is stopped. */
	private Animation relayStart = null;
	
	@Override
	public void onResume()
	{
		super.onResume();
		// The simple class name serves as the page name, so each subclass is counted separately;
		// onPause closes the same page name.
		StatService.onPageStart(getActivity(), getClass().getSimpleName());
	}

	@Override
	public void onPause()
	{
		super.onPause();
		StatService.onPageEnd(getActivity(), getClass().getSimpleName());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// While initialisation is still pending a fresh base view is inflated every time;
		// afterwards the kept view is detached from its old parent first, because a view that
		// still has a parent cannot be added to the new container.
		if (needsInit) {
			inflateBaseLayout(inflater, container, savedInstanceState);
		} else {
			if (baseView == null) {
				inflateBaseLayout(inflater, container, savedInstanceState);
			} else {
				ViewGroup parent = (ViewGroup) baseView.getParent();
				if (parent != null)
					parent.removeView(baseView);
			}
		}
		detached = false;

		return baseView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Without an activity initView is skipped and needsInit stays true, so the next
		// onCreateView inflates again and initialisation is retried.
		if (needsInit && getActivity() != null) {
			needsInit = false;
			initView(view, savedInstanceState);
		}
		super.onViewCreated(view, savedInstanceState);
	}

	private void inflateBaseLayout(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {

		DisplayMetrics dm = new DisplayMetrics();
		Activity mActivity = getActivity();
		WindowManager wm = mActivity != null ? mActivity.getWindowManager() : null;
		Display display = wm != null ? wm.getDefaultDisplay() : null;
		if(display != null)
			display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// The base layout is inflated without attaching it, because onCreateView returns it for
		// the fragment framework to add.
		baseView = getActivity().getLayoutInflater().inflate(
				R.layout.baseactivity_layout, container, false);

		// Passing the content container as root attaches the subclass layout inside it, below or
		// beside the shared overlays.
		inflater.inflate(getLayoutId(),
				(ViewGroup) baseView.findViewById(R.id.base_content_layout));

		//循环缩放动画
		initAnimations();
	}

	//循环缩放动画
	public void initAnimations() {
		// Each of the five images has its own pair of animations, scale to appear and scale2 to
		// follow, because the listener on each scale animation decides which image comes next in
		// the chain.
		firstImage = (ImageView)baseView.findViewById(R.id.iv01);  
        secondImage = (ImageView) baseView.findViewById(R.id.iv02);  
        thirdImage = (ImageView)baseView.findViewById(R.id.iv03);  
        fourthImage = (ImageView)baseView.findViewById(R.id.iv04);  
        fifthImage = (ImageView)baseView.findViewById(R.id.iv05);  
          
      //第一张图片的动画  
        final Animation firstAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);  
        final Animation firstAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);  
              
      //第二张图片的动画  
        final Animation secondAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);  
        final Animation secondAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);  
              
      //第三张图片的动画  
        final Animation thirdAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);  
        final Animation thirdAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);  
              
      //第四张图片的动画  
        final Animation fourthAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);  
        final Animation fourthAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);  
              
      //第五张图片的动画  
        final Animation fifthAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.scale);  
        final Animation fifthAnimation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.scale2);  
              
      //开始播放  
        firstImage.startAnimation(firstAnimation);  
              
        firstAnimation.setAnimationListener(new Animation.AnimationListener() {  
                  
            @Override  
            public void onAnimationStart(Animation animation) {  
                firstImage.setVisibility(View.VISIBLE);  
            }  
                  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
                  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // The chain runs 1 to 2 to 3 to 4 to 5: when an image's first animation ends, the
                // next image starts its first animation and this image plays scale2.
                secondImage.startAnimation(secondAnimation);  
                  
                firstImage.startAnimation(firstAnimation1);  
            }  
        });  
              
      //第二张图片动画的监听器  
        secondAnimation.setAnimationListener(new Animation.AnimationListener() {  
                  
            @Override  
            public void onAnimationStart(Animation animation) {  
                secondImage.setVisibility(View.VISIBLE);  
            }  
                  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
                  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // Same step as above, here from the second image to the third.
                secondImage.startAnimation(secondAnimation1);  
                  
                thirdImage.startAnimation(thirdAnimation);  
            }  
        });  
              
      //第三张图片动画的监听器  
        thirdAnimation.setAnimationListener(new Animation.AnimationListener() {  
                  
            @Override  
            public void onAnimationStart(Animation animation) {  
                thirdImage.setVisibility(View.VISIBLE);  
            }  
                  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
                  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // Same step, from the third image to the fourth.
                thirdImage.startAnimation(thirdAnimation1);  
                  
                fourthImage.startAnimation(fourthAnimation);  
            }  
        });  
              
      //第四张图片动画的监听器  
        fourthAnimation.setAnimationListener(new Animation.AnimationListener() {  
                  
            @Override  
            public void onAnimationStart(Animation animation) {  
                fourthImage.setVisibility(View.VISIBLE);  
            }  
                  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
                  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // Same step, from the fourth image to the fifth.
                fourthImage.startAnimation(fourthAnimation1);  
                fifthImage.startAnimation(fifthAnimation);  
            }  
        });  
              
      //第五张图片动画的监听器  
        fifthAnimation.setAnimationListener(new Animation.AnimationListener() {  
                  
            @Override  
            public void onAnimationStart(Animation animation) {  
                fifthImage.setVisibility(View.VISIBLE);  
            }  
                  
            @Override  
            public void onAnimationRepeat(Animation animation) {  
            }  
                  
            @Override  
            public void onAnimationEnd(Animation animation) {  
                // Restarting the first image closes the chain, so the sequence repeats while the
                // loading layout shows; once it is hidden the chain stops until setState(1).
                if (baseView.findViewById(R.id.base_progress_layout).isShown()) {
                    firstImage.startAnimation(firstAnimation);
                } else {
                    // Keeping the same Animation instance keeps its listener, so replaying it
                    // later resumes the whole chain rather than only the first image.
                    relayStart = firstAnimation;
                }
                  
                fifthImage.startAnimation(fifthAnimation1);  
            }  
        });  
	}

	@Override
	public void startActivity(Intent intent) {
		// The transition is applied right after starting, so the new screen enters from the right
		// and the current one leaves to the left; startActivityForResult below does the same.
		super.startActivity(intent);
		// 进入动画
		getActivity().overridePendingTransition(R.anim.activity_right_in,
			R.anim.activity_left_out);
	}
	
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.activity_right_in,
				R.anim.activity_left_out);
	}

	/**
	 * 显示状态.加载:1|加载失败:2|加载数据为空:3
	 */
	public void setState(int state, View.OnClickListener onReloadClickListener) {
		// The previous overlay is hidden first and the three layouts are looked up again on every
		// call; a state outside 1 to 3 leaves all of them gone. Example: setState(2, l) shows only
		// the reload layout and gives l to the reload button.
		hideStateViews();

		progressLayout = baseView.findViewById(R.id.base_progress_layout);
		reloadLayout = baseView.findViewById(R.id.base_reload_layout);
		emptyLayout = baseView.findViewById(R.id.base_empty_layout);

		//刷新按钮 设置点击事件
		TextView b = (TextView) baseView.findViewById(R.id.base_reload_button);
		// Runs on every call, so a null listener passed by showState replaces any earlier reload
		// listener.
		b.setOnClickListener(onReloadClickListener);

		if (progressLayout != null) {
			progressLayout.setVisibility(state == 1 ? View.VISIBLE
					: View.GONE);
			// The stopped chain is restarted only when loading is shown again, and relayStart is
			// cleared so one stop leads to a single restart; the firstImage check covers calls
			// made before initAnimations ran.
			if (state == 1 && relayStart != null && firstImage != null) {
				firstImage.startAnimation(relayStart);
				relayStart = null;
			}
			// Clicks on any overlay reach this fragment's onClick, which the subclass implements.
			progressLayout.setOnClickListener(this);
		}

		if (reloadLayout != null) {
			reloadLayout.setVisibility(state == 2 ? View.VISIBLE
					: View.GONE);
			reloadLayout.setOnClickListener(this);

		}

		if (emptyLayout != null) {
			emptyLayout.setVisibility(state == 3 ? View.VISIBLE
					: View.GONE);
			emptyLayout.setOnClickListener(this);
			
			// Refreshed on every call, so after setState a subclass can change the empty message
			// through this field.
			emptyText = (TextView) baseView.findViewById(R.id.base_empty_text);

		}
	}

	/**
	 * 显示状态.加载:1|加载失败:2|加载数据为空:3
	 */
	public void showState(int state) {
		setState(state, null);
	}

	/**
	 * Acts only on layouts found by an earlier setState; before the first call all three are null
	 * and nothing happens.
	 */
	public void hideStateViews() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.GONE);
		}

		if (reloadLayout != null) {
			reloadLayout.setVisibility(View.GONE);
		}

		if (emptyLayout != null) {
			emptyLayout.setVisibility(View.GONE);
		}
	}



	/**
	 * 功能：显示ProgressDialog
	 */
	public void showProgressDialog(Context context, String title, String msg) {
		// Only one dialog is kept: an existing one is dismissed and replaced. A null or empty
		// title or message is simply left unset.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		progressDialog = new ProgressDialog(context);
		progressDialog.setCanceledOnTouchOutside(false);
		if (!StringUtils.isEmpty(title)) {
			progressDialog.setTitle(title);
		}
		if (!StringUtils.isEmpty(msg)) {
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}

	/**
	 * 功能：关闭ProgressDialog
	 */
	public void dismissProgressDialog() {
		// The reference is kept after dismissing; the next showProgressDialog dismisses it again
		// before creating a new one.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}


	@Override
	public void onDestroy() {
		detached = true;
		destroyed = true;

		super.onDestroy();


		// Requests started with this fragment instance as their OkGo tag are cancelled, so their
		// callbacks do not arrive after destroy.
		OkGo.getInstance().cancelTag(this);
	}

	// 取消列表当前的触摸事件并平滑滚动到顶部
	protected void scrollToTop(ListView listView) {
		if (listView == null)
			return;
		// A cancel event, with the current uptime as both down time and event time, ends any touch
		// gesture in progress so it does not fight the scroll animation that follows.
		listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock
				.uptimeMillis(), SystemClock.uptimeMillis(),
				MotionEvent.ACTION_CANCEL, 0, 0, 0));
		listView.smoothScrollToPosition(0);

	}
	
}
