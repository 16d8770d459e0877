/*
 * Shows the comments of one item and lets the user add a comment or reply to one. onCreate reads
 * the target id and type, binds listInfo.data to a two-line SimpleAdapter and hands the target to
 * CommentEditView. loadComments fetches the list and refills those rows. CommentEditView calls
 * onCommentAdded after a post, which reloads the whole list, and tapping a row makes that comment
 * the reply target.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.domain.ListInfo;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.widget.CommentCallback;
import com.jallafen.tianxiameishi.android.widget.CommentEditView;

import java.util.HashMap;

/**
 * The comments of a recipe, pai or blog ("id", "type", "title" extras), newest first, with the
 * box to write one; a tap on a comment replies to it.
 */
public class PaiRecipeCommentActivity extends TempletActivity implements CommentCallback,
		AdapterView.OnItemClickListener {

	String targetId;
	String targetType;
	final ListInfo listInfo = new ListInfo();
	SimpleAdapter adapter;
	CommentEditView commentView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		targetId = getIntent().getStringExtra("id");
		targetType = getIntent().getStringExtra("type");
		String title = getIntent().getStringExtra("title");
		// A missing or empty title extra falls back to the generic 评论 title.
		setTitle(title == null || title.length() == 0 ? "评论" : title);
		setContentView(R.layout.pai_recipe_comment_layout);
		ListView listView = (ListView) findViewById(R.id.pai_recipe_comment_listview);
		// The adapter is bound to the listInfo.data list itself, so clearing and refilling that
		// list and then calling notifyDataSetChanged refreshes the rows.
		adapter = new SimpleAdapter(this, listInfo.data, android.R.layout.simple_list_item_2,
				new String[]{"message", "author"}, new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		commentView = (CommentEditView) findViewById(R.id.pai_recipe_comment_edit_view);
		commentView.setTarget(targetId, targetType, this);
		loadComments();
	}

	final void loadComments() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", targetId);
		params.put("type", targetType);
		ApiClient.request(getApplicationContext(), "?ac=osrecipe&op=commentlist", params, false,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						// Cleared before parsing, so a reload after a new comment replaces the
						// rows instead of adding duplicates after them.
						listInfo.data.clear();
						CommentParser.parseList(listInfo, content);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void onCommentAdded() {
		loadComments();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes listInfo.data directly, because no header rows are added to this list
		// view.
		commentView.setReplyTarget(listInfo.data.get(position));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		commentView.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// When hideExpressionPanel returns true, the back press is consumed; otherwise the normal
		// back handling runs.
		if (!commentView.hideExpressionPanel()) {
			super.onBackPressed();
		}
	}
}
