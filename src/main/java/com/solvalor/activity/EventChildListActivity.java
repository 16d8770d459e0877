/*
 * Shows the entries of one event in a paging RefreshListView: recipes, pai items or videos, chosen
 * by classid "100", "101" or "104". The intent extras type, classid and tid select the request:
 * type "1" or "2" uses loadPage, and type "0" uses loadPageForUser, which also sends the user id.
 * Each response is a JSON object; one member of it is Gson-decoded into a typed list and appended
 * to the matching field list. The adapter for that list is created when the first non-empty page
 * arrives, and the firstPage flag then switches the screen to paging mode. A tap opens the detail
 * screen after 300 ms unless onItemPress sets likePosition in that window. onResume copies like
 * and collect flags held in the application object onto the last tapped row.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.adapter.VideoAdapter;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.bean.VideoListItem;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EventChildListActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
	
	private RefreshListView listView;
	private TextView titleView;

	private RecipeAdapter recipeAdapter;
	private PaiListAdapter2 paiAdapter;
	private VideoAdapter videoAdapter;
	/**
	 * Stays "" when no user is logged in; it is passed as is to loadPageForUser.
	 */
	private String userId = "";
	private String type;
	private String classId;
	private String tid;
	
	private ArrayList<PaiItemData> paiItems = new ArrayList<PaiItemData>();
	private ArrayList<RecipeItemData> recipeItems = new ArrayList<RecipeItemData>();
	private ArrayList<VideoListItem>  videoItems = new ArrayList<VideoListItem>();

	/**
	 * True until the first non-empty page arrives; it decides whether the loading and empty views
	 * are shown, whether an adapter is built, and how an empty result is handled.
	 */
	private boolean firstPage = true;
	private MSCApp app;
 
	/**
	 * -1 means no press since the last tap; the tap timer opens a screen only while it is still
	 * -1.
	 */
	private int likePosition = -1;
	
	@Override
	public boolean hasMore() {
		return false;
	}
	
	@Override
	public void goBack() {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MSCApp) getApplicationContext();
		setContentView(R.layout.lay_listview_home);
		initTitleBar();
		if (UserSession.isLoggedIn()) {
			userId = UserSession.getUid();
		}
		initListAndLoad();
	}
	
	@Override
	protected boolean hasTitleBar() {
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.base_banner_back_left:
			finish();
			break;
		}
	}
	public void initTitleBar() {
		titleView = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backLeft = (ImageView) findViewById(R.id.base_banner_back_left);
		backLeft.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		String title = getIntent().getStringExtra("title");
		if(StringUtils.isEmpty(title)){
			titleView.setText("活动");
		}else{
			titleView.setText(title);
		}
		
		backLeft.setOnClickListener(this);
	}

	/**
	 * A missing or unrecognised type loads nothing, leaving the list empty with no status view
	 * shown.
	 */
	public void initListAndLoad() {
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		listView.setOnRefreshListener(this);
		listView.setDoubleClick(true);
		listView.setOnItemClickListener(itemClickListener);
		type = getIntent().getStringExtra("type");
		classId = getIntent().getStringExtra("classid");
		tid = getIntent().getStringExtra("tid");
		if(StringUtils.isEmpty(type)){
			return;
		}else if("1".equals(type)){
			loadPage(classId, tid,1, 20);
		}else if("0".equals(type)){
			loadPageForUser(classId, tid, userId, 1, 20);
		}else if("2".equals(type)){
			loadPage(classId, tid,1, 20);
		}
	}
	
	/**
	 * Size 0 on the first page shows the empty message and hides the list; on a later page it
	 * ends paging and keeps the rows shown. Any other size leaves first-page mode.
	 */
	public void handleLoadResult(int size) {
		hideStatusView();
		if (size == 0 && !firstPage) {
			listView.setListCount(0);
		} else if (size == 0) {
			showStatusView(STATE_EMPTY);
			setStatusMessage("亲！这里还是空的哦～");
			listView.setVisibility(View.GONE);
		} else {
			firstPage = false;
			listView.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Returns without showing anything when classId or tid is empty. Only classids "100", "101"
	 * and "104" are handled; for any other, the status view is hidden and nothing else happens.
	 */
	public void loadPage(final String classId,final String tid,final int page,final int pageSize) {
		if (StringUtils.isEmpty(classId)||StringUtils.isEmpty(tid)) {
			return;
		}
		if (firstPage) {
			showStatusView(STATE_LOADING);
		}
		
		ApiClient.getEventProductionList(EventChildListActivity.this, classId, tid,"" + page, "" +pageSize, new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				hideStatusView();
				try {
					// A null data, invalid JSON or a missing "event_getAllProductionList" member
					// throws, and the catch below then treats the result as an empty page.
					JSONObject object = new JSONObject(data.toString());
					if("100".equals(classId)){
						java.lang.reflect.Type type = new TypeToken<ArrayList<RecipeItemData>>() {}.getType();
						ArrayList<RecipeItemData> itemlist = (ArrayList<RecipeItemData>) JsonUtils.fromJson(object
								.get("event_getAllProductionList").toString(), type);
						// An empty page shows the empty view on the first load; on later pages it
						// ends paging, and the page-1 clear below is never reached.
						if (itemlist == null || itemlist.size() <= 0) {
							handleLoadResult(0);
							return;
						}
						// handleLoadResult sets firstPage to false before the adapter is built, so
						// later pages take the other branches. The adapter wraps recipeItems
						// itself, so addAll followed by notifyDataSetChanged shows the new rows.
						if (firstPage) {
							handleLoadResult(itemlist.size());
							recipeAdapter = new RecipeAdapter(EventChildListActivity.this, recipeItems);
							recipeAdapter.setEventMode(true);
							listView.setAdapter(recipeAdapter);
						} else if(page == 1) {
							recipeItems.clear();
						} 
						recipeItems.addAll(itemlist);
						recipeAdapter.notifyDataSetChanged();
						// Passes the size of this page only, not the total number of rows in the
						// list.
						listView.setListCount(itemlist.size());
					}else if("101".equals(classId)){
						java.lang.reflect.Type type = new TypeToken<ArrayList<PaiItemData>>() {}.getType();
						ArrayList<PaiItemData> itemlist = (ArrayList<PaiItemData>) JsonUtils.fromJson(object
								.get("event_getAllProductionList").toString(), type);
						if (itemlist == null || itemlist.size() <= 0) {
							handleLoadResult(0);
							return;
						}
						if (firstPage) {
							handleLoadResult(itemlist.size());
							paiAdapter = new PaiListAdapter2(EventChildListActivity.this, paiItems,false,false);
							listView.setAdapter(paiAdapter);
						} else if(page == 1) {
							paiItems.clear();
						} 
						paiItems.addAll(itemlist);
						paiAdapter.notifyDataSetChanged();
						listView.setListCount(itemlist.size());
						
					}else if("104".equals(classId)){
						java.lang.reflect.Type type = new TypeToken<ArrayList<VideoListItem>>() {}.getType();
						ArrayList<VideoListItem> itemlist = (ArrayList<VideoListItem>) JsonUtils.fromJson(object
								.get("event_getAllProductionList").toString(), type);
						if (itemlist == null || itemlist.size() <= 0) {
							handleLoadResult(0);
							return;
						}
						if (firstPage) {
							handleLoadResult(itemlist.size());
							videoAdapter = new VideoAdapter(EventChildListActivity.this, videoItems);
							listView.setAdapter(videoAdapter);
						} else if(page == 1) {
							videoItems.clear();
						} 
						videoItems.addAll(itemlist);
						videoAdapter.notifyDataSetChanged();
						listView.setListCount(itemlist.size());
					}
				} catch (Exception e) {
					handleLoadResult(0);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				hideStatusView();
				if (firstPage) {
					// On the first page, the retry view reissues the same request with the same
					// arguments; later pages report the failure to the list instead.
					showRetryView(STATE_ERROR, new View.OnClickListener() {
						public void onClick(View v) {
							hideStatusView();
							loadPage(classId, tid,page, pageSize);
						}
					});
				} else {
					listView.loadFailed();
				}
			}

		});
	}
	
	/**
	 * Works the same way as loadPage, but calls the child-activity API with the user id and reads
	 * the "event_getChildActivityList" member.
	 */
	public void loadPageForUser(final String classId,final String tid,final String userId,final int page,final int pageSize) {
		if (StringUtils.isEmpty(classId)||StringUtils.isEmpty(tid)) {
			return;
		}
		if (firstPage) {
			showStatusView(STATE_LOADING);
		}
		
		ApiClient.getChildActivityList(EventChildListActivity.this, classId, tid,"" + page, "" +pageSize, userId, new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				hideStatusView();
				try {
					JSONObject object = new JSONObject(data.toString());
					if("100".equals(classId)){
						java.lang.reflect.Type type = new TypeToken<ArrayList<RecipeItemData>>() {}.getType();
						ArrayList<RecipeItemData> itemlist = (ArrayList<RecipeItemData>) JsonUtils.fromJson(object
								.get("event_getChildActivityList").toString(), type);
						if (itemlist == null || itemlist.size() <= 0) {
							handleLoadResult(0);
							return;
						}
						if (firstPage) {
							handleLoadResult(itemlist.size());
							recipeAdapter = new RecipeAdapter(EventChildListActivity.this, recipeItems);
							recipeAdapter.setEventMode(true);
							listView.setAdapter(recipeAdapter);
						} else if(page == 1) {
							recipeItems.clear();
						} 
						recipeItems.addAll(itemlist);
						recipeAdapter.notifyDataSetChanged();
						
						listView.setListCount(itemlist.size());
					}else if("101".equals(classId)){
						java.lang.reflect.Type type = new TypeToken<ArrayList<PaiItemData>>() {}.getType();
						ArrayList<PaiItemData> itemlist = (ArrayList<PaiItemData>) JsonUtils.fromJson(object
								.get("event_getChildActivityList").toString(), type);
						if (itemlist == null || itemlist.size() <= 0) {
							handleLoadResult(0);
							return;
						}
						if (firstPage) {
							handleLoadResult(itemlist.size());
							paiAdapter = new PaiListAdapter2(EventChildListActivity.this, paiItems,false,false);
							listView.setAdapter(paiAdapter);
						} else if(page == 1) {
							paiItems.clear();
						} 
						paiItems.addAll(itemlist);
						paiAdapter.notifyDataSetChanged();
						listView.setListCount(itemlist.size());
					}else if("104".equals(classId)){
						java.lang.reflect.Type type = new TypeToken<ArrayList<VideoListItem>>() {}.getType();
						ArrayList<VideoListItem> itemlist = (ArrayList<VideoListItem>) JsonUtils.fromJson(object
								.get("event_getChildActivityList").toString(), type);
						if (itemlist == null || itemlist.size() <= 0) {
							handleLoadResult(0);
							return;
						}
						if (firstPage) {
							handleLoadResult(itemlist.size());
							videoAdapter = new VideoAdapter(EventChildListActivity.this, videoItems);
							listView.setAdapter(videoAdapter);
						} else if(page == 1) {
							videoItems.clear();
						} 
						videoItems.addAll(itemlist);
						videoAdapter.notifyDataSetChanged();
						listView.setListCount(itemlist.size());
					}
				} catch (Exception e) {
					handleLoadResult(0);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				hideStatusView();
				if (firstPage) {
					showRetryView(STATE_ERROR, new View.OnClickListener() {
						public void onClick(View v) {
							hideStatusView();
							loadPageForUser(classId, tid,userId,page, pageSize);
						}
					});
				} else {
					listView.loadFailed();
				}
			}

		});
	}
	
	/**
	 * Holds "recipe" or "pai" once a detail screen is opened; it is stored in the application
	 * object together with the row index for onResume.
	 */
	String lastItemType = "";
	/**
	 * -1 when no tap is pending; taps that arrive while one is pending are ignored.
	 */
	private int pendingClickPosition = -1;
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			// Converts the adapter position to a data index. For example, with 1 header, 20 rows
			// and 1 footer, getCount is 22 and valid indexes are 0 to 19, so a tap on the footer
			// (position 21, index 20) is rejected.
			position -= listView.getHeaderViewsCount();
			if (position >= (listView.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount()) || position < 0) {
				return;
			}
			
			if(pendingClickPosition == -1) { //解决快速点击打开多个界面的BUG
				pendingClickPosition = position;
				// Cleared so that a press arriving in the next 300 ms can be detected by the timer
				// task.
				likePosition = -1;
				
				final int finalPosition = position;
				Timer timer = new Timer();
				// The task runs on the Timer's own thread, so the intent is handed to
				// intentHandler, which was created with the activity and starts the screen on that
				// thread.
				timer.schedule(new TimerTask(){
					@Override
					public void run() {
						 
						if(likePosition == -1 ){ 
							if("100".equals(classId)){ // 食谱
								Intent intent = new Intent(EventChildListActivity.this, RecipeDetailActivity.class);
								intent.putExtra("id", Integer.parseInt(recipeItems.get(finalPosition).id));
								intent.putExtra("title", recipeItems.get(finalPosition).title);
								lastItemType = "recipe";
								if (app != null) {
									// Records the type and row index before the detail screen
									// opens, so onResume can update that row afterwards.
									app.setLastClickedItem(lastItemType, finalPosition);
								}
								 
								Message msg = intentHandler.obtainMessage();
								msg.obj = intent;
								intentHandler.sendMessage(msg);
								
							}else if("101".equals(classId)){
								Intent pai = new Intent(EventChildListActivity.this, PaiDetailsActivity.class);
								pai.putExtra("pai_id", paiItems.get(finalPosition).id);
								lastItemType = "pai";
								if (app != null) {
									app.setLastClickedItem(lastItemType, finalPosition);
								}
								Message msg = intentHandler.obtainMessage();
								msg.obj = pai;
								intentHandler.sendMessage(msg);
							}else if("104".equals(classId)){
								return;
							}
						}
						// Releases the pending tap so the next one is accepted; this is also
						// reached when a press cancelled the navigation.
						pendingClickPosition = -1;
					}
					
				}, 300);
				
			}
			
		}
	};
	
	/**
	 * Receives the intents built in the timer task and starts them.
	 */
	Handler intentHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.obj != null){
				startActivity((Intent)msg.obj);
			}
		}
	};
	
	/**
	 * Routes by type exactly as initListAndLoad does; a refresh with pageIndex 1 triggers the
	 * clearing step in the load methods.
	 */
	@Override
	public void onRefresh(int pageIndex, int pageSize) {
		if("1".equals(type)){
			loadPage(classId, tid, pageIndex, pageSize);
		}else if("0".equals(type)){
			loadPageForUser(classId,tid, userId, pageIndex, pageSize);
		}else if("2".equals(type)){
			loadPage(classId, tid, pageIndex, pageSize);
		}
		
	}
	
	/**
	 * Uses the same type routing as onRefresh, passing the list's page index and size straight
	 * through.
	 */
	@Override
	public void onLoadMore(int index, int size) {
		if("1".equals(type)){
			loadPage(classId, tid, index, size);
		}else if("0".equals(type)){
			loadPageForUser(classId,tid, userId, index, size);
		}else if("2".equals(type)){
			loadPage(classId, tid, index, size);
		}
	}

	/**
	 * Setting likePosition here also stops a pending tap from opening a detail screen. A
	 * logged-out user is sent to LoginActivity; a logged-in user likes the row only when its
	 * islike is not "1", and the adapter is updated only if the like call returns true.
	 */
	@Override
	public void onItemPress(int position) {
		likePosition = position;
		if (likePosition >= 0) {
			if (UserSession.isLoggedIn()) {
				if ("100".equals(classId)) { // 食谱
					if (!"1".equals(recipeItems.get(position).islike)) {
						if (RecipeDetailActivity.likeRecipe(this, app, recipeItems.get(position).id)) {
							recipeAdapter.markLiked(position);
						}
					}

				} else if("101".equals(classId)){
					// The "" + concatenation turns islike into a string whatever its declared
					// type.
					if (!"1".equals(""+ paiItems.get(position).islike)) {
						String paiId = paiItems.get(position).id;
						// A non-empty paiid takes the place of id as the value sent to likePai.
						if(!StringUtils.isEmpty(paiItems.get(position).paiid)){
							paiId = paiItems.get(position).paiid;
						}
						if (PaiDetailsActivity.likePai(this, paiId)) {
							paiAdapter.markLiked(position);
						}
					}
				}
			} else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}		
	}
	/**
	 * When returning from a detail screen, a like or collect flag equal to 1 is applied to the row
	 * at the last clicked position, in the adapter matching the last clicked type, if that adapter
	 * exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(app != null){
			if (app.getLikeFlag() == 1) {
				if(app.getLastClickedType().equals("pai") && paiAdapter != null){
					paiAdapter.markLiked(app.getLastClickedPosition());
				}else if(app.getLastClickedType().equals("recipe") && recipeAdapter != null){
					recipeAdapter.markLiked(app.getLastClickedPosition());
				}
			}

			if (app.getCollectFlag() == 1) {
				if(app.getLastClickedType().equals("pai") && paiAdapter != null){
					paiAdapter.markCollected(app.getLastClickedPosition());
				}else if(app.getLastClickedType().equals("recipe") && recipeAdapter != null){
					recipeAdapter.markCollected(app.getLastClickedPosition());
				}
			}
		}
	}
	
}
