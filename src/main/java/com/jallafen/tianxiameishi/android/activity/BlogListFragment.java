/*
 * Lists a user's blog posts: path() puts the user's uid into the request parameters and names the
 * blog list query, and open() starts BlogActivity with the tapped row's "id".
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;

import java.util.HashMap;

/** A user's blog posts (user zone tab). */
public class BlogListFragment extends ApiListFragment {

	@Override
	String path(HashMap<String, String> params) {
		params.put("uid", uid());
		return "?ac=blog&op=list";
	}

	@Override
	void open(HashMap<String, String> item) {
		Intent intent = new Intent(getActivity(), BlogActivity.class);
		intent.putExtra("id", item.get("id"));
		startActivity(intent);
	}

}
