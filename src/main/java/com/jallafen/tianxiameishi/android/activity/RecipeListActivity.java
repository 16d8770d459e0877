/*
 * Shows a paged list of recipes whose source is picked by the integer category extra: ranking,
 * newest, ingredient or cuisine type, collected recipes, or one of two keyword searches.
 * buildRequestUrl turns category, requestId, keyword and the shared pageIndex and pageSize into an
 * API URL. loadFirstPage resets to page one and starts an asynchronous load, loadMore advances
 * pageIndex and fetches the next page, and loadData is a synchronous path that checks the cache
 * before the network. Responses are parsed into dataInfo by onDataLoaded, and updateList
 * recomputes pageCount and sets the list footer. Tapping a row logs a statistics event and opens a
 * detail screen.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.adapter.RecipeAdapter;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.cache.EventTracker;
import com.jallafen.tianxiameishi.android.domain.RecipeListDataInfo;
import com.jallafen.tianxiameishi.android.http.SyncHttpClient;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;
import com.jallafen.tianxiameishi.android.widget.LoadMoreListener;
import com.jallafen.tianxiameishi.android.widget.RefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * The activity is its own item-click and load-more listener, and is registered as both on the
 * RefreshListView in onCreate.
 */
public class RecipeListActivity extends TempletActivity implements
		AdapterView.OnItemClickListener, LoadMoreListener {

	private RecipeAdapter adapter;
	/**
	 * Holds the parsed total and rows; its data list is cleared before each parse and is the same
	 * list handed to the adapter in updateList.
	 */
	RecipeListDataInfo dataInfo;
	RefreshListView listView;
	/**
	 * One-based page of the latest request; buildRequestUrl reads it, so it must be set before the
	 * URL is built.
	 */
	int pageIndex = 1;
	/**
	 * Recomputed in updateList from the reported total; loadMore stops once pageIndex reaches it.
	 */
	private int pageCount = 1;
	private int pageSize = 15;
	/**
	 * Chooses both the title and the request in buildRequestUrl; only values 1 to 7 build a URL,
	 * any other leaves it empty.
	 */
	private int category;
	// 数据来源id
	private int requestId;
	// 搜索词
	private String keyword = "";
	ProgressDialog progressDialog3;
	SyncHttpClient syncHttpClient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.nav_background));
		dataInfo = new RecipeListDataInfo();
		// getExtras() is dereferenced directly, so the launching intent must carry extras; missing
		// int extras read as 0.
		category = getIntent().getExtras().getInt("category");
		adapter = new RecipeAdapter(this);
		requestId = getIntent().getExtras().getInt("req_id");
		String q = getIntent().getExtras().getString("q");
		String display_name = getIntent().getExtras().getString("display_name");
		// Categories 6 and 7 are searches and show the query as title; 3, 4, 5 and any other value
		// show display_name.
		if (category == 1) {
			setTitle("菜谱排行");
		} else if (category == 2) {
			setTitle("最新发布");
		}
		// 拍_搜索
		else if (category == 7 || category == 6) {
			setTitle(q);
		} else {
			setTitle(display_name);
		}
		setContentView(R.layout.recipe_listview);
		listView = (RefreshListView) findViewById(R.id.recipe_listview_id);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		// Called last because the load path reaches updateList, which needs listView already found
		// and wired.
		loadFirstPage();
	}

	/**
	 * Every branch sends idx and size; the type and collect branches add requestId as id, and the
	 * searches add keyword as q. Example: category 3, requestId 12, page 2 gives id=12, idx=2,
	 * size=15 on the ingredient type path.
	 */
	private String buildRequestUrl() {
		String url = "";
		HashMap<String, String> params = new HashMap<String, String>();
		switch (category) {
		case 1:// 热门
			params.put("orderby", "viewnum");
			params.put("idx", pageIndex + "");
			params.put("size", pageSize + "");
			url = ApiClient.buildUrl(this, "?ac=recipe&op=list", params);
			break;
		case 2:// 最新
			params.put("orderby", "time");
			params.put("idx", pageIndex + "");
			params.put("size", pageSize + "");
			url = ApiClient.buildUrl(this, "?ac=recipe&op=list", params);
			break;
		case 3:// 食材
			params.put("id", requestId + "");
			params.put("idx", pageIndex + "");
			params.put("size", pageSize + "");
			url = ApiClient.buildUrl(this, "?ac=type&op=list&type=ingredient", params);
			break;
		case 4:// 菜系
			params.put("id", requestId + "");
			params.put("idx", pageIndex + "");
			params.put("size", pageSize + "");
			url = ApiClient.buildUrl(this, "?ac=type&op=list&type=cuisine", params);
			break;
		case 5:// 已采集的菜谱
			params.put("id", requestId + "");
			params.put("idx", pageIndex + "");
			params.put("size", pageSize + "");
			url = ApiClient.buildUrl(this, "?ac=recipe&op=collect", params);
			break;
		case 6:
			// The query is read and URL-encoded only while keyword is still empty, so later pages
			// reuse the encoded value instead of encoding it again; if encoding throws, keyword
			// keeps the raw query.
			if (keyword.equals("")) {
				keyword = getIntent().getExtras().getString("q");
				try {
					keyword = URLEncoder.encode(keyword, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			params.put("q", keyword);
			params.put("idx", pageIndex + "");
			params.put("size", pageSize + "");
			url = ApiClient.buildUrl(this, "?ac=search", params);
			break;
		// Same keyword handling as the previous case, sent to the osrecipe paisearch endpoint.
		case 7:
			if (keyword.equals("")) {
				keyword = getIntent().getExtras().getString("q");
				try {
					keyword = URLEncoder.encode(keyword, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			params.put("q", keyword);
			params.put("idx", pageIndex + "");
			params.put("size", pageSize + "");
			url = ApiClient.buildUrl(this, "?ac=osrecipe&op=paisearch", params);
			break;
		}
		return url;
	}

	/**
	 * pageIndex is reset before the URL is built, then the progress view is shown and the load
	 * runs with a FirstPageCallback.
	 */
	final void loadFirstPage() {
		pageIndex = 1;
		String url = buildRequestUrl();
		showProgressView();
		ApiClient.loadData(getApplicationContext(), url, true,
				new FirstPageCallback(this));
	}

	public final void updateList() {
		// Examples: a total of 40 with page size 15 gives (40+14)/15 = 3 pages. A total of 15 gives
		// 1 page, and 0 gives 0 pages.
		pageCount = (dataInfo.getTotal() + pageSize - 1) / pageSize;
		// The adapter always receives the whole dataInfo.data list, not just the new rows.
		adapter.setData(dataInfo.data);
		// 第一次
		if (pageIndex == 1) {
			if (dataInfo.getTotal() < pageSize) {
				if (dataInfo.data.size() < pageSize) {
					RefreshListView footerList = listView;
				}
			}
			if (dataInfo.getTotal() > 0 && dataInfo.data.size() > 0) {
				listView.setAdapterWithTime(adapter);
			} else {
				if (category == 6 || category == 7) {
					ToastUtil.showTextToast(this, "没有搜索到任何数据，请重新搜索！");
				} else {
					ToastUtil.showTextToast(this, "没有数据！");
				}
			}
		} else {
			// Later pages only notify the adapter that is already attached.
			adapter.notifyDataSetChanged();
		}
		// Footer is hidden with no pages, marked complete on the last page, and reset otherwise;
		// with total 40 and page 3 of 3 it is marked complete.
		if (pageCount == 0) {
			listView.hideLoadMoreFooter();
		} else if (pageIndex == pageCount) {
			listView.setLoadMoreComplete();
		} else {
			listView.resetLoadMoreFooter();
		}
	}

	@Override
	public final void loadMore() {
		// pageCount comes from the last updateList, so no request goes past the last page;
		// pageIndex is raised before buildRequestUrl reads it.
		if (pageIndex < pageCount) {
			pageIndex++;
			String url = buildRequestUrl();
			ApiClient.loadData(getApplicationContext(), url, true,
					new NextPageCallback(this));
		} else {
			listView.setLoadMoreComplete();
		}
	}

	@Override
	public final void onDataLoaded(Object data) {
		// A non-null response is cast to String and parsed after dataInfo.data is cleared. A null
		// response resets the footer and reports a network error.
		if (data != null) {
			dataInfo.data.clear();
			CommentParser.parseRecipeList(dataInfo, (String) data);
			updateList();
		} else {
			listView.resetLoadMoreFooter();
			Toast.makeText(this, "网络错误", Toast.LENGTH_SHORT).show();
			ToastUtil.showTextToast(this, "网络错误");
		}
	}

	@Override
	public final Object loadData() {
		// Always builds the page-one URL. A cached response for that URL is used first; otherwise
		// the synchronous client, created once, fetches it and only a non-empty result is cached.
		// An empty cached entry is returned as null.
		pageIndex = 1;
		String url = buildRequestUrl();
		String cache = EventTracker.getCache(getApplicationContext(), url);
		if (cache == null) {
			if (syncHttpClient == null) {
				syncHttpClient = new RecipeListSyncClient(this);
			}
			cache = syncHttpClient.get(url);
			if (cache != null && cache.length() > 0) {
				EventTracker.saveCache(getApplicationContext(), cache, url);
			}
		} else {
			if (cache.length() <= 0) {
				cache = null;
			}
		}
		return cache;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String event = "";
		String lable = "";
		// id is used as the index into dataInfo.data; rows reporting id -1 are ignored.
		if (id != -1) {
			
			// Event names follow the category; search and type listings prefix the label with the
			// screen title, giving title:id name, while ranking and newest use id name.
			if (category == 7) {
				event = "随拍搜索点击";
				lable = getTitle() + ":" + dataInfo.data.get((int) id).getId()
						+ " " + dataInfo.data.get((int) id).getRecipeName();
			} else if (category == 6) {
				event = "菜谱搜索点击";
				lable = getTitle() + ":" + dataInfo.data.get((int) id).getId()
						+ " " + dataInfo.data.get((int) id).getRecipeName();
			} else if (category == 1) {
				event = "菜谱排行";
				lable = dataInfo.data.get((int) id).getId() + " "
						+ dataInfo.data.get((int) id).getRecipeName();
			} else if (category == 2) {
				event = "最新发布";
				lable = dataInfo.data.get((int) id).getId() + " "
						+ dataInfo.data.get((int) id).getRecipeName();
			} else {
				event = "分类菜谱";
				lable = getTitle() + ":" + dataInfo.data.get((int) id).getId()
						+ " " + dataInfo.data.get((int) id).getRecipeName();
			}
			StatService.onEvent(getApplicationContext(), event, lable);
			
			// Category 7 results open the landscape detail screen and all others the portrait one,
			// each passed the recipe id.
			if (this.category == 7) {
				Intent intent = new Intent(this, RecipeDetailLandActivity.class);
				intent.putExtra("id", dataInfo.data.get((int) id).getId());
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, RecipeDetailPortActivity.class);
				intent.putExtra("id", dataInfo.data.get((int) id).getId());
				startActivity(intent);
			}
		}
	}

	@Override
	public final void showProgressDialog() {
		// The dialog is created once, owned by the parent activity when one exists and by this
		// activity otherwise; a dialog already showing is left as is. The custom layout is set
		// after show(), and any exception from showing is printed and ignored.
		if (progressDialog3 == null) {
			Activity activity = getParent();
			if (activity == null) {
				progressDialog3 = new ProgressDialog(this,
						android.R.style.Theme_Translucent_NoTitleBar);
			} else {
				progressDialog3 = new ProgressDialog(activity,
						android.R.style.Theme_Translucent_NoTitleBar);
			}
		} else {
			if (progressDialog3.isShowing()) {
				return;
			}
		}
		try {
			progressDialog3.show();
			progressDialog3.setContentView(R.layout.progress_bar_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public final void dismissProgressDialog() {
		try {
			// Dismisses only a dialog that was created and is showing; exceptions are printed and
			// ignored.
			if (progressDialog3 != null) {
				if (progressDialog3.isShowing()) {
					progressDialog3.dismiss();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button finishes the activity; the superclass still sees every item.
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
