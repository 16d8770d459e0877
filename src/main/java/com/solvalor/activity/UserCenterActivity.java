/*
 * Shows one user's profile page. The uid comes from the "uid" extra, or from the "id" query
 * parameter of a VIEW link. A RefreshListView carries three header views (profile, tab bar, recipe
 * and topic previews). The profile is fetched first; if the account is not locked, the space data
 * is fetched next, which fills a recipe grid and up to five topic rows. isSelf, derived from the
 * session uid, decides what the buttons do and which pages are opened for a result. Topic taps
 * wait 300 ms so that a double tap, reported through onItemPress, likes the item instead of
 * opening it.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.AppConstants;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.NoScrollGridView;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, broadcast, scroll and refresh listener, so onClick, onAction, onScroll
 * and onRefresh receive events from all the views and registrations made in onCreate.
 */
public class UserCenterActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener, RefreshListView.OnListViewScrollListener, RefreshListView.OnRefreshListener {
	private MSCApp app;
    private RefreshListView listView;
    private TextView titleText;
    /**
     * True only while a user is logged in and the session uid equals uid; refreshUserState and
     * onResume recompute it and copy it into AppConstants.isSelfPage.
     */
    private boolean isSelf = false;
    private View headerView, tabHeaderView, userDataHeaderView;
    private View recipeLayout, paiLayout;
	private UserAvatarView avatarView;
	private TextView signatureText, leftOtherText, rightOtherText;
	private TextView levelText, fansText, attentionText, visitText;
	private View titleTabLayout;
	private String uid;
	
	private PaiListAdapter2 paiAdapter;
	/**
	 * Set by onItemPress when a double tap arrives, and reset to -1 when a single tap starts
	 * waiting; the timer task opens details only if it is still -1.
	 */
	private int clickedPosition = -1;
	/**
	 * -1 means no tap is waiting; while a tap waits, further taps in the 300 ms window schedule no
	 * second timer.
	 */
	private int  pendingClickPosition = -1;
	private UserInfoData userInfo;
	/**
	 * Runs showUserInfo on the main thread when what is 1, reading the userInfo field at that
	 * moment; other what values do nothing here.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				showUserInfo(userInfo);
			}
		}
	};
	
	/**
	 * Shared with paiAdapter, so it is changed in place (clear, addAll, remove) and then followed
	 * by notifyDataSetChanged; loadUserSpaceData keeps it to at most five items.
	 */
	private ArrayList<PaiItemData> paiItems = new ArrayList<PaiItemData>();
	private TextView paiAllText;
	private NoScrollGridView recipeGridView;
	private TextView recipeTitleText, recipeAllText;
	/**
	 * Index in paiItems of the topic last opened by a single tap; the 10001 result removes the row
	 * at this index.
	 */
	private int deletePosition = -1;

	private TextView joinDatelineText;

	private ThirdPlatformUtils shareUtils;

	/**
	 * Time of the last counted signature tap, for the 500 ms double-tap test in onSignatureClick.
	 */
	private long lastClickTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_usercenter_other);
		// Assigned before parseIntentData, which calls app.recordPage for link launches.
		app = (MSCApp) getApplicationContext();
		shareUtils = new ThirdPlatformUtils(getApplicationContext());
		// Must run before refreshUserState because it sets uid; when it calls finish, the
		// remaining setup lines below still execute.
		parseIntentData();
		initTitleBar();
		setPageState(STATE_LOADING);
		initViews();
		refreshUserState();
		// Each event code is registered separately; onAction handles these five codes, and
		// onDestroy removes this listener from all of them.
		CenterBroadcastReceiver.requireInstance().addListener(4, this);
		CenterBroadcastReceiver.requireInstance().addListener(8, this); 
		CenterBroadcastReceiver.requireInstance().addListener(9, this); 
		CenterBroadcastReceiver.requireInstance().addListener(10, this); 
		CenterBroadcastReceiver.requireInstance().addListener(11, this);  
	}
	
	public void initViews() {
		headerView = LayoutInflater.from(this).inflate(R.layout.lay_usercenter_headview, null);
		tabHeaderView = LayoutInflater.from(this).inflate(R.layout.lay_usercenter_headview_tab, null);
		userDataHeaderView = LayoutInflater.from(this).inflate(R.layout.header_usercenter_userdata, null);
    	initDataHeader(userDataHeaderView);
    	
    	listView = (RefreshListView) findViewById(R.id.home_listview_id);
    	// The cast requires the list's parent in lay_usercenter_other to be a RelativeLayout;
    	// WRAP_CONTENT lets the list size to its rows.
    	RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) listView.getLayoutParams();
    	params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    	listView.setLayoutParams(params);
    	titleTabLayout = findViewById(R.id.usercenter_other_title_tab_lay);
        listView.setOnRefreshListener(this);
        listView.setOnListViewScrollListener(this);
        listView.removeFooter();
        // Headers are added before setAdapter, which older platform versions require. Their order
        // fixes the row indexes: headerView is 0, tabHeaderView is 1 and userDataHeaderView is 2.
        // onScroll depends on these indexes.
        listView.addHeaderView(headerView,null,false);
        listView.addHeaderView(tabHeaderView,null,false);
        listView.addHeaderView(userDataHeaderView,null,false);
        
        // Placeholder with one blank row, so the headers show before any data; showPaiList later
        // swaps in PaiListAdapter2.
        listView.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = new TextView(UserCenterActivity.this);
                textView.setBackgroundColor(0xfffafafa);
                return textView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 1;
            }
        });
        
        // The usercenter_other_* ids belong to titleTabLayout, the bar that onScroll shows, while
        // the usercenter_* ids sit in tabHeaderView; onClick treats each pair as one case.
        findViewById(R.id.usercenter_other_caipu).setOnClickListener(this);
        findViewById(R.id.usercenter_other_suipai).setOnClickListener(this);
        findViewById(R.id.usercenter_other_collection).setOnClickListener(this);
        findViewById(R.id.usercenter_other_zhen).setOnClickListener(this);
        findViewById(R.id.usercenter_other_cang).setOnClickListener(this);
        
        avatarView = (UserAvatarView) headerView.findViewById(R.id.usercenter_user_icon);
    	signatureText = (TextView) headerView.findViewById(R.id.usercenter_user_Signature);
    	// Unlike the other profile views, these two are looked up in the activity layout rather
    	// than in headerView.
    	leftOtherText = (TextView) findViewById(R.id.usercenter_image_left_other);
    	rightOtherText = (TextView)findViewById(R.id.usercenter_image_right_other);
    	fansText = (TextView) headerView.findViewById(R.id.usercenter_user_Fans);
    	attentionText = (TextView) headerView.findViewById(R.id.usercenter_user_attention);
    	visitText = (TextView) headerView.findViewById(R.id.usercenter_user_Visit);
    	
    	tabHeaderView.findViewById(R.id.usercenter_caipu).setOnClickListener(this);
    	tabHeaderView.findViewById(R.id.usercenter_suipai).setOnClickListener(this);
    	tabHeaderView.findViewById(R.id.usercenter_collection).setOnClickListener(this);
    	tabHeaderView.findViewById(R.id.usercenter_zhen).setOnClickListener(this);
    	tabHeaderView.findViewById(R.id.usercenter_cang).setOnClickListener(this);
    	
    	rightOtherText.setOnClickListener(this);
    	fansText.setOnClickListener(this);
    	attentionText.setOnClickListener(this);
    	visitText.setOnClickListener(this);
    	leftOtherText.setOnClickListener(this);
    	avatarView.setOnClickListener(this);
    	// Gets its own listener rather than this, so its taps go through the double-tap check in
    	// onSignatureClick.
    	signatureText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSignatureClick();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1001 comes from the recipe list or collection pages opened on the user's own page,
		// and 10001 from PaiDetailsActivity, started by detailHandler.
		if ((requestCode == 1001 || requestCode == 10001) && resultCode == RESULT_OK && data != null) {
			if (requestCode == 1001) {
				boolean isDeleted = data.getBooleanExtra("is_delete", false);
				if(isDeleted){
					// Reloads the whole profile and space data, since a deleted recipe changes the
					// counts and previews.
					refreshUserState();
				}
			} else if (requestCode == 10001) {
				boolean isPaiDeleted = data.getBooleanExtra("is_delete_successed", false);
				if (isPaiDeleted) {
					// Relies on deletePosition still pointing at the item that was opened; the row
					// is removed locally without fetching again.
					paiItems.remove(deletePosition);
					paiAdapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onSignatureClick() {
		// A first tap only records the time; a tap within 500 ms of it triggers the lookup. Taps
		// at 1000 and 1300 ms differ by 300, so the second goes to the else branch. That branch
		// does not update lastClickTime, so a third tap at 1400 also counts.
		if(System.currentTimeMillis() - lastClickTime > 500) {
			lastClickTime = System.currentTimeMillis();
		} else {
			if(userInfo == null || userInfo.uid == null || userInfo.uid.length() <= 0) {
				UiUtils.showToast(getApplicationContext(), "获取用户ID为空");
				return;
			} else {
				// Expects a JSON string with the key device_getClientIp; a missing key makes
				// JSONObject.get throw, which shows the parse toast. When the address contains
				// "172.16.1", the signature shows the username and uid and stops taking taps.
				ApiClient.getClientIp(getApplicationContext(), new ResultCallback() {
					@Override
					public void onSuccess(Object data) {
						if(data != null) {
							try {
								JSONObject resultJson= new JSONObject((String) data);
								String ip = (String) resultJson.get("device_getClientIp");
								if(ip != null && ip.length() > 0) {
									if(ip.contains("172.16.1")) {
										signatureText.setText(userInfo.username +"(uid:"+userInfo.uid +")");
										signatureText.setOnClickListener(null);
										signatureText.setClickable(false);
									}
								}
							} catch (JSONException e) {
								UiUtils.showToast(getApplicationContext(), "获取用户IP解析错误");
							}
						}
					}
					@Override
					public void onError(int errorCode) {
						UiUtils.showToast(getApplicationContext(), "获取用户IP错误,请稍后重试");
					}
				});
			}
		}
	}
	
	public void refreshUserState() {
		// With an empty uid nothing is fetched and the page stays in the loading state set in
		// onCreate.
		if(!StringUtils.isEmpty(uid)) {
			// The request is only started here; isSelf is assigned right after it starts.
			loadUserInfo();
			if(UserSession.isLogin()) {
				if(uid.equals(UserSession.getUid())) {
					isSelf = true;
				} else {
					isSelf = false;
				}
			} else {
				isSelf = false;
			}
			AppConstants.isSelfPage = isSelf;
		}
	}
	
	/**
	 * Also serves as the retry action of both error states, so each retry shows the loading state
	 * again and repeats the whole chain.
	 */
	public void loadUserInfo() {
		setPageState(STATE_LOADING);
		ApiClient.getUserInfo(this, uid, new ResultCallback() {
			@Override
			public void onSuccess(Object data) {
				hideLoading();				
				// Kept in the field because updateHandler, onItemPress, onClick and the share
				// button read it later.
				userInfo = (UserInfoData)data;
				if(userInfo != null) {
					// A locked account ends in the empty state; no space data is loaded, and the
					// share button stays inactive because it checks isLock.
					if(userInfo.isLock()) {
						showToast("居然有人，把这页面都给吃了！");
						setPageState(STATE_EMPTY);
					} else {
						// Starts the space request, then posts the profile drawing to
						// updateHandler instead of drawing inline.
						loadUserSpaceData();	
						updateHandler.sendEmptyMessage(1);						
					}
				} else {
					showErrorState(STATE_ERROR, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							loadUserInfo();
						}
					});
				}
			}
			
			@Override
			public void onError(int errorCode) {
				hideLoading();
				showErrorState(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadUserInfo();
					}
				});
			}
		});
	}
	
	/**
	 * Most fields come from the parameter, but the join date is read from the field this.userInfo;
	 * updateHandler passes that same field, so both match on that path.
	 */
	public void showUserInfo(UserInfoData userInfo) {
		LinearLayout textLayout = (LinearLayout) headerView.findViewById(R.id.usercenter_user_text_linearlayout);
		LinearLayout linearLayout = (LinearLayout) headerView.findViewById(R.id.usercenter_user_focus_lay);
		textLayout.setVisibility(View.VISIBLE);
		linearLayout.setVisibility(View.VISIBLE);
		if(isSelf) {
			leftOtherText.setText("谁来过");
			rightOtherText.setText("收私信");
		} else {
			// For other users, only the left text is updated here, by checkFollowStatus; the right
			// text keeps its layout label.
			PaiDetailsActivity.checkFollowStatus(this, UserSession.getUid(), uid, leftOtherText);
		}
		
		// plug_star is parsed with a default of 0, so a missing or non-numeric value does not mark
		// the user.
		if(StringUtils.toInt(userInfo.plug_star,0) > 0) {
            MSCApp.markStarUser(this,userInfo.uid);
		}
		
		avatarView.showAvatar(this, userInfo.avatar, userInfo.uid);
		levelText.setText("Lv." + userInfo.lv);
		titleText.setText(userInfo.username);
		
		if(StringUtils.isEmpty(userInfo.plug_sign)) {
			// The placeholder is written back into userInfo, so later reads see it rather than the
			// empty value.
			userInfo.plug_sign = "……";
		}
		signatureText.setText(userInfo.plug_sign);
		
		fansText.setText("粉丝" + StringUtils.formatCount(userInfo.followedcount) + " / ");
		attentionText.setText("关注" + StringUtils.formatCount(userInfo.followingcount) + " / ");
		visitText.setText("访问量" + StringUtils.formatCount(userInfo.viewnum));
		
		// Skips an empty value and the literal text "null"; any other value must be numeric,
		// because Long.valueOf parses it before formatting.
		if(!StringUtils.isEmpty(this.userInfo.dateline) && (!this.userInfo.dateline.equals("null"))){ 
			joinDatelineText.setText(UiUtils.formatDate(Long.valueOf(this.userInfo.dateline), "yyyy年MM月dd日")+"加入。查看TA的动态");
		}
	}
	
	private void initDataHeader(View view) {
		joinDatelineText = (TextView) view.findViewById(R.id.header_usercenter_uesrdata_join_dateline);
		view.findViewById(R.id.header_usercenter_uesrdata_join_lay).setOnClickListener(this);
		view.findViewById(R.id.header_usercenter_uesrdata_userinfo_lay).setOnClickListener(this);
		levelText = (TextView) view.findViewById(R.id.header_usercenter_uesrdata_userinfo_lv);
		recipeLayout = view.findViewById(R.id.header_usercenter_uesrdata_user_recipe_lay);
		paiLayout = view.findViewById(R.id.header_usercenter_uesrdata_user_pai_lay);
		recipeTitleText = (TextView) view.findViewById(R.id.header_usercenter_uesrdata_user_recipe_title);
		recipeGridView = (NoScrollGridView) view.findViewById(R.id.header_usercenter_uesrdata_user_recipe_gridview);
		recipeAllText = (TextView) view.findViewById(R.id.header_usercenter_uesrdata_user_recipe_all);
		// Divides before multiplying, so the button is three fifths of the screen after integer
		// division: 1080 / 5 = 216, times 3 = 648 px.
		recipeAllText.getLayoutParams().width = screenWidth / 5 * 3;
		recipeAllText.requestLayout();
		// Routes to onClick, whose switch has no case for this id; showRecipes replaces the
		// listener when the full-list button applies.
		recipeAllText.setOnClickListener(this);
	}
	
	/**
	 * Requires a non-empty list. The first item's flag picks the title, and only uploaded recipes
	 * with recipenum above 4 show the full-list button: recipenum "7" shows "共7篇菜谱".
	 */
	private void showRecipes(final ArrayList<RecipeItemData> recipes) {
		RecipeItemData headRecipeData = recipes.get(0);
		recipeTitleText.setText(headRecipeData.flag.equals("upload") ? "上传的菜谱" : "收藏的菜谱");
		if (headRecipeData.flag.equals("upload")) {
			int recipeCount = StringUtils.toInt(headRecipeData.recipenum, 0);
			if (recipeCount > 4) {
				recipeAllText.setVisibility(View.VISIBLE); //判断用户发布的菜谱是否大于4个，大于4个展示全部菜谱
				recipeAllText.setText("共" + recipeCount + "篇菜谱");
				recipeAllText.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						MSCApp.trackEvent("个人主页_全部菜谱", "个人主页_全部菜谱");
						openListPage(0);
					}
				});
			}
		}
		recipeGridView.setAdapter(new RecipeAdapter(recipes));
		recipeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					View arg1, int arg2, long arg3) { //将点击那一项的数据id传到菜谱详情
				Intent intent = new Intent(UserCenterActivity.this, RecipeDetailActivity.class);
				// The grid has no headers, so arg2 indexes recipes directly; id must be numeric
				// for parseInt.
				intent.putExtra("id", Integer.parseInt(recipes.get(arg2).id));
				intent.putExtra("title", recipes.get(arg2).title);
				startActivity(intent);
			}
		});
	}
	
	/**
	 * The first call replaces the placeholder adapter and installs the row click handling; later
	 * calls only refresh the rows, because paiItems was refilled in place.
	 */
	private void showPaiList() {
			if(paiAdapter == null) {
				paiAdapter = new PaiListAdapter2(this, paiItems, false, false);
				listView.setDoubleClick(true);
				listView.setAdapter(paiAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, final int pos1, long arg3) {
						// Removes the three header rows: a tap on the first topic gives pos1 3 and
						// pos 0. Positions at or past paiItems.size(), such as the footer, are
						// ignored.
						final int pos = pos1 - listView.getHeaderViewsCount();
						if(pos >= paiItems.size()){
							return ;
						}
						if (pendingClickPosition == -1) {
								pendingClickPosition = pos;
								clickedPosition = -1;
								// The task runs on the Timer thread, so opening details is posted
								// to detailHandler to reach the main thread.
								Timer timer=new Timer();
								// delayed so that a double tap (like) does not also open the details
								timer.schedule(new TimerTask()
								{     
								  public void run()
								  {    
								  try {
										// If clickedPosition is still -1, no double tap arrived
										// during the 300 ms, so the tap counts as a single one.
										if(clickedPosition == -1){
											deletePosition = pos;
											Message msg = detailHandler.obtainMessage(); // 从全局池中返回一个message实例，避免重复创建 
											// fix() is applied to the item before its id is read;
											// index, null and number errors are caught and clear
											// the pending state.
											msg.obj = paiItems.get(pos).fix().id;
											detailHandler.sendMessage(msg);
										}
								  }catch (IndexOutOfBoundsException e) {
								       e.printStackTrace();
								        pendingClickPosition = -1;
								        return;
								  } catch (NullPointerException e) {
								  		e.printStackTrace();
								  		pendingClickPosition = -1;
								  		return;
								  }catch (NumberFormatException e) {
								  		e.printStackTrace();
								  		pendingClickPosition = -1;
								  		return;
								  }
								  // Clears the pending state on the normal path, allowing the next
								  // tap to start a new timer.
								  pendingClickPosition = -1;
								  }
								}, 300);
							}
					}
				});
			} else {
				paiAdapter.notifyDataSetChanged();
			}
			// The first item's painum is taken as the user's total topic count. The footer is
			// added once, when the count exceeds 5; after that only its text changes: painum "12"
			// shows "共12条话题".
			int paiCount = StringUtils.toInt(paiItems.get(0).painum, 0);
			if (paiAllText == null) {
				if (paiCount > 5) {
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.VERTICAL);
					// On a 1080 px screen, the left padding is 216 and the button is 648 wide,
					// which centres it; the height is 70 dp.
					layout.setLayoutParams(new AbsListView.LayoutParams(screenWidth, UiUtils.dpToPx(this, 70))); //片聊页面底部“全部片聊”的布局容器
					layout.setBackgroundColor(0xfffafafa);	
					layout.setPadding(screenWidth / 5, UiUtils.dpToPx(this, 15), 0, 0);
					paiAllText = new TextView(this);
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(screenWidth / 5 * 3, UiUtils.dpToPx(this, 40));
					paiAllText.setLayoutParams(lp);
					paiAllText.setTextSize(15);
					paiAllText.setBackgroundResource(R.drawable.home_all_recipe_btn);
					paiAllText.setTextColor(0xffff6767);
					paiAllText.setGravity(Gravity.CENTER);
					paiAllText.setText("共" + paiCount + "条话题");
					paiAllText.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							MSCApp.trackEvent("个人主页_全部话题", "个人主页_全部话题");
							openListPage(1);
						}
					});
					layout.addView(paiAllText);
					listView.addFooterView(layout);
				}
			} else {
				paiAllText.setText("共" + paiCount + "条话题");
			}
	}
	
	private void loadUserSpaceData() {
		ApiClient.getUserSpace(this, uid, new ResultCallback() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object data) {
				try {
					// The result is a map keyed by API method name; a wrong type is caught below
					// as a ClassCastException.
					HashMap<String, Object> map = (HashMap<String, Object>) data;
					if (map == null || map.isEmpty()) {
						listView.refreshComplete();
						return;
					}
					ArrayList<RecipeItemData> recipes = (ArrayList<RecipeItemData>) map.get("recipe_getUserSpaceRecipeList");
					if (recipes != null && !recipes.isEmpty()) {
						showRecipes(recipes);
					} else {
						// An empty or missing recipe list hides the whole recipe block, and an
						// empty topic list hides the topic block below.
						recipeLayout.setVisibility(View.GONE);
					}
					ArrayList<PaiItemData> itemList = (ArrayList<PaiItemData>) map.get("pai_getUserSpacePaiList");
					if (itemList != null && !itemList.isEmpty()) {
						paiItems.clear();
						// Keeps only the first five topics, which matches the footer's more-than-5
						// threshold.
						if (itemList.size() > 5) {
							paiItems.addAll(itemList.subList(0, 5));
						} else {
							paiItems.addAll(itemList);
						}
						showPaiList();
					} else {
						paiLayout.setVisibility(View.GONE);
					}
					// Every path, an empty map and a printed error included, ends the refresh.
					listView.refreshComplete();
				} catch (ClassCastException e) {
					e.printStackTrace();
					listView.refreshComplete();
				} catch (Exception e) {
					e.printStackTrace();
					listView.refreshComplete();
				}
			}
			
			@Override
			public void onError(int errorCode) {
				listView.refreshComplete();
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The check runs only when logged in; after logout isSelf keeps its earlier value, which
		// is still copied below.
		if(app != null && UserSession.isLogin()) {
			if(UserSession.getUid().equals(""+uid)){
				isSelf = true;
			}else {
				isSelf = false;
			}
		}
		AppConstants.isSelfPage = isSelf;
	}
	
	public void initTitleBar() {
		titleText = (TextView)findViewById(R.id.base_banner_text_title);
		ImageView titleBack = (ImageView)findViewById(R.id.base_banner_back_left);
		ImageView titleRight = (ImageView)findViewById(R.id.base_banner_image_right);
		titleRight.setVisibility(View.VISIBLE);
		titleBack.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleRight.setOnClickListener(this);
		titleBack.setOnClickListener(this);
		
		setTitleIconSize(titleRight);
		Picasso.with(this).load(R.drawable.usercenter_share_image_new_white).into(titleRight);
	}
	
	private void setTitleIconSize(ImageView icon) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) icon.getLayoutParams();
		layoutParams.width = UiUtils.dpToPx(this, 25);
		layoutParams.height = UiUtils.dpToPx(this, 25);
		icon.setLayoutParams(layoutParams);
	}
	
	/**
	 * A type of 0 or less opens the recipe list (for a result on the user's own page), 1 opens
	 * topics, and any other value opens the collection list: openListPage(3) sends type "3".
	 */
	public void openListPage(int type){
		Intent intent = new Intent();
		intent.putExtra("uid",uid);
		if(type <= 0) {
			intent.setClass(this, UserRecipeListActivity.class);
			intent.putExtra("type", type+"");
			if(isSelf) {
				startActivityForResult(intent,1001);
			}else {
				startActivity(intent);
			}
		}  else if(type == 1){
			intent.setClass(this, UserPaiActivity.class);
			startActivity(intent);
		} else {
			intent.setClass(this, UserCollectionActivity.class);
			intent.putExtra("type", type+"");
			startActivity(intent);
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}
	

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.usercenter_image_left_other:
			if(isSelf) {
				Intent intent = new Intent(this, SearchUserActivity.class);
				intent.putExtra("type", 3);
				intent.putExtra("uid", uid);
				startActivity(intent);
			} else {
				//关注操作
				PaiDetailsActivity.followUser(this, app, uid, leftOtherText);
			}
			break;
		case R.id.usercenter_image_right_other: 
			// Sending or reading private messages needs a login, so a guest is sent to the login
			// page instead.
			if (!UserSession.isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
				return ;
			}
			if(isSelf) {
				//进入私信列表页
				startActivity(new Intent(this, PrivatelyActivity.class));
			} else {
				//发私信操作，进入私信页
				if(uid != null) {
					Intent intent = new Intent(this, PrivatelyActivity.class);
					intent.putExtra("uid", uid);
					startActivity(intent);
				}
			}
			break;
		case R.id.usercenter_caipu: case R.id.usercenter_other_caipu:
			MSCApp.trackEvent("个人主页_菜谱", "个人主页_菜谱");
			openListPage(0);
			break;
		case R.id.usercenter_other_suipai: case R.id.usercenter_suipai:
			MSCApp.trackEvent("个人主页_话题", "个人主页_话题");
			openListPage(1);
			break;
		case R.id.usercenter_other_collection:case R.id.usercenter_collection:
			MSCApp.trackEvent("个人主页_菜单", "个人主页_菜单");
			Intent intent = new Intent(this, UserCollectRecipe.class);
			intent.putExtra("uid", uid);
			if(isSelf) {
				startActivityForResult(intent, 1001);
			}else {
				startActivity(intent);
			}
			break;
		case R.id.usercenter_other_zhen: case R.id.usercenter_zhen:
			MSCApp.trackEvent("个人主页_珍选", "个人主页_珍选");
			Intent intentGoods = new Intent(this, UserGoodsListActivity.class);
			intentGoods.putExtra("uid", uid);
			startActivity(intentGoods);
			break;
		case R.id.usercenter_other_cang: case R.id.usercenter_cang:
			MSCApp.trackEvent("个人主页_收藏", "个人主页_收藏");
			openListPage(3);
			break;
		case R.id.usercenter_user_icon:
			if(isSelf) {
				if (userInfo != null) {
					ImagePreviewActivity.openSingle(this, userInfo.avatar);
				}
			} else {
				Intent intentPerson = new Intent(this, OtherUserInfoActivity.class);
				intentPerson.putExtra("uid", uid);
				startActivity(intentPerson);
			}
			break;
		case R.id.usercenter_user_Fans:
			openSearchUser(2);
			break;
		case R.id.usercenter_user_attention:
			openSearchUser(1);
			break;
		case R.id.usercenter_user_Visit:
			openSearchUser(3);
			break;
		case R.id.base_banner_image_right:
			if(null != userInfo && !userInfo.isLock()) {
				// The share link uses the profile's uid; locked or unloaded profiles are not
				// shared.
				String url = "http://m.recipes.example/space/" + userInfo.uid;
				shareUtils.show_share_pop(this, userInfo.username, "#好味厨房#【"+userInfo.username+"】好东西要与大家一起分享，吃货们快来围观～@好味厨房", userInfo.avatar, null, url);
			}
			break;
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.header_usercenter_uesrdata_join_lay:
			Intent feedIntent = new Intent(this, UserFeedActivity.class);
			feedIntent.putExtra("uid", uid);
			startActivity(feedIntent);
			break;
		case R.id.header_usercenter_uesrdata_userinfo_lay:
			if(isSelf) {
				Intent intent1 = new Intent(this, UserInformationActivity.class);
				startActivity(intent1);
			} else {
				//进入他人个人信息中心
				if(uid != null) {
					Intent intent1 = new Intent(this, OtherUserInfoActivity.class);
					intent1.putExtra("uid", uid);
					startActivity(intent1);
				}
			}
			break;
		default:
			break;
		}
	}
	
	public void openSearchUser(int type){
		if(uid != null) {
			Intent intent = new Intent(this, SearchUserActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("uid", uid);
			startActivity(intent);
		}
	}

	/**
	 * No paging on this page: hasMore returns false, and pull-to-refresh reloads everything
	 * through refreshUserState.
	 */
	@Override
	public void onLoadMore(int page, int pageSize) {
	}

	@Override
	public void onRefresh(int page, int pageSize) {
		refreshUserState();
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onAction(int event, Intent intent) {
		switch (event) {
		case 4:
			// On the user's own page, reloads from the session and redraws through updateHandler
			// on the main thread.
			if (isSelf) {
				userInfo = (UserInfoData) UserSession.getUserInfo();
				updateHandler.sendEmptyMessage(1);
			}
			break;
		case 8:
			app.setNewMessageFlag(1);
			updateHandler.sendEmptyMessage(5);
			break;
		case 9:
			app.setNewMessageFlag(0);
			updateHandler.sendEmptyMessage(5);
			break;
		case 10:
			updateHandler.sendEmptyMessage(5);
			break;
		case 11:
			updateHandler.sendEmptyMessage(5);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes this activity from every event code registered in onCreate.
		CenterBroadcastReceiver.requireInstance().removeListener(this);
	}
	
	/**
	 * Builds a new cell on each getView call without reusing convertView; getItem returns the
	 * position rather than the recipe.
	 */
	class RecipeAdapter extends BaseAdapter {
		private ArrayList<RecipeItemData> recipes;
		public RecipeAdapter(ArrayList<RecipeItemData> recipes) {
			this.recipes = recipes;
		}
		@Override
		public int getCount() {
			return recipes.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			LinearLayout linearLayout = new LinearLayout(UserCenterActivity.this);
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		    linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		    linearLayout.setFocusable(false);
		    
		    ImageView mImage = new ImageView(UserCenterActivity.this);
		    // Two columns with 30 dp of total spacing: at 1080 px and 3x density, (1080 - 90) / 2
		    // = 495 px square.
		    int width = (screenWidth - UiUtils.dpToPx(UserCenterActivity.this, 30)) / 2;
		    // Video recipes wrap the cover in a RelativeLayout so that a 40 dp play icon can sit
		    // centred over it; the other branch adds the bare cover.
		    if (recipes.get(arg0).hasVideo()) {
		    	RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(width,width);
			    mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		    	mImage.setLayoutParams(layoutParam);
		    	mImage.setFocusable(false);
		    	mImage.setClickable(false);
				mImage.setBackgroundColor(0xffF2F2F2);
				ImageLoader.load(mImage, recipes.get(arg0).fcover);
				
				RelativeLayout relativeLayout = new RelativeLayout(UserCenterActivity.this);
				relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(width,width));
				relativeLayout.setGravity(Gravity.CENTER);
				
				relativeLayout.addView(mImage);
				
				ImageView video = new ImageView(UserCenterActivity.this);
				int videoLen = UiUtils.dpToPx(UserCenterActivity.this, 40);
				RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(videoLen, videoLen);
			    param.addRule(RelativeLayout.CENTER_IN_PARENT);
				video.setScaleType(ImageView.ScaleType.FIT_XY);
				video.setLayoutParams(param);
				video.setFocusable(false);
				video.setClickable(false);
				video.setImageResource(R.drawable.video_play_start_icon);

				relativeLayout.addView(video);
				
				linearLayout.addView(relativeLayout);
		    } else {
		    	LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(width,width);
			    mImage.setScaleType(ImageView.ScaleType.FIT_XY);
		    	mImage.setLayoutParams(l);
		    	mImage.setFocusable(false);
		    	mImage.setClickable(false);
				mImage.setBackgroundColor(0xffF2F2F2);
				ImageLoader.load(mImage, recipes.get(arg0).fcover);
				
				linearLayout.addView(mImage);
		    }
			
			TextView text = new TextView(UserCenterActivity.this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = UiUtils.dpToPx(UserCenterActivity.this, 5);
			text.setLayoutParams(lp);
			text.setTextColor(0xff111111);
			text.setTextSize(16);
			text.setText(recipes.get(arg0).title);
			text.setMaxLines(1);
			text.setEllipsize(TextUtils.TruncateAt.END);
			text.setFocusable(false);
			text.setClickable(false);
			linearLayout.addView(text);
			return linearLayout;
		}
	}
	
	/**
	 * Runs on the main thread and opens the topic whose id arrives as a String in msg.obj, for
	 * result 10001.
	 */
	Handler detailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) { 	
			super.handleMessage(msg);
			Intent intent = new Intent(UserCenterActivity.this, PaiDetailsActivity.class);
			intent.putExtra("pai_id", (String)msg.obj);
			startActivityForResult(intent, 10001);
		}
	};
	/**
	 * Tracks whether titleTabLayout is shown, so onScroll changes its visibility only when the
	 * state flips.
	 */
	private boolean titleShown = false;
	@Override
	public void onItemPress(int position) {
		clickedPosition = position;
		if(clickedPosition>=0){
			if(UserSession.isLogin()){
				if(!"1".equals(""+paiItems.get(position).islike)){
					if(PaiDetailsActivity.likePai(this, StringUtils.isEmpty(paiItems.get(position).paiid)?paiItems.get(position).id:paiItems.get(position).paiid)){
						paiAdapter.setLiked(clickedPosition);
					}
				}
			}else{
				startActivity(new Intent(this,LoginActivity.class));
			}
		}
	}

	/**
	 * The uid extra is read first; a VIEW link whose "id" query parameter is set overrides it,
	 * while a link without one opens MainActivity and closes this page.
	 */
	private void parseIntentData() {
		Intent intent = getIntent();
		if(intent == null){
			finish();
			return;
		}
		uid = intent.getStringExtra("uid");
		
		String deepLinkAction = intent.getAction();
		if (StringUtils.isEmpty(deepLinkAction)) {
			return;
		}
		
		if (!Intent.ACTION_VIEW.equals(deepLinkAction)) {
			return;
		}
		
		Uri uri = intent.getData();
		if (uri == null) {
			return;
		}
		
		String key = "id";
		String linkUid = uri.getQueryParameter(key);
		if (StringUtils.isEmpty(linkUid)) {
			intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		
		app.recordPage(1, UserCenterActivity.class.getSimpleName());
		this.fromDeepLink = true;
		// Replaces any uid from extras, so a link always shows the linked user.
		this.uid = linkUid;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// A firstVisibleItem of 2 or more means headerView and tabHeaderView have scrolled away,
		// so the fixed title tabs take over; scrolling back to row 0 or 1 hides them.
		if(firstVisibleItem > 1 && !titleShown){
			titleShown = true;
			titleTabLayout.setVisibility(View.VISIBLE);
		}else if(firstVisibleItem < 2 && titleShown) {
			titleShown = false;
			titleTabLayout.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected boolean isSwipeBackEnabled() {
		return true;
	}
}
