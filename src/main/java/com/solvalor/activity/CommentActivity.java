/*
 * Shows the comments on one post, whose id and type arrive in the launching intent, and lets the
 * user post, reply to or delete comments. Creation reads the intent, builds the banner and asks
 * for storage permission and then camera permission. The views are built and the first page is
 * fetched only after both grants arrive; a denial offers the settings screen or closes the
 * activity. Loaded pages are kept in the comments list, which the adapter renders through a view
 * holder and which item clicks and deletions index into. A global broadcast listener shows or
 * hides the edit bar, and drags on the list hide its expression panel.
 */
package com.solvalor.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoadListener;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.solvalor.widget.CommentEditControl;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.util.List;

public class CommentActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        CenterBroadcastReceiver.ReceiveListener, RefreshListView.OnRefreshListener,
        RefreshListView.OnRefreshTouchListener {
    private String articleId = null;// 帖子id
    /**
     * Content type key; it picks the detail screen behind the banner button and is sent with every
     * comment request.
     */
    private String fromType = null;
    /**
     * Replaced by "-1" in onCreate when the intent gives none or an empty value, so it is never
     * null after creation.
     */
    private String ownerUid = null; // 作者uid
    /**
     * Null until the first successful load. Page 1 replaces it and later pages append to it; the
     * adapter, item clicks and deletions all read it by index.
     */
    private List<CommentListItemBean> comments = null;
    private LinearLayout titleLayout = null;
    private RefreshListView listView = null;
    private CommentAdapter adapter = new CommentAdapter();
    private CommentEditControl editControl = null;
    private BaseActivity activity;
    private MSCApp app = null;
    /**
     * Set only at the end of initViews, so replying and showing the edit bar stay disabled until
     * both permissions are granted.
     */
    private boolean canComment = false;
    /**
     * Page counter for refresh and load-more: refresh resets it to 1 and each load-more adds one.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * A value of 1 adds the banner button that opens the original post; any other value, including
     * the default 0, leaves it hidden.
     */
    private int fromMessageList;
    /**
     * Starts at 0 and drops to -1 on the first denial. Only the first denial of either permission
     * shows the dialog; later ones return at once.
     */
    private int deniedCount = 0;
    /**
     * Counts grants across both request codes; reaching 2 triggers view setup and the first load.
     */
    private int grantedCount = 0;

    @Override
    protected boolean isSwipeBackEnabled() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_comment);

        Intent it = this.getIntent();
        articleId = it.getStringExtra("id");
        fromType = it.getStringExtra("from");
        ownerUid = it.getStringExtra("owner_uid");
        // Must be read before initBanner, which uses it to decide whether to show the
        // original-post button.
        fromMessageList = getIntent().getIntExtra("isFromMessageList", 0);

        activity = this;
        initBanner();

        if (ownerUid == null || ownerUid.equals("")) {
            ownerUid = "-1";
        }

        // Paired with removeListener in onDestroy; broadcasts arrive in onAction.
        CenterBroadcastReceiver.requireInstance().addListener(0, this);
        app = (MSCApp) getApplicationContext();
        // Only storage is requested here. The camera request follows from onReadStorageGranted, so
        // the two prompts come one after the other.
        MPermissions.requestPermissions(activity, 1001, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    // 两个权限都授予后再初始化界面
    @PermissionGrant(1001)
    public void onReadStorageGranted() {
        // Storage is normally granted first, which takes the count to 1, and the camera grant then
        // takes it to 2. The check here fires only if the camera grant was counted first.
        grantedCount++;
        if (grantedCount == 2) {
            initViews();
            loadComments(true, 1, 20);
        }
        // Runs on every storage grant, after the count check, and chains the second permission
        // request.
        MPermissions.requestPermissions(activity, 1002, Manifest.permission.CAMERA);
    }

    @PermissionGrant(1002)
    public void onCameraGranted() {
        grantedCount++;
        if (grantedCount == 2) {
            initViews();
            loadComments(true, 1, 20);
        }
    }

    @PermissionDenied(1001)
    public void onReadStorageDenied() {
        if (deniedCount < 0) {
            return;
        }
        deniedCount--;

        // The first listener opens the app's settings page and the second finishes the activity;
        // the dismiss listener also finishes it.
        DialogUtils.showDialog(CommentActivity.this, PermissionUtils.dialogTexts[0],
                PermissionUtils.dialogTexts[1], PermissionUtils.dialogTexts[2],
                PermissionUtils.dialogTexts[3], new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        PermissionUtils.openAppSettings(activity);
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
    public void onCameraDenied() {
        if (deniedCount < 0) {
            return;
        }
        deniedCount--;

        // Same dialog and handlers as the storage denial. Because deniedCount is shared, a camera
        // denial that follows a storage denial shows nothing.
        DialogUtils.showDialog(CommentActivity.this, PermissionUtils.dialogTexts[0],
                PermissionUtils.dialogTexts[1], PermissionUtils.dialogTexts[2],
                PermissionUtils.dialogTexts[3], new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        PermissionUtils.openAppSettings(activity);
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
        // Passes the result to MPermissions, which calls the @PermissionGrant or @PermissionDenied
        // method matching the request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // editControl is null if initViews never ran because a permission was denied. The catch
        // absorbs the resulting exception so the rest of teardown still runs.
        try {
            editControl.saveDraft();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
        CenterBroadcastReceiver.requireInstance().removeListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    public void initBanner() {
        TextView title = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView ivBack = (ImageView) findViewById(R.id.base_banner_back_left);

        title.setVisibility(View.VISIBLE);
        ivBack.setVisibility(View.VISIBLE);

        title.setText("评论");

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // These fields are static, so clearing them drops a picked image that would
                // otherwise outlive this activity.
                CommentEditControl.pendingFile = null;
                CommentEditControl.pendingBitmap = null;
                finish();
            }
        });

        if (fromMessageList != 1) {
            return;
        }

        TextView right = (TextView) findViewById(R.id.base_banner_text_right);
        right.setVisibility(View.VISIBLE);
        right.setText("原文");
        right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without both an id and a type there is nothing to open; an unknown type also
                // leaves the click without effect.
                if (StringUtils.isEmpty(articleId) || StringUtils.isEmpty(fromType)) {
                    return;
                }
                Intent it1 = new Intent();
                if ("recipe".equals(fromType)) {
                    it1.setClass(CommentActivity.this, RecipeDetailActivity.class);
                    // Recipe ids are sent as an int, so a non-numeric articleId throws
                    // NumberFormatException here. The other types pass the string under their own
                    // extra keys.
                    it1.putExtra("id", Integer.parseInt(articleId));
                    startActivity(it1);
                } else if ("pai".equals(fromType)) { // 晒晒详情
                    it1.setClass(CommentActivity.this, PaiDetailsActivity.class);
                    it1.putExtra("pai_id", articleId);
                    startActivity(it1);
                } else if ("blog".equals(fromType)) { // 日志详情
                    it1.setClass(CommentActivity.this, BlogDetailsActivity.class);
                    it1.putExtra("blog_id", articleId);
                    startActivity(it1);
                } else if ("goods".equals(fromType)) { // 产品详情
                    it1.setClass(CommentActivity.this, ShoppingGoodsDetailsActivity.class);
                    it1.putExtra("id", articleId);
                    startActivity(it1);
                }
            }
        });
    }

    public void initViews() {
        final View decorView = getWindow().getDecorView();
        // 软键盘弹出时，底部留出键盘高度
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);

                int screenHeight = decorView.getRootView().getHeight();
                // The keyboard height is the part of the root view below the visible frame. For
                // example, a root height of 1920 with a visible bottom of 1200 gives a 720px
                // bottom margin, and the margin returns to 0 once the keyboard closes.
                int heightDifference

                        = screenHeight - r.bottom;
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) getRootLayout().getLayoutParams();
                // This cast requires the root layout's parent to be a RelativeLayout; otherwise
                // the first layout pass throws ClassCastException.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mp;
                // Only a changed margin lays out again; the next layout pass calls this listener again.
                if (lp.bottomMargin != heightDifference) {
                	lp.setMargins(0, 0, 0, heightDifference);
                	getRootLayout().requestLayout();
                }
            }
        });

        titleLayout = (LinearLayout) findViewById(R.id.lay_comment_title_layout);
        editControl = (CommentEditControl) findViewById(R.id.lay_comment_edit_control);
        // After a post succeeds, page 1 is reloaded without the loading state, replacing the list
        // so the new comment appears.
        editControl.setTarget(articleId, fromType, new CommentEditControl.OnCommentPostedListener() {
            @Override
            public void onPosted() {
                loadComments(false, 1, 20);
            }
        });

        listView = (RefreshListView) findViewById(R.id.lay_comment_refresh_listview);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // Touch events on the list come back to onListTouch.
        listView.setRefreshListviewOnTouchListener(this);
        listView.setAdapter(adapter);
        // Set last, so replies and the broadcast-driven edit bar work only after every view above
        // exists.
        canComment = true;
    }

    public void loadComments(boolean isRerun, final int current_page,
                             final int limit_count) {
        // Only the first load shows the full loading state; refresh, load-more and the reload
        // after posting keep the current list on screen.
        if (isRerun) {
            showState(STATE_LOADING);
        }
        // Page number and page size are sent as strings, with "desc" as the order argument.
        ApiClient.getComments(this, articleId, fromType, String.valueOf(current_page),
                String.valueOf(limit_count), "desc", "", new ResultCallback() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onSuccess(Object result) {
                        hideLoading();
                        List<CommentListItemBean> list = (List<CommentListItemBean>) result;
                        // A null list is treated as a failure with code -99 so that the same error
                        // path handles it.
                        if (list == null) {
                            onFailure(-99);
                            return;
                        }
                        // Page 1, or having no earlier data, replaces the list. For example,
                        // loading page 2 appends its items after the 20 from page 1.
                        if (current_page == 1 || comments == null) {
                            comments = list;
                        } else {
                            comments.addAll(list);
                        }
                        adapter.notifyDataSetChanged();
                        // The list is made visible only when it holds data; an empty first page
                        // leaves the layout as it was.
                        if (!comments.isEmpty()) {
                            listView.setVisibility(View.VISIBLE);
                            titleLayout.setVisibility(View.GONE);
                        }
                        // The list is told how many items arrived. The empty text is passed only
                        // for page 1, and later pages pass null.
                        listView.setPageResult(list.size(), current_page == 1 ? "暂无评论" : null);
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        hideLoading();
                        // The failure text is set only when nothing has loaded yet; when earlier
                        // pages exist, only the list's failed state is set.
                        if (comments == null) {
                            listView.setPageResult(0, "加载失败");
                        }
                        listView.loadFailed();
                    }
                });
    }

    @Override
    public void onRetry() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        editControl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRefresh(int index, int pageSize) {
        // The list's own index and pageSize arguments are ignored; the activity's counter and its
        // size of 20 are used instead.
        page = 1;
        loadComments(false, page, this.pageSize);
    }

    @Override
    public void onLoadMore(int currentPage, int pageSize) {
        // The counter is advanced before the request is sent.
        page += 1;
        loadComments(false, page, this.pageSize);
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        MSCApp application = (MSCApp) getApplication();
        // Replying and deleting need a session, so users who are not logged in are sent to the
        // login screen instead.
        if (!UserSession.isLogin()) {
            Intent it = new Intent();
            it.setClass(getApplicationContext(), LoginActivity.class);
            startActivity(it);
            return;
        }

        if (comments == null || (comments != null && comments.isEmpty())) {
            return;
        }

        // Positions include list headers. For example, with one header, position 1 maps to
        // comments index 0; positions outside the list, such as footers, are ignored.
        int index = position - listView.getHeaderViewsCount();
        if (index < 0 || index >= comments.size()) {
            return;
        }

        final CommentListItemBean cmt = comments.get(index);
        final String currentUid = UserSession.getUid();
        // The user's own comments get a delete prompt and other comments become the reply target.
        // authorid must be non-null here.
        if (cmt.authorid.equals(currentUid)) {
            DialogUtils.showConfirmDialog(activity, "您确定要删除吗?", "确定", "取消", new DialogUtils.DialogClickListener() {
                @Override
                public void onClick() {
                    deleteComment(currentUid, cmt.cid, index);
                }
            }, null);
        } else {
            if (canComment && UserSession.isLogin()) {
                // ownerUid is "-1" when the intent gave none.
                editControl.setReplyTo(cmt, ownerUid);
            }
        }
    }

    private void deleteComment(String uid, String cid, int index) {
        showProgressDialog(activity, null, "正在删除评论,请稍后...");
        ApiClient.deleteComment(this, cid, uid, "", "", new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // ret stays -1 when the result is not an integer, which lands in the timeout
                // branch. For example, "1" deletes, "0" reports failure, and anything else shows
                // the timeout text with the code appended.
                int ret = -1;
                try {
                    ret = Integer.valueOf(result.toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                if (ret == 1) {
                    UiUtils.showToast(activity, "删除成功");
                    // Removes the row at the index captured when the item was clicked.
                    comments.remove(index);
                    adapter.notifyDataSetChanged();

                    // When the last comment is removed, the list is hidden and the title layout is
                    // shown again.
                    if (comments == null || (comments != null && comments.isEmpty())) {
                        listView.setVisibility(View.GONE);
                        titleLayout.setVisibility(View.VISIBLE);
                    }
                } else if (ret == 0) {
                    UiUtils.showToast(activity, "删除失败");
                } else {
                    UiUtils.showToast(activity, "网络超时，请稍后再试..." + ret);
                }

                dismissProgressDialog();
            }

            @Override
            public void onFailure(int status) {
                UiUtils.showToast(activity, "网络超时，请稍后再试...");
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Clears the same static pending-image fields as the banner's back button, so both ways
        // out leave no image behind.
        CommentEditControl.pendingFile = null;
        CommentEditControl.pendingBitmap = null;
    }

    @Override
    public void onAction(int action, Intent data) {
        // Action 0 shows the edit bar, but only after initViews has run; action 3 hides it. Other
        // codes are ignored.
        switch (action) {
            case 0:
                if (canComment) {
                    editControl.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                editControl.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemPress(int index) {

    }

    @Override
    public void onListTouch(MotionEvent e) {
        int ac = e.getAction();

        // Hover moves count as well, so any drag over the list closes the expression panel.
        if (ac == MotionEvent.ACTION_HOVER_MOVE
                || ac == MotionEvent.ACTION_MOVE) {
            editControl.hideExpressionPanel();
        }
    }

    /**
     * Reads the activity's comments field directly, so calling notifyDataSetChanged after each
     * change to that list is what refreshes the rows.
     */
    class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Returns 0 before the first load, while comments is still null.
            return (comments != null) ? comments.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Rows are looked up in comments directly, so no item is returned here.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // A recycled row reuses the holder stored in its tag; only new rows are inflated and
            // have their views looked up.
            if (convertView == null) {
                convertView = (ViewGroup) getLayoutInflater().inflate(
                        R.layout.item_comment_list, null);
                holder = new CommentViewHolder((ViewGroup) convertView);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            holder.bind(comments.get(position));
            return convertView;
        }

    }

    /**
     * Caches one row's views so that bind can fill them without repeated lookups; the quoted-reply
     * line starts hidden.
     */
    public class CommentViewHolder {
        View itemView;
        UserAvatarView avatar;
        TextView name;
        TextView date;
        TextView referenceControl;
        ImageView replyImage;
        TextView replyMsg;
        RelativeLayout replyImageLayout;

        public CommentViewHolder(ViewGroup itemView) {
            this.itemView = itemView;
            avatar = (UserAvatarView) itemView.findViewById(R.id.item_comment_list_photo);
            name = (TextView) itemView.findViewById(R.id.item_comment_list_name);
            date = (TextView) itemView.findViewById(R.id.item_comment_list_date);
            referenceControl = (TextView) itemView.findViewById(R.id.item_comment_list_reference_control);
            replyImage = (ImageView) itemView.findViewById(R.id.item_comment_list_reply_image);
            replyMsg = (TextView) itemView.findViewById(R.id.item_comment_list_reply_msg);
            replyImageLayout = (RelativeLayout) itemView.findViewById(R.id.item_comment_list_reply_image_lay);
            referenceControl.setVisibility(View.GONE);
        }

        public void bind(final CommentListItemBean comment) {
            avatar.bindUser(CommentActivity.this, comment.avatar, comment.authorid);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Intent it = new Intent();
                    it.setClass(getApplicationContext(), UserCenterActivity.class);
                    it.putExtra("uid", "" + comment.authorid);
                    startActivity(it);
                }

            });

            // A row with an image gets a 125dp square placeholder before loading. A row without
            // one hides the image and drops its click listener, which matters because rows are
            // recycled.
            if (comment.pic != null && !"".equals(comment.pic)) {
                final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) replyImage.getLayoutParams();
                lp.height = UiUtils.dip2px(CommentActivity.this, 125);
                lp.width = UiUtils.dip2px(CommentActivity.this, 125);
                replyImage.setLayoutParams(lp);

                replyImage.setVisibility(View.VISIBLE);

                // The available width is screenWidth minus 99dp. For example, 1080px at density 3
                // gives 1080 - 297 = 783px.
                final int imageWidth = screenWidth -
                        UiUtils.dip2px(CommentActivity.this, 99);
                ImageLoader.loadImage(replyImage, comment.pic, 0, new ImageLoadListener() {

                    @Override
                    public void onLoaded(ImageView view, Bitmap bitmap, String url, boolean fromCache) {
                        if (bitmap == null) {
                            return;
                        }

                        if (view == null) {
                            return;
                        }

                        // 按图片宽高比缩放到可用宽度
                        float w0 = bitmap.getWidth();
                        float h0 = bitmap.getHeight();
                        // Height follows the bitmap's aspect ratio. For example, a 400x300 bitmap
                        // drawn 783px wide scales by 1.9575 to 587px high.
                        float scale = imageWidth / w0;
                        lp.height = (int) (scale * h0);
                        lp.width = imageWidth;
                        view.setLayoutParams(lp);
                    }
                });

                replyImage.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        ImagePreviewActivity.openSingle(CommentActivity.this, comment.pic);
                    }
                });
            } else {
                replyImage.setVisibility(View.GONE);
                replyImage.setOnClickListener(null);
            }

            name.setText(comment.author);
            // A floors value of the text "null" is treated like an empty one. For example, floors
            // "3" puts "3#，" before the dateline.
            if (!StringUtils.isEmpty(comment.floors)
                    && !comment.floors.equals("null")) {
                date.setText(comment.floors + "#，" + comment.dateline);
            } else {
                date.setText(comment.dateline);
            }
            replyMsg.setText(UiUtils.toEmotionText(CommentActivity.this, comment.message));
            // The quoted comment is shown only when both its id and its author name are non-empty;
            // it is displayed as the author followed by the message, with emotions rendered.
            if (comment.ccid != null && !"".equals(comment.ccid)
                    && comment.cuname != null && !"".equals(comment.cuname)) {
                SpannableString reference = UiUtils.toEmotionText(CommentActivity.this, comment.cuname + ": "
                        + comment.cmessage);
                referenceControl.setText(reference);
                referenceControl.setVisibility(View.VISIBLE);
            } else {
                referenceControl.setVisibility(View.GONE);
            }
        }

    }

}
