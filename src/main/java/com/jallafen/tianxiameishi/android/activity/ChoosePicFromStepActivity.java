/*
 * Lets the user pick one of the step pictures passed in the stepPic extra as a cover. The grid
 * shows them through StepPicAdapter. A tap returns that picture's path under coverPath with
 * RESULT_OK and closes the screen. The banner's finish button and title are hidden, and its back
 * button goes to ChoosePicBackListener.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.jallafen.tianxiameishi.android.R;

import java.util.ArrayList;

public class ChoosePicFromStepActivity extends Activity implements AdapterView.OnItemClickListener {
	
	GridView gridView;
	StepPicAdapter picAdapter;
	ArrayList<String> stepPics;
	
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();

		stepPics = getIntent().getStringArrayListExtra("stepPic");
		setContentView(R.layout.choose_pic_from_step_pic);

		findViewById(R.id.base_banner_back).setOnClickListener(new ChoosePicBackListener(this));
		findViewById(R.id.base_banner_finish).setVisibility(View.GONE);
		findViewById(R.id.base_banner_title).setVisibility(View.GONE);

		gridView = (GridView) findViewById(R.id.choose_pic_from_step_gridview);
		picAdapter = new StepPicAdapter(this);
		gridView.setOnItemClickListener(this);
		gridView.setAdapter(picAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// Indexes by the row id rather than the position; the two agree only while the adapter
		// reports each item's position as its id.
		data.putExtra("coverPath", stepPics.get((int)id));
		setResult(RESULT_OK, data);
		finish();
	}
}
