/*
 * Builds a recipe post in a form made in code, then uploads it or saves it as a draft. Steps live
 * in a list of maps fed by the photo popup (picture steps), the add-text screen (text-only steps)
 * and the step editor's result. Ingredients live as rows of materialView, and buildInfo reads both
 * into a RecipeUploadInfo. upload() checks that object and flattens it into numbered fields and
 * files, while onPause saves it as Gson JSON to DraftManager and restoreDraft reads it back. Each
 * change ends with showSteps, which redraws the steps, cover and taste.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.domain.RecipeUploadInfo;
import com.jallafen.tianxiameishi.android.draft.DraftManager;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;
import com.jallafen.tianxiameishi.android.widget.CreateMaterialView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A new recipe: name, ingredients (CreateMaterialView), steps (a picture and/or text each, added
 * through the step menu and edited in RecipeUploadConentEditActivity), cover (one of the step
 * pictures), taste and tips. 发布 uploads it; leaving keeps it as a draft ("draftId" reopens one).
 */
public class RecipeUploadActivity extends DraftUploadActivity implements View.OnClickListener {

	/**
	 * Request codes told apart in onActivityResult, next to AddTextClickListener.REQUEST_ADD_TEXT
	 * for text-only steps.
	 */
	static final int REQUEST_EDIT_STEPS = 3031;
	static final int REQUEST_COVER = 3032;
	static final int REQUEST_CUISINE = 3033;
	EditText nameEdit;
	EditText tipsEdit;
	TextView coverText;
	TextView cuisineText;
	CreateMaterialView materialView;
	LinearLayout stepLayout;
	Button addIngredient, addStep, editSteps, chooseCover, chooseCuisine;
	/** One per step: "pic" (a file, or "") and "text". */
	final ArrayList<HashMap<String, String>> steps = new ArrayList<HashMap<String, String>>();
	/**
	 * Path of the cover picture: the first picture step added, or the choice returned by
	 * ChoosePicFromStepActivity; null means no cover yet.
	 */
	String cover;
	/**
	 * The taste name returned by LabelOneSelectionActivity; null until one is picked.
	 */
	String cuisine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("上传菜谱");
		drafts = new DraftManager(this);
		draftId = getIntent().getStringExtra("draftId");
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(20, 20, 20, 20);
		nameEdit = new EditText(this);
		nameEdit.setHint("菜谱名称");
		form.addView(nameEdit);
		coverText = new TextView(this);
		form.addView(coverText);
		chooseCover = button(form, "选择封面");
		cuisineText = new TextView(this);
		form.addView(cuisineText);
		chooseCuisine = button(form, "口味");
		TextView materialTitle = new TextView(this);
		materialTitle.setText("食材");
		form.addView(materialTitle);
		materialView = new CreateMaterialView(this);
		materialView.setOrientation(LinearLayout.VERTICAL);
		form.addView(materialView);
		addIngredient = new Button(this);
		addIngredient.setText("添加食材");
		addIngredient.setOnClickListener(this);
		materialView.addView(addIngredient);
		TextView stepTitle = new TextView(this);
		stepTitle.setText("步骤");
		form.addView(stepTitle);
		stepLayout = new LinearLayout(this);
		stepLayout.setOrientation(LinearLayout.VERTICAL);
		form.addView(stepLayout);
		addStep = button(form, "添加步骤");
		editSteps = button(form, "编辑步骤");
		tipsEdit = new EditText(this);
		tipsEdit.setHint("小贴士");
		form.addView(tipsEdit);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(form);
		setContentView(scroll);
		// A new form starts with one blank ingredient row, while a restored draft gets its rows
		// from the saved supplies instead.
		if (draftId != null) {
			restoreDraft();
		} else {
			materialView.addIngredient(null);
		}
		showSteps();
	}

	/**
	 * Each button made here reports to this activity's onClick, which tells them apart by
	 * reference.
	 */
	private Button button(LinearLayout form, String text) {
		Button button = new Button(this);
		button.setText(text);
		button.setOnClickListener(this);
		form.addView(button);
		return button;
	}

	/** The popup CreateMaterialView shows its keypad in. */
	public final PopupWindow createPopupWindow() {
		PopupWindow popup = new PopupWindow(this);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.pai_popup_bg));
		return popup;
	}

	private void restoreDraft() {
		for (HashMap<String, String> draft : drafts.getDrafts()) {
			// Only the draft whose id matches draftId is loaded; if none matches, the form stays
			// empty and has no ingredient row.
			if (draftId.equals(draft.get("id"))) {
				RecipeUploadInfo info = new Gson().fromJson(draft.get("data"), RecipeUploadInfo.class);
				nameEdit.setText(info.name);
				tipsEdit.setText(info.tips);
				cover = info.cover;
				cuisine = info.cuisine;
				steps.addAll(info.steps);
				for (HashMap<String, String> ingredient : info.supplies) {
					materialView.addIngredient(ingredient);
				}
			}
		}
	}

	final void showSteps() {
		stepLayout.removeAllViews();
		for (int i = 0; i < steps.size(); i++) {
			TextView row = new TextView(this);
			String pic = steps.get(i).get("pic");
			String text = steps.get(i).get("text");
			// For example, a step with text 切块 and pic /sd/a.jpg shows as "1. 切块 [a.jpg]"; an
			// empty pic adds no bracket.
			row.setText((i + 1) + ". " + (text == null ? "" : text)
					+ (pic == null || pic.length() == 0 ? "" : " [" + new File(pic).getName() + "]"));
			stepLayout.addView(row);
		}
		coverText.setText("封面: " + (cover == null ? "未选择" : new File(cover).getName()));
		cuisineText.setText("口味: " + (cuisine == null ? "未选择" : cuisine));
	}

	private void addPictureStep(String path) {
		HashMap<String, String> step = new HashMap<String, String>();
		step.put("pic", path);
		step.put("text", "");
		steps.add(step);
		// The first picture added becomes the cover unless one is already set, so a recipe with
		// pictures has a cover without using the chooser.
		if (cover == null) {
			cover = path;
		}
	}

	@Override
	protected void onImageIdsPicked(ArrayList<Integer> arrayList) {
		// MediaPaths turns the gallery ids into file paths, which are then handled like picked
		// paths.
		onImagePathsPicked(MediaPaths.of(this, arrayList));
	}

	@Override
	protected void onImagePathsPicked(ArrayList<String> arrayList) {
		for (String path : arrayList) {
			addPictureStep(path);
		}
		showSteps();
	}

	@Override
	protected void onImagePathPicked(String path) {
		addPictureStep(path);
		showSteps();
	}

	@Override
	public void onClick(View v) {
		if (v == addIngredient) {
			materialView.addIngredient(null);
		} else if (v == addStep) {
			showPhotoPopup();
		} else if (v == editSteps) {
			ArrayList<String> items = new ArrayList<String>();
			ArrayList<String> descrs = new ArrayList<String>();
			for (HashMap<String, String> step : steps) {
				// A null pic goes out as an empty string, so the items list keeps one entry per
				// step, matched to descrs by index.
				items.add(step.get("pic") == null ? "" : step.get("pic"));
				descrs.add(step.get("text"));
			}
			Intent intent = new Intent(this, RecipeUploadConentEditActivity.class);
			intent.putStringArrayListExtra("items", items);
			intent.putStringArrayListExtra("descrs", descrs);
			startActivityForResult(intent, REQUEST_EDIT_STEPS);
		} else if (v == chooseCover) {
			// Only steps with a picture are offered as cover candidates; text-only steps are left
			// out.
			ArrayList<String> pics = new ArrayList<String>();
			for (HashMap<String, String> step : steps) {
				if (step.get("pic") != null && step.get("pic").length() > 0) {
					pics.add(step.get("pic"));
				}
			}
			Intent intent = new Intent(this, ChoosePicFromStepActivity.class);
			intent.putStringArrayListExtra("stepPic", pics);
			startActivityForResult(intent, REQUEST_COVER);
		} else if (v == chooseCuisine) {
			Intent intent = new Intent(this, LabelOneSelectionActivity.class);
			intent.putExtra("title", "口味");
			intent.putExtra("type", "cuisine");
			startActivityForResult(intent, REQUEST_CUISINE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or empty result changes nothing, not even the redraw.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == AddTextClickListener.REQUEST_ADD_TEXT) {
			HashMap<String, String> step = new HashMap<String, String>();
			step.put("pic", "");
			step.put("text", data.getStringExtra("descr"));
			steps.add(step);
		} else if (requestCode == REQUEST_EDIT_STEPS) {
			ArrayList<String> descrs = data.getStringArrayListExtra("descrs");
			// deleteIds are positions in steps as they were sent to the editor. For example, steps
			// A, B and C with deleteIds [1] keep A and C, and descrs[0] and descrs[1] then become
			// their texts.
			ArrayList<Integer> deleteIds = data.getIntegerArrayListExtra("deleteIds");
			ArrayList<HashMap<String, String>> kept = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < steps.size(); i++) {
				if (deleteIds == null || !deleteIds.contains(i)) {
					kept.add(steps.get(i));
				}
			}
			// Texts are matched to the kept steps by position and stop at the shorter list; a null
			// text is stored as an empty string.
			for (int i = 0; descrs != null && i < descrs.size() && i < kept.size(); i++) {
				kept.get(i).put("text", descrs.get(i) == null ? "" : descrs.get(i));
			}
			steps.clear();
			steps.addAll(kept);
		} else if (requestCode == REQUEST_COVER) {
			cover = data.getStringExtra("coverPath");
		} else if (requestCode == REQUEST_CUISINE) {
			cuisine = data.getStringExtra("name");
		}
		showSteps();
	}

	RecipeUploadInfo buildInfo() {
		RecipeUploadInfo info = new RecipeUploadInfo();
		info.os = "android";
		info.type = "recipe";
		info.device = android.os.Build.MODEL;
		info.name = nameEdit.getText().toString().trim();
		info.cover = cover;
		info.cuisine = cuisine;
		info.tips = tipsEdit.getText().toString().trim();
		info.steps.addAll(steps);
		// The 添加食材 button is itself a child of materialView; it has no name field, so the null
		// check skips it, along with rows whose name is blank.
		for (int i = 0; i < materialView.getChildCount(); i++) {
			View row = materialView.getChildAt(i);
			EditText name = (EditText) row.findViewById(R.id.recipe_upload_ingredient_item_name);
			EditText dosage = (EditText) row.findViewById(R.id.recipe_upload_ingredient_item_dosage);
			if (name != null && name.getText().toString().trim().length() > 0) {
				HashMap<String, String> ingredient = new HashMap<String, String>();
				ingredient.put("name", name.getText().toString().trim());
				ingredient.put("quantity", dosage.getText().toString().trim());
				info.supplies.add(ingredient);
			}
		}
		return info;
	}

	@Override
	final void upload() {
		RecipeUploadInfo info = buildInfo();
		if (app.userInfo.getSid() == null) {
			ToastUtil.showTextToast(this, "请先登录");
			return;
		}
		// The trimmed name must not be empty, and at least one step, with a picture or text only,
		// must exist.
		if (info.name.length() == 0) {
			ToastUtil.showTextToast(this, "请填写菜谱名称");
			return;
		}
		if (info.steps.isEmpty()) {
			ToastUtil.showTextToast(this, "请添加步骤");
			return;
		}
		HashMap<String, String> fields = new HashMap<String, String>();
		fields.put("name", info.name);
		fields.put("tips", info.tips);
		// A recipe without a taste sends an empty cuisine field.
		fields.put("cuisine", info.cuisine == null ? "" : info.cuisine);
		fields.put("befrom", "msc_android");
		HashMap<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < info.supplies.size(); i++) {
			// Each ingredient is one field joined with a comma, for example ingredient0 = 鸡蛋,2 for
			// the name 鸡蛋 and the quantity 2.
			fields.put("ingredient" + i, info.supplies.get(i).get("name") + "," + info.supplies.get(i).get("quantity"));
		}
		for (int i = 0; i < info.steps.size(); i++) {
			// stepN is added for every step, but steppicN only for steps with a picture, so the
			// picture field numbers can skip.
			fields.put("step" + i, info.steps.get(i).get("text"));
			String pic = info.steps.get(i).get("pic");
			if (pic != null && pic.length() > 0) {
				files.put("steppic" + i, new File(pic));
			}
		}
		if (cover != null) {
			files.put("cover", new File(cover));
		}
		post("recipeupload", fields, files);
	}

	@Override
	public void onBackPressed() {
		if (materialView.dismissPopupIfShowing()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		RecipeUploadInfo info = buildInfo();
		// A draft is kept only when the post was not sent and the form has a name or a step;
		// ingredients or tips alone are not saved.
		if (!sent && (info.name.length() > 0 || !info.steps.isEmpty())) {
			// The returned id replaces draftId, so the next pause passes it back.
			draftId = drafts.saveDraft(draftId, "recipe", info.name, info.cover, new Gson().toJson(info));
		}
	}
}
