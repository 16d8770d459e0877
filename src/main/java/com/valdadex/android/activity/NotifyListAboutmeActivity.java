/*
 * Lists the signed-in user's "about me" notifications page by page from
 * "notification_getTouidAppointFromuidt". From an item the user can open the related recipe, pai
 * post, user or photo, reply, or delete one or all notifications. The right banner text is both
 * the edit-mode switch and the delete-all trigger. The left text's visibility serves as the
 * edit-mode flag read by exitEditMode and onBackPressed. Loads and deletions share the
 * requestParams map, and edit mode is left from the cancel text, the back key, deletion results
 * and the refreshHandler after each resume.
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
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.NotifyListAboutmeAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.modle.NotifyAboutmeModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NotifyListAboutmeActivity extends MscBaseActivity {

    private RecyclerViewEx notifyListView;

    private NotifyListAboutmeAdapter notifyAdapter;

    private TextView cancelText, deleteActionText;

    private ImageView backButton;

    /**
     * Returns true only when the activity was started. A null context returns false, and a
     * signed-out user is sent to the login flow and also gets false.
     */
    public static boolean startIfLoggedIn(Context activity) {
        if (activity == null) {
            return false;
        }
        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            return false;
        }
        Intent intent = new Intent(activity, NotifyListAboutmeActivity.class);
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_recyclerviewex);

        setBannerTitle(null);

        backButton = (ImageView) findViewById(R.id.base_banner_back);

        cancelText = (TextView) findViewById(R.id.base_banner_lefttext);
        cancelText.setText("返回");
        cancelText.setOnClickListener(v -> exitEditMode());

        deleteActionText = (TextView) findViewById(R.id.base_banner_righttext);
        deleteActionText.setText("删除");
        // Grey "删除" is the normal state; entering edit mode switches it to red "全部删除", and
        // exitEditMode restores both.
        deleteActionText.setTextColor(0xFF777777);
        // The same button enters edit mode and, once in it, asks to delete everything; see
        // onDeleteActionClick.
        deleteActionText.setOnClickListener(v -> onDeleteActionClick());

        notifyListView = (RecyclerViewEx) findViewById(R.id.lay_recyclerview);

        notifyAdapter = new NotifyListAboutmeAdapter(activity);
        notifyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Dispatches on the clicked child's id; for reply and open, only the "recipe" and
                // "pai" content types act, and any other ctype does nothing.
                final NotifyAboutmeModle dataInfo = notifyAdapter.getItem(position);
                switch (view.getId()) {
                    case R.id.item_notify_system_note_img_parent: {
                        PhotoViewDialog.Factory.newInstance(notifyAdapter.getItem(position).getPic(), notifyAdapter.getViewByPosition(notifyListView.get_recyclerview(), position, R.id.item_notify_system_note_img))
                                .show(getSupportFragmentManager(), null);
                        break;
                    }
                    case R.id.item_notify_system_reply_btn: {
                        // The first argument names which id the comment targets, matching the
                        // content type.
                        if (dataInfo.ctype.equals("recipe")) {
                            CommentActivity.start(activity, "recipeid", dataInfo.recipeinfo.recipeid, dataInfo.getContentAuthorUid(), dataInfo.uid, dataInfo.username, dataInfo.getCid(), dataInfo.commentnote, dataInfo.getPic(), false);
                        } else if (dataInfo.ctype.equals("pai")) {
                            CommentActivity.start(activity, "paiid", dataInfo.paiinfo.paiid, dataInfo.getContentAuthorUid(), dataInfo.uid, dataInfo.username, dataInfo.getCid(), dataInfo.commentnote, dataInfo.getPic(), false);
                        }
                        break;
                    }
                    case R.id.item_notify_system_avatar: {
                        UserCenterActivity.start(activity, dataInfo.uid);
                        break;
                    }
                    case R.id.item_notify_system_delete: {
                        deleteNotifications(position);
                        break;
                    }
                    case R.id.item_notify_system_content02_title:
                    case R.id.item_notify_system_content01_parent: {
                        if (dataInfo.ctype.equals("recipe")) {
                            RecipeDetailsActivity.start(activity, dataInfo.recipeinfo.recipeid);
                        } else if (dataInfo.ctype.equals("pai")) {
                            PaiDetailsActivity.startPaiDetails(activity, dataInfo.paiinfo.paiid);
                        }
                        break;
                    }
                }
            }
        });
        notifyListView.setAdapter(notifyAdapter);
        notifyListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int pageIndex) {
                loadNotifications(pageIndex);
            }

            @Override
            public void loadMore(int pageIndex) {
                loadNotifications(pageIndex);
            }
        });
        notifyListView.forceRefresh();
    }

    /**
     * Shared by loads and deletions; each one clears it first, so a delete never carries paging
     * keys and a load never carries "id" or "type".
     */
    private HashMap<String, Object> requestParams = new HashMap<String, Object>();

    /**
     * Cleared by the first response, success or failure. After that, loads no longer show the
     * overlay and load failures no longer show a toast.
     */
    private boolean firstLoad = true;

    /**
     * A negative position deletes every notification of type "aboutusers"; otherwise only the item
     * at that index, by its id. On success that item is removed wherever it stands by then.
     */
    private void deleteNotifications(final int position) {
        final Object item = position < 0 ? null : notifyAdapter.getItem(position);
        requestParams.clear();
        if (position < 0) {
            requestParams.put("type", "aboutusers");
        } else {
            requestParams.put("id", notifyAdapter.getItem(position).id);
        }

        // The action name follows the same sign test as the parameters.
        String actName = position < 0 ? "notification_deleteAllNotifcationByTypeId" : "notification_deleteNotifcationById";
        MscHttp.postMap(activity, actName, requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                if (position < 0) {
                    exitEditMode();
                    // setNewData(null) drops the list; updateDeleteButton below treats null or
                    // empty alike and hides the button.
                    notifyAdapter.setNewData(null);
                } else {
                    int index = notifyAdapter.getData().indexOf(item);
                    // The size is checked before removal, so deleting the last remaining item also
                    // leaves edit mode.
                    if (notifyAdapter.getData().size() == 1) {
                        exitEditMode();
                    }
                    if (index >= 0) {
                        notifyAdapter.remove(index);
                    }
                }

                ToastUtil.showToast(activity, "已删除");
                //刷新
                updateDeleteButton();
            }

            @Override
            public void onFailure(String errorMessage, int statusCode) {
                // A failed delete only shows the message; the list and edit mode stay as they
                // were.
                ToastUtil.showToast(activity, errorMessage);
            }
        });
    }

    private void loadNotifications(final int pageIndex) {
        if (firstLoad) {
            showLoading();
        }

        requestParams.clear();
        requestParams.put("pageindex", pageIndex);
        // Pages hold up to 20 notifications.
        requestParams.put("pagesize", 20);

        MscHttp.postMap(activity, "notification_getTouidAppointFromuidt", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

                if (firstLoad) {
                    hideProgress();
                    firstLoad = false;
                }

                List<NotifyAboutmeModle> dataList = JSON.parseArray(response, NotifyAboutmeModle.class);
                if (dataList == null) {
                    dataList = new ArrayList<>();
                }
                // The end-of-list flag is taken from the raw response before disabled items are
                // dropped. A page whose items are all disabled still counts as non-empty and
                // load-more continues; only an empty or unparseable page sets the flag.
                notifyListView.finishRefreshAndLoad(true, dataList.isEmpty());

                // 移除不可用的通知
                if (dataList.size() > 0) {
                    // Disabled items are gathered first and removed afterwards, since removing
                    // from dataList inside its own for-each loop would throw
                    // ConcurrentModificationException.
                    List<NotifyAboutmeModle> removeDatas = null;
                    for (NotifyAboutmeModle dataInfo : dataList) {
                        if (!dataInfo.isEnable()) {
                            if (removeDatas == null) {
                                removeDatas = new ArrayList<NotifyAboutmeModle>();
                            }
                            removeDatas.add(dataInfo);
                        }
                    }

                    if (removeDatas != null) {
                        for (NotifyAboutmeModle dataInfo : removeDatas) {
                            dataList.remove(dataInfo);
                        }
                    }
                }

                // Only a first-page load re-evaluates the delete button; appended pages leave it
                // as it was.
                if (pageIndex == 1) {
                    notifyAdapter.replaceData(dataList);
                    //刷新
                    updateDeleteButton();
                } else {
                    notifyAdapter.addData(dataList);
                }

            }

            @Override
            public void onFailure(String errorMessage, int statusCode) {
                if (firstLoad) {
                    hideProgress();
                    firstLoad = false;
                    // Only a failure before any response shows a toast; later load failures are
                    // silent apart from ending the refresh.
                    ToastUtil.showToast(activity, errorMessage);
                }
                notifyListView.finishRefreshAndLoad(false, false);
            }
        });
    }

    /**
     * The button's current text decides the action. "删除" enters edit mode unless the list is
     * empty; any other text asks for confirmation and then deletes everything.
     */
    private void onDeleteActionClick() {
        if (deleteActionText.getText().toString().equals("删除")) {
            if (notifyAdapter.getData().size() == 0) {
                return;
            }
            deleteActionText.setTextColor(0xFFFF8D8D);
            deleteActionText.setText("全部删除");

            cancelText.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
            notifyAdapter.setEditMode(true);
        } else {
            //全部删除
            DialogUtil.showConfirmDialog(activity, null, "确定删除全部通知吗？", "确定", "取消", new DialogUtil.DialogClickListener() {
                @Override
                public void onClick() {
                    // A position of -1 selects the delete-all branch of deleteNotifications.
                    deleteNotifications(-1);
                }
            }, null, null);
        }
    }

    /**
     * The cancel text's visibility is the edit-mode flag, so calling this outside edit mode, or
     * calling it twice, has no further effect.
     */
    private void exitEditMode() {
        if (cancelText.getVisibility() == View.VISIBLE) {
            notifyAdapter.setEditMode(false);
            deleteActionText.setTextColor(0xFF777777);
            deleteActionText.setText("删除");
            backButton.setVisibility(View.VISIBLE);
            cancelText.setVisibility(View.GONE);
        }

    }

    @SuppressLint ("HandlerLeak")
    Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            exitEditMode();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume, including the first one after onCreate, leaves edit mode 100 ms later.
        refreshHandler.sendEmptyMessageDelayed(1, 100L);
    }

    /**
     * Hides the delete action when the adapter has no data, so edit mode cannot be entered from
     * the banner on an empty list.
     */
    private void updateDeleteButton() {
        boolean isShow = true;
        if (notifyAdapter.getData() == null || notifyAdapter.getData().isEmpty()) {
            isShow = false;
        }
        deleteActionText.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        // In edit mode, back only leaves edit mode; a second press closes the activity.
        if (cancelText.getVisibility() == View.VISIBLE) {
            exitEditMode();
        } else {
            super.onBackPressed();
        }

    }
}
