/*
 * Edits one text field of a recipe being uploaded. The intent supplies a field descriptor (extra
 * "UpdateInputText") and the recipe id, and the screen closes at once if either is missing. The
 * descriptor provides the title, hint, maximum length, old text and the key name passed to
 * UpLoadRecipeUtils.saveField. The new text is stored on the descriptor and RESULT_OK set only
 * once the save callback fires. Cancel and Back both ask whether to save first.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.util.DensityUtil;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ToastUtil;

/**
 * 公共文字修改
 */
public class UploadRecipeInputText extends MscBaseActivity {

	private TextView countText;
	private EditText editText;
	private String recipeId;
	/**
	 * Descriptor from the intent. It is compared by identity with INTENT_REQUESTCODE_SUBJECT,
	 * which gets stricter rules: Enter is blocked and an empty save is refused.
	 */
	UpLoadRecipeMain.UpdateInputText updateType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_upload_recipe_inputtext);

		updateType = (UpLoadRecipeMain.UpdateInputText) getIntent()
				.getSerializableExtra("UpdateInputText");
		recipeId = getIntent().getStringExtra("recipeId");
		if (updateType == null || StringUtil.isEmpty(recipeId)) {
			finish();
			return;
		}

		initBanner();

		initEditor();
	}

	private void initEditor() {
		editText = (EditText) findViewById(R.id.lay_upload_recipe_inputtext_edittext);
		// The length filter caps input at getMaxLength.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				updateType.getMaxLength()) });
		countText = (TextView) findViewById(R.id.lay_upload_recipe_inputtext_edittext_num);

		editText.setHint(updateType.getActivityTitle() + "…");

		// Old text longer than the limit is cut. With a limit of 20 and 25 old characters, the
		// first 20 are shown, the cursor goes to the end and the counter reads "20/20".
		if (!StringUtil.isEmpty(updateType.getoldText())) {
			String text = updateType.getMaxLength() < updateType.getoldText().length() ? updateType
					.getoldText().substring(0, updateType.getMaxLength())
					: updateType.getoldText();
			editText.setText(text);
			editText.setSelection(text.length());
			countText.setText(text.length() + "/" + updateType.getMaxLength());
		} else {
			countText.setText("0/" + updateType.getMaxLength());
		}
		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the counter in step with every change, whether typed or pasted.
				countText.setText(s.length() + "/" + updateType.getMaxLength());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only an Enter key event on the subject field is consumed. IME actions that
				// arrive without a KeyEvent, and every other field, get default handling.
				if (updateType == UpLoadRecipeMain.UpdateInputText.INTENT_REQUESTCODE_SUBJECT) {
					// 标题不允许换行
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}

			}
		});
	}

	/**
	 * 初始化banner
	 */
	private void initBanner() {
		setBannerTitle(updateType.getActivityTitle());
		findViewById(R.id.base_banner_back).setVisibility(View.GONE);
		TextView leftTv = (TextView) findViewById(R.id.base_banner_lefttext);
		leftTv.setText("取消");
		leftTv.setTextSize(16);
		leftTv.setVisibility(View.VISIBLE);
		leftTv.setOnClickListener(this);
		TextView rightTv = (TextView) findViewById(R.id.base_banner_righttext);
		rightTv.setText("保存");
		rightTv.setTextSize(16);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.base_banner_lefttext) {
			confirmExit();
		} else if (id == R.id.base_banner_righttext) {
			saveText();
		}

	}

	/**
	 * 保存
	 */
	private void saveText() {
		// Trims the text and swaps each ASCII apostrophe for ‘, so "  Mom's pie " becomes "Mom‘s
		// pie". Only the subject may not be empty; other fields can be saved blank.
		final String text = editText.getText().toString().trim()
				.replace("'", "‘");
		if (updateType == UpLoadRecipeMain.UpdateInputText.INTENT_REQUESTCODE_SUBJECT
				&& StringUtil.isEmpty(text)) {
			ToastUtil.show(this, "内容不能为空！");
			return;
		}

		UpLoadRecipeUtils.getInstance().saveField(activity, recipeId, updateType.getKeyName(), text,
				new UpLoadRecipeUtils.SaveCallback() {
					@Override
					public void onSaved() {
						// The descriptor and the result are set only here, once the save has
						// reported completion.
						updateType.setNewText(text);
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	private void confirmExit() {
		DensityUtil.hideSoftInput(getWindow().getDecorView(), this);
		// The keyboard is hidden before the dialog opens. Choosing save goes through saveText,
		// which can still refuse an empty subject and keep the screen open. Choosing not to save
		// finishes without setting a result.
		DialogUtil.showDialog(this, "", "是否保存编辑？", "保存", "不保存",
				new DialogUtil.DialogClickListener() {
					@Override
					public void onClick() {
						saveText();
					}
				}, new DialogUtil.DialogClickListener() {
					@Override
					public void onClick() {
						finish();
					}
				}, null);
	}

	@Override
	public void onBackPressed() {
		// Back never closes the screen directly; it always goes through the save prompt.
		confirmExit();
	}
}
