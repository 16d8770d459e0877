/*
 * Shows a topic feed screen with four swipeable tabs (topic, newest, hot, essence), each a
 * RefreshListView held in a ViewPager. Only the topic list carries a header, which holds a banner
 * pager, pinned posts, pending posts and category shortcuts. initView builds every view and loads
 * the first topic page. Later tab changes go through TabPagerAdapter.onPageSelected to switchTab,
 * which loads each tab's first page only once. Pull-to-refresh and load-more are routed by the
 * pager's current item to one of four load methods. Each load method fills that tab's shared item
 * list and notifies its adapter, and a page-1 topic load also reloads the header.
 */
package com.solvalor.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.HotPaiListActivity;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.activity.PaiListVoteActivity;
import com.solvalor.activity.PaiUpLoad;
import com.solvalor.activity.PaiuploadChooseType;
import com.solvalor.activity.SearchActivity;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.bean.Admagic_home;
import com.solvalor.bean.PaiItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.ViewPagerEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainPaiFragment extends BaseFragment implements CenterBroadcastReceiver.ReceiveListener, RefreshListView.OnRefreshListener, ViewPagerEx.ItemListener{

	/**
	 * Tab labels; the selected tab is drawn at 18sp and the others at 14sp.
	 */
	private TextView tabTopic, tabNewest, tabHot, tabEssence;
	/**
	 * Banner pager inside the topic header; this fragment builds its pages in createView and
	 * handles its callbacks.
	 */
	private ViewPagerEx adPager = null;
	private ViewPager mainPager = null;
	
	/**
	 * Container that showTopList rebuilds with one row per pinned post.
	 */
	private LinearLayout topLayout;
	/**
	 * Non-scrolling list inside the header; showPendingList gives it a fresh adapter each time.
	 */
	private RefreshListView pendingListView;
	private PaiListAdapter2 pendingAdapter;
	private TextView adTitleView;
	
	private RefreshListView topicListView, newestListView, hotListView, essenceListView;
	private PaiListAdapter2 topicAdapter, newestAdapter, hotAdapter, essenceAdapter;
	
	/**
	 * Receives the post id that PaiItemListener.onItemClick puts in msg.obj and opens
	 * PaiDetailsActivity with it as "pai_id". It is created with the no-argument Handler
	 * constructor, so messages run on the Looper of the thread that built the fragment.
	 */
	Handler detailHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			Intent intent = new Intent(getActivity(), PaiDetailsActivity.class);
			intent.putExtra("pai_id", (String)msg.obj);
			startActivity(intent);
		}
	};

	/**
	 * Index 0 to 3 of the tab now highlighted. It starts at 0 to match the topic tab being set to
	 * 18sp in initViews.
	 */
	private int currentTab;
	private TabPagerAdapter tabAdapter;
	/**
	 * The order of this list fixes which list sits at each pager position: 0 topic, 1 newest, 2
	 * hot, 3 essence. refreshCurrentPage, onRefresh, onLoadMore and switchTab all assume this
	 * order.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();
	
	private View headerView;
	/**
	 * Analytics names indexed by pager position. Entry 0 is never sent, because onPageSelected
	 * logs only positions 1 to 3.
	 */
	private String[] tabStatNames = new String[]{
		"",
		"话题_导航_最新",
		"话题_导航_热门",
		"话题_导航_精华",
	};
	
	/**
	 * Shows or hides the whole root view with the menu visibility. On hide it also removes the
	 * scroll-to-top control of every list. Each list is null-checked because this can be called
	 * before initViews has created them.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
			if (!menuVisible) {
				if (topicListView != null) {
					topicListView.hideScrollToTop();
				}
				if (newestListView != null) {
					newestListView.hideScrollToTop();
				}
				if (hotListView != null) {
					hotListView.hideScrollToTop();
				}
				if (essenceListView != null) {
					essenceListView.hideScrollToTop();
				}
			}
		}
	}
	
	/**
	 * Scrolls the visible tab's list to the top, then reloads page 1 with 20 items through
	 * onRefresh. onRefresh dispatches on the same current item, so the list that is scrolled is
	 * also the one that is reloaded. mainPager must already be set by initViews.
	 */
	public void refreshCurrentPage() {
		if(mainPager.getCurrentItem() == 0){
			scrollToTop(topicListView);
		} else if(mainPager.getCurrentItem() == 1){
			scrollToTop(newestListView);
		} else if(mainPager.getCurrentItem() == 2){
			scrollToTop(hotListView);
		} else if(mainPager.getCurrentItem() == 3){
			scrollToTop(essenceListView);
		}
		
		onRefresh(1, 20);
	}
	
	@Override
	public void onClick(View view) {
		// Handles the search icon, the publish button and the four tab labels. Publishing requires
		// a login, and otherwise opens LoginActivity. A tab click only moves the pager; the
		// highlight and loading follow from onPageSelected.
		switch (view.getId()) {
		case R.id.lay_user_fragment_rootview_left_image:
			MSCApp.onEvent("话题_搜索图标","话题");
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			intent.putExtra("searchType", 2);
			startActivity(intent);
			
			break;
		case R.id.lay_user_fragment_rootview_right_text:
			if(UserSession.isLogin()){
				MSCApp.onEvent("话题_发布话题","话题_发布话题");
				startActivity(new Intent(getActivity(), PaiUpLoad.class));
			}else{
				Intent intent2 = new Intent(getActivity(), LoginActivity.class);
		    	startActivity(intent2);
			}
			break;
		case R.id.lay_user_fragment_rootview_tab00:
			mainPager.setCurrentItem(0);
			break;
		case R.id.lay_user_fragment_rootview_tab01:
			mainPager.setCurrentItem(1);
			break;
		case R.id.lay_user_fragment_rootview_tab02:
			mainPager.setCurrentItem(2);
			break;	
		case R.id.lay_user_fragment_rootview_tab03:
			mainPager.setCurrentItem(3);
			break;
		}
	}

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		// Views are built before global data is refreshed; initViews also starts the first topic
		// page load.
		initViews(view);
		initData();
		
	}

	@Override
	public int getLayoutId() {
		return R.layout.lay_user_fragment_rootview;
	}
	
	/**
	 * Also called from onAction whenever the registered broadcast arrives.
	 */
	private void initData() {
		ApiClient.refreshGlobalData(getActivity());	
	}

	/**
	 * True while the banner and pinned posts have not been loaded yet. It
	 * is passed to getPaiHeader and cleared after the first non-empty header response, so later
	 * page-1 reloads only refresh the pending list.
	 */
	private boolean bannerFirstLoad = true;
	/**
	 * One flag per tab, true until that tab's first non-null list response. While true, a load
	 * shows the full-screen loading state, and a failure shows a retry state instead of the list's
	 * own loadFailed footer.
	 */
	private boolean topicFirstLoad = true, newestFirstLoad = true, 
			hotFirstLoad = true, essenceFirstLoad = true;

	/**
	 * The load methods clear and append to these same list objects, then notify the adapters they
	 * were given to. PaiItemListener reads them by row index.
	 */
	private ArrayList<PaiItemData> topicItems = new ArrayList<PaiItemData>(), 
			newestItems = new ArrayList<PaiItemData>(), 
			hotItems = new ArrayList<PaiItemData>(), 
			essenceItems = new ArrayList<PaiItemData>();
	private void initViews(View view) {
		
		//设置最左边和最右边的
		
		//最左边图片
    	view.findViewById(R.id.lay_user_fragment_rootview_left_image).setVisibility(View.VISIBLE);
    	// The left image opens search; see onClick.
    	view.findViewById(R.id.lay_user_fragment_rootview_left_image).setOnClickListener(this);
		//最右边文字  
    	TextView rightTextButton = (TextView) view.findViewById(R.id.lay_user_fragment_rootview_right_text);
		// setCompoundDrawables uses the drawable's bounds as given, so they are set to an 18dp
		// square first, or the icon would not be sized.
		Drawable drawable = getResources().getDrawable(R.drawable.jia_white);
		drawable.setBounds(0, 0, UiUtils.dip2px(getActivity(),18f), UiUtils.dip2px(getActivity(),18f));
		rightTextButton.setCompoundDrawables(null, drawable, null, null);//只放上面
    	rightTextButton.setOnClickListener(this);
    	rightTextButton.setText("发话题");
    	rightTextButton.setVisibility(View.VISIBLE);
    	
    	
		//设置其他的
		
    	view.findViewById(R.id.lay_user_fragment_rootview_tab00_lay).setVisibility(View.VISIBLE);
		// Makes the tab row visible and wires all four labels to onClick.
		tabTopic = (TextView)view.findViewById(R.id.lay_user_fragment_rootview_tab00);
		tabNewest = (TextView)view.findViewById(R.id.lay_user_fragment_rootview_tab01);
		tabHot = (TextView)view.findViewById(R.id.lay_user_fragment_rootview_tab02);
		tabEssence = (TextView)view.findViewById(R.id.lay_user_fragment_rootview_tab03);
		
		tabTopic.setText("话题");
		tabNewest.setText("最新");
		tabHot.setText("热门");
		tabEssence.setText("精华");
		
		tabTopic.setOnClickListener(this);
		tabNewest.setOnClickListener(this);
		tabHot.setOnClickListener(this);
		tabEssence.setOnClickListener(this);
		
		// Initial sizes mark tab 0 as selected, matching currentTab's default.
		tabTopic.setTextSize(18f);
		tabNewest.setTextSize(14f);
		tabHot.setTextSize(14f);
		tabEssence.setTextSize(14f);
		
		mainPager = (ViewPager)view.findViewById(R.id.lay_user_fragment_rootview_viewpager);
		
		// All four lists share createListView's setup, including this fragment as their refresh
		// listener.
		topicListView = createListView();
		newestListView = createListView();
		hotListView = createListView();
		essenceListView = createListView();
		
		pageViews.clear();
		pageViews.add(topicListView);
		pageViews.add(newestListView);
		pageViews.add(hotListView);
		pageViews.add(essenceListView);
		
		tabAdapter = new TabPagerAdapter();
		// With four pages and a limit of 5, the pager keeps every list attached, so destroyItem is
		// not reached during normal swiping.
		mainPager.setOffscreenPageLimit(5);
		mainPager.setAdapter(tabAdapter);
		// The same object supplies pages and receives page-change events.
		mainPager.setOnPageChangeListener(tabAdapter);
		
		// The header is inflated without a parent, and its child views are looked up from it
		// before it is attached.
		headerView = getActivity().getLayoutInflater().inflate(R.layout.header_paiclassify, null);
		//头
		topLayout = (LinearLayout) headerView.findViewById(R.id.paiclassify_header_ding_lay);
		pendingListView = (RefreshListView) headerView.findViewById(R.id.paiclassify_header_pend_listview);
		adPager = (ViewPagerEx) headerView.findViewById(R.id.paiclassify_header_viewpager);
		adTitleView = (TextView) headerView.findViewById(R.id.paiclassify_header_viewpager_title);
		// Banner height is 21/64 of the screen width; for example, 1080 px wide gives 22680 / 64 =
		// 354 px. createView requests images at the same size.
		adPager.getLayoutParams().height = screenWidth * 21 / 64;
		adPager.requestLayout();
		adPager.setViewPagerExListener(this);
		adPager.setInterceptTouchEvent(mainPager);
		
		// Five category shortcuts. The first two open PaiListVoteActivity, the second with type
		// "2". The third and fourth open HotPaiListActivity with entries 0 and 2 of
		// PaiuploadChooseType's id and name arrays. The fifth opens PaiuploadChooseType with its
		// list flag.
		headerView.findViewById(R.id.paiclassify_header_image01).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MSCApp.onEvent("话题_小组列表_1","话题");
				startActivity(new Intent(getActivity(), PaiListVoteActivity.class));
				
			}
		});
		headerView.findViewById(R.id.paiclassify_header_image02).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MSCApp.onEvent("话题_小组列表_2","话题");
				Intent intent = new Intent(getActivity(), PaiListVoteActivity.class);
				intent.putExtra("type", "2");
				startActivity(intent);
				
			}
		});
		headerView.findViewById(R.id.paiclassify_header_image03).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MSCApp.onEvent("话题_小组列表_3","话题");
				Intent intent = new Intent(getActivity(), HotPaiListActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("cid", PaiuploadChooseType.CATEGORY_IDS[0]);
				intent.putExtra("index", 0);
				intent.putExtra("title", PaiuploadChooseType.CATEGORY_NAMES[0]);
				startActivity(intent);
			}
		});
		headerView.findViewById(R.id.paiclassify_header_image04).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MSCApp.onEvent("话题_小组列表_4","话题");
				Intent intent = new Intent(getActivity(), HotPaiListActivity.class);
				intent.putExtra("type", 0);
				intent.putExtra("cid", PaiuploadChooseType.CATEGORY_IDS[2]);
				intent.putExtra("index", 2);
				intent.putExtra("title", PaiuploadChooseType.CATEGORY_NAMES[2]);
				startActivity(intent);
			}
		});
		headerView.findViewById(R.id.paiclassify_header_image05).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MSCApp.onEvent("话题_小组列表_5","话题");
				Intent intent = new Intent(getActivity(), PaiuploadChooseType.class);
				intent.putExtra("_is_show_list", true);
				startActivity(intent);
			}
		});
		
		
		// The header view is wrapped in a FrameLayout before being added as the topic list's
		// header.
		FrameLayout headerLayout = new FrameLayout(getActivity());
		headerLayout.addView(headerView);
		topicListView.addHeaderView(headerLayout);

		// Every feed adapter gets the same flags and double-click handling. Only the topic adapter
		// is given list type 1, which PaiItemListener later switches to 2 before a like.
		topicAdapter = new PaiListAdapter2(this,topicItems, false, false, true, true);
		topicAdapter.setListType(1);
		topicAdapter.setDoubleClickEnabled(true);
		
		newestAdapter = new PaiListAdapter2(this,newestItems, false, false, true, true);
		newestAdapter.setDoubleClickEnabled(true);
		
		hotAdapter = new PaiListAdapter2(this,hotItems, false, false, true, true);
		hotAdapter.setDoubleClickEnabled(true);
		
		essenceAdapter = new PaiListAdapter2(this,essenceItems, false, false, true, true);
		essenceAdapter.setDoubleClickEnabled(true);

		topicListView.setAdapter(topicAdapter);
		newestListView.setAdapter(newestAdapter);
		hotListView.setAdapter(hotAdapter);
		essenceListView.setAdapter(essenceAdapter);
		// Each listener is told its tab index, so it knows which item list and adapter a row
		// belongs to.
		topicListView.setOnItemDoubleClickListener(new PaiItemListener(0));
		newestListView.setOnItemDoubleClickListener(new PaiItemListener(1));
		hotListView.setOnItemDoubleClickListener(new PaiItemListener(2));
		essenceListView.setOnItemDoubleClickListener(new PaiItemListener(3));
		
		// The topic tab is loaded here directly, because switchTab returns early for index 0 while
		// currentTab is still 0.
		loadTopicPage(1, 20);
		
		// Registers for broadcast action 0; onAction reacts by refreshing global data.
		CenterBroadcastReceiver.getInstance().register(0, this);
		
	}
	@Override
	public void onAction(int action, Intent intent) {
		// The action and intent are ignored; any delivery triggers initData.
		initData();
	}
	
	/**
	 * Builds a feed list with no dividers and a transparent selector that fills its page.
	 * Double-click handling is turned on, and this fragment receives its refresh and load-more
	 * calls.
	 */
	private RefreshListView createListView() {
		RefreshListView listView = new RefreshListView(getActivity());
		listView.setDivider(null);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setSelector(android.R.color.transparent);
		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setOnRefreshListener(this);
		listView.setDoubleClick(true);
		return listView;
	}
	
	/**
	 * Ignores indexes outside 0 to 3 and repeats of the current tab. Otherwise it clears any state
	 * view, loads page 1 of the new tab if it has never loaded, and hides the old tab's
	 * scroll-to-top control. currentTab is updated last because the hiding step reads the old
	 * value. Example: moving from 0 to 2 before hot has loaded calls loadHotPage(1, 20), hides
	 * topic's control, enlarges the hot label and sets currentTab to 2.
	 */
	private void switchTab(int index) {
		if (index < 0 || index > 3) {
			return;
		}
		if (index == currentTab) {
			return;
		}
		
		hideStateViews();
		
		if (index == 0 && topicFirstLoad) {
			loadTopicPage(1, 20);
		}
		if (index == 1 && newestFirstLoad) {
			loadNewestPage(1, 20);
		}
		if (index == 2 && hotFirstLoad) {
			loadHotPage(1, 20);
		}
		if (index == 3 && essenceFirstLoad) {
			loadEssencePage(1, 20);
		}
		
		if (currentTab == 0) {
			topicListView.hideScrollToTop();
		}
		if (currentTab == 1) {
			newestListView.hideScrollToTop();
		}
		if (currentTab == 2) {
			hotListView.hideScrollToTop();
		}
		if (currentTab == 3) {
			essenceListView.hideScrollToTop();
		}
		
		tabTopic.setTextSize(index == 0 ? 18f : 14f);
		tabNewest.setTextSize(index == 1 ? 18f : 14f);
		tabHot.setTextSize(index == 2 ? 18f : 14f);
		tabEssence.setTextSize(index == 3 ? 18f : 14f);
		
		currentTab = index;
	}

	/**
	 * Requests the header data; bannerFirstLoad tells the request whether banner and pinned data
	 * are still needed. Failures are ignored silently, and any exception while reading the result
	 * is printed and swallowed.
	 */
	private void loadHeader() {
		ApiClient.getPaiHeader(getActivity(), bannerFirstLoad, new ResultCallback() {

			@Override
			public void onSuccess(Object result) {
				try {
					// The topic list's refresh state is completed first, before the result is
					// checked, so an empty or bad response still ends the refresh indicator.
					topicListView.refreshComplete();//这个加载失败不提示重试。
					HashMap<String, Object> map = (HashMap<String, Object>)result;
					if (map != null && !map.isEmpty()) {
						// Banner and pinned posts are applied only on the first non-empty
						// response. The flag is cleared even if both lists in it were empty, so
						// they are not requested again.
						if (bannerFirstLoad) {
							ArrayList<Admagic_home> admagic_homes = (ArrayList<Admagic_home>)map.get("advert_getMscAdMagicList");
							ArrayList<PaiItemData> pinnedItemDatas = (ArrayList<PaiItemData>)map.get("pai_getGlobalTopPaiList");
							if (pinnedItemDatas != null && !pinnedItemDatas.isEmpty()) {
								showTopList(pinnedItemDatas);
							}
							if (admagic_homes != null && !admagic_homes.isEmpty()) {
								adPager.loadData(admagic_homes, 5000, true);
							}
							bannerFirstLoad = false;
						}
						// The pending list is redrawn on every non-empty response. If the pending
						// list in it is missing or empty, the rows from the last call stay shown.
						ArrayList<PaiItemData> pendingItems = (ArrayList<PaiItemData>)map.get("pai_getPendingPaiList");
						if (pendingItems != null && !pendingItems.isEmpty()) {
							showPendingList(pendingItems);
						}
					}
				} catch (ClassCastException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode) {
			}});
	}
	
	/**
	 * The list's header and footer are removed and scrolling is turned off, so it sits inside the
	 * topic header as a fixed block of compact rows. Row clicks read the items list captured here.
	 * Because the header was removed, the click position maps directly to an index in it.
	 */
	private void showPendingList(final ArrayList<PaiItemData> items) {
		pendingListView.setVisibility(View.VISIBLE);
		pendingListView.removeHeader();
		pendingListView.removeFooter();
		pendingListView.setScrollAble(false);
		pendingAdapter = new PaiListAdapter2(this, items, false, false, false, false);
		pendingAdapter.setCompact(true);
		pendingAdapter.setShowDivider(false);
		pendingListView.setAdapter(pendingAdapter);
		pendingListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(getActivity(), PaiDetailsActivity.class);
	        	intent.putExtra("pai_id", items.get(position).id);
	        	startActivity(intent);
			}
		});
	}

	/**
	 * Loads one page of the topic tab; a logged-out user is sent as an empty user id. Each tab
	 * differs in the list kind argument: 3 here, 0 newest, 1 hot, 2 essence.
	 */
	private void loadTopicPage(final int pageIndex, final int pageSize) {
		String userId = UserSession.isLogin() ? UserSession.getUid() : "";
		if (topicFirstLoad) {
			showState(1);
		}
		
		ApiClient.getPaiList(getActivity(), pageIndex, pageSize, userId, 3, 1001, false, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				List<PaiItemData> items = (ArrayList<PaiItemData>)(result);
				// A null result is handled exactly like a network failure, using -99 as the
				// status.
				if (items == null) {
					onFailure(-99);
					return;
				}
				
				if (topicFirstLoad) {
					hideStateViews();
					topicFirstLoad = false;
				}
				
				// Page 1 replaces the list and also reloads the header; other pages append.
				// Example: page 1 with 20 items gives 20 rows, then page 2 with 7 gives 27.
				// setListCount receives the size of this page only, here 7, not the total.
				if (pageIndex == 1) {
					loadHeader();
					topicItems.clear();
				}
				topicItems.addAll(items);
				topicAdapter.notifyDataSetChanged();
				topicListView.setListCount(items.size());
			}

			@Override
			public void onFailure(int statusCode) {
				// Before the first success, a failure shows a retry state that reloads the same
				// page and size. Afterwards the rows already loaded stay, and the list shows its
				// own failure.
				if (topicFirstLoad) {
					setState(2, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideStateViews();
							loadTopicPage(pageIndex, pageSize);
						}
					});
				} else {
					hideStateViews();
					topicAdapter.notifyDataSetChanged();
					topicListView.loadFailed();
				}
			}
		});
	}
	
	/**
	 * Same flow as loadTopicPage with list kind 0, but it never touches the header.
	 */
	private void loadNewestPage(final int pageIndex, final int pageSize) {
		String userId = UserSession.isLogin() ? UserSession.getUid() : "";
		if (newestFirstLoad) {
			showState(1);
		}
		
		ApiClient.getPaiList(getActivity(), pageIndex, pageSize, userId, 0, 1001, false, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				List<PaiItemData> items = (ArrayList<PaiItemData>)(result);
				if (items == null) {
					onFailure(-99);
					return;
				}
				
				if (newestFirstLoad) {
					hideStateViews();
					newestFirstLoad = false;
				}
				
				if (pageIndex == 1) {
					newestItems.clear();
				}
				newestItems.addAll(items);
				newestAdapter.notifyDataSetChanged();
				newestListView.setListCount(items.size());
			}

			@Override
			public void onFailure(int statusCode) {
				if (newestFirstLoad) {
					setState(2, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideStateViews();
							loadNewestPage(pageIndex, pageSize);
						}
					});
				} else {
					hideStateViews();
					newestAdapter.notifyDataSetChanged();
					newestListView.loadFailed();
				}
			}
		});
	}

	/**
	 * Same flow as loadNewestPage, for the hot tab with list kind 1.
	 */
	private void loadHotPage(final int pageIndex, final int pageSize) {
		String userId = UserSession.isLogin() ? UserSession.getUid() : "";
		if (hotFirstLoad) {
			showState(1);
		}
		
		ApiClient.getPaiList(getActivity(), pageIndex, pageSize, userId, 1, 1001, false, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				List<PaiItemData> items = (ArrayList<PaiItemData>)(result);
				if (items == null) {
					onFailure(-99);
					return;
				}
				
				if (hotFirstLoad) {
					hideStateViews();
					hotFirstLoad = false;
				}
				
				if (pageIndex == 1) {
					hotItems.clear();
				}
				hotItems.addAll(items);
				hotAdapter.notifyDataSetChanged();
				hotListView.setListCount(items.size());
			}

			@Override
			public void onFailure(int statusCode) {
				if (hotFirstLoad) {
					setState(2, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideStateViews();
							loadHotPage(pageIndex, pageSize);
						}
					});
				} else {
					hideStateViews();
					hotAdapter.notifyDataSetChanged();
					hotListView.loadFailed();
				}
			}
		});
	}

	/**
	 * Same flow as loadNewestPage, for the essence tab with list kind 2.
	 */
	private void loadEssencePage(final int pageIndex, final int pageSize) {
		String userId = UserSession.isLogin() ? UserSession.getUid() : "";
		if (essenceFirstLoad) {
			showState(1);
		}
		
		ApiClient.getPaiList(getActivity(), pageIndex, pageSize, userId, 2, 1001, false, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				List<PaiItemData> items = (ArrayList<PaiItemData>)(result);
				if (items == null) {
					onFailure(-99);
					return;
				}
				
				if (essenceFirstLoad) {
					hideStateViews();
					essenceFirstLoad = false;
				}
				
				if (pageIndex == 1) {
					essenceItems.clear();
				}
				essenceItems.addAll(items);
				essenceAdapter.notifyDataSetChanged();
				essenceListView.setListCount(items.size());
			}

			@Override
			public void onFailure(int statusCode) {
				if (essenceFirstLoad) {
					setState(2, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							hideStateViews();
							loadEssencePage(pageIndex, pageSize);
						}
					});
				} else {
					hideStateViews();
					essenceAdapter.notifyDataSetChanged();
					essenceListView.loadFailed();
				}
			}
		});
	}
	
	/**
	 * The position field is the tab index given at construction. The method parameters of the same
	 * name are row indexes; this.position picks the tab and the bare name picks the row.
	 */
	class PaiItemListener implements RefreshListView.OnItemDoubleClickListener{
		
		private int position;
		
		public PaiItemListener(int position) {
			this.position=position;
		}
		
		@Override
		public boolean onItemLongClick(int position) {
			// Liking requires a login, and otherwise opens LoginActivity. For the topic tab the
			// adapter's list type is set to 2 before the like. The method always returns false.
			if(UserSession.isLogin()){
				switch (this.position) {
				case 0:
					topicAdapter.setListType(2);
					markLiked(topicItems, topicAdapter, position);
					break;
				case 1:
					markLiked(newestItems, newestAdapter, position);
					break;
				case 2:
					markLiked(hotItems, hotAdapter, position);
					break;
				case 3:
					markLiked(essenceItems, essenceAdapter, position);
					break;
				default:
					break;
				}	
			}else{
				Intent intent2 = new Intent(getActivity(), LoginActivity.class);
		    	startActivity(intent2);
			}
			return false;
		}
		@Override
		public void onItemClick(int position) {
			// paiId stays empty only for a tab index outside 0 to 3. The id is delivered through
			// detailHandler, which opens the details screen.
			String paiId = "";
			switch (this.position) {
			case 0:
				paiId=topicItems.get(position).id;
				break;
			case 1:
				paiId=newestItems.get(position).id;
				break;
			case 2:
				paiId=hotItems.get(position).id;
				break;
			case 3:
				paiId=essenceItems.get(position).id;
				break;
			default:
				break;
			}
			Message message = detailHandler.obtainMessage();
			message.obj = paiId;
			detailHandler.sendMessage(message);
			
		}
		
	}
	
	@Override
	public void onRefresh(int pageIndex, int pageSize) {
		switch (mainPager.getCurrentItem()) {
		case 0:
			loadTopicPage(pageIndex, pageSize);
			break;
		case 1:
			loadNewestPage(pageIndex, pageSize);
			break;
		case 2:
			loadHotPage(pageIndex, pageSize);
			break;
		case 3:
			loadEssencePage(pageIndex, pageSize);
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoadMore(int pageIndex, int pageSize) {
		switch (mainPager.getCurrentItem()) {
		case 0:
			loadTopicPage(pageIndex, pageSize);
			break;
		case 1:
			loadNewestPage(pageIndex, pageSize);
			break;
		case 2:
			loadHotPage(pageIndex, pageSize);
			break;
		case 3:
			loadEssencePage(pageIndex, pageSize);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the four lists in pageViews as pager pages and turns page selections into switchTab
	 * calls.
	 */
	private class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// An out-of-range position falls back to page 0. A view that already has a parent is
			// detached first, because a View can belong to only one parent.
			if (position < 0 || position >= pageViews.size()) {
				position = 0;
			}
			View view = pageViews.get(position);
			ViewParent parent = view.getParent();
			if (parent != null) {
				ViewGroup vg = (ViewGroup) parent;
				vg.removeView(view);
			}
			// The returned object is the view itself, which isViewFromObject relies on by
			// comparing identity.
			container.addView(view, 0);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pageViews.get(position));
		}

		@Override
		public void onPageSelected(int arg0) {
			// Only positions 1 to 3 are logged, since tabStatNames[0] is empty. switchTab runs for
			// every selection, including position 0.
			if (arg0 > 0 && arg0 < 4) {
				MSCApp.onEvent(tabStatNames[arg0], tabStatNames[arg0]);
			}
			switchTab(arg0);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
	}

	//用于点赞的方法
	private  void markLiked(ArrayList<PaiItemData> items,PaiListAdapter2 adapter, int position){
		// "" + islike turns the field into text whatever its type, so a null field becomes "null"
		// and counts as not liked. A like is sent only when the value is not "1". The adapter
		// marks the row only when likePai returns true.
		if(!"1".equals("" + items.get(position).islike)){
			if(PaiDetailsActivity.likePai(getActivity(), items.get(position).id)) {
				adapter.setLiked(position);
           }
		}
	}

	@Override
	public View createView(Object item) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		ImageView view = new ImageView(getActivity());
		view.setLayoutParams(params);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		view.setBackgroundColor(0xFFF2F2F2);
		GlideHelper.loadImage(this, ((Admagic_home)item).pic640, view, screenWidth, screenWidth * 21 / 64, GlideHelper.CropType.centerCrop, 0.1f);
		return view;
	}

	@Override
	public void onItemSelected(int position, Object item) {
		// Shows the selected banner item's subject under the banner.
		adTitleView.setText(((Admagic_home)item).subject);
	}

	@Override
	public void onItemClick(int position, Object item) {
		// Analytics uses a 1-based slot number, so the first banner logs "话题_幻灯_1". The item is
		// then handed to AdNavigator.open.
		MSCApp.onEvent("话题_幻灯_" + (position + 1), "话题_幻灯");
		AdNavigator.open(getActivity(), (Admagic_home)item);
	}

	@Override
	public void onItemPress(int position) {
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onResume() {
		// Redraws each feed's rows from its current item list. Each adapter is null-checked
		// because adapters exist only after initViews.
		super.onResume();
		if (topicAdapter != null) {
			topicAdapter.notifyDataSetChanged();
		}
		if (newestAdapter != null) {
			newestAdapter.notifyDataSetChanged();
		}
		if (hotAdapter != null) {
			hotAdapter.notifyDataSetChanged();
		}
		if (essenceAdapter != null) {
			essenceAdapter.notifyDataSetChanged();
		}
	}
	
	
	private void showTopList(ArrayList<PaiItemData> result) {
		// Returns early on null or empty input, so the existing pinned rows are cleared and
		// rebuilt only when there is something to show.
		if(result==null || result.isEmpty())return;
		
		topLayout.removeAllViews();
		for (int i = 0; i < result.size(); i++) {
			final PaiItemData item = result.get(i);
			item.fix();
			View view = getActivity().getLayoutInflater().inflate(R.layout.item_pai_ding_itemview, null);
			TextView itemTip = (TextView) view.findViewById(R.id.item_pai_ding_itemview_tip);
			TextView itemTitle = (TextView) view.findViewById(R.id.item_pai_ding_itemview_name);
			itemTitle.setText(item.title);
			// Type "3" is labelled as a vote and shows partnum; type "2" as a Q&A and others as
			// pinned, both showing replynum. A count is written only when StringUtils.toInt with
			// default 0 returns more than 0. Otherwise the count view keeps the layout's own text.
			if(item.type != null && item.type.equals("3")){
				itemTip.setText("投票");
				if(StringUtils.toInt(item.partnum,0)>0){
					TextView itemTips = (TextView) view.findViewById(R.id.item_pai_ding_itemview_num);
					itemTips.setText(item.partnum+"投票");
				}
			}else if(item.type != null && item.type.equals("2")){
				itemTip.setText("问答");
				if(StringUtils.toInt(item.replynum,0)>0){
					TextView itemTips = (TextView) view.findViewById(R.id.item_pai_ding_itemview_num);
					itemTips.setText(item.replynum+"评");
				}
			}else{
				itemTip.setText("置顶");
				if(StringUtils.toInt(item.replynum,0)>0){
					TextView itemTips = (TextView) view.findViewById(R.id.item_pai_ding_itemview_num);
					itemTips.setText(item.replynum+"评");
				}
			}
			// The tag colour is set after the type branch, so every label type gets the same red.
			itemTip.setTextColor(0xFFFF6767);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PaiDetailsActivity.class);
		        	intent.putExtra("pai_id", item.id);
		        	startActivity(intent);
				}
			});
			topLayout.addView(view);
		}
		// The container is made visible only after all rows are added.
		topLayout.setVisibility(View.VISIBLE);
	}
	
}
