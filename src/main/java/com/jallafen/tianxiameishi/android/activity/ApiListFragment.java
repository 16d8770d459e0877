package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.domain.ListInfo;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;

import java.util.HashMap;

/**
 * A tab page listing one API list (title over detail line); a row opens its item. Loads page 1
 * when made; an empty or failed answer shows a line of text instead.
 */
abstract class ApiListFragment extends Fragment implements AdapterView.OnItemClickListener {

	static final int PAGE_SIZE = 20;
	final ListInfo listInfo = new ListInfo();
	ListView listView;
	TextView emptyView;
	SimpleAdapter adapter;

	/** The API path of the list and its params (idx and size are added). */
	abstract String path(HashMap<String, String> params);

	abstract void open(HashMap<String, String> item);

	/** The keys shown on each row: title, then detail. */
	String[] rowKeys() {
		return new String[]{"title", "username"};
	}

	MyApplication app() {
		return (MyApplication) getActivity().getApplication();
	}

	/** The user whose list this is: the screen's "uid" extra, else the signed-in user. */
	String uid() {
		String uid = getActivity().getIntent().getStringExtra("uid");
		return uid != null ? uid : app().userInfo.getuId();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		android.widget.FrameLayout frame = new android.widget.FrameLayout(getActivity());
		listView = new ListView(getActivity());
		emptyView = new TextView(getActivity());
		emptyView.setPadding(30, 30, 30, 30);
		frame.addView(listView);
		frame.addView(emptyView);
		adapter = new SimpleAdapter(getActivity(), listInfo.data, android.R.layout.simple_list_item_2,
				rowKeys(), new int[]{android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		emptyView.setText("加载中...");
		load();
		return frame;
	}

	void load() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("idx", "1");
		params.put("size", String.valueOf(PAGE_SIZE));
		String path = path(params);
		ApiClient.loadData(getActivity(), ApiClient.buildUrl(getActivity(), path, params), true,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						listInfo.data.clear();
						CommentParser.parseList(listInfo, content);
						adapter.notifyDataSetChanged();
						emptyView.setText(listInfo.data.isEmpty() ? "没有数据！" : "");
						emptyView.setVisibility(listInfo.data.isEmpty() ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						emptyView.setText("网络错误");
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		open(listInfo.data.get(position));
	}
}
