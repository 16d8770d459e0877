/*
 * Shows a horizontal row of five equal-width tappable items, each an icon above a text, for a
 * recipe's difficulty, time, taste, technique and cookware. bindRecipe supplies the activity and
 * recipe and fills the texts; until then, or with a null recipe, taps do nothing. A tap opens a
 * UpLoadRecipeUtils picker seeded with the current id. Its result updates the text and either the
 * recipe's id field or, for cookware, selectedCookerIds. validateInput checks the five texts in
 * order and shows a toast about the first empty one.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.uploadrecipe.UpLoadRecipeUtils;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.util.HashMap;
import java.util.Iterator;

/**
 * 上传菜谱时选择难度、时间、口味、工艺和厨具
 */
public class RecipeUploadChooseTags extends LinearLayout {

	private Context context;

	private TextView levelView;
	private TextView duringView;
	private TextView cuisineView;
	private TextView technicsView;
	private TextView cookersView;

	/**
	 * The bound recipe; picker results overwrite its levelid, duringid, cuisineid and technicsid,
	 * and null disables taps.
	 */
	private RecipeInfoModle recipeInfo;

	/**
	 * Comma-separated cooker ids, filled by showCookers or the cookware picker and passed to that
	 * picker as the current selection.
	 */
	private String selectedCookerIds;
	private MscBaseActivity activity;

	public RecipeUploadChooseTags(Context context) {
		this(context, null);
	}

	public RecipeUploadChooseTags(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RecipeUploadChooseTags(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
	}

	/**
	 * Builds one item, adds it to this row and returns its text view, which shows title as a hint
	 * until a value is set. The whole item takes the tap, not only the text, and passes chooseKey
	 * to chooseTag.
	 */
	private TextView createTagItem(int resId, String title, String chooseKey) {
		int margin = MscTools.dpToPx(context, 5);
		LinearLayout tagItemLayout = new LinearLayout(context);
		LinearLayout.LayoutParams tagItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// All five items have MATCH_PARENT width and weight 1, so the negative leftover space is
		// shared equally and each ends up a fifth of the row.
		tagItemLayoutParams.weight = 1;
		tagItemLayout.setLayoutParams(tagItemLayoutParams);
		tagItemLayout.setOrientation(LinearLayout.VERTICAL);

		ImageView tagIcon = new ImageView(context);
		LinearLayout.LayoutParams tagIconParams = new LinearLayout.LayoutParams(4 * margin, 4 * margin);
		tagIconParams.gravity = Gravity.CENTER_HORIZONTAL;
		tagIcon.setLayoutParams(tagIconParams);
		tagIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		tagIcon.setImageResource(resId);
		tagItemLayout.addView(tagIcon);

		TextView tagName = new TextView(context);
		LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		inputParams.topMargin = margin;
		tagName.setLayoutParams(inputParams);
		tagName.setTextColor(0xff111111);
		tagName.setTextSize(12);
		// Long values wrap to two lines and are then cut with an ellipsis.
		tagName.setMaxLines(2);
		tagName.setGravity(Gravity.CENTER_HORIZONTAL);
		tagName.setEllipsize(TextUtils.TruncateAt.END);
		tagName.setHintTextColor(0xffcccccc);
		tagName.setHint(title);
		tagItemLayout.addView(tagName);

		tagItemLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				chooseTag(chooseKey);
			}
		});
		addView(tagItemLayout);

		return tagName;
	}

	/**
	 * Joins the cookers map's names for display and its keys for selectedCookerIds, in the map's
	 * iteration order, skipping entries with an empty key or name. Example: entries 3→"wok" and
	 * 7→"steamer" give the text "wok,steamer" and the ids "3,7". A null or empty map clears both.
	 */
	private void showCookers(RecipeInfoModle _recipe) {
		if (_recipe.cookers == null || _recipe.cookers.size() < 1) {
			cookersView.setText("");
			selectedCookerIds = "";
			return;
		}
		Iterator<java.util.Map.Entry<String, String>> iteratorTc = _recipe.cookers.entrySet().iterator();
		StringBuffer sbTc = new StringBuffer();
		StringBuffer sbTcID = new StringBuffer();
		int index = 0;
		while (iteratorTc.hasNext()) {
			java.util.Map.Entry<String, String> entryTc = iteratorTc.next();
			String keyTc = entryTc.getKey();
			String valTc = entryTc.getValue();
			if (keyTc != null && keyTc.length() > 0 && !StringUtils.isEmpty(valTc)) {
				// index counts every entry, skipped or not, so only the map's last entry is added
				// without a comma. If that entry was skipped, the text ends in a comma, which is
				// trimmed below.
				if (index == _recipe.cookers.size() - 1) {
					sbTc.append(valTc);
					sbTcID.append(keyTc);
				} else {
					sbTc.append(valTc + ",");
					sbTcID.append(keyTc + ",");
				}
			}
			index++;
		}
		if (sbTc.length() > 0) {
			if (sbTc.charAt(sbTc.length() - 1) == ',') {
				cookersView.setText(sbTc.substring(0, sbTc.length() - 1));
			} else {
				cookersView.setText(sbTc.toString());
			}
			selectedCookerIds = sbTcID.toString();
		} else {
			cookersView.setText("");
			selectedCookerIds = "";
		}
	}

	/**
	 * Ignored until a recipe is bound. Each picker result map is read for "name", which is shown
	 * in the text, and "id", which is stored back; the recipe's name fields are not updated.
	 */
	private void chooseTag(String tagName) {
		if (recipeInfo == null) return;
		if (tagName.equals("level")) {
			UpLoadRecipeUtils.getInstance().show(activity, recipeInfo.id, UpLoadRecipeUtils.CreatePopViewByType.CREATE_LEVEL_VIEW, recipeInfo.levelid, new UpLoadRecipeUtils.ResultListener() {
				@Override
				public void onResult(final HashMap<String, String> selectedMap) {
					levelView.setText(selectedMap.get("name"));
					recipeInfo.levelid = selectedMap.get("id");
				}
			});
		} else if (tagName.equals("during")) {
			UpLoadRecipeUtils.getInstance().show(activity, recipeInfo.id, UpLoadRecipeUtils.CreatePopViewByType.CREATE_DURING_VIEW, recipeInfo.duringid, new UpLoadRecipeUtils.ResultListener() {
				@Override
				public void onResult(final HashMap<String, String> selectedMap) {
					duringView.setText(selectedMap.get("name"));
					recipeInfo.duringid = selectedMap.get("id");
				}
			});
		} else if (tagName.equals("cuisine")) {
			UpLoadRecipeUtils.getInstance().show(activity, recipeInfo.id, UpLoadRecipeUtils.CreatePopViewByType.CREATE_CUISINE_VIEW, recipeInfo.cuisineid, new UpLoadRecipeUtils.ResultListener() {
				@Override
				public void onResult(final HashMap<String, String> selectedMap) {
					cuisineView.setText(selectedMap.get("name"));
					recipeInfo.cuisineid = selectedMap.get("id");
				}
			});
		} else if (tagName.equals("technics")) {
			UpLoadRecipeUtils.getInstance().show(activity, recipeInfo.id, UpLoadRecipeUtils.CreatePopViewByType.CREATE_TECHNICS_VIEW, recipeInfo.technicsid, new UpLoadRecipeUtils.ResultListener() {
				@Override
				public void onResult(final HashMap<String, String> selectedMap) {
					technicsView.setText(selectedMap.get("name"));
					recipeInfo.technicsid = selectedMap.get("id");
				}
			});
		} else if (tagName.equals("cookers")) {
			// Cookware uses selectedCookerIds instead of a recipe field, and an empty name from
			// the picker clears both the text and the ids.
			UpLoadRecipeUtils.getInstance().show(activity, recipeInfo.id, UpLoadRecipeUtils.CreatePopViewByType.CREATE_COOKER_VIEW, selectedCookerIds, new UpLoadRecipeUtils.ResultListener() {
				@Override
				public void onResult(HashMap<String, String> selectedMap) {
					if (StringUtils.isEmpty(selectedMap.get("name"))) {
						cookersView.setText("");
						selectedCookerIds = "";
					} else {
						cookersView.setText(selectedMap.get("name"));
						selectedCookerIds = selectedMap.get("id");
					}
				}
			});
		}
	}

	private void initViews() {
		setOrientation(LinearLayout.HORIZONTAL);

		// Creation order sets the left-to-right order, and each key must match a string tested in
		// chooseTag.
		levelView = createTagItem(R.drawable.uploadrecipe_level_icon, "难度", "level");
		duringView = createTagItem(R.drawable.uploadrecipe_during_icon, "时间", "during");
		cuisineView = createTagItem(R.drawable.uploadrecipe_cuisine_icon, "口味", "cuisine");
		technicsView = createTagItem(R.drawable.uploadrecipe_technics_icon, "工艺", "technics");
		cookersView = createTagItem(R.drawable.uploadrecipe_cookers_icon, "厨具", "cookers");
	}

	public void bindRecipe(final MscBaseActivity activity, RecipeInfoModle recipe) {
		// Does nothing, not even clearing, if the activity is missing or finished.
		if (activity == null || activity.finished) return;

		recipeInfo = recipe;
		this.activity = activity;

		// recipeInfo is now null too, so taps are ignored until the next bind.
		if (recipe == null) {
			levelView.setText("");
			duringView.setText("");
			cuisineView.setText("");
			technicsView.setText("");
			cookersView.setText("");
			return;
		}
		// A null name, or one whose id converts to less than 1 (0 being the fallback given to
		// StringUtils.toInt), is blanked in the recipe itself. The hint then shows and
		// validateInput rejects it. Example: levelid "0" with a level name still shows the
		// difficulty hint.
		if (StringUtils.toInt(recipeInfo.levelid, 0) < 1 || recipe.level == null) recipeInfo.level = "";
		if (StringUtils.toInt(recipeInfo.duringid, 0) < 1 || recipeInfo.during == null) recipeInfo.during = "";
		if (StringUtils.toInt(recipeInfo.cuisineid, 0) < 1 || recipeInfo.cuisine == null) recipeInfo.cuisine = "";
		if (StringUtils.toInt(recipeInfo.technicsid, 0) < 1 || recipeInfo.technics == null) recipeInfo.technics = "";

		levelView.setText(recipe.level);
		duringView.setText(recipe.during);
		cuisineView.setText(recipe.cuisine);
		technicsView.setText(recipe.technics);

		showCookers(recipe);
	}

	/**
	 * Checks the displayed texts, not the ids, so a value counts only if its text is non-empty;
	 * the result is true only when all five are filled.
	 */
	public boolean validateInput() {
		String toast = null;
		if (StringUtils.isEmpty(levelView.getText())) {
			toast = "请选择菜谱制作难度";
		} else if (StringUtils.isEmpty(duringView.getText())) {
			toast = "请选择菜谱制作时间";
		} else if (StringUtils.isEmpty(cuisineView.getText())) {
			toast = "请选择菜谱口味";
		} else if (StringUtils.isEmpty(technicsView.getText())) {
			toast = "请选择菜谱烹饪工艺";
		} else if (StringUtils.isEmpty(cookersView.getText())) {
			toast = "请选择使用的厨具";
		}
		if (!StringUtils.isEmpty(toast)) {
			// 弹吐司提示未选择的信息
			ToastUtil.showToastWithGravity(context, toast, Gravity.CENTER, 0, 0);
			return false;
		} else {
			return true;
		}
	}

}
