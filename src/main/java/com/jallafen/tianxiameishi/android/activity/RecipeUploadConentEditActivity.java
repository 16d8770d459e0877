/*
 * Shows recipe steps as pages in a MultiViewSlideGroup, built from the parallel items and descrs
 * lists in the intent, where an empty item string marks a text-only step and any other item is an
 * image source. Each page is tagged with its step index and labelled n/count, and the group is
 * scrolled to the requested index after it is laid out. onPageChanged loads images only around the
 * current page and clears the rest. Delete taps go through a confirmation dialog, and Done returns
 * the edited descriptions together with deleteIds.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.AndroidUtils;
import com.jallafen.tianxiameishi.android.widget.MultiViewSlideGroup;
import com.jallafen.tianxiameishi.android.widget.PageChangeListener;

import java.util.ArrayList;

public class RecipeUploadConentEditActivity extends TempletActivity implements
		View.OnClickListener, PageChangeListener {

	MultiViewSlideGroup slideGroup;
	ArrayList<String> items;
	ArrayList<String> descrs;
	/**
	 * Number of steps, used as the denominator in each page label.
	 */
	int count = 0;
	// 已删除图片记录
	ArrayList<Integer> deleteIds = new ArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_edit_layout);
		setTitle("菜谱步骤");
		slideGroup = (MultiViewSlideGroup) findViewById(R.id.content_edit_page_view);
		slideGroup.setOnPageChangeListener(this);
		inflater = getLayoutInflater();
		int index = getIntent().getIntExtra("index", 0);
		items = getIntent().getStringArrayListExtra("items");
		descrs = getIntent().getStringArrayListExtra("descrs");
		// descrs must be at least as long as items, since descrs.get(i) is read for each index;
		// with no items no page is built.
		if (items != null) {
			count = items.size();
			for (int i = 0; i < count; i++) {
				// An empty item gets the layout without an image; the tag i maps a page back to
				// its step.
				if (items.get(i).equals("")) {
					View mainLayout = inflater.inflate(
							R.layout.content_edit_item_text, null);
					TextView pageNum = (TextView) mainLayout
							.findViewById(R.id.content_edit_item_page_num);
					TextView editText = (TextView) mainLayout
							.findViewById(R.id.content_edit_item_edittext);
					mainLayout.findViewById(R.id.content_edit_delete)
							.setOnClickListener(this);
					editText.setText(descrs.get(i));
					// Example: the second of five steps shows 2/5.
					pageNum.setText((i + 1) + "/" + count);
					mainLayout.setTag(i);
					slideGroup.addView(mainLayout, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				} else {
					View mainLayout = inflater.inflate(
							R.layout.content_edit_item, null);
					ImageView imageView = (ImageView) mainLayout
							.findViewById(R.id.content_edit_item_image);
					TextView pageNum = (TextView) mainLayout
							.findViewById(R.id.content_edit_item_page_num);
					TextView editText = (TextView) mainLayout
							.findViewById(R.id.content_edit_item_edittext);
					editText.setText(descrs.get(i));
					mainLayout.findViewById(R.id.content_edit_delete)
							.setOnClickListener(this);
					pageNum.setText((i + 1) + "/" + count);
					mainLayout.setTag(i);
					slideGroup.addView(mainLayout, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// Only image pages get a click listener on the image.
					imageView
							.setOnClickListener(new ImageClickListener(this));
				}
			}
			// Posted so the scroll runs after the group has laid out its pages.
			slideGroup.post(new ScrollToPageRunnable(this, index));
		} else {
			return;
		}
	}

	@Override
	public final void onPageChanged(int index) {
		// 图片加载策略
		for (int i = 0; i < slideGroup.getChildCount(); i++) {
			View view = slideGroup.getChildAt(i);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.content_edit_item_image);
			if (imageView != null) {
				if (i >= index - 1 && i <= index + 1) {// 加载正在查看页面以及前后两页
					if (i >= 0 && i < slideGroup.getChildCount()) {
						ProgressBar progressBar = (ProgressBar) view
								.findViewById(R.id.content_edit_item_progressbar);
						if (imageView.getDrawable() == null) {
							progressBar.setVisibility(View.VISIBLE);
						}
						ImageLoadTask task = new ImageLoadTask(this, view, imageView.getWidth(),imageView.getHeight(), items.get(i));
						task.start();
					}
				} else {
					if (imageView.getDrawable() != null) {
						imageView.setImageBitmap(null);
					}
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		// Every page's delete button shares this handler; the outcome is handled by
		// ConfirmDeleteListener2 or CancelDeleteListener2.
		switch (v.getId()) {
		case R.id.content_edit_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定要删除这一步吗?");
			builder.setTitle("提示");
			builder.setPositiveButton("确认",
					new ConfirmDeleteListener2(this));
			builder.setNegativeButton("取消", new CancelDeleteListener2(this));
			builder.create().show();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Collects each page's description in page order, adding null for an empty one, and
		// returns them as descrs with deleteIds.
		if (item.getItemId() == 0) {
			AndroidUtils.hideSoftInput(getWindow().getDecorView(), this);
			ArrayList<String> contents = new ArrayList<String>();
			for (int i = 0; i < slideGroup.getChildCount(); i++) {
				View view = slideGroup.getChildAt(i);
				EditText descText = (EditText) view
						.findViewById(R.id.content_edit_item_edittext);
				if (descText != null) {
					if (descText.getText() == null
							|| descText.getText().toString().equals("")) {
						contents.add(null);
					} else {
						contents.add(descText.getText().toString());
					}
				}

			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("descrs", contents);
			intent.putIntegerArrayListExtra("deleteIds", deleteIds);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
