/*
 * Edits one text field of a recipe being uploaded. The intent supplies an UpdateInputText value,
 * which gives the field's title, maximum length, old text and key name, together with the recipe
 * id; if either is missing, the screen closes at once. Saving sends the trimmed text under that
 * key through UpLoadRecipeUtils. When the upload is done, the text is written back into the same
 * UpdateInputText object and the screen finishes with RESULT_OK. The cancel button, onBack and the
 * back key all ask whether to save first. A layout listener keeps the body above the soft
 * keyboard.
 */
package com.solvalor.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.UpLoadRecipeUtils;

public class UploadRecipeInputText extends BaseActivity {
	private EditText editText;
	private TextView countText;
	private String recipeId;
	/**
	 * Read from the intent in onCreate. It supplies every limit, label and key used on this screen
	 * and receives the saved text.
	 */
	UpLoadRecipeMain.UpdateInputText inputType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_upload_recipe_inputtext);

		inputType = (UpLoadRecipeMain.UpdateInputText) getIntent().getSerializableExtra("UpdateInputText");
		recipeId = getIntent().getStringExtra("recipeId");
		// Returning right after finish() keeps the setup methods from running with a null
		// inputType.
		if (inputType == null || StringUtils.isEmpty(recipeId)) {
			finish();
			return;
		}

		setupTitleBar();
		setupEditText();
	}

	private void setupEditText() {
		editText = (EditText) findViewById(R.id.lay_upload_recipe_inputtext_edittext);
		// The LengthFilter caps typed and pasted input at the field's maximum length.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(inputType.getMaxLength()) });
		countText = (TextView) findViewById(R.id.lay_upload_recipe_inputtext_edittext_num);

		editText.setHint(inputType.getActivityTitle() + "…");

		if (!StringUtils.isEmpty(inputType.getoldText())) {
			String content;
			// Old text longer than the limit is cut. Example: with a maximum of 20 and a
			// 25-character old text, the first 20 characters are shown and the counter reads
			// "20/20".
			if (inputType.getMaxLength() < inputType.getoldText().length())
				content = inputType.getoldText().substring(0, inputType.getMaxLength());
			else
				content = inputType.getoldText();

			editText.setText(content);
			editText.setSelection(content.length());
			countText.setText(content.length() + "/" + inputType.getMaxLength());
		} else
			countText.setText("0/" + inputType.getMaxLength());

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit, so the counter tracks the current length against the limit.
				countText.setText(s.length() + "/" + inputType.getMaxLength());
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// For the subject field, an editor action that carries an Enter key event is
				// reported as handled. Any other action, or any other field type, falls through to
				// the default handling.
				if (inputType == UpLoadRecipeMain.UpdateInputText.INTENT_REQUESTCODE_SUBJECT) {
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
						return true;
					else
						return false;
				} else
					return false;
			}
		});

		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// The keyboard's height is the root view height minus the bottom of the visible
				// frame. Example: a root of 1920 px with a visible bottom of 1200 px gives a 720
				// px bottom margin, and with the keyboard hidden the margin returns to about zero.
				Rect r = new Rect();
				decorView.getWindowVisibleDisplayFrame(r);
				int real = decorView.getRootView().getHeight();
				int all = real - r.bottom;

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getBodyView().getLayoutParams();
				// Only a changed margin lays out again; the next layout pass calls this listener again.
				if (params.bottomMargin != all) {
					params.setMargins(0, 0, 0, all);
					getBodyView().requestLayout();
				}
			}
		});
	}

	private void setupTitleBar() {
		TextView backText = (TextView) findViewById(R.id.base_banner_left_text);
		backText.setText("取消");
		backText.setPadding(UiUtils.dip2px(this, 10), 0, 0, 0);
		backText.setTextSize(16);
		backText.setVisibility(View.VISIBLE);
		backText.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		title.setText(inputType.getActivityTitle());
		title.setVisibility(View.VISIBLE);

		TextView saveText = (TextView) findViewById(R.id.base_banner_text_right);
		saveText.setText("保存");
		saveText.setTextSize(16);
		saveText.setVisibility(View.VISIBLE);
		saveText.setOnClickListener(this);
	}

	private void saveText() {
		// The text is trimmed, and each ASCII apostrophe is replaced with a typographic quote
		// before upload.
		final String text = editText.getText().toString().trim().replace("'", "‘");

		// Only the subject field must be non-empty; any other field can be saved empty.
		if (inputType == UpLoadRecipeMain.UpdateInputText.INTENT_REQUESTCODE_SUBJECT && StringUtils.isEmpty(text)) {
			UiUtils.showToast(this, "内容不能为空！");
			return;
		}

		// onDone is the only path that stores the new text and returns RESULT_OK.
		UpLoadRecipeUtils.getInstance().uploadRecipe(this, recipeId, inputType.getKeyName(), text, new UpLoadRecipeUtils.ActionCallback() {
			@Override
			public void onDone() {
				inputType.setNewText(text);
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	@Override
	public void onBack() {
		confirmExit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_left_text:
			confirmExit();
			break;
		case R.id.base_banner_text_right:
			saveText();
			break;
		}
	}

	protected boolean initView() {
		return true;
	}

	private void confirmExit() {
		// The keyboard is hidden before the dialog opens so it does not cover the dialog.
		UiUtils.hideKeyboard(getWindow().getDecorView(), this);
		// "保存" runs the normal save, which still stops on an empty subject. "不保存" finishes without
		// setting a result.
		DialogUtils.showConfirm(this, "是否保存编辑？", "保存", "不保存", new DialogUtils.DialogClickListener() {
			@Override 
			public void onClick() {
				saveText();
			}
		}, new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
	}

	/**
	 * The hardware back key and onBack share the same confirm dialog, so no exit path skips the
	 * save prompt.
	 */
	@Override
	public void onBackPressed() {
		confirmExit();
	}
}
