/*
 * Runs the focus tab: a logged-in user sees a refreshable feed list with a fixed recommendation
 * header, while anyone else sees a login panel with account, register, QQ, Weibo and WeChat login
 * buttons and logo and texts taken from a login advert. initView is overridden directly, so the
 * base class's initFragmentData and initViews hooks are not used. The fragment registers with
 * CenterBroadcastReceiver for actions 0 to 3, and every action dismisses the progress dialog and
 * checks the login state again, which loads feed page 1 or the advert. Pages of 20 feeds come from
 * ApiClient.getFeedList: page 1 replaces the list, while later pages first drop matching entries
 * and then append.
 */
package com.solvalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.RecommentUserListActivity;
import com.solvalor.adapter.UserFeedAdapter;
import com.solvalor.bean.UserFeedData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.ThirdPartyLogin;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：关注菜单<br/>
 */
public class FocusFragment extends BaseFragment implements
		CenterBroadcastReceiver.ReceiveListener,
		RefreshListView.OnRefreshListener {

	private RefreshListView listView;
	private UserFeedAdapter adapter;
	/**
	 * Shared with the adapter; every change here is followed by notifyDataSetChanged.
	 */
	private ArrayList<UserFeedData> feedList = new ArrayList<UserFeedData>();

	// 未登录状态
	private View loginLayout;
	private TextView loginSubject, loginDesc;
	private ImageView loginImage;
	private ThirdPartyLogin loginHelper = null;

	/**
	 * Cleared only by the first successful response, so after a failure the next attempt shows the
	 * loading overlay again.
	 */
	private boolean firstLoad = true;

	@Override
	public int getLayoutId() {
		return R.layout.fragment_focus;
	}

	@Override
	public void initView(View v, Bundle savedInstanceState) {
		// 未登录状态
		loginLayout = v.findViewById(R.id.lay_fragment_focus_login_lay);
		loginSubject = (TextView) v
				.findViewById(R.id.lay_fragment_focus_login_subject);
		loginDesc = (TextView) v.findViewById(R.id.lay_fragment_focus_login_desc);
		loginImage = (ImageView) v.findViewById(R.id.lay_fragment_focus_login_img);

		v.findViewById(R.id.lay_fragment_focus_login).setOnClickListener(this);
		v.findViewById(R.id.lay_fragment_focus_register).setOnClickListener(this);
		v.findViewById(R.id.lay_fragment_focus_login_qq).setOnClickListener(this);
		v.findViewById(R.id.lay_fragment_focus_login_sina).setOnClickListener(
				this);
		v.findViewById(R.id.lay_fragment_focus_login_wechat).setOnClickListener(
				this);

		listView = (RefreshListView) v
				.findViewById(R.id.lay_fragment_focus_listview);
		listView.setOnRefreshListener(this);
		listView.addHeaderView(createHeaderView());

		adapter = new UserFeedAdapter(this, feedList);
		listView.setAdapter(adapter);

		loginHelper = new ThirdPartyLogin(getActivity());

		// All four action codes lead to onAction, which ignores the code.
		CenterBroadcastReceiver.requireInstance().addListener(2, this);
		CenterBroadcastReceiver.requireInstance().addListener(1, this);
		CenterBroadcastReceiver.requireInstance().addListener(3, this);
		CenterBroadcastReceiver.requireInstance().addListener(0, this);

		updateLoginState();
	}

	private void updateLoginState() {
		if (UserSession.isLoggedIn()) {
			// 有登录
			loginLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);

			// Always asks for page 1; onRefresh ignores the item count.
			onRefresh(1, 20);
		} else {
			// 未登录
			listView.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);

			loadLoginAdvert();
		}
	}

	// 头部
	private View createHeaderView() {
		// Reuses the feed item layout, hides its comment, like, favourite, video icon, big image
		// and first-message parts, and shows only the second content block as a fixed
		// recommendation entry.
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.item_feed_list, null);
		view.findViewById(R.id.item_feed_list_content_3_lay).setVisibility(
				View.GONE);
		view.findViewById(R.id.item_feed_list_comment_lay).setVisibility(View.GONE);
		view.findViewById(R.id.item_feed_list_like_lay).setVisibility(View.GONE);
		view.findViewById(R.id.item_feed_list_fav_lay).setVisibility(View.GONE);
		view.findViewById(
				R.id.item_feed_list_content_2_img_video_start_icon).setVisibility(
				View.GONE);
		view.findViewById(R.id.item_feed_list_content_img_big).setVisibility(
				View.GONE);
		view.findViewById(R.id.item_feed_list_content_1_msg).setVisibility(
				View.GONE);

		UserAvatarView usericon = (UserAvatarView) view
				.findViewById(R.id.item_feed_list_usericon);
		TextView title = (TextView) view.findViewById(R.id.item_feed_list_title);
		TextView time = (TextView) view.findViewById(R.id.item_feed_list_time);


		view.findViewById(R.id.item_feed_list_content_2_lay).setVisibility(View.VISIBLE);
		ImageView image = (ImageView) view
				.findViewById(R.id.item_feed_list_content_2_img);
		TextView usertitle = (TextView) view
				.findViewById(R.id.item_feed_list_content_2_title);
		TextView msg = (TextView) view
				.findViewById(R.id.item_feed_list_content_2_msg);

		title.setText(Html.fromHtml("<font color=#ff6767>小美</font>推荐"));
		usericon.setAvatar(this, "http://images.example/data/avatar/000/00/00/13_avatar_small.jpg", "13");
		time.setText("现在");
		usertitle.setText("您可能感兴趣的人");
		msg.setText("点击查看");
		image.setImageResource(R.drawable.user_feedlist_header_img);

		// Tapping the header opens the recommended-user list through the overridden startActivity,
		// so it gets the slide transition.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),
						RecommentUserListActivity.class));
			}
		});

		return view;
	}

	private void loadFeeds(final int page) {
		// Without a login no request is made; the list is told it got zero results along with a
		// message.
		if (!UserSession.isLoggedIn()) {
			listView.setPageResult(0, " 未登录 ");
			return;
		}

		if (firstLoad) {
			showState(1);
		}

		ApiClient.getFeedList(MSCApp.appContext,
				UserSession.getUid(), "", String.valueOf(page), "20",
				new ResultCallback() {

					@Override
					public void onSuccess(Object data) {
                        JSONArray list = (JSONArray) data;
						if (firstLoad) {
							hideStateViews();
							firstLoad = false;
						}

						// Page 1 replaces everything. Any later page removes existing entries that
						// match incoming items before appending, so an item that moved appears
						// once. Example: the list holds A and B and page 2 returns B and C, so B
						// is removed and B and C are added, giving A, B, C. An unreadable item
						// only skips its own removal check.
						if (page == 1) {
							feedList.clear();
						} else {
							for (int i = 0; i < list.length(); i++) {
								try {
									int index = UserFeedAdapter.indexOfFeed(list.getJSONObject(i), feedList);
									if (index >= 0)
										feedList.remove(index);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
						
						ArrayList<UserFeedData> l = UserFeedAdapter.parseFeedList(list);
						feedList.addAll(l);
						adapter.notifyDataSetChanged();

						// The count actually received is reported, not the 20 that were requested.
						listView.setPageResult(list.length(),"");

					}

					@Override
					public void onFailure(int code) {
						// During the first load the overlay is hidden and the failure is reported
						// as an empty page with a message; later failures keep the current items
						// and mark only the paging as failed.
						if (firstLoad) {
							hideStateViews();
							listView.setPageResult(0, "加载失败");
						} else {
							adapter.notifyDataSetChanged();
							listView.loadFailed();
						}
						listView.setListCount(20);

					}
				});
	}

	@Override
	public void onRefresh(int page, int itemCount) {
		loadFeeds(page);
	}

	@Override
	public void onLoadMore(int page, int itemCount) {
		loadFeeds(page);
	}

	/**
	 * The list scrolls back to the top before page 1 is requested again.
	 */
	public void reload() {
		scrollToTop(listView);
		onRefresh(1, 20);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (getView() != null) {
			// The whole fragment view follows menu visibility, and the list's scroll-to-top
			// control is hidden when the fragment is not visible.
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);

			if (!menuVisible && listView != null) {
				listView.hideScrollToTop();
			}
		}
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onItemPress(int position) {

	}

	private void loadLoginAdvert() {
		CommentApi.getLoginAdvert(getActivity(), new ResultCallback() {

			@Override
			public void onSuccess(Object data) {
				try {
					// A null response, a missing key, an empty map or any exception all go to
					// onFailure, which sets the default logo and texts; the code -98 is never
					// read. Each field also falls back on its own when empty. Example: a map
					// holding only subject shows the default logo, that subject and the default
					// description.
					if (data == null) {
						onFailure(-98);
						return;
					}
					JSONObject jObj = new JSONObject((String) data);
					String res = jObj.getString("advert_getLogoSubjctDesc");

					HashMap<String, String> map = JsonUtils
							.toMap(res);
					if (map == null || map.isEmpty()) {
						onFailure(-98);
						return;
					}
					if (StringUtils.isEmpty(map.get("logo")))
						loginImage.setImageResource(R.drawable.focus_login_logo);
					else
						GlideHelper.loadImage(FocusFragment.this, map.get("logo"), loginImage);
					if (StringUtils.isEmpty(map.get("subject")))
						loginSubject.setText("欢迎加入");
					else
						loginSubject.setText(map.get("subject"));
					if (StringUtils.isEmpty(map.get("desc")))
						loginDesc.setText("我所有的朋友都是吃货");
					else
						loginDesc.setText(map.get("desc"));
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
					onFailure(-98);
				} catch (NullPointerException e) {
					e.printStackTrace();
					onFailure(-98);
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(-98);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(-98);
				}
			}

			@Override
			public void onFailure(int code) {
				loginImage.setImageResource(R.drawable.focus_login_logo);
				loginSubject.setText("欢迎加入");
				loginDesc.setText("我所有的朋友都是吃货");
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Login and register open the same activity; only login adds is_Login as true. Each
		// third-party button shows a progress dialog before starting that platform's login, and
		// the dialog is dismissed in onAction.
		switch (v.getId()) {
		case R.id.lay_fragment_focus_login:
			MSCApp.onEvent("关注_登录", "关注_登录");
			Intent mIntent = new Intent(getActivity(),
					LoginActivity.class);
			mIntent.putExtra("is_Login", true);
			startActivity(mIntent);
			break;

		case R.id.lay_fragment_focus_register:
			MSCApp.onEvent("关注_注册", "关注_注册");
			startActivity(new Intent(getActivity(),
					LoginActivity.class));
			break;

		case R.id.lay_fragment_focus_login_qq:
			MSCApp.onEvent("关注_第三方登录_QQ", "关注_第三方登录_QQ");
			showProgressDialog(getActivity(), null, "正在从QQ登录...");
			loginHelper.prepare(QQ.NAME);
			loginHelper.login(QQ.NAME, true);
			break;
		case R.id.lay_fragment_focus_login_sina:
			MSCApp.onEvent("关注_第三方登录_微博", "关注_第三方登录_微博");
			showProgressDialog(getActivity(), null, "正在从新浪微博登录...");
			loginHelper.prepare(SinaWeibo.NAME);
			loginHelper.login(SinaWeibo.NAME, true);
			break;

		case R.id.lay_fragment_focus_login_wechat:
			MSCApp.onEvent("关注_第三方登录_微信", "关注_第三方登录_微信");
			showProgressDialog(getActivity(), null, "正在从微信登录...");
			loginHelper.prepare(Wechat.NAME);
			loginHelper.login(Wechat.NAME, true);

			break;

		default:
			break;
		}
	}

	@Override
	public void onAction(int action, Intent intent) {
		// The action code is not checked, so any of the four registered actions closes the dialog
		// and switches between the feed list, which is reloaded from page 1, and the login panel.
		dismissProgressDialog();
		updateLoginState();
	}

}
