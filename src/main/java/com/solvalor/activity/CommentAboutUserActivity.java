/*
 * Lets the user pick one user from three tabbed lists and returns that user's uid and user_name as
 * the activity result before finishing. The tabs are recent contacts (with a search box), users
 * being followed and followers. Each tab is a RefreshListView whose SearchUserAdapter wraps one of
 * the ArrayList fields, and the loaders refill those same lists through ApiClient callbacks. Page
 * 1 clears a list and later pages append to it, and null or uid-less entries are pruned after each
 * fill. Typing in the search box swaps the recent list for the search list and filters recent
 * users locally after a 500ms pause, while pressing Enter runs a server search by name.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.SearchUserAdapter;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentAboutUserActivity extends BaseActivity
{
	private EditText searchEditText;
	private ImageView clearButton;
	private RefreshListView searchListView;
	private SearchUserAdapter searchAdapter;
	private RefreshListView recentListView;
	private SearchUserAdapter recentAdapter;
	private RefreshListView followingListView;
	private RefreshListView followerListView;
	private SearchUserAdapter followingAdapter;
	private SearchUserAdapter followerAdapter;

	/**
	 * Shown on the recent tab and also the only source that searchLocalUsers filters, so local
	 * search only finds users already loaded here.
	 */
	private ArrayList<UserInfoData> recentUsers = new ArrayList<UserInfoData>();
	/**
	 * Message code used by searchHandler for the typing debounce; one code lets each keystroke
	 * cancel the pending message.
	 */
	private int searchMessageWhat = 1;
	/**
	 * Updated by onTextChanged and read by afterTextChanged and by the server search in
	 * searchUsers; searchLocalUsers reads the edit text instead.
	 */
	private CharSequence keyword = "";
	/**
	 * True while the search list is shown in place of the recent list, so the visibility swap
	 * happens once per non-empty stretch rather than on every keystroke.
	 */
	private boolean searchMode = false;
	private ArrayList<UserInfoData> searchResults = new ArrayList<UserInfoData>();
	private ArrayList<UserInfoData> followerUsers = new ArrayList<UserInfoData>();
	private ArrayList<UserInfoData> followingUsers = new ArrayList<UserInfoData>();
	private UserItemClickListener searchItemClickListener;
	private BaseActivity context = null;

	/**
	 * Owns the container view, tab titles and pages; page indexes 0, 1 and 2 are used throughout
	 * this class.
	 */
	private ViewPagerWithTabTabChangeFactory tabFactory = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The factory must exist before setContentView because the content view is the factory's
		// container; screenWidth is inherited from BaseActivity.
		tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
		context = this;
		setContentView(tabFactory.getContainerView());
		initTabs();
	}
	
	private void initTabs()
	{
		// Only the two follow lists are created here; the first page comes from the inflated
		// layout in initRecentAndSearchViews.
		followingListView = tabFactory.createListView();
		followerListView = tabFactory.createListView();
		
		followingAdapter = new SearchUserAdapter(this, followingUsers);
		followingAdapter.enableSelectMode();
		followerAdapter = new SearchUserAdapter(context, followerUsers);
		followerAdapter.enableSelectMode();
		
		followingListView.setAdapter(followingAdapter);
		followerListView.setAdapter(followerAdapter);
		
		// Each click listener gets the same list object its adapter displays, so a clicked row
		// position maps straight to the item in that list.
		followingListView.setOnItemClickListener(new UserItemClickListener(followingUsers, followingListView));
		followerListView.setOnItemClickListener(new UserItemClickListener(followerUsers, followerListView));
		
		tabFactory.setTabTitles(new String[]{"最近联系", "我关注的", "关注我的"});
		// The recent/search page must be added before the two follow pages so that page indexes 0,
		// 1 and 2 match the titles, onPageChecked and handleBack.
		initRecentAndSearchViews();
		tabFactory.addPage(followingListView);
		tabFactory.addPage(followerListView);
		tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener(){
			@Override
			public void onPageChecked(int index, boolean clicked, int currentIndexOnDown)
			{
				// currentIndexOnDown is the page showing when the gesture began; page 0 has two
				// lists, so both hide their scroll-to-top control.
				if(currentIndexOnDown == 0){
					recentListView.hideScrollToTop();
					searchListView.hideScrollToTop();
				}
					
				if(currentIndexOnDown == 1){
					followingListView.hideScrollToTop();
				}
					
				if(currentIndexOnDown == 2){
					followerListView.hideScrollToTop();
				}
					
				// Swipes only hide the scroll-to-top controls; a tab click reloads that tab with
				// the loading dialog, e.g. clicking tab 1 calls loadFollowing(1, 20, true), which
				// replaces the list with the first 20 entries.
				if(!clicked)
					return;
				
				if(index == 0){
					loadRecentUsers(true);
				}
				
				if(index == 1){
					loadFollowing(1, 20, true);
				}
				
				if(index == 2){
					loadFollowers(1, 20, true);
				}
			}
		});
		
		followingListView.setOnRefreshListener(new RefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh(int pageIndex, int pageSize)
			{
				loadFollowing(pageIndex, pageSize, false);
			}
			
			@Override
			public boolean hasMore()
			{
				return false;
			}
			
			@Override
			public void onItemPress(int index)
			{
				
			}
			
			@Override
			public void onLoadMore(int pageIndex, int pageSize)
			{
				// Refresh and load-more both pass the list's own page index; loadFollowing clears
				// on page 1 and appends on any other page.
				loadFollowing(pageIndex, pageSize, false);
			}
		});
		
		followerListView.setOnRefreshListener(new RefreshListView.OnRefreshListener(){
			@Override
			public void onRefresh(int pageIndex, int pageSize)
			{
				loadFollowers(pageIndex, pageSize, false);
			}
			
			@Override
			public boolean hasMore()
			{
				return false;
			}
			
			@Override
			public void onItemPress(int index)
			{		
			}
			
			@Override
			public void onLoadMore(int pageIndex, int pageSize)
			{
				loadFollowers(pageIndex, pageSize, false);
			}
		});
		
		tabFactory.showPage(0);
	}
	
	private void initRecentAndSearchViews()
	{
		// One layout holds both the recent list and the search list; only one is visible at a
		// time, switched in afterTextChanged.
		View view = getLayoutInflater().inflate(R.layout.lay_comment_about_user, null);
		tabFactory.addPage(view);
		
		searchEditText = (EditText) view.findViewById(R.id.lay_comment_about_user_search_et);
		clearButton = (ImageView) view.findViewById(R.id.lay_comment_about_user_search_delete);
		recentListView = (RefreshListView) view.findViewById(R.id.lay_comment_about_user_listview_recently);
		searchListView = (RefreshListView) view.findViewById(R.id.lay_comment_about_user_listview_search);
		
		recentAdapter = new SearchUserAdapter(context, recentUsers);
		recentAdapter.enableSelectMode();
		searchAdapter = new SearchUserAdapter(context, searchResults);
		searchAdapter.enableSelectMode();
		
		recentListView.setAdapter(recentAdapter);
		searchListView.setAdapter(searchAdapter);
		
		recentListView.setOnItemClickListener(new UserItemClickListener(recentUsers, recentListView));
		searchItemClickListener = new UserItemClickListener(searchResults, searchListView);
		searchListView.setOnItemClickListener(searchItemClickListener);
		
		recentListView.setOnRefreshListener(new RefreshListView.OnRefreshListener(){
			@Override
			public void onLoadMore(int pageIndex, int pageSize)
			{
				// loadRecentUsers takes no paging arguments, so both refresh and load-more reload
				// the whole recent list.
				loadRecentUsers(false);
			}

			@Override
			public void onItemPress(int index){}

			@Override
			public boolean hasMore(){
				return false;
			}

			@Override
			public void onRefresh(int pageIndex, int pageSize)
			{
				loadRecentUsers(false);
			}
		});
		// The same listener object is also invoked directly by the Enter key handler below.
		searchListView.setOnRefreshListener(searchRefreshListener);
		clearButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View clicked)
			{
				// Setting empty text fires the TextWatcher, which switches back to the recent list
				// and hides this button.
				searchEditText.setText("");
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher(){

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				keyword = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// For example, typing "ab" quickly queues a message after "a", which is removed
				// when "b" arrives, so searchLocalUsers runs once, 500ms after "b".
				if(keyword != null && keyword.length() >= 1){
					if(!searchMode){
						searchMode = true;
						searchListView.setVisibility(View.VISIBLE);
						recentListView.setVisibility(View.GONE);
						clearButton.setVisibility(View.VISIBLE);
					}
					
					// debounce: filter the local list 500ms after the last keystroke
					if(searchHandler.hasMessages(searchMessageWhat)){
						searchHandler.removeMessages(searchMessageWhat);
					}
					
					searchHandler.sendEmptyMessageDelayed(searchMessageWhat, 500);
				}else{
					// Any debounce message still pending will fire, but searchLocalUsers returns
					// early on empty text, leaving the hidden search list unchanged.
					searchMode = false;
					clearButton.setVisibility(View.GONE);
					searchListView.setVisibility(View.GONE);
					recentListView.setVisibility(View.VISIBLE);
				}
			}
		});
		searchEditText.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				// Enter on key-up runs the server search for page 1 of size 20 through
				// searchUsers, which shows the loading dialog; returning false leaves the key
				// event to default handling.
				if(event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER)
				{
					// 显示loading footer
					searchListView.showLoadingFooter();
					// 搜索
					searchRefreshListener.onRefresh(1, 20);
				}

				return false;
			}
		});
	}
	
	/**
	 * A field initializer, so it is set before onCreate runs and can be attached in
	 * initRecentAndSearchViews.
	 */
	RefreshListView.OnRefreshListener searchRefreshListener = new RefreshListView.OnRefreshListener(){
		@Override
		public void onRefresh(int pageIndex, int pageSize)
		{
			searchUsers(pageIndex, pageSize);
		}
		
		@Override
		public boolean hasMore()
		{
			return false;
		}
		
		@Override
		public void onItemPress(int index)
		{}
		
		@Override
		public void onLoadMore(int pageIndex, int pageSize)
		{
			searchUsers(pageIndex, pageSize);
		}
	};
	
	/**
	 * Replaces searchResults with the recent users whose username contains the text, using
	 * case-sensitive String.contains; for example "li" matches "lily" and "ali". Empty text
	 * returns early and keeps the previous results.
	 */
	public void searchLocalUsers(){
		String keyword = searchEditText.getText().toString();
		if(StringUtils.isEmpty(keyword)){
			return;
		}
		
		searchResults.clear();
		for(UserInfoData user : recentUsers){
			if(user.username != null && user.username.contains(keyword)){
				searchResults.add(user);
			}
		}

		searchAdapter.notifyDataSetChanged();
		searchListView.setPageResult(searchResults.size(), searchResults.isEmpty() ? "无结果" : " ");
	}
	
	/**
	 * Fetches one page of followers for the current session uid, which is passed as both uid
	 * arguments. The loading dialog is shown only when hasIndicator is true, and the callback
	 * hides it under the same condition.
	 */
	public void loadFollowers(int pageIndex, int pageSize, boolean hasIndicator)
	{
		if(hasIndicator)
			showLoadingDialog(STATE_LOADING);
		
		final boolean finalHasIndicator = hasIndicator;
		final int finalPageIndex = pageIndex;
		ApiClient.getFollowers(context, UserSession.getUid(), UserSession.getUid(), "" + pageIndex, "" + pageSize, new ResultCallback(){
			@Override
			public void onSuccess(Object result)
			{
				final ArrayList<UserInfoData> followers = (ArrayList<UserInfoData>) result;
				if(finalHasIndicator)
					hideLoadingDialog();
				// The list is cleared in the callback rather than before the request, so old rows
				// stay visible until page 1 arrives; an empty first page shows the empty message
				// and stops.
				if (finalPageIndex == 1)
				{
					followerUsers.clear();
					if (null == followers || followers.isEmpty())
					{
						followerAdapter.notifyDataSetChanged();
						followerListView.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}

				followerUsers.addAll(followers);
				removeNullUsers(followerUsers);
				followerAdapter.notifyDataSetChanged();
				// Receives the size of the fetched page, counted before null pruning, not the size
				// of the whole list.
				followerListView.setListCount(followers.size());
			}
			
			@Override
			public void onFailure(int errorType)
			{
				// Failure feedback differs: indicator loads show a failure message as the page
				// result, while list-driven loads let the list show its own failed state.
				if(finalHasIndicator){
					hideLoadingDialog();
					followerListView.setPageResult(0, "加载失败");
				}
				else
					followerListView.loadFailed();
			}
		});
	}
	
	/**
	 * Same flow as loadFollowers, applied to followingUsers, followingAdapter and
	 * ApiClient.getFollowing.
	 */
	public void loadFollowing(int pageIndex, int pageSize, boolean hasIndicator)
	{
		if(hasIndicator)
			showLoadingDialog(STATE_LOADING);
		
		final boolean finalHasIndicator = hasIndicator;
		final int finalPageIndex = pageIndex;
		ApiClient.getFollowing(context, UserSession.getUid(), UserSession.getUid(), "" + pageIndex, "" + pageSize, new ResultCallback(){
			@Override
			public void onSuccess(Object result)
			{
				final ArrayList<UserInfoData> followings = (ArrayList<UserInfoData>) result;
				if(finalHasIndicator)
					hideLoadingDialog();
				if (finalPageIndex == 1)
				{
					followingUsers.clear();
					if (null == followings || followings.isEmpty())
					{
						followingAdapter.notifyDataSetChanged();
						followingListView.setPageResult(0, "这里还是空的哦~");
						return;
					}
				}

				followingUsers.addAll(followings);
				removeNullUsers(followingUsers);
				followingAdapter.notifyDataSetChanged();
				followingListView.setListCount(followings.size());
			}
			
			@Override
			public void onFailure(int errorType)
			{
				if(finalHasIndicator){
					hideLoadingDialog();
					followingListView.setPageResult(0, "加载失败");
				}
				else
					followingListView.loadFailed();
			}
		});
	}
	
	
	/**
	 * Not paged: each success replaces the whole recent list. An empty or null result only shows
	 * the empty message and leaves recentUsers as it was.
	 */
	public void loadRecentUsers(boolean hasIndicator){
		if(hasIndicator)
			showLoadingDialog(STATE_LOADING);
		
		final boolean finalHasIndicator = hasIndicator;
		ApiClient.getRecentContacts(context, new ResultCallback(){
			@Override
			public void onSuccess(Object result)
			{
				ArrayList<UserInfoData> users = (ArrayList<UserInfoData>) result;
				if(finalHasIndicator)
					hideLoadingDialog();
				if (null == users || users.isEmpty())
				{
					recentListView.setPageResult(0, "这里还是空的哦~");
					return;
				}
				
				recentUsers.clear();
				recentUsers.addAll(users);
				removeNullUsers(recentUsers);
				
				recentAdapter.notifyDataSetChanged();
				// The count passed is the fetched size before removeNullUsers prunes entries.
				recentListView.setPageResult(users.size(), " ");
			}
			
			@Override
			public void onFailure(int errorType)
			{
				if(finalHasIndicator){
					hideLoadingDialog();
					recentListView.setPageResult(0, "加载失败");
				}
				else
					recentListView.loadFailed();
			}
		});
	}
	
	/**
	 * Drops null entries and users whose uid is empty or the literal text "null". For example, [A,
	 * null, B with uid "null"] collects indexes [1, 2], removes 2 and then 1, and leaves [A].
	 */
	public void removeNullUsers(ArrayList<UserInfoData> users){
		if(users == null || users.isEmpty()){
			return;
		}
		
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		for(int i = 0 ; i < users.size() ; i++){
			UserInfoData user = users.get(i);
			if(user == null){
				indexes.add(i);
			}else if(StringUtils.isEmpty(user.uid) || user.uid.equals("null")){
				indexes.add(i);
			}
		}
		
		// remove from the back so earlier indexes stay valid
		for(int i = indexes.size() - 1 ; i >= 0 ; i--){
			int index = indexes.get(i);
			// index is a primitive int, so this calls remove(int) by position; passing the Integer
			// would call remove(Object) and match nothing.
			users.remove(index);
		}
	}
	
	/**
	 * Server search by name using the current keyword. Only page 1 shows the loading dialog, but
	 * every response hides it. The users are read from the result map under the
	 * search_getUserListByName key.
	 */
	public void searchUsers(int pageIndex, int pageSize){
		if(pageIndex == 1){
			showLoadingDialog(STATE_LOADING);
		}
		
		final int finalPageIndex = pageIndex;
		ApiClient.searchUsersByName(
			context, 
			UserSession.getUid(), 
			keyword.toString(), 
			"" + pageIndex, 
			"" + pageSize, 
			"new", 
			new ResultCallback(){
				@Override
				public void onSuccess(Object result)
				{
					hideLoadingDialog();
					
					HashMap hashMap = (HashMap) result;
					if(hashMap == null || hashMap.isEmpty()){
						// An empty or null map is routed through onFailure, which hides the dialog
						// and marks the list load as failed.
						onFailure(-111);
						return;
					}
					
					ArrayList<UserInfoData> users = (ArrayList<UserInfoData>) hashMap.get("search_getUserListByName");
					if (finalPageIndex == 1)
					{
						searchResults.clear();
						if (null == users || users.isEmpty())
						{
							searchAdapter.notifyDataSetChanged();
							searchListView.setPageResult(0, "无结果");
							return;
						}
					}
					
					searchResults.addAll(users);
					removeNullUsers(searchResults);
					searchAdapter.notifyDataSetChanged();
					// As with the other loaders, this counts the fetched page before pruning.
					searchListView.setListCount(users.size());
				}
				
				@Override
				public void onFailure(int errorType)
				{
					hideLoadingDialog();
					searchListView.loadFailed();
				}
			});
	}
	
	/**
	 * Maps a tapped row to a user in its list, returns that user's uid and user_name with
	 * RESULT_OK, and finishes the activity.
	 */
	private class UserItemClickListener implements AdapterView.OnItemClickListener{
		private ArrayList<UserInfoData> users;
		private RefreshListView listView;
		
		public UserItemClickListener(ArrayList<UserInfoData> users, RefreshListView listView){
			this.users = users;
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position, long id)
		{
			// Header rows shift adapter positions; for example, with one header view, position 1
			// becomes index 0.
			position -= listView.getHeaderViewsCount();
			// Taps on headers, footers or rows beyond the list fall outside the range and are
			// ignored.
			if(position < 0 || position >= users.size()){
				return;
			}
			
			Intent intent = new Intent();
			intent.putExtra("uid", users.get(position).uid);
			intent.putExtra("user_name", users.get(position).username);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Created by the no-argument Handler constructor during field initialization, so it runs on
	 * the thread that builds the activity; each delivered message runs the local filter.
	 */
	Handler searchHandler = new Handler(){
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			searchLocalUsers();
		}
	};

	/**
	 * Shows a title and a left text button. That button finishes without calling setResult, so the
	 * caller receives RESULT_CANCELED.
	 */
	protected boolean initBanner()
	{
		TextView textView = (TextView) findViewById(R.id.base_banner_text_title);
		textView.setVisibility(View.VISIBLE);
		textView.setText("@谁");

		textView = (TextView) findViewById(R.id.base_banner_left_text);
		textView.setVisibility(View.VISIBLE);
		textView.setPadding(UiUtils.dipToPx(this, 10.0F), 0, 0, 0);
		textView.setText("取消");
		textView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		return true;
	}

	@Override
	public void onClick(View view)
	{
	}
	
	/**
	 * Back finishes the activity only when page 0 was current when the gesture began; on the other
	 * pages this method does nothing.
	 */
	@Override
	public void handleBack()
	{
		if(tabFactory.getCurrentItemOnDown() == 0)
			finish();
	}
}
