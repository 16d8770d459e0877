/*
 * Base screen for one event. onCreate reads the extras and builds a full-screen ListView, but
 * nothing is fetched until loadData is called. Its answer from ?ac=activity&op=detail is split
 * into a header map and a "list" section, converted by toDetail into detailInfo, and on success
 * bindHeaderData attaches the pai adapter. The adapter, the click handler and startAddPai all read
 * detailInfo, which only that answer sets.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.domain.ActivitiesDetailInfo;
import com.jallafen.tianxiameishi.android.domain.HomePaiItemInfo;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.multichoosePicture.MultiChoosePicFolder;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * An event ("id" extra; "type" 1 is a topic event) and the pai sent to it, under a header the
 * subclass fills in bindHeaderData. A pai opens its detail.
 */
public class ActivitiesBaseDetailActivity extends TempletActivity implements AdapterView.OnItemClickListener {

	int detailType;
	String detailId;
	ActivitiesDetailInfo detailInfo;
	ListView listView;
	PaiAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		detailId = getIntent().getStringExtra("id");
		// A missing type extra counts as 1, the topic type.
		detailType = getIntent().getIntExtra("type", 1);
		String title = getIntent().getStringExtra("title");
		setTitle(title == null ? "活动" : title);
		RelativeLayout root = new RelativeLayout(this);
		listView = new ListView(this);
		root.addView(listView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
		// The adapter is made here but attached only in bindHeaderData, so the list stays empty
		// until the detail loads.
		adapter = new PaiAdapter();
		listView.setOnItemClickListener(this);
	}

	final void loadData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", detailId);
		params.put("sid", app.userInfo.getSid());
		ApiClient.request(getApplicationContext(), "?ac=activity&op=detail", params, true,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						HashMap<String, String> head = new HashMap<String, String>();
						HashMap<String, ArrayList<HashMap<String, String>>> lists = new HashMap<String, ArrayList<HashMap<String, String>>>();
						try {
							// A parse exception is routed into onFailure, so a malformed answer
							// shows the same network-error toast.
							CommentParser.parseSections(content, head, lists, new HashMap<String, HashMap<String, String>>());
						} catch (Exception e) {
							onFailure(e, content);
							return;
						}
						detailInfo = toDetail(head, lists.get("list"));
						// A positive error_code means success. A code of 0, one that is missing or
						// non-numeric (number gives 0), or a negative one shows error_descr or a
						// generic message, and leaves detailInfo set but unbound.
						if (detailInfo.error_code <= 0) {
							ToastUtil.showTextToast(ActivitiesBaseDetailActivity.this,
									detailInfo.error_descr == null ? "加载失败" : detailInfo.error_descr);
							return;
						}
						setTitle(detailInfo.title);
						bindHeaderData();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						ToastUtil.showTextToast(ActivitiesBaseDetailActivity.this, "网络错误");
					}
				});
	}

	/**
	 * A lenient integer parse: null or non-numeric text such as "3a" makes parseInt throw, and the
	 * catch turns that into 0.
	 */
	static int number(String text) {
		try {
			return Integer.parseInt(text);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Copies the header fields into an ActivitiesDetailInfo and appends a HomePaiItemInfo to
	 * info.list for each row of the list section. Numeric fields go through number(), so absent
	 * ones become 0; a null list adds no pai.
	 */
	static ActivitiesDetailInfo toDetail(HashMap<String, String> head, ArrayList<HashMap<String, String>> list) {
		ActivitiesDetailInfo info = new ActivitiesDetailInfo();
		info.error_code = number(head.get("error_code"));
		info.error_descr = head.get("error_descr");
		info.title = head.get("title");
		info.content = head.get("content");
		info.pic = head.get("pic");
		info.pic1 = head.get("pic1");
		info.starttime = head.get("starttime");
		info.lasttime = head.get("lasttime");
		info.prizewap = head.get("prizewap");
		info.adwap = head.get("adwap");
		info.state = number(head.get("state"));
		info.canyurennum = number(head.get("canyurennum"));
		info.total = number(head.get("total"));
		info.count = number(head.get("count"));
		if (list != null) {
			for (HashMap<String, String> item : list) {
				HomePaiItemInfo pai = new HomePaiItemInfo();
				pai.id = item.get("id");
				pai.uid = item.get("uid");
				pai.username = item.get("username");
				pai.avatar = item.get("avatar");
				pai.title = item.get("title");
				pai.cover = item.get("cover");
				pai.descr = item.get("descr");
				pai.dateline = item.get("dateline");
				pai.likenum = item.get("likenum");
				pai.replynum = item.get("replynum");
				pai.collnum = item.get("collnum");
				pai.viewnum = item.get("viewnum");
				info.list.add(pai);
			}
		}
		return info;
	}

	/** Shows the event's pai under the header. */
	protected void bindHeaderData() {
		// Attaching the adapter here is what makes the rows appear; an override that skips super
		// leaves the list unattached.
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/** Sends a pai to this event: its pictures are chosen first. */
	final void startAddPai() {
		// A null sid stands for signed out, so the login screen opens instead of the picture
		// chooser.
		if (app.userInfo.getSid() == null) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		Intent intent = new Intent(this, MultiChoosePicFolder.class);
		// These extras tell the chooser where the pai is going; hdname is read from detailInfo,
		// which only loadData's answer sets.
		intent.putExtra("from", "activities");
		intent.putExtra("hdid", detailId);
		intent.putExtra("hdname", detailInfo.title);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A header would report a negative id. PaiAdapter ids equal the row index, so a real row
		// maps straight to its pai in detailInfo.list.
		if (id < 0) {
			return;
		}
		Intent intent = new Intent(this, RecipeDetailLandActivity.class);
		intent.putExtra("id", detailInfo.list.get((int) id).id);
		intent.putExtra("type", "pai");
		startActivity(intent);
	}

	class PaiAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Zero rows while detailInfo is still null.
			return detailInfo == null ? 0 : detailInfo.list.size();
		}

		@Override
		public Object getItem(int position) {
			return detailInfo.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when given; each row is the two-line system layout, with the
			// title over the author name.
			View row = convertView != null ? convertView : LayoutInflater.from(ActivitiesBaseDetailActivity.this)
					.inflate(android.R.layout.simple_list_item_2, parent, false);
			HomePaiItemInfo pai = detailInfo.list.get(position);
			((TextView) row.findViewById(android.R.id.text1)).setText(pai.title);
			((TextView) row.findViewById(android.R.id.text2)).setText(pai.username);
			return row;
		}
	}
}
