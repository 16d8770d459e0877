/*
 * Runs a one-to-one private message conversation with another user: it pages the message history
 * from the server, sends text or a single picture, deletes one message or the whole thread, and
 * keeps an unsent draft. onCreate sets up the banner buttons and the list adapter, starts the
 * first fetch and then binds the input views. loadMessages moves two cursors: frontPid is the
 * newest item, at the bottom, and lastPid is the oldest, at the top. Sending, deleting and push
 * events all finish by calling it again. Every request fills the one shared params map after
 * clearing it. UI changes that must wait for the keyboard run through the handler's numbered
 * messages 3 to 8. EventBus delivers new-message and item-state events between onCreate and
 * onDestroy, and finish saves the draft.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.KeyboardPagerAdapter;
import com.valdadex.android.adapter.PrivatelyListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.PrivatelyDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.PhotoViewDialog;
import com.valdadex.android.imageselector.utils.ImageSelectorStarter;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.PrivatelyAllListModle;
import com.valdadex.android.service.OssUploadManager;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.OssClientHolder;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.CloudEditText;
import com.valdadex.android.view.KeyboardLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PrivatelyListActivity extends MscBaseActivity {


    /**
     * userId is the other party, sent as "ruid". After each fetch, lastPid holds the pid of item 0
     * (the oldest, top row) and frontPid holds the pid of the last item (the newest, bottom row).
     */
    private String userId,frontPid,lastPid;
    /**
     * Cleared by the first successful fetch, so event 10008 with this uid is posted only once per
     * screen.
     */
    private boolean firstLoad = true;
    private PrivatelyListAdapter adapter;
    private KeyboardLayout keyboardLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private boolean loading = false;
    private boolean refreshQueued = false;
    /**
     * Shared by every request method; each one clears it before filling it.
     */
    private HashMap<String, Object> params = new HashMap<>();

    private TextView inputFrameText;//显示输入框
    private View bottomFrame;//输入框下方框架
    private View choosePicParent;//选择图片的背景
    private CloudEditText inputEditText;//输入框
    private boolean keyboardVisible = false;
    private View sendButton;//发送按钮
    private PrivatelyDraftDB draft;
    private TextView deleteButton,cancelButton,reportButton;
    private ImageView backImage;

    private ImageView emojiButton;//表情按钮
    private ViewPager emojiPager;
    private KeyboardPagerAdapter emojiAdapter;
    /**
     * Set while a text post is in flight so repeated taps on send don't post the same text twice.
     */
    private boolean sending = false;
    /**
     * Filled by event 10011. After the next refresh, if a message with this pid has arrived, the
     * push notification notifyId is cleared. pendingPid is reset either way.
     */
    private String pendingPid;
    private int notifyId;
    /**
     * Set in onPause when the text input was open with the keyboard, so onResume can reopen it.
     */
    private boolean restoreInput;


    /**
     * Returns false, and starts nothing, when any argument is null or empty. It also returns false
     * after opening the login screen when no user is signed in. The "uid" and "username" extras
     * are read back in onCreate, and the result comes back under request code 121.
     */
    public static boolean start(Activity activity, String userId, String username) {
        if (activity == null || StringUtils.isEmpty(userId) || StringUtils.isEmpty(username)) {
            return false;
        }

        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(activity);
            return false;
        }

        Intent intent = new Intent(activity, PrivatelyListActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("username", username);
        activity.startActivityForResult(intent, 121);
        return true;
    }

    /**
     * Same checks and extras as the Activity overload, but the result for request code 121 is
     * delivered to the fragment.
     */
    public static boolean start(Fragment fragment, String userId, String username) {
        if (fragment == null || StringUtils.isEmpty(userId) || StringUtils.isEmpty(username)) {
            return false;
        }

        if (!UserSession.isLoggedIn()) {
            LoginActivityWithVerificationCode.startIfAllowed(fragment.getActivity());
            return false;
        }

        Intent intent = new Intent(fragment.getActivity(), PrivatelyListActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("username", username);
        fragment.startActivityForResult(intent, 121);
        return true;
    }

    /**
     * With newData the request asks for messages after frontPid, to append at the bottom.
     * Otherwise it asks for messages before lastPid, to insert at the top. Both ask for pages of
     * 20.
     */
    private void loadMessages(boolean newData) {
        // Only one fetch runs at a time. A refresh asked for while one is pending is queued and run
        // after it; a request for older messages is dropped.
        if (loading) {
            if (newData) {
                refreshQueued = true;
            }
            return;
        }
        adapter.setUpFetching(true);
        loading = true;

        params.clear();
        params.put("pagesize", 20);
        params.put("ruid", userId);
        // With no cursor, as on the first load or after the whole thread was deleted, no frontpid
        // is sent and the server's latest page is requested.
        if (newData) {
            if (!StringUtils.isEmpty(frontPid)) {
                params.put("frontpid", frontPid);
            }
        } else {
            if (!StringUtils.isEmpty(lastPid)) {
                params.put("lastpid", lastPid);
            }
        }
        MscHttp.postMap(activity, "private_getOneUserMessageList", params, new ResponseCallback() {
            @Override
            public void onFailure(String errorMessage, int statusCode) {
                loading = false;
                ToastUtil.showToast(activity, errorMessage);
                adapter.setUpFetching(false);
                if (refreshQueued) {
                    refreshQueued = false;
                    loadMessages(true);
                }
            }

            @Override
            public void onSuccess(String response) {
                loading = false;
                if (firstLoad) {
                    firstLoad = false;
                    EventMessage eventMessage = new EventMessage(10008);
                    eventMessage.put("uid", userId);
                    EventBus.getDefault().post(eventMessage);
                }

                // A null parse result becomes an empty list, so the paging and cursor code below
                // never sees null.
                List<PrivatelyAllListModle> data = JSON.parseArray(response, PrivatelyAllListModle.class);
                if (data == null) {
                    data = new ArrayList<>();
                }
                if (newData) {
                    if (!StringUtils.isEmpty(pendingPid)) {
                        if (!data.isEmpty()) {
                            // 收到的消息已在列表中时清除对应通知
                            for (PrivatelyAllListModle message : data) {
                                if (message.pid.equals(pendingPid)) {
                                    if (notifyId != 0) {
                                        JPushInterface.clearNotificationById(activity, notifyId);
                                        notifyId = 0;
                                    }
                                    break;
                                }
                            }
                        }
                        pendingPid = null;
                    }
                    adapter.addData(data);
                    // Message 5 scrolls to the newest row after 200 ms, giving the appended rows
                    // time to lay out.
                    handler.sendEmptyMessageDelayed(5, 200L);
                } else {
                    // A short page of older messages means the history is exhausted. For example,
                    // 13 rows returned disables pulling for more at the top. Nothing here turns it
                    // back on.
                    if (data.size() < 20) {
                        adapter.setUpFetchEnable(false);
                    }
                    adapter.addData(0, data);
                }

                // Both cursors are recomputed from the ends of the whole list. For example, with
                // rows p1..p40, lastPid becomes p1 and frontPid becomes p40. An empty list keeps
                // the previous cursors.
                if (adapter.getData().size() > 0) {
                    lastPid = adapter.getItem(0).pid;
                    frontPid = adapter.getItem(adapter.getData().size() - 1).pid;
                }
                adapter.setUpFetching(false);
                updateEmptyState();
                if (refreshQueued) {
                    refreshQueued = false;
                    loadMessages(true);
                }
            }
        });
    }

    /**
     * A negative position means the whole conversation, sent as pid -1. For a single message,
     * "uid" is always its sender and "ruid" its receiver, so the pair is flipped when the other
     * user wrote it.
     */
    private void deleteMessage(int position) {
        params.clear();
        if (position < 0) {
            params.put("ruid", userId);
            params.put("uid", UserSession.getUid());
            params.put("pid", -1);
        } else {
            if (adapter.getItem(position).uid.equals(UserSession.getUid())) {
                params.put("ruid", userId);
                params.put("uid", UserSession.getUid());
            } else {
                params.put("ruid", UserSession.getUid());
                params.put("uid", userId);
            }
            params.put("pid", adapter.getItem(position).pid);
        }

        MscHttp.postMap(activity, "private_detelePrivateByPid", params, new ResponseCallback() {
            @Override
            public void onFailure(String errorMessage, int statusCode) {
                ToastUtil.showToast(activity, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                // After a full delete, both cursors are reset to empty and the list is cleared, so
                // the following loadMessages(true) fetches from the start without a frontpid.
                if (position < 0) {
                    exitDeleteMode();
                    frontPid = "";
                    lastPid = "";
                    adapter.setNewData(null);
                    loadMessages(true);
                } else {
                    // Removing the only remaining row leaves the list empty, so delete mode is
                    // closed first.
                    if (adapter.getData().size() == 1) {
                        exitDeleteMode();
                    }
                    adapter.remove(position);
                }
                ToastUtil.showToast(activity, "已删除");
                updateEmptyState();
            }
        });
    }


    /**
     * Empty or null drafts leave the input untouched. Otherwise the text is shown with emoji spans
     * and the cursor is placed at index text.length().
     */
    private void setDraftText(String text) {
        if (StringUtils.isEmpty(text)) {
            return;
        }
        SpannableString content = StringUtils.buildEmojiText(activity, text);
        inputEditText.setText(content);
        inputEditText.setSelection(text.length());
    }

    /**
     * The message record is posted with the attachment path before any bytes are uploaded. Only on
     * success does OssUploadManager upload the local file to that path, with the server's response
     * passed along. A failed post therefore uploads nothing.
     */
    private void sendPicture(final String picture) {
        //1.是否有网
        if (!UserSession.isNetworkConnected()) {
            ToastUtil.showToast(activity, "发送失败，请检查网络");
            return;
        }

        //2.构建图片路径
        final String picPath = OssClientHolder.buildAttachmentPath(picture, "comment");

        //3.发送请求
        params.clear();
        params.put("ruid", userId);
        params.put("pic", picPath);
        MscHttp.postMap(activity, "private_postMessage", params, new ResponseCallback() {
            @Override
            public void onFailure(String errorMessage, int statusCode) {
                ToastUtil.showToast(activity, errorMessage);
            }

            @Override
            public void onSuccess(String response) {
                OssUploadManager.getInstance().startUpload(picture, picPath, response, true);
                loadMessages(true);
            }
        });
    }

    /**
     * Y position of the latest ACTION_DOWN, used by dispatchTouchEvent to detect a downward swipe.
     */
    private float touchStartY = 0;

    private void initInputViews() {
        inputFrameText = findViewById(R.id.activity_privately_input_frame);
        bottomFrame = findViewById(R.id.activity_privately_bottom_frame);
        choosePicParent = findViewById(R.id.activity_privately_choosepic_parent);
        keyboardLayout = findViewById(R.id.activity_privately_rootview);
        // KEYBOARD_STATE_SHOW opens the text input and scrolls to the bottom when the keyboard
        // first appears. KEYBOARD_STATE_HIDE collapses the input after 300 ms, unless the emoji
        // pager took its place (see message 7).
        keyboardLayout.setOnkbdStateListener(state -> {
            switch (state) {
                case KeyboardLayout.KEYBOARD_STATE_SHOW:
                    // On first keyboard appearance, the collapsed bar is swapped for the real edit
                    // text plus the picture row.
                    if (choosePicParent.getVisibility() != View.VISIBLE) {
                        bottomFrame.setVisibility(View.GONE);
                        inputEditText.setVisibility(View.VISIBLE);
                        choosePicParent.setVisibility(View.VISIBLE);
                    }
                    // The scroll to the newest row runs only on the hidden-to-shown change, not on
                    // every SHOW report.
                    if (!keyboardVisible) {
                        keyboardVisible = true;
                        handler.sendEmptyMessageDelayed(5, 100L);
                    }
                    break;
                case KeyboardLayout.KEYBOARD_STATE_HIDE:
                    handler.sendEmptyMessageDelayed(7, 300L);
                    if (keyboardVisible) {
                        keyboardVisible = false;
                    }
                    break;
            }
        });

        inputEditText = findViewById(R.id.activity_privately_input);
        // Caps the input at 300 characters and shows the given toast when the limit is hit.
        MscTools.limitInputLength(activity, inputEditText, 300, "最多输入300字");
        inputEditText.setOnClickListener(this);

        sendButton = findViewById(R.id.activity_privately_send);
        emojiButton = findViewById(R.id.activity_privately_em);
        emojiPager = findViewById(R.id.activity_privately_em_viewpager);
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // The send button follows raw length, so whitespace-only text enables it.
                // sendMessage then trims it and sends nothing.
                sendButton.setEnabled(text.length() > 0);
                sendButton.setClickable(text.length() > 0);
                // Mirrors the typed text into the collapsed bar, so it shows the same content once
                // the input collapses.
                inputFrameText.setText(StringUtils.buildEmojiText(activity, text.toString()));
            }
        });
        // Runs after the watcher is attached, so a restored draft also enables send and fills the
        // collapsed bar.
        loadDraft();
    }

    /**
     * When no draft is stored, a fresh record keyed by userId is created, so finish always has an
     * object to save.
     */
    private void loadDraft() {
        draft = UserLocalCache.findPrivatelyDraft(userId);
        if (draft == null) {
            draft = new PrivatelyDraftDB(null, null, userId);
        } else {
            setDraftText(draft.getMessage());
        }
    }

    /**
     * The delete button's label doubles as the mode state. "删除" enters delete mode, which does
     * nothing on an empty list. Any other label, "全部删除" in delete mode, asks for confirmation and
     * then deletes the whole thread. The emoji pager or keyboard is closed first so the rows are
     * visible.
     */
    private void onManageClick() {
        if (deleteButton.getText().toString().equals("删除")) {
            if (adapter.getData().size() == 0) {
                return;
            }
            reportButton.setVisibility(View.GONE);

            if (emojiPager.getVisibility() == View.VISIBLE) {
                emojiPager.setVisibility(View.GONE);
                emojiButton.setImageResource(R.drawable.emoji_black);
            } else if(keyboardVisible){
                MscTools.hideKeyboard(inputEditText, activity);
            }

            deleteButton.setTextColor(0xffff8d8d);
            deleteButton.setText("全部删除");
            cancelButton.setVisibility(View.VISIBLE);
            backImage.setVisibility(View.GONE);
            adapter.setShowDelete(true);
        } else {
            DialogUtil.showConfirmDialog(activity, null, "确定删除全部私信吗？", "确定", "取消",
                    () -> deleteMessage(-1), null, null);
        }
    }

    /**
     * A visible cancel button marks delete mode, so calling this outside the mode changes nothing.
     */
    private void exitDeleteMode() {
        if (cancelButton.getVisibility() == View.VISIBLE) {
            adapter.setShowDelete(false);
            deleteButton.setTextColor(0xff777777);
            deleteButton.setText("删除");
            backImage.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            reportButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_privately);

        userId = getIntent().getStringExtra("uid");
        setBannerTitle(getIntent().getStringExtra("username"));
        // Integer math multiplies first. For example, a 1080 px screen gives 3240 / 7 = 462 px for
        // the title.
        getBannerTitleView().setMaxWidth(screenWidth * 3/7);
        getBannerTitleView().setEllipsize(TextUtils.TruncateAt.END);
        getBannerTitleView().setMaxLines(1);
        backImage = findViewById(R.id.base_banner_back);
        cancelButton = findViewById(R.id.base_banner_lefttext);
        cancelButton.setText("返回");
        cancelButton.setOnClickListener(view -> exitDeleteMode());
        deleteButton = findViewById(R.id.base_banner_righttext);
        deleteButton.setTextColor(0xff777777);
        deleteButton.setText("删除");
        deleteButton.setOnClickListener(view -> onManageClick());
        reportButton = findViewById(R.id.base_banner_righttext02);
        reportButton.setTextColor(0xff777777);
        reportButton.setText("举报");
        reportButton.setOnClickListener(view -> PaiUpLoadActivity.launchPrivateReport(activity, userId, "私信"));

        recyclerView = findViewById(R.id.activity_privately_recyclerviewex);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new PrivatelyListAdapter(activity, recyclerView);
        // Row children come in pairs, one for the user's own bubble and one for the other user's,
        // and each pair shares a case.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            switch (view.getId()) {
                case R.id.item_privatelylist_avatar:
                case R.id.item_privatelylist_avatar_other://头像
                    UserCenterActivity.start(activity, adapter.getItem(position).uid);
                    break;
                case R.id.item_privatelylist_img_parent://显示图片
                case R.id.item_privatelylist_img_parent_other://显示图片
                    int viewId = view.getId() == R.id.item_privatelylist_img_parent ? R.id.item_privatelylist_img : R.id.item_privatelylist_img_other;
                    // The local file path wins over the remote pic, so a picture still uploading
                    // can be viewed. The matching image view is passed as the dialog's source
                    // view.
                    PhotoViewDialog.Factory.newInstance(StringUtils.isEmpty(adapter.getItem(position).local_picPath) ? adapter.getItem(position).pic :
                                    adapter.getItem(position).local_picPath,
                            adapter.getViewByPosition(recyclerView,  position, viewId)).show(getSupportFragmentManager(), null);
                    break;
                case R.id.item_privatelylist_delete://删除
                    deleteMessage(position);
                    break;
                case R.id.item_privatelylist_img_retry:
                    // Restarts the upload of a failed picture with its stored local and remote
                    // paths, marks the row's local_state as "1" and redraws just that row.
                    OssUploadManager.getInstance().startUpload(adapter.getItem(position).local_picPath,
                            adapter.getItem(position).local_aliPath, adapter.getItem(position).pid, false);
                    adapter.getItem(position).local_state = "1";
                    adapter.notifyItemRangeChanged(position, 1);
                    break;
            }
        });
        // Pulling at the top of the list loads older messages until a short page turns this off.
        adapter.setUpFetchEnable(true);
        adapter.setUpFetchListener(() -> loadMessages(false));

        recyclerView.setAdapter(adapter);

        // The fetch is async, so initInputViews() has bound the input views before any callback
        // runs.
        loadMessages(true);
        initInputViews();
    }


    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Event 10011 carries a newly pushed message. Its notification id is kept only when it is an
     * Integer, and the refresh goes through handler message 6. Event 10019 is passed to the
     * adapter to update one row's state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage eventMessage) {
        if (eventMessage != null) {
            if (eventMessage.getType() == 10011) {
                Object count = eventMessage.get("notifyid");
                if (count != null && count instanceof Integer) {
                    notifyId = (int) count;
                }
                pendingPid = (String) eventMessage.get("id");
                //刷新界面数据
                handler.sendEmptyMessage(6);
            }else if(eventMessage.getType() == 10019){
                if(null != adapter){
                    adapter.updateItemState(eventMessage);
                }
            }
        }
    }

    /**
     * Leaves delete mode. If the text input is open and the emoji pager isn't, it hides the
     * keyboard and sets restoreInput so onResume reopens the input.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (cancelButton.getVisibility() == View.VISIBLE) {
            exitDeleteMode();
        }
        if (inputEditText.getVisibility() == View.VISIBLE && emojiPager.getVisibility() != View.VISIBLE) {
            restoreInput = true;
            MscTools.hideKeyboard(inputEditText, activity);
        }else{
            restoreInput = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Message 8 leaves delete mode after 100 ms. The input reopens only after 500 ms, by which
        // point the window has settled.
        handler.sendEmptyMessageDelayed(8, 100L);
        if (restoreInput) {
            restoreInput = false;
            handler.sendEmptyMessageDelayed(3, 500L);
        }
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 3) {
                bottomFrame.setVisibility(View.GONE);
                choosePicParent.setVisibility(View.VISIBLE);
                inputEditText.setVisibility(View.VISIBLE);
                inputEditText.requestFocus();
                MscTools.showKeyboard(inputEditText, activity);
            } else if (msg.what == 4) {
                // The emoji adapter is built once, on the first request, with the pager set to 190
                // dp.
                if(null == emojiAdapter) {
                    emojiAdapter = new KeyboardPagerAdapter(new KeyboardPagerAdapter.KeyboardListener() {
                        @Override
                        public void onKeyPressed(int emoji) {
                            inputEditText.insertEmoji(emoji);
                        }

                        @Override
                        public void onBackspace() {
                            // Backspace from the emoji pager is sent to the edit text as a DEL key
                            // down and up pair, so it deletes the same way a keyboard delete
                            // would.
                            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                            inputEditText.onKeyDown(KeyEvent.KEYCODE_DEL, downEvent);
                            inputEditText.onKeyUp(KeyEvent.KEYCODE_DEL, upEvent);
                        }
                    } , activity);
                    emojiPager.getLayoutParams().height = MscTools.dpToPx(activity, 190.0F);
                    emojiPager.requestLayout();
                    emojiPager.setAdapter(emojiAdapter);
                }
                emojiPager.setVisibility(View.VISIBLE);
                handler.sendEmptyMessageDelayed(5, 200L);
            }else if (msg.what == 5) {
                layoutManager.scrollToPositionWithOffset(adapter.getData().size() - 1, 0);
            }else if (msg.what == 6) {
                loadMessages(true);
            } else if (msg.what == 7) {
                if (emojiPager.getVisibility() != View.VISIBLE) {
                    bottomFrame.setVisibility(View.VISIBLE);
                    inputEditText.setVisibility(View.GONE);
                    choosePicParent.setVisibility(View.GONE);
                }
            } else if (msg.what == 8) {
                exitDeleteMode();
            }
        }
    };

    /**
     * With no messages there is nothing to delete or report, so both banner buttons are hidden.
     */
    private void updateEmptyState() {
        boolean hasMessages = adapter.getData() != null && !adapter.getData().isEmpty();
        deleteButton.setVisibility(hasMessages ? View.VISIBLE : View.GONE);
        reportButton.setVisibility(hasMessages ? View.VISIBLE : View.GONE);
    }

    /**
     * A touch that ends more than 50 px below where it began counts as a swipe down. For example,
     * down at y=400 and up at y=470 gives 70. It closes the emoji pager, collapsing the input 200
     * ms later, or else hides the keyboard. The event is still dispatched normally either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchStartY = event.getY();
        }
        if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - touchStartY > 50) {
            if (emojiPager.getVisibility() == View.VISIBLE) {
                emojiPager.setVisibility(View.GONE);
                emojiButton.setImageResource(R.drawable.emoji_black);
                handler.sendEmptyMessageDelayed(7, 200L);
            } else if(keyboardVisible){
                MscTools.hideKeyboard(inputEditText, activity);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Always reports RESULT_OK. The trimmed input is saved as the draft even when it is empty, so
     * an emptied input replaces the stored draft. The page then closes with a bottom slide-out
     * animation.
     */
    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        draft.setMessage(inputEditText.getText().toString().trim());
        UserLocalCache.savePrivatelyDraft(draft);
        super.finish();
        overridePendingTransition(R.anim.anim_silent, R.anim.activity_bottom_out);//关闭页面时动画
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (data == null) {
            return;
        }
        // Only the picture selector's request code 1001 is handled, and only the first returned
        // path is sent.
        if (requestCode == 1001) {
            ArrayList<String> photos = data.getStringArrayListExtra("select_result");
            if (photos != null && !photos.isEmpty()) {
                sendPicture(photos.get(0));
            }
        }
    }

    /**
     * The input is cleared only on success, so after a failure the text stays for another try.
     */
    private void sendMessage() {
        if(sending){
            return;
        }

        String message = inputEditText.getText().toString().trim();
        if (StringUtils.isEmpty(message)) {
            return;
        }

        sending = true;

        params.clear();
        params.put("ruid", userId);
        params.put("message", message);
        MscHttp.postMap(activity, "private_postMessage", params, new ResponseCallback() {
            @Override
            public void onFailure(String errorMessage, int statusCode) {
                ToastUtil.showToast(activity, errorMessage);
                sending = false;
            }

            @Override
            public void onSuccess(String response) {
                sending = false;

                loadMessages(true);
                inputEditText.setText("");
            }
        });
    }

    /**
     * Delete mode is left before the emoji, input or send actions act.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.activity_privately_em:
                if (cancelButton.getVisibility() == View.VISIBLE) {
                    exitDeleteMode();
                }
                // The pager appears 200 ms after the keyboard is hidden. When the hide triggers
                // message 7 at 300 ms, the pager is already visible, so the input stays open
                // instead of collapsing.
                if (emojiPager.getVisibility() != View.VISIBLE) {
                    MscTools.hideKeyboard(inputEditText, activity);
                    handler.sendEmptyMessageDelayed(4, 200L);
                    emojiButton.setImageResource(R.drawable.comment_keyboard_icon);
                } else {
                    emojiPager.setVisibility(View.GONE);
                    emojiButton.setImageResource(R.drawable.emoji_black);
                    MscTools.showKeyboard(inputEditText, activity);
                }
                break;
            case R.id.activity_privately_input:
                if (cancelButton.getVisibility() == View.VISIBLE) {
                    exitDeleteMode();
                }
                if (emojiPager.getVisibility() == View.VISIBLE) {
                    emojiPager.setVisibility(View.GONE);
                    emojiButton.setImageResource(R.drawable.emoji_black);
                    MscTools.showKeyboard(inputEditText, activity);
                }
                break;
            case R.id.activity_privately_input_frame:
                // Tapping the collapsed bar opens the real input after 200 ms through message 3.
                handler.sendEmptyMessageDelayed(3, 200L);
                break;
            case R.id.activity_privately_send://发布
                if (cancelButton.getVisibility() == View.VISIBLE) {
                    exitDeleteMode();
                }
                sendMessage();
                break;
            case R.id.activity_privately_choosepic:
            case R.id.activity_privately_choosepic_frame:
                // Opens the picture selector for a single image under request code 1001, handled
                // in onActivityResult.
                ImageSelectorStarter.start(activity, 1001, true, 1, null, "发送");
                break;
        }
    }
}
