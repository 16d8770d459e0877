/*
 * Shows the signed-in user's profile screen: a profile header, a menu header with message badges,
 * and a floating tab bar, all built as the two header views of a RefreshListView. The list adapter
 * supplies only one blank row beneath them. Login and logout, whether they come from the
 * environment at start or from CenterBroadcastReceiver actions, are posted to the Handler `hand`,
 * which redraws the headers and attaches or removes click listeners. Badge counts come from the
 * server, are summed from the badge texts into the app object, and clearing a badge by tapping it
 * broadcasts the new total. Clicks pass through a login gate, then the message rows, then a switch
 * that starts the matching activity.
 */
package com.solvalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.DraftActivity;
import com.solvalor.activity.HotPaiListActivity;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.MyMessageListActivity;
import com.solvalor.activity.PaiUpLoad;
import com.solvalor.activity.PaiuploadChooseType;
import com.solvalor.activity.PrivatelyActivity;
import com.solvalor.activity.SearchUserActivity;
import com.solvalor.activity.SettingActivity;
import com.solvalor.activity.SettingMessageActivity;
import com.solvalor.activity.UpLoadRecipeCreate;
import com.solvalor.activity.UserCenterActivity;
import com.solvalor.activity.UserFeedActivity;
import com.solvalor.activity.UserInformationActivity;
import com.solvalor.activity.UserResourcesActivity;
import com.solvalor.activity.WebActivity;
import com.solvalor.adapter.AttentionAdapter;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApiEx;
import com.solvalor.core.MSCApp;
import com.solvalor.core.MyUIRequestListener;
import com.solvalor.core.SettingUtils;
import com.solvalor.image.UrlImageViewHelper;
import com.solvalor.sdk.MSCEnvironment;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.AndroidUtils;
import com.solvalor.widget.CircleImageView;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 */
public class MainUserFragment extends BaseFragment implements CenterBroadcastReceiver.CenterBroadcastListener, RefreshListView.OnListViewScrollListener, RefreshListView.RefreshListener {
	/**
	 * Extra key under which the current user's id is passed to the activities this screen starts.
	 */
	public static final String INTENT_USERCENTER_UID = "uid";
	/**
	 * The list's two header views hold the whole screen; its adapter supplies a single blank row.
	 */
	private RefreshListView _listview;
	/**
	 * contentView is the profile header and contentView02 the menu header. Both are inflated once
	 * in initFragmentData, and later code looks up their children again by id to attach or clear
	 * listeners.
	 */
	private View contentView, contentView02;
	private RelativeLayout myusercenter_userinfo_lay;
	/**
	 * Made visible in init only after its height is set to the measured height of the info layout,
	 * so the background exactly covers that layout.
	 */
	private ImageView myusercenter_userinfo_laybg;
	// 用户头像
	private CircleImageView user_Icon;
	// 签名
	private TextView plugSign;
	// 查看我的主页 / 登录
	private TextView tv_privately;
	//粉丝,关注,访客
	private TextView tv_Fans, tv_focus, tv_Visit;
	// 注册
	private TextView tv_regiter;
	// 粉丝布局
	private View tv_Fans_lay;
	/**
	 * Application object that holds the summed message total and the private-message flag;
	 * initFragmentData assigns it before init runs, because init and load_data depend on it.
	 */
	private MSCApp app;
	/**
	 * Floating tab bar that onScroll shows once the headers have scrolled away.
	 */
	private View title_tab_lay;
	private RelativeLayout _system, _comment, _fav, _others;
	private View _privately, _privately_icon, _myusercenter_notify_lay_root;
	/**
	 * Badge counters for the four message rows; their text is also the data that
	 * save_message_state adds up, and within this class it is only ever set to empty or to a
	 * positive integer.
	 */
	private TextView _comment_value, _fav_value, _system_value, _others_value;
	// 未登录时点击需要先跳转登录的控件
	private static final ArrayList<Integer> loginViewId = new ArrayList<Integer>() {
		{
			// isGoLogin checks these ids before any other click handling, so while logged out a
			// tap on any of them opens the login screen and reaches nothing else.
			add(R.id.usercenter_draft_lay);
			add(R.id.myusercenter_user_icon);
			add(R.id.usercenter_upload_recipe);
			add(R.id.usercenter_upload_pai);
			add(R.id.usercenter_sign_lay);
			add(R.id.myusercenter_image_left);
			add(R.id.myusercenter_privately);
			add(R.id.myusercenter_others);
			add(R.id.myusercenter_fav);
			add(R.id.myusercenter_comment);
			add(R.id.myusercenter_system);
		}
	};
	/**
	 * Colour of the three menu texts in the second header: updateView sets the darker value,
	 * logout_UpdateView the lighter one, and updateTextColor applies whichever is current.
	 */
	private int collectionTextColor = 0xff666666;

	// 当前登录用户信息
	private UserInfoData userInfo;

	/**
	 * Hides the root view while the fragment is not the visible page, then posts two messages.
	 * MSG_CURRENT_TAB_CHANGED has no case in the handler and falls to default, so only the
	 * message-state refresh does any work.
	 */
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);

		}
		hand.sendEmptyMessage(MSG_CURRENT_TAB_CHANGED);
		hand.sendEmptyMessage(MSG_REFRESH_MESSAGE_STATE);
	}

	/**
	 * Returns true when the click was consumed by sending a logged-out user to login, which tells
	 * onClick to stop.
	 */
	private boolean isGoLogin(int viewId) {
		if (!MSCEnvironment.is_login_successed() && loginViewId.contains(viewId)) {
			startActivity(  new Intent(getActivity(), LoginActivity.class));
			return true;
		}
		return false;
	}

	/**
	 * Badge rows map to message types 1 to 4. The badge is cleared before the total is recomputed,
	 * so its count drops out. Example: with system 3 and comment 2 saved as 5, tapping comment
	 * gives new_total 3, which broadcasts action 11 carrying 3. The private-message row only opens
	 * its list, and any other id returns false so onClick goes on to its switch.
	 */
	private boolean onMessageClick(int id) {
		Intent intent = new Intent();
		int type = 0, old_total = app.get_message_total();
		switch (id) {
		case R.id.myusercenter_system:
			type = 1;
			_system_value.setText("");
			_system_value.setVisibility(View.INVISIBLE);
			break;
		case R.id.myusercenter_comment:
			type = 2;
			_comment_value.setText("");
			_comment_value.setVisibility(View.INVISIBLE);
			break;
		case R.id.myusercenter_fav:
			type = 3;
			_fav_value.setText("");
			_fav_value.setVisibility(View.INVISIBLE);
			break;
		case R.id.myusercenter_others:
			type = 4;
			_others_value.setText("");
			_others_value.setVisibility(View.INVISIBLE);
			break;
		case R.id.myusercenter_privately:
			intent.setClass(getActivity(), PrivatelyActivity.class);
			startActivity(intent);
			return true;
		}

		if (type == 0) {
			return false;
		} else {
			int new_total = save_message_state();
			// The broadcast is sent only when clearing a badge actually changes the total; tapping
			// an empty badge just opens the list.
			if (old_total != new_total) {
				Intent broadcast_intent = CenterBroadcastReceiver.instance().get_new_intent(11);
				broadcast_intent.putExtra("total", new_total);
				getActivity().sendBroadcast(broadcast_intent);
				// This fragment also listens for action 11, so its own broadcast comes back as a
				// refresh. The flag makes the next load_data skip exactly one server fetch, and
				// load_data resets it.
				_isChangedMsgState = true;
			}
			intent.setClass(getActivity(), MyMessageListActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);

			return true;
		}
	}

	@Override
	public int getContentViewLayoutId() {
		return R.layout.lay_usercenter_other;
	}

	/**
	 * Order matters: the login gate runs first, then the message rows, then the switch. Several
	 * ids share a case so that the header row and the floating tab do the same thing.
	 */
	@Override
	public void onClick(View v) {

		if (isGoLogin(v.getId())) {
			return;
		}
		
		if (onMessageClick(v.getId())) {
			return;
		}
		switch (v.getId()) {
		case R.id.myusercenter_recipe_lay:
		case R.id.usercenter_other_caipu:// 点击用户信息界面中的菜谱条目
			MSCApp.addStatService("我的_菜谱", "我的主页");
			// Indexes 0 to 3 select the resource tab in UserResourcesActivity; animation_tran
			// sends the index as a string.
			animation_tran(0);
			break;
		case R.id.myusercenter_pai_lay:
		case R.id.usercenter_other_suipai:// 点击用户信息界面中的厨房会界面的条目
			MSCApp.addStatService("我的_话题", "我的主页");
			animation_tran(1);
			break;
		case R.id.myusercenter_blog_lay:// 点击用户信息界面中的日志条目
			MSCApp.addStatService("我的_日志", "我的主页");
			animation_tran(2);
			break;
		case R.id.myusercenter_collection_lay:
		case R.id.usercenter_other_cang:// 点击用户信息界面中的收藏条目
			MSCApp.addStatService("我的_收藏", "我的主页");
			animation_tran(3);
			break;
		case R.id.usercenter_upload_recipe:
			startActivity(new Intent(getActivity(), UpLoadRecipeCreate.class));
			break;
		case R.id.usercenter_upload_pai:
			startActivity(new Intent(getActivity(), PaiUpLoad.class));
			break;
		case R.id.usercenter_draft_lay:
			MSCApp.addStatService("我的_草稿", "我的主页");
			startActivity(new Intent(getActivity(), DraftActivity.class));
			break;
		case R.id.usercenter_sign_lay:
			Intent intent_circle_lay03 = new Intent(getActivity(), WebActivity.class);
			intent_circle_lay03.putExtra("url", "http://m.recipes.example/sign/");
			startActivity(intent_circle_lay03);
			break;
		case R.id.myusercenter_feed_lay:// 我的动态
			Intent intent_feed = new Intent(getActivity(), UserFeedActivity.class);
			intent_feed.putExtra(MainUserFragment.INTENT_USERCENTER_UID, MSCEnvironment.getUID());
			startActivity(intent_feed);
			break;
		case R.id.myusercenter_message_lay:// 消息设置
			startActivity(new Intent(getActivity(), SettingMessageActivity.class));
			break;
		case R.id.myusercenter_information_lay:
		case R.id.myusercenter_user_icon:// 完善资料
			startActivity(new Intent(getActivity(), UserInformationActivity.class));
			break;
		case R.id.myusercenter_settings_lay:// 设置界面
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		case R.id.myusercenter_help_lay:// 帮助
			Intent inten_hotpait = new Intent(getActivity(), HotPaiListActivity.class);
			inten_hotpait.putExtra("type", 0);
			// Entry 7 of both category arrays is used, with the same index also passed along, so
			// the category id, the title and "index" stay consistent.
			inten_hotpait.putExtra("cid", PaiuploadChooseType.CATEGORY_IDS[7]);
			inten_hotpait.putExtra("index", 7);
			inten_hotpait.putExtra("from", MainUserFragment.class.getSimpleName());
			inten_hotpait.putExtra("title", PaiuploadChooseType.CATEGORY_NAMES[7]);
			startActivity(inten_hotpait);
			break;
		case R.id.myusercenter_commend_lay:
			doRecommendAPP();
			break;
		// When logged out this id is in loginViewId and goes to login; when logged in it opens the
		// user's own center page.
		case R.id.myusercenter_image_left:
			MSCApp.addStatService("我的_私信", "我的主页");
			Intent intent_usercenter = new Intent(getActivity(), UserCenterActivity.class);
			intent_usercenter.putExtra("uid", MSCEnvironment.getUID());
			startActivity(intent_usercenter);
			break;
		case R.id.myusercenter_image_regiter:
			Intent intent_register = new Intent(getActivity(), LoginActivity.class);
			intent_register.putExtra("is_Register", true);
			startActivity(intent_register);
			break;
		case R.id.myusercenter_user_attention_lay:// 关注的人
			MSCApp.addStatService("我的_关注", "我的主页");
			intentType(1);
			break;
		case R.id.myusercenter_user_Fans_lay:// 粉丝的人
			MSCApp.addStatService("我的_粉丝", "我的主页");
			intentType(2);
			break;
		case R.id.myusercenter_user_Visit_lay:// 访问的人
			MSCApp.addStatService("我的_访客", "我的主页");
			intentType(3);
			break;
		}
		return;
	}

	/**
	 * Setup order: the app and share helper come first, then the list and the floating tab clicks.
	 * Both headers are inflated and wired by init before they are added, the footer is removed,
	 * and a one-row adapter is set. The login or logout redraw is posted last, then broadcast
	 * actions are registered.
	 */
	@Override
	public void initFragmentData(View view, Bundle savedInstanceState) {
		app = (MSCApp) getActivity().getApplicationContext();
		mThirdPlatformUtils = new ThirdPlatformUtils(app);
		_listview = (RefreshListView) view.findViewById(R.id.home_listview_id);
		_listview.setOnListViewScrollListener(MainUserFragment.this);
		title_tab_lay = view.findViewById(R.id.usercenter_other_title_tab_lay);
		view.findViewById(R.id.usercenter_other_caipu).setOnClickListener(MainUserFragment.this);
		view.findViewById(R.id.usercenter_other_suipai).setOnClickListener(MainUserFragment.this);
		view.findViewById(R.id.usercenter_other_cang).setOnClickListener(MainUserFragment.this);

		contentView = getActivity().getLayoutInflater().inflate(R.layout.lay_usercenter, null);
		contentView02 = getActivity().getLayoutInflater().inflate(R.layout.head_myusercenter_tab_head, null);

		init(contentView, contentView02);
		_listview.addHeaderView(contentView);
		_listview.addHeaderView(contentView02);
		// The list has no paging, so the load-more footer is removed.
		_listview.removeFootView();

		// 列表内容只由头部组成，这里放一个占位条目
		_listview.setAdapter(new BaseAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView t = new TextView(getActivity());
				return t;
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
				// A single blank TextView row sits beneath the headers, which carry all of the
				// content.
				return 1;
			}
		});

		// Posting rather than calling directly runs the first redraw on a later pass of the
		// handler's queue, after setup has finished.
		if (MSCEnvironment.is_login_successed()) {
			hand.sendEmptyMessage(MSG_CENTER_RECEIVER_LOGIN);
		} else {
			hand.sendEmptyMessage(MSG_CENTER_RECEIVER_LOGOUT);
		}
		// Actions 0 and 4 mean login, 3 means logout, 8 and 9 set the private-message flag, and 10
		// and 11 only refresh; onDestroy removes this listener.
		CenterBroadcastReceiver.instance().add_listener(4, MainUserFragment.this);
		CenterBroadcastReceiver.instance().add_listener(3, MainUserFragment.this);
		CenterBroadcastReceiver.instance().add_listener(0, MainUserFragment.this);
		CenterBroadcastReceiver.instance().add_listener(8, MainUserFragment.this);
		CenterBroadcastReceiver.instance().add_listener(9, MainUserFragment.this);
		CenterBroadcastReceiver.instance().add_listener(10, MainUserFragment.this);
		CenterBroadcastReceiver.instance().add_listener(11, MainUserFragment.this);
	}

	/**
	 * 初始化数据集合
	 */
	private void init(View v, View head) {
		// Runs first, binding the badge views and starting the first load_data before the profile
		// views are bound.
		initialize_message_state_view(head);
		myusercenter_userinfo_lay = (RelativeLayout) v.findViewById(R.id.myusercenter_userinfo_lay);
		myusercenter_userinfo_laybg = (ImageView) v.findViewById(R.id.myusercenter_userinfo_laybg);
		user_Icon = (CircleImageView) v.findViewById(R.id.myusercenter_user_icon);
		plugSign = (TextView) v.findViewById(R.id.myusercenter_user_Signature);

		tv_privately = (TextView) v.findViewById(R.id.myusercenter_image_left);
		tv_regiter = (TextView) v.findViewById(R.id.myusercenter_image_regiter);
		tv_regiter.setOnClickListener(this);
		tv_Fans_lay = (View) v.findViewById(R.id.myusercenter_user_text_linearlayout);
		tv_Fans = (TextView) v.findViewById(R.id.myusercenter_user_Fans);
		tv_focus = (TextView) v.findViewById(R.id.myusercenter_user_attention);
		tv_Visit = (TextView) v.findViewById(R.id.myusercenter_user_Visit);

		v.findViewById(R.id.myusercenter_image_left).setOnClickListener(this);
		head.findViewById(R.id.myusercenter_settings_lay).setOnClickListener(this);// 设置
		head.findViewById(R.id.myusercenter_help_lay).setOnClickListener(this);// 帮助
		head.findViewById(R.id.myusercenter_commend_lay).setOnClickListener(this);
		head.findViewById(R.id.usercenter_draft_lay).setOnClickListener(this);//草稿
		head.findViewById(R.id.usercenter_upload_recipe).setOnClickListener(this);//上传菜谱
		head.findViewById(R.id.usercenter_upload_pai).setOnClickListener(this);//上传帕子
		head.findViewById(R.id.usercenter_sign_lay).setOnClickListener(this);//签到
		_myusercenter_notify_lay_root = head.findViewById(R.id.myusercenter_notify_lay_root);
		tv_privately.setOnClickListener(this);
		user_Icon.setOnClickListener(this);

		// Measuring with a spec of 0 (UNSPECIFIED) yields the layout's natural height before any
		// layout pass, which is then copied to the background image.
		myusercenter_userinfo_lay.measure(0, 0);

		// 背景图高度与用户信息布局一致
		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) myusercenter_userinfo_laybg.getLayoutParams();

		params.height = myusercenter_userinfo_lay.getMeasuredHeight();
		myusercenter_userinfo_laybg.setLayoutParams(params);
		myusercenter_userinfo_laybg.setVisibility(View.VISIBLE);

	}

	/**
	 * Time in milliseconds of the last tap that began a double-click window.
	 */
	private long firstClick;

	// 双击监听函数
	public void doubleClick() {
		// A tap more than 500 ms after firstClick only records the time. For example, taps at 1000
		// and 1300 differ by 300, so the second tap proceeds. firstClick is not reset on success,
		// so another tap at 1400 would also proceed.
		if (System.currentTimeMillis() - firstClick > 500) {
			firstClick = System.currentTimeMillis();
			return;
		} else {
			if (userInfo != null && userInfo.uid != null && userInfo.uid.length() > 0) {
				// Asks the server for the client address. When the "device_getClientIp" value
				// contains the fixed substring, the signature line shows the device UDID and it is
				// logged. A parse error or a failure only shows a toast.
				MSCApiEx.device_getClientIp(getActivity().getApplicationContext(), new MyUIRequestListener() {

					@Override
					public void onSuccess(Object result) {
						if (result != null) {
							JSONObject obj;
							try {
								obj = new JSONObject((String) result);
								String uip = (String) obj.get("device_getClientIp");
								if (uip != null && uip.length() > 0 && uip.contains("172.16.1")) {
									plugSign.setText("udid:" + MSCEnvironment.getUDID());
									Log.e("udid:", MSCEnvironment.getUDID());
								}
							} catch (JSONException e) {
								AndroidUtils.showTextToast(getActivity().getApplicationContext(), "获取用户IP解析错误");
							}
						}
					}

					@Override
					public void onFailer(int error_code) {
						AndroidUtils.showTextToast(getActivity().getApplicationContext(), "获取用户IP错误,请稍后重试");
					}
				});
			} else {
				AndroidUtils.showTextToast(getActivity().getApplicationContext(), "获取用户ID为空");
			}
		}
	}

	/**
	 * The position-based overload required by the list interface does nothing here.
	 */
	@Override
	public void doubleClick(int position) {
	}

	/**
	 * Handler message codes. LOGIN and LOGOUT each redraw the headers before refreshing the
	 * badges, while REFRESH_MESSAGE_STATE only refreshes the badges.
	 */
	private static final int MSG_CENTER_RECEIVER_LOGIN = 1; // 用户登录成功并获取用户信息待处理
	private static final int MSG_CENTER_RECEIVER_LOGOUT = 2; // 用户退出注销后界面恢复没登录处理
	private static final int MSG_CURRENT_TAB_CHANGED = 4;
	private static final int MSG_REFRESH_MESSAGE_STATE = 5;

	/**
	 * Refreshes the private-message dot, then either clears the badges and shows the login and
	 * register controls, or fetches the counts and shows the home-page link.
	 */
	public void msgState() {
		refresh_privately_state();
		if (!MSCEnvironment.is_login_successed()) {
			// An empty map makes every lookup null, so all four badges are hidden and
			// save_message_state stores a total of 0.
			refresh_all_data(new HashMap<String, Integer>());
			tv_privately.setText("登录");
			tv_regiter.setVisibility(View.VISIBLE);
		} else {
			load_data();
			tv_regiter.setVisibility(View.GONE);
			tv_privately.setText("查看我的主页");
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the fragment, so every
	 * redraw posted here runs on that thread.
	 */
	Handler hand = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CENTER_RECEIVER_LOGIN:
				// Takes the user from the stored login info; updateView does nothing when it is
				// null, but msgState still runs.
				userInfo = (UserInfoData) MSCEnvironment.getLoginInfo();
				AttentionAdapter.isMe = true;
				updateView(userInfo);
				msgState();
				break;
			case MSG_CENTER_RECEIVER_LOGOUT:
				logout_UpdateView();
				msgState();
				break;
			case MSG_REFRESH_MESSAGE_STATE:
				msgState();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Re-looks up the three menu labels each time and applies collectionTextColor to them.
	 */
	private void updateTextColor() {
		((TextView) contentView02.findViewById(R.id.myusercenter_feed_text)).setTextColor(collectionTextColor);
		((TextView) contentView02.findViewById(R.id.myusercenter_message_text)).setTextColor(collectionTextColor);
		((TextView) contentView02.findViewById(R.id.myusercenter_information_text)).setTextColor(collectionTextColor);
	}

	/**
	 * Turns on pull-to-refresh, shows the badge area, loads the avatar with a placeholder, and
	 * fills the counters. An empty signature is replaced by an ellipsis, which is also written
	 * back into info. Every listener set here is cleared again by logout_UpdateView.
	 */
	private void updateView(UserInfoData info) {
		if (info != null) {
			_listview.setOnRefreshListener(MainUserFragment.this, true);
			_myusercenter_notify_lay_root.setVisibility(View.VISIBLE);
			UrlImageViewHelper.setUrlDrawable(user_Icon, info.avatar, R.drawable.person_icon);
			if (StringUtils.isEmpty(info.plug_sign)) {
				info.plug_sign = "……";
			}
			plugSign.setText(info.plug_sign);
			tv_Fans_lay.setVisibility(View.VISIBLE);
			tv_Fans.setText(StringUtils.toNumberString(info.followedcount));
			tv_focus.setText(StringUtils.toNumberString(info.followingcount));
			tv_Visit.setText(StringUtils.toNumberString(info.viewnum));

			collectionTextColor = 0xff666666;
			updateTextColor();
			contentView.findViewById(R.id.myusercenter_user_Fans_lay).setOnClickListener(this);
			contentView.findViewById(R.id.myusercenter_user_attention_lay).setOnClickListener(this);
			contentView.findViewById(R.id.myusercenter_user_Visit_lay).setOnClickListener(this);

			contentView02.findViewById(R.id.myusercenter_feed_lay).setOnClickListener(this);
			contentView02.findViewById(R.id.myusercenter_message_lay).setOnClickListener(this);
			contentView02.findViewById(R.id.myusercenter_information_lay).setOnClickListener(this);
			// Marks the "my" tab as selected in the menu header.
			contentView02.findViewById(R.id.myusercenter_my_lay).setSelected(true);
			contentView02.findViewById(R.id.myusercenter_recipe_lay).setOnClickListener(this);
			contentView02.findViewById(R.id.myusercenter_pai_lay).setOnClickListener(this);
			contentView02.findViewById(R.id.myusercenter_blog_lay).setOnClickListener(this);
			contentView02.findViewById(R.id.myusercenter_collection_lay).setOnClickListener(this);
		}

	}

	/**
	 * Mirrors updateView: pull-to-refresh is turned off, the counters are blanked and hidden, and
	 * the same listeners are set to null so the profile and menu rows stop responding.
	 */
	private void logout_UpdateView() {
		_listview.setOnRefreshListener(MainUserFragment.this, false);
		_myusercenter_notify_lay_root.setVisibility(View.GONE);
		user_Icon.setImageResource(R.drawable.usericon_default_no_login);
		plugSign.setText("……");
		collectionTextColor = 0xff999999;

		updateTextColor();
		tv_Fans_lay.setVisibility(View.GONE);
		tv_Fans.setText("");
		tv_focus.setText("");
		tv_Visit.setText("");

		contentView.findViewById(R.id.myusercenter_user_Fans_lay).setOnClickListener(null);
		contentView.findViewById(R.id.myusercenter_user_attention_lay).setOnClickListener(null);
		contentView.findViewById(R.id.myusercenter_user_Visit_lay).setOnClickListener(null);

		contentView02.findViewById(R.id.myusercenter_feed_lay).setOnClickListener(null);
		contentView02.findViewById(R.id.myusercenter_message_lay).setOnClickListener(null);
		contentView02.findViewById(R.id.myusercenter_information_lay).setOnClickListener(null);
		contentView02.findViewById(R.id.myusercenter_recipe_lay).setOnClickListener(null);
		contentView02.findViewById(R.id.myusercenter_pai_lay).setOnClickListener(null);
		contentView02.findViewById(R.id.myusercenter_blog_lay).setOnClickListener(null);
		contentView02.findViewById(R.id.myusercenter_collection_lay).setOnClickListener(null);
	}

	// 获取用户信息
	public void do_get_user_info(String user_id) {
		// On success, stores the user in the environment, the app and the settings, then
		// broadcasts action 4. This fragment hears that action and redraws through
		// MSG_CENTER_RECEIVER_LOGIN. On failure nothing happens.
		MSCApiEx.get_user_info(getActivity(), user_id, new MyUIRequestListener() {

			@Override
			public void onSuccess(Object result) {
				MSCApp app = (MSCApp) MainUserFragment.this.getActivity().getApplication();
				UserInfoData user_login_info = (UserInfoData) result;
				MSCEnvironment.setLoginInfo(user_login_info, user_login_info.uid, user_login_info.username);
				app.putUserName(user_login_info.username);
				SettingUtils.save_user_login_info(MainUserFragment.this.getActivity().getApplicationContext(), (UserInfoData) result);
				MainUserFragment.this._listview.setListCount(20);
				MainUserFragment.this.getActivity().sendBroadcast(CenterBroadcastReceiver.instance().get_new_intent(4));
			}

			@Override
			public void onFailer(int error_code) {

			}
		});

	}

	/**
	 * Share helper created in initFragmentData; doRecommendAPP uses it.
	 */
	ThirdPlatformUtils mThirdPlatformUtils;

	/**
	 * Passes a fixed title, description, image address and download address to the share helper.
	 */
	private void doRecommendAPP() {
		String imgPath = "http://static.recipes.example/v6/img/logo_640.png";
		String titleUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.jallafen.tianxiameishi.android";
		String content = "100万菜谱教你一步一步做美食，1000万吃货的交流社区";
		mThirdPlatformUtils.thirdPlatformShare(false, null, "美食天下——最好用的菜谱客户端", content, imgPath, null, titleUrl);
	}

	/**
	 * Re-marks the list adapter as showing the user's own data, then refreshes the badges after a
	 * 200 ms delay instead of straight away.
	 */
	@Override
	public void onResume() {
		super.onResume();
		AttentionAdapter.isMe = true;
		Message msg = new Message();
		msg.what = MSG_REFRESH_MESSAGE_STATE;
		hand.sendMessageDelayed(msg, 200);
	}

	/**
	 * 跳转到我的资源页面
	 */
	public void animation_tran(int type) {
		// 跳转到二级页面
		Intent intent_circle_lay = new Intent(getActivity(), UserResourcesActivity.class);
		// The tab index is sent as a string here, whereas intentType sends its type as an int.
		intent_circle_lay.putExtra("type", type + "");
		intent_circle_lay.putExtra(INTENT_USERCENTER_UID, MSCEnvironment.getUID());
		startActivity(intent_circle_lay);
	}

	/**
	 * Type 1 opens following, 2 fans and 3 visitors, matching the switch in onClick. When logged
	 * out it does nothing.
	 */
	public void intentType(int type) {
		if (MSCEnvironment.is_login_successed()) {
			Intent intent_circle_lay = new Intent(getActivity(), SearchUserActivity.class);
			intent_circle_lay.putExtra("type", type);
			intent_circle_lay.putExtra(MainUserFragment.INTENT_USERCENTER_UID, MSCEnvironment.getUID());
			startActivity(intent_circle_lay);
		}
	}

	/**
	 * 初始化消息状态视图及数据
	 */
	public void initialize_message_state_view(View v) {
		// Binds the four badge rows, the private-message row and its dot, sends their clicks to
		// onClick, then loads the counts.
		_system = ((RelativeLayout) v.findViewById(R.id.myusercenter_system));
		_system_value = ((TextView) v.findViewById(R.id.myusercenter_system_value));

		_comment = ((RelativeLayout) v.findViewById(R.id.myusercenter_comment));
		_comment_value = ((TextView) v.findViewById(R.id.myusercenter_comment_value));

		_fav = ((RelativeLayout) v.findViewById(R.id.myusercenter_fav));
		_fav_value = ((TextView) v.findViewById(R.id.myusercenter_fav_value));

		_others = ((RelativeLayout) v.findViewById(R.id.myusercenter_others));
		_others_value = ((TextView) v.findViewById(R.id.myusercenter_others_value));

		_privately = v.findViewById(R.id.myusercenter_privately);

		_privately_icon = v.findViewById(R.id.myusercenter_privately_icon);

		_system.setOnClickListener(this);
		_comment.setOnClickListener(this);
		_fav.setOnClickListener(this);
		_others.setOnClickListener(this);
		_privately.setOnClickListener(this);

		load_data();
	}

	/**
	 * Set when a tap has just cleared a badge, so that the refresh its own broadcast triggers
	 * skips one server fetch.
	 */
	private boolean _isChangedMsgState = false;

	/**
	 * 从服务端加载数据
	 */
	public void load_data() {
		// Skips this call once and resets the flag, so the following call fetches again.
		if (_isChangedMsgState) {
			_isChangedMsgState = false;
			return;
		}
		final String uid = MSCEnvironment.getUID();
		MSCApiEx.get_my_mesage_total(getActivity(), uid, new MyUIRequestListener() {

			@Override
			public void onSuccess(Object obj) {
				// The server result is read as a map keyed by "system", "comment", "fav" and
				// "other".
				HashMap<String, Integer> data = (HashMap<String, Integer>) obj;
				refresh_all_data(data);
			}

			@Override
			public void onFailer(int error_code) {

			}
		});

	}

	/**
	 * 更新消息状态视图
	 * 
	 * @param data
	 *            服务端返回消息状态数据
	 */
	public void refresh_all_data(HashMap<String, Integer> data) {
		// A missing, zero or negative count hides that badge and empties its text. Example:
		// {"system":3} shows "3" on the system badge, hides the other three, and stores a total of
		// 3.
		Integer msg_total = data.get("system");
		if (msg_total != null && msg_total > 0) {
			_system_value.setText(msg_total.toString());
			_system_value.setVisibility(View.VISIBLE);
		} else {
			_system_value.setText("");
			_system_value.setVisibility(View.INVISIBLE);
		}

		msg_total = data.get("comment");
		if (msg_total != null && msg_total > 0) {
			_comment_value.setText(msg_total.toString());
			_comment_value.setVisibility(View.VISIBLE);
		} else {
			_comment_value.setText("");
			_comment_value.setVisibility(View.INVISIBLE);
		}

		msg_total = data.get("fav");
		if (msg_total != null && msg_total > 0) {
			_fav_value.setText(msg_total.toString());
			_fav_value.setVisibility(View.VISIBLE);
		} else {
			_fav_value.setText("");
			_fav_value.setVisibility(View.INVISIBLE);
		}

		msg_total = data.get("other");
		if (msg_total != null && msg_total > 0) {
			_others_value.setText(msg_total.toString());
			_others_value.setVisibility(View.VISIBLE);
		} else {
			_others_value.setText("");
			_others_value.setVisibility(View.INVISIBLE);
		}

		// Saves last, so that the app's total matches the badges just drawn.
		save_message_state();
	}

	/**
	 * Shows the private-message dot while the app's flag is above 0, which broadcast action 8 sets
	 * to 1 and action 9 sets to 0.
	 */
	private void refresh_privately_state() {
		if (app.getPrivatelyState() > 0) {
			_privately_icon.setVisibility(View.VISIBLE);
		} else {
			_privately_icon.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存消息状态
	 * 
	 * @return 返回消息总数
	 */
	private int save_message_state() {
		// Sums the four badge texts, counting empty text as 0; for example "3", "", "2" and ""
		// give 5. The sum is stored in the app, where onMessageClick reads it as old_total.
		int total = 0;
		String temp = _system_value.getText().toString();
		if (!StringUtils.isEmpty(temp)) {
			total += Integer.parseInt(temp);
		}

		temp = _comment_value.getText().toString();
		if (!StringUtils.isEmpty(temp)) {
			total += Integer.parseInt(temp);
		}

		temp = _fav_value.getText().toString();
		if (!StringUtils.isEmpty(temp)) {
			total += Integer.parseInt(temp);
		}

		temp = _others_value.getText().toString();
		if (!StringUtils.isEmpty(temp)) {
			total += Integer.parseInt(temp);
		}

		app.set_message_total(total);
		return total;
	}

	/**
	 * Every action becomes a Handler message, so UI work never runs inside the receiver callback.
	 * For 8 and 9 the flag is stored before the refresh is posted, so refresh_privately_state sees
	 * the new value.
	 */
	@Override
	public void center_broadcast_handler(int action_type, Intent intent) {
		switch (action_type) {
		case 0:
			hand.sendEmptyMessage(MSG_CENTER_RECEIVER_LOGIN);
			break;
		case 3:// 当退出登录时候执行
			hand.sendEmptyMessage(MSG_CENTER_RECEIVER_LOGOUT);
			break;
		case 4:
			hand.sendEmptyMessage(MSG_CENTER_RECEIVER_LOGIN);
			break;
		case 8:
			app.putPrivatelyState(1);
			hand.sendEmptyMessage(MSG_REFRESH_MESSAGE_STATE);
			break;
		case 9:
			app.putPrivatelyState(0);
			hand.sendEmptyMessage(MSG_REFRESH_MESSAGE_STATE);
			break;
		case 10:
			hand.sendEmptyMessage(MSG_REFRESH_MESSAGE_STATE);
			break;
		case 11:
			hand.sendEmptyMessage(MSG_REFRESH_MESSAGE_STATE);
			break;
		}

	}

	@Override
	public void onDestroy() {
		// Unregisters from the broadcast receiver, undoing the registrations made in
		// initFragmentData.
		CenterBroadcastReceiver.instance().remove_listener(this);
		super.onDestroy();
	}

	/**
	 * Pull-to-refresh reloads the user profile; index and size are ignored.
	 */
	@Override
	public void refreshing(int index, int size) {

		do_get_user_info(MSCEnvironment.getUID());
	}

	/**
	 * Nothing to page, since the list has a single row.
	 */
	@Override
	public void more(int index, int size) {
	}

	@Override
	public boolean notmore_broken_refresh() {
		return false;
	}

	/**
	 * Tracks the floating tab's visibility so it changes only when the threshold is crossed.
	 */
	private boolean isShow_title_tab = false;

	/**
	 * The tab bar appears when the first visible position is above 1 and hides at 0 or 1. For
	 * example, scrolling from 2 back to 1 hides it once, and further scroll events at 1 do
	 * nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		if (firstVisiableItem > 1 && !isShow_title_tab) {
			isShow_title_tab = true;
			title_tab_lay.setVisibility(View.VISIBLE);
		} else if (firstVisiableItem < 2 && isShow_title_tab) {
			isShow_title_tab = false;
			title_tab_lay.setVisibility(View.GONE);
		}
	}
}
