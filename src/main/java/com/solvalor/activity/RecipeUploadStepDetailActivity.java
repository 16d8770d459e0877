/*
 * Builds a one-screen editor in code. It reads the index, image path and text from the intent, and
 * each button finishes with RESULT_OK and an intent that carries the index back, so the caller
 * knows which step changed. Save returns the new text, and delete returns the flag instead.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solvalor.image.ImageLoader;

/**
 * Edits the text of one step of a recipe being uploaded (extras "index", 1-based, "image_path"
 * and "readme"): "保存" returns the index and the new text, "删除" returns the index with
 * "delete" 1.
 */
public class RecipeUploadStepDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is -1 when the caller gave no index, and it is passed back unchanged.
		final int index = getIntent().getIntExtra("index", -1);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		String imagePath = getIntent().getStringExtra("image_path");
		if (imagePath != null && imagePath.length() > 0) {
			ImageView image = new ImageView(this);
			image.setAdjustViewBounds(true);
			ImageLoader.display(image, imagePath, 0);
			// The picture height is three quarters of screenWidth, which makes a 4:3 box.
			layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, screenWidth * 3 / 4));
		}
		final EditText readme = new EditText(this);
		readme.setHint("添加步骤说明");
		readme.setText(getIntent().getStringExtra("readme"));
		layout.addView(readme);
		Button save = new Button(this);
		save.setText("保存");
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is sent as typed, even when it is empty.
				setResult(RESULT_OK, new Intent().putExtra("index", index).putExtra("readme", readme.getText().toString()));
				finish();
			}
		});
		layout.addView(save);
		Button delete = new Button(this);
		delete.setText("删除");
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("index", index).putExtra("delete", 1));
				finish();
			}
		});
		layout.addView(delete);
		setContentView(layout);
	}
}
