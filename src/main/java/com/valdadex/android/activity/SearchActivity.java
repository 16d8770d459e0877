/*
 * Runs the search screen, which has a text box, hot-search tags, a saved history list and a
 * six-tab pager where each page shows one result category. Typing puts the pages into live mode
 * (searchMode 2), in which each tab lists keyword suggestions from the server. Submitting, or
 * tapping a tag, a history row or a suggestion, puts them into result mode (searchMode 1), in
 * which each tab pages through results 20 at a time. setSearchMode swaps every page's adapter
 * between the lazily built suggestion and result adapters from getTabAdapter, and the fromHistory
 * flag tells the text watcher which mode a programmatic setText should enter. History is stored as
 * JSON in private shared preferences and read back when the screen starts.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.flexbox.FlexboxLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.IngredientListAdapter;
import com.valdadex.android.adapter.MenuListAdapter;
import com.valdadex.android.adapter.MofangSmallPicListAdapter;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.adapter.SearchTipKeywordAdapter;
import com.valdadex.android.adapter.UserListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.HotSearchModle;
import com.valdadex.android.modle.IngredientListModle;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.modle.MofangListModle;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.modle.SearchRecipeHeaderModle;
import com.valdadex.android.modle.UserListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.KeyboardLayout;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 搜索
 */
public class SearchActivity extends MscBaseActivity {
	private EditText searchInput;                    // 搜索关键词
	private View clearButton;                        // 清除关键词按钮
	private FlexboxLayout flexLayout;                // 热搜关键词集
	private RecyclerView historyRecycler;            // 搜索历史
	private View historyTitle;                       // 搜索历史标题

	private SlidingTabLayout tabLayout;              // 各种分类
	private ViewPager viewPager;
	
	private LinearLayout historyClearLayout;         // 搜索历史清除按钮
	/**
	 * HistoryAdapter is built over this same list object, so every change made here must be
	 * followed by notifyDataSetChanged to show up.
	 */
	private List<HotSearchModle> historyList;        // 搜索历史列表
	private HistoryAdapter historyAdapter;
	private KeyboardLayout keyboardLayout;           // 键盘控制

	// 标签的间距
	private int tagSpacing;

	/**
	 * setSearchMode returns early when the mode is unchanged, so starting at 0 means the first
	 * switch to 1 or 2 always installs adapters on every page.
	 */
	private int searchMode = 0; // 0: 初始;1: 正式搜索(加载结果列表);2: 实时搜索(显示匹配关键词)

	private boolean[] pageLoaded = { true, true, true, true, true, true };// 各分类页的加载标识
	/**
	 * The text watcher sets this back to false after reading it once, so it affects only the next
	 * text change.
	 */
	private boolean fromHistory = false;// 由程序设置输入内容时为true,使输入框的监听进入正式搜索模式

	/**
	 * Server type keys in tab order: index i matches page i in pages and the i-th tab title set in
	 * initViews, which lets the editor action map the current tab to a type.
	 */
	private String[] typeKeys = new String[] { "recipe", "ingredient", "pai", "mofang", "collect", "user" };

	/**
	 * Only initViews posts to this handler, sending an empty message with a 500 ms delay when no
	 * keyword was passed in, so the keyboard is requested half a second after the screen starts.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {// 延迟弹出键盘
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			MscTools.showKeyboard(searchInput, activity);
		}
	};

	// 各分类的列表页
	private List<RecyclerViewEx> pages = new ArrayList<>();
	/**
	 * initPages creates each of these and adds them to pages in the same order as typeKeys.
	 */
	private RecyclerViewEx recipeList, ingredientList, paiList, mofangList, collectList, userList;

	// 列表适配器
	private RecipeListSmallPicAdapter recipeAdapter;
	/**
	 * These result adapters stay null until getTabAdapter builds them on the first switch into
	 * result mode, which is why onActivityResult checks each one for null.
	 */
	private IngredientListAdapter ingredientAdapter;
	private PaiListAdapter paiAdapter;
	private MofangSmallPicListAdapter mofangAdapter;
	private MenuListAdapter menuAdapter;
	private UserListAdapter userAdapter;

	// 菜谱列表头 - 搜索词结果
	private RecyclerView recipeHeaderRecycler;
	/**
	 * Set only when the recipe header shows topics (see showRecipeHeader), and forwarded activity
	 * results like the page adapters.
	 */
	private MofangSmallPicListAdapter headerMofangAdapter;

	// 实时搜索 - 关键词
	private SearchTipKeywordAdapter recipeTipAdapter, ingredientTipAdapter, paiTipAdapter, mofangTipAdapter, collectTipAdapter, userTipAdapter;

	/**
	 * One map reused by every request method; each loader clears it before filling it.
	 */
	private HashMap<String, Object> params = new HashMap<>();
	
	// 关闭当前界面
	@Override
	public void onClick(View v) {
		// Only the cancel view is handled here; any other click routed to this method does
		// nothing.
		if (v.getId() == R.id.activity_search_cancle) {
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// initViews must run before loadHotWords, because the hot-word callback adds tags to
		// flexLayout, which initViews looks up.
		initViews();
		loadHotWords();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to each adapter that has been built, and request code 3012 is
		// then handled here for the recipe list.
		if (mofangAdapter != null) {
			mofangAdapter.onActivityResult(requestCode, resultCode, data);
		}
		if (paiAdapter != null) {
			paiAdapter.onActivityResult(requestCode, resultCode, data);
		}
		if (headerMofangAdapter != null) {
			headerMofangAdapter.onActivityResult(requestCode, resultCode, data);
		}
		if (menuAdapter != null) {
			menuAdapter.handleActivityResult(requestCode, resultCode, data);
		}

		// Only a successful 3012 result updates counts; if no data comes back, updateItemCounts
		// receives a null id and 0 for both counts.
		if (recipeAdapter != null && Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case 3012: {
					int commentCount = 0,zanCount=0;
					String currentID=null;
					if (data != null) {
						zanCount = data.getIntExtra("zan_count", 0);
						commentCount = data.getIntExtra("count", 0);
						currentID=data.getStringExtra("id");
					}
					recipeAdapter.updateItemCounts(currentID,commentCount,zanCount);
					break;
				}
				default:
					break;
			}
		}
	}

	// 创建热搜的标签
	private View createTag(final String tagValue, final String type) {
		// Spacing comes from tagSpacing, which showHotTags sets before building any tag. If
		// tagSpacing is 30 px, each tag gets a 30 px top and left margin and 30/15/30/15 px
		// padding (left, top, right, bottom).
		TextView tagTV = new TextView(activity);
		FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = layoutParams.leftMargin = tagSpacing;
		tagTV.setLayoutParams(layoutParams);
		tagTV.setPadding(tagSpacing, tagSpacing / 2, tagSpacing, tagSpacing / 2);// 设置间隔的内边距
		tagTV.setBackgroundResource(R.drawable.border_red_radius);
		tagTV.setSelected(true);
		tagTV.setTextColor(0xff777777);
		tagTV.setTextSize(14);
		tagTV.setGravity(Gravity.CENTER);
		tagTV.setText(tagValue);
		// A tap runs the same search path as a history row, using the tag's own type to choose the
		// tab.
		tagTV.setOnClickListener((view)-> {
			// 跳转至指定界面，并加载数据
			searchKeyword(tagValue, type);
		});
		return tagTV;
	}

	// 启动当前界面
	public static boolean start(Context activity) {
		// Returns false and starts nothing when no context is given; otherwise the screen opens on
		// tab 0 with no keyword.
		if (activity == null) {
			return false;
		}
		Intent intent = new Intent(activity, SearchActivity.class);
		activity.startActivity(intent);
		return true;
	}
	
	// 启动当前界面,并显示指定界面
	public static boolean startAtTab(Context activity, int index) {
		// If the index extra falls outside 0..5, initViews resets it to 0.
		if (activity == null) {
			return false;
		}
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra("index", index);
		activity.startActivity(intent);
		return true;
	}

	// 启动当前界面,并搜索指点内容
	public static boolean startWithKeyword(Context activity, int index, String keyword) {
		// With a non-empty key, initViews sets fromHistory before filling the input, so the screen
		// opens directly in result mode on that tab.
		if (activity == null) {
			return false;
		}
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.putExtra("index", index);
		intent.putExtra("key", keyword);
		activity.startActivity(intent);
		return true;
	}

	// 加载当前页
	private void loadPage(final int page, final String type) {
		// The keyword is read from the input when the call runs, so a later page uses whatever
		// text is current. Page 1 of recipes also reloads the header above the list.
		final String key = searchInput.getText().toString().trim();
		if (page == 1 && type.equals("recipe")) {
			// 加载菜谱的列表头(食材/专题)
			loadRecipeHeader(key);
		}
		params.clear();
		// The user endpoint is sent no type field.
		if (!type.equals("user")) {
			params.put("type", type);
		}
		params.put("pageindex", page);
		params.put("pagesize", 20);
		params.put("keyword", key);

		// Users are searched by name on their own endpoint; every other type goes through the
		// hot-search endpoint with its type.
		MscHttp.postMap(activity, type.equals("user") ? "search_getUserListByName" : "search_mobileHotSearch", params, new ResponseCallback() {
	 
			@Override
			public void onSuccess(String responseString) {
				if (type.equals("recipe")) {
					List<RecipeListModle> resultArray = JSON.parseArray(responseString, RecipeListModle.class);
					// A null parse result is treated as an empty page, so page 1 clears the list
					// and paging stops.
					if (resultArray == null) {
						resultArray = new ArrayList<>();
					}
					// Page 1 replaces the list and later pages append to it.
					if (page == 1) {
						recipeAdapter.replaceData(resultArray);
					} else {
						recipeAdapter.addData(resultArray);
					}
					// A page shorter than the 20 requested tells the list there is nothing more to
					// load; for example, 7 results end paging, while exactly 20 allow another
					// load.
					recipeList.finishRefreshAndLoad(true, resultArray.size() < 20);
				} else if (type.equals("ingredient")) {
					List<IngredientListModle> resultArray = JSON.parseArray(responseString, IngredientListModle.class);
					if (resultArray == null) {
						resultArray = new ArrayList<>();
					}
					if (page == 1) {
						ingredientAdapter.replaceData(resultArray);
					} else {
						ingredientAdapter.addData(resultArray);
					}
					ingredientList.finishRefreshAndLoad(true, resultArray.size() < 20);
				} else if (type.equals("pai")) {
					List<PaiListModle> resultArray = JSON.parseArray(responseString, PaiListModle.class);
					if (resultArray == null) {
						resultArray = new ArrayList<>();
					}
					if (page == 1) {
						paiAdapter.replaceData(resultArray);
					} else {
						paiAdapter.addData(resultArray);
					}
					paiList.finishRefreshAndLoad(true, resultArray.size() < 20);
				} else if (type.equals("mofang")) {
					List<MofangListModle> resultArray = JSON.parseArray(responseString, MofangListModle.class);

					if (resultArray == null) {
						resultArray = new ArrayList<>();
					}
					if (page == 1) {
						mofangAdapter.replaceData(resultArray);
					} else {
						mofangAdapter.addData(resultArray);
					}
					mofangList.finishRefreshAndLoad(true, resultArray.size() < 20);
				} else if (type.equals("collect")) {
					List<MenuListModle> resultArray = JSON.parseArray(responseString, MenuListModle.class);
					if (resultArray == null) {
						resultArray = new ArrayList<>();
					}
					if (page == 1) {
						menuAdapter.replaceData(resultArray);
					} else {
						menuAdapter.addData(resultArray);
					}
					collectList.finishRefreshAndLoad(true, resultArray.size() < 20);
				} else if (type.equals("user")) {
					List<UserListModle> resultArray = JSON.parseArray(responseString, UserListModle.class);
					if (resultArray == null) {
						resultArray = new ArrayList<>();
					}
					if (page == 1) {
						userAdapter.replaceData(resultArray);
					} else {
						userAdapter.addData(resultArray);
					}
					userList.finishRefreshAndLoad(true, resultArray.size() < 20);
				}
			}

			@Override
			public void onFailure(String error_msg, int code) {
				// On failure only the refresh state is ended, with false; the data already in the
				// adapter is left as it was.
				if (type.equals("recipe")) {
					recipeList.finishRefresh(false);
				} else if (type.equals("ingredient")) {
					ingredientList.finishRefresh(false);
				} else if (type.equals("pai")) {
					paiList.finishRefresh(false);
				} else if (type.equals("mofang")) {
					mofangList.finishRefresh(false);
				} else if (type.equals("collect")) {
					collectList.finishRefresh(false);
				} else if (type.equals("user")) {
					userList.finishRefresh(false);
				}
			}
		});
	}

	// 加载实时搜索的匹配关键词
	private void loadMatchKeywords(final int index, final String type) {
		// The typed keyword is shown as the only suggestion at once, before any request, so it can
		// be tapped even if the server returns nothing.
		final String key = searchInput.getText().toString().trim();
		List<String> keyTips = new ArrayList<>();
		keyTips.add(key);
		getTabAdapter(true, type).replaceData(keyTips);
		if (type.equals("user")) {// 会员不做匹配查询
			// For users the single typed keyword stays the whole suggestion list.
			pageLoaded[index] = false;
			return;
		}
		params.clear();
		params.put("type", type);
		params.put("keyword", key);
		MscHttp.postMap(activity, "search_getMatchKeyWord", params, new ResponseCallback() {

			@Override
			public void onSuccess(String responseString) {
				pageLoaded[index] = false;
				List<String> resultArray = JSON.parseArray(responseString, String.class);
				if (resultArray != null) {
					// The keyword is moved to the front: if the server already returned it, its
					// first copy is removed. For example, a server list [a, key, b] becomes [key,
					// a, b].
					if (resultArray.contains(key)) {// 移除重复的
						resultArray.remove(key);
					}
					resultArray.add(0, key);
					getTabAdapter(true, type).replaceData(resultArray);
				}
			}

			// On failure the tab keeps the single typed-keyword suggestion.
			@Override
			public void onFailure(String error_msg, int code) {
			}
		});
	}

	// 根据列表类型获取数据适配器
	private BaseQuickAdapter getTabAdapter(boolean isTip, String type) {
		// Each adapter is built on its first request and the same instance is returned after that.
		// Tip adapters are SearchTipKeywordAdapter instances bound to a listener that carries the
		// tab's type. An unknown type returns null.
		if (isTip) {
			if (type.equals("recipe")) {
				return recipeTipAdapter == null?(recipeTipAdapter = new SearchTipKeywordAdapter(new KeywordClickListener("recipe"))):recipeTipAdapter;
			} else if (type.equals("ingredient")) {
				return ingredientTipAdapter == null?(ingredientTipAdapter = new SearchTipKeywordAdapter(new KeywordClickListener("ingredient"))):ingredientTipAdapter;
			} else if (type.equals("pai")) {
				return paiTipAdapter == null?(paiTipAdapter = new SearchTipKeywordAdapter(new KeywordClickListener("pai"))):paiTipAdapter;
			} else if (type.equals("mofang")) {
				return mofangTipAdapter == null?(mofangTipAdapter = new SearchTipKeywordAdapter(new KeywordClickListener("mofang"))):mofangTipAdapter;
			} else if (type.equals("collect")) {
				return collectTipAdapter == null?(collectTipAdapter = new SearchTipKeywordAdapter(new KeywordClickListener("collect"))):collectTipAdapter;
			} else if (type.equals("user")) {
				return userTipAdapter == null?(userTipAdapter = new SearchTipKeywordAdapter(new KeywordClickListener("user"))):userTipAdapter;
			}
		} else {
			if (type.equals("recipe")) {
				// The recipe adapter is built together with its header: a FrameLayout that wraps
				// recipeHeaderRecycler. recipeHeaderRecycler stays null until this runs, which is
				// why loadRecipeHeader checks it.
				if (recipeAdapter == null) {
					recipeAdapter = new RecipeListSmallPicAdapter(activity);
					recipeHeaderRecycler = new RecyclerView(activity);
					LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
					recipeHeaderRecycler.setLayoutManager(linearLayoutManager);
					// Nested scrolling is turned off so the header list scrolls along with the
					// outer result list.
					recipeHeaderRecycler.setNestedScrollingEnabled(false);
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					FrameLayout frameLayout = new FrameLayout(this);
					frameLayout.addView(recipeHeaderRecycler, layoutParams);
					frameLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					recipeAdapter.addHeaderView(frameLayout);
				}
				return recipeAdapter;
			} else if (type.equals("ingredient")) {
				return ingredientAdapter == null?(ingredientAdapter = new IngredientListAdapter(activity)):ingredientAdapter;
			} else if (type.equals("pai")) {
				return paiAdapter == null?(paiAdapter = new PaiListAdapter(activity)):paiAdapter;
			} else if (type.equals("mofang")) {
				return mofangAdapter == null?(mofangAdapter = new MofangSmallPicListAdapter(activity)):mofangAdapter;
			} else if (type.equals("collect")) {
				return menuAdapter == null?(menuAdapter = new MenuListAdapter(activity)):menuAdapter;
			} else if (type.equals("user")) {
				return userAdapter == null?(userAdapter = new UserListAdapter(activity)):userAdapter;
			}
		}
		return null;
	}

	// 实时搜索关键词列表item点击监听
	private class KeywordClickListener implements BaseQuickAdapter.OnItemClickListener{
		/**
		 * Despite its name, this holds the tab's type key; onItemClick passes the clicked
		 * suggestion text as the keyword and this value as the type.
		 */
		private String keyword;
		public KeywordClickListener(String keyword){
			this.keyword = keyword;
		}
		@Override
		public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
			searchKeyword(quickAdapter.getItem(position).toString(),keyword);
		}
	}
	// 显示菜谱的列表头
	private void showRecipeHeader(SearchRecipeHeaderModle header) {
		// Ingredients take priority when both are present, and topics are used only when
		// ingredients are null. A new adapter is built on each call, so any earlier
		// headerMofangAdapter is replaced.
		BaseQuickAdapter adapter;
		if (header.ingredient != null) {
			IngredientListAdapter final_adapter = new IngredientListAdapter(activity);
			final_adapter.setShowTitleTip(true);
			final_adapter.addData(header.ingredient);
			adapter = final_adapter;
			recipeHeaderRecycler.setAdapter(adapter);
		} else if (header.mofang != null) {
			headerMofangAdapter = new MofangSmallPicListAdapter(activity);
			headerMofangAdapter.setTitleTipHidden(true);
			headerMofangAdapter.addData(header.mofang);
			adapter = headerMofangAdapter;
			recipeHeaderRecycler.setAdapter(adapter);
		}
		// loadRecipeHeader hides the header before each request, so the header for a previous
		// keyword is not left showing, and it stays hidden if the new reply has neither part.
		recipeHeaderRecycler.setVisibility(View.VISIBLE);
	}

	private void showHotTags(List<HotSearchModle> datas) {
		// tagSpacing must be set before createTag runs, because createTag reads it for margins and
		// padding. Tags are appended, so each call adds to any tags already present.
		tagSpacing = MscTools.dip2px(activity, 10);
		for (HotSearchModle s : datas) {
			View tagView = createTag(s.key, s.type);
			flexLayout.addView(tagView);
		}
	}

	// 跳转到指定界面，并加载数据
	private void searchKeyword(String key, String type) {
		// With a non-empty type, the pager jumps to that tab and the key/type pair is saved to
		// history; an empty type skips both steps and only fills the input. Setting fromHistory
		// before setText makes the watcher enter result mode rather than show suggestions.
		if (!StringUtils.isEmpty(type)) {
			if (type.equals("recipe")) {
				viewPager.setCurrentItem(0);
			} else if (type.equals("ingredient")) {
				viewPager.setCurrentItem(1);
			} else if (type.equals("pai")) {
				viewPager.setCurrentItem(2);
			} else if (type.equals("mofang")) {
				viewPager.setCurrentItem(3);
			} else if (type.equals("collect")) {
				viewPager.setCurrentItem(4);
			} else if (type.equals("user")) {
				viewPager.setCurrentItem(5);
			}
			addHistory(key, type);
		}
		MscTools.hideKeyboard(searchInput,activity);
		fromHistory = true;
		searchInput.setText(key);
		searchInput.setSelection(key.length());
	}

	// 设置搜索模式,1: 正式搜索;2: 实时搜索,切换时修改刷新设置并替换各列表的适配器
	private void setSearchMode(int newMode) {
		// Nothing happens when the mode is unchanged, so repeated keystrokes in live mode do not
		// reinstall adapters. Mode 1 turns on pull-to-refresh and load-more and installs result
		// adapters; mode 2 turns both off and installs suggestion adapters.
		if (newMode == searchMode) {
			return;
		}
		searchMode = newMode;
		recipeList.get_refreshLayout().setEnableRefresh(searchMode == 1);
		recipeList.get_refreshLayout().setEnableLoadMore(searchMode == 1);
		recipeList.setAdapter(getTabAdapter(searchMode == 2, "recipe"));

		ingredientList.get_refreshLayout().setEnableRefresh(searchMode == 1);
		ingredientList.get_refreshLayout().setEnableLoadMore(searchMode == 1);
		ingredientList.setAdapter(getTabAdapter(searchMode == 2, "ingredient"));

		paiList.get_refreshLayout().setEnableRefresh(searchMode == 1);
		paiList.get_refreshLayout().setEnableLoadMore(searchMode == 1);
		paiList.setAdapter(getTabAdapter(searchMode == 2, "pai"));

		mofangList.get_refreshLayout().setEnableRefresh(searchMode == 1);
		mofangList.get_refreshLayout().setEnableLoadMore(searchMode == 1);
		mofangList.setAdapter(getTabAdapter(searchMode == 2, "mofang"));

		collectList.get_refreshLayout().setEnableRefresh(searchMode == 1);
		collectList.get_refreshLayout().setEnableLoadMore(searchMode == 1);
		collectList.setAdapter(getTabAdapter(searchMode == 2, "collect"));

		userList.get_refreshLayout().setEnableRefresh(searchMode == 1);
		userList.get_refreshLayout().setEnableLoadMore(searchMode == 1);
		userList.setAdapter(getTabAdapter(searchMode == 2, "user"));
	}

	// 加载菜谱的列表头
	private void loadRecipeHeader(String key) {
		// recipeHeaderRecycler is null until the recipe result adapter exists, so this hide step
		// is skipped on the very first header load.
		if (recipeHeaderRecycler != null) {
			recipeHeaderRecycler.setVisibility(View.GONE);
		}
		params.clear();
		params.put("keyword", key);
		MscHttp.postMap(activity, "search_searchMofangIngredientView", params, new ResponseCallback() {
			@Override
			public void onSuccess(String responseString) {
				SearchRecipeHeaderModle resultObject = JSON.parseObject(responseString, SearchRecipeHeaderModle.class);
				// The header is shown only when the reply has ingredients or topics; otherwise it
				// stays hidden from the step above.
				if (resultObject != null && (resultObject.ingredient != null || resultObject.mofang != null)) {
					showRecipeHeader(resultObject);
				}
			}

			@Override
			public void onFailure(String error_msg, int code) {
			}
		});
	}

	// 添加历史记录
	private void addHistory(String key, String type) {
		// When the first entry arrives, the footer and title are shown, because loadHistory hides
		// them for an empty list.
		if (historyList.isEmpty()) {
			historyClearLayout.setVisibility(View.VISIBLE);
			historyTitle.setVisibility(View.VISIBLE);
		}
		HotSearchModle history = new HotSearchModle(key, type);
		// Entries match by toString(), so a repeated key/type pair is moved to the front instead
		// of being duplicated.
		int indexToRepeat = -1;
		if (historyList.size() > 0) {
			for (int i = 0; i < historyList.size(); i++) {
				if (history.toString().equals(historyList.get(i).toString())) {
					indexToRepeat = i;
					break;
				}
			}
			if (indexToRepeat >= 0) {
				historyList.remove(indexToRepeat);
			}
			// Entries beyond the first 20 are dropped before the new one is prepended; for
			// example, 25 kept entries become 20, then 21 with the new one.
			if (historyList.size() > 20) {
				historyList.subList(20, historyList.size()).clear();
			}
		}
		historyList.add(0, history);
		historyAdapter.notifyDataSetChanged();
		SharedPreferences.Editor editor = getSharedPreferences("searchHistory", Context.MODE_PRIVATE).edit();
		// Saved in full on every search, as a JSON array read back by loadHistory.
		editor.putString("historyJson", JSON.toJSONString(historyList));
		// apply() commits the edit in the background without blocking the UI thread.
		editor.apply();
	}

	// 清除搜索历史
	private void clearHistory() {
		// The shared list is cleared in place, so the history adapter sees the change. The empty
		// string stored below is what loadHistory treats as no history.
		historyList.clear();
		historyAdapter.notifyDataSetChanged();

		historyClearLayout.setVisibility(View.GONE);
		historyTitle.setVisibility(View.GONE);

		SharedPreferences.Editor editor = getSharedPreferences("searchHistory", Context.MODE_PRIVATE).edit();
		editor.putString("historyJson", "");
		editor.apply();
	}

	// 读取并显示搜索历史
	private void loadHistory() {
		SharedPreferences contents = getSharedPreferences("searchHistory", Context.MODE_PRIVATE);
		// An empty stored value or a null parse result leaves an empty list. The adapter must be
		// built after historyList is assigned, because its constructor takes that list as its
		// data, and initHistoryFooter needs the adapter to attach the footer.
		String itemsHistory = contents.getString("historyJson", "");

		if (!StringUtils.isEmpty(itemsHistory)) {
			historyList = JSON.parseArray(itemsHistory, HotSearchModle.class);
		}
		if (historyList == null) {// 搜索历史
			historyList = new ArrayList<>();
		}
		historyAdapter = new HistoryAdapter();
		initHistoryFooter();
		historyClearLayout.setVisibility(historyList.isEmpty() ? View.GONE : View.VISIBLE);
		historyTitle.setVisibility(historyList.isEmpty() ? View.GONE : View.VISIBLE);
		historyRecycler.setAdapter(historyAdapter);
	}

	// 创建各分类的列表页并设置刷新监听
	private void initPages() {
		// On every page, refresh loads suggestions in live mode and page results otherwise, while
		// load-more always loads results.
		recipeList = new RecyclerViewEx(activity);
		ingredientList = new RecyclerViewEx(activity);
		paiList = new RecyclerViewEx(activity);
		mofangList = new RecyclerViewEx(activity);
		collectList = new RecyclerViewEx(activity);
		userList = new RecyclerViewEx(activity);

		pages.add(recipeList);
		pages.add(ingredientList);
		pages.add(paiList);
		pages.add(mofangList);
		pages.add(collectList);
		pages.add(userList);

		recipeList.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void refresh(int pageIndex) {
				if (searchMode == 2) {
					loadMatchKeywords(0, "recipe");
				} else {
					loadPage(pageIndex, "recipe");
				}

			}

			@Override
			public void loadMore(int pageIndex) {
				loadPage(pageIndex, "recipe");
			}
		});
		ingredientList.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void refresh(int pageIndex) {
				if (searchMode == 2) {
					loadMatchKeywords(0, "ingredient");
				} else {
					loadPage(pageIndex, "ingredient");
				}

			}

			@Override
			public void loadMore(int pageIndex) {
				loadPage(pageIndex, "ingredient");
			}
		});

		paiList.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void refresh(int pageIndex) {
				if (searchMode == 2) {
					loadMatchKeywords(0, "pai");
				} else {
					loadPage(pageIndex, "pai");
				}

			}

			@Override
			public void loadMore(int pageIndex) {
				loadPage(pageIndex, "pai");
			}
		});

		mofangList.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void refresh(int pageIndex) {
				if (searchMode == 2) {
					loadMatchKeywords(0, "mofang");
				} else {
					loadPage(pageIndex, "mofang");
				}

			}

			@Override
			public void loadMore(int pageIndex) {
				loadPage(pageIndex, "mofang");
			}
		});

		collectList.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void refresh(int pageIndex) {
				if (searchMode == 2) {
					loadMatchKeywords(0, "collect");
				} else {
					loadPage(pageIndex, "collect");
				}

			}

			@Override
			public void loadMore(int pageIndex) {
				loadPage(pageIndex, "collect");
			}
		});

		userList.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void refresh(int pageIndex) {
				if (searchMode == 2) {
					loadMatchKeywords(0, "user");
				} else {
					loadPage(pageIndex, "user");
				}

			}

			@Override
			public void loadMore(int pageIndex) {
				loadPage(pageIndex, "user");
			}
		});
	}

	/**
	 * Serves the six prebuilt pages instead of creating views; any position outside 0..5 falls
	 * back to page 0.
	 */
	private class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			if (position < 0 || position >= pages.size()) {
				position = 0;
			}
			View view = pages.get(position);
			// A page may still be attached from an earlier instantiateItem call, so it is detached
			// first, because adding a view that already has a parent throws.
			ViewParent viewParent = view.getParent();
			if (viewParent != null) {
				ViewGroup element = (ViewGroup) viewParent;
				element.removeView(view);
			}
			container.addView(view, 0);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// While the pager is visible, which happens only when the input holds text, selecting
			// a tab calls that page's forceRefresh for the current text and mode.
			if (viewPager.getVisibility() == View.VISIBLE) {
				pages.get(position).forceRefresh();
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}

	// 初始化界面
	private void initViews() {
		historyTitle = findViewById(R.id.activity_search_history_title);
		tabLayout = findViewById(R.id.activity_search_tablayout);
		viewPager = findViewById(R.id.activity_search_viewpager);
		// With six pages, a limit of 6 keeps every page attached, so none is destroyed while
		// switching tabs.
		viewPager.setOffscreenPageLimit(6);
		initPages();
		TabPagerAdapter pagerAdapter = new TabPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(pagerAdapter);
		// Titles follow the order of typeKeys and pages.
		tabLayout.setViewPager(viewPager, new String[] { "菜谱", "食材", "笔记", "专题", "菜单", "会员" });

		flexLayout = findViewById(R.id.activity_search_flexlayout);
		historyRecycler = findViewById(R.id.activity_search_history_recyclerview);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		historyRecycler.setLayoutManager(linearLayoutManager);
		historyRecycler.setNestedScrollingEnabled(false);
		searchInput = findViewById(R.id.activity_search_input);
		clearButton = findViewById(R.id.activity_search_input_clear);
		// Clearing the text fires the watcher's empty branch, which hides the pager and this
		// button.
		clearButton.setOnClickListener((view) -> searchInput.setText(""));

		searchInput.setOnEditorActionListener((view, actionId, event) -> {
			// Search, Done, Send, or a hardware search key going down all submit. Submitting does
			// nothing while the pager is hidden (empty input); otherwise it forces result mode,
			// refreshes the current tab and records the trimmed text under that tab's type.
			// Returning false lets the default editor action run as well.
			if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEND || event != null && KeyEvent.KEYCODE_SEARCH == event.getKeyCode() && event.getAction() == KeyEvent.ACTION_DOWN) {
				if (viewPager.getVisibility() == View.VISIBLE) {
					MscTools.hideKeyboard(searchInput,activity);
					setSearchMode(1);
					pageLoaded[0] = true;
					pageLoaded[1] = true;
					pageLoaded[2] = true;
					pageLoaded[3] = true;
					pageLoaded[4] = true;
					pageLoaded[5] = true;
					pages.get(viewPager.getCurrentItem()).forceRefresh();
					addHistory(searchInput.getText().toString().trim(), typeKeys[viewPager.getCurrentItem()]);
				}
			}
			return false;
		});

		searchInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Non-empty text shows the pager: code-set text enters result mode, while typed
				// text enters live suggestions.
				if (s != null && s.length() != 0) {
					clearButton.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.VISIBLE);
					setSearchMode(fromHistory ? 1 : 2);
					fromHistory = false;
					pageLoaded[0] = true;
					pageLoaded[1] = true;
					pageLoaded[2] = true;
					pageLoaded[3] = true;
					pageLoaded[4] = true;
					pageLoaded[5] = true;
					pages.get(viewPager.getCurrentItem()).forceRefresh();
				} else {
					// Empty text only hides the pager; the mode and adapters stay as they were
					// until the next non-empty text.
					clearButton.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
				}
			}
		});

		keyboardLayout = findViewById(R.id.activity_search_rootview);
		// The cursor is shown only while the keyboard is up.
		keyboardLayout.setOnkbdStateListener((state) -> {
			if (state == KeyboardLayout.KEYBOARD_STATE_SHOW) {// 键盘弹出
				searchInput.setCursorVisible(true);
			} else if (state == KeyboardLayout.KEYBOARD_STATE_HIDE) {// 键盘隐藏
				searchInput.setCursorVisible(false);
			}
		});
		// An out-of-range index, for example 9, falls back to tab 0.
		int defaultIndex = getIntent().getIntExtra("index", 0);
		if (defaultIndex < 0 || defaultIndex >= pages.size()) {
			defaultIndex = 0;
		}
		viewPager.setCurrentItem(defaultIndex);
		// History loads after the pager is ready; a passed key is set last, which fires the
		// watcher in result mode.
		loadHistory();
		String key = getIntent().getStringExtra("key");
		if (StringUtils.isEmpty(key)) {
			handler.sendEmptyMessageDelayed(1, 500);
		} else {
			// The keyboard is not requested on this path, so the cursor stays hidden.
			searchInput.setCursorVisible(false);
			fromHistory = true;
			searchInput.setText(key);
		}
	}

	// 加载热搜词
	private void loadHotWords() {
		params.clear();
		MscHttp.postKeyed(activity, "https://static.foodsite.example/app/api/hotsearchword.json", "search_getHotWord", new ResponseCallback() {
			@Override
			public void onSuccess(String responseString) {
				// An empty or null reply leaves the tag area unchanged.
				List<HotSearchModle> hotSearchModles = JSON.parseArray(responseString, HotSearchModle.class);
				if (hotSearchModles != null && hotSearchModles.size() > 0) {
					showHotTags(hotSearchModles);
				}
			}

			@Override
			public void onFailure(String error_msg, int code) {
			}
		});
	}

	// 创建搜索历史列表底部的清除按钮
	private void initHistoryFooter() {
		// Built once from loadHistory and attached as the history adapter's footer; addHistory and
		// clearHistory toggle its visibility, and both the icon and the label clear the history.
		historyClearLayout = new LinearLayout(activity);
		historyClearLayout.setGravity(Gravity.RIGHT);
		historyClearLayout.setOrientation(LinearLayout.HORIZONTAL);
		historyClearLayout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView image = new ImageView(activity);
		// This local params hides the request-map field inside this method; it only sizes the 20
		// dp icon.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MscTools.dip2px(activity, 20), MscTools.dip2px(activity, 20));
		params.gravity = Gravity.CENTER_VERTICAL;
		image.setLayoutParams(params);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setImageResource(R.drawable.delete_history_popmenu);
		historyClearLayout.addView(image);

		TextView textView = new TextView(activity);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER_VERTICAL;
		textView.setLayoutParams(params1);
		int padding = MscTools.dip2px(activity, 16);
		textView.setPadding(padding / 3, padding, padding, padding);
		textView.setTextColor(0xff777777);
		textView.setTextSize(14);
		textView.setText("清除历史");

		textView.setOnClickListener((view) -> {
			clearHistory();
		});

		image.setOnClickListener((view) -> {
			clearHistory();
		});

		historyClearLayout.addView(textView);
		historyAdapter.addFooterView(historyClearLayout);
	}

	@Override
	protected void onDestroy() {
		// The keyboard is hidden before the activity is torn down.
		MscTools.hideKeyboard(searchInput,activity);
		super.onDestroy();
	}

	// 搜索历史列表适配器
	private class HistoryAdapter extends BaseQuickAdapter<HotSearchModle, BaseViewHolder> {

		/**
		 * The activity's historyList is the adapter's data, so it must be built after loadHistory
		 * assigns that list.
		 */
		public HistoryAdapter() {
			super(R.layout.item_search_history, SearchActivity.this.historyList);
			setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
					// A tap reruns that search with its stored type, which also moves the entry to
					// the front of history.
					SearchActivity.this.searchKeyword(getItem(position).key, getItem(position).type);
				}
			});
		}

		@Override
		protected void convert(BaseViewHolder helper, HotSearchModle item) {
			helper.setText(R.id.item_search_history_key, item.key);
			helper.setText(R.id.item_search_history_type, item.getTypeName());

		}
	}

}
