/*
 * Shows the logged-in user's system notifications in a paged, pull-to-refresh list, and lets the
 * user delete them one at a time or all at once. The list's refresh and load-more callbacks both
 * call loadPage. loadPage fetches 20 items per request, drops disabled entries, then replaces or
 * appends the adapter data. Tapping the right banner text enters an edit mode: the back arrow is
 * swapped for a cancel text and each row shows a delete control, and a second tap asks to delete
 * everything. Edit mode is closed through exitEditMode from the cancel text, the back key, a
 * successful delete that empties the list, or the handler message posted on each resume.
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

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.NotifyListSystemAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.NotifySystemModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyListSystemActivity extends MscBaseActivity {

    private TextView cancelButton;//取消按钮
    private TextView editButton;//编辑按钮
    private ImageView bannerBackView;//返回按钮

    private RecyclerViewEx recyclerView;

    private NotifyListSystemAdapter adapter;
    // 屏幕刷新更新UI handle
    @SuppressLint("HandlerLeak")
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitEditMode();
        }
    };

    /**
     * Returns false and starts nothing when context is null or no user is logged in. In the
     * logged-out case the verification-code login screen is offered through startIfAllowed
     * instead.
     */
    public static boolean launch(Context context) {
        if (context == null) return false;
        if (UserSession.isLoggedIn() == false) {
            LoginActivityWithVerificationCode.startIfAllowed(context);
            return false;
        }

        context.startActivity(new Intent(context, NotifyListSystemActivity.class));
        return true;
    }


    /**
     * Shared by the delete request and the paging request, and each clears it first so keys from
     * the other request are not sent along.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    /**
     * A negative position deletes all system notifications by type. Any other position deletes the
     * single item at that adapter position by its id.
     */
    private void deleteNotification(final int position) {
        // The item is captured before the request because the list may change before the reply
        // arrives. On success the item is found again with indexOf instead of relying on the old
        // position.
        final Object item = position < 0 ? null : adapter.getItem(position);
        requestParams.clear();
        if (position < 0) {
            requestParams.put("type", "system");
        } else {
            requestParams.put("id", ((NotifySystemModle) adapter.getItem(position)).id);
        }
        MscHttp.postMap(activity, position < 0 ? "notification_deleteAllNotifcationByTypeId" : "notification_deleteNotifcationById", requestParams,
            new ResponseCallback() {

                @Override
                public void onFailure(String message, int errorCode) {
                    ToastUtil.showToast(activity, message);
                }

                @Override
                public void onSuccess(String response) {
                    if (position < 0) {
                        exitEditMode();
                        adapter.setNewData(null);
                    } else {
                        int index = adapter.getData().indexOf(item);
                        // If this is the last item the list is about to become empty, so edit mode
                        // is closed first. updateEditButton then hides the button.
                        if (adapter.getData().size() == 1) {
                            exitEditMode();
                        }
                        if (index >= 0) {
                            adapter.remove(index);
                        }
                    }
                    ToastUtil.showToast(activity, "已删除");
                    updateEditButton();
                }
            });
    }


    /**
     * Stays true until the first reply, whether it succeeds or fails, so the loading indicator and
     * the failure toast only appear for the initial load.
     */
    private boolean firstLoad = true;

    /**
     * Page 1 replaces the adapter data and rechecks the edit button. Higher page numbers only
     * append.
     */
    private void loadPage(final int pageIndex) {
        if (firstLoad) {
            showLoading();
        }
        requestParams.clear();
        requestParams.put("pageindex", pageIndex);
        requestParams.put("pagesize", 20);
        MscHttp.postMap(activity, "notification_getSystemNotificationList", requestParams, new ResponseCallback() {

            @Override
            public void onFailure(String message, int errorCode) {
                if (firstLoad) {
                    hideProgress();
                    firstLoad = false;
                    ToastUtil.showToast(activity, message);
                }
                recyclerView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                if (firstLoad) {
                    hideProgress();
                    firstLoad = false;
                }

                List<NotifySystemModle> list = com.alibaba.fastjson.JSON.parseArray(response, NotifySystemModle.class);
                if (list == null) {
                    list = new ArrayList<>();
                }
                // The no-more-data flag comes from the raw page before disabled entries are
                // filtered out. A page holding only disabled notifications therefore still counts
                // as non-empty.
                recyclerView.finishRefreshAndLoad(true, list.isEmpty());
                //移除不可用的通知
                if (list.size() > 0) {
                    // Disabled items are collected first and removed afterwards, because removing
                    // from list inside the for-each loop would throw
                    // ConcurrentModificationException.
                    List<NotifySystemModle> removeList = null;
                    for (NotifySystemModle item : list) {
                        if (!item.isEnable()) {
                            if (removeList == null) {
                                removeList = new ArrayList<>();
                            }
                            removeList.add(item);
                        }
                    }
                    if (removeList != null) {
                        for (NotifySystemModle item : removeList) {
                            list.remove(item);
                        }
                    }
                }
                if (pageIndex == 1) {
                    adapter.replaceData(list);
                    updateEditButton();
                } else {
                    adapter.addData(list);
                }
            }
        });
    }

    /**
     * The button's label decides the action. With the "删除" label it enters edit mode, but only
     * when the list has data. With any other label, such as the delete-all label shown in edit
     * mode, it asks for confirmation and then calls deleteNotification(-1).
     */
    private void onEditClick() {
        if (editButton.getText().toString().equals("删除")) {
            if (adapter.getData().size() == 0) {
                return;
            }
            editButton.setTextColor(0xffff8d8d);
            editButton.setText("全部删除");
            cancelButton.setVisibility(View.VISIBLE);
            bannerBackView.setVisibility(View.GONE);
            adapter.setShowDelete(true);
        } else {
            DialogUtil.showConfirm(activity, null, "确定删除全部通知吗？", "确定", "取消", new DialogUtil.DialogClickListener() {
                @Override
                public void onClick() {
                    deleteNotification(-1);
                }
            }, null, null);
        }
    }

    /**
     * 设置所有屏幕成初始状态
     */
    private void exitEditMode() {
        // Checking the cancel text's visibility makes this do nothing outside edit mode, so every
        // caller can invoke it without checking first.
        if (cancelButton.getVisibility() == View.VISIBLE) {
            adapter.setShowDelete(false);
            editButton.setTextColor(0xff777777);
            editButton.setText("删除");
            bannerBackView.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the banner delete button whenever the adapter is empty or has no data list, so edit
     * mode cannot start on an empty screen.
     */
    private void updateEditButton() {
        if (adapter.getData() == null || adapter.getData().isEmpty()) {
            editButton.setVisibility(View.GONE);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // In edit mode the back key only leaves edit mode and keeps the screen open.
        if (cancelButton.getVisibility() == View.VISIBLE) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_recyclerviewex);
        setBannerTitle(null);
        bannerBackView = (ImageView) findViewById(R.id.base_banner_back);
        cancelButton = (TextView) findViewById(R.id.base_banner_lefttext);
        // The left banner text is the cancel control; it is visible only in edit mode and exits
        // it.
        cancelButton.setText("返回");
        cancelButton.setOnClickListener(v -> exitEditMode());

        editButton = (TextView) findViewById(R.id.base_banner_righttext);
        editButton.setText("删除");
        editButton.setTextColor(0xff777777);//初始化text颜色
        editButton.setOnClickListener(v -> onEditClick());
        recyclerView = (RecyclerViewEx) findViewById(R.id.lay_recyclerview);
        adapter = new NotifyListSystemAdapter(activity);
        // Dispatches taps on views inside a row. The target depends on the view id and, for most
        // views, on the row's template_id compared as a string.
        adapter.setOnItemChildClickListener((helper, view, position) -> {
            switch (view.getId()) {
                case R.id.item_notify_system_delete:
                    deleteNotification(position);
                    break;
                case R.id.item_notify_system_title://标题
                case R.id.item_notify_system_note://备注
                    if (((NotifySystemModle) adapter.getItem(position)).template_id.equals("10000")) {
                        WebActivity.openPage(activity, ((NotifySystemModle) adapter.getItem(position)).template_data.urlinapp);
                    } else if (((NotifySystemModle) adapter.getItem(position)).template_id.equals("10001")) {
                        WebActivity.openPage(activity, "https://m.foodsite.example/goodsinapp/");
                    }
                    break;
                case R.id.item_notify_system_avatar://点击头像
                    UserCenterActivity.start(activity, ((NotifySystemModle) adapter.getItem(position)).template_data.uid);
                    break;
                case R.id.item_notify_system_content01_parent://模板1
                    if (((NotifySystemModle) adapter.getItem(position)).template_id.equals("10029")) {
                        DraftActivity.start(activity, 0);
                    } else if (((NotifySystemModle) adapter.getItem(position)).template_id.equals("10003")) {
                        RecipeDetailsActivity.start(activity, ((NotifySystemModle) adapter.getItem(position)).template_data.recipeid);
                    } else if (((NotifySystemModle) adapter.getItem(position)).template_id.equals("10000")) {
                        WebActivity.openPage(activity, ((NotifySystemModle) adapter.getItem(position)).template_data.urlinapp);
                    }
                    break;
                case R.id.item_notify_system_content02_title://模板2
                    // Uses String.contains on the combined text, so a template_id of either listed
                    // id opens the duty list.
                    if ("10050,10051".contains(((NotifySystemModle) adapter.getItem(position)).template_id)) {
                        DutyListActivity.launch(activity);
                    } else if (((NotifySystemModle) adapter.getItem(position)).template_id.equals("10052")) {
                        UserCenterActivity.start(activity, ((NotifySystemModle) adapter.getItem(position)).template_data.inviteeuid);
                    } else if (((NotifySystemModle) adapter.getItem(position)).template_id.equals("10029")) {
                        DraftActivity.start(activity, 0);
                    } else if (((NotifySystemModle) adapter.getItem(position)).template_id.equals("10003")) {
                        RecipeDetailsActivity.start(activity, ((NotifySystemModle) adapter.getItem(position)).template_data.recipeid);
                    }

                    break;
                case R.id.item_notify_system_content03_parent://模板3
                    WebActivity.openPage(activity, "https://m.foodsite.example/goodsinapp/");
                    break;
            }

        });
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int pageIndex) {
                loadPage(pageIndex);
            }

            @Override
            public void loadMore(int pageIndex) {
                loadPage(pageIndex);
            }
        });
        // Starts the first load straight away instead of waiting for a pull gesture.
        recyclerView.forceRefresh();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshHandler.sendEmptyMessageDelayed(1, 100);
    }

}
