/*
 * Shows a paged list of comments for one recipe, lets the user switch between newest-first and
 * oldest-first, and opens the comment editor for new comments or replies. loadComments sends the
 * id, sort order and page to the server, then replaces or appends the adapter data. The header's
 * sort toggle and the list's refresh and load-more callbacks all go through it. A saved draft is
 * read on a background thread and shown in the floating input line through messageHandler. Results
 * from the editor insert a posted comment locally, and finish reports posted and deleted state
 * back to the caller.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.CommentAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.CommentDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.AboutuserData;
import com.valdadex.android.modle.CommentListModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.CloudEditText;
import com.valdadex.android.view.CloudTextView;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Comment list for one item, opened through start. On leaving it always returns RESULT_OK with
 * the item id, so the caller can tell whether a comment was deleted or posted.
 */
public class CommentListActivity extends MscBaseActivity{
    private CommentAdapter commentAdapter;
    private CloudTextView floatingTextView;
    private TextView sortTitleView;
    private TextView sortTextView;
    private RecyclerViewEx recyclerView;
    /**
     * Item id from the "id" extra. It is sent as the request id, matched against returned results
     * and handed back in finish.
     */
    private String recipeId;
    private String idType;
    private String authorUid;
    /**
     * Set once any comment is deleted through the adapter; finish returns it as the "delete"
     * extra.
     */
    private boolean commentEdited = false;
    /**
     * One map reused by every request; loadComments clears it before filling it, so no key
     * survives from a previous call.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();
    /**
     * Only reset to 1 when the sort order changes; the page actually requested comes from the
     * parameter of loadComments.
     */
    private int pageIndex = 1;
    /**
     * Either "desc" or "asc". It is sent as the "show" parameter and decides whether a newly
     * posted comment goes to the top or the bottom of the list.
     */
    private String sortOrder = "desc";
    /**
     * True while a request is in flight; the sort toggle does nothing until one of the callbacks
     * clears it.
     */
    private boolean loading = false;
    /**
     * 当前用户发布了评论
     */
    private CommentListModle postedComment;
    /**
     * 加载数据
     *
     * @param pageIndex 加载页面
     */
    private void loadComments(final int pageIndex) {
        // Set before the request and cleared in both callbacks, so the sort toggle cannot start a
        // second request while this one runs.
        this.loading = true;
        requestParams.clear();
        requestParams.put("id", this.recipeId);
        requestParams.put("type", "recipe");
        requestParams.put("show", this.sortOrder);
        // Page size is fixed at 10 items.
        requestParams.put("pagesize", 10);
        requestParams.put("pageindex", pageIndex);
        MscHttp.postMap(activity, "comment_getCommentList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String msg, int responseCode) {
                recyclerView.finishRefreshAndLoad(false, false);
                if (CommentListActivity.this.pageIndex > 1) {
                    CommentListActivity.this.pageIndex--;
                }
                loading = false;
            }
            @Override
            public void onSuccess(String response) {
                loading = false;
                // A null parse result becomes an empty list. On page 1 this clears the list, and
                // the load is still finished as a success.
                List<CommentListModle> objects = JSON.parseArray(response, CommentListModle.class);
                if (objects == null) objects = new ArrayList<CommentListModle>();
                // Page 1 (first load, pull-to-refresh or a sort change) replaces the data; later
                // pages are appended.
                if (pageIndex == 1) {
                    commentAdapter.replaceData(objects);
                } else {
                    commentAdapter.addData(objects);
                }
                // The second argument is true when the page came back empty.
                recyclerView.finishRefreshAndLoad(true, objects.isEmpty());
            }
        });
    }

    /**
     * 修改页面样式
     */
    private void updateSortText() {
        // The highlight follows the header title text, not sortOrder directly; the toggle keeps
        // the two in step by setting the title together with the order.
        boolean isNewSort = sortTitleView.getText().toString().equals("最新评论");
        SpannableString spannable = new SpannableString("全部 · 最新");
        // In "全部 · 最新" offsets 0-1 hold the first word and 5-6 the second. The colour span covers
        // 5 to 7 when the title is "最新评论", otherwise 0 to 2.
        int textClick = isNewSort ? 5 : 0;
        spannable.setSpan(new ForegroundColorSpan(0xFFFF8D8D), textClick, textClick + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.sortTextView.setText(spannable);
    }

    @SuppressLint("HandlerLeak")
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 4 is the message code loadDraft uses for a loaded draft.
            if (msg.what == 4) {
                CommentDraftDB draft = (CommentDraftDB) msg.obj;
                if (draft != null) {
                    showDraftText(!StringUtils.isEmpty(draft.getImagePath()), draft.getMessage(), draft.getAboutusers());
                }
            }
        }
    };

    /**
     * 在后台读取本菜谱的评论草稿
     */
    private void loadDraft() {
        // The database lookup runs off the main thread. Nothing is posted when no draft exists, so
        // the floating text keeps its current value.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // Looks up the draft for this recipe id under the "recipeid" key.
                CommentDraftDB draft = UserLocalCache.findCommentDraft(recipeId, "recipeid", null);
                if (draft != null) {
                    Message message = messageHandler.obtainMessage(4);
                    message.obj = draft;
                    messageHandler.sendMessage(message);
                }
            }
        }.start();
    }

    /**
     * Builds the floating line text from a draft. "[图片]" is prefixed when the draft has an image;
     * with no image, an empty message returns and leaves the view unchanged. Each mention in the
     * JSON user list is then drawn as an image label over its text range.
     */
    private void showDraftText(boolean hasImg, String draftText, String draftAboutusers) {
        String content = null;
        if (hasImg) {
            content = "[图片]" + draftText;
        } else {
            if (StringUtils.isEmpty(draftText)) return;
            content = draftText;
        }
        SpannableString spannable = StringUtils.toSpannable(activity, content);
        if (!StringUtils.isEmpty(draftAboutusers)) {
            List<AboutuserData> datas = JSON.parseArray(draftAboutusers, AboutuserData.class);
            if (datas != null && !datas.isEmpty()) {
                ArrayList<HashMap<String, Object>> list = new ArrayList<>();
                int index = 0;
                for (AboutuserData modle : datas) {
                    // Only the first occurrence of each name is labelled. A name not found in the
                    // text is skipped, and two entries with the same name get the same range.
                    index = content.indexOf("@" + modle.username);
                    if (index < 0) continue;
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("uid", modle.uid);
                    map.put("username", modle.username);
                    map.put("start", index);
                    // The range covers "@", the name and one following space. For example, "@abc "
                    // found at 3 gives start 3 and end 8. A mention at the very end without that
                    // space ends at the end of the text.
                    map.put("end", Math.min(content.length(), index + ("@" + modle.username + " ").length()));//包含一个空格
                    list.add(map);
                }
                if (!list.isEmpty()) {
                    int start = 0;
                    int end = 0;
                    String text = null;
                    // Each mention range becomes an ImageSpan whose bitmap is a rendered label of
                    // the matched text, carrying the uid and username as span data.
                    for (HashMap<String, Object> map : list) {
                        start = (Integer) map.get("start");
                        end = (Integer) map.get("end");
                        text = content.substring(start, end);
                        HashMap<String, String> aboutuserMap = new HashMap<>();
                        aboutuserMap.put("uid", map.get("uid").toString());
                        aboutuserMap.put("username", map.get("username").toString());
                        CloudTextView.ImageSpanInfo spanInfo = this.floatingTextView.createSpanInfo(start, end, text, aboutuserMap);
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) CloudEditText.toDrawable(floatingTextView.createLabel(this.activity, spanInfo.text.toString()));
                        // The drawable needs bounds before it goes into a span, otherwise it is
                        // drawn at zero size.
                        bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
                        spannable.setSpan(this.floatingTextView.createImageSpan(bitmapDrawable, spanInfo.text.toString(), spanInfo.data), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        this.floatingTextView.setText(spannable);
    }


    /**
     * 启动
     *
     * @param activity 打开页面的activity
     * @param title    需要显示的标题
     */
    public static boolean start(Activity activity, String title, String idType, String id, String authorUid) {
        // Returns false without launching when there is no activity or no id; true only means the
        // activity was started.
        if (activity == null || StringUtils.isEmpty(id)) return false;
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("idType", idType);
        intent.putExtra("id", id);
        intent.putExtra("authorUid", authorUid);
        // Request code 423 is the same code onActivityResult below accepts, and callers receive
        // finish's result under it.
        activity.startActivityForResult(intent, 423);
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are used; anything else is dropped.
        if (resultCode != RESULT_OK) return;
        if (requestCode == 423) {
            String id = data.getStringExtra("id");
            // A result for another item is ignored; a result with no id is treated as belonging to
            // this one.
            if (!StringUtils.isEmpty(id) && !this.recipeId.equals(id)) {
                return;
            }
            boolean isSuccessed = data.getBooleanExtra("successed", false);
            // On success the input line returns to its placeholder and the returned comment is
            // inserted without reloading: at index 0 when newest first, at the end when oldest
            // first.
            if (isSuccessed) {
                this.floatingTextView.setText("写评论/上传我做的这道菜");
                CommentListModle modle = (CommentListModle) data.getSerializableExtra("modle");
                if (modle == null) return;
                if (commentAdapter != null) {
                    // Kept so finish can pass the last posted comment back to the caller.
                    this.postedComment = modle;
                    if (sortOrder.equals("desc")) {
                        commentAdapter.addData(0, modle);//添加到最前面
                    } else {
                        commentAdapter.addData(modle);//添加到最后
                    }
                }
            } else {
                // On an unsuccessful return, a non-empty message is shown as draft text with its
                // mentions and no image prefix; otherwise the placeholder is restored.
                String msg = data.getStringExtra("msg");
                if (StringUtils.isEmpty(msg)) {
                    this.floatingTextView.setText("写评论/上传我做的这道菜");
                } else {
                    String userstr = data.getStringExtra("aboutusers");
                    showDraftText(false, msg, userstr);
                }
            }
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("id", this.recipeId);
        // True after any deletion on this screen, false otherwise.
        intent.putExtra("delete", this.commentEdited);
        // "successed" and "modle" are added only when a comment was posted here.
        if (postedComment != null) {
            intent.putExtra("successed", true);
            intent.putExtra("modle", this.postedComment);
        }
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commentlist);
        // Registered here and unregistered in onDestroy, so events arrive only while the activity
        // exists.
        EventBus.getDefault().register(this);
        this.setBannerTitle(null);
        this.idType = getIntent().getStringExtra("idType");
        this.recipeId = getIntent().getStringExtra("id");
        this.authorUid = getIntent().getStringExtra("authorUid");

        this.floatingTextView = (CloudTextView) this.findViewById(R.id.activity_commentlist_floating_text);
        this.floatingTextView.setOnClickListener(this);
        this.recyclerView = (RecyclerViewEx) this.findViewById(R.id.activity_commentlist_recyclerview);

        // The header is inflated without a parent and attached to the adapter as its header view.
        // The sort views live inside it, so they are found on this view and not on the activity.
        View view = this.getLayoutInflater().inflate(R.layout.header_commentlist, null);
        String title = getIntent().getStringExtra("title");
        if (!StringUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.activity_commentlist_banner_title)).setText(title);
        }

        this.sortTitleView = (TextView) view.findViewById(R.id.activity_commentlist_banner_sorttitle);
        this.sortTextView = (TextView) view.findViewById(R.id.activity_commentlist_banner_sorttext);
        this.updateSortText();
        this.sortTextView.setOnClickListener(v -> {
            if (loading) return;
            // Flipping the order also flips the title, which updateSortText reads to place the
            // highlight. The list then reloads from page 1.
            if (sortOrder.equals("desc")) {
                //当前排序 desc -> asc
                sortOrder = "asc";
                sortTitleView.setText("全部评论");
            } else {
                //当前排序 asc -> desc
                sortOrder = "desc";
                sortTitleView.setText("最新评论");
            }
            //修改页面样式
            updateSortText();
            //重新加载
            pageIndex = 1;
            loadComments(pageIndex);
        });

        // authorUid is given to the adapter as well as to the editor.
        this.commentAdapter = new CommentAdapter(activity, authorUid);
        this.commentAdapter.addHeaderView(view);
        this.commentAdapter.setCommentActionListener(new CommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentClick(int position, int viewGroup) {
                // Replying needs a login. Without one, the login screen is opened if allowed and
                // nothing else happens.
                if (!UserSession.isLoggedIn()) {
                    LoginActivityWithVerificationCode.startIfAllowed(activity);
                    return;
                }
                CommentListModle modle = (CommentListModle) commentAdapter.getItem(position);
                // Opens the editor as a reply, passing the clicked comment's author id, author
                // name, comment id, message and picture.
                CommentActivity.start(activity, idType, recipeId, authorUid, modle.authorid, modle.author, modle.cid, modle.message, modle.pic, false);
            }

            @Override
            public void onCommentDeleted(int commentPosition) {
                commentEdited = true;
            }
        });
        this.recyclerView.setAdapter(this.commentAdapter);
        this.recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {

            // Both refresh and load-more pass the page number chosen by the list view straight to
            // loadComments.
            @Override
            public void loadMore(int pageIndex) {
                loadComments(pageIndex);
            }

            @Override
            public void refresh(int pageIndex) {
                loadComments(pageIndex);
            }
        });
        // Starts the first list load, then reads any saved draft in the background.
        this.recyclerView.forceRefresh();
        this.loadDraft();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage eventMessage) {
        if (eventMessage == null) return;
        // Type 10019 events are handed to the adapter's upload state update on the main thread;
        // other types are ignored.
        if (eventMessage.getType() == 10019) {
            if (commentAdapter != null) {
                commentAdapter.updateUploadState(eventMessage);
            }
        }
    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            // Both entry points need a login and open the editor with empty reply fields. They
            // differ only in the last argument: false for the text line, true for the image
            // button.
            case R.id.activity_commentlist_floating_text:
                if (!UserSession.isLoggedIn()) {
                    LoginActivityWithVerificationCode.startIfAllowed(activity);
                    return;
                }
                CommentActivity.start(activity, idType, recipeId, authorUid, "", "", "", "", "", false);
                break;
            case R.id.activity_commentlist_floating_img:
                if (!UserSession.isLoggedIn()) {
                    LoginActivityWithVerificationCode.startIfAllowed(activity);
                    return;
                }
                CommentActivity.start(activity, idType, recipeId, authorUid, "", "", "", "", "", true);
                break;
            default:
                break;
        }
    }
}
