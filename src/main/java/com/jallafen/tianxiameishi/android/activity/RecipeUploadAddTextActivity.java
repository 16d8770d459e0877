/*
 * Lets the user edit one step description: the field is prefilled from the text extra, and the
 * Done action hides the keyboard and returns the edited text as descr with RESULT_OK before
 * finishing.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.AndroidUtils;

public class RecipeUploadAddTextActivity extends TempletActivity {

	EditText textInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("步骤描述");
		setContentView(R.layout.recipe_upload_add_text);
		textInput = (EditText) findViewById(R.id.add_text_id);
		textInput.setText(getIntent().getStringExtra("text"));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the Done action matched in onOptionsItemSelected.
		menu.add(0, 0, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 0) {
			AndroidUtils.hideSoftInput(textInput, this);
			Intent intent = new Intent();
			intent.putExtra("descr", textInput.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
