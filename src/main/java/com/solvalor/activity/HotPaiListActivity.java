/*
 * Shows four tabbed, pull-to-refresh lists of posts fetched through ApiClient, each tab owning its
 * own RefreshListView, data list and adapter. onCreate reads the intent extras, then initBanner
 * sets up the top bar and initLists builds the tabs and routes tab checks and refresh callbacks
 * into loadPaiList. loadPaiList merges each fetched page into the tab's list by id. On a
 * first-page refresh of the first tab it can call loadTopPais to fill a header of pinned rows.
 * Item clicks open a detail screen for a result, and onActivityResult removes the clicked row when
 * that screen reports a deletion.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.bean.PaiItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.fragment.MainUserFragmentNew;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

public class HotPaiListActivity extends BaseActivity {

	/**
	 * Created only when categoryId > 0, so loadTopPais and showTopPais run only for such
	 * categories; otherwise it stays null.
	 */
	private LinearLayout headerLayout;
	private TextView titleView;
	
	/* 分类话题参数 */
	private String title;
	/**
	 * Read from the "cid" extra with -1 as default; below 0 hides the post button and leaves the
	 * title unset, and above 0 enables the header and the custom tab titles.
	 */
	private int categoryId;
	private int paiTypeIndex;
	private String fromSource;
	
	/* tab切换 */
	private RefreshListView allList, newestList, hotList, featuredList;
	/**
	 * Each list, its data and its adapter form one tab; ItemActionListener and loadPaiList receive
	 * them together so one code path serves all four.
	 */
	private PaiListAdapter2 allAdapter, newestAdapter, hotAdapter, featuredAdapter;
	/** 0：全部，1：最新，2：热门，3：精华 */
	private int tabType = 3;
	/**
	 * Overwritten in onCreate from the "type" extra and may be forced again in initLists, so the
	 * initial 3 is never what the tabs see.
	 */
	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	/**
	 * These lists are the adapters' backing stores; loadPaiList and removeDeletedPai edit them in
	 * place and then notify, so they must not be reassigned.
	 */
	private ArrayList<PaiItemData> allData = new ArrayList<PaiItemData>(),
			newestData = new ArrayList<PaiItemData>(),
			hotData = new ArrayList<PaiItemData>(),
			featuredData = new ArrayList<PaiItemData>();
	
	/**
	 * Request code used only by onItemClick, and checked in onActivityResult to recognise a return
	 * from the detail screen.
	 */
	private final int deleteRequestCode = 10001;
	/**
	 * Position of the last clicked row, with -1 meaning none; removeDeletedPai uses it to know
	 * which row to drop after a deletion.
	 */
	private int pendingDeletePosition = -1;
	
	private BaseActivity activity = null;
	
	@Override
	protected boolean isTopBarVisible() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tabFactory = new ViewPagerWithTabTabChangeFactory(HotPaiListActivity.this, screenWidth);
		activity=this;
		setContentView(tabFactory.getContainerView());
		Intent intent = getIntent();
		// A missing extra gives 0, and any value outside 0..3 is reset to 0 below, so tabType
		// always indexes a valid tab.
		tabType = intent.getIntExtra("type", 0);
		title = intent.getStringExtra("title");
		if (StringUtils.isEmpty(title)) {
			title = "话题";
		}
		if (tabType > 3 || tabType < 0) {
			tabType = 0;
		}
		
		// These extras are read before initBanner and initLists because both branch on categoryId,
		// paiTypeIndex and fromSource.
		categoryId = intent.getIntExtra("cid", -1);
		paiTypeIndex = intent.getIntExtra("index", 0);
		fromSource = intent.getStringExtra("from");
		initBanner();
		initLists();
	}
	
	private void initLists() {
		allList = tabFactory.createListView();
		newestList = tabFactory.createListView();
		hotList = tabFactory.createListView();
		featuredList = tabFactory.createListView();
		// The last flag is true whenever a category id was supplied (0 or more).
		allAdapter = new PaiListAdapter2(activity, allData, false, false, true, categoryId > -1);
		newestAdapter = new PaiListAdapter2(activity, newestData, false, false, true, categoryId > -1);
		hotAdapter = new PaiListAdapter2(activity, hotData, false, false, true, categoryId > -1);
		featuredAdapter = new PaiListAdapter2(activity, featuredData, false, false, true, categoryId > -1);
		
		allList.setAdapter(allAdapter);
		newestList.setAdapter(newestAdapter);
		hotList.setAdapter(hotAdapter);
		featuredList.setAdapter(featuredAdapter);
		
		allList.setOnItemDoubleClickListener(new ItemActionListener(allData, allAdapter));
		newestList.setOnItemDoubleClickListener(new ItemActionListener(newestData, newestAdapter));
		hotList.setOnItemDoubleClickListener(new ItemActionListener(hotData, hotAdapter));
		featuredList.setOnItemDoubleClickListener(new ItemActionListener(featuredData, featuredAdapter));
		
		String[] tabTitles = new String[] {"全部", "最新", "热门", "精华"};
		// For a positive category, tabType becomes 3 unless the id is 1001. The "mine" third tab
		// appears only when paiTypeIndex is the last category index.
		if (categoryId > 0) {
			if (categoryId != 1001)
				tabType = 3;
			tabTitles[1] = "最新";
			if (paiTypeIndex == PaiuploadChooseType.CATEGORY_NAMES.length - 1) {
				if (!StringUtils.isEmpty(fromSource)
						&& UserSession.isLoggedIn()
						&& fromSource.equals(MainUserFragmentNew.class.getSimpleName())) {
					// Opening from the user fragment while logged in switches tabType to 1 for
					// that last category.
					tabType = 1;
				}
				tabTitles[2] = "我的";
			} else {
				tabTitles[2] = "热门";
			}
			tabTitles[3] = "精华";
			
			headerLayout = new LinearLayout(this);
			headerLayout.setOrientation(LinearLayout.VERTICAL);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			headerLayout.setLayoutParams(params);
			// Only the first list gets the pinned-item header, which matches loadTopPais being
			// called only when page 0 is current.
			allList.addHeaderView(headerLayout);
			
			if (categoryId == 2) {
				View headView = getLayoutInflater().inflate(R.layout.head_hot_pai_to_recipe_lay, null);
				headView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						startActivity(new Intent(HotPaiListActivity.this, HongBeiActivity.class));
					}
				});
				allList.addHeaderView(headView);
			}
		}
		tabFactory.setTabTitles(tabTitles);
		tabFactory.addPage(allList);
		tabFactory.addPage(newestList);
		tabFactory.addPage(hotList);
		tabFactory.addPage(featuredList);
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
			
			@Override
			public void onPageChecked(int position, boolean checked, int pageIndex) {
				// For no category or category 1001, the banner title is picked from tabType rather
				// than from the page just checked.
				if (categoryId < 1 || categoryId == 1001) {
					switch (tabType) {
					case 0:
						titleView.setText("全部话题");
						break;
					case 1:
						titleView.setText("最新话题");
						break;
					case 2:
						titleView.setText("热门话题");
						break;
					case 3:
						titleView.setText("精华话题");
						break;
					default:
						break;
					}
				}
				if (pageIndex == 0) {
					allList.hideScrollToTop();
				}
				if (pageIndex == 1) {
					newestList.hideScrollToTop();
				}
				if (pageIndex == 2) {
					hotList.hideScrollToTop();
				}
				if (pageIndex == 3) {
					featuredList.hideScrollToTop();
				}
				// Positions map to pai_tag values: 0 to 3, 1 to 0, 2 to 1, 3 to 2. A check always
				// reloads from page 1 with 20 items and shows the progress state.
				if (checked) {
					if (position == 0) {
						loadPaiList(1, 20, true, allList, allData, allAdapter, 3);
					}
					if (position == 1) {
						loadPaiList(1, 20, true, newestList, newestData, newestAdapter, 0);
					}
					if (position == 2) {
						loadPaiList(1, 20, true, hotList, hotData, hotAdapter, 1);
					}
					if (position == 3) {
						loadPaiList(1, 20, true, featuredList, featuredData, featuredAdapter, 2);
					}
				}
			}
		});
		// Refresh and load-more both call loadPaiList with the page index and size supplied by the
		// list, with refresh=false so no progress overlay. They use the same pai_tag as the tab's
		// checked load; the other three listeners follow the same pattern.
		allList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int pageIndex, int pageSize) {
				loadPaiList(pageIndex, pageSize, false, allList, allData, allAdapter, 3);
			}
			
			@Override
			public void onLoadMore(int pageIndex, int pageSize) {
				loadPaiList(pageIndex, pageSize, false, allList, allData, allAdapter, 3);
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
			
			@Override
			public void onItemPress(int position) {
			}
		});
		newestList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int pageIndex, int pageSize) {
				loadPaiList(pageIndex, pageSize, false, newestList, newestData, newestAdapter, 0);
			}
			
			@Override
			public void onLoadMore(int pageIndex, int pageSize) {
				loadPaiList(pageIndex, pageSize, false, newestList, newestData, newestAdapter, 0);
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
			
			@Override
			public void onItemPress(int position) {
			}
		});
		hotList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int pageIndex, int pageSize) {
				loadPaiList(pageIndex, pageSize, false, hotList, hotData, hotAdapter, 1);
			}
			
			@Override
			public void onLoadMore(int pageIndex, int pageSize) {
				loadPaiList(pageIndex, pageSize, false, hotList, hotData, hotAdapter, 1);
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
			
			@Override
			public void onItemPress(int position) {
			}
		});
		featuredList.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int pageIndex, int pageSize) {
				loadPaiList(pageIndex, pageSize, false, featuredList, featuredData, featuredAdapter, 2);
			}
			
			@Override
			public void onLoadMore(int pageIndex, int pageSize) {
				loadPaiList(pageIndex, pageSize, false, featuredList, featuredData, featuredAdapter, 2);
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
			@Override
			public void onItemPress(int i) {
				
			}
		});
		tabFactory.showPage(0);
	}
	
	public void initBanner(){
		titleView = ((TextView) findViewById(R.id.base_banner_text_title));
		ImageView backLeft = (ImageView) findViewById(R.id.base_banner_back_left);
		backLeft.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		backLeft.setOnClickListener(this);	
		// With a negative category the method stops here, so the title text and the post button
		// are never set up.
		if (categoryId < 0) {
			return;
		}
		titleView.setText(title);
		TextView right = (TextView) findViewById(R.id.base_banner_text_right);
		Drawable drawable = getResources().getDrawable(R.drawable.jia_white);
		// setCompoundDrawables draws with the drawable's own bounds, so they are set to 18dp
		// square first; without bounds the icon would not appear.
		drawable.setBounds(0, 0, UiUtils.dip2px(this, 18), UiUtils.dip2px(this, 18));
		right.setCompoundDrawables(null, drawable, null, null);
		right.setTextSize(10);
		right.setText("发话题");
		right.setVisibility(View.VISIBLE);
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A logged-in user goes to the upload screen; every category except 1001 also
				// passes paiTypeIndex. Logged-out users are sent to login instead.
				if (UserSession.isLoggedIn()) {// 已登录
					MSCApp.trackEvent("话题_小组_发布话题", "话题_小组_发布话题");
					if (categoryId == 1001) {
						startActivity(new Intent(HotPaiListActivity.this, PaiUpLoad.class));
					} else {
						Intent intent = new Intent(HotPaiListActivity.this, PaiUpLoad.class);
						intent.putExtra("paiTypeIndex", paiTypeIndex);
						startActivity(intent);
					}
				} else {// 未登录
					Intent intent = new Intent(HotPaiListActivity.this,
							LoginActivity.class);
					startActivity(intent);
				}
			}
		});
	}
	
	public void loadPaiList(int pageIndex, int pageSize, final boolean refresh,
			final RefreshListView listView, final ArrayList<PaiItemData> items,
			final PaiListAdapter2 adapter, int pai_tag) {
		if (refresh) {
			showProgress(STATE_LOADING);
		}
		// Logged-out requests pass an empty uid.
		ApiClient.getPaiList(this, pageIndex, pageSize,
				UserSession.isLoggedIn() ? UserSession.getUid() : "",
						pai_tag, categoryId, false, new ResultCallback() {
							@SuppressWarnings({ "unchecked" })
							@Override
							public void onSuccess(Object result) {
								ArrayList<PaiItemData> tempList = (ArrayList<PaiItemData>) result;
								// A null result is handled as failure code -99, so the error
								// message or loadFailed path is used.
								if (tempList == null) {
									onFailure(-99);
								} else {
									if (refresh) {
										dismissProgress();
										// Pinned posts are reloaded only on a progress-showing
										// refresh while the first page is current and the header
										// exists.
										if (HotPaiListActivity.this.tabFactory.getCurrentPage() == 0 && categoryId >= 0 && headerLayout != null) {
											loadTopPais();
										}
									}
									// Page 1 replaces the list. An empty first page shows the
									// empty message and returns before setListCount is updated.
									if (pageIndex == 1) {
										items.clear();
										if (tempList.isEmpty()) {
											adapter.notifyDataSetChanged();
											listView.setPageResult(0,
													"这里还是空的哦~");
											return;
										}
									}
									listView.setListCount(tempList.size());
									// 从大到小删除，避免下标错位
									TreeSet<Integer> removeList = new TreeSet<Integer>(Collections.<Integer>reverseOrder());
									for (int i = 0; i < tempList.size(); i++) {
										tempList.get(i).fix();
										for (int j = 0; j < items.size(); j++) {
											items.get(j).fix();
											if (tempList.get(i).id
													.equals(items.get(j).id)) {
												removeList.add(j);
											}
										}
									}
									if (!removeList.isEmpty()) {
										for (Integer index : removeList) {
											// intValue selects ArrayList.remove(int); passing the
											// Integer would call remove(Object) and search for an
											// element equal to the number.
											items.remove(index.intValue());
										}
									}
									items.addAll(tempList);
									adapter.notifyDataSetChanged();
								}
							}

							@Override
							public void onFailure(int error) {
								if (refresh) {
									dismissProgress();
									listView.setPageResult(0, "加载失败");
								} else {
									listView.loadFailed();
								}
							}
						});
	}
	
	@Override
	public void onSwipeBack() {
		// A swipe-back closes the screen only when the pager's item on touch-down was the first
		// tab.
		int currentTab = tabFactory.getCurrentItemOnDown();
		if (currentTab == 0)
			finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Binds one tab's data and adapter so positions from that list are resolved against the right
	 * data.
	 */
	private class ItemActionListener implements
			RefreshListView.OnItemDoubleClickListener {
		private ArrayList<PaiItemData> items;
		private PaiListAdapter2 adapter;

		public ItemActionListener(ArrayList<PaiItemData> items,
				PaiListAdapter2 adapter) {
			this.items = items;
			this.adapter = adapter;
		}

		@Override
		public boolean onItemLongClick(int i) {
			if (UserSession.isLoggedIn()) {
				// Appending "" turns islike into a string whatever its type, so only an exact "1"
				// counts as already liked; liked posts are skipped.
				if (!"1".equals(items.get(i).islike + "")) {
					if (PaiDetailsActivity.likePai(HotPaiListActivity.this,
							items.get(i).id)) {
						adapter.markLiked(i);
					}
				}
			} else {
				Intent intent = new Intent(HotPaiListActivity.this,
						LoginActivity.class);
				startActivity(intent);
			}
			// Always returns false after handling the long press.
			return false;
		}

		@Override
		public void onItemClick(int position) {
			Intent intent = new Intent(HotPaiListActivity.this,
					PaiDetailsActivity.class);
			intent.putExtra("pai_id", items.get(position).id);
			// The position is stored both in the shared MSCApp map and in pendingDeletePosition
			// before the detail screen starts, so a deletion result can be matched to this row.
			MSCApp.listPositions.put("HotPaiListActivity", position);
			pendingDeletePosition = position;
			startActivityForResult(intent, deleteRequestCode);
		}
	}
	
	private void loadTopPais(){
		// On any tab type other than 3 the header is emptied, unpadded and hidden instead of
		// fetched.
		if (tabType != 3) {
			headerLayout.removeAllViews();
			headerLayout.setPadding(0, 0, 0, 0);
			headerLayout.setVisibility(View.GONE);
			return;
		}
		ApiClient.getTopPaiList(this, String.valueOf(categoryId), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				// Exceptions from the cast or from building rows are printed and dropped; failures
				// are ignored too, so the header keeps whatever it showed before.
				try {
					@SuppressWarnings("unchecked")
					ArrayList<PaiItemData> topPaiList = (ArrayList<PaiItemData>) result;
					showTopPais(topPaiList);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int errorCode) {

			}
		});
	}
	
	private void showTopPais(ArrayList<PaiItemData> data) {
		// An empty or null result returns early and leaves the header unchanged, including hidden
		// if it was hidden.
		if (data == null || data.isEmpty()) {
			return;
		}
		
		headerLayout.setPadding(0, UiUtils.dip2px(this, 15), 0, 0);
		headerLayout.setVisibility(View.VISIBLE);
		// Clearing before adding keeps repeated refreshes from stacking duplicate rows.
		headerLayout.removeAllViews();
		
		for (int i = 0; i < data.size(); i++){
			final PaiItemData item = data.get(i);
			item.fix();
			View topPaiItemView = getLayoutInflater().inflate(R.layout.item_pai_ding_itemview, null);
			TextView topPaiItemViewTipsView = (TextView) topPaiItemView.findViewById(R.id.item_pai_ding_itemview_tip);
			TextView topPaiItemViewNameView = (TextView) topPaiItemView.findViewById(R.id.item_pai_ding_itemview_name);
			topPaiItemViewNameView.setText(item.title);
			// Type "3" is labelled as a vote with partnum; type "2" and every other type use
			// replynum. A count is shown only when it converts to a number above zero, with 0 used
			// when it cannot.
			if (item.type != null && item.type.equals("3")) {
				topPaiItemViewTipsView.setText("投票");
				if (StringUtils.toInt(item.partnum, 0) > 0) {
					((TextView) topPaiItemView.findViewById(R.id.item_pai_ding_itemview_num)).setText(item.partnum + "投票");
				}
			} else if (item.type != null && item.type.equals("2")) {
				topPaiItemViewTipsView.setText("问答");
				if (StringUtils.toInt(item.replynum, 0) > 0) {
					((TextView) topPaiItemView.findViewById(R.id.item_pai_ding_itemview_num)).setText(item.replynum + "评");
				}
			} else {
				topPaiItemViewTipsView.setText("置顶");
				if (StringUtils.toInt(item.replynum, 0) > 0) {
					((TextView) topPaiItemView.findViewById(R.id.item_pai_ding_itemview_num)).setText(item.replynum + "评");
				}
			}
			
			topPaiItemView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Pinned rows open the detail screen without a request code, so a deletion
					// there does not reach onActivityResult.
					Intent intent = new Intent(HotPaiListActivity.this, PaiDetailsActivity.class);
					intent.putExtra("pai_id", item.id);
					startActivity(intent);
				}
			});
			headerLayout.addView(topPaiItemView);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The removal needs RESULT_OK, the matching request code, result data and a true
		// "is_delete_successed" extra.
		if (RESULT_OK == resultCode && requestCode == deleteRequestCode
				&& data != null) {
			if (data.getBooleanExtra("is_delete_successed",
					false)) {
				// The list is chosen by the page current now, which assumes the user is still on
				// the tab where the row was clicked.
				switch (tabFactory.getCurrentPage()) {
				case 0:
					removeDeletedPai(allData, allAdapter);
					break;
				case 1:
					removeDeletedPai(newestData, newestAdapter);
					break;
				case 2:
					removeDeletedPai(hotData, hotAdapter);
					break;
				case 3:
					removeDeletedPai(featuredData, featuredAdapter);
					break;
				default:
					break;
				}
			}
		}
	}
	
	private void removeDeletedPai(ArrayList<PaiItemData> dataSet,
			PaiListAdapter2 adapter) {
		// Removal happens only when pendingDeletePosition is between 0 and the list's last index.
		// A value of -1 or a list that has since shrunk leaves the data untouched.
		if (dataSet != null && dataSet.size() > pendingDeletePosition) {
			if (pendingDeletePosition >= 0 && adapter != null) {
				dataSet.remove(pendingDeletePosition);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
