/*
 * Shows the signed-in user's other notifications as a paged list, with actions to follow or
 * unfollow, delete rows and open a recipe, pai entry or collection. onCreate wires the banner and
 * adapter, then forceRefresh drives loadPage through the refresh listener. Each page request
 * carries typeset "6.0", and the server result is filtered of disabled rows before it replaces or
 * extends the adapter. Edit mode is held only in view state: cancelButton visible and manageButton
 * reading "全部删除". The params map and the firstLoad flag are shared by loading and deleting.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.NotifyListOtherAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.NotifyOtherModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyListOtherActivity extends MscBaseActivity {

	private RecyclerViewEx recyclerView;
	NotifyListOtherAdapter adapter;
	private ImageView backButton;
	private TextView manageButton, cancelButton;

	/**
	 * Any message leaves edit mode. onResume posts one 100 ms after each resume.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			exitEditMode();
		}
	};

	/**
	 * Returns false with no action for a null context, and false after starting login when no user
	 * is signed in. Otherwise it opens the list and returns true.
	 */
	public static boolean start(Context aActivity) {
		if (aActivity == null) {
			return false;
		}
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(aActivity);
			return false;
		}
		aActivity.startActivity(new Intent(aActivity, NotifyListOtherActivity.class));
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_recyclerviewex);

		setBannerTitle(null);

		backButton = findViewById(R.id.base_banner_back);
		// cancelButton's visibility is what exitEditMode and onBackPressed test to decide whether
		// edit mode is on.
		cancelButton = findViewById(R.id.base_banner_lefttext);
		cancelButton.setText("返回");
		cancelButton.setOnClickListener(v -> exitEditMode());

		manageButton = findViewById(R.id.base_banner_righttext);
		manageButton.setText("删除");
		manageButton.setTextColor(0xff777777);
		manageButton.setOnClickListener(v -> onManageClick());

		recyclerView = findViewById(R.id.lay_recyclerview);
		adapter = new NotifyListOtherAdapter(activity);
		// The lambda parameter adapter shadows the field, hence
		// NotifyListOtherActivity.this.adapter.
		adapter.setOnItemChildClickListener((adapter, view, position) -> {
			NotifyOtherModle item = NotifyListOtherActivity.this.adapter.getItem(position);
			switch (view.getId()) {
				case R.id.item_notify_system_reply_btn:
                    // Only template "10002" reacts to the reply button. It unfollows the row's
                    // user when the local cache marks them as followed and follows them otherwise,
                    // and `this` inside the lambda is the activity.
                    if ("10002".equals(item.template_id)) {
                        if (UserLocalCache.isUserIsFav(item.template_data.uid)) {
                        	RecipeFavoriteHelper.unfollowUser(activity, item.template_data.uid, new NotifyListRefreshTask(this));
                        }
                        else {
							RecipeFavoriteHelper.followUser(activity, item.template_data.uid, new NotifyListRefreshTaskAlt(this));
                        }
                    }
                    break;
				case R.id.item_notify_system_delete:
					deleteNotification(position);
					break;

                case R.id.item_notify_system_avatar:
                    UserCenterActivity.start(activity, item.template_data.uid);
                    break;

                case R.id.item_notify_system_content01_parent:
                case R.id.item_notify_system_content02_title:
                    // Three template ids open a recipe, three open a pai entry and "10014" opens a
                    // collection by collectid. Any other id does nothing.
                    if (item.template_id.equals("10010") ||
                        item.template_id.equals("10015") ||
                        item.template_id.equals("10062")) {
                        RecipeDetailsActivity.start(activity, item.template_data.recipeid);
                    }
                    else if (item.template_id.equals("10012") ||
                            item.template_id.equals("10017") ||
                            item.template_id.equals("10061")) {
						PaiDetailsActivity.startPaiDetails(activity, item.template_data.paiid);
					}
					else if (item.template_id.equals("10014")){
						MenuDetailsActivity.start((Context) activity, item.template_data.collectid);
					}
                    break;

			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
			@Override
			public void loadMore(int aPage) {
				loadPage(aPage);
			}

			@Override
			public void refresh(int aPage) {
				loadPage(aPage);
			}
		});
		// Starts the first refresh, which reaches loadPage through the listener above.
		recyclerView.forceRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessageDelayed(1, 100);
	}

	/**
	 * Cleared before each load or delete because both requests share it. firstLoad limits the
	 * spinner and the failure toast to the first response.
	 */
	private HashMap<String, Object> params = new HashMap<>();
	private boolean firstLoad = true;
	private void loadPage(int aPage) {
		if (firstLoad) {
			showLoading();
		}
		params.clear();
		params.put("pageindex", aPage);
		params.put("pagesize", 20);
		params.put("typeset", "6.0");
		MscHttp.postMap(activity, "notification_getUserOtherNotificationList", params, new ResponseCallback() {
			@Override
			public void onFailure(String aMessage, int aType) {
				if (firstLoad) {
					hideProgress();
					firstLoad = false;
					ToastUtil.showToast(activity, aMessage);
				}
				// Reports failure to the list on every attempt, not just the first.
				recyclerView.finishRefreshAndLoad(false, false);
			}

			@Override
			public void onSuccess(String aResult) {
				if (firstLoad) {
					hideProgress();
					firstLoad = false;
				}
				List<NotifyOtherModle> datas = JSON.parseArray(aResult, NotifyOtherModle.class);

				if (datas == null) {
					datas = new ArrayList<>();
				}
				// Gets the emptiness of the raw page, so a page whose rows are all disabled is
				// still not treated as empty.
				recyclerView.finishRefreshAndLoad(true, datas.isEmpty());
				if (datas.size() > 0) {
					// Disabled rows are gathered first and removed after the loop, because
					// removing inside the for-each would break the iteration.
					List<NotifyOtherModle> data = null;
					for (NotifyOtherModle dataTemp : datas) {
						if (!dataTemp.isEnable()) {
							if (data == null) {
								data = new ArrayList<>();
							}
							data.add(dataTemp);
						}
					}
					if (data != null) {
						for (NotifyOtherModle dataTemp : data) {
							datas.remove(dataTemp);
						}
					}
				}
				// Page 1 replaces the data and refreshes the delete button's visibility. Later
				// pages only append.
				if (aPage == 1) {
					adapter.replaceData(datas);
					updateManageButton();
				} else {
					adapter.addData(datas);
				}
			}
		});
	}

	private void deleteNotification(final int position) {
		// A negative position deletes every notification of type "6.0" through the delete-all
		// endpoint. Otherwise the row's object is kept so it can be located again when the
		// response arrives.
		final Object item = position < 0 ? null : adapter.getItem(position);
		params.clear();
		if (position < 0) {
			params.put("type", "6.0");
		} else {
			params.put("id", adapter.getItem(position).id);
		}
		MscHttp.postMap(activity, position < 0 ? "notification_deleteAllNotifcationByTypeId" : "notification_deleteNotifcationById", params, new ResponseCallback() {
			@Override
			public void onFailure(String aMessage, int aType) {
				ToastUtil.showToast(activity, aMessage);
			}

			@Override
			public void onSuccess(String aResult) {
				if (position < 0) {
					exitEditMode();
					adapter.setNewData(null);
				} else {
					// Finds the row again with indexOf on the captured object, since positions may
					// shift during the request. The single-row check runs before removal, so
					// deleting the last row leaves edit mode.
					int index = adapter.getData().indexOf(item);
					if (adapter.getData().size() == 1) {
						exitEditMode();
					}
					if (index >= 0) {
						adapter.remove(index);
					}
				}
				ToastUtil.showToast(activity, "已删除");
				updateManageButton();
			}
		});
	}

	/**
	 * In normal mode the button enters edit mode unless the list is empty. In edit mode it
	 * confirms, then deletes everything.
	 */
	private void onManageClick() {
		if (manageButton.getText().toString().equals("删除")) {
			if (adapter.getData().size() == 0) {
				return;
			}
			manageButton.setTextColor(0xffff8d8d);
			manageButton.setText("全部删除");
			cancelButton.setVisibility(View.VISIBLE);
			backButton.setVisibility(View.GONE);
			adapter.setEditMode(true);
		} else {
			DialogUtil.showConfirmDialog(activity, null, "确定删除全部通知吗？", "确定", "取消", new DialogUtil.DialogClickListener() {
				@Override
				public void onClick() {
					deleteNotification(-1);
				}
			}, null, null);
		}
	}

	private void exitEditMode() {
		if (cancelButton.getVisibility() == View.VISIBLE) {
			adapter.setEditMode(false);
			manageButton.setTextColor(0xff777777);
			manageButton.setText("删除");
			backButton.setVisibility(View.VISIBLE);
			cancelButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Hides manageButton when the adapter has no rows.
	 */
	private void updateManageButton() {
		manageButton.setVisibility(adapter.getData() == null || adapter.getData().isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Back leaves edit mode first and closes the screen only from normal mode.
	 */
	@Override
	public void onBackPressed() {
		if (cancelButton.getVisibility() == View.VISIBLE) {
			exitEditMode();
		} else {
			super.onBackPressed();
		}
	}
}
