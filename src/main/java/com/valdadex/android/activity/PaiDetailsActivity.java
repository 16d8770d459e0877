/*
 * Shows one post, identified by the "id" intent extra. It fetches the post over HTTP, passes it to
 * an embedded PaiDetail fragment, then loads comments below it ten at a time. The main-thread
 * Handler queues follow-up work: message 1 measures where the floating comment bar should appear,
 * 2 reloads the first comment page and the counters, 3 reloads only the counters, and 4 shows a
 * comment draft read on a background thread. Scrolling fades the banner, toggles the floating bar
 * and pages in comments, and finish() reports a deletion or net count changes to the caller.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.CommentAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.CommentDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.PaiDetail;
import com.valdadex.android.modle.AboutuserData;
import com.valdadex.android.modle.CommentListModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.PaiDetailModle;
import com.valdadex.android.modle.PaiDetailOtherNumbers;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.CloudEditText;
import com.valdadex.android.view.CloudTextView;
import com.valdadex.android.view.TranslucentScrollView;
import com.valdadex.android.view.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PaiDetailsActivity extends MscBaseActivity {
    private RecyclerView commentRecyclerView;
    private PaiDetail detailFragment;
    private PaiDetailModle paiModel;
    private View zanLayout;
    /**
     * Set to true when loadComments starts and back to false in both of its callbacks. While true,
     * it blocks the sort toggle and the scroll-to-bottom paging.
     */
    private boolean loadingComments = false;
    private ShareDialog shareHelper;
    private UserAvatarView bannerAvatar;
    /**
     * Reused by loadComments and the delete request, and each of them clears it before filling it.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();
    /**
     * Stops a second favorite add or remove from starting while one is in flight. Every callback
     * of both calls clears it.
     */
    private boolean collectPending = false;

    /**
     * Holds the last alpha passed to updateBannerAlpha, not a scroll offset. It lets repeated
     * identical alphas be skipped.
     */
    private int scrollY = 0;
    private View floatingLayout;
    /**
     * Page numbers start at 1. The value rises on scroll-to-bottom, drops back on a failed load,
     * and resets to 1 on a sort change or message 2.
     */
    private int pageIndex = 1;
    /**
     * Computed lazily as 44dp plus the status bar height. Any value below 10 counts as not yet
     * computed.
     */
    private int headerHeight;
    private TranslucentScrollView scrollView;
    private View collectionLayout;
    private TextView collectionNumber;
    /**
     * Set to true whenever page 1 is requested, and to false once a page returns fewer than 10
     * comments.
     */
    private boolean hasMoreComments = false;
    private TextView bannerTitle;
    private TextView zanNumber;
    private TextView commentNumber;
    private CloudTextView floatingText;
    private View bannerFrame;
    private TextView shareText;
    /**
     * Scroll Y at or above which the floating comment bar shows. Message 1 sets it.
     */
    private int bannerThreshold;
    /**
     * Mirrors floatingLayout's visibility, so the scroll listener only calls setVisibility when
     * the state actually changes.
     */
    private boolean floatingVisible = false;
    private View loadMoreParent;
    private TextView bannerFavUser;
    private TextView commentTitle;
    private TextView sortText;
    private CommentAdapter commentAdapter;
    /**
     * Net change reported in finish() under "count". In this file, only the favorite add and
     * remove callbacks change it.
     */
    private int commentCountChange = 0;
    /**
     * Either "asc" or "desc". It is sent as the "show" parameter and decides where a newly posted
     * comment is inserted.
     */
    private String sortOrder = "asc";
    private int zanCountChange = 0;
    /**
     * Read only by finish(), where true makes the result carry "delete" instead of the counts.
     */
    boolean deleted = false;
    private String paiId;
    /**
     * Blocks repeat follow requests until the current one succeeds, fails or is cancelled.
     */
    private boolean followPending = false;

    // ==================== Threading ====================
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The handler runs on the main thread, so the background draft lookup and the network
            // callbacks can queue UI work through it.
            switch (msg.what) {
                case 1: {
                    int[] location = new int[2];
                    commentTitle.getLocationOnScreen(location);
                    // Places the threshold 100dp past the point where the title's top reaches the
                    // bottom screen edge. Example: title Y 2400px, screen 1920px, 100dp = 300px
                    // gives 780. The title's on-screen Y includes any scroll already done, so the
                    // value depends on the scroll position when it is measured.
                    bannerThreshold = location[1] - screenHeight + MscTools.dpToPx(activity, 100.0F);
                    break;
                }
                case 2: {
                    // Resetting to page 1 makes the reply replace the list instead of appending to
                    // it.
                    pageIndex = 1;
                    loadComments(pageIndex);
                    loadPaiNumbers();
                    break;
                }
                case 3: {
                    loadPaiNumbers();
                    break;
                }
                case 4: {
                    // Sent only by loadDraft, and only with a non-null draft. A non-empty image
                    // path is passed on as "has image".
                    CommentDraftDB db = (CommentDraftDB) msg.obj;
                    if (db != null) {
                        showCommentDraft(!StringUtils.isEmpty(db.getImagePath()), db.getMessage(), db.getAboutusers());
                    }
                    break;
                }
            }
        }
    };

    // ==================== Navigation ====================

    public static boolean startPaiDetailsForResult(Activity activity, String piId) {
        // Launches nothing and returns false for a null activity or an empty id. Request code 18
        // is the code under which the caller receives the extras set in finish().
        if (activity == null || StringUtils.isEmpty(piId)) return false;
        Intent intent = new Intent(activity, PaiDetails.class);
        intent.putExtra("id", piId);
        activity.startActivityForResult(intent, 18);
        return true;
    }

    public static boolean startPaiDetails(Context context, String piId) {
        // Same guard as above, but no result is requested, so whatever finish() sets is not
        // delivered to anyone.
        if (context == null || StringUtils.isEmpty(piId)) return false;
        Intent intent = new Intent(context, PaiDetails.class);
        intent.putExtra("id", piId);
        context.startActivity(intent);
        return true;
    }

    /**
     * Launch the PaiDetails screen from a Fragment for a result.
     */
    public static boolean startPaiDetailsFromFragment(MscBaseFragment fragment, String piId) {
        // The result goes to the fragment's onActivityResult rather than the host activity's.
        if (fragment == null || StringUtils.isEmpty(piId)) return false;
        Activity activity = fragment.getActivity();
        Intent intent = new Intent(activity, PaiDetails.class);
        intent.putExtra("id", piId);
        fragment.startActivityForResult(intent, 18);
        return true;
    }

    // ==================== Init ====================

    private void initViews() {
        // --- header navigation ---
        shareText = findViewById(R.id.activity_paidetails_bottom_share_text);
        // All these views come from the activity layout. Later code uses them without null checks,
        // so the ids must exist in activity_paidetails.
        bannerFrame = findViewById(R.id.activity_paidetails_banner_frame);
        bannerTitle = findViewById(R.id.activity_paidetails_banner_title);
        bannerAvatar = findViewById(R.id.activity_paidetails_banner_avatar);
        bannerFavUser = findViewById(R.id.activity_paidetails_banner_favuser);

        // Goes through the overridden finish(), so the result extras are always set on back.
        findViewById(R.id.activity_paidetails_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(findViewById(R.id.activity_paidetails_banner_back));

        // --- bottom bar ---
        collectionLayout = findViewById(R.id.activity_paidetails_bottom_collection_lay);
        zanLayout = findViewById(R.id.activity_paidetails_bottom_zan_lay);
        zanNumber = findViewById(R.id.activity_paidetails_bottom_zan_number);
        collectionNumber = findViewById(R.id.activity_paidetails_bottom_collection_number);
        commentNumber = findViewById(R.id.activity_paidetails_bottom_comment_number);

        // --- floating layout ---
        floatingLayout = findViewById(R.id.activity_paidetails_bottom_floating_lay);
        floatingText = findViewById(R.id.activity_paidetails_bottom_floating_text);
        // The click is routed to this activity's onClick switch, which opens the comment editor or
        // login.
        floatingText.setOnClickListener(this);

        // --- scroll view ---
        scrollView = findViewById(R.id.activity_paidetails_scrollview);
        // The two dp values bound the scroll range over which the scroll view reports alpha
        // changes to updateBannerAlpha.
        scrollView.setTranslucentRange(MscTools.dpToPx(activity, 100.0F), MscTools.dpToPx(activity, 300.0F));
        scrollView.setTranslucentChangedListener(new TranslucentScrollView.ScrollListener() {
            @Override
            public void onAlphaChanged(int translucentAlpha) {
                updateBannerAlpha(translucentAlpha);
            }

            @Override
            public void onScrolled(int scrollX, int nowY, int oldX, int oldY) {
                // Only a crossing of bannerThreshold changes anything, so visibility is not reset
                // on every scroll event.
                if (nowY >= bannerThreshold && !floatingVisible) {
                    floatingVisible = true;
                    floatingLayout.setVisibility(View.VISIBLE);
                } else if (nowY < bannerThreshold && floatingVisible) {
                    floatingVisible = false;
                    floatingLayout.setVisibility(View.GONE);
                }
            }
        });

        // --- detail fragment ---
        this.detailFragment = new PaiDetail();
        // The 200 ms delay gives the fragment content time to lay out before message 1 measures
        // commentTitle's screen position.
        this.detailFragment.setLoadedListener(() -> handler.sendEmptyMessageDelayed(1, 200L));
        getSupportFragmentManager()
            .beginTransaction()
            .add(R.id.activity_paidetails_fragmentview, this.detailFragment)
            .commit();

        // --- load data ---
        loadPaiInfo();
        loadDraft();
    }

    private void loadPaiInfo() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", this.paiId);
        MscHttp.postMap(this.activity, "pai_getPaiInfo", params, new ResponseCallback() {
            @Override
            public void onSuccess(String responseData) {
                // Keeps the parsed model even when it is rejected below, so paiModel is non-null
                // from here on.
                paiModel = JSON.parseObject(responseData, PaiDetailModle.class);
                if (paiModel == null) {
                    // A parse that yields null goes to the retry path, because its code is not -1.
                    onFailure("请求失败", 0);
                    return;
                }
                if ((paiModel.state != null && paiModel.state.equals("-9"))
                    || ((paiModel.classify != null) && (paiModel.classify.equals("99") || paiModel.classify.equals("91"))
                    && !paiModel.uid.equals(UserSession.getUid()))) { // 已删除，或对他人不可见
                    // Code -1 selects the empty state instead of the reload button, so such posts
                    // cannot be retried from here.
                    onFailure("", -1);
                    return;
                }

                // The order is fix(), save to history, hide progress, then bind, so binding sees
                // the fixed model.
                paiModel.fix();
                HistoryActivity.savePaiHistory(paiModel);
                hideProgress();
                bindPaiViews();
            }

            @Override
            public void onFailure(String msg, int code) {
                // Only code -1 shows the empty state. Every other failure offers a reload that
                // repeats the whole request.
                if (code == -1)
                    showEmpty();
                else
                    showReload(v -> loadPaiInfo());
            }
        });
    }

    private void bindPaiViews() {
        // On the user's own post the follow button is hidden for good. setFavButtonVisibility also
        // skips owners, so banner fading never shows it again.
        if (this.paiModel.uid.equals(UserSession.getUid())) {
            this.bannerFavUser.setVisibility(View.GONE);
            this.shareText.setText("分享 · 设置");
        } else {
            // The follow state comes from the local cache, not from the server response.
            if (UserLocalCache.isUserIsFav(this.paiModel.uid)) {
                this.bannerFavUser.setText("私信");
            }
            this.bannerFavUser.setOnClickListener(v -> {
                // The button's label doubles as its state. Once followUser succeeds and sets "私信",
                // later taps open private messaging instead of following again.
                if (PaiDetailsActivity.this.bannerFavUser.getText().toString().equals("私信")) {
                    PrivatelyListActivity.start(
                        PaiDetailsActivity.this.activity,
                        PaiDetailsActivity.this.paiModel.uid,
                        PaiDetailsActivity.this.paiModel.username);
                } else {
                    PaiDetailsActivity.this.followUser();
                }
            });
        }
        this.bannerTitle.setText(paiModel.username);
        this.bannerAvatar.setAvatar(this.activity, paiModel.avatar, paiModel.uid);
        this.bannerTitle.setOnClickListener(
            v -> UserCenterActivity.start(PaiDetailsActivity.this.activity, PaiDetailsActivity.this.paiModel.uid));
        this.bannerAvatar.setOnClickListener(
            v -> UserCenterActivity.start(PaiDetailsActivity.this.activity, PaiDetailsActivity.this.paiModel.uid));
        this.detailFragment.bindDetail(paiModel);

        // Both selection states come from the local cache. They later gate like and favorite
        // behaviour in onClick.
        this.collectionLayout.setSelected(UserLocalCache.isPaiFav(this.paiId));
        this.zanLayout.setSelected(UserLocalCache.isPaiLiked(this.paiId));

        // Queued rather than run inline, so it runs after initCommentSection has found
        // loadMoreParent and commentRecyclerView, which loadComments and its callbacks need.
        handler.sendEmptyMessage(2);
        initCommentSection();
    }

    private void initCommentSection() {
        this.loadMoreParent = findViewById(R.id.activity_paidetails_loadmore_parent);

        this.commentRecyclerView = findViewById(R.id.activity_paidetails_allcomment_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, RecyclerView.VERTICAL, false);
        this.commentRecyclerView.setLayoutManager(layoutManager);
        // With nested scrolling off, the outer scroll view does all the scrolling, and its
        // listener drives paging.
        this.commentRecyclerView.setNestedScrollingEnabled(false);
        this.commentTitle = findViewById(R.id.activity_paidetails_allcomment_title);
        this.sortText = findViewById(R.id.activity_paidetails_allcomment_sorttext);
        // Must follow the commentTitle lookup, because updateSortLabel reads the title text.
        updateSortLabel();

        this.sortText.setOnClickListener(v -> {
            // Ignored while a page is loading, so a stale response cannot mix with the new sort
            // order.
            if (loadingComments) return;
            // Toggles between the two orders and sets the title text that updateSortLabel reads to
            // pick the highlight.
            if (PaiDetailsActivity.this.sortOrder.equals("desc")) {
                PaiDetailsActivity.this.sortOrder = "asc";
                PaiDetailsActivity.this.commentTitle.setText("全部评论");
            } else {
                PaiDetailsActivity.this.sortOrder = "desc";
                PaiDetailsActivity.this.commentTitle.setText("最新评论");
            }
            updateSortLabel();
            // A new order restarts paging from the first page.
            PaiDetailsActivity.this.pageIndex = 1;
            PaiDetailsActivity.this.loadComments(1);
        });

        loadComments(this.pageIndex);
    }

    private void initCommentList() {
        // Created on the first successful comment response. It needs paiModel.uid, which exists
        // only after bindPaiViews.
        this.commentAdapter = new CommentAdapter(this.activity, this.paiModel.uid);
        this.commentRecyclerView.setAdapter(this.commentAdapter);
        this.commentAdapter.setCommentActionListener(new CommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentClick(int position, int clickY) {
                // Scrolls by the tapped row's Y minus the header height, so the comment sits under
                // the banner before the reply screen opens.
                scrollToComment(false, clickY);
                CommentListModle comment = commentAdapter.getItem(position);
                CommentActivity.start(
                    PaiDetailsActivity.this.activity, "paiid", PaiDetailsActivity.this.paiId,
                    PaiDetailsActivity.this.paiModel.uid, comment.authorid, comment.author, comment.cid,
                    comment.message, comment.pic, false);
            }

            @Override
            public void onCommentDeleted(int index) { }
        });

        // Installed only here, so paging by scroll starts after the first page has arrived.
        this.scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            if (!hasMoreComments) return;
            if (loadingComments) return;
            View contentView = v.getChildAt(0);

            // load the next page once scrolled to the very bottom
            if (scrollY != (contentView.getMeasuredHeight() - v.getMeasuredHeight())) return;
            showLoadMore();
            // The page number rises before the request. onFailure lowers it again, so the next
            // bottom scroll retries the same page.
            pageIndex++;
            loadComments(pageIndex);
        });
    }

    // ==================== Actions ====================

    private void updateBannerAlpha(int alpha) {
        // Skips repeated alphas. The comparison uses the stored last alpha.
        if (this.scrollY == alpha) return;
        this.scrollY = alpha;
        // Above 30, the title, avatar and follow button appear and the near-white background takes
        // alpha 255 minus alpha, so alpha 200 gives 55. At exactly 30 nothing changes.
        if (alpha > 30) {
            if (this.bannerTitle.getVisibility() != View.VISIBLE) {
                this.bannerTitle.setVisibility(View.VISIBLE);
                this.bannerAvatar.setVisibility(View.VISIBLE);
                setFavButtonVisibility(View.VISIBLE);
            }
            this.bannerFrame.setBackgroundColor(ColorUtils.setAlphaComponent(0xfffafafa, 255 - alpha));
        } else if (alpha < 30) {
            if (this.bannerTitle.getVisibility() == View.VISIBLE) {
                this.bannerTitle.setVisibility(View.GONE);
                this.bannerAvatar.setVisibility(View.GONE);
                setFavButtonVisibility(View.GONE);
            }
        }
    }

    /** The follow button's visibility is left untouched on the user's own posts. */
    private void setFavButtonVisibility(int visibility) {
        // Before paiModel loads, the visibility is applied without the owner check.
        if (this.paiModel != null && this.paiModel.uid.equals(UserSession.getUid())) return;
        this.bannerFavUser.setVisibility(visibility);
    }

    private void scrollToComment(boolean isSortTittle, int offsetY) {
        // Same lazy header height as in onClick. Example: at 3x density with a 72px status bar
        // this gives 132 + 72 = 204.
        if (this.headerHeight < 10) {
            this.headerHeight = MscTools.dpToPx(activity, 44.0F) + getStatusBarHeight();
        }

        int scrollDistance;
        if (isSortTittle) {
            int[] location = new int[2];
            commentTitle.getLocationOnScreen(location);
            // Scrolls so the comment title lands just below the header.
            scrollDistance = location[1] - headerHeight;
        } else {
            // offsetY is a screen Y. Example: 900 with a 204 header scrolls by 696.
            scrollDistance = offsetY - headerHeight;
        }

        if (scrollDistance == 0) return;
        scrollView.scrollBy(0, scrollDistance);
    }

    private void confirmDeletePai() {
        // The lambda clears the shared requestParams before reusing it, so leftover comment-list
        // keys are not sent with the delete.
        DialogUtil.showConfirmDialog(this.activity, "", "确定删除笔记？", "删除", "取消", () -> {
            PaiDetailsActivity.this.requestParams.clear();
            PaiDetailsActivity.this.requestParams.put("id", PaiDetailsActivity.this.paiId);
            MscHttp.postMap(PaiDetailsActivity.this.activity,
                "pai_delPaiById",
                PaiDetailsActivity.this.requestParams,
                new PaiDetailsDeleteCallback(PaiDetailsActivity.this));
        }, null, null);
    }

    /**
     * Follows the post's author; on success the button switches to private messaging.
     */
    private void followUser() {
        // Ignores taps while a follow request is in flight.
        if (followPending) return;
        followPending = true;
        RecipeFavoriteHelper.followUser(this.activity, paiModel.uid, new ActionCallback() {
            @Override
            public boolean onSuccess() {
                followPending = false;
                bannerFavUser.setText("私信");
                if (detailFragment != null) {
                    // Tells the detail fragment too, so its own follow state stays in step with
                    // the banner.
                    detailFragment.markFollowed(true);
                }
                return false;
            }

            @Override
            public boolean onError() {
                followPending = false;
                return super.onError();
            }

            @Override
            public boolean onCancel() {
                followPending = false;
                return super.onCancel();
            }
        });
    }

    // ==================== Comment display ====================

    private void loadComments(int page) {
        loadingComments = true;
        // Each first-page request re-enables paging, which may have been turned off by a short
        // last page.
        if (page == 1) {
            hasMoreComments = true;
        }
        this.requestParams.clear();
        this.requestParams.put("id", this.paiId);
        this.requestParams.put("type", "pai");
        this.requestParams.put("show", this.sortOrder);
        // Must match the 10 checked in onSuccess, which decides whether more pages exist.
        this.requestParams.put("pagesize", 10);
        this.requestParams.put("pageindex", page);
        MscHttp.postMap(this.activity, "comment_getCommentList", this.requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String responseData) {
                loadingComments = false;
                hideLoadingBar();
                // A null parse is treated as an empty page. That ends paging, and on page 1 it
                // clears the list.
                List<CommentListModle> comments = JSON.parseArray(responseData, CommentListModle.class);
                if (comments == null) {
                    comments = new ArrayList<>();
                }
                if (PaiDetailsActivity.this.commentAdapter == null) {
                    initCommentList();
                }
                // Page 1 replaces the list, so a reload or sort change never duplicates rows.
                if (page == 1) {
                    PaiDetailsActivity.this.commentAdapter.replaceData(comments);
                } else {
                    PaiDetailsActivity.this.commentAdapter.addData(comments);
                }
                // A short page ends paging. If the last page holds exactly 10, one more request is
                // needed, which returns nothing and stops it.
                if (comments.size() < 10) {
                    hideEndLoadBar();
                    hasMoreComments = false;
                }
            }

            @Override
            public void onFailure(String errorMsg, int code) {
                hideLoadingBar();
                // Rolls back the field, not the page parameter, so a failed page 3 leaves
                // pageIndex at 2 and a failed page 1 leaves it at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                loadingComments = false;
            }
        });
    }

    /**
     * Load comment draft from local DB in background thread.
     */
    private void loadDraft() {
        // The database read runs off the main thread, and the result goes back through the handler
        // so the UI is only touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                CommentDraftDB db = UserLocalCache.findCommentDraft(PaiDetailsActivity.this.paiId, "paiid", null);

                // Sends no message when there is no draft, so floatingText keeps its layout text.
                if (db != null) {
                    Message msg = handler.obtainMessage(4);
                    msg.obj = db;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Failures are ignored, so the counters keep their previous text.
     */
    private void loadPaiNumbers() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", paiId);

        MscHttp.postMap(this.activity, "pai_getPaiNumer", params, new ResponseCallback() {
            @Override
            public void onSuccess(String responseData) {
                PaiDetailOtherNumbers paiNumbers = JSON.parseObject(responseData, PaiDetailOtherNumbers.class);
                if (paiNumbers != null) {
                    showCounts(paiNumbers);
                }
            }

            @Override
            public void onFailure(String msg, int code) {
            }
        });
    }

    private void showCounts(PaiDetailOtherNumbers paiModle) {
        // Each label is its word plus the formatted count, so a zero count shows the bare word.
        zanNumber.setText("赞" + formatCount(paiModle.likenum));
        collectionNumber.setText("收藏" + formatCount(paiModle.favnum));
        commentNumber.setText("评论" + formatCount(paiModle.commentnum));
    }

    /**
     * Returns "·" plus the count when StringUtils.toInt yields more than 0, otherwise "". Example:
     * "12" gives "·12", and "0" gives "".
     */
    public static String formatCount(String count) {
        if (StringUtils.toInt(count, 0) > 0) {
            return "·" + StringUtils.orDefault(count, "0");
        }
        return "";
    }

    // ==================== Actions ====================
    private void showCommentDraft(boolean hasImg, String msg, String aboutusersStr) {
        // With an image the text gets the image prefix. With no image and empty text the method
        // returns, leaving floatingText unchanged.
        if (hasImg) {
            msg = "[图片]" + msg;
        } else if (StringUtils.isEmpty(msg)) {
            return;
        }
        SpannableString ss = StringUtils.toEmojiText(activity, msg);
        if (!StringUtils.isEmpty(aboutusersStr)) {
            // aboutusersStr is a JSON array of mentioned users. Each one found in the text becomes
            // an image span over its @name.
            List<AboutuserData> aboutusers = JSON.parseArray(aboutusersStr, AboutuserData.class);
            if (aboutusers != null && !aboutusers.isEmpty()) {
                ArrayList<HashMap<String, Object>> aboutuserLocalMaps = new ArrayList<>();
                for (AboutuserData user : aboutusers) {
                    String atName = "@" + user.username;
                    // Only the first occurrence of each @name is found. The range also covers the
                    // one character after the name, if any: "@bob" at 3 gives end 3 + 5 = 8.
                    int start = msg.indexOf(atName);
                    if (start < 0) continue;
                    HashMap<String, Object> userMap = new HashMap<>();
                    userMap.put("uid", user.uid);
                    userMap.put("username", user.username);
                    userMap.put("start", start);
                    // The clamp keeps the range inside msg when the name ends the text. Example:
                    // "@bob" at 3 in an 8-character string stays at 8.
                    userMap.put("end", Math.min(start + (atName + " ").length(), msg.length()));
                    aboutuserLocalMaps.add(userMap);
                }
                if (!aboutuserLocalMaps.isEmpty()) {
                    for (HashMap<String, Object> map : aboutuserLocalMaps) {
                        int start = (int) map.get("start");
                        int end = (int) map.get("end");
                        // The covered text, including the trailing character, is registered with
                        // floatingText so it can map the span back to the user.
                        String span = msg.substring(start, end);
                        HashMap<String, String> iMap = new HashMap<>();
                        iMap.put("uid", map.get("uid").toString());
                        iMap.put("username", map.get("username").toString());
                        CloudTextView.ImageSpanInfo imageSpanInfo = floatingText.addImageSpan(start, end, span, iMap);
                        BitmapDrawable bd = (BitmapDrawable) CloudEditText.toDisplayDrawable(floatingText.loadImage(activity, imageSpanInfo.url.toString()));
                        bd.setBounds(0, 0, bd.getIntrinsicWidth(), bd.getIntrinsicHeight());
                        // The generated image replaces the characters of the @name range in ss,
                        // which is then shown in floatingText.
                        ss.setSpan(floatingText.createSpan(bd, imageSpanInfo.url.toString(), imageSpanInfo.tag), start, end, 33);
                    }
                }
            }
        }
        floatingText.setText(ss);
    }

    private void updateSortLabel() {
        int len = 0;
        // In "全部 · 最新", "全部" sits at indices 0 to 1 and "最新" at 5 to 6, so len 5 moves the
        // highlight to the second option.
        if (commentTitle.getText().toString().equals("最新评论")) {
            len = 5;
        }

        SpannableString sp = new SpannableString("全部 · 最新");
        // Colors two characters from len: 0 to 2 or 5 to 7.
        sp.setSpan(new ForegroundColorSpan(0xffff8d8d), len, len + 2, 33);
        this.sortText.setText(sp);
    }

    private void sharePai() {
        if (this.paiModel == null) return;
        // Built once and cached. A login event clears it, so the owner check below is redone after
        // the user changes.
        if (this.shareHelper == null) {
            this.shareHelper = new ShareDialog();
            this.shareHelper.setMiniProgramPath("pages/pai_info/pai_info?id=" + this.paiId);
            // Only a logged-in owner gets the delete item, which goes through confirmDeletePai.
            if (UserSession.isLoggedIn() && UserSession.getUid().equals(paiModel.uid)) {
                String[] strings = {"删除笔记"};
                int[] resId = {R.drawable.share_delete_icon};
                this.shareHelper.setItems(strings, resId, position -> PaiDetailsActivity.this.confirmDeletePai());
            }
        }
        // With a title, the dialog shows the title as heading and the subject as text. Without
        // one, the subject is the heading and the text is null. The first p800 "pic" is the image,
        // if any.
        this.shareHelper.show(this.activity, StringUtils.isEmpty(this.paiModel.title) ? this.paiModel.subject :
                        this.paiModel.title, StringUtils.isEmpty(this.paiModel.title) ? null :
                                this.paiModel.subject, (this.paiModel.p800 != null &&
                                !this.paiModel.p800.isEmpty()) ?
                                        this.paiModel.p800.get(0).get("pic") : null,
                this.paiModel.shareurl);
    }

    private void showLoadMore() {
        this.loadMoreParent.setVisibility(View.VISIBLE);
    }

    private void hideLoadingBar() {
        // INVISIBLE keeps the row's space, so the list does not jump when the bar hides.
        this.loadMoreParent.setVisibility(View.INVISIBLE);
    }

    private void hideEndLoadBar() {
        this.loadMoreParent.setVisibility(View.INVISIBLE);
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        // Deletion takes precedence over counts. Counts are only sent when one of them changed.
        if (this.deleted) {
            intent.putExtra("delete", true);
            intent.putExtra("id", this.paiId);
        } else if (this.commentCountChange != 0 || this.zanCountChange != 0) {
            intent.putExtra("count", this.commentCountChange);
            intent.putExtra("zan_count", this.zanCountChange);
            intent.putExtra("id", this.paiId);
        }
        // RESULT_OK is set even with an empty intent, so callers must check the extras.
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    // ==================== Results ====================

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so the floating text keeps whatever it showed.
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            case 423: {
                // On success the placeholder returns. The new comment goes first for "desc" and
                // last otherwise, without reloading the pages already shown.
                if (data.getBooleanExtra("successed", false)) {
                    floatingText.setText("有爱评论，说点儿好听的～");
                    CommentListModle modle = (CommentListModle) data.getSerializableExtra("modle");
                    if (modle != null && commentAdapter != null) {
                        if (sortOrder.equals("desc")) {
                            commentAdapter.addData(0, modle);
                        } else {
                            commentAdapter.addData(modle);
                        }
                        loadPaiNumbers();
                    } else {
                        // If there is no returned comment or no adapter yet, page 1 and the counts
                        // are reloaded instead.
                        handler.sendEmptyMessage(2);
                    }
                } else {
                    // An unsent message comes back as "msg" and is shown as a draft, with its
                    // mentions restored.
                    String msg = data.getStringExtra("msg");
                    if (StringUtils.isEmpty(msg)) {
                        floatingText.setText("有爱评论，说点儿好听的～");
                    } else {
                        showCommentDraft(false, msg, data.getStringExtra("aboutusers"));
                    }
                }
                break;
            }
        }
    }

    // ==================== Click ====================

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_paidetails_bottom_floating_text: {
                // Guests go to login and nothing else happens.
                if (!UserSession.isLoggedIn()) {
                    LoginActivityWithVerificationCode.startIfAllowed(activity);
                    return;
                }
                // Empty comment fields mean the reply targets the post itself. The floating image
                // button differs only in the final true.
                CommentActivity.start(activity, "paiid", this.paiId,
                    paiModel.uid, "", "", "", "", "", false);
                break;
            }
            case R.id.activity_paidetails_bottom_floating_img: {
                if (!UserSession.isLoggedIn()) {
                    LoginActivityWithVerificationCode.startIfAllowed(activity);
                    return;
                }
                CommentActivity.start(activity, "paiid", this.paiId,
                    paiModel.uid, "", "", "", "", "", true);
                break;
            }
            case R.id.activity_paidetails_bottom_zan_lay: {
                // A like is one-way. Once selected, taps do nothing.
                if (this.zanLayout.isSelected()) return;

                RecipeFavoriteHelper.likePai(this.activity, this.paiId, new ActionCallback() {
                    @Override
                    public boolean onSuccess() {
                        // Counts the like for finish(), marks it selected, and refreshes the
                        // counters through message 3.
                        zanCountChange++;
                        zanLayout.setSelected(true);
                        handler.sendEmptyMessage(3);
                        return super.onSuccess();
                    }
                });
                break;
            }
            case R.id.activity_paidetails_bottom_collection_lay: {
                if (collectPending) return;
                collectPending = true;

                if (collectionLayout.isSelected()) {
                    RecipeFavoriteHelper.removePaiFav(this.activity, this.paiId, new ActionCallback() {
                        @Override
                        public boolean onSuccess() {
                            // The favorite removal lowers commentCountChange, which finish()
                            // reports as "count". The add branch raises it.
                            commentCountChange--;
                            handler.sendEmptyMessage(3);
                            collectionLayout.setSelected(false);
                            collectPending = false;
                            return false;
                        }

                        @Override
                        public boolean onError() {
                            collectPending = false;
                            return super.onError();
                        }

                        @Override
                        public boolean onCancel() {
                            collectPending = false;
                            return super.onCancel();
                        }
                    });
                } else {
                    RecipeFavoriteHelper.addPaiFav(this.activity, this.paiId, new ActionCallback() {
                        @Override
                        public boolean onSuccess() {
                            commentCountChange++;
                            handler.sendEmptyMessage(3);
                            collectionLayout.setSelected(true);
                            collectPending = false;
                            return false;
                        }

                        @Override
                        public boolean onError() {
                            collectPending = false;
                            return super.onError();
                        }

                        @Override
                        public boolean onCancel() {
                            collectPending = false;
                            return super.onCancel();
                        }
                    });
                }
                break;
            }
            case R.id.activity_paidetails_bottom_comment_lay: {
                if (this.headerHeight < 10) {
                    this.headerHeight = MscTools.dpToPx(activity, 44.0F) + getStatusBarHeight();
                }


                int[] location = new int[2];
                commentTitle.getLocationOnScreen(location);
                // Scrolls the comment title to just under the header and forces the floating bar
                // to show, whatever the threshold.
                scrollView.scrollBy(0, location[1] - headerHeight);
                floatingVisible = true;
                floatingLayout.setVisibility(View.VISIBLE);
                break;
            }
            case R.id.activity_paidetails_bottom_share_lay: {
                sharePai();
                break;
            }
        }
    }

    // ==================== Lifecycle ====================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paidetails);
        // Registered before initViews and unregistered in onDestroy, so login events reach this
        // screen for its whole life.
        EventBus.getDefault().register(this);
        this.paiId = getIntent().getStringExtra("id");

        initViews();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage eventMessage) {
        // A login can change whether the user owns the post, so the cached share dialog is dropped
        // and rebuilt on the next share.
        if (eventMessage != null && eventMessage.isLoginEvent()) {
            this.shareHelper = null;
        }
    }
}
