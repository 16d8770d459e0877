/*
 * Shows four tabs of collected items, each a RefreshListView with its own CollectAdapter, item
 * list and server type code from 101 to 104. ViewPagerWithTabTabChangeFactory supplies the content
 * view, the list views and the tab strip. Its tab listener and each list's refresh listener all
 * call loadCollectList with that tab's list, items, adapter and type. loadCollectList fetches a
 * page through ApiClient, replaces or appends the items and notifies the adapter. Tapping an item
 * opens CollectRecipeActivity for that collection, and the banner's right button opens
 * HotPaiListActivity.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CollectAdapter;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class MMPaiActivity extends BaseActivity {
	private RefreshListView			pregnancyList;
	private RefreshListView			childList;
	private RefreshListView			babyFoodList;
	private RefreshListView			postpartumList;
	private CollectAdapter			pregnancyAdapter;
	private CollectAdapter			childAdapter;
	private CollectAdapter			babyFoodAdapter;
	private CollectAdapter			postpartumAdapter;
	/**
	 * Created in onCreate before setContentView because it supplies the content view; setupLists
	 * builds every page through it.
	 */
	private ViewPagerWithTabTabChangeFactory	tabFactory				= null;
	/**
	 * Each item list is the one handed to its adapter and click listener; loadCollectList changes
	 * it in place and then notifies that adapter.
	 */
	private ArrayList<UserFavCollectInfo>	pregnancyItems	= new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo>	childItems		= new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo>	babyFoodItems	= new ArrayList<UserFavCollectInfo>();
	private ArrayList<UserFavCollectInfo>	postpartumItems	= new ArrayList<UserFavCollectInfo>();
	private BaseActivity						activity				= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		activity = this;
		setContentView(tabFactory.getContentView());
		// Runs after setContentView because it looks up the banner views inside that content.
		initBanner();
		setupLists();

	}

	private void setupLists() {
		pregnancyList = tabFactory.createListView();
		childList = tabFactory.createListView();
		babyFoodList = tabFactory.createListView();
		postpartumList = tabFactory.createListView();

		pregnancyAdapter = new CollectAdapter(activity, pregnancyItems, false);
		childAdapter = new CollectAdapter(activity, childItems, false);
		babyFoodAdapter = new CollectAdapter(activity, babyFoodItems, false);
		postpartumAdapter = new CollectAdapter(activity, postpartumItems, false);
		pregnancyAdapter.setDisplayOptions(true, false);
		childAdapter.setDisplayOptions(true, false);
		babyFoodAdapter.setDisplayOptions(true, false);
		postpartumAdapter.setDisplayOptions(true, false);

		pregnancyList.setAdapter(pregnancyAdapter);
		childList.setAdapter(childAdapter);
		babyFoodList.setAdapter(babyFoodAdapter);
		postpartumList.setAdapter(postpartumAdapter);

		pregnancyList.setOnItemClickListener(new CollectItemClickListener(pregnancyItems, pregnancyList));
		childList.setOnItemClickListener(new CollectItemClickListener(childItems, childList));
		babyFoodList.setOnItemClickListener(new CollectItemClickListener(babyFoodItems, babyFoodList));
		postpartumList.setOnItemClickListener(new CollectItemClickListener(postpartumItems, postpartumList));
		// Titles and pages are added in the same order as the type codes used for loading:
		// position 0 loads 101, through position 3, which loads 104.
		tabFactory.setTabTitles(new String[] { "孕期", "儿童", "辅食", "月子" });
		tabFactory.addPage(pregnancyList);
		tabFactory.addPage(childList);
		tabFactory.addPage(babyFoodList);
		tabFactory.addPage(postpartumList);
		tabFactory.setOnTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			@Override
			public void onPageChecked(int position, boolean isClick, int index) {
				// onPageShow is keyed by index, while loading is keyed by position and runs only
				// when isClick is true; a click always reloads page 1 of 20 with the progress
				// dialog.
				if (index == 0) {
					pregnancyList.onPageShow();
				}
				if (index == 1) {
					childList.onPageShow();
				}
				if (index == 2) {
					babyFoodList.onPageShow();
				}
				if (index == 3) {
					postpartumList.onPageShow();
				}
				if (isClick) {
					if (position == 0) {
						loadCollectList(1, 20, true, pregnancyList, pregnancyItems, pregnancyAdapter, "101");
					}
					if (position == 1) {
						loadCollectList(1, 20, true, childList, childItems, childAdapter, "102");
					}
					if (position == 2) {
						loadCollectList(1, 20, true, babyFoodList, babyFoodItems, babyFoodAdapter, "103");
					}
					if (position == 3) {
						loadCollectList(1, 20, true, postpartumList, postpartumItems, postpartumAdapter, "104");
					}
				}
			}
		});
		// Pull-to-refresh and load-more both pass the list's own index and count straight through,
		// without the dialog; the same pattern repeats for all four tabs.
		pregnancyList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int index, int count) {
				loadCollectList(index, count, false, pregnancyList, pregnancyItems, pregnancyAdapter, "101");
			}

			@Override
			public void onLoadMore(int index, int count) {
				loadCollectList(index, count, false, pregnancyList, pregnancyItems, pregnancyAdapter, "101");
			}

			@Override
			public void onItemPress(int which) {}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		childList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int index, int count) {
				loadCollectList(index, count, false, childList, childItems, childAdapter, "102");
			}

			@Override
			public void onLoadMore(int index, int count) {
				loadCollectList(index, count, false, childList, childItems, childAdapter, "102");
			}

			@Override
			public void onItemPress(int which) {}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		babyFoodList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int index, int count) {
				loadCollectList(index, count, false, babyFoodList, babyFoodItems, babyFoodAdapter, "103");
			}

			@Override
			public void onLoadMore(int index, int count) {
				loadCollectList(index, count, false, babyFoodList, babyFoodItems, babyFoodAdapter, "103");
			}

			@Override
			public void onItemPress(int which) {}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		postpartumList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int index, int count) {
				loadCollectList(index, count, false, postpartumList, postpartumItems, postpartumAdapter, "104");
			}

			@Override
			public void onLoadMore(int index, int count) {
				loadCollectList(index, count, false, postpartumList, postpartumItems, postpartumAdapter, "104");
			}

			@Override
			public void onItemPress(int which) {}

			@Override
			public boolean hasMore() {
				return false;
			}
		});
		// Called last, after all four pages and the tab listener are registered.
		tabFactory.showPage(0);
	}

	public void initBanner() {
		TextView textTitle = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView left = (ImageView) findViewById(R.id.base_banner_back_left);
		left.setVisibility(View.VISIBLE);
		textTitle.setVisibility(View.VISIBLE);
		textTitle.setTextSize(18);
		textTitle.setText("妈妈派");
		left.setOnClickListener(this);
		TextView right = (TextView) findViewById(R.id.base_banner_text_right);
		right.setTextSize(14);
		right.setText("话题");
		right.setOnClickListener(this);
		right.setVisibility(View.VISIBLE);
	}

	public void loadCollectList(final int index, final int count, final boolean showDialog,
		final RefreshListView lv, final ArrayList<UserFavCollectInfo> items, final CollectAdapter adapter, String type) {
		// Progress is shown only for tab clicks; refreshes rely on the list's own state and
		// onLoadFailed.
		if (showDialog) {
			showProgress(STATE_LOADING);
		}
		// Index and count are sent as decimal strings, e.g. 2 and 20.
		ApiClient.getCollectListByType(this, type, index + "", count + "", new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				ArrayList<UserFavCollectInfo> mList = (ArrayList<UserFavCollectInfo>) object;
				if (showDialog) {
					dismissProgress();
				}
				// Page 1 replaces the items. An empty first page updates the adapter, shows the
				// empty status and returns.
				if (index == 1) {
					items.clear();
					if (mList.isEmpty()) {
						adapter.notifyDataSetChanged();
						lv.showStatus(0, "这里还是空的哦~");
						return;
					}
				}
				// Any index other than 1 appends, so earlier items stay and the new ones follow
				// them.
				items.addAll(mList);
				adapter.notifyDataSetChanged();
				// The list is told how many items this response held, not the running total.
				lv.setListCount(mList.size());
			}

			@Override
			public void onFailure(int error) {
				// A failed tab-click load replaces the list with a failure status; a failed
				// refresh or load-more is reported through onLoadFailed.
				if (showDialog) {
					dismissProgress();
					lv.showStatus(0, "加载失败");
				} else {
					lv.onLoadFailed();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_banner_back_left:
				finish();
				break;
			case R.id.base_banner_text_right:
				Intent intent = new Intent(this, HotPaiListActivity.class);
				intent.putExtra("type", 0);
				// Passes element 3 of PaiuploadChooseType's id and name arrays together with index
				// 3.
				intent.putExtra("cid", PaiuploadChooseType.CATEGORY_IDS[3]);
				intent.putExtra("index", 3);
				intent.putExtra("title", PaiuploadChooseType.CATEGORY_NAMES[3]);
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	public void onSwipeBack() {
		// Swipe back finishes only when the pager was on the first tab as the gesture began; on
		// other tabs nothing happens here.
		int cur = tabFactory.getCurrentItemOnDown();
		if (cur == 0) {
			finish();
		}
	}

	/**
	 * Maps a row click to the item list this listener was built with.
	 */
	private class CollectItemClickListener implements AdapterView.OnItemClickListener {
		private ArrayList<UserFavCollectInfo>	items;
		private RefreshListView				listView;

		public CollectItemClickListener(ArrayList<UserFavCollectInfo> items, RefreshListView listView) {
			this.items = items;
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Header rows shift positions: with one header, row 3 is item 2. Header rows and any
			// row past the end are ignored.
			position = position - listView.getHeaderViewsCount();
			if (position < 0 || position >= items.size()) {
				return;
			}
			final UserFavCollectInfo info = items.get(position);
			Intent intent = new Intent(activity, CollectRecipeActivity.class);
			// Only the collection id is passed to CollectRecipeActivity.
			intent.putExtra("collection_id", info.id);
			startActivity(intent);
		}
	}

	@Override
	protected boolean onInitBanner() {
		return true;
	}
}
