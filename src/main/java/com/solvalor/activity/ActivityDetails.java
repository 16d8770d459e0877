/*
 * Shows one event's details and a sectioned list of its entries, where eventInfo.classid picks one
 * of three lists: "101" the pai list, "100" the recipe list, "104" the video list. onCreate calls
 * initViews, which reads the id and wires the listeners, and then loadEventDetail. When the detail
 * arrives, bindDetail attaches the matching adapter, derives the event's status from its times and
 * calls loadProductions or loadChildActivities depending on ischild. Both loaders flatten the
 * response into group rows (activityInfo set) each followed by its entries. The scroll listener
 * keeps the floating title bar in step through the headerPositions stack. On the pai list,
 * likePosition and pendingClickPosition let a double-click like an entry without also opening it.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.PaiListAdapter;
import com.solvalor.adapter.RecipeListAdapter;
import com.solvalor.adapter.VideoAdapter;
import com.solvalor.bean.EventDetailInfo;
import com.solvalor.bean.EventPailist;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.bean.VideoListItem;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.widget.RefreshListView;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityDetails extends BaseActivity {
	
	/**
	 * Points at this activity, so anonymous listeners and callbacks can pass it as the Context.
	 */
	private BaseActivity mActivity;
	/**
	 * Filled by parseIntent from the "id" extra, or from the deep link's "id" query parameter,
	 * which overrides the extra.
	 */
	private String activityId;
	/**
	 * Null until loadEventDetail succeeds; most click handlers return early while it is still
	 * null.
	 */
	private EventDetailInfo eventInfo;
	private RefreshListView listView;
		
	/**
	 * Flattened rows for classid "101": a row whose activityInfo is non-null is a group header,
	 * and the entries after it belong to that group until the next header.
	 */
	private ArrayList<PaiItemData> paiItems = new ArrayList<PaiItemData>();
	private PaiListAdapter paiAdapter;
	
	private ArrayList<RecipeItemData> recipeItems = new ArrayList<RecipeItemData>();
	private RecipeListAdapter recipeAdapter;
	
	private ArrayList<VideoListItem> videoItems = new ArrayList<VideoListItem>();
	private VideoAdapter videoAdapter;
	
	private TextView showAllText;
	private TextView uploadText;
	private View titleLay;
	private TextView messageText;
	private TextView dateText;
	private TextView settingsText;
	private RelativeLayout willLay;
	private TextView willTimeText;
	private RelativeLayout edLay;
	private ImageView coverImage;
	private TextView userCountText;
	private TextView titleText;
	
	/**
	 * Stack of data indexes of group rows that have reached the top while scrolling down; the last
	 * element is the group named in the floating title bar.
	 */
	private ArrayList<Integer> headerPositions = new ArrayList<Integer>();
	/**
	 * Set by onDoubleClick; the delayed single-click task opens the pai detail only if it is still
	 * -1 when the task runs.
	 */
	private int likePosition = -1;
	/**
	 * -1 while no delayed open is pending; holds the tapped index while the 300 ms timer runs, so
	 * taps during that window do not schedule a second timer.
	 */
	private int pendingClickPosition = -1;
	
	private ThirdPlatformUtils shareUtils ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_activity_detail);
		mActivity = this;
		shareUtils = new ThirdPlatformUtils(getApplicationContext());
		initViews();
		loadEventDetail();
	}

	private void initViews() {
		parseIntent();
		
		// With no id there is nothing to request, so the screen closes before any view is wired.
		if (StringUtils.isEmpty(activityId)) {
			finish();
			return;
		}
		
		titleLay = findViewById(R.id.activity_detail_upload_header_title_lay);
		titleText = (TextView) findViewById(R.id.activity_detail_upload_header_title);
		titleLay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title bar is made visible only right after a position is pushed, and is
				// hidden when the stack empties, so its last element names the group shown in the
				// bar.
				int clickPosition = headerPositions.get(headerPositions.size() - 1);
				Intent intent = new Intent();
				if (eventInfo == null) {
					return;
				}
				// The extra "type" is "0", "1" or "2" for classid "101", "100" or "104"; any other
				// classid leaves the bar click doing nothing.
				if (eventInfo.classid.equals("101")) {
					intent.setClass(mActivity, EventChildListActivity.class);
					intent.putExtra("type", "0");
					intent.putExtra("classid", paiItems.get(clickPosition).activityInfo.classid);
					intent.putExtra("tid", paiItems.get(clickPosition).activityInfo.id);
					intent.putExtra("title", paiItems.get(clickPosition).activityInfo.subject);
				} else if (eventInfo.classid.equals("100")) {
					intent.setClass(mActivity, EventChildListActivity.class);
					intent.putExtra("type", "1");
					intent.putExtra("classid", recipeItems.get(clickPosition).activityInfo.classid);
					intent.putExtra("tid", recipeItems.get(clickPosition).activityInfo.id);
					intent.putExtra("title", recipeItems.get(clickPosition).activityInfo.subject);
				} else if (eventInfo.classid.equals("104")) {
					intent.setClass(mActivity, EventChildListActivity.class);
					intent.putExtra("type", "2");
					intent.putExtra("classid", videoItems.get(clickPosition).activityInfo.classid);
					intent.putExtra("tid", videoItems.get(clickPosition).activityInfo.id);
					intent.putExtra("title", videoItems.get(clickPosition).activityInfo.subject);
				} else {
					return;
				}
				startActivity(intent);
			}
		});
		
		// Added as a list header, so every position the list reports is offset by
		// getHeaderViewsCount(); the scroll and click listeners subtract that count.
		View topView = getLayoutInflater().inflate(R.layout.header_activity_detail, null);
		
		listView = (RefreshListView) findViewById(R.id.activity_detail_listview);
		listView.addHeaderView(topView);
		listView.setOnListViewScrollListener(new RefreshListView.OnListViewScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (eventInfo == null) {
					return;
				}
				
				// Converts the list position into an index into the data list; for example, if
				// getHeaderViewsCount() returns 1, raw position 1 becomes index 0.
				firstVisibleItem = firstVisibleItem - listView.getHeaderViewsCount();
				
				// A negative index means a header view is still at the top, so the floating bar is
				// hidden and the stack is reset.
				if (firstVisibleItem < 0) {
					if (titleLay.isShown()) {
						// 如果顶部条目的位置显示顶部条，则隐藏
						titleText.setText("");
						titleLay.setVisibility(View.GONE);
						headerPositions.clear();
					}
					return;
				}
				
				if (eventInfo.classid.equals("101")) {
					// Positions past the data, such as footer rows, are ignored.
					if (firstVisibleItem >= paiItems.size()) {
						return;
					}
					// A member row at the top may mean the list scrolled back above the most
					// recent group. Example: groups at indexes 0 and 5 give the stack [0, 5]; when
					// index 4 reaches the top, 5 > 4, so 5 is popped and the bar shows group 0
					// again. Each callback pops at most one entry.
					if (paiItems.get(firstVisibleItem).activityInfo == null) {
						// 为空说明不是头位置
						if (!headerPositions.isEmpty()) {
							// 判断数组不为空才有可能往上滚动
							int lastHeaderPos = headerPositions.get(headerPositions.size() - 1);
							if (lastHeaderPos > firstVisibleItem) {
								// 如果first小于记录本次的位置，说明往上滚动了
								headerPositions.remove(headerPositions.size() - 1);
								if (headerPositions.isEmpty()) {
									titleText.setText("");
									titleLay.setVisibility(View.GONE);
								} else {
									titleText.setText(paiItems.get(headerPositions.get(headerPositions.size() - 1)).activityInfo.subject);
								}
							}
						}
						return;
					}
					// 是头位置的View
					if (!headerPositions.isEmpty() && firstVisibleItem == headerPositions.get(headerPositions.size() - 1)) {
						// 如果已经添加过这个View则不添加
						return;
					}
					
					// 如果未显示顶部文字则显示
					if (!titleLay.isShown()) {
						titleLay.setVisibility(View.VISIBLE);
					}
					
					titleText.setText(paiItems.get(firstVisibleItem).activityInfo.subject);
					// Only group rows are ever pushed, so every stored index points to a row whose
					// activityInfo is non-null.
					headerPositions.add(firstVisibleItem);
					
				} else if (eventInfo.classid.equals("100")) {
					if (firstVisibleItem >= recipeItems.size()) {
						return;
					}
					if (recipeItems.get(firstVisibleItem).activityInfo == null) {
						if (!headerPositions.isEmpty()) {
							int lastHeaderPos = headerPositions.get(headerPositions.size() - 1);
							if (lastHeaderPos > firstVisibleItem) {
								headerPositions.remove(headerPositions.size() - 1);
								if (headerPositions.isEmpty()) {
									titleText.setText("");
									titleLay.setVisibility(View.GONE);
								} else {
									titleText.setText(recipeItems.get(headerPositions.get(headerPositions.size() - 1)).activityInfo.subject);
								}
							}
						}
						return;
					}
					
					if (!headerPositions.isEmpty() && firstVisibleItem == headerPositions.get(headerPositions.size() - 1)) {
						return;
					}
					
					if (!titleLay.isShown()) {
						titleLay.setVisibility(View.VISIBLE);
					}
					titleText.setText(recipeItems.get(firstVisibleItem).activityInfo.subject);
					headerPositions.add(firstVisibleItem);
					
				} else if (eventInfo.classid.equals("104")) {
					if (firstVisibleItem >= videoItems.size()) {
						return;
					}
					if (videoItems.get(firstVisibleItem).activityInfo == null) {
						if (!headerPositions.isEmpty()) {
							int lastHeaderPos = headerPositions.get(headerPositions.size() - 1);
							if (lastHeaderPos > firstVisibleItem) {
								headerPositions.remove(headerPositions.size() - 1);
								if (headerPositions.isEmpty()) {
									titleText.setText("");
									titleLay.setVisibility(View.GONE);
								} else {
									titleText.setText(videoItems.get(headerPositions.get(headerPositions.size() - 1)).activityInfo.subject);
								}
							}
						}
						return;
					}
					
					if (!headerPositions.isEmpty() && firstVisibleItem == headerPositions.get(headerPositions.size() - 1)) {
						return;
					}
					
					if (!titleLay.isShown()) {
						titleLay.setVisibility(View.VISIBLE);
					}
					titleText.setText(videoItems.get(firstVisibleItem).activityInfo.subject);
					headerPositions.add(firstVisibleItem);
					
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> pare, View v, int pos, long id) {
				// Removes the header offset; taps on header views give a negative index and are
				// ignored.
				pos = pos - listView.getHeaderViewsCount();
				if (pos < 0) {
					return;
				}
				Intent intent = new Intent();
				int position = pos;
				if (eventInfo.classid.equals("101")) {
					if (pos >= paiItems.size()) {
						return;
					}
					if (paiItems.get(position).activityInfo != null) {
						intent.setClass(mActivity, EventChildListActivity.class);
						intent.putExtra("type", "0");
						intent.putExtra("classid", paiItems.get(position).activityInfo.classid);
						intent.putExtra("tid", paiItems.get(position).activityInfo.id);
						intent.putExtra("title", paiItems.get(position).activityInfo.subject);
					} else {
						// Tapping an entry does not open it at once: intent is nulled so the final
						// startActivity is skipped, and opening is left to the timer below.
						intent = null;
						if (pendingClickPosition == -1) {
							pendingClickPosition = position;
							// Clears any earlier like, so that only a double-click arriving within
							// the next 300 ms (onDoubleClick sets likePosition) stops the jump.
							likePosition = -1;
							// 延迟打开详情，双击点赞时不跳转
							new Timer().schedule(new TimerTask() {
								@Override
								public void run() {
									try {
										if (likePosition == -1) {
											Message msg = jumpHandler.obtainMessage();
											// The id sent as msg.obj is read from the entry
											// returned by fix(); jumpHandler casts it back to
											// String.
											msg.obj = paiItems.get(position).fix().id;
											jumpHandler.sendMessage(msg);
										}
									} catch (IndexOutOfBoundsException e) {
										// Each exception clears the pending flag before returning,
										// so later taps can still schedule an open.
										e.printStackTrace();
										pendingClickPosition = -1;
										return;
									} catch (NullPointerException e) {
										e.printStackTrace();
										pendingClickPosition = -1;
										return;
									} catch (NumberFormatException e) {
										e.printStackTrace();
										pendingClickPosition = -1;
										return;
									}
									// Normal path: frees the slot for the next tap.
									pendingClickPosition = -1;
								}
							}, 300);
						}
					}
					
				} else if (eventInfo.classid.equals("100")) {
					if (pos >= recipeItems.size()) {
						return;
					}
					if (recipeItems.get(position).activityInfo != null) {
						intent.setClass(mActivity, EventChildListActivity.class);
						intent.putExtra("type", "1");
						intent.putExtra("classid", recipeItems.get(position).activityInfo.classid);
						intent.putExtra("tid", recipeItems.get(position).activityInfo.id);
						intent.putExtra("title", recipeItems.get(position).activityInfo.subject);
					} else {
						// Recipe entries open RecipeDetailActivity directly. The id must be a
						// decimal integer string, because Integer.parseInt is used on it.
						intent.setClass(mActivity, RecipeDetailActivity.class);
						intent.putExtra("id", Integer.parseInt(recipeItems.get(position).id));
						intent.putExtra("title", recipeItems.get(position).title);
					}
					
				} else if (eventInfo.classid.equals("104")) {
					if (pos >= videoItems.size()) {
						return;
					}
					// For the video list, only group rows react to taps; entries do nothing here.
					if (videoItems.get(position).activityInfo == null) {
						return;
					}
					intent.setClass(mActivity, EventChildListActivity.class);
					intent.putExtra("type", "2");
					intent.putExtra("classid", videoItems.get(position).activityInfo.classid);
					intent.putExtra("tid", videoItems.get(position).activityInfo.id);
					intent.putExtra("title", videoItems.get(position).activityInfo.subject);
					
				} else {
					return;
				}
				if (intent != null) {
					startActivity(intent);
				}
			}
			
		});
		
		coverImage = (ImageView) findViewById(R.id.activity_detsil_img);
		// Makes the cover 2:1 (width by height), the same size bindDetail later asks GlideHelper
		// to crop to.
		coverImage.getLayoutParams().height = screenWidth/2;
		coverImage.requestLayout();
		dateText = (TextView) findViewById(R.id.activity_detsil_date_text);
		userCountText = (TextView) findViewById(R.id.activity_detsil_usercount_text);
		messageText = (TextView) findViewById(R.id.activity_detsil_message_text);
		showAllText = (TextView) findViewById(R.id.activity_detsil_showall_text);
		settingsText = (TextView) findViewById(R.id.activity_detsil_settings);
		uploadText = (TextView) findViewById(R.id.activity_detail_upload);
		willLay = (RelativeLayout) findViewById(R.id.activity_detsil_will_lay);
		willTimeText = (TextView) findViewById(R.id.activity_detsil_will_time);
		edLay = (RelativeLayout) findViewById(R.id.activity_detsil_ed_lay);
		
		// These views, and later the banner and upload buttons, are routed to the onClick switch
		// of this activity.
		showAllText.setOnClickListener(this);
		settingsText.setOnClickListener(this);
		edLay.setOnClickListener(this);
	}
	
	/**
	 * Created during field initialisation, so it is bound to the looper of the thread that builds
	 * the activity, and handleMessage starts PaiDetailsActivity there. msg.obj must be the pai id
	 * as a String.
	 */
	Handler jumpHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Intent intent = new Intent(mActivity, PaiDetailsActivity.class);
			intent.putExtra("pai_id", (String)msg.obj);
			startActivity(intent);
		}
		
	};
	
	/**
	 * Used when ischild is "1". It reads the array under "event_getProductionList", where each
	 * element is a sub-event with a returnData list, and flattens it into header row plus entries.
	 * Example: two sub-events with 2 and 0 entries give [H1, a, b, H2]. bindDetail must already
	 * have created the adapter for this classid. An empty array leaves the list untouched, and a
	 * JSONException is only logged.
	 */
	public void loadProductions(String classid, String id) {
		ApiClient.getEventProductionList(this, classid, id, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					if (eventInfo.classid.equals("101")) { // 拍
						Type type = new TypeToken<ArrayList<EventPailist>>() {
						}.getType();
						ArrayList<EventPailist> items = (ArrayList<EventPailist>) JsonUtils.fromJson(jsonObject.getString("event_getProductionList"), type);
						if (items != null && items.size() > 0) {
							for (EventPailist pal : items) {
								PaiItemData itemData = new PaiItemData();
								// The header row carries only subject, parentid, classid and id;
								// the scroll and click listeners use a non-null activityInfo to
								// tell header rows from entries.
								itemData.init_activityInfo(pal.subject, pal.parentid, pal.classid, pal.id);
								paiItems.add(itemData);
								if (pal.returnData != null && !pal.returnData.isEmpty()) {
									paiItems.addAll(pal.returnData);
								}
							}
							paiAdapter.notifyDataSetChanged();
						}
					} else if (eventInfo.classid.equals("100")) { // 菜谱
						Type type = new TypeToken<ArrayList<EventRecipeInfo>>() {
						}.getType();
						ArrayList<EventRecipeInfo> items = (ArrayList<EventRecipeInfo>) JsonUtils.fromJson(jsonObject.get("event_getProductionList").toString(), type);
						if (items != null && items.size() > 0) {
							for (EventRecipeInfo info : items) {
								RecipeItemData itemData = new RecipeItemData();
								itemData.init_activityInfo(info.subject, info.parentid, info.classid, info.id);
								recipeItems.add(itemData);
								if (info.returnData != null && !info.returnData.isEmpty()) {
									recipeItems.addAll(info.returnData);
								}
							}
							recipeAdapter.notifyDataSetChanged();
						}
					} else if (eventInfo.classid.equals("104")) {
						Type type = new TypeToken<ArrayList<EventVideoInfo>>() {
						}.getType();
						ArrayList<EventVideoInfo> items = (ArrayList<EventVideoInfo>) JsonUtils.fromJson(jsonObject.get("event_getProductionList").toString(), type);
						if (items != null && items.size() > 0) {
							for (EventVideoInfo info : items) {
								VideoListItem itemData = new VideoListItem();
								itemData.init_activityInfo(info.subject, info.parentid, info.classid, info.id);
								videoItems.add(itemData);
								if (info.returnData != null && !info.returnData.isEmpty()) {
									videoItems.addAll(info.returnData);
								}
							}
							videoAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				// Error reporting is left to UiUtils; the list stays as it was.
				UiUtils.handleRequestFailure();
			}
		});
	}
	
	/**
	 * Used when ischild is "0". It passes the literal "1" and "20" to the API along with the user
	 * id, and reads the array under "event_getChildActivityList". It then prepends one header row
	 * built from the event itself. If the response is empty, the method returns before adding
	 * anything, so no lone header row is added.
	 */
	public void loadChildActivities(String classid, String id, String userid) {
		ApiClient.getEventChildActivityList(this, classid, id, "1", "20", userid, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				try {
					JSONObject jsonObject = new JSONObject(result.toString());
					if (eventInfo.classid.equals("101")) {
						Type type = new TypeToken<ArrayList<PaiItemData>>() {
						}.getType();
						ArrayList<PaiItemData> items = (ArrayList<PaiItemData>) JsonUtils.fromJson(jsonObject.getString("event_getChildActivityList"), type);
						if (items == null || items.isEmpty()) {
							return;
						}
						PaiItemData itemData = new PaiItemData();
						// The header row describes the current event, so tapping it or the title
						// bar opens EventChildListActivity for this same event.
						itemData.init_activityInfo(eventInfo.subject, eventInfo.parentid, eventInfo.classid, eventInfo.id);
						paiItems.add(itemData);
						paiItems.addAll(items);
						paiAdapter.notifyDataSetChanged();
					} else if (eventInfo.classid.equals("100")) {
						Type type = new TypeToken<ArrayList<RecipeItemData>>() {
						}.getType();
						ArrayList<RecipeItemData> items = (ArrayList<RecipeItemData>) JsonUtils.fromJson(jsonObject.getString("event_getChildActivityList"), type);
						if (items == null || items.isEmpty()) {
							return;
						}
						RecipeItemData itemData = new RecipeItemData();
						itemData.init_activityInfo(eventInfo.subject, eventInfo.parentid, eventInfo.classid, eventInfo.id);
						recipeItems.add(itemData);
						recipeItems.addAll(items);
						recipeAdapter.notifyDataSetChanged();
					} else if (eventInfo.classid.equals("104")) {
						Type type = new TypeToken<ArrayList<VideoListItem>>() {
						}.getType();
						ArrayList<VideoListItem> items = (ArrayList<VideoListItem>) JsonUtils.fromJson(jsonObject.getString("event_getChildActivityList"), type);
						if (items == null || items.isEmpty()) {
							return;
						}
						VideoListItem itemData = new VideoListItem();
						itemData.init_activityInfo(eventInfo.subject, eventInfo.parentid, eventInfo.classid, eventInfo.id);
						videoItems.add(itemData);
						videoItems.addAll(items);
						videoAdapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode) {
				UiUtils.handleRequestFailure();
			}
		});
	}
	
	// 双击点赞
	private void setupRefreshList() {
		listView.setDoubleClick(true);
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onDoubleClick(int position) {
				// Set before any check, so the pending single-click open sees the double-click and
				// skips the jump.
				likePosition = position;
				if (likePosition >= 0) {
					if (UserSession.isLoggedIn()) {
						// Concatenating with "" makes the comparison work whatever type islike
						// has. Because && short-circuits, likePai is not called for an
						// already-liked entry, and the adapter marks the row only when likePai
						// returns true. The id sent is paiid when non-empty, otherwise id.
						if (!"1".equals("" + paiItems.get(position).islike)
								&& PaiDetailsActivity.likePai(mActivity,
								StringUtils.isEmpty(paiItems.get(position).paiid)
										? paiItems.get(position).id
										: paiItems.get(position).paiid)) {
							paiAdapter.setLiked(position);
						}
					} else {
						// A guest's double-click leads to the login screen instead of liking.
						Intent intent = new Intent(mActivity, LoginActivity.class);
						startActivity(intent);
					}
				}
			}
			
			@Override
			public void onRefresh(int first, int second) {
			}
			
			@Override
			public void onLoadMore(int first, int second) {
			}
			
			@Override
			public boolean hasMore() {
				return false;
			}
		}, false);
		listView.hideHeader();
		listView.hideFooter();
	}
	
	/**
	 * Requires a non-null eventInfo. It creates the adapter before any loader runs, because the
	 * loader callbacks call notifyDataSetChanged on it.
	 */
	public void bindDetail() {
		if (eventInfo.classid.equals("101")) { // 拍
			setupRefreshList();
			paiAdapter = new PaiListAdapter(mActivity, paiItems);
			listView.setAdapter(paiAdapter);
		} else if (eventInfo.classid.equals("100")) { // 菜谱
			recipeAdapter = new RecipeListAdapter(recipeItems,mActivity);
			listView.setAdapter(recipeAdapter);
		} else if (eventInfo.classid.equals("104")) { // 视频
			videoAdapter = new VideoAdapter(mActivity, videoItems);
			listView.setAdapter(videoAdapter);
			
		}
		
		// Current time in epoch seconds, the unit the starttime and endtime comparisons here rely
		// on.
		long currentTime = System.currentTimeMillis() / 1000;
		
		// Example: starttime 1000, endtime 2000, now 1500 gives "ing". If now equals starttime or
		// endtime exactly, no branch matches and type keeps its earlier value.
		if (currentTime < eventInfo.starttime) {
			eventInfo.type = "will";
		} else if (currentTime > eventInfo.starttime && currentTime < eventInfo.endtime) {
			eventInfo.type = "ing";
		} else if (currentTime > eventInfo.endtime) {
			eventInfo.type = "ed";
		}
		
		if ("ing".equals(eventInfo.type)) {
			// 活动中 显示上传
			uploadText.setOnClickListener(this);
			if (eventInfo.classid.equals("101")) { // 拍
				uploadText.setText("上传话题");
			} else if (eventInfo.classid.equals("100")) { // 菜谱
				uploadText.setText("上传菜谱");
			} else if (eventInfo.classid.equals("104")) { // 视频
				uploadText.setText("发布视频");
			}
		} else if ("will".equals(eventInfo.type)) {
			// 活动即将开始，显示 距离活动开始时间
			willLay.setVisibility(View.VISIBLE);
			willTimeText.setText("距离活动开始还有" + UiUtils.formatCountdown(eventInfo.starttime));
			uploadText.setBackgroundColor(0xFF00CC00);
			uploadText.setText("即将开始");
		} else if ("ed".equals(eventInfo.type)) {
			uploadText.setText("已结束");
			uploadText.setBackgroundColor(0xFF888888);
			// The prize-list row depends on the separate field end, not on endtime, so it can
			// appear later than the "ended" state.
			if (currentTime > eventInfo.end) {
				// 显示 获奖名单
				edLay.setVisibility(View.VISIBLE);
			}
		}
		
		GlideHelper.loadImageCroppedScaled(
				mActivity,
				eventInfo.wappic,
				coverImage,
				screenWidth, screenWidth / 2,
				GlideHelper.CropType.centerCrop,
				0.1f
		);
		
		if ("ed".equals(eventInfo.type)) {
			dateText.setText("已结束");
		} else {
			dateText.setText(UiUtils.formatTime(eventInfo.starttime, "MM月dd日") + " - " + UiUtils.formatTime(eventInfo.endtime, "MM月dd日"));
		}
		String strMsg = StringUtils.formatText(eventInfo.descr);
		messageText.setText(strMsg);
		// getLineCount() returns 0 until the TextView has a layout, so the check waits 500 ms.
		// Text longer than 3 lines is clamped and the toggle is shown.
		messageText.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (messageText.getLineCount() > 3) {
					messageText.setMaxLines(3);
					showAllText.setVisibility(View.VISIBLE);
				} else {
					showAllText.setVisibility(View.GONE);
				}
				messageText.setVisibility(View.VISIBLE);
			}
		}, 500);
		
		// Without ischild, no list request is made and only the header details are shown.
		if (StringUtils.isEmpty(eventInfo.ischild)) {
			return;
		}
		
		if (eventInfo.ischild.equals("1")) {
			// 请求 classid 下面的 拍 等等
			loadProductions(eventInfo.classid, eventInfo.id);
		} else if (eventInfo.ischild.equals("0")) {
			// 获取参赛拍列表
			String userid = "";
			if (UserSession.isLoggedIn()) {
				userid = UserSession.getUserId();
			}
			loadChildActivities(eventInfo.classid, eventInfo.id, userid);
		}
	}
	
	/**
	 * Shows the loading state and requests the detail. The result is a HashMap holding the
	 * participant count under "event_getActivityCount" and the EventDetailInfo under
	 * "event_getEventItemInfo". A missing event is treated like a failure with code -99. Any
	 * failure shows the error view, whose retry button calls this method again.
	 */
	public void loadEventDetail() {
		showLoading(STATE_LOADING);
		ApiClient.getEventDetail(this, activityId, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> multiInfo = (HashMap<String, Object>) result;
				
				String userCount = multiInfo.get("event_getActivityCount").toString();
				if (!StringUtils.isEmpty(userCount)) {
					userCountText.setText(userCount + "人参与");
				} else {
					userCountText.setText("0人参与");
				}
				
				eventInfo = (EventDetailInfo) multiInfo.get("event_getEventItemInfo");
				if (eventInfo == null) {
					onFailure(-99);
					return;
				}
				
				// eventInfo is set before bindDetail runs, because bindDetail and every later
				// callback read it.
				hideLoading();
				bindDetail();
			}
			
			@Override
			public void onFailure(int statusCode) {
				showError(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadEventDetail();
					}
				});
			}
		});
	}
	
	/**
	 * Takes the "id" extra first. For a VIEW intent with a data URI, the URI's "id" query
	 * parameter replaces it and fromDeepLink is set. A URI without an id sends the user to
	 * MainActivity and closes this screen.
	 */
	private void parseIntent() {
		
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}
		activityId = intent.getStringExtra("id");
		String strAction = intent.getAction();
		if (StringUtils.isEmpty(strAction)) {
			return;
		}
		// 针对从deeplink跳转过来的情况
		if (!"android.intent.action.VIEW".equals(strAction)) {
			return;
		}
		Uri uri = intent.getData();
		if (uri == null) {
			return;
		}
		String id = uri.getQueryParameter("id");
		if (StringUtils.isEmpty(id)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
		} else {
			// The visit is logged under the simple name of ActivityDetailsNew, not this class.
			MSCApp.statistics.record(1, ActivityDetailsNew.class.getSimpleName());
			fromDeepLink = true;
			activityId = id;
		}
	}
	
	/**
	 * Sets up the banner with the title, the back button and a share icon (25 and 10 passed to
	 * setIconSize), all sent to onClick; it returns true.
	 */
	protected boolean setupBanner() {
		// 设置头部
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		View backButton = findViewById(R.id.base_banner_back_left);
		
		// 设置更多
		ImageView rightButton = (ImageView) findViewById(R.id.base_banner_image_right);
		
		Picasso.with(this).load(R.drawable.usercenter_share_image_new_white).into(rightButton);
		ShoppingListDetailsActivity.setIconSize(this, rightButton, 25, 10);
		rightButton.setVisibility(View.VISIBLE);
		
		backButton.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("活动");
		backButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		return true;
	}
	
	@Override
	public void onBack() {
		finish();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.base_banner_back_left:
				finish();
				break;
			case R.id.base_banner_image_right:
				if (eventInfo == null) {
					return;
				}
				// Builds a share link from the event id and passes it, with the subject and pic,
				// to the share popup.
				String url = "http://m.recipes.example/event/" + eventInfo.id + "#utm_source=app_icate_android";
				shareUtils.show_share_pop(mActivity, eventInfo.subject, "我正在参加烹饪乐园活动“" + eventInfo.subject + "”" + url + "@烹饪乐园", eventInfo.pic, null, url);
				
				break;
			case R.id.activity_detsil_settings: // get web activity address
				if (eventInfo == null) {
					return;
				}
				// Opens the event's own web page in WebActivity.
				intent = new Intent(mActivity, WebActivity.class);
				intent.putExtra("url", eventInfo.url);
				startActivity(intent);
				break;
			case R.id.activity_detail_upload:
				if (eventInfo == null) {
					return;
				}
				// 上传 如果类型为 101 拍
				// 菜谱则 100
				boolean resoult = UserSession.isLoggedIn();
				if (resoult) {
					intent = new Intent();
					if (eventInfo.classid.equals("101")) {
						intent.setClass(mActivity, PaiUpLoad.class);
						intent.putExtra("eventinfo", eventInfo.id);
					} else if (eventInfo.classid.equals("100")) {
						intent.setClass(mActivity, UpLoadRecipeCreate.class);
						intent.putExtra("eventinfo", eventInfo.id);
					} else {
						return;
					}
					startActivity(intent);
					
				} else {
					startActivity(new Intent(mActivity, LoginActivity.class));
				}
				break;
			case R.id.activity_detsil_showall_text:
				// The toggle is driven by the label text itself: "显示全部" expands the text to 1000
				// lines and "收起" clamps it back to 3. Any other label leaves both unchanged.
				if ("显示全部".equals(showAllText.getText().toString())) {
					messageText.setMaxLines(1000);
					showAllText.setText("收起");
				} else if ("收起".equals(showAllText.getText().toString())) {
					messageText.setMaxLines(3);
					showAllText.setText("显示全部");
				}
				break;
			case R.id.activity_detsil_ed_lay:
				if (eventInfo == null) {
					return;
				}
				// Opens the prize-list page given by drawurl.
				intent = new Intent(mActivity, WebActivity.class);
				intent.putExtra("url", eventInfo.drawurl);
				startActivity(intent);
				break;
		}
	}
	
	/**
	 * Gson target for one recipe production group; its returnData entries are placed right after
	 * the group's header row.
	 */
	private class EventRecipeInfo implements Serializable {
		public String subject;
		public String type;
		
		public String id;
		public String classid;
		public String parentid;
		
		public ArrayList<RecipeItemData> returnData;
	}
	
	/**
	 * Gson target for one video production group, with the same layout as EventRecipeInfo but
	 * holding VideoListItem entries.
	 */
	private class EventVideoInfo implements Serializable {
		public String subject;
		public String type;
		
		public String id;
		public String classid;
		public String parentid;
		
		public ArrayList<VideoListItem> returnData;
	}
	
}
