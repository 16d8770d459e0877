/*
 * Shows a ranking menu loaded from the server and sends each row to a fixed destination screen.
 * The RefreshListView calls onRefresh, which calls loadData. loadData fetches the ranking with
 * NetworkHelper.getRankingData, parses the array under the key advert_getRankingdata into
 * PaiHangBangItem objects and swaps them into items, which RankAdapter draws. The click handler
 * chooses a target by row position and only reads titles from items. The firstLoad flag decides
 * whether the loading and error overlays appear, and it is cleared only by the first successful
 * load.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.DataCallback;
import com.solvalor.core.MSCApp;
import com.solvalor.core.NetworkHelper;
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.RefreshListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class PaiHangBangActivity extends BaseActivity implements RefreshListener
{
	/**
	 * Gson fills this from the server's JSON by field name; the rows display title, pic and desc,
	 * and title is passed on for rows 5 to 7.
	 */
	class PaiHangBangItem implements Serializable
	{
		public String title;
		public String pic;
		public String desc;
		public String idx;

		private PaiHangBangItem()
		{
		}
	}

	BaseActivity activity;
	RankAdapter rankAdapter;
	RefreshListView refreshListView;
	/**
	 * Stays true until a load succeeds, so every attempt before then shows the loading view and
	 * every failure before then shows the error view.
	 */
	boolean firstLoad = true;
	/**
	 * Shared by RankAdapter, the click handler and the load callback; each successful load clears
	 * and refills it in place.
	 */
	ArrayList<PaiHangBangItem> items = new ArrayList<PaiHangBangItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_paihangbang);

		activity = this;

		refreshListView = (RefreshListView) findViewById(R.id.refresh_listview);
		refreshListView.init();
		refreshListView.setOnRefreshListener(this);

		rankAdapter = new RankAdapter(this);
		refreshListView.setAdapter(rankAdapter);
		refreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// ListView positions count header views, so they are subtracted to index items:
				// with one header, a tap on the first data row arrives as 1 and becomes 0.
				position -= refreshListView.getHeaderViewsCount();

				// Taps on headers (negative) or beyond the loaded items are ignored.
				if (position < 0 || position >= items.size())
					return;

				Intent intent;
				// The destination depends only on the position. Rows 0 to 4 open
				// RecipeListActivity with id 1 and a per-row type code. Rows 5 to 7 open
				// RecommentUserListActivity with that row's title and an index tag. Positions from
				// 8 upward do nothing.
				switch (position)
				{
					case 0:
						// 排行榜_一周热门
						MSCApp.onEvent("排行榜_一周热门", "排行榜_一周热门");
						intent = new Intent(activity, RecipeListActivity.class);
						intent.putExtra("id", 1);
						intent.putExtra("type", 104);
						activity.startActivity(intent);
						break;
					case 1:
						// 排行榜_最新发布
						MSCApp.onEvent("排行榜_最新发布", "排行榜_最新发布");
						intent = new Intent(activity, RecipeListActivity.class);
						intent.putExtra("id", 1);
						intent.putExtra("type", 1);
						activity.startActivity(intent);
						break;
					case 2:
						// 排行榜_人气菜肴
						MSCApp.onEvent("排行榜_人气菜肴", "排行榜_人气菜肴");
						intent = new Intent(activity, RecipeListActivity.class);
						intent.putExtra("id", 1);
						intent.putExtra("type", 101);
						activity.startActivity(intent);
						break;
					case 3:
						// 排行榜_明星菜谱
						MSCApp.onEvent("排行榜_明星菜谱", "排行榜_明星菜谱");
						intent = new Intent(activity, RecipeListActivity.class);
						intent.putExtra("id", 1);
						intent.putExtra("type", 102);
						activity.startActivity(intent);
						break;
					case 4:
						// 排行榜_食神菜单
						MSCApp.onEvent("排行榜_食神菜单", "排行榜_食神菜单");
						intent = new Intent(activity, RecipeListActivity.class);
						intent.putExtra("id", 1);
						intent.putExtra("type", 103);
						activity.startActivity(intent);
						break;
					case 5:
						// 排行榜_达人
						MSCApp.onEvent("排行榜_达人", "排行榜_达人");
						intent = new Intent(activity, RecommentUserListActivity.class);
						intent.putExtra("title", items.get(position).title);
						intent.putExtra("index", "case5");
						activity.startActivity(intent);
						break;
					case 6:
						// 排行榜_一周活跃菜谱做作者
						MSCApp.onEvent("排行榜_一周活跃菜谱做作者", "排行榜_一周活跃菜谱做作者");
						intent = new Intent(activity, RecommentUserListActivity.class);
						intent.putExtra("title", items.get(position).title);
						intent.putExtra("index", "case6");
						activity.startActivity(intent);
						break;
					case 7:
						// 排行榜_一周活跃话题作者
						MSCApp.onEvent("排行榜_一周活跃话题作者", "排行榜_一周活跃话题作者");
						intent = new Intent(activity, RecommentUserListActivity.class);
						intent.putExtra("title", items.get(position).title);
						intent.putExtra("index", "case7");
						activity.startActivity(intent);
						break;
				}
			}
		});

		// Initial load; onRefresh ignores both arguments.
		onRefresh(1, 20);
	}

	@Override
	public void onClick(View view)
	{
	}

	@Override
	public void onRefresh(int startIdx, int pageSize)
	{
		// Every refresh reloads the whole ranking, whatever page values are passed.
		loadData();
	}

	@Override
	public void onLoadMore(int startIdx, int pageSize)
	{
	}

	@Override
	public boolean hasMoreData()
	{
		return false;
	}

	@Override
	public void onLoadFailed(int reason)
	{
	}

	final void loadData()
	{
		if (firstLoad)
			showLoading(STATE_LOADING);
		NetworkHelper.getRankingData(activity, new DataCallback()
		{
			@Override
			public void onSuccess(Object data)
			{
				try
				{
					String responseStr = (String) data;
					// An empty body counts as a failure.
					if (StringUtils.isEmpty(responseStr))
					{
						onFailure(-98);
						return;
					}

					// The anonymous TypeToken subclass keeps the generic element type, so Gson
					// builds PaiHangBangItem objects rather than maps.
					Type type = new TypeToken<ArrayList<PaiHangBangItem>>()
					{
					}.getType();

					JSONObject response = new JSONObject(responseStr);

					// A missing key makes getString throw JSONException, which the catches below
					// turn into onFailure.
					ArrayList<PaiHangBangItem> items = (ArrayList<PaiHangBangItem>) JsonUtils.fromJson(response.getString("advert_getRankingdata"), type);
					// An empty or unparsed list counts as a failure, so it never wipes rows
					// already on screen.
					if (items == null || items.isEmpty())
					{
						onFailure(98);
						return;
					}

					if (firstLoad)
					{
						hideLoading();
						firstLoad = false;
					}

					// The local items shadows the field, so the outer reference is needed to
					// update the shared list.
					PaiHangBangActivity.this.items.clear();
					PaiHangBangActivity.this.items.addAll(items);

					rankAdapter.notifyDataSetChanged();
					refreshListView.setListCount(20);
				}
				catch (OutOfMemoryError e)
				{
					// Each caught error, out-of-memory included, ends in onFailure, so no parsing
					// error escapes the callback.
					e.printStackTrace();
					onFailure(-98);
				}
				catch (NullPointerException e)
				{
					e.printStackTrace();
					onFailure(98);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					onFailure(98);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					onFailure(98);
				}
			}

			@Override
			public void onFailure(int errCode)
			{
				// Once a load has succeeded, failures change nothing on screen and the old list
				// stays. Before that, the error view's click calls loadData again, which shows
				// loading again because firstLoad is still true.
				if (firstLoad)
					activity.showError(STATE_ERROR, new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							loadData();
						}
					});
			}
		});
	}

	/**
	 * Sets a fixed title and a back button that finishes the activity.
	 */
	protected boolean initTitleBar()
	{
		TextView titleView = (TextView) this.findViewById(R.id.title_text);
		titleView.setText("排行榜");
		titleView.setVisibility(View.VISIBLE);

		View backBtn = findViewById(R.id.title_button_back);
		backBtn.setVisibility(View.VISIBLE);

		backBtn.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
			}
		});

		return true;
	}

	@Override
	public void onBack()
	{
		this.finish();
	}

	/** The ranking rows: place, picture, title and description of each item. */
	class RankAdapter extends android.widget.BaseAdapter
	{
		private final Context context;

		RankAdapter(Context context)
		{
			this.context = context;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return items.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, android.view.ViewGroup parent)
		{
			android.widget.LinearLayout row;
			// Only a recycled LinearLayout from this adapter is reused. Its children are found by
			// index, so the image must stay child 0 and the text child 1.
			if (convertView instanceof android.widget.LinearLayout)
			{
				row = (android.widget.LinearLayout) convertView;
			}
			else
			{
				row = new android.widget.LinearLayout(context);
				int pad = UiUtils.dip2px(context, 10);
				row.setPadding(pad, pad, pad, pad);
				android.widget.ImageView image = new android.widget.ImageView(context);
				image.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
				int size = UiUtils.dip2px(context, 60);
				row.addView(image, new android.widget.LinearLayout.LayoutParams(size, size));
				android.widget.TextView text = new android.widget.TextView(context);
				text.setPadding(pad, 0, 0, 0);
				row.addView(text);
			}
			// The rank shown is position + 1: the third row reads "3. " and its title, with the
			// description on the next line.
			PaiHangBangItem item = items.get(position);
			ImageLoader.display((android.widget.ImageView) row.getChildAt(0), item.pic, 0);
			((android.widget.TextView) row.getChildAt(1)).setText((position + 1) + ". " + StringUtils.nullToEmpty(item.title)
					+ "\n" + StringUtils.nullToEmpty(item.desc));
			return row;
		}
	}
}
