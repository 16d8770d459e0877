/*
 * Shows the signed-in user's comment notifications as a paged list, with per-row navigation,
 * reply, photo and delete actions, plus an edit mode for deleting. onCreate wires the banner
 * buttons and the adapter, then forceRefresh makes the list call loadPage through its refresh
 * listener. Both refresh and load-more post the page number to the server, and the filtered result
 * either replaces or extends the adapter data. Edit mode has no flag of its own: it is on while
 * cancelButton is visible and manageButton reads "全部删除". onManageClick, exitEditMode and
 * onBackPressed all branch on that view state. The params map and the firstLoad flag are shared by
 * every request the screen makes.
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
import com.valdadex.android.adapter.NotifyListCommentAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.modle.NotifyCommentModle;
import com.valdadex.android.modle.NotifyCommentTemplateModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyListCommentActivity extends MscBaseActivity {

	private RecyclerViewEx recyclerView;
	private NotifyListCommentAdapter adapter;
	private ImageView backButton;
	private TextView manageButton, cancelButton;

	/**
	 * Any message leaves edit mode. onResume posts one 100 ms after each resume, so coming back
	 * from another screen shows the normal banner.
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
	 * Opens the list only for a logged-in user. A null context returns false with no action, and a
	 * logged-out user is sent to login and also gets false.
	 */
	public static boolean start(Context aActivity) {
		if (aActivity == null) {
			return false;
		}
		if (!UserSession.isLoggedIn()) {
			LoginActivityWithVerificationCode.startIfAllowed(aActivity);
			return false;
		}
		aActivity.startActivity(new Intent(aActivity, NotifyListCommentActivity.class));
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_recyclerviewex);

		setBannerTitle(null);

		backButton = findViewById(R.id.base_banner_back);
		// cancelButton doubles as the edit-mode indicator, because exitEditMode and onBackPressed
		// test its visibility.
		cancelButton = findViewById(R.id.base_banner_lefttext);
		cancelButton.setText("返回");
		cancelButton.setOnClickListener(v -> exitEditMode());

		manageButton = findViewById(R.id.base_banner_righttext);
		manageButton.setText("删除");
		manageButton.setTextColor(0xff777777);
		manageButton.setOnClickListener(v -> onManageClick());

		recyclerView = findViewById(R.id.lay_recyclerview);
		adapter = new NotifyListCommentAdapter(activity);
		// The lambda's own adapter parameter shadows the field, so the field is reached through
		// NotifyListCommentActivity.this.
		adapter.setOnItemChildClickListener((adapter, view, position) -> {
			NotifyCommentModle item = NotifyListCommentActivity.this.adapter.getItem(position);
			switch (view.getId()) {
				case R.id.item_notify_system_avatar:
					UserCenterActivity.start(activity, item.template_data.uid);
					break;
				case R.id.item_notify_system_content01_parent:
				case R.id.item_notify_system_content02_title:
					// The detail screen depends on template_id. Ids matching the first string open
					// a recipe, ids matching the second open a pai entry, and any other id does
					// nothing.
					if ("10006,10030".contains(item.template_id)) {
						RecipeDetailsActivity.start(activity, item.template_data.recipeid);
					}
					else if ("10008,10031".contains(item.template_id)) {
						PaiDetailsActivity.startPaiDetails(activity, item.template_data.paiid);
					}
					break;
				case R.id.item_notify_system_delete:
					deleteNotification(position);
					break;
				case R.id.item_notify_system_note_img_parent:
					// Passes the picture together with the row's image view, which is looked up by
					// position inside the wrapped RecyclerView.
					PhotoViewDialog.Factory.newInstance(item.template_data.pic,
							NotifyListCommentActivity.this.adapter.getViewByPosition(recyclerView.get_recyclerview(), position, R.id.item_notify_system_note_img))
							.show(getSupportFragmentManager(), null);
					break;
				case R.id.item_notify_system_reply_btn:
					// Replies use the same template_id split as navigation. They pass "recipeid"
					// or "paiid" as the key name with the matching id, plus the author, commenter,
					// comment id, note text and picture.
					if ("10006,10030".contains(item.template_id)) {
						NotifyCommentTemplateModle templateData = item.template_data;
						CommentActivity.start(activity, "recipeid", templateData.recipeid, templateData.authoruid,
								templateData.uid, templateData.username, templateData.cid, item.getCommentNote(),
								item.template_data.pic, false);
					}
					else if ("10008,10031".contains(item.template_id)) {
						NotifyCommentTemplateModle templateData = item.template_data;
						CommentActivity.start(activity, "paiid", templateData.paiid, templateData.authoruid,
								templateData.uid, templateData.username, templateData.cid, item.getCommentNote(),
								item.template_data.pic, false);
					}
					break;
				default:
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
		// Starts the first refresh, which reaches loadPage through the listener set above.
		recyclerView.forceRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessageDelayed(1, 100);
	}

	/**
	 * Shared by loadPage and deleteNotification and cleared at the start of each. firstLoad stays
	 * true only until the first load response of either kind, so the spinner and the failure toast
	 * appear on the first load only.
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
		MscHttp.postMap(activity, "notification_getUserNotificationCommentList", params, new ResponseCallback() {
			@Override
			public void onFailure(String aMessage, int aType) {
				if (firstLoad) {
					hideProgress();
					firstLoad = false;
					ToastUtil.showToast(activity, aMessage);
				}
				// Reports failure to the list on every attempt, first or later.
				recyclerView.finishRefreshAndLoad(false, false);
			}

			@Override
			public void onSuccess(String aResult) {
				if (firstLoad) {
					hideProgress();
					firstLoad = false;
				}
				List<NotifyCommentModle> datas = JSON.parseArray(aResult, NotifyCommentModle.class);

				if (datas == null) {
					datas = new ArrayList<>();
				}
				// Gets the emptiness of the unfiltered page. A page of 20 with 3 disabled rows
				// still counts as non-empty, although only 17 rows are added.
				recyclerView.finishRefreshAndLoad(true, datas.isEmpty());
				if (datas.size() > 0) {
					// Disabled rows are collected first and removed afterward, because removing
					// from datas while the for-each loop walks it would break the iteration.
					List<NotifyCommentModle> data = null;
					for (NotifyCommentModle dataTemp : datas) {
						if (!dataTemp.isEnable()) {
							if (data == null) {
								data = new ArrayList<>();
							}
							data.add(dataTemp);
						}
					}
					if (data != null) {
						for (NotifyCommentModle dataTemp : data) {
							datas.remove(dataTemp);
						}
					}
				}
				// Page 1 replaces the whole list and re-checks whether the delete button should
				// show. Later pages only append.
				if (aPage == 1) {
					adapter.replaceData(datas);
					updateManageButton();
				} else {
					adapter.addData(datas);
				}
			}
		});
	}

	/**
	 * A negative position deletes all comment notifications through the delete-all endpoint with
	 * type "comment"; otherwise only the row's id is sent. target is captured before the request
	 * so the row can be found again afterward.
	 */
	private void deleteNotification(final int position) {
		params.clear();
		final NotifyCommentModle target = position < 0 ? null : adapter.getItem(position);
		if (position < 0) {
			params.put("type", "comment");
		} else {
			params.put("id", target.id);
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
					// The row is found again by id, compared as strings so the match holds
					// whatever type id has, since its index may have changed while the request
					// ran. A row that is already gone is skipped, and deleting the only remaining
					// row also leaves edit mode.
					List<NotifyCommentModle> rows = adapter.getData();
					int index = -1;
					for (int i = 0; i < rows.size(); i++) {
						if (String.valueOf(rows.get(i).id).equals(String.valueOf(target.id))) {
							index = i;
							break;
						}
					}
					if (index >= 0) {
						if (rows.size() == 1) {
							exitEditMode();
						}
						adapter.remove(index);
					}
				}
				ToastUtil.showToast(activity, "已删除");
				updateManageButton();
			}
		});
	}

	/**
	 * The button's text is the mode switch. In normal mode it enters edit mode unless the list is
	 * empty; in edit mode it asks for confirmation, then deletes everything.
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
	 * Hides manageButton whenever the adapter has no rows.
	 */
	private void updateManageButton() {
		manageButton.setVisibility(adapter.getData() == null || adapter.getData().isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * In edit mode, back only leaves edit mode instead of closing the screen.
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
