/*
 * Searches one user's recipes by title across one or two swipeable tabs, each with its own paged
 * list and adapter. When the "uid" extra equals the session uid there are two tabs, favourites
 * then own posts; otherwise there is a single posts tab and the tab strip is hidden. A search
 * action marks the tabs for a fresh load but refreshes only the visible one, and the others load
 * when they are selected. Each tab's list calls loadPage, which posts the keyword and page and
 * then replaces or extends that tab's data.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchMyRecipeActivity extends MscBaseActivity {
	private String userId, username;
	private EditText searchInput;
	private View clearButton;
	private SlidingTabLayout tabLayout;
	private ViewPager viewPager;
	private final List<TabPage> tabPages = new ArrayList<>();
	/**
	 * Reused by every loadPage call and cleared before each request is built, so no parameter from
	 * one tab's request carries into another's.
	 */
	private final HashMap<String, Object> requestParams = new HashMap<>();
	/**
	 * Per-tab state; loading means the next load is a fresh one, which shows the full-screen
	 * spinner and offers a reload on failure. It starts true, is set again by a search action, and
	 * is cleared on the first successful response.
	 */
	private class TabPage {
		private String apiName;
		private int pageIndex;
		private boolean loading;
		private RecyclerViewEx recyclerView;
		private RecipeListSmallPicAdapter adapter;
		public TabPage(String apiName) {
			this.apiName = apiName;
			this.pageIndex = 1;
			this.loading = true;
			recyclerView = new RecyclerViewEx(activity);
			adapter = new RecipeListSmallPicAdapter(activity);
			recyclerView.setAdapter(adapter);
			recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
				// Both callbacks store the page index the list reports and defer to loadPage,
				// which replaces data on page 1 and appends on any other page.
				@Override public void refresh(int pageIndex) {
					TabPage.this.pageIndex = pageIndex;
					loadPage(TabPage.this);
				}
				@Override public void loadMore(int pageIndex) {
					TabPage.this.pageIndex = pageIndex;
					loadPage(TabPage.this);
				}
			});
		}
		/**
		 * Only a tab still flagged as loading is reloaded, so swiping back to a tab already loaded
		 * for the current keyword keeps its results.
		 */
		private void refreshIfNeeded() {
			if (loading) {
				recyclerView.forceRefresh();
			}
		}
	}
	private class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		private String[] titles;
		public TabPagerAdapter() {
			// Same comparison as onCreate, so the number of titles matches the number of pages,
			// two or one. The activity has already finished on an empty uid, so userId is non-null
			// here.
			if (userId.equals(UserSession.getUid())) {
				titles = new String[] { "我收藏的菜谱", "我发布的菜谱", };
			} else {
				titles = new String[] { username + "发布的菜谱", };
			}
		}
		@Override public int getCount() {
			return tabPages.size();
		}
		@Override public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override public CharSequence getPageTitle(int position) {
			// Out-of-range positions fall back to the first title instead of throwing.
			if (position < 0 || position >= titles.length) {
				position = 0;
			}
			return titles[position];
		}
		/**
		 * The same RecyclerViewEx is reused every time a page is instantiated.
		 */
		@Override public Object instantiateItem(ViewGroup container, int position) {
			if (position < 0 || position >= tabPages.size()) {
				position = 0;
			}
			View view = tabPages.get(position).recyclerView;
			// A view can have only one parent, so it is detached from any earlier container before
			// being added again.
			ViewParent viewParent = view.getParent();
			if (viewParent != null) {
				((ViewGroup)viewParent).removeView(view);
			}
			container.addView(view, 0);
			// Returning the view itself as the page key is what makes the identity check in
			// isViewFromObject work.
			return view;
		}
		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(tabPages.get(position).recyclerView);
		}
		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		@Override public void onPageSelected(int position) {
			// With an empty search box a tab switch loads nothing, and the tab stays flagged for
			// loading.
			if (searchInput.getText().length() < 1) {
				return;
			}
			tabPages.get(position).refreshIfNeeded();
		}
		@Override public void onPageScrollStateChanged(int state) {
		}
	}
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userId = getIntent().getStringExtra("uid");
		if (StringUtils.isEmpty(userId)) {
			finish();
			return;
		}
		username = getIntent().getStringExtra("username");
		setContentView(R.layout.activity_searchmyrecipe);
		searchInput = (EditText)findViewById(R.id.activity_searchmyrecipe_input);
		clearButton = findViewById(R.id.activity_searchmyrecipe_input_clear);
		clearButton.setOnClickListener(v->{
			searchInput.setText("");
		});
		searchInput.setOnEditorActionListener((v,actionId,event)->{
			// Accepts the keyboard's search, done or send actions, or a hardware search key press
			// on ACTION_DOWN.
			if (actionId == EditorInfo.IME_ACTION_SEARCH ||actionId == EditorInfo.IME_ACTION_DONE ||actionId == EditorInfo.IME_ACTION_SEND ||(null!=event&&KeyEvent.KEYCODE_SEARCH==event.getKeyCode()&&KeyEvent.ACTION_DOWN==event.getAction())) {
				MscTools.hideKeyboard(searchInput, activity);
				// Index 0 is favourites for the signed-in user and posts otherwise; index 1 exists
				// only in the two-tab case, hence the same uid check.
				tabPages.get(0).loading = true;
				tabPages.get(0).pageIndex = 1;
				if (userId.equals(UserSession.getUid())) {
					tabPages.get(1).loading = true;
					tabPages.get(1).pageIndex = 1;
				}
				tabPages.get(viewPager.getCurrentItem()).refreshIfNeeded();
			}
			// Returning false lets the default editor-action handling run as well.
			return false;
		});
		searchInput.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override public void afterTextChanged(Editable s) {
				if (null == s || s.length() == 0) {
					clearButton.setVisibility(View.GONE);
				} else {
					clearButton.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(R.id.activity_searchmyrecipe_cancel).setOnClickListener(v->{
			finish();
		});
		tabLayout = (SlidingTabLayout)findViewById(R.id.activity_searchmyrecipe_tablayout);
		viewPager = (ViewPager)findViewById(R.id.activity_searchmyrecipe_viewpager);
		// Tab order decides the indexes used elsewhere: favourites is index 0 only for the
		// signed-in user, and posts is always the last tab.
		if (userId.equals(UserSession.getUid())) {
			tabPages.add(new TabPage("recipe_searchMyFavRecipeList"));
		} else {
			tabLayout.setVisibility(View.GONE);
			// The cast requires the pager to sit in a RelativeLayout; the 10dp top margin replaces
			// the space left by the hidden tab strip.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
			params.topMargin = MscTools.dpToPx(activity, 10f);
			viewPager.requestLayout();
			searchInput.setHint("搜索"+username+"的菜谱");
		}
		tabPages.add(new TabPage("recipe_searchMyPostRecipeList"));
		TabPagerAdapter tabPagerAdapter = new TabPagerAdapter();
		viewPager.setAdapter(tabPagerAdapter);
		viewPager.addOnPageChangeListener(tabPagerAdapter);
		tabLayout.setViewPager(viewPager);
		viewPager.setCurrentItem(0);
	}
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Missing result data leaves id null and both counts at 0, and these are still passed to
		// the current tab's adapter.
		if (resultCode == RESULT_OK && requestCode == 3012) {
			int status_count = 0, count = 0;
			String id = null;
			if (data != null) {
				status_count = data.getIntExtra("zan_count", 0);
				count = data.getIntExtra("count", 0);
				id = data.getStringExtra("id");
			}
			TabPage tabPage = tabPages.get(viewPager.getCurrentItem());
			tabPage.adapter.updateItemCounts(id, count, status_count);
		}
	}

	private void loadPage(final TabPage tab) {
		// The keyword is sent untrimmed.
		String keyword = searchInput.getText().toString();
		if (tab.loading) {
			showLoading();
		}
		requestParams.clear();
		requestParams.put("title", keyword);
		requestParams.put("pageindex", tab.pageIndex);
		requestParams.put("pagesize", 20);
		// Only the posts API gets the owner's uid; the favourites request sends only title and
		// paging.
		if ("recipe_searchMyPostRecipeList".equals(tab.apiName)) {
			requestParams.put("uid", userId);
		}
		MscHttp.postMap(activity, tab.apiName, requestParams, new ResponseCallback() {
			@Override public void onSuccess(String response) {
				List<RecipeListModle> recipeListModles = com.alibaba.fastjson.JSON.parseArray(response,RecipeListModle.class);
				if (recipeListModles == null) {
					recipeListModles = new ArrayList<>();
				}
				if (tab.loading) {
					tab.loading = false;
					hideProgress();
				}
				// Counted before null entries are removed, so the end-of-list test uses the raw
				// size: a page of 20 with 2 nulls still counts as 20 and is not treated as the
				// end.
				int originCount = recipeListModles.size();
				MscTools.removeNullElements(recipeListModles);
				if (tab.pageIndex == 1) {
					tab.adapter.replaceData(recipeListModles);
				} else {
					// Drop entries whose id appears again later in the same page
					List<Integer> repeatIndexes = new ArrayList<>();
					// The inner loop stops as soon as index i has been recorded, because
					// repeatCount was taken before it, so each index is stored at most once. The
					// last copy of an id is kept: ids [a, b, a] record index 0 and leave [b, a].
					// Items already shown from earlier pages are not compared.
					for (int i=0; i<recipeListModles.size()-1; i++) {
						int repeatCount = repeatIndexes.size();
						for (int j=i+1; j<recipeListModles.size() && repeatCount == repeatIndexes.size(); j++) {
							if (recipeListModles.get(i).id.equals(recipeListModles.get(j).id)) {
								repeatIndexes.add(i);
							}
						}
					}
					if (repeatIndexes.size() > 0) {
						// Removing from the highest index down keeps the lower recorded indexes
						// valid, and intValue() selects remove(int) rather than remove(Object).
						for (int i = repeatIndexes.size() - 1; i>=0; i--) {
							recipeListModles.remove(repeatIndexes.get(i).intValue());
						}
					}
					tab.adapter.addData(recipeListModles);
				}
				// The second argument is true only when the server sent an empty page.
				tab.recyclerView.finishRefreshAndLoad(true, originCount == 0);
			}
			@Override public void onFailure(String msg, int code) {
				if (tab.loading) {
					// A failed fresh load shows a reload view that retries the same tab; a failed
					// refresh or load-more only ends the list's indicator as failed.
					showReload(v -> loadPage(tab));
				} else {
					tab.recyclerView.finishRefreshAndLoad(false, false);
				}
			}
		});
	}
	/**
	 * Returns false without launching when there is no activity or no uid. Request code 3012 is
	 * the same code onActivityResult acts on.
	 */
	public static boolean start(Activity activity, String uid, String username) {
		if (activity == null) {
			return false;
		}
		if (StringUtils.isEmpty(uid)) {
			return false;
		}
		Intent intent = new Intent(activity, SearchMyRecipeActivity.class);
		intent.putExtra("uid", uid);
		intent.putExtra("username", username);
		activity.startActivityForResult(intent, 3012);
		return true;
	}
}
