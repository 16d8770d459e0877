/*
 * Shows a private-message conversation with a target user, or the user's own inbox, in a
 * pull-to-refresh list with an editor for sending and replying. onCreate asks for storage
 * permission and then camera permission. Only after both grant callbacks run does initView wire
 * the list and editor and start the first load; a denial shows a dialog that ends the activity.
 * loadMessages fetches a page through ApiClient, and its callback sets editor visibility from the
 * server state flag. It then replaces or appends the messages list drawn by the inner
 * MessageAdapter. pageNo, messages and featureEnabled are shared by the refresh, load-more, send,
 * delete and reply paths.
 */
package com.solvalor.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.PrivatelyMessage;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.utils.StatusBarUtils;
import com.solvalor.widget.PrivatelyEditControl;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrivatelyActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, CenterBroadcastReceiver.ReceiveListener,
        RefreshListView.OnRefreshListener, RefreshListView.OnRefreshTouchListener {

    /**
     * User whose conversation is shown, read from the "uid" intent extra. initView replaces an
     * empty value with myUid, which selects the own inbox.
     */
    private String targetUid;

    private String myUid;

    private RefreshListView listView;

    private PrivatelyEditControl editControl;

    private BaseActivity activity;

    /**
     * Current page, counted from 1. Refresh and send reset it to 1, onLoadMore raises it, and a
     * failed load-more lowers it again. The request always sends this field, not the page argument
     * of loadMessages.
     */
    private int pageNo = 1;

    private int pageSize = 20;

    /**
     * Sent with every page request as "-1"; nothing in this class changes it.
     */
    private int lastId = -1;

    /**
     * The list the adapter draws. setMessages replaces this reference with the list from the
     * response, while appendMessages copies elements into it. It is null until the first load and
     * whenever a page-1 refresh returns no list, and the adapter then counts 0 rows.
     */
    private List<PrivatelyMessage> messages = null;

    private TextView titleView = null;

    private MessageAdapter adapter = new MessageAdapter();

    /**
     * Set from the server state flag on each successful load. It gates showing the editor and
     * replying to a message.
     */
    private boolean featureEnabled = false;

    /**
     * Starts at 0 and drops to -1 after the first denial, so at most one denial dialog is shown
     * per activity instance.
     */
    private int denyCount = 0;

    /**
     * Counts the storage and camera grant callbacks. The view is built when the count reaches 2,
     * that is, after both grants.
     */
    private int grantCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_privately);
        StatusBarUtils.apply(getStatusBarTarget());
        activity = this;

        targetUid = getIntent().getStringExtra("uid");

        // Only storage is requested here. The camera request is made from onStorageGranted, so it
        // happens only after storage is granted.
        MPermissions.requestPermissions(activity, 1001, Manifest.permission.READ_EXTERNAL_STORAGE);

        // Registers for broadcast actions 0 and 10, which arrive in onAction; onDestroy
        // unregisters this listener.
        CenterBroadcastReceiver.requireInstance().addListener(0, this);
        CenterBroadcastReceiver.requireInstance().addListener(10, this);

        // Opening the screen zeroes the unread counter and broadcasts action 9. When the count is
        // already 0, nothing is sent.
        if (MSCApp.messageCounter.getCount() > 0) {
            MSCApp.messageCounter.setCount(0);
            sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(9));
        }
    }

    @PermissionGrant(1001)
    public void onStorageGranted(){
        // Trace: the storage grant makes grantCount 1 and triggers the camera request. The camera
        // grant then makes it 2 and runs initView.
        grantCount ++;
        if (grantCount == 2){
            initView();
        }
        MPermissions.requestPermissions(activity, 1002, Manifest.permission.CAMERA);
    }

    @PermissionGrant(1002)
    public void onCameraGranted(){
        grantCount ++;
        if (grantCount == 2){
            initView();
        }
    }

    @PermissionDenied(1001)
    public void onStorageDenied(){
        // denyCount is 0 on the first denial and -1 afterward, so later denials return without a
        // second dialog.
        if (denyCount < 0){
            return;
        }
        denyCount --;
        // The settings button opens the app settings. The other button and any dismissal finish
        // the activity, because the view is only built after both grants.
        DialogUtils.showDialog(this, PermissionUtils.DIALOG_TEXTS[0], PermissionUtils.DIALOG_TEXTS[1], PermissionUtils.DIALOG_TEXTS[2], PermissionUtils.DIALOG_TEXTS[3], new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                PermissionUtils.openSettings(activity);
            }
        }, new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @PermissionDenied(1002)
    public void onCameraDenied(){
        // Same single-dialog guard as the storage denial, sharing the same counter.
        if (denyCount < 0){
            return;
        }
        denyCount --;
        DialogUtils.showDialog(this, PermissionUtils.DIALOG_TEXTS[0], PermissionUtils.DIALOG_TEXTS[1], PermissionUtils.DIALOG_TEXTS[2], PermissionUtils.DIALOG_TEXTS[3], new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                PermissionUtils.openSettings(activity);
            }
        }, new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to MPermissions. It dispatches through
        // PrivatelyActivity$$PermissionProxy to the annotated grant and denial methods by request
        // code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // editControl is assigned only in initView, so it is null if both permissions were never
        // granted. The catch lets destroy proceed in that case and on any save error.
        try {
            editControl.saveDraft();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();

        CenterBroadcastReceiver.requireInstance().removeListener(
                this);
    }

    @Override
    protected boolean isSwipeBackEnabled() {
        return false;
    }

    @Override
    public void onBackClick() {
        // pendingFile and pendingBitmap are static. Without this reset, an unsent attachment would
        // outlive this activity and appear the next time the screen opens.
        PrivatelyEditControl.pendingFile = null;
        PrivatelyEditControl.pendingBitmap = null;
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cleared after super.onBackPressed finishes the activity, so the pending attachment is
        // dropped on this exit path as well.
        PrivatelyEditControl.pendingFile = null;
        PrivatelyEditControl.pendingBitmap = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every activity result goes to the editor, whatever the request code, so it can handle a
        // picked image.
        editControl.onImagePicked(requestCode, resultCode, intent);
    }

    /**
     * Runs once both permissions are granted. It wires the list callbacks, picks the title and
     * attaches the editor to targetUid. It then starts the first load with the loading dialog.
     */
    public void initView() {
        listView = (RefreshListView) findViewById(R.id.lay_privately_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setRefreshListviewOnTouchListener(this);

        titleView = (TextView) findViewById(R.id.lay_privately_title);
        myUid = UserSession.getUid();
        // With no target uid, targetUid becomes myUid and the title reads "my private messages".
        // Otherwise the title offers to message that user.
        if (StringUtils.isEmpty(targetUid)) {
            targetUid = myUid;
            titleView.setText("我的私信");
        } else {
            titleView.setText("给TA私信");
        }

        editControl = (PrivatelyEditControl) findViewById(R.id.lay_privately_editor_control);
        // After a send, the list is cleared and page 1 is reloaded without the loading dialog.
        // With refresh false, the result is appended onto the now empty list.
        editControl.setTarget(targetUid, new PrivatelyEditControl.SendListener() {
            @Override
            public void onSent() {
                pageNo = 1;
                adapter.clearMessages();
                loadMessages(false, pageNo, pageSize);
            }
        });

        loadMessages(true, pageNo, pageSize);
    }

    /**
     * refresh controls the loading dialog, the history fetch and the error view. pageNo_ only
     * chooses replace versus append and guards the failure rollback, while the request itself
     * sends the pageNo and pageSize fields.
     */
    public void loadMessages(final boolean refresh, final int pageNo_, int pageSize) {
        if (refresh) {
            showLoadingDialog(this, null, "正在加载私信列表...");
        }
        ApiClient.loadPrivateMessages(this, targetUid, myUid,
                "" + pageNo, "" + this.pageSize, "" + lastId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object o) {

                        // The callback result is a map holding the feature flag under "state" and
                        // the page of messages under "data_list".
                        HashMap<String, Object> infoMap = (HashMap<String, Object>) o;
                        String state = (String) infoMap.get("state");
                        ArrayList<PrivatelyMessage> data_list = (ArrayList<PrivatelyMessage>) infoMap.get("data_list");

                        // State "1" enables sending, and the editor then appears only for a
                        // logged-in user. Any other state, null included, hides the editor and
                        // shows a dialog saying sending is temporarily closed.
                        if (!StringUtils.isEmpty(state) && state.equals("1")) {
                            // Open feature
                            featureEnabled = true;
                            if (UserSession.isLoggedIn()) {
                                editControl.setVisibility(View.VISIBLE);
                            } else {
                                editControl.setVisibility(View.GONE);
                            }
                        } else {
                            // Disabled
                            featureEnabled = false;
                            editControl.setVisibility(View.GONE);
                            DialogUtils.showSimpleDialog(PrivatelyActivity.this,
                                    "发布私信功能暂时关闭!", "确定", null, null, null);
                        }

                        // Only a refresh of page 1 replaces the list; every other load appends.
                        // Pull-to-refresh and send pass refresh false, so they clear the list
                        // first and then append onto it.
                        if (refresh && pageNo_ == 1) {
                            adapter.setMessages(data_list);
                        } else {
                            adapter.appendMessages(data_list);
                        }

                        // Only initView and the error-view retry pass refresh true. The
                        // loading-dialog dismissal and the editor's history fetch therefore happen
                        // only on those loads.
                        if (refresh) {
                            PrivatelyActivity.this.dismissLoadingDialog();
                            // Load target messages
                            try {
                                editControl.getHistoryMessage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // Reports the row count to the list after every successful load, or 0 when
                        // messages is null.
                        listView.setListCount(messages != null
                                ? messages.size() : 0);

                        // 获取设定过私信后，需要再次判断是否显示编辑按钮
                        if (targetUid.equals(myUid) && featureEnabled
                                && UserSession.isLoggedIn()) {
                            // In the own inbox, with sending enabled and the user logged in, an
                            // empty list hides the editor and a non-empty list shows it.
                            if (messages == null || messages.isEmpty()) {
                                editControl.setVisibility(View.GONE);
                            } else {
                                if (editControl.getVisibility() != View.VISIBLE) {
                                    editControl.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                    }

                    @Override
                    public void onFailure(int i) {
                        UiUtils.showToast(PrivatelyActivity.this, "加载私信列表失败!");
                        // A failed load-more steps pageNo back, so the next scroll retries the
                        // same page. Example: onLoadMore raises pageNo to 2, the load fails, and
                        // pageNo returns to 1. The pageNo == pageNo_ check skips the rollback if a
                        // refresh has already reset the page.
                        if (!refresh && pageNo_ > 1 && pageNo == pageNo_) {
                            pageNo--;
                        }
                        listView.setListCount(messages != null
                                ? messages.size() : 0);
                        if (refresh) {
                            PrivatelyActivity.this.dismissLoadingDialog();
                            // In this branch refresh is true, so the retry button repeats a full
                            // load with the loading dialog.
                            PrivatelyActivity.this.showErrorView(STATE_ERROR, new View.OnClickListener() {

                                @Override
                                public void onClick(View arg0) {
                                    loadMessages(refresh, 1, 20);
                                }
                            });
                        }
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

    }

    @Override
    public void onItemPress(int arg0) {

    }

    @Override
    public void onRefresh(int arg0, int arg1) {
        // Pull-to-refresh empties the list and reloads page 1 without the loading dialog; the
        // result is appended onto the empty list.
        adapter.clearMessages();
        pageNo = 1;
        loadMessages(false, pageNo, pageSize);
    }

    @Override
    public void onLoadMore(int arg0, int arg1) {
        // With no list yet there is nothing to page through, so 0 is reported and no request is
        // made.
        if (messages == null) {
            listView.setListCount(0);
            return;
        }
        // Another page is fetched only when every loaded page was full. Example with pageSize 20:
        // after page 2, 40 messages gives 40 / 20 = 2, which equals pageNo, so page 3 loads. With
        // 35 messages the quotient is 1, so paging stops and 35 is reported.
        if (messages.size() / pageSize != pageNo) {
            listView.setListCount(messages.size());
            return;
        }

        pageNo++;
        loadMessages(false, pageNo, pageSize);
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    /**
     * position is the row index captured when the row was bound. On success, that index is removed
     * from messages.
     */
    private void deleteMessage(String mid, String uid, final int position) {
        showLoadingDialog(this, null, "正在删除,请稍后...");
        ApiClient.deletePrivateMessage(this, mid, uid,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        try {
                            // The response text is parsed with -1 as the fallback. 1 means deleted
                            // and 0 means refused; any other value shows a timeout toast with that
                            // value appended.
                            int result = StringUtils.parseInt(
                                    object.toString(), -1);
                            if (result == 1) {
                                UiUtils.showToast(PrivatelyActivity.this, "删除成功");
                                messages.remove(position);
                                adapter.notifyDataSetChanged();
                            } else if (result == 0) {
                                UiUtils.showToast(PrivatelyActivity.this, "删除失败");
                            } else {
                                UiUtils.showToast(PrivatelyActivity.this,
                                        "网络超时，请稍后再试..." + result);
                            }
                            PrivatelyActivity.this.dismissLoadingDialog();
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UiUtils.showToast(PrivatelyActivity.this,
                                "网络超时，请稍后再试...");
                        PrivatelyActivity.this.dismissLoadingDialog();
                    }
                });
    }

    /**
     * Draws the activity's messages list, which loads, refresh and send change through
     * setMessages, appendMessages and clearMessages. deleteMessage removes from that list
     * directly.
     */
    class MessageAdapter extends BaseAdapter {

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled. A new row is inflated with its ViewHolder stored as the tag,
            // while an old row reuses its holder, so bind must reset every view it touches.
            if (convertView == null) {
                ViewGroup view = (ViewGroup) getLayoutInflater()
                        .inflate(R.layout.item_comment_list, null);
                convertView = view;
                holder = new ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final PrivatelyMessage message = messages.get(position);
            holder.bind(message);

            // The delete listener is replaced on every bind so it captures the current row's
            // message and position. Deletion runs only from the confirm dialog's delete button.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.showSimpleDialog(
                            PrivatelyActivity.this,
                            "是否删除这条私信？",
                            "删除",
                            "取消",
                            new DialogUtils.DialogClickListener() {
                                @Override
                                public void onClick() {
                                    deleteMessage(message.pid, message.uid, position);
                                }
                            }, null);
                }
            });

            // The whole row, the quoted reference and the message text all lead to onItemClicked
            // with this row's position.
            bindListeners(convertView, position, holder);
            return convertView;
        }

        public void bindListeners(View view, final int position, ViewHolder holder) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClicked(position);
                }
            });

            holder.referenceView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClicked(position);
                }
            });

            holder.replyTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onItemClicked(position);
                }
            });
        }

        public void onItemClicked(int position) {
            // A logged-out user is sent to login. Otherwise, out-of-range positions and the user's
            // own messages are ignored, and a reply is set on the editor only while sending is
            // enabled.
            if (!UserSession.isLoggedIn()) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            } else {
                if (messages != null && !messages.isEmpty()) {
                    if (position < 0 || position >= messages.size()) {
                        return;
                    }

                    PrivatelyMessage privatelyMessage = messages.get(position);
                    if (privatelyMessage.uid.equals(UserSession.getUid())) {
                        return;
                    }
                    if (featureEnabled) {
                        editControl.setReplyMessage(privatelyMessage);
                    }
                }
            }
        }

        public boolean setMessages(List<PrivatelyMessage> messages_) {

            // Clears the old list before swapping in the new reference. Passing null leaves
            // messages null and the adapter empty.
            if (messages != null) {
                messages.clear();
            }

            messages = messages_;
            notifyDataSetInvalidated();
            return true;
        }

        public boolean appendMessages(List<PrivatelyMessage> messages_) {

            if (messages_ == null) {
                return false;
            }

            // Creates the list when it is null, then copies each element into it. A null page
            // returns false and changes nothing.
            if (messages == null) {
                messages = new ArrayList<PrivatelyMessage>();
            }
            for (int i = 0; i < messages_.size(); i++) {
                PrivatelyMessage privatelyMessage = messages_.get(i);
                messages.add(privatelyMessage);
            }
            notifyDataSetChanged();
            return true;
        }

        public void clearMessages() {
            if (messages == null) {
                return;
            }

            messages.clear();
            notifyDataSetChanged();
        }

        /**
         * getView reads rows from messages by position rather than through this method, which
         * returns null.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            if (messages == null) {
                return 0;
            }
            return messages.size();
        }

        class ViewHolder {
            View deleteButton;
            UserAvatarView avatarView;
            TextView nameView;
            TextView dateView;
            TextView referenceView;
            TextView replyTextView;
            ImageView replyImageView;

            public ViewHolder(ViewGroup view) {
                deleteButton = view.findViewById(R.id.item_comment_list_delete);
                // The delete button is always shown, and the reference stays hidden until bind
                // decides from the message.
                deleteButton.setVisibility(View.VISIBLE);

                avatarView = (UserAvatarView) view.findViewById(R.id.item_comment_list_photo);
                nameView = (TextView) view.findViewById(R.id.item_comment_list_name);
                dateView = (TextView) view.findViewById(R.id.item_comment_list_date);
                referenceView = (TextView) view.findViewById(R.id.item_comment_list_reference_control);
                replyImageView = (ImageView) view.findViewById(R.id.item_comment_list_reply_image);
                replyTextView = (TextView) view.findViewById(R.id.item_comment_list_reply_msg);
                referenceView.setVisibility(View.GONE);
            }

            public void bind(final PrivatelyMessage privatelyMessage) {
                avatarView.setUser(PrivatelyActivity.this,
                        privatelyMessage.avatar, privatelyMessage.uid);
                avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getApplicationContext(), UserCenterActivity.class);
                        intent.putExtra("uid", "" + privatelyMessage.uid);
                        startActivity(intent);
                    }
                });

                // The image is shown and opens a preview only when pic is non-empty. Otherwise its
                // click listener is cleared, so a recycled row does not preview the previous
                // message's picture.
                if (privatelyMessage.pic != null && !privatelyMessage.pic.isEmpty()) {
                    replyImageView.setVisibility(View.VISIBLE);
                    ImageLoader.display(replyImageView, privatelyMessage.pic, 0, 250, true);
                    replyImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ImagePreviewActivity.openSingle(PrivatelyActivity.this, privatelyMessage.pic);
                        }
                    });
                } else {
                    replyImageView.setVisibility(View.GONE);
                    replyImageView.setOnClickListener(null);
                }

                nameView.setText(privatelyMessage.username);
                dateView.setText(privatelyMessage.ptime);
                replyTextView.setText(UiUtils.toSpannable(PrivatelyActivity.this,
                        privatelyMessage.message));
                // The quoted message appears as "rusername: rmessage" only when both ruid and
                // rusername are non-empty.
                if (StringUtils.isEmpty(privatelyMessage.ruid)
                        || StringUtils.isEmpty(privatelyMessage.rusername)) {
                    referenceView.setVisibility(View.GONE);
                } else {
                    SpannableString spanText = UiUtils
                            .toSpannable(PrivatelyActivity.this,
                                    privatelyMessage.rusername + ": "
                                            + privatelyMessage.rmessage);
                    referenceView.setText(spanText);
                    referenceView.setVisibility(View.VISIBLE);
                }

                replyTextView.invalidate();
            }
        }
    }

    @Override
    public void onAction(int actionId, Intent intent) {
        // Action 0 shows the editor when sending is enabled, and action 3 hides it. Other ids, 10
        // included, do nothing.
        switch (actionId) {
            case 0:
                if (featureEnabled) {
                    editControl.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                editControl.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public void onListTouch(MotionEvent event) {
        // Move events on the list hide the editor's input.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_HOVER_MOVE:
                editControl.hideInput();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The back view clears the static pending attachment the same way onBackClick does before
        // finishing.
        if (v.getId() == R.id.lay_privately_back) {
            PrivatelyEditControl.pendingFile = null;
            PrivatelyEditControl.pendingBitmap = null;
            finish();
        }
    }
}
