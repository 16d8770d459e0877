/*
 * Shows a recipe's detail page and lets the user swipe up or down through the same author's other
 * recipes. A RecipeDetail fragment sits inside a NestedScrollPageEx pager. onCreate seeds
 * recipeList with the opened id and calls setupRecipeView, which wires the views, creates the
 * fragment and starts loadRecipe; on success bindRecipeInfo binds the data and fetches neighbour
 * ids and counts, and comments load once the user scrolls to them. A page switch runs resetPage,
 * then goToNextRecipe or goToPrevRecipe, which call setupRecipeView again with isPrevNextRecipe
 * true; async callbacks compare their id with recipeId and drop stale replies. A main-thread
 * Handler runs layout re-measurement, count reloads, draft display and fullscreen toggles, a
 * static map keeps video positions across instances, and finish reports favorite changes to the
 * caller.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.aliyun.player.source.VidAuth;
import com.aliyun.vodplayerview.widget.AliyunScreenMode;
import com.aliyun.vodplayerview.widget.AliyunVodPlayerView;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.CommentAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.CommentDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.RecipeDetail;
import com.valdadex.android.modle.AboutuserData;
import com.valdadex.android.modle.CommentListModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.PaiDetailOtherNumbers;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StatusBarUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.CloudEditText;
import com.valdadex.android.view.CloudTextView;
import com.valdadex.android.view.NestedScrollPageEx;
import com.valdadex.android.view.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecipeDetailsActivity extends MscBaseActivity {
    /**
     * Renders the recipe body; a new instance is created on every page switch and the old one is
     * removed in resetPage or onDestroy.
     */
    private RecipeDetail detailFragment;

    /**
     * Id of the recipe on screen. It is null between resetPage and the following goTo call, so
     * network callbacks that compare their id with it discard replies for a recipe that is no
     * longer shown.
     */
    private String recipeId;
    /**
     * Author uid and publish dateline of the current recipe; they are the cursor sent to
     * user_getUserRecipeIdList when neighbouring recipe ids are fetched.
     */
    private String authorUid, authorDateline;
    
    /**
     * Set when the last neighbour fetch returned a full page of 10, meaning more ids may exist
     * beyond that end of recipeList.
     */
    private boolean hasNextRecipes = false;
    private boolean hasPrevRecipes = false;
    /**
     * Read from the "isFromOtherApp" intent extra; when true, loadRecipe adds showtype=noshowad to
     * its request.
     */
    private boolean fromOtherApp = false;

    // Bottom bar
    private TextView shareText, collectionNumberText, commentNumberText;
    private View collectionLayout;

    // Floating comment bar
    private View floatingLayout;
    private CloudTextView floatingText;
    /**
     * Remembers whether the floating comment bar is showing, so onPageScrolled changes visibility
     * and padding only when the scroll crosses commentScrollThreshold.
     */
    private boolean floatingShown = false;

    // Comments
    private View moreCommentView;
    private TextView allCommentTitle;
    private RecyclerView commentRecyclerView;
    private CommentAdapter commentAdapter;
    private boolean commentsLoading = false;
    /**
     * Scroll offset of the comment area as reported by the fragment's track event 4; -1 until
     * reported, which keeps onPageScrolled from loading comments.
     */
    private int commentPositionY = -1;
    /**
     * Filled lazily by scrollToCommentArea as 44dp plus the status bar height; it stays 0 until
     * that first call.
     */
    private int titleBarHeight;
    /**
     * Scroll y from which the floating bar appears. Handler message 1 computes it as the comment
     * title's screen y minus screen height plus 100dp; e.g. title at 2400px, screen 1920px and
     * 100dp = 300px give 780.
     */
    private int commentScrollThreshold;
    /**
     * 50dp; also applied as bottom padding of contentLayout while the floating bar is visible, so
     * the bar does not cover the end of the content.
     */
    private int bottomBarHeight;

    /**
     * Static, so it outlives this activity and is shared by every instance in the process. It maps
     * a recipe id to a playback position in milliseconds, and savePlayPosition stores only
     * positions of 10000 or more.
     */
    private static HashMap<String, Integer> playPositions;

    /**
     * Built lazily by showShareMenu and set to null on login events and page resets, so its
     * owner-only items are rebuilt for the current user and recipe.
     */
    private ShareDialog shareDialog;

    // Banner
    private View bannerFrame;
    private TextView titleText, favUserText;
    private ImageView backButton, searchButton, menuButton;
    private UserAvatarView avatarView;
    /**
     * True while the banner icons show their white artwork; each swap to the other set checks it
     * first, so image resources are only reloaded on an actual change.
     */
    private boolean iconsLight = true;
    /**
     * titleAlpha is the last value applied by updateTitleAlpha and lastTitleAlpha the last value
     * computed by updateTitleBar; -1 means nothing applied yet, so the next call never matches it
     * and skips nothing.
     */
    private int titleAlpha = -1, lastTitleAlpha = -1;
    /**
     * Scroll range over which the icons fade, derived from the fragment's track event 0; both 0
     * turns the fade off in updateTitleBar.
     */
    private int bannerFadeStart, bannerFadeEnd;

    // Detail
    private RecipeInfoModle detailBean;
    private NestedScrollPageEx scrollPage;
    private LinearLayout contentLayout;
    private FrameLayout fragmentContainer;

    // Video
    private AliyunVodPlayerView videoPlayer;

    /**
     * True when the recipe has header photos; updateTitleBar only fades the icons when there is an
     * image behind them.
     */
    private boolean hasPhotoPics = false;
    /**
     * Guards against repeated taps while a follow request is in flight; cleared on cancel, error
     * and completion.
     */
    private boolean followPending = false;
    private boolean zanPending = false;
    /**
     * Net number of favorites added during this page, including results from child detail pages;
     * finish returns it as "count". zanCount is returned as "zan_count".
     */
    private int collectionDelta = 0;
    private int zanCount = 0;

    /**
     * Index of the current recipe in recipeList; loadPrevRecipes shifts it by the number of ids it
     * prepends so it keeps pointing at the same recipe.
     */
    private int recipeIndex = 0;
    /**
     * Ordered ids of the author's recipes around the opened one; loadNextRecipes appends to the
     * end and loadPrevRecipes inserts at the front.
     */
    private List<RecipeListModle> recipeList = new ArrayList<>();

    /**
     * Runs on the thread that creates the activity, the main thread, so background work such as
     * loadDraft posts here before touching views. What codes: 1 re-measures after layout, 3
     * reloads counts, 4 shows a comment draft, 5 and 6 leave or enter fullscreen.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The scroll range is refreshed before measuring, so the threshold uses the
                    // layout after the fragment has changed size; message 1 is sent 200ms after
                    // fragment track events for that reason.
                    scrollPage.updateScrollRange();
                    int[] commentTitleLoc = new int[2];
                    allCommentTitle.getLocationOnScreen(commentTitleLoc);
                    commentScrollThreshold = commentTitleLoc[1] - screenHeight + MscTools.dpToPx(activity, 100);
                    break;
                case 3:
                    loadCounts(recipeId);
                    break;
                case 4:
                    // The draft object is looked up on loadDraft's background thread and arrives
                    // here as the message payload.
                    CommentDraftDB commentDraftDB = (CommentDraftDB) msg.obj;
                    if (commentDraftDB != null) {
                        setFloatingText(!StringUtils.isEmpty(commentDraftDB.getImagePath()), commentDraftDB.getMessage(), commentDraftDB.getAboutusers());
                    }
                    break;
                case 5:
                    StatusBarUtil.exitFullScreen(activity);
                    break;
                case 6:
                    StatusBarUtil.setFullScreen(activity);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Container of the video player; found by initVideoPlayer, hidden and cleared to null by
     * resetPage, and found again on the next play.
     */
    private View videoParent;

    /**
     * One map reused by several requests; each caller clears it and fills its own keys just before
     * sending.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();

    /**
     * Returns false for a null activity or empty id. From another detail page the launch is plain,
     * so no result comes back; from anywhere else it uses request code 3012, and the caller can
     * read the count extras that finish sets.
     */
    public static boolean start(Activity activity, String id)
    {

        if (activity == null || StringUtils.isEmpty(id)) return false;

        Intent intent = new Intent(activity, RecipeDetailsActivity.class);
        intent.putExtra("id", id);

        if (activity instanceof RecipeDetailsActivity)
            activity.startActivity(intent);
        else
            activity.startActivityForResult(intent, 3012);

        return true;
    }
    
    /**
     * Fragment variant of start with the same rules. A RecipeDetail fragment launches plainly, and
     * any other fragment uses request code 3012 to receive the result.
     */
    public static boolean startFromFragment(MscBaseFragment fragment, String id)
    {

        if (fragment == null || StringUtils.isEmpty(id)) return false;

        Intent intent = new Intent(fragment.getActivity(), RecipeDetailsActivity.class);
        intent.putExtra("id", id);

        if (fragment instanceof RecipeDetail)
            fragment.startActivity(intent);
        else
            fragment.startActivityForResult(intent, 3012);

        return true;
    }

    @Override
    protected boolean useImmersive() {
        // Returns false to the base class's immersive switch; setupRecipeView sizes the status bar
        // spacer itself.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, and every path below reads from data.
        if (resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case 423: {
                String recipeId = data.getStringExtra("id");
                // An empty id is accepted; a different non-empty id means the result belongs to
                // another recipe, so it is ignored.
                if (!StringUtils.isEmpty(recipeId) && !this.recipeId.equals(recipeId)) return;

                boolean needReloadAll = data.getBooleanExtra("delete", false);
                boolean isSuccessed = data.getBooleanExtra("successed", false);
                // After a posted comment the floating bar returns to its default prompt. If the
                // new comment came back, the list is either reloaded fully when "delete" is set or
                // gets the comment at the top, then counts refresh.
                if (isSuccessed) {
                	floatingText.setText("写评论/上传我做的这道菜");
                    CommentListModle talkModle = (CommentListModle) data.getSerializableExtra("modle");
                    if (talkModle != null && commentAdapter != null) {
                        if (needReloadAll)
                            loadComments(this.recipeId);
                        else
                            commentAdapter.addData(0, talkModle);
                        loadCounts(this.recipeId);
                        return;
                    }
                    loadComments(this.recipeId);
                    break;
                }

                // When nothing was posted, any unsent text comes back and is shown in the floating
                // bar as a draft, with its mentions; otherwise the default prompt is restored.
                String message = data.getStringExtra("msg");
                if (!StringUtils.isEmpty(message))
                    setFloatingText(false, message, data.getStringExtra("aboutusers"));
                else
                    floatingText.setText("写评论/上传我做的这道菜");

                if (!needReloadAll) break;

                loadComments(this.recipeId);
                break;
            }
            case 3012: {
                String recipeId = data.getStringExtra("id");
                if (!StringUtils.isEmpty(recipeId) && !this.recipeId.equals(recipeId)) return;

                // A child page opened with code 3012 reports its own favorite changes, and they
                // are added to this page's total so finish passes them up the chain.
                int collectionDelta = data != null ? data.getIntExtra("count", 0) : 0;
                this.collectionDelta += collectionDelta;
                break;
            }
            default:
                break;
        }
    
    }

    @Override
    protected void showEmpty(boolean showBack) {
        super.showEmpty(showBack);

        if (iconsLight) {
            iconsLight = false;
            backButton.setImageResource(R.drawable.back_icon_mini_gray);
            searchButton.setImageResource(R.drawable.banner_search_icon_gray);
            menuButton.setImageResource(R.drawable.banner_menu_black);
        }
    }

    @Override
    public void onBackPressed() {

        int orientation = getResources().getConfiguration().orientation;
        // In landscape with a video, back returns the player to its small mode instead of leaving
        // the page; only in portrait does the activity close.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (detailBean != null && detailBean.hasVideo()) {
                initVideoPlayer();
                if (videoPlayer != null) {
                    videoPlayer.changeScreenMode(AliyunScreenMode.Small, false);
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {

        // RESULT_OK is set on every exit, but the extras are only added when a favorite or zan
        // changed, so callers can test for "id" to know whether to refresh.
        Intent intent = new Intent();
        if (collectionDelta != 0 || zanCount != 0) {
            intent.putExtra("count", collectionDelta);
            intent.putExtra("zan_count", zanCount);
            intent.putExtra("id", recipeId);
        }
        setResult(Activity.RESULT_OK, intent);

        super.finish();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recipe_activity);
        // Requests portrait; landscape is only reached through the video player's fullscreen mode.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        recipeId = getIntent().getStringExtra("id");
        // The opened recipe is the first entry of the prev/next list
        RecipeListModle recipeListModle = new RecipeListModle();
        recipeListModle.id = recipeId;
        recipeList.add(recipeListModle);

        fromOtherApp = getIntent().getBooleanExtra("isFromOtherApp", false);

        // Registered here and unregistered in onDestroy before super.onDestroy.
        EventBus.getDefault().register(this);
        setupRecipeView(false, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoPlayer != null) {
            videoPlayer.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoPlayer != null) {
            // The position is saved before pausing, so the next first frame can seek back to it.
            recordPlayProgress();
            videoPlayer.pause();
        }
    }

    @Override
    protected void onDestroy(){
        if (videoPlayer != null) {
            videoPlayer.onStop();
            videoPlayer.onDestroy();
        }
        if (detailFragment != null) {
            // commitAllowingStateLoss is used because by onDestroy the activity state may already
            // be saved, where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
            detailFragment.onDestroy();
            detailFragment = null;
        }
        
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (videoPlayer != null) {
            videoPlayer.onStop();
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage eventMsg) {
        // A login event drops the cached share dialog so owner items are recomputed. Type 10019
        // forwards upload progress to the comment list. Type 10020 closes this activity when its
        // "id" equals startTime.
        if (eventMsg == null) return;

        if (eventMsg.isLoginEvent()) {
            shareDialog = null;
        } else if (eventMsg.getType() == 10019) {
            if (commentAdapter != null) {
                commentAdapter.updateUploadState(eventMsg);
            }
        } else if (eventMsg.getType() == 10020) {
            if (eventMsg.getLong("id") == startTime) {
                activity.finish();
            }
        }
    }

    /**
     * On the first call, with isPrevNextRecipe false, it finds and wires all views; on page
     * switches the views are reused and only the fragment, pager listeners and data are replaced.
     * isFromPrevNext ("next" or "prev") is passed to the server as zShowFrom.
     */
    private void setupRecipeView(boolean isPrevNextRecipe, String isFromPrevNext) {

        if (!isPrevNextRecipe) {
            // Status bar
            View statusBar = findViewById(R.id.activity_recipe_detail_banner_statusbar);
            // The spacer takes the status bar's height because the page is drawn without the base
            // class's immersive handling.
            statusBar.getLayoutParams().height = getStatusBarHeight();
            statusBar.requestLayout();

            // Bottom bar
            shareText = (TextView) findViewById(R.id.activity_recipe_detail_bottom_share_text);

            // Banner
            bannerFrame = findViewById(R.id.activity_recipe_detail_banner_frame);
            titleText = (TextView) findViewById(R.id.activity_recipe_detail_banner_title);
            // Leaves 220dp for the avatar, follow button and icons; e.g. a 1080px screen at
            // density 3 leaves 420px for the author name.
            titleText.setMaxWidth(screenWidth - MscTools.dpToPx(activity, 220));

            avatarView = (UserAvatarView) findViewById(R.id.activity_recipe_detail_banner_avatar);
            favUserText = (TextView) findViewById(R.id.activity_recipe_detail_banner_favuser);
            backButton = (ImageView) findViewById(R.id.activity_recipe_detail_banner_back);
            backButton.setOnClickListener(v -> finish());
            setBackLongClick(backButton);
            searchButton = (ImageView) findViewById(R.id.activity_recipe_detail_banner_search);
            searchButton.setOnClickListener(v -> {
                SearchActivity.start(activity);
            });

            menuButton = (ImageView) findViewById(R.id.activity_recipe_detail_banner_menu);
            menuButton.setOnClickListener(v -> showShareMenu());

            collectionNumberText = (TextView) findViewById(R.id.activity_recipe_detail_bottom_collection_number);
            commentNumberText = (TextView) findViewById(R.id.activity_recipe_detail_bottom_comment_number);

            // Collection button
            collectionLayout = findViewById(R.id.activity_recipe_detail_bottom_collection_lay);

            // Comment bar
            floatingLayout = findViewById(R.id.activity_recipe_detail_bottom_floating_lay);
            floatingText = (CloudTextView) findViewById(R.id.activity_recipe_detail_bottom_floating_text);
            // Set up before the click listener; the floating text uses the activity's shared
            // onClick, which opens the comment screen.
            TapOnlyTouchUtil.setTapOnlyTouchListener(floatingText);
            floatingText.setOnClickListener(this);
            bottomBarHeight = MscTools.dpToPx(activity, 50);

            // Pager
            contentLayout = (LinearLayout) findViewById(R.id.activity_recipe_detail_scrollview_child);
            View headerSpace = findViewById(R.id.activity_recipe_detail_scrollview_child02);
            // The header spacer is at least one screen minus the bottom bar, so the first page
            // fills the viewport above the bar.
            headerSpace.setMinimumHeight(screenHeight - bottomBarHeight);
            scrollPage = (NestedScrollPageEx) findViewById(R.id.activity_recipe_detail_scrollview);
      
            fragmentContainer = (FrameLayout) findViewById(R.id.activity_recipe_detail_fragmentview);
            // The fragment area is at least one screen tall, so the pager can scroll past the
            // header even when the recipe is short.
            fragmentContainer.setMinimumHeight(screenHeight);
        }

        // Forces a transparent banner and opaque white icons before data arrives;
        // updateTitleBar(true) undoes any dark icons left from the previous recipe.
        updateTitleAlpha(0, true);
        updateTitleBar(true);

        // Load content
        detailFragment = fromOtherApp ? new RecipeDetail() : new RecipeDetail();

        // Pager
        scrollPage.setup(findViewById(R.id.activity_recipe_detail_header_include), findViewById(R.id.activity_recipe_detail_footer_include), getStatusBarHeight(), new NestedScrollPageEx.OnPageScrollListener() {

            @Override
            public void onPrevPage() {

                // Slides the page down by one screen height over 200ms. FillAfter is false so the
                // view snaps back for the new content, and the switch waits until the animation
                // ends.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, screenHeight);
                animation.setDuration(200);
                animation.setFillAfter(false);
                animation.setFillBefore(true);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Playback stops as soon as the slide starts, so audio does not continue
                        // while the page changes.
                        if (videoPlayer != null && videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                            videoPlayer.onStop();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetPage();
                        goToPrevRecipe();
                    }
                });
                scrollPage.startAnimation(animation);
            }

            @Override
            public void onAlphaChanged(int alpha) {
                updateTitleAlpha(alpha, false);
            }

            @Override
            public void onPageScrolled(int x, int y, int oldx, int oldy) {
                updateTitleBar(false);
                // Comments load once the scroll passes the comment area's reported y plus the
                // title bar, and only while the fragment's loadExtras allows it.
                if (commentPositionY > 0 && y > commentPositionY + titleBarHeight && detailFragment.loadExtras()) {
                    loadComments(recipeId);
                }
                // Shows the bar and pads the content by the bar height when crossing the threshold
                // downward, and reverses both when crossing back.
                if (y >= commentScrollThreshold && !floatingShown) {
                    floatingShown = true;
                    floatingLayout.setVisibility(View.VISIBLE);
                    contentLayout.setPadding(0, 0, 0, bottomBarHeight);
                } else if (y < commentScrollThreshold && floatingShown) {
                    floatingShown = false;
                    floatingLayout.setVisibility(View.GONE);
                    contentLayout.setPadding(0, 0, 0, 0);
                }
            }

            @Override
            public void onNextPage() {
                // Same as onPrevPage but slides up by one screen, then advances to the next
                // recipe.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -screenHeight);
                animation.setDuration(200);
                animation.setFillAfter(false);
                animation.setFillBefore(true);
                animation.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (videoPlayer != null && videoPlayer.isPlaying()) {
                            videoPlayer.pause();
                            videoPlayer.onStop();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        resetPage();
                        goToNextRecipe();
                    }
                });
                scrollPage.startAnimation(animation);
            }
        });
        // 5/6: enable/disable paging, 3: play video, 4: comment position, 0: banner alpha range
        detailFragment.setTrackListener((what, hashMap) -> {
            if (what == 5) {
                scrollPage.setEnable(true);
                return;
            }
            if (what == 6) {
                scrollPage.setEnable(false);
                return;
            }
            if (what == 3) {
                requestVideoAuth();
                return;
            }
            if (what == 4 && hashMap != null) {
                // The map must carry "y" as an Integer; the unboxing cast fails on anything else.
                commentPositionY = (Integer) hashMap.get("y");
                return;
            }
            if (what == 0 && hashMap != null) {
                Object obj = hashMap.get("range");
                if (obj != null && obj instanceof int[]) {
                    int[] range = (int[]) obj;
                    if (range != null && range.length == 3) {
                        // A positive range[2] sets the icon fade window just above it: with
                        // range[2] 800px, 64dp = 192px and a 72px status bar, the fade starts at
                        // 536 and ends 30dp (90px) later at 626. A non-positive value disables the
                        // fade.
                        if (range[2] > 0) {
                            bannerFadeStart = range[2] - MscTools.dpToPx(activity, 64) - getStatusBarHeight();
                            bannerFadeEnd = bannerFadeStart + MscTools.dpToPx(activity, 30);
                            updateTitleBar(false);
                        } else {
                            bannerFadeStart = 0;
                            bannerFadeEnd = 0;
                        }
                        // range[0] and range[1] drive the pager's onAlphaChanged callback, which
                        // feeds updateTitleAlpha.
                        scrollPage.setAlphaRange(range[0], range[1]);
                    }
                }
            }
            // Reached by event 0 and unhandled codes, and by event 4 without a map. It re-measures
            // after 200ms, when the fragment's layout change has settled.
            handler.sendEmptyMessageDelayed(1, 200);
        });
        getSupportFragmentManager().beginTransaction().add(R.id.activity_recipe_detail_fragmentview, detailFragment).commit();
        // Views are wired before the request, so bindRecipeInfo can rely on them when the reply
        // arrives.
        loadRecipe(isPrevNextRecipe, isFromPrevNext);
        loadDraft();
    }

    private void loadRecipe(final boolean isPrevNextRecipe, final String isFromPrevNext) {

        // Shows the recipe placeholder until hideDefView runs on success.
        showDefView(BaseDefView.RecipeDetail);
        requestParams.clear();
        requestParams.put("id", recipeId);
        if (!StringUtils.isEmpty(isFromPrevNext)) {
            requestParams.put("zShowFrom", isFromPrevNext);
        }
        if (fromOtherApp) {
            requestParams.put("showtype", "noshowad");
        }
        // The server's state must be "1"; other states become statusCode -2 and an empty page.
        // Unparsable or failed replies show a reload button that retries with the same arguments.
        MscHttp.request(activity, "recipe_getRecipeInfo", requestParams, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {

                detailBean = JSON.parseObject(response, RecipeInfoModle.class);
                if (detailBean == null) {
                    onFailure("请求失败", 0);
                    return;
                }

                if (detailBean.state == null || !detailBean.state.equals("1")) {
                    onFailure("", -2);
                    return;
                }
                // fix() runs before the bean is stored in history or bound to any view.
                detailBean.fix();
                HistoryActivity.saveRecipeHistory(detailBean);
                hideDefView();
                bindRecipeInfo(isPrevNextRecipe);
            
            }

            @Override
            public void onFailure(String msg, int statusCode) {
                if (statusCode == -2) {
                    showEmpty(false);
                } else {
                    showReload(v -> loadRecipe(isPrevNextRecipe, isFromPrevNext));
                }
            }
        });
    }

    private void bindRecipeInfo(final boolean isPrevNextRecipe) {

        authorUid = detailBean.uid;
        authorDateline = detailBean.dateline; // needed when load prev/next recipes

        // Neighbour ids are fetched only for the first recipe; after that goToNextRecipe and
        // goToPrevRecipe extend the list when they reach an end.
        if (!isPrevNextRecipe) {
            loadNextRecipes();
            loadPrevRecipes();
        }

        ArrayList<RecipeInfoModle.Title_Image> allPics = detailBean.photoallpic;
        if (allPics != null && !allPics.isEmpty()) {
            hasPhotoPics = true;
        } else if (iconsLight) {
            iconsLight = false;
            backButton.setImageResource(R.drawable.back_icon_mini_gray);
            searchButton.setImageResource(R.drawable.banner_search_icon_gray);
            menuButton.setImageResource(R.drawable.banner_menu_black);
        }

        // Other people's recipe
        if (!detailBean.uid.equals(UserSession.getUid())) {
            if (UserLocalCache.isUserIsFav(detailBean.uid)) favUserText.setText("私信");
            favUserText.setOnClickListener(v -> {
                if (favUserText.getText().toString().equals("私信")) {
                    PrivatelyListActivity.start(activity, detailBean.uid, detailBean.username);
                } else
                    followAuthor();
            });
        } else {
            favUserText.setVisibility(View.GONE);
            // The author sees no follow button, and the share label changes to the owner's
            // share-and-settings text.
            shareText.setText("分享 · 设置");
        }

        detailFragment.bindRecipe(detailBean);

        titleText.setText(detailBean.username);
        avatarView.setAvatar(activity, detailBean.avatar, detailBean.uid);
        titleText.setOnClickListener(v -> UserCenterActivity.start(activity, detailBean.uid));
        avatarView.setOnClickListener(v -> UserCenterActivity.start(activity, detailBean.uid));

        collectionLayout.setSelected(UserLocalCache.isRecipeUserFav(recipeId));
        initCommentViews();

        // Counts are loaded through the handler, so the request starts after the current binding
        // work finishes.
        handler.sendEmptyMessage(3);
        scrollPage.scrollTo(0, 0);
        // The one-time swipe hint is only offered for the first recipe, not on every page switch.
        if (!isPrevNextRecipe) showOnceDialog();
    }

    private void initCommentViews() {
        moreCommentView = findViewById(R.id.activity_recipe_detail_more_comment);
        commentRecyclerView = (RecyclerView) findViewById(R.id.activity_recipe_detail_allcomment_recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        commentRecyclerView.setLayoutManager(layoutManager);
        // Nested scrolling is off so the short list scrolls with the pager instead of on its own.
        commentRecyclerView.setNestedScrollingEnabled(false);
        allCommentTitle = (TextView) findViewById(R.id.activity_recipe_detail_allcomment_title);
    }

    /**
     * Fetches the newest 3 comments and refreshes the counts. The comment list is rebuilt from
     * this reply; replies for a recipe no longer shown are dropped by comparing id with recipeId.
     */
    private void loadComments(String id) {

        loadCounts(id);
        requestParams.clear();
        requestParams.put("id", recipeId);
        requestParams.put("type", "recipe");
        requestParams.put("show", "desc");
        requestParams.put("pagesize", 3);
        requestParams.put("pageindex", 1);
        MscHttp.request(activity, "comment_getCommentList", requestParams, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {

                if (!id.equals(recipeId)) return;
                commentsLoading = false;

                List<CommentListModle> beans = JSON.parseArray(response, CommentListModle.class);
                if (beans == null) beans = new ArrayList<>();
                // The adapter is created on the first reply after each reset, because it needs the
                // author uid from detailBean.
                if (commentAdapter == null) initCommentAdapter();

                // The "more comments" entry is hidden when the recipe has no comments.
                moreCommentView.setVisibility(beans.isEmpty() ? View.GONE : View.VISIBLE);

                commentAdapter.replaceData(beans);
                // The list size changes the page height, so the pager's scroll range is refreshed
                // right away.
                scrollPage.updateScrollRange();
            }

            @Override
            public void onFailure(String msg, int statusCode) {
                if (!id.equals(recipeId)) return;
                commentsLoading = false;
            }
        });
    }

    /**
     * The request sends the current recipeId; the id argument is only compared on reply to discard
     * counts for a recipe that is no longer shown.
     */
    private void loadCounts(String id) {

        HashMap<String, Object> params = new HashMap<>();
        params.put("id", recipeId);
        MscHttp.request(activity, "recipe_getRecipeNumer", params, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                if (!id.equals(recipeId)) return;
                PaiDetailOtherNumbers numbers = JSON.parseObject(response, PaiDetailOtherNumbers.class);
                if (numbers != null) updateNumbers(numbers);
            }

            @Override
            public void onFailure(String msg, int statusCode) {

            }
        });
    }

    private void initCommentAdapter() {

        // Requires detailBean to be loaded, since the author's uid is read from it.
        commentAdapter = new CommentAdapter(activity, detailBean.uid);
        commentRecyclerView.setAdapter(commentAdapter);

        commentAdapter.setCommentActionListener(new CommentAdapter.OnCommentActionListener() {
            @Override
            public void onCommentDeleted(int position) {
            }

            @Override
            public void onCommentClick(int x, int y) {
                // Scrolls the tapped comment to just below the title bar, then opens the comment
                // screen as a reply to that comment's author, cid, text and picture.
                scrollToCommentArea(false, y);
                CommentListModle commentData = commentAdapter.getItem(x);
                CommentActivity.start(activity, "recipeid", recipeId, detailBean.uid, commentData.authorid, commentData.author, commentData.cid, commentData.message, commentData.pic, false);
            }
        });
    }

    private void showShareMenu() {
        // Does nothing until the recipe has loaded, because every menu item and the share content
        // come from detailBean.
        if (detailBean == null) return;

        if (shareDialog == null) {
            shareDialog = new ShareDialog();
            shareDialog.setMiniProgramPath("pages/recipe_info/recipe_info?id=" + recipeId);
            String uid = UserSession.getUid();

            // The author gets quote and edit items; other users get quote only. The choice is
            // fixed when the dialog is built, which is why it is dropped on login and on page
            // switches.
            if (uid.equals(detailBean.uid)) {
                String[] menuItems = {"引用发帖", "修改菜谱"};
                int[] menuIcons = {R.drawable.share_quote_icon, R.drawable.share_edit_icon};
                shareDialog.setItems(menuItems, menuIcons, position -> {
                    if (position == 0) {
                        PaiUpLoadActivity.launchQuote(activity, "recipe", detailBean.id, detailBean.subject, detailBean.mainingredient, detailBean.c640);
                    } else if (position == 1) {
                        PaiUpLoadActivity.launchRecipeEdit(activity, detailBean.id, detailBean.title);
                    }
                });
            } else {
                String[] menuItems = {"引用发帖"};
                int[] menuIcons = {R.drawable.share_quote_icon};
                shareDialog.setItems(menuItems, menuIcons, position -> {
                    if (position == 0) PaiUpLoadActivity.launchQuote(activity, "recipe", detailBean.id, detailBean.subject, detailBean.mainingredient, detailBean.c640);
                });
            }
        }
        shareDialog.show(activity, detailBean.subject, detailBean.mainingredient, detailBean.c640, detailBean.shareurl);
    }

    private void showOnceDialog() {
        // Stays hidden once the file value "count" is above 0; it is set to 1 only when OK is
        // tapped.
        if (SharedPrefs.getIntFromFile(activity, "recipe_detail_once_dialog", "count", 0) > 0) return;

        AlertDialog dialog = new AlertDialog.Builder(activity, R.style.msc_dialog_transparent).create();
        // Outside taps are blocked so the hint can only be closed through OK, which is what
        // records it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The content is set after show() so the custom layout replaces the dialog's default one,
        // and the finds below run against it.
        dialog.setContentView(R.layout.lay_detail_show_once_dialog);
        TextView text1 = (TextView) dialog.findViewById(R.id.lay_detail_show_once_dialog_text01);
        TextView text2 = (TextView) dialog.findViewById(R.id.lay_detail_show_once_dialog_text02);
        text1.setText("上下滑动切换菜谱");
        text2.setText("滑动到底部切换下一个菜谱");
        TextView okText = (TextView) dialog.findViewById(R.id.lay_detail_show_once_dialog_ok);
        okText.setOnClickListener(v -> {
            dialog.dismiss();
            SharedPrefs.putIntToFile(activity, "recipe_detail_once_dialog", "count", 1);
        });
    }

    /**
     * Applies alpha 0–255 to the banner background and the author row; e.g. 128 gives view alpha
     * 0.502. A forced call stops there and leaves the icons. Otherwise the icons turn dark and
     * take the same alpha, fading in as the banner turns opaque.
     */
    private void updateTitleAlpha(int alpha, boolean isForceChange) {
        if (!isForceChange && titleAlpha == alpha) return;

        titleAlpha = alpha;
        bannerFrame.setBackgroundColor(ColorUtils.setAlphaComponent(0xfffafafa, alpha));
        titleText.setAlpha(alpha == 0 ? 0 : (float) alpha / 255);
        favUserText.setAlpha(alpha == 0 ? 0 : (float) alpha / 255);
        avatarView.setAlpha(alpha == 0 ? 0 : (float) alpha / 255);

        if (isForceChange) return;

        if (iconsLight) {
            iconsLight = false;
            backButton.setImageResource(R.drawable.back_icon_mini_gray);
            searchButton.setImageResource(R.drawable.banner_search_icon_gray);
            menuButton.setImageResource(R.drawable.banner_menu_black);
        }
        backButton.setAlpha(alpha == 0 ? 0 : (float) alpha / 255);
        searchButton.setAlpha(alpha == 0 ? 0 : (float) alpha / 255);
        menuButton.setAlpha(alpha != 0 ? (float) alpha / 255 : 0);
    }

    private void updateTitleBar(boolean isForceChange) {

        // Only the forced reset runs without header photos; without an image there is nothing to
        // fade the white icons over.
        if (!isForceChange && !hasPhotoPics) return;

        if (isForceChange) {
            // The forced path brings back white, fully opaque icons; setupRecipeView uses it for
            // each new recipe.
            if (!iconsLight) {
                iconsLight = true;
                backButton.setImageResource(R.drawable.alivc_iv_back);
                searchButton.setImageResource(R.drawable.banner_search_icon_white);
                menuButton.setImageResource(R.drawable.banner_menu_white);
            }
            backButton.setAlpha(1f);
            searchButton.setAlpha(1f);
            menuButton.setAlpha(1f);
            return;
        }
        // Skipped until the fragment reports a positive fade range.
        if (bannerFadeStart <= 0 || bannerFadeEnd <= 0) return;
        // The icons' opacity is the inverse of the computed alpha: 51 gives 0.8, and 255 hides
        // them fully.
        int alpha = scrollPage.calcAlpha(bannerFadeStart, bannerFadeEnd);
        if (alpha == lastTitleAlpha) return;

        if (!iconsLight) {
            iconsLight = true;
            backButton.setImageResource(R.drawable.alivc_iv_back);
            searchButton.setImageResource(R.drawable.banner_search_icon_white);
            menuButton.setImageResource(R.drawable.banner_menu_white);
        }
        backButton.setAlpha(alpha == 255 ? 0 : (float) (255 - alpha) / 255);
        searchButton.setAlpha(alpha == 255 ? 0 : (float) (255 - alpha) / 255);
        menuButton.setAlpha((float) alpha == 255 ? 0 : (float) (255 - alpha) / 255);
        lastTitleAlpha = alpha;
    }

    private void updateNumbers(PaiDetailOtherNumbers numbers) {
        // Both counts are formatted by PaiDetailsActivity's shared formatter, after the collection
        // and comment labels.
        collectionNumberText.setText(String.format("收藏%s", PaiDetailsActivity.formatCount(numbers.favnum)));
        commentNumberText.setText(String.format("评论%s", PaiDetailsActivity.formatCount(numbers.commentnum)));
    }

    private void followAuthor() {
    	
        // A second tap while a follow is pending is ignored; every outcome clears the flag.
        if (followPending) return;
        followPending = true;
        RecipeFavoriteHelper.followUser(activity, detailBean.uid, new ActionCallback() {

            @Override
            public boolean onCancel() {
                followPending = false;
                return super.onCancel();
            }

            @Override
            public boolean onError() {
                followPending = false;
                return super.onError();
            }

            @Override
            public boolean onComplete() {
                followPending = false;
                // After following, the label switches to the direct-message text, which also
                // changes what the next tap does.
                favUserText.setText("私信");
                if (detailFragment != null) detailFragment.setFollowed(true);
                return false;
            }
        });
    
    }

    /**
     * Moves to the next id in recipeList and rebuilds the page for it. This relies on next paging
     * having been disabled at the last entry, since get(++recipeIndex) must stay in range.
     */
    private void goToNextRecipe() {
        recipeId = recipeList.get(++recipeIndex).id;
        setupRecipeView(true, "next");
        scrollPage.setEnableLast(true);

        // At the last loaded entry paging forward stops; more ids are requested only when the
        // previous page was full.
        if (recipeIndex == recipeList.size() - 1) {
            scrollPage.setEnableNext(false);
            if (hasNextRecipes) {
                loadNextRecipes();
            }
        }
    }

    private void goToPrevRecipe() {
        recipeId = recipeList.get(--recipeIndex).id;
        setupRecipeView(true, "prev");
        scrollPage.setEnableNext(true);

        // Mirrors goToNextRecipe at the front: at index 0, paging back stops until more earlier
        // ids arrive.
        if (recipeIndex == 0) {
            scrollPage.setEnableLast(false);
            if (hasPrevRecipes) {
                loadPrevRecipes();
            }
        }
    }

    private void loadNextRecipes() {
        requestParams.clear();
        requestParams.put("uid", authorUid);
        requestParams.put("dateline", authorDateline);
        requestParams.put("pagesize", 10);
        MscHttp.request(activity, "user_getUserRecipeIdList", requestParams, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                List<RecipeListModle> beans = JSON.parseArray(response, RecipeListModle.class);
                if (beans != null && !beans.isEmpty()) {
                    // A full page of 10 suggests more may exist; e.g. 10 ids keep hasNextRecipes
                    // true, 7 ids end it. Empty or failed replies disable next paging.
                    hasNextRecipes = beans.size() >= 10;

                    scrollPage.setEnableNext(true);
                    recipeList.addAll(beans);
                } else {
                    hasNextRecipes = false;
                    scrollPage.setEnableNext(false);
                }
            }

            @Override
            public void onFailure(String msg, int statusCode) {
                hasNextRecipes = false;
                scrollPage.setEnableNext(false);
            }
        });
    }

    private void loadPrevRecipes() {
        requestParams.clear();
        requestParams.put("uid", authorUid);
        requestParams.put("dateline", authorDateline);
        requestParams.put("pagesize", 10);
        requestParams.put("show", "prev");
        MscHttp.request(activity, "user_getUserRecipeIdList", requestParams, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                List<RecipeListModle> beans = JSON.parseArray(response, RecipeListModle.class);
                if (beans != null && !beans.isEmpty()) {
                    hasPrevRecipes = beans.size() >= 10;

                    scrollPage.setEnableLast(true);
                    // Each id is inserted at index 0 in turn, so the reply's last entry ends up
                    // first and its first entry sits next to the old start. Example: index 0 and 3
                    // ids give index 3, still the same recipe.
                    for (RecipeListModle bean : beans)
                        recipeList.add(0, bean);
                    recipeIndex += beans.size();
                } else {
                    hasPrevRecipes = false;
                    scrollPage.setEnableLast(false);
                }
            }

            @Override
            public void onFailure(String msg, int statusCode) {
                hasPrevRecipes = false;
                scrollPage.setEnableLast(false);
            }
        });
    }

    private void resetPage() {
        // Reset state before switching to the prev/next recipe
        recipeId = null;
        shareDialog = null;
        if (videoPlayer != null) {
            if (videoPlayer.isPlaying()) {
                videoPlayer.pause();
                videoPlayer.onStop();
            }
            // Clearing the auth info detaches the old video from the player view, which is kept
            // for reuse.
            videoPlayer.setAuthInfo(null);
        }

        if (videoParent != null) {
            videoParent.setVisibility(View.GONE);
            videoParent.setPadding(0, 0, 0, 0);
            videoParent = null;
        }

        // Bottom bar
        collectionLayout.setSelected(false);
        collectionNumberText.setText("收藏");
        commentNumberText.setText("评论");

        // Reset floating text
        floatingText.setText("有爱评论，说点儿好听的～");
        floatingLayout.setVisibility(View.GONE);
        floatingShown = false;

        // Banner
        titleAlpha = -1;
        lastTitleAlpha = -1;
        hasPhotoPics = false;

        // Pager
        contentLayout.setPadding(0, 0, 0, 0);

        // Comments
        commentAdapter = null;
        allCommentTitle.setText("全部评论");
        commentRecyclerView.setAdapter(null);

        // Per-recipe counters and flags start over; collectionDelta restarts at 0, so favorites
        // made on an earlier page are not carried into finish.
        bannerFadeStart = 0;
        bannerFadeEnd = 0;
        followPending = false;
        zanPending = false;
        collectionDelta = 0;
        zanCount = 0;
        commentPositionY = -1;

        detailBean = null;
        if (detailFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(detailFragment).commitAllowingStateLoss();
            detailFragment.onDestroy();
            detailFragment = null;
        }
        // The old fragment's views are removed and the video top padding cleared before the next
        // fragment is added.
        fragmentContainer.removeAllViews();
        fragmentContainer.setPadding(0, 0, 0, 0);
    }

    private void loadDraft() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                CommentDraftDB reply = UserLocalCache.findCommentDraft(recipeId, "recipeid", null);
                if (reply != null) {
                    Message msg = handler.obtainMessage(4);
                    msg.obj = reply;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    private void setFloatingText(boolean hasImage, String message, String jsonAboutUsers) {

        if (hasImage) message = "[图片]" + message;
        else if (StringUtils.isEmpty(message)) return;

        SpannableString ss = StringUtils.toSpannable(activity, message);
        if (StringUtils.isEmpty(jsonAboutUsers)) {
            floatingText.setText(ss);
            return;
        }

        List<AboutuserData> userList = JSON.parseArray(jsonAboutUsers, AboutuserData.class);
        if (userList == null || userList.isEmpty()) {
            floatingText.setText(ss);
            return;
        }

        List<HashMap<String, Object>> maps = new ArrayList<>();
        for (AboutuserData user : userList) {
            // Only the first occurrence of each mentioned name is replaced. The span covers "@name
            // " including the trailing space, if the text has one. Example: "hi @Tom ok" gives
            // start 3 and end 8.
            int at_start = message.indexOf("@" + user.username);
            if (at_start < 0) continue;

            HashMap<String, Object> map = new HashMap<>();
            map.put("uid", user.uid);
            map.put("username", user.username);
            map.put("start", at_start);
            // The end is clamped to the message length; e.g. "hi @Tom" (length 7) gives start 3
            // and 3 + 5 = 8, clamped to 7.
            map.put("end", Math.min(message.length(), at_start + ("@" + user.username + " ").length()));
            maps.add(map);
        }
        if (maps.isEmpty()) {
            floatingText.setText(ss);
            return;
        }

        for (HashMap<String, Object> map : maps) {
            int start = (int) (map.get("start"));
            int end = (int) map.get("end");
            String text2 = message.substring(start, end);
            HashMap<String, String> value = new HashMap<>();
            value.put("uid", map.get("uid").toString());
            value.put("username", map.get("username").toString());

            CloudTextView.ImageSpanInfo imgSpanInfo = floatingText.createSpanInfo(start, end, text2, value);
            // Each mention is rendered to a bitmap and set as an image span over exactly its
            // start–end range.
            BitmapDrawable drawable = (BitmapDrawable) CloudEditText.toDrawable(floatingText.loadImage(activity, imgSpanInfo.text.toString()));
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ss.setSpan(floatingText.createImageSpan(drawable, imgSpanInfo.text.toString(), imgSpanInfo.span), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        floatingText.setText(ss);
    }

    private void playVideo(String vid, String playAuth) {
        setupVideoPlayer();
        // The video container and the fragment both get status-bar top padding, so the video sits
        // below the status bar and the content moves with it.
        videoParent.setPadding(0, getStatusBarHeight(), 0, 0);
        videoParent.setVisibility(View.VISIBLE);
        fragmentContainer.setPadding(0, getStatusBarHeight(), 0, 0);
        VidAuth vidAuth = new VidAuth();
        vidAuth.setVid(vid);
        vidAuth.setPlayAuth(playAuth);
        videoPlayer.setAuthInfo(vidAuth);
    }

    private void initVideoPlayer() {

        ViewStub stub = (ViewStub) findViewById(R.id.activity_recipe_detail_videoplayer_viewstub);
        // The stub is inflated on the first call only; afterwards it has no parent or is gone, and
        // later calls just fill fields that are still null.
        if (stub != null && stub.getParent() != null) stub.inflate();
        if (videoPlayer == null) {
            videoPlayer = (AliyunVodPlayerView) findViewById(R.id.stub_alivideoplayer_player);
        }
        if (videoParent == null) {
            videoParent = findViewById(R.id.activity_recipe_detail_videoplayer_parent);
        }
    
    }

    private void setupVideoPlayer() {
        initVideoPlayer();
        // Hidden until the first frame, so any resume seek happens before the user sees the
        // picture.
        videoPlayer.setVisibility(View.INVISIBLE);
        // 16:9 height from the screen width; e.g. 1080px wide gives 607px.
        videoPlayer.getLayoutParams().height = screenWidth * 9 / 16;
        videoPlayer.requestLayout();
        videoPlayer.setTheme(AliyunVodPlayerView.Theme.Red);
        videoPlayer.setAutoPlay(true);
        videoPlayer.setOnCompletionListener(() -> {
            videoParent.setVisibility(View.GONE);
            videoParent.setPadding(0, 0, 0, 0);
            fragmentContainer.setPadding(0, 0, 0, 0);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoPlayer.changeScreenMode(AliyunScreenMode.Small, false);
            }
            // A finished video clears its saved position, so the next play starts from the
            // beginning.
            savePlayPosition(recipeId, 0);
        });
        videoPlayer.setOnFirstFrameStartListener(() -> {
            if (getPlayPosition(recipeId) > 0) {
                // Resumes at the saved position rounded down to 10 seconds; e.g. 73500ms seeks to
                // 70000ms.
                videoPlayer.seekTo((getPlayPosition(recipeId) / 10000) * 10000);
            }
            videoPlayer.setVisibility(View.VISIBLE);
        });
        videoPlayer.setOnPlayStateBtnClickListener(playState -> {
            // Play state 3 from the player button records the position at that moment.
            if (playState == 3) {
                recordPlayProgress();
            }
        });
        videoPlayer.setOnTipStoplickListener(() -> {
            videoParent.setVisibility(View.GONE);
            videoParent.setPadding(0, 0, 0, 0);
            fragmentContainer.setPadding(0, 0, 0, 0);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                videoPlayer.changeScreenMode(AliyunScreenMode.Small, false);
            }
        });
    }

    private void recordPlayProgress() {
        if (videoPlayer == null) return;

        // The last 5 seconds count as finished: with a 60000ms duration, 56000ms is stored as 0,
        // which clears the entry.
        if (videoPlayer.getMediaInfo() != null && ((videoPlayer.getCurrentPosition() + 5000) > videoPlayer.getMediaInfo().getDuration())) {
            savePlayPosition(recipeId, 0);
        } else {
            savePlayPosition(recipeId, videoPlayer.getCurrentPosition());
        }
    }

    private static int getPlayPosition(String id) {
        // 0 when nothing is stored, which the first-frame listener treats as "start from the
        // beginning".
        return playPositions == null || !playPositions.containsKey(id) ? 0 : playPositions.get(id);
    }

    private static void savePlayPosition(String id, int position) {
        // Empty ids are ignored, which also covers the null recipeId during a page switch.
        if (StringUtils.isEmpty(id)) return;
        if (playPositions == null) playPositions = new HashMap<>();

        // Positions under 10 seconds are not kept, and an older entry is removed, so short watches
        // restart from the beginning.
        if (position < 10000) {
            if (playPositions.containsKey(id)) playPositions.remove(id);
        } else {
            playPositions.put(id, position);
        }
    }

    /**
     * Public and static so callers elsewhere can drop all saved positions at once.
     */
    public static void clearPlayPositions() {
        if (playPositions != null) {
            playPositions.clear();
            playPositions = null;
        }
    }

    /**
     * Scrolls the pager so a screen y, the comment title's or the given x, sits just below the
     * title bar. With a 132px bar plus a 72px status bar (204px), a target at 900 scrolls by 696.
     */
    private void scrollToCommentArea(boolean isUseView, int x) {
        // Values under 10 mean the bar height has not been computed yet.
        if (titleBarHeight < 10) {
            titleBarHeight = MscTools.dpToPx(activity, 44) + getStatusBarHeight();
        }
        int y;
        if (isUseView) {
            int[] commentTitleLoc = new int[2];
            allCommentTitle.getLocationOnScreen(commentTitleLoc);
            y = commentTitleLoc[1] - titleBarHeight;
        } else {
            y = x - titleBarHeight;
        }
        if (y == 0) return;
        scrollPage.scrollBy(0, y);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a loaded recipe with a video reacts to rotation.
        if (detailBean == null || !detailBean.hasVideo()) return;
        initVideoPlayer();
        if (videoPlayer == null) return;

        // Portrait restores the 16:9 height and status-bar padding and leaves fullscreen through
        // message 5; landscape uses screenWidth as the height, drops the padding and enters
        // fullscreen through message 6.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoPlayer.getLayoutParams().height = screenWidth * 9 / 16;
            videoPlayer.requestLayout();
            videoParent.setPadding(0, getStatusBarHeight(), 0, 0);
            handler.sendEmptyMessage(5);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            videoPlayer.getLayoutParams().height = screenWidth;
            videoPlayer.requestLayout();
            videoParent.setPadding(0, 0, 0, 0);
            handler.sendEmptyMessage(6);
        }
    }

    /**
     * Shows a loading indicator, then needs both "aliyunvid" and "playauth" in the reply; if
     * either is missing the same error toast path as a network failure runs.
     */
    private void requestVideoAuth() {
        showLoading();
        HashMap<String, Object> params = new HashMap<>();
        params.put("id", detailBean.id);
        MscHttp.request(activity, "recipe_getPlayVideoVid", params, new ResponseCallback() {

            @Override
            public void onSuccess(String response) {
                hideProgress();
                JSONObject object = JSON.parseObject(response);
                if (object != null) {
                    String vid = object.getString("aliyunvid");
                    String playAuth = object.getString("playauth");
                    if (!StringUtils.isEmpty(vid) && !StringUtils.isEmpty(playAuth)) {
                        playVideo(vid, playAuth);
                        return;
                    }
                }
                onFailure("获取视频信息失败！", 0);
            }

            @Override
            public void onFailure(String msg, int statusCode) {
                hideProgress();
                ToastUtil.showToast(activity, msg);
            }
        });
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Taps are ignored until the recipe has loaded.
        if (detailBean == null) return;
        
        switch (v.getId()) {
            // The "more comments" entry falls through and opens the same comment list as the
            // bottom bar button.
            case R.id.activity_recipe_detail_more_comment:
                
            case R.id.activity_recipe_detail_bottom_comment_lay:
            	
                CommentListActivity.start(activity, detailBean.subject, "recipeid", recipeId, detailBean.uid);
            	break;
            	
            case R.id.activity_recipe_detail_bottom_collection_lay:
                
                // The selected state of the collection button is the local record of whether this
                // recipe is favorited. Callbacks for another recipe are ignored; otherwise the
                // state flips, collectionDelta moves by one and counts reload through message 3.
                if (collectionLayout.isSelected()) {

                    RecipeFavoriteHelper.unfavRecipe(activity, recipeId, null, new ActionCallback() {
                        @Override
                        public boolean onSuccess(String id) {
                            if (!recipeId.equals(id)) return false;
                            collectionLayout.setSelected(false);
                            collectionDelta--;
                            handler.sendEmptyMessage(3);
                            return super.onComplete();
                        }
                    });
                
                } else {
                    RecipeFavoriteHelper.favRecipe(activity, recipeId, new ActionCallback() {
                        @Override
                        public boolean onSuccess(String id) {

                            if (!recipeId.equals(id)) return false;
                            collectionLayout.setSelected(true);
                            collectionDelta++;
                            handler.sendEmptyMessage(3);
                            return super.onComplete();
                        }
                    });
                }
                break;
                
            case R.id.activity_recipe_detail_bottom_zan_lay:
                
                // A second tap while a request is pending is ignored. Success is checked against
                // the current recipe and adds to collectionDelta; cancel, error and success each
                // clear the flag.
                if (zanPending) return;
                if (detailBean == null) return;
                zanPending = true;
                RecipeFavoriteHelper.collectRecipeToMenuWithFlag(activity, recipeId, true, detailBean.getFirstTagName(), false, new ActionCallback() {
                    @Override
                    public boolean onCancel() {
                        zanPending = false;
                        return super.onCancel();
                    }

                    @Override
                    public boolean onError() {
                        zanPending = false;
                        return super.onError();
                    }

                    @Override
                    public boolean onSuccess(String recipeId) {
                        if (!RecipeDetailsActivity.this.recipeId.equals(recipeId)) return false;
                        collectionDelta++;
                        zanPending = false;
                        return false;
                    }
                });
                break;
                
            case R.id.activity_recipe_detail_bottom_share_lay:
                
                showShareMenu();
                break;

            case R.id.activity_recipe_detail_bottom_floating_img:
            case R.id.activity_recipe_detail_bottom_floating_text:
                
                // Logged-in users open the comment screen, with the image picker flag set when the
                // image button was tapped; others get the login screen when it is allowed.
                if (UserSession.isLoggedIn()) {
                    
                    CommentActivity.start(activity, "recipeid", recipeId, detailBean.uid, "", "", "", "", "", v.getId() == R.id.activity_recipe_detail_bottom_floating_img);
                }else {

                    LoginActivityWithVerificationCode.startIfAllowed(activity);
                }
                break;
                
            default:
                break;
        
        }

    }
}
