/*
 * Shows a recipe's pictures full screen, one per swipeable page, using a recipe object read from
 * the intent. In photo mode it pages through the recipe's photo collection. When editing, it can
 * also delete the current photo or make it the cover through server calls. In step mode it pages
 * through the cooking steps with their notes and offers a button into cooking mode. Each mode
 * fills a list of page views and matching "n/total" labels and descriptions, then hands the views
 * to the pager adapter. The adapter's page-change callback runs updateIndicator, which keeps
 * pageIndex, the label and the button or description text in step.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.graphics.drawable.Drawable;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.imagewatch.MyImageView;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.GlideHelper;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 菜谱详情_大图预览 步骤图大图预览页
 */
public class RecipeStepBigPicActivity extends BaseActivity {
	private ViewPager viewPager = null;
	private PicPagerAdapter pageAdapter;

	private BaseActivity hostActivity;
	private RecipeDetailBean recipe = null;
	/**
	 * Current page. It starts from the "index" extra, updateIndicator rewrites it on every page
	 * change, and the delete and cover actions use it to pick the photo.
	 */
	private int pageIndex = 0;
	private TextView indicatorText;
	private TextView descriptionText;
	private ImageView logoView;

	/**
	 * Prebuilt page views served by the adapter. Position i here matches position i in the label
	 * list, and in the description list whenever that list is filled.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	private ArrayList<String> indicatorLabels = new ArrayList<String>();
	/**
	 * Left empty in photo edit mode, where the description text is hidden.
	 */
	private ArrayList<String> pageDescriptions = new ArrayList<String>();

	private boolean titleImageMode = false;// 为true时取title_image图片，否则为步骤图模式，显示step信息

	private boolean editMode = false;
	private boolean edited = false; // 是否有编辑过，有：关闭时返回编辑结果

	private TextView editButton;

	@Override
	protected boolean hasTitleBar() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure reading the extras, such as a cast of a different serialized type, leaves
		// recipe null so the activity closes below.
		try {
			recipe = (RecipeDetailBean) getIntent().getSerializableExtra(
					"recipeinfo");
			pageIndex = getIntent().getIntExtra("index", 0);
		} catch (Exception e) {
			recipe = null;
		}

		// Returning before setContentView means no view lookups run when there is no recipe to
		// show.
		if (recipe == null) {
			finish();
			return;
		}

		hostActivity = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.lay_recipe_step_bigpic);

		viewPager = (ViewPager) findViewById(R.id.lay_recipe_step_bigpic_viewpager);
		indicatorText = (TextView) findViewById(R.id.lay_recipe_step_bigpic_point);
		descriptionText = (TextView) findViewById(R.id.lay_recipe_step_bigpic_msg);
		descriptionText.setLineSpacing(0, 1.4f);
		editButton = (TextView) findViewById(R.id.lay_recipe_step_bigpic_edit_main);
		logoView = (ImageView) findViewById(R.id.lay_recipe_step_bigpic_msclogo);

		titleImageMode = getIntent().getBooleanExtra("isTitleImage", false);
		editMode = getIntent().getBooleanExtra("is_edit", false);
		if (titleImageMode) {// 显示title_image图片
			// Editing repurposes the widgets: the description is hidden, the edit button becomes
			// the cover toggle and the logo view becomes the delete button.
			if (editMode) {
				descriptionText.setVisibility(View.GONE);

				editButton.setVisibility(View.VISIBLE);

				// logo变成删除图标
				if (recipe.photoallpic.size() == 1) {// 只剩一张时，删除按钮不可见
					logoView.setVisibility(View.GONE);
				} else {
					// The logo view is resized to 23x27 dp to fit the delete icon before it is
					// loaded.
					logoView.getLayoutParams().height = UiUtils.dip2px(this, 27);
					logoView.getLayoutParams().width = UiUtils.dip2px(this, 23);
					logoView.requestLayout();
					Picasso.with(hostActivity).load(R.drawable.delete_step)
							.into(logoView);
				}

				// The indicator moves to the bottom center, 30 dp up. The cast assumes its parent
				// is a RelativeLayout.
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indicatorText
						.getLayoutParams();
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
				lp.bottomMargin = UiUtils.dip2px(this, 30);
				lp.leftMargin = 0;
				indicatorText.requestLayout();

				indicatorText.setTextColor(Color.WHITE);

				logoView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deletePhoto();
					}
				});
				editButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setCoverPhoto();
					}
				});
			}
			populatePhotoPages();
		} else {
			// 不显示title_image图片，进入步骤图模式
			editButton.setText("烹饪模式");
			editButton.setVisibility(View.VISIBLE);
			editButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					MSCApp.onEvent("菜谱_详情_步骤图预览_烹饪模式",
							"菜谱_详情_步骤图预览_烹饪模式");
					Intent intent = new Intent(hostActivity,
							RecipePengRenActivity.class);
					intent.putExtra("info", recipe);
					startActivity(intent);
				}
			});

			populateSteps();
		}
	}

	/**
	 * 加载精美食图图片列表
	 */
	private void populatePhotoPages() {
		// Clearing first lets a successful delete call this method again to rebuild every page
		// from the shortened list.
		indicatorLabels.clear();
		pageViews.clear();
		pageDescriptions.clear();
		try {
			// One-based counter, so the third of five photos is labelled "3/5".
			int tmpi = 1;
			for (RecipeDetailBean.Title_Image img : recipe.photoallpic) {
				indicatorLabels.add(tmpi + "/" + recipe.photoallpic.size());
				tmpi++;
				if (!editMode) {// 编辑模式下不显示图片文字
					pageDescriptions.add(recipe.subject);
				}
				final View itemView = getLayoutInflater().inflate(
						R.layout.item_recipe_step_bigpic, null);
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				MyImageView pic = (MyImageView) itemView
						.findViewById(R.id.item_recipe_step_bigpic_pic);
				// An entry with no large image URL still gets a page, so page positions keep
				// matching their labels.
				if (img == null || StringUtils.isEmpty(img.p800_pic)) {
					pageViews.add(itemView);
				} else {
					GlideHelper.loadImageWithListener(hostActivity, img.p800_pic, pic, new RequestListener<Drawable>() {

						@Override
						public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
							// Either outcome hides the page's progress bar. Returning false lets
							// Glide go on with its default handling of the target.
							itemView.findViewById(
									R.id.item_recipe_step_bigpic_progressbar)
									.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable o, Object o2, Target<Drawable> target, DataSource b, boolean b1) {
							itemView.findViewById(
									R.id.item_recipe_step_bigpic_progressbar)
									.setVisibility(View.GONE);
							return false;
						}
					});

					pageViews.add(itemView);
				}
			}
			// The same adapter object also listens for page changes, which drives updateIndicator.
			pageAdapter = new PicPagerAdapter();
			viewPager.setOnPageChangeListener(pageAdapter);
			viewPager.setAdapter(pageAdapter);
			// Fills the label and button text for pageIndex, which a delete has just reset to 0.
			updateIndicator(pageIndex);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Builds one page per step map, taking the description from "note" and the image from
	 * "p800_pic". A null or empty step still gets a page with an empty description so all lists
	 * stay aligned.
	 */
	private void populateSteps() {
		int tmpi = 1;
		for (HashMap<String, String> step : recipe.steps) {
			indicatorLabels.add(tmpi + "/" + recipe.steps.size());
			tmpi++;
			final View itemView = getLayoutInflater().inflate(
					R.layout.item_recipe_step_bigpic, null);
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			MyImageView pic = (MyImageView) itemView
					.findViewById(R.id.item_recipe_step_bigpic_pic);
			if (step == null || step.isEmpty()) {
				pageViews.add(itemView);
				pageDescriptions.add("");
			} else {
				pageDescriptions.add(StringUtils.isEmpty(step.get("note")) ? ""
						: step.get("note"));
				// A step without an image gets no loading spinner and shows the no-picture
				// placeholder instead.
				if (StringUtils.isEmpty(step.get("p800_pic"))) {
					itemView.findViewById(R.id.item_recipe_step_bigpic_progressbar)
							.setVisibility(View.GONE);
					itemView.findViewById(R.id.item_recipe_step_bigpic_nopic)
							.setVisibility(View.VISIBLE);
				} else {
					GlideHelper.loadImageWithListener(hostActivity, step.get("p800_pic"), pic, new RequestListener<Drawable>() {
						@Override
						public boolean onLoadFailed(GlideException e, Object o, Target<Drawable> target, boolean b) {
							itemView.findViewById(R.id.item_recipe_step_bigpic_progressbar)
									.setVisibility(View.GONE);
							return false;
						}

						@Override
						public boolean onResourceReady(Drawable o, Object o2, Target<Drawable> target, DataSource b, boolean b1) {
							itemView.findViewById(R.id.item_recipe_step_bigpic_progressbar)
									.setVisibility(View.GONE);
							return false;
						}
					});
				}
				pageViews.add(itemView);
			}
		}
		pageAdapter = new PicPagerAdapter();
		viewPager.setAdapter(pageAdapter);
		viewPager.setOnPageChangeListener(pageAdapter);
		// Out-of-range indexes fall back to the first page; for example, index 7 with five steps
		// opens page "1/5".
		if (pageIndex < 0 || pageIndex >= pageViews.size()) {
			pageIndex = 0;
		}
		viewPager.setCurrentItem(pageIndex);
		// ViewPager reports onPageSelected only when the item actually changes, and a new pager is
		// already on page 0. For that case the indicator must be filled here directly.
		if (pageIndex == 0) {
			updateIndicator(pageIndex);
		}
	}

	// 删除精美食图
	private void deletePhoto() {
		// Protects against an index that no longer points into the photo list.
		if (pageIndex < 0 || recipe.photoallpic == null
				|| pageIndex >= recipe.photoallpic.size()) {
			return;
		}
		// The prompt wording depends on whether this photo is the cover, marked by state "1".
		DialogUtils
				.showConfirmDialog(
						hostActivity,
						(recipe.photoallpic.get(pageIndex).state.equals("1") ? "是否删除这张封面图"
								: "是否删除这张成品图"), "删除", "取消",
						new DialogUtils.DialogClickListener() {
							@Override
							public void onClick() {
								showLoadingView(STATE_LOADING);
								ApiClient
										.deleteRecipePhoto(hostActivity,
												recipe.id,
												recipe.photoallpic.get(pageIndex).photoid,
												new ResultCallback() {
													@Override
													public void onSuccess(Object result) {
														hideLoadingView();
														// Marks the screen as changed, so finish returns
														// RESULT_OK.
														edited = true;
														// After removing the cover, the first remaining photo
														// is marked as cover locally, and the pager is rebuilt
														// from page 0.
														RecipeDetailBean.Title_Image removed = recipe.photoallpic
																.remove(pageIndex);
														// get(0) is safe here because the delete button is
														// hidden once one photo remains, so a delete always
														// starts from two or more photos.
														if (removed != null && "1".equals(removed.state)) {
															recipe.photoallpic
																	.get(0).state = "1";
														}
														pageIndex = 0;
														if (recipe.photoallpic
																.size() == 1) {
															logoView.setVisibility(View.GONE);
														}
														populatePhotoPages();
													}

													@Override
													public void onFailure(int errorCode) {
														hideLoadingView();
														UiUtils.showToast(
																hostActivity,
																"删除失败");
													}
												});
							}
						}, null);
	}

	// 设置封面
	private void setCoverPhoto() {
		if (pageIndex < 0 || recipe.photoallpic == null
				|| pageIndex >= recipe.photoallpic.size()) {
			return;
		}
		// The photo is already the cover, so no request is sent.
		if (recipe.photoallpic.get(pageIndex).state.equals("1")) {
			return;
		}
		showLoadingView(STATE_LOADING);
		ApiClient.setRecipeCover(hostActivity, recipe.id,
				recipe.photoallpic.get(pageIndex).photoid, 
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						hideLoadingView();
						edited = true;
						// Only the chosen photo gets "1" and every other photo gets "0"; for
						// example, pageIndex 2 of four photos gives "0","0","1","0".
						for (int i = 0; i < recipe.photoallpic.size(); i++) {
							recipe.photoallpic.get(i).state = (i == pageIndex ? "1"
									: "0");
						}
						// Refreshes the button so it shows the cover label for this page.
						updateIndicator(pageIndex);
					}

					@Override
					public void onFailure(int errorCode) {
						hideLoadingView();
						UiUtils.showToast(hostActivity, "网络请求失败");
					}
				});

	}

	/**
	 * Clicks are handled by the listeners set in onCreate.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Stores position as pageIndex before any text change. The bounds checks below skip text
	 * updates for positions the lists don't cover.
	 */
	private void updateIndicator(int position) {
		pageIndex = position;
		if (position >= 0 && position < indicatorLabels.size()) {
			indicatorText.setText(indicatorLabels.get(position));
		}
		if (editMode) {// 编辑模式下button
			if (position >= 0 && position < recipe.photoallpic.size()) {
				// A null state counts as not being the cover.
				editButton.setText(recipe.photoallpic.get(position).state != null
						&& recipe.photoallpic.get(position).state.equals("1") ? "封面图"
						: "设为封面");
			}
		} else {// 非编辑模式下description
			if (position >= 0 && position < pageDescriptions.size()) {
				descriptionText.setText(pageDescriptions.get(position));
			}
		}

	}

	@Override
	public void finish() {
		// The result is set only when editing and at least one server change succeeded; otherwise
		// the caller gets the default cancelled result.
		if (editMode && edited) {
			Intent i = new Intent();
			i.putExtra("_is_edited", edited);
			setResult(Activity.RESULT_OK, i);
		}
		super.finish();
	}

	@Override
	public void onTitleBack() {
	}

	/**
	 * Serves the prebuilt views from pageViews instead of inflating new ones, and forwards page
	 * selection to updateIndicator.
	 */
	private class PicPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is its view itself, as returned by instantiateItem.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (position < 0 || position >= pageViews.size()) {
				return;
			}
			container.removeView(pageViews.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position < 0 || position >= pageViews.size()) {
				// An out-of-range request falls back to the first view.
				position = 0;
			}
			View pageView = pageViews.get(position);
			ViewParent vp = pageView.getParent();
			// Views are reused across pager rebuilds, and a view with a parent can't be added
			// again, so it is detached first.
			if (vp != null) {
				ViewGroup viewGroup = (ViewGroup) vp;
				viewGroup.removeView(pageView);
			}

			container.addView(pageView, 0);
			return pageViews.get(position);
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			updateIndicator(index);
		}
	}

}
