/*
 * Shows a read-only recipe detail page for one recipe id passed in the "id" extra by start.
 * onCreate styles the status bar, finishes at once when the id is empty, and otherwise sets up the
 * views before calling loadRecipe. loadRecipe requests recipe_getRecipeInfo, accepts a response
 * only when its state is "1", calls fix() on it and hands it to bindRecipe. bindRecipe fills each
 * section and delegates ingredients and steps to renderIngredients and renderSteps, which inflate
 * one row per entry into their containers. Image heights come from calcCoverHeight and
 * calcStepImageHeight, based on the pixel sizes the server reports. Every failure path shows a
 * reload view whose action calls loadRecipe again.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.RecipeDetailBeanIngredientgroupsItem;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ImageOptions;
import com.valdadex.android.view.MscFoldLineTextViewEx;
import com.valdadex.android.view.UserAvatarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客模式菜谱详情页
 */
public class GuestRecipeDetailActivity extends MscBaseActivity {

	// 图片区
	private View coverParent;
	/**
	 * The cover section is made visible only when bindRecipe finds a cover picture.
	 */
	private ImageView coverImage;

	// 标题区
	private TextView titleView;

	// 作者区
	private UserAvatarView avatarView;
	private TextView usernameView;
	private TextView datelineView;

	// 心语区
	private MscFoldLineTextViewEx messageView;

	// 食材区
	private LinearLayout ingredientsContainer;

	// 步骤区
	private LinearLayout stepsContainer;

	// Tips区
	private TextView tipsTitleView;
	private TextView tipsMsgView;

	// 菜谱ID
	private String recipeId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_guest_recipe_detail);

		// 状态栏适配
		Window window = this.getWindow();
		// setStatusBarColor only applies when the window draws system bar backgrounds and the
		// status bar is not translucent; the light-status-bar flag switches the icons to dark so
		// they show on the light background.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(Color.parseColor("#FAFAFA"));
		View decorView = window.getDecorView();
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

		// The return stops initViews and loadRecipe from running on an activity that is already
		// finishing.
		recipeId = this.getIntent().getStringExtra("id");
		if (StringUtil.isEmpty(recipeId)) {
			finish();
			return;
		}

		initViews();
		loadRecipe();
	}

	private void initViews() {
		this.findViewById(R.id.activity_guest_recipe_back).setOnClickListener(view -> onBackClick(view));

		coverParent = this.findViewById(R.id.activity_guest_recipe_cover_parent);
		coverImage = this.findViewById(R.id.activity_guest_recipe_cover);
		titleView = this.findViewById(R.id.activity_guest_recipe_title);
		avatarView = this.findViewById(R.id.activity_guest_recipe_avatar);
		usernameView = this.findViewById(R.id.activity_guest_recipe_username);
		datelineView = this.findViewById(R.id.activity_guest_recipe_dateline);
		messageView = this.findViewById(R.id.activity_guest_recipe_message);
		ingredientsContainer = this.findViewById(R.id.activity_guest_recipe_ingredients);
		stepsContainer = this.findViewById(R.id.activity_guest_recipe_steps);
		tipsTitleView = this.findViewById(R.id.activity_guest_recipe_tips_title);
		tipsMsgView = this.findViewById(R.id.activity_guest_recipe_tips_msg);
	}

	private void onBackClick(View view) {
		finish();
	}

	/**
	 * 加载菜谱数据
	 */
	private void loadRecipe() {
		// The default view is hidden on any successful response, even when the state is not "1"
		// and a reload view follows.
		showDefView(BaseDefView.RecipeDetail);

		HashMap paramsMap = new HashMap();
		paramsMap.put("id", recipeId);
		paramsMap.put("showtype", "noshowad");

		MscHttp.request(activity, "recipe_getRecipeInfo", paramsMap, new ResponseCallback() {
			@Override
			public void onSuccess(String result) {
				hideDefView();
				try {
					RecipeInfoModle recipe = JSON.parseObject(result, RecipeInfoModle.class);
					// Only state "1" counts as a usable recipe; fix() is called before any field
					// is read for binding.
					if (recipe != null && recipe.state != null && recipe.state.equals("1")) {
						recipe.fix();
						bindRecipe(recipe);
					} else {
						showReload(view -> retryEmpty(view));
					}
				} catch (Exception e) {
					e.printStackTrace();
					showReload(view -> retryParseError(view));
				}
			}

			private void retryEmpty(android.view.View v) {
				loadRecipe();
			}

			private void retryParseError(android.view.View v) {
				loadRecipe();
			}

			@Override
			public void onFailure(String msg, int code) {
				showReload(view -> retryRequest(view));
			}

			private void retryRequest(View v) {
				loadRecipe();
			}
		});
	}

	/**
	 * 绑定菜谱数据到视图
	 */
	private void bindRecipe(RecipeInfoModle recipe) {
		// ===== 图片区 =====
		RecipeInfoModle.Title_Image coverPic = null;
		// The cover is the first photo whose state is "1", otherwise the first photo; with no
		// photos the cover section is left unchanged.
		if (recipe.photoallpic != null && !recipe.photoallpic.isEmpty()) {
			// 优先取 state=1
			for (RecipeInfoModle.Title_Image photo : recipe.photoallpic) {
				if ("1".equals(photo.getState())) {
					coverPic = photo;
					break;
				}
			}
			// 兜底取第一张
			if (coverPic == null) {
				coverPic = recipe.photoallpic.get(0);
			}
		}

		if (coverPic != null) {
			coverParent.setVisibility(View.VISIBLE);
			int coverHeight = calcCoverHeight(coverPic.pic_w, coverPic.pic_h);
			// Setting the height before loading makes the view take its final size, so the picture
			// does not change the layout when it arrives.
			coverImage.getLayoutParams().height = coverHeight;
			coverImage.requestLayout();
			ImageOptions.display(activity, coverPic.bigphoto, coverImage, R.drawable.image_bg_radius, screenWidth, coverHeight);
		}

		// ===== 标题区 =====
		if (!StringUtil.isEmpty(recipe.subject)) {
			titleView.setText(recipe.subject);
		} else if (!StringUtil.isEmpty(recipe.title)) {
			titleView.setText(recipe.title);
		}

		// ===== 作者区 =====
		avatarView.setAvatar(activity, recipe.avatar, recipe.uid);
		usernameView.setText(recipe.username);
		datelineView.setText(MscTools.formatTime(recipe.dateline, "yyyy/M/d HH:mm"));

		// ===== 心语区 =====
		if (!StringUtil.isEmpty(recipe.message)) {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(recipe.message);
		}

		// ===== 食材区 =====
		renderIngredients(recipe);

		// ===== 步骤区 =====
		renderSteps(recipe);

		// ===== Tips 区 =====
		if (!StringUtil.isEmpty(recipe.tips)) {
			tipsTitleView.setVisibility(View.VISIBLE);
			tipsMsgView.setVisibility(View.VISIBLE);
			tipsMsgView.setText(StringUtil.formatText(recipe.tips));
		}
	}

	/**
	 * 动态渲染食材列表
	 */
	private void renderIngredients(RecipeInfoModle recipe) {
		// Nothing is drawn when there are no groups or isAble() returns false.
		if (recipe.ingredientgroups == null || !recipe.ingredientgroups.isAble()) {
			return;
		}

		// Clearing first keeps a second bind (for example after a reload) from duplicating rows.
		ingredientsContainer.removeAllViews();

		for (RecipeDetailBeanIngredientgroupsItem group : recipe.ingredientgroups.ingredient_groups) {
			if (group == null || group.isUnable()) {
				continue;
			}

			// 分组标题只在组内第一项显示
			boolean isFirstType = false;
			for (HashMap<String, String> map : group.ingredients) {
				if (map == null || map.isEmpty()) {
					continue;
				}

				// 每项只取第一组键值
				Map.Entry<String, String> next = map.entrySet().iterator().next();
				String key = next.getKey();
				String value = next.getValue();
				// An empty amount becomes the "appropriate amount" string, and the comparison
				// below draws that placeholder text in light grey.
				if (StringUtil.isEmpty(value)) {
					value = getString(R.string.recipe_appropriate_amount);
				}

				View itemView = LayoutInflater.from(activity).inflate(R.layout.item_recipe_ingredient, null);
				TextView ingredientGroupName = itemView.findViewById(R.id.item_recipe_ingredient_groupname);
				View ingredientGroupNameLine = itemView.findViewById(R.id.item_recipe_ingredient_groupname_line);

				if (!isFirstType) {
					isFirstType = true;

					ingredientGroupName.setVisibility(View.VISIBLE);
					ingredientGroupNameLine.setVisibility(View.VISIBLE);
					ingredientGroupName.setText(group.group_name);
				} else {
					ingredientGroupName.setVisibility(View.GONE);
					ingredientGroupNameLine.setVisibility(View.GONE);
				}

				TextView ingredientNameView = itemView.findViewById(R.id.item_recipe_ingredient_name);
				TextView ingredientNumView = itemView.findViewById(R.id.item_recipe_ingredient_num);
				View ingredientImageView = itemView.findViewById(R.id.item_recipe_ingredient_img);

				ingredientImageView.setVisibility(View.GONE);

				ingredientNameView.setText(key);
				if (value.equals(getString(R.string.recipe_appropriate_amount))) {
					ingredientNumView.setTextColor(0xFFCCCCCC);
				}
				ingredientNumView.setText(value);

				ingredientsContainer.addView(itemView);
			}
		}
	}

	/**
	 * 动态渲染步骤列表
	 */
	private void renderSteps(RecipeInfoModle recipe) {
		if (recipe.steps == null || recipe.steps.isEmpty()) {
			return;
		}

		stepsContainer.removeAllViews();
		// Step images span the screen width minus 32dp.
		float imageWidth = screenWidth - MscTools.dp2px(activity, 32.0F);

		for (int i = 0; i < recipe.steps.size(); i++) {
			HashMap<String, String> step = recipe.steps.get(i);
			if (step == null) {
				continue;
			}

			View itemView = LayoutInflater.from(activity).inflate(R.layout.item_recipe_detail_step, null);
			TextView index = itemView.findViewById(R.id.item_recipe_detail_step_index);
			TextView msg = itemView.findViewById(R.id.item_recipe_detail_step_msg);
			View imgParent = itemView.findViewById(R.id.item_recipe_detail_step_img_parent);
			ImageView img = itemView.findViewById(R.id.item_recipe_detail_step_img);
			View gif = itemView.findViewById(R.id.item_recipe_detail_step_gif);
			View imgreload = itemView.findViewById(R.id.item_recipe_detail_step_img_reload);

			gif.setVisibility(View.GONE);
			imgreload.setVisibility(View.GONE);

			// Numbering follows the list position, so a skipped null step leaves its number
			// unused.
			index.setText(getString(R.string.recipe_step_index, i + 1));
			msg.setText(StringUtil.formatText(step.get("note")));

			String bigPic = step.get("bigpic");
			// An empty picture or the fixed no-picture address hides the whole image area for that
			// step.
			if (StringUtil.isEmpty(bigPic) || bigPic.equals("https://img.example/v6/img/recipepicnull.png")) {
				imgParent.setVisibility(View.GONE);
			} else {
				imgParent.setVisibility(View.VISIBLE);
				int height = calcStepImageHeight(imageWidth, step.get("pic_w"), step.get("pic_h"));
				img.getLayoutParams().height = height;
				img.requestLayout();
				ImageOptions.display(activity, bigPic, img, R.drawable.image_bg_radius, (int) imageWidth, height);
			}

			stepsContainer.addView(itemView);
		}
	}

	/**
	 * 计算封面图显示高度
	 */
	private int calcCoverHeight(String widthStr, String heightStr) {
		// Scales the cover to full screen width. Missing or non-positive sizes give 16:9. Example:
		// screen 1080x1920 and picture 800x1200 give 1200 * 1080 / 800 = 1620, capped to 1920 * 4
		// / 5 = 1536.
		int pic_w = StringUtil.parseInt(widthStr, 0);
		int pic_h = StringUtil.parseInt(heightStr, 0);
		if (pic_w <= 0 || pic_h <= 0) {
			return screenWidth * 9 / 16;
		}
		int result = pic_h * screenWidth / pic_w;
		int maxHeight = screenHeight * 4 / 5;
		return Math.min(result, maxHeight);
	}

	/**
	 * 计算步骤图片的显示高度
	 */
	private int calcStepImageHeight(float imageWidth, String pic_w, String pic_h) {
		// A side under 10px counts as unknown and gives a square. Otherwise height keeps the
		// aspect ratio: imageWidth 984 with a 640x480 picture gives 480 * 984 / 640 = 738,
		// truncated by the int cast.
		float h = StringUtil.parseInt(pic_h, 0);
		float w = StringUtil.parseInt(pic_w, 0);
		if (h < 10 || w < 10) {
			return (int) imageWidth;
		}
		return (int) (h * imageWidth / w);
	}

	/**
	 * Does nothing for a null context or an empty id, so the activity is never started without a
	 * recipe to load.
	 */
	public static void start(Activity context, String recipeID) {
		if (context == null || StringUtil.isEmpty(recipeID)) {
			return;
		}

		Intent intent = new Intent(context, GuestRecipeDetailActivity.class);
		intent.putExtra("id", recipeID);

		context.startActivity(intent);
	}
}
