/*
 * Builds a picker screen in code. The "type" extra decides single or multiple choice and is sent
 * to "recipe_getRecipeAttrList", whose list of JSON objects fills options and a list of names
 * shown by an ArrayAdapter. Options and the ListView rows share indexes, so a tapped or checked
 * row i maps to options.get(i). Single choice returns on the first tap; multiple choice returns
 * when the done button is pressed, after checkSelected has restored the earlier choice.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Picks a value of a recipe upload field (extra "type": cuisine, during, technics, level, or
 * cookers with several choices) from the server's list of that field. One value comes back as
 * "id" and "name"; the cookers as "result", a list of {id, name} (extra "selected" is the list
 * chosen before).
 */
public class RecipeUploadSelectActivity extends BaseActivity {

	/**
	 * Kept in the same order as the rows of the list, and replaced as a whole on each answer.
	 */
	private final ArrayList<JSONObject> options = new ArrayList<JSONObject>();
	private ListView list;
	/**
	 * True only for type "cookers".
	 */
	private boolean multiple;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra("type");
		multiple = "cookers".equals(type);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView title = new TextView(this);
		title.setText(getIntent().getStringExtra("title"));
		title.setTextSize(18);
		title.setPadding(30, 30, 30, 30);
		layout.addView(title);
		list = new ListView(this);
		list.setChoiceMode(multiple ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
		// Height 0 with weight 1 gives the list all the space left by the title and the button,
		// which keeps the button in view at the bottom.
		layout.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		if (multiple) {
			Button done = new Button(this);
			done.setText("确定");
			done.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Walks every option and keeps the checked ones in list order; with none
					// checked it returns an empty list, not an unset result.
					ArrayList<HashMap<String, String>> result = new ArrayList<HashMap<String, String>>();
					for (int i = 0; i < options.size(); i++)
						if (list.isItemChecked(i))
							result.add(entry(options.get(i)));
					setResult(RESULT_OK, new Intent().putExtra("result", result));
					finish();
				}
			});
			layout.addView(done);
		} else {
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// This ListView has no header views, so position indexes options directly.
					HashMap<String, String> chosen = entry(options.get(position));
					setResult(RESULT_OK, new Intent().putExtra("id", chosen.get("id")).putExtra("name", chosen.get("name")));
					finish();
				}
			});
		}
		setContentView(layout);
		showLoading(STATE_LOADING);
		ApiClient.post(this, "recipe_getRecipeAttrList", new Object[] { "type", type }, ApiClient.LIST, JSONObject.class,
				new ResultCallback() {
					@Override
					@SuppressWarnings("unchecked")
					public void onSuccess(Object result) {
						hideLoading();
						options.clear();
						options.addAll((ArrayList<JSONObject>) result);
						ArrayList<String> names = new ArrayList<String>();
						for (JSONObject o : options)
							names.add(o.getString("name"));
						list.setAdapter(new ArrayAdapter<String>(RecipeUploadSelectActivity.this,
								multiple ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice,
								names));
						// Runs after the adapter is set, because item checks need the rows to
						// exist.
						checkSelected();
					}

					@Override
					public void onFailure(int error) {
						// Shows the error state; this screen sets up no retry.
						showLoading(STATE_ERROR);
					}
				});
	}

	/**
	 * Copies only id and name into a HashMap, which is Serializable, so it can travel in an Intent
	 * extra.
	 */
	private static HashMap<String, String> entry(JSONObject option) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("id", option.getString("id"));
		map.put("name", option.getString("name"));
		return map;
	}

	/** Checks the cookers chosen before. */
	@SuppressWarnings("unchecked")
	private void checkSelected() {
		Object selected = getIntent().getSerializableExtra("selected");
		// In single choice, or when no earlier list was passed, nothing is checked.
		if (!multiple || !(selected instanceof ArrayList))
			return;
		for (Object o : (ArrayList<Object>) selected) {
			if (!(o instanceof Map))
				continue;
			// The id is compared with equals against the option's id string, so an earlier id
			// stored as another type never matches; e.g. "12" checks the option whose id is "12".
			Object id = ((Map<String, String>) o).get("id");
			for (int i = 0; i < options.size(); i++)
				if (id != null && id.equals(options.get(i).getString("id")))
					list.setItemChecked(i, true);
		}
	}
}
