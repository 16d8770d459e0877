/*
 * Shows one event. It fetches the event detail by the id passed in the Intent, then builds a
 * ViewPager with an info page plus one list page per child entry. It also sets the square cover
 * image and configures the upload buttons by comparing the current time with the event's start and
 * end times. A collapsing AppBarLayout drives updateBanner, which fades the top banner in as the
 * header collapses, swaps light and gray icons, and moves the tab strip between the content and
 * the banner. initViews must run before loadDetail, since the response callback binds into those
 * views.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.uploadrecipe.RecipeUploadActivity;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.fragment.ActivityDetailInfoFragment;
import com.valdadex.android.fragment.ActivityDetailListFragment;
import com.valdadex.android.modle.ActivityDetailModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 活动详情
 */

public class ActivityDetailsActivity extends MscBaseActivity {

	private View bannerView;
	private View tabBannerParent;
	private ImageView backButton;
	private ImageView shareButton;

	/**
	 * Pixel distance before full collapse over which the banner fades. 0 means not computed yet;
	 * the first call to alphaForScroll sets it to 40dp.
	 */
	private int scrollThreshold = 0; //触发到改变透明度的距离(单位：像素)
	/**
	 * Maps the AppBarLayout offset to header opacity. The result is 0xFF while at least
	 * scrollThreshold pixels of collapse remain, 0 once fully collapsed, and linear in between.
	 * Example with a 120px threshold and a 600px range: offset -540 leaves 60px, giving 60/120*255
	 * = 127.
	 */
	private int alphaForScroll(float scrollY) {
		if (scrollThreshold <= 0) {
			scrollThreshold = MscTools.dpToPx(activity, 40.0f);
		}

		float maxScroll = appBarLayout.getTotalScrollRange();
		float absoluteY = Math.abs(scrollY);
		if(maxScroll <= absoluteY) {
			return 0;
		}
		if ((maxScroll - absoluteY) >= scrollThreshold) {
			return 0xFF;
		}
		return (int) ((maxScroll - absoluteY) / scrollThreshold * 0xFF);
	}

	/**
	 * Starts at the fully expanded value, so updateBanner does nothing until the offset actually
	 * changes the computed alpha.
	 */
	private int alpha = 0xFF;
	/**
	 * Tracks which icon set is showing, so image resources are only swapped when alpha crosses
	 * 0xF0.
	 */
	private boolean lightIcons = true;

	private ImageView coverImage; //顶部的大图片
	private TextView bannerTitle;

	private TextView uploadButton; //相关参赛操作的显示
	private TextView uploadRecipeButton; //相关参赛操作的显示
	private TextView uploadPaiButton;

	private ViewPager viewPager;
	private SlidingTabLayout tabLayout;
	private SlidingTabLayout bannerTabLayout;
	private AppBarLayout appBarLayout;

	private ActivityDetailModle detail;
	private HashMap<String, Object> requestParams = new HashMap<String, Object>();

	private ShareDialog shareHelper;
	private String eventId;

	/**
	 * Pages and titles are parallel lists. A position outside the title list reads as an empty
	 * title.
	 */
	private class DetailPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragments;
		private List<String> titles;

		public DetailPagerAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
			super(fm);
			this.fragments = fragments;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return (position < 0 || position >= titles.size()) ? "" : titles.get(position);
		}

	}

	@Override
	public void onClick(View arg0) {

	}

	@Override
	protected boolean useImmersive() {
		return false;
	}

	/**
	 * Banner background opacity is the inverse of alpha, so the banner becomes solid as the header
	 * collapses. Above 0xF0 the white icons are used, below it the gray ones. Above 30 the
	 * in-content tabs show and the banner title and tabs hide; below 30 it is the reverse. Values
	 * exactly at 0xF0 or 30 keep the current state.
	 */
	private void updateBanner(int yOffset) {
		int newAlpha = alphaForScroll(yOffset);
		if (alpha == newAlpha) {
			return;
		}
		alpha = newAlpha;
		bannerView.setBackgroundColor(ColorUtils.setAlphaComponent(0xFFFAFAFA, 0xFF - alpha));
		if (alpha > 0xF0) {
			if (!lightIcons) {
				lightIcons = true;
				shareButton.setImageResource(R.drawable.share_icon_white);
				backButton.setImageResource(R.drawable.alivc_iv_back);
			}
		} else if (alpha < 0xF0) {
			if (lightIcons) {
				lightIcons = false;
				shareButton.setImageResource(R.drawable.share_icon_gray_bottom);
				backButton.setImageResource(R.drawable.back_icon_mini_gray);
			}
		}

		if (alpha > 30) {//透明
			if(bannerTitle.getVisibility() == View.VISIBLE) {
				bannerTitle.setVisibility(View.GONE);
				tabBannerParent.setVisibility(View.GONE);
				tabLayout.setVisibility(View.VISIBLE);
			}
		} else if(alpha < 30) {//不透明
			if (bannerTitle.getVisibility() != View.VISIBLE) {
				bannerTitle.setVisibility(View.VISIBLE);
				tabBannerParent.setVisibility(View.VISIBLE);
				tabLayout.setVisibility(View.INVISIBLE);//显示在下方
			}
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.activity_activitydetail_banner_back);

		shareButton = (ImageView) findViewById(R.id.activity_activitydetail_banner_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});

		bannerView = findViewById(R.id.activity_activitydetail_banner);
		// Pads the banner by the status bar height so its contents sit below the status bar.
		bannerView.setPadding(0, getStatusBarHeight(), 0, 0);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setBackLongClick(backButton);

		bannerTitle = (TextView) findViewById(R.id.activity_activitydetail_banner_title);
		coverImage = (ImageView) findViewById(R.id.activity_activitydetail_img);
		ViewGroup.LayoutParams lpImg = coverImage.getLayoutParams();
		lpImg.height = screenWidth; // 1:1的比例
		coverImage.requestLayout();

		uploadButton = (TextView) findViewById(R.id.activity_activitydetail_upload);
		TapOnlyTouchUtil.setTapOnlyTouchListener(uploadButton);

		uploadRecipeButton = (TextView) findViewById(R.id.activity_activitydetail_uploadrecipe);
		TapOnlyTouchUtil.setTapOnlyTouchListener(uploadRecipeButton);
		uploadPaiButton = (TextView) findViewById(R.id.activity_activitydetail_uploadpai);
		TapOnlyTouchUtil.setTapOnlyTouchListener(uploadPaiButton);

		View rule = findViewById(R.id.activity_activitydetail_rule);
		TapOnlyTouchUtil.setTapOnlyTouchListener(rule);
		rule.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rule link needs the loaded detail, so taps before loadDetail succeeds do
				// nothing.
				if (detail != null) {
					WebActivity.openPage(activity, detail.address);
				}
			}
		});

		viewPager = (ViewPager) findViewById(R.id.activity_activitydetail_viewpager);
		tabLayout = (SlidingTabLayout) findViewById(R.id.activity_activitydetail_tabLayout);
		tabBannerParent = findViewById(R.id.activity_activitydetail_banner_tablayout_parent);
		bannerTabLayout = (SlidingTabLayout) findViewById(R.id.activity_activitydetail_banner_tablayout);
		appBarLayout = (AppBarLayout) findViewById(R.id.activity_activitydetail_appbar_layout);
		// verticalOffset is 0 when the bar is fully expanded and grows negative as it collapses,
		// which is why alphaForScroll takes its absolute value.
		appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (layout, verticalOffset) -> updateBanner(verticalOffset));
	}

	/**
	 * Clears the shared params so only the event id is sent. A failure, or a body that parses to
	 * null, shows a reload overlay that reruns this whole load. Success hides the progress and
	 * binds the page.
	 */
	private void loadDetail() {
		showLoading();

		requestParams.clear();
		requestParams.put("pid", eventId);
		MscHttp.postMap(activity, "event_getEventDetails", requestParams, new ResponseCallback() {

			@Override
			public void onFailure(String errorInfo, int errorNum) {
				showReload(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadDetail();
					}
				});
			}

			@Override
			public void onSuccess(String content) {
				detail = JSON.parseObject(content, ActivityDetailModle.class);
				if (detail == null) {
					onFailure("_detailInfo == null", -11);
					return;
				}

				hideProgress();
				bindDetail();
			}
		});
	}

	/**
	 * Does nothing before the detail loads. The dialog is created once and keeps the mini-program
	 * path built from eventId; each show passes the current subject, picture and share URL.
	 */
	private void showShareDialog() {
		if(detail == null) {
			return;
		}
		if(shareHelper == null) {
			shareHelper = new ShareDialog();
			shareHelper.setMiniProgramPath("pages/event_info/event_info?id=" + eventId);
		}
		shareHelper.show(activity, "活动："+detail.subject, null, detail.pic, detail.shareurl);
	}

	/**
	 * Must run after loadDetail has set detail.
	 */
	private void bindDetail() {
		// 标题
		bannerTitle.setText(detail.subtitle);
		// 活动状态（用于显示按钮）
		long curtime = System.currentTimeMillis() / 1000;

		// viewpager部分
		List<Fragment> fragments = new ArrayList<Fragment>();
		List<String> titles = new ArrayList<String>();
		// Acts as two flags, 1 for recipe and 2 for pai, combined to 3 once both appear; other
		// worktypes leave it unchanged. Example: children pai then recipe take it from 0 to 2 to
		// 3.
		int uploadType = 0; //0:不能上传，1：上传菜谱，2：上传美食记录，3：上传那两个（美食记录+菜谱）

		// 总页面
		ActivityDetailInfoFragment fragment = new ActivityDetailInfoFragment();
		fragment.setActivityDetail(detail);
		fragments.add(fragment);
		titles.add("首页");

		// 第二个及以后的页面
		if (detail.eventchindinfo != null && detail.eventchindinfo.size() > 0) {
			// Each child entry adds one list page after the info page. With no children, the pager
			// holds only the info page.
			for (ActivityDetailModle.ActivityDetailChildModle childDetail : detail.eventchindinfo) {
				ActivityDetailListFragment tempFragment = new ActivityDetailListFragment();
				// curtime is in seconds, matching starttime and endtime. The list page is told
				// whether the event has started.
				tempFragment.setEventParams(childDetail.id, childDetail.worktype, curtime >= detail.starttime);

				fragments.add(tempFragment);
				// The tab title prefers the child's subtitle and falls back to its subject when
				// the subtitle is empty.
				titles.add(StringUtils.isEmpty(childDetail.subtitle) ? childDetail.subject : childDetail.subtitle);

				// 当前能上传的信息
				if(childDetail.worktype.equals("recipe")) {
					if(uploadType == 0) {
						uploadType = 1;
					} else if(uploadType == 2) {
						uploadType = 3;
					}
				} else if(childDetail.worktype.equals("pai")) {
					if(uploadType == 0) {
						uploadType = 2;
					} else if(uploadType == 1) {
						uploadType = 3;
					}
				}
			}
		}

		// 初始化adapter
		viewPager.setOffscreenPageLimit(titles.size());
		// The offscreen limit equals the page count, so every fragment stays alive while switching
		// tabs.
		viewPager.setAdapter(new DetailPagerAdapter(getSupportFragmentManager(), fragments, titles));
		// Both tab strips follow the same pager, so whichever one updateBanner shows reflects the
		// current page.
		tabLayout.setViewPager(viewPager, titles.toArray(new String[titles.size()]));
		bannerTabLayout.setViewPager(viewPager, titles.toArray(new String[titles.size()]));

		// 图片
		ImageLoader.displayInActivity(activity, detail.pic, coverImage, screenWidth, screenWidth);

		// 按钮下方信息
		// 查看当前是否能操作按钮
		if (curtime < detail.starttime) {
			// 未开始： 按钮无效
			uploadButton.setBackgroundResource(R.drawable.bg_radius5_777);
			// Before the start time the button only shows a gray "coming soon" label and gets no
			// click handler.
			uploadButton.setVisibility(View.VISIBLE);
			uploadButton.setText("即将开始");

		} else if (curtime > detail.starttime && curtime < detail.endtime) {
			// 进行中
			if(uploadType == 1) {// 发布菜谱
				// While the event runs, the upload kind decides the buttons. Recipe-only and
				// pai-only reuse the single button. When both kinds are present, the two separate
				// buttons show instead. With no uploadable child, nothing is shown.
				uploadButton.setVisibility(View.VISIBLE);
				uploadButton.setText("发布菜谱");
				uploadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RecipeUploadActivity.openEditor(activity, null);
					}
				});

			} else if(uploadType == 2) {// 发布美食记录
				uploadButton.setVisibility(View.VISIBLE);
				uploadButton.setText("发布笔记");
				uploadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PaiUpLoadActivity.launchWithEvent(activity, eventId);
					}
				});

			} else if(uploadType == 3){ // 发布双参赛按钮
				uploadPaiButton.setVisibility(View.VISIBLE);
				uploadRecipeButton.setVisibility(View.VISIBLE);

				uploadPaiButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PaiUpLoadActivity.launchWithEvent(activity, eventId);
					}
				});

				uploadRecipeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RecipeUploadActivity.openEditor(activity, null);
					}
				});
			}

		} else if (curtime > detail.endtime) {
			// 查看获奖名单
			if (detail.isshowresult()) {
				// After the end time the button links to the winners page when the detail says
				// results are shown. Otherwise it shows a gray "judging" label.
				uploadButton.setVisibility(View.VISIBLE);
				uploadButton.setText("获奖名单");
				uploadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						WebActivity.openPage(activity, detail.drawurl);
					}
				});
			} else {
				uploadButton.setBackgroundResource(R.drawable.bg_radius5_777);
				uploadButton.setVisibility(View.VISIBLE);
				uploadButton.setText("评选中");
			}
		}
	}

	/**
	 * Returns false without launching when context is null or the event id is empty.
	 */
	public static boolean start(Context context, String eventId) {
		if (context == null || StringUtils.isEmpty(eventId)) {
			return false;
		}
		Intent intent = new Intent(context, ActivityDetailsActivity.class);
		intent.putExtra("id", eventId);
		context.startActivity(intent);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitydetail);
		// The event id comes only from the "id" extra set by start.
		eventId = getIntent().getStringExtra("id");
		initViews();
		loadDetail();
	}
}
