/*
 * Base activity that hosts subclass layouts inside a shared shell layout offering a banner, a
 * shimmering skeleton placeholder, a progress overlay and a reload/empty panel. onCreate inflates
 * the shell through the superclass, and the overridden setContentView methods then drop subclass
 * layouts into its content container, so subclasses must call setContentView after super.onCreate.
 * Touch dispatch swallows an ACTION_DOWN that arrives too soon after the last accepted one. Push
 * hooks, recent-id tracking and request cancellation run only when MscApp.needsAgreement() is
 * false, and finish() may launch MainActivity first depending on a stored push state.
 */
package com.valdadex.android.base;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.jallafen.tianxiameishi.android.R;
import com.lzy.okgo.OkGo;
import com.valdadex.android.activity.MainActivity;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.activity.WelcomeActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.util.RecentIds;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StatusBarHelper;
import com.valdadex.android.util.StatusBarUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.shimmer.ShimmerConfig;
import com.valdadex.android.view.shimmer.ShimmerFrameLayout;
import com.umeng.message.PushAgent;

public abstract class MscBaseActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Creation time, set only in RecipeDetailsActivity instances and used as their key in
     * RecentIds; it stays 0 elsewhere, so onDestroy skips the removal.
     */
    protected long startTime;
    /**
     * Cached pixel sizes where 0 means not read yet, so a resource that reports 0 is read again on
     * every call.
     */
    private int navigationBarHeight;
    private int statusBarHeight;

    private View progressLayout;
    private TextView progressText;

    /**
     * Time in ms of the last accepted ACTION_DOWN; swallowed touches leave it unchanged.
     */
    private long lastTouchTime;
    /**
     * One-shot flag set by skipNextTouchCheck; the next down event bypasses the repeat check and
     * the flag resets.
     */
    private boolean skipTouch = false;
    private View rootView;
    private TextView bannerTitle;

    /**
     * Container inside the shell into which both setContentView overrides place subclass content.
     */
    protected ViewGroup contentView;

    private View defParent;
    private ShimmerFrameLayout defShimmer;

    private View reloadView;
    private TextView reloadText;
    private TextView reloadButton;

    public int screenWidth;
    public int screenHeight;

    /**
     * Self reference set in onCreate and cleared in onDestroy; startActivityForResult treats null
     * as a dead activity.
     */
    public MscBaseActivity activity;
    public boolean finished = false;

    /**
     * Skeleton layouts for showDefView; RecipeDetail and PaiDetail have no case of their own and
     * get the recipe-detail skeleton.
     */
    public enum BaseDefView{
        RecipeDetail,
        PaiDetail,
        list_smallpic,
        list_bigpic,
        list_timeline,
        list_pai,
        mofangDetail,
        collectDetail
    }

    /**
     * Must run after the shell layout is set, since every lookup targets views inside it; the
     * skeleton shimmer uses base alpha 1 and highlight alpha 0.5.
     */
    private void initViews() {
        this.setupStatusBar();
        this.contentView = findViewById(R.id.base_content);

        this.defParent = findViewById(R.id.base_def_parent);
        this.defShimmer = findViewById(R.id.base_def_shimmer);
        ShimmerConfig.Builder<ShimmerConfig.AlphaBuilder> builder = new ShimmerConfig.AlphaBuilder();
        builder.setBaseAlpha(1.0f);
        builder.setHighlightAlpha(0.5f);
        this.defShimmer.setShimmer(builder.build());

        this.progressLayout = findViewById(R.id.base_progressbar_lay);
        this.progressText = findViewById(R.id.base_progressbar_text);
        this.reloadView = findViewById(R.id.base_reload);
        this.reloadText = findViewById(R.id.base_reload_text);
        this.reloadButton = findViewById(R.id.base_reload_button);
    }

    private void initScreenSize() {
        WindowManager windowManager = this.getWindowManager();
        Point point = new Point();
        windowManager.getDefaultDisplay().getSize(point);
        this.screenHeight = point.y;
        this.screenWidth = point.x;
    }

    // Swallows a touch that comes within 300 ms of the previous one, unless a skip was requested.
    private boolean isRepeatTouch() {
        if(this.skipTouch) {
            this.skipTouch = false;
            return false;
        }

        long now = System.currentTimeMillis();
        // Example: last accepted at 1000 ms, a new down at 1250 ms gives 1000 > 950, so it is
        // swallowed; at 1400 ms it passes and becomes the new reference.
        if(this.lastTouchTime > (now - 300)) {
            return true;
        }

        this.lastTouchTime = now;
        return false;
    }

    protected void hideDefView() {
        this.defShimmer.stopShimmer();
        this.defParent.setVisibility(View.GONE);
    }

    protected void setRootBackground(int color) {
        this.rootView.setBackgroundColor(color);
    }

    protected void setupPager(ViewPager pager) {
    }

    protected void showReload(View.OnClickListener listener) {
        this.showError(null, null, listener);
    }

    protected void showDefView(BaseDefView type) {
        this.showDefView(type, 0);
    }

    protected void showDefView(BaseDefView type, int paddingTop) {
        this.defParent.setPadding(0, paddingTop, 0, 0);
        // The skeleton is inflated only once; while the shimmer already has children the type
        // argument is ignored and the earlier skeleton is shown again.
        if(this.defShimmer.getChildCount() == 0) {
            int layoutId = R.layout.lay_def_recipedetail;
            switch(type) {
                default: {
                    layoutId = R.layout.lay_def_recipedetail;
                    break;
                }
                case list_smallpic: {
                    layoutId = R.layout.lay_def_list_smallpic;
                    break;
                }
                case list_bigpic: {
                    layoutId = R.layout.lay_def_list_bigpic;
                    break;
                }
                case list_timeline: {
                    layoutId = R.layout.lay_def_timeline;
                    break;
                }
                case list_pai: {
                    layoutId = R.layout.lay_def_list_pai;
                    break;
                }
                case mofangDetail: {
                    layoutId = R.layout.lay_def_mofangdetail;
                    break;
                }
                case collectDetail: {
                    layoutId = R.layout.lay_def_detail_collect;
                }
            }

            LayoutInflater.from(this).inflate(layoutId, this.defShimmer);
        }

        this.defParent.setVisibility(View.VISIBLE);
        this.defShimmer.showShimmer(true);
    }

    public void showProgress(String text) {
        // Null or empty text hides the label, leaving only the progress indicator.
        if(StringUtils.isEmpty(text)) {
            this.progressText.setText("");
            this.progressText.setVisibility(View.GONE);
        }
        else {
            this.progressText.setText(text);
            this.progressText.setVisibility(View.VISIBLE);
        }

        this.progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Hides progress and skeleton first so only the reload panel shows; null or empty strings fall
     * back to the default message and button text.
     */
    protected void showError(String errorMessage, String errorButton, View.OnClickListener listener) {
        this.hideProgress();
        this.hideDefView();
        if(StringUtils.isEmpty(errorMessage)) {
            errorMessage = "网络超时，加载失败了";
        }

        this.reloadText.setText(errorMessage);
        if(StringUtils.isEmpty(errorButton)) {
            errorButton = "点击重试";
        }

        this.reloadButton.setText(errorButton);
        this.reloadView.setVisibility(View.VISIBLE);
        // A click hides the panel before calling the listener, so a listener whose retry fails can
        // call showError again to bring it back.
        this.reloadButton.setOnClickListener(view -> {
			reloadView.setVisibility(View.GONE);
			listener.onClick(view);
        });
    }

    /**
     * The banner is wired only on the first call, while bannerTitle is still null; longClickToHome
     * has effect only then, and later calls just change the text.
     */
    protected void setBannerTitle(String title, boolean longClickToHome) {
        if(this.bannerTitle == null) {
            this.findViewById(R.id.base_banner).setVisibility(View.VISIBLE);
            this.findViewById(R.id.base_banner_back).setOnClickListener(v -> finish());
            if(longClickToHome) {
                setBackLongClick(this.findViewById(R.id.base_banner_back));
            }

            this.bannerTitle = findViewById(R.id.base_banner_title);
        }

        if(title == null) {
            title = "";
        }

        this.bannerTitle.setText(title);
    }

    protected void showEmpty(boolean isFullScreen) {
        this.showEmptyView(isFullScreen, null, null, null);
    }

    /**
     * When not full screen, the root gets top padding equal to the status bar height. Banner
     * extras and title are hidden, then setBannerTitle(null) makes sure the banner and back button
     * are set up with empty text. Without a listener the button finishes the activity.
     */
    protected void showEmptyView(boolean isFullScreen, String message, String buttonText, View.OnClickListener listener) {
        this.hideProgress();
        if(!isFullScreen) {
            this.rootView.setPadding(0, this.getStatusBarHeight(), 0, 0);
        }

        this.findViewById(R.id.base_banner_rightmenu).setVisibility(View.GONE);
        this.findViewById(R.id.base_banner_righttext).setVisibility(View.GONE);
        this.findViewById(R.id.base_banner_lefttext).setVisibility(View.GONE);
        this.findViewById(R.id.base_banner_title).setVisibility(View.GONE);
        this.setBannerTitle(null);
        if(StringUtils.isEmpty(message)) {
            this.reloadText.setText("这个页面被人偷吃了");
        }
        else {
            this.reloadText.setText(message);
        }

        if(StringUtils.isEmpty(buttonText)) {
            this.reloadButton.setText("点击返回");
        }
        else {
            this.reloadButton.setText(buttonText);
        }

        TextView button = this.reloadButton;
        if(listener == null) {
            button.setOnClickListener(view -> finish());
        }
        else {
            button.setOnClickListener(listener);
        }

        this.reloadView.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        this.progressLayout.setVisibility(View.GONE);
    }

    protected void setBannerTitle(String title) {
        this.setBannerTitle(title, true);
    }

    public void showLoading() {
        this.showProgress(null);
    }

    protected void showEmpty() {
        this.showEmpty(true);
    }

    protected void setBackLongClick(View backView) {
        // Returning true consumes the long press, so the back view's normal click does not also
        // fire after it.
        backView.setOnLongClickListener(v -> {
            Intent intent = new Intent(MscBaseActivity.this, MainActivity.class);
            intent.putExtra("to_home_page", "recipe_recomment");
            startActivity(intent);
            finish();
            return true;
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN goes through the repeat check, so moves and ups of an accepted
        // gesture are never filtered here.
        if(event.getAction() == MotionEvent.ACTION_DOWN && this.isRepeatTouch()) {
            return true;
        }

        // An IllegalArgumentException from normal dispatch is printed and the event is reported as
        // handled instead of propagating.
        try {
            return super.dispatchTouchEvent(event);
        } catch(IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Lets the next ACTION_DOWN through even if it falls within the 300 ms window.
     */
    protected void skipNextTouchCheck() {
        this.skipTouch = true;
    }

    public int getNavigationBarHeight() {
        // Looks up the platform dimen by name and caches its pixel size.
        if(this.navigationBarHeight <= 0) {
            Resources resources = this.getResources();
            this.navigationBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("navigation_bar_height", "dimen", "android"));
        }

        return this.navigationBarHeight;
    }

    @Override
    public void finish() {
        // Skipped while agreement is pending and for the welcome activity. A stored push state of
        // 1 for this class name is saved back as 0 with an empty string, and MainActivity is
        // started before this activity finishes.
        if(!MscApp.needsAgreement() && !this.getClass().getSimpleName().equals(WelcomeActivity.class.getSimpleName())) {
            int state = SharedPrefs.getInstance().getJpushStateFor(this.getApplicationContext(), this.getClass().getSimpleName());
            if(state == 1) {
                SharedPrefs.getInstance().saveJpushState(this.getApplicationContext(), 0, "");
                Intent intent = new Intent(this, MainActivity.class);
                this.startActivity(intent);
            }
        }

        super.finish();
        // Set here as well as in onDestroy, so startActivityForResult refuses new launches as soon
        // as finishing begins.
        this.finished = true;
    }

    public int getStatusBarHeight() {
        if(this.statusBarHeight <= 0) {
            Resources resources = this.getResources();
            this.statusBarHeight = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
        }

        return this.statusBarHeight;
    }

    protected TextView getBannerTitleView() {
        return this.bannerTitle;
    }

    public View getRootView() {
        return this.rootView;
    }

    /**
     * Subclasses return false to skip fitting system windows and, below API 23, to get a
     * translucent status bar.
     */
    protected boolean useImmersive() {
        return true;
    }

    public void setupStatusBar() {
        // Below API 23 the StatusBarUtil style is applied; from API 23 the helper makes the status
        // bar translucent and asks for dark status text, applying a fixed status bar color when
        // that request reports failure.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            StatusBarUtil.applyStatusBarStyle(this.activity);
            if(!this.useImmersive() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
        else {
            if(this.useImmersive()) {
                StatusBarHelper.setFitsSystemWindows(this, true);
            }

            StatusBarHelper.setTranslucentStatus(this);
            if(!StatusBarHelper.setStatusBarDarkTheme(this, true)) {
                StatusBarHelper.setStatusBarColor(this, 855638016);
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls the superclass version because the override below inflates into contentView, which
        // is still null here.
        super.setContentView(R.layout.activity_base);
        // Order matters: the shell must exist before the view lookups, and setupStatusBar, called
        // from initViews, passes this.activity below API 23.
        this.rootView = findViewById(R.id.base_rootview);
        this.activity = this;
        this.initScreenSize();
        this.initViews();
        // While agreement is pending, push start and recent-id tracking are skipped.
        if(MscApp.needsAgreement()) {
            return;
        }

        PushAgent.getInstance(this).onAppStart();
        // Detail screens register their start time in RecentIds; creating any other activity
        // clears the list.
        if(this instanceof RecipeDetailsActivity) {
            this.startTime = System.currentTimeMillis();
            RecentIds.addRecent(this.startTime);
            return;
        }

        RecentIds.clearRecent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finished = true;
        // Cleared so later startActivityForResult calls are ignored.
        this.activity = null;
        if(MscApp.needsAgreement()) {
            return;
        }

        if(this.startTime > 0) {
            RecentIds.removeRecent(this.startTime);
        }

        // Cancels OkGo requests tagged with this activity so their callbacks are not delivered
        // after destruction.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(MscApp.needsAgreement()) {
            return;
        }

        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(MscApp.needsAgreement()) {
            return;
        }

        JPushInterface.onResume(this);
    }

    @Override
    public void setContentView(int layoutResId) {
        // Subclass layouts are added into contentView rather than replacing the shell, so banner,
        // skeleton and overlays remain.
        LayoutInflater.from(this).inflate(layoutResId, this.contentView);
    }

    @Override
    public void setContentView(View view) {
        this.contentView.addView(view);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Launches are dropped once finish() or onDestroy has run.
        if(this.finished || this.activity == null) {
            return;
        }

        super.startActivityForResult(intent, requestCode);
    }
}
