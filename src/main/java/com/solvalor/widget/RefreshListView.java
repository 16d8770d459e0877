/*
 * Drives a paged ListView: a hidden header row that a downward pull past its height turns into a
 * page-1 request, and a footer that requests page + 1 once the last row comes into view. The
 * screen answers each request by reporting the row count through setListCount or one of its
 * aliases, or a failure through loadFailed and its aliases. The fields page, loadingPage,
 * refreshing and footerState carry the state between those calls. A page shorter than pageSize
 * puts the footer in its no-more state, which stops automatic loading. Touch handling also routes
 * taps, double taps and long presses to optional listeners and can show a delete popup.
 */
package com.solvalor.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A paged list: a pull-down header that asks its listener for page 1, and a footer
 * that asks for the next page when the last row shows. The screen loads the page and reports what
 * came back through setListCount / setPageResult (several names, one meaning); a page shorter than
 * the page size ends paging.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    /** Pull and load-more callbacks; page counts from 1. */
    public interface OnRefreshListener {
        /**
         * Called from startRefresh with page 1, only after isRefreshLocked and the package-level
         * RefreshListener's interceptRefresh have both returned false.
         */
        void onRefresh(int page, int pageSize);

        /**
         * Called from loadMore with page + 1, right after onScrollToPage has received the same
         * number.
         */
        void onLoadMore(int page, int pageSize);

        default void onItemPress(int position) {
        }

        default boolean hasMore() {
            return false;
        }

        /**
         * Read when the footer enters its loading state; true hides the progress bar and leaves
         * the footer text empty.
         */
        default boolean isCustomLoading() {
            return false;
        }

        /**
         * Receives firstVisibleItem from every onScroll, so the pull header counts as position 0.
         */
        default void onScrollPosition(int position) {
        }

        /** true: the list asks for no next page now. */
        default boolean interceptLoadMore() {
            return false;
        }

        /** true: a pull does not refresh now. */
        default boolean isRefreshLocked() {
            return false;
        }

        default void onScrollToPage(int page) {
        }

        /**
         * Given the adapter count minus header and footer views after each setListCount.
         */
        default void onListCountChanged(int count) {
        }

        /** A data row was double-tapped (with setDoubleClick on and no OnItemDoubleClickListener). */
        default void onDoubleClick(int position) {
        }
    }

    /** The same callbacks, as some screens name them. */
    public interface RefreshListener extends OnRefreshListener {
        /**
         * Passes onRefresh on to refreshing, so an implementer may override either name.
         */
        default void onRefresh(int page, int pageSize) {
            refreshing(page, pageSize);
        }

        default void onLoadMore(int page, int pageSize) {
            more(page, pageSize);
        }

        default void refreshing(int page, int pageSize) {
        }

        default void more(int page, int pageSize) {
        }

        default boolean notmore_broken_refresh() {
            return false;
        }

        /**
         * Passes onDoubleClick on to doubleClick; onDoubleTap calls it only when no
         * OnItemDoubleClickListener is set.
         */
        default void onDoubleClick(int position) {
            doubleClick(position);
        }

        default void doubleClick(int position) {
        }
    }

    /** Tap (onItemClick) and double tap or long press (onItemLongClick) on a data row. */
    public interface OnItemDoubleClickListener {
        /**
         * Receives the data position (headers excluded) of a confirmed single tap; while this
         * listener is set, the list performs no item click of its own.
         */
        void onItemClick(int position);

        /**
         * Receives double taps, and also long presses when setDoubleClick is on and no delete
         * popup is set up.
         */
        boolean onItemLongClick(int position);
    }

    public interface OnListViewScrollListener {
        default void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

        default void onScrollStateChanged(int scrollState) {
        }
    }

    public interface OnRefreshTouchListener {
        void onListTouch(MotionEvent event);
    }

    /** The same listener, as some screens name it. */
    public interface OnListTouchListener extends OnRefreshTouchListener {
    }

    public interface OnViewShowCallback {
        void onViewShow(AdapterView<?> parent, int position);
    }

    public interface ScrollChangedListener {
        void onScrolled(int l, int t, int oldl, int oldt);
    }

    /**
     * FOOTER_IDLE is the only state from which reaching the end of the list starts a load, and
     * FOOTER_FAILED the only one in which a footer click retries.
     */
    private static final int FOOTER_IDLE = 0, FOOTER_LOADING = 1, FOOTER_NO_MORE = 2, FOOTER_FAILED = 3,
            FOOTER_MESSAGE = 4;

    private LinearLayout headerView;
    private TextView headerText;
    /**
     * Height in px of the header text row (50dp): a top padding of minus this hides the row, and a
     * pull must reach it to refresh.
     */
    private int headerHeight;
    private LinearLayout footerView;
    private ProgressBar footerProgress;
    private TextView footerText;
    /**
     * footerHidden keeps the footer in the list with no visible text or progress; headerAdded and
     * footerAdded record whether removeHeader or removeFooter has taken those views out.
     */
    private boolean headerAdded, footerAdded, footerHidden;

    private OnRefreshListener refreshListener;
    private OnItemDoubleClickListener doubleClickListener;
    private OnListViewScrollListener scrollListener;
    private OnRefreshTouchListener touchListener;
    private OnViewShowCallback viewShowCallback;
    private ScrollChangedListener scrollChangedListener;
    private GestureDetector gestureDetector;

    private boolean pullEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean scrollAble = true;
    private boolean doubleClick;
    /**
     * A reported page shorter than this ends paging; it is also passed with every request.
     */
    private int pageSize = 20;
    /**
     * Last page reported as loaded; 0 until the first setListCount, and onScroll asks for no next
     * page while it is 0.
     */
    private int page;
    /**
     * Page number requested by the pending loadMore, or 0 when no next page is pending (a refresh
     * resets it to 0).
     */
    private int loadingPage;
    private boolean refreshing;
    private int footerState = FOOTER_IDLE;
    /**
     * Y at which the current pull started, or -1 while the list is not at its top.
     */
    private float downY = -1;
    private float tapX, tapY;
    private int touchSlop;
    /**
     * Set once a move drags the header down, so up or cancel knows to settle the header and the
     * gesture is not treated as a tap.
     */
    private boolean pulling;
    private View headerSpacer;

    private View scrollTopView;
    private boolean hasScrollToTop;
    private boolean scrollToTopByPx;
    private long adViewId;

    private boolean hasDeletePop;
    private View popView;
    private PopupWindow deletePop;
    private int deletePosition = -1;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public static RefreshListView create(Context context) {
        RefreshListView listView = new RefreshListView(context);
        listView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return listView;
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private void init(Context context) {
        headerHeight = dp(50);
        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setGravity(Gravity.CENTER_HORIZONTAL);
        headerText = new TextView(context);
        headerText.setTextColor(Color.GRAY);
        headerText.setGravity(Gravity.CENTER);
        headerText.setText("下拉刷新");
        // The text row is exactly headerHeight tall, so a top padding of -headerHeight shifts it
        // fully out of view.
        headerView.addView(headerText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, headerHeight));
        headerSpacer = new View(context);
        // Zero-height spacer under the text row; set_header_top_empty_view_height sizes it.
        headerView.addView(headerSpacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerView.setPadding(0, -headerHeight, 0, 0);
        // Added as not selectable, so a touch on the header yields no item click.
        addHeaderView(headerView, null, false);
        headerAdded = true;

        footerView = new LinearLayout(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinimumHeight(dp(44));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerText = new TextView(context);
        footerText.setTextColor(Color.GRAY);
        footerText.setPadding(dp(8), 0, 0, 0);
        footerView.addView(footerProgress);
        footerView.addView(footerText);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a failed next-page load is retried by a tap; other footer states ignore
                // clicks.
                if (footerState == FOOTER_FAILED) loadMore();
            }
        });
        addFooterView(footerView, null, false);
        footerAdded = true;
        setFooter(FOOTER_IDLE, null);

        // The list is its own scroll listener for auto-loading and the scroll-to-top button;
        // screens get scroll events through setOnListViewScrollListener.
        super.setOnScrollListener(this);
        // Largest finger travel still counted as a tap in onTouchEvent.
        touchSlop = android.view.ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                int p = dataPosition(e);
                if (p < 0) return false;
                if (doubleClickListener != null) {
                    doubleClickListener.onItemClick(p);
                } else {
                    // The data index is turned back into a list position by adding the header
                    // count, so performItemClick still reaches a plain OnItemClickListener.
                    int position = p + getHeaderViewsCount();
                    View row = getChildAt(position - getFirstVisiblePosition());
                    performItemClick(row, position, getItemIdAtPosition(position));
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int p = dataPosition(e);
                if (p < 0) return false;
                if (doubleClickListener != null) doubleClickListener.onItemLongClick(p);
                else if (refreshListener != null) refreshListener.onDoubleClick(p);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                int p = dataPosition(e);
                if (p < 0) return;
                // Long-press order: delete popup when one is set up, then onItemLongClick when
                // setDoubleClick is on, otherwise onItemPress.
                if (hasDeletePop && popView != null) {
                    showDeletePop(p, e);
                } else if (doubleClick && doubleClickListener != null) {
                    doubleClickListener.onItemLongClick(p);
                } else if (refreshListener != null) {
                    refreshListener.onItemPress(p);
                }
            }
        });
    }

    /**
     * Maps a touch to a data index with header rows removed, or -1. Example with 1 header, 10 data
     * rows and 1 footer: the adapter count is 12 and count is 10, so list position 3 gives 2 and
     * the footer at position 11 gives 10, which is rejected.
     */
    private int dataPosition(MotionEvent e) {
        int p = pointToPosition((int) e.getX(), (int) e.getY());
        if (p == INVALID_POSITION) return -1;
        p -= getHeaderViewsCount();
        ListAdapter adapter = getAdapter();
        int count = adapter == null ? 0 : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount();
        return p >= 0 && p < count ? p : -1;
    }

    private void setFooter(int state, String message) {
        footerState = state;
        // While footerHidden is set, text and progress both stay gone whatever the state.
        footerProgress.setVisibility(state == FOOTER_LOADING && !footerHidden ? VISIBLE : GONE);
        footerText.setVisibility(footerHidden ? GONE : VISIBLE);
        switch (state) {
            case FOOTER_LOADING:
                boolean custom = refreshListener != null && refreshListener.isCustomLoading();
                if (custom) footerProgress.setVisibility(GONE);
                footerText.setText(custom ? "" : "加载中...");
                break;
            case FOOTER_NO_MORE:
                // The no-more text shows only past page 1, so a single short first page leaves the
                // footer blank.
                footerText.setText(page > 1 ? "没有更多了" : "");
                break;
            case FOOTER_FAILED:
                footerText.setText("加载失败，点击重试");
                break;
            case FOOTER_MESSAGE:
                footerText.setText(message);
                break;
            default:
                footerText.setText("");
        }
    }

    private void setHeaderPadding(int top) {
        headerView.setPadding(0, top, 0, 0);
    }

    /** Starts a pull refresh: page 1 is asked of the listener. */
    private void startRefresh() {
        // No listener or a locked one gets no request; the header is folded back so a pull does
        // not stay half open.
        if (refreshListener == null || refreshListener.isRefreshLocked()) {
            setHeaderPadding(-headerHeight);
            return;
        }
        if (refreshListener instanceof com.solvalor.widget.RefreshListener
                && ((com.solvalor.widget.RefreshListener) refreshListener).interceptRefresh()) {
            setHeaderPadding(-headerHeight);
            return;
        }
        // Marks a refresh in flight: loadingPage 0 makes the next setListCount count as page 1,
        // and refreshing blocks loadMore and new pulls until endRefresh.
        refreshing = true;
        loadingPage = 0;
        headerText.setText("正在刷新...");
        setHeaderPadding(0);
        notifyState(1);
        refreshListener.onRefresh(1, pageSize);
    }

    private void loadMore() {
        // No next page while a refresh or another next-page load is pending, or after loading was
        // disabled.
        if (refreshListener == null || !loadMoreEnabled || refreshing || footerState == FOOTER_LOADING) return;
        if (refreshListener.interceptLoadMore()) return;
        if (refreshListener instanceof com.solvalor.widget.RefreshListener
                && !((com.solvalor.widget.RefreshListener) refreshListener).hasMoreData()) return;
        // Example: with page 2 loaded, loadingPage becomes 3 and the footer goes to loading, which
        // keeps onScroll from asking again.
        loadingPage = page + 1;
        setFooter(FOOTER_LOADING, null);
        notifyState(2);
        refreshListener.onScrollToPage(loadingPage);
        refreshListener.onLoadMore(loadingPage, pageSize);
    }

    /**
     * Reports 1 when a refresh starts, 2 when a next-page load starts and 0 when either ends; only
     * a listener that is also the package-level RefreshListener receives it.
     */
    private void notifyState(int state) {
        if (refreshListener instanceof com.solvalor.widget.RefreshListener) {
            ((com.solvalor.widget.RefreshListener) refreshListener).onStateChanged(state);
        }
    }

    private void endRefresh() {
        refreshing = false;
        headerText.setText("下拉刷新");
        setHeaderPadding(-headerHeight);
    }

    /** A page came back with count rows. */
    public void setListCount(int count) {
        // A result arriving while the footer shows loading and a next page was requested counts as
        // that page; any other result counts as page 1. Example: loadingPage 3 gives page 3; after
        // startRefresh, loadingPage 0 gives page 1.
        page = footerState == FOOTER_LOADING && loadingPage > 0 ? loadingPage : 1;
        loadingPage = 0;
        endRefresh();
        notifyState(0);
        // Example with pageSize 20: 20 rows keep the footer idle so reaching the end loads page +
        // 1; 7 rows switch it to no-more.
        setFooter(count < pageSize ? FOOTER_NO_MORE : FOOTER_IDLE, null);
        if (refreshListener != null) {
            ListAdapter adapter = getAdapter();
            refreshListener.onListCountChanged(adapter == null ? 0
                    : adapter.getCount() - getHeaderViewsCount() - getFooterViewsCount());
        }
    }

    /** A page came back with count rows; an empty page with a message shows the message instead. */
    public void setPageResult(int count, String message) {
        setListCount(count);
        // Runs after setListCount so the message replaces the no-more footer that an empty page
        // has just produced.
        if (count == 0 && message != null) setFooter(FOOTER_MESSAGE, message);
    }

    public void setPageResultSuccess(int count, String message) {
        setPageResult(count, message);
    }

    public void setFooterStatus(int count, String message) {
        setPageResult(count, message);
    }

    public void setFooterMessage(int count, String message) {
        setPageResult(count, message);
    }

    public void showStatus(int count, String message) {
        setPageResult(count, message);
    }

    /** The last load failed: a pull is ended, a next page can be tried again from the footer. */
    public void loadFailed() {
        // Taken before the footer is reset below, since it decides between the retry footer and an
        // idle one.
        boolean wasLoadingMore = footerState == FOOTER_LOADING;
        loadingPage = 0;
        endRefresh();
        notifyState(0);
        if (refreshListener instanceof com.solvalor.widget.RefreshListener) {
            ((com.solvalor.widget.RefreshListener) refreshListener).onLoadFailed(0);
        }
        // a message the screen has just put in the footer stays, and asks for no next page
        if (wasLoadingMore || (footerState != FOOTER_MESSAGE && footerState != FOOTER_NO_MORE))
            setFooter(wasLoadingMore ? FOOTER_FAILED : FOOTER_IDLE, null);
    }

    public void onLoadFailed() {
        loadFailed();
    }

    public void loadMoreFailed() {
        loadFailed();
    }

    public void onLoadMoreFailed() {
        loadFailed();
    }

    public void onRefreshFailed() {
        loadFailed();
    }

    public void refreshComplete() {
        endRefresh();
        notifyState(0);
        // Only a pending loading footer returns to idle; a no-more or message footer stays, and
        // page is left as it was.
        if (footerState == FOOTER_LOADING) setFooter(FOOTER_IDLE, null);
    }

    public void stopRefresh() {
        refreshComplete();
    }

    public void stopLoading() {
        refreshComplete();
    }

    /**
     * Keeps page, so automatic loading continues from it when it is above 0.
     */
    public void resetLoadState() {
        loadingPage = 0;
        endRefresh();
        setFooter(FOOTER_IDLE, null);
    }

    public void resetPage() {
        // Page 0 stops onScroll from loading until the next setListCount.
        page = 0;
        resetLoadState();
    }

    public void hideAllLoadedTip() {
        if (footerState == FOOTER_NO_MORE) footerText.setText("");
    }

    public void showNoMoreData() {
        loadingPage = 0;
        endRefresh();
        setFooter(FOOTER_NO_MORE, null);
        // Overrides the blank text setFooter gives on page 1, so the no-more text shows on any
        // page.
        footerText.setText("没有更多了");
    }

    public void showLoadingFooter() {
        setFooter(FOOTER_LOADING, null);
    }

    public void setPagerSize(int size) {
        // Sizes of 0 or less are ignored.
        if (size > 0) pageSize = size;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnRefreshListener(OnRefreshListener listener, boolean pullRefresh) {
        refreshListener = listener;
        pullEnabled = pullRefresh;
    }

    public void setRefreshListener(OnRefreshListener listener, boolean pullRefresh) {
        setOnRefreshListener(listener, pullRefresh);
    }

    public void setOnItemDoubleClickListener(OnItemDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    public void setDoubleClick(boolean doubleClick) {
        this.doubleClick = doubleClick;
    }

    public void setOnListViewScrollListener(OnListViewScrollListener listener) {
        scrollListener = listener;
    }

    public void setRefreshListviewOnTouchListener(OnRefreshTouchListener listener) {
        touchListener = listener;
    }

    public RefreshListView setOnViewShowCallback(OnViewShowCallback callback) {
        viewShowCallback = callback;
        return this;
    }

    public void set_scrollChangedListener(ScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    public void disableLoadMore() {
        loadMoreEnabled = false;
        setFooter(FOOTER_IDLE, null);
    }

    public void disablePullRefresh() {
        pullEnabled = false;
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollAble = scrollAble;
        // Makes onMeasure run again under the new mode.
        requestLayout();
    }

    public void removeHeader() {
        if (headerAdded) {
            removeHeaderView(headerView);
            headerAdded = false;
        }
        // Without the header a pull has nothing to show, so pulling is turned off as well.
        pullEnabled = false;
    }

    public void hideHeader() {
        pullEnabled = false;
        setHeaderPadding(-headerHeight);
    }

    public void removeFooter() {
        if (footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
        loadMoreEnabled = false;
    }

    public void removeFootView() {
        removeFooter();
    }

    public void hideFooter() {
        footerHidden = true;
        // The footer stays attached but collapses to its content, and next-page loading is turned
        // off.
        footerView.setMinimumHeight(0);
        footerText.setVisibility(GONE);
        footerProgress.setVisibility(GONE);
        loadMoreEnabled = false;
    }

    public void setFootViewBackgroundColor(int color) {
        footerView.setBackgroundColor(color);
    }

    /** Keeps an empty space of this height above the list's own headers (under a floating title bar). */
    public void set_header_top_empty_view_height(int height) {
        // Negative heights become 0; the header view's top padding is unaffected.
        headerSpacer.getLayoutParams().height = Math.max(0, height);
        headerSpacer.requestLayout();
    }

    public void setHasScrollToTopView(boolean has) {
        hasScrollToTop = has;
        if (!has) hideScrollToTop();
    }

    /** The given view becomes the scroll-to-top button, placed at (x, y) of its parent. */
    public void setScrollToTopAnchor(View view, int x, int y) {
        set_scrollToTopView_baselayout(view);
        // A null view turns the button feature off.
        hasScrollToTop = view != null;
        if (view == null) return;
        view.setX(x);
        view.setY(y);
    }

    /** The given view becomes the scroll-to-top button (shown only while setHasScrollToTopView is on). */
    public void set_scrollToTopView_baselayout(View view) {
        scrollTopView = view;
        if (view == null) return;
        view.setVisibility(GONE);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps to the first position, the pull header included.
                setSelection(0);
                hideScrollToTop();
            }
        });
    }

    public void setScrollToTopByPX(boolean byPx) {
        scrollToTopByPx = byPx;
    }

    public void hideScrollToTop() {
        if (scrollTopView != null) scrollTopView.setVisibility(GONE);
    }

    public void setAdViewId(long id) {
        adViewId = id;
    }

    /** Whether a row is an ad: the row holds the view of the id given to setAdViewId. */
    public boolean isAdView(View view) {
        // An id of 0 means none was set; the long id is cast to int to compare with view ids.
        if (view == null || adViewId == 0) return false;
        return view.getId() == (int) adViewId || view.findViewById((int) adViewId) != null;
    }

    /** A tab or page of this list became visible: a half-done pull is put back. */
    public void onPageShow() {
        // A pull interrupted by leaving the page is folded back; a running refresh keeps its
        // header open.
        if (!refreshing) setHeaderPadding(-headerHeight);
        updateScrollToTop(getFirstVisiblePosition());
    }

    public void onTabSwitch() {
        onPageShow();
    }

    /**
     * Resets only paging state; the views themselves are built by init(Context).
     */
    public void init() {
        page = 0;
        loadingPage = 0;
        endRefresh();
        setFooter(FOOTER_IDLE, null);
    }

    public void set_hasDeletePop(boolean has) {
        hasDeletePop = has;
    }

    public void setShowView(View view) {
        popView = view;
    }

    public int getDeleteViewPosition() {
        return deletePosition;
    }

    public void dismissDeletePop() {
        if (deletePop != null && deletePop.isShowing()) deletePop.dismiss();
    }

    private void showDeletePop(int position, MotionEvent e) {
        deletePosition = position;
        dismissDeletePop();
        // A view can have only one parent, so popView is detached before the popup takes it.
        if (popView.getParent() instanceof ViewGroup) ((ViewGroup) popView.getParent()).removeView(popView);
        deletePop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        deletePop.setOutsideTouchable(true);
        // Drops down under the pressed row at the touch's x; falls back to the list itself when
        // the row is not on screen.
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        deletePop.showAsDropDown(row != null ? row : this, (int) e.getX(), 0);
        if (viewShowCallback != null) viewShowCallback.onViewShow(this, position);
    }

    private void updateScrollToTop(int firstVisibleItem) {
        if (scrollTopView == null || !hasScrollToTop) return;
        // By pixels it shows once scrolled more than one list height; otherwise once the first
        // visible position, header counted, is above 5.
        boolean show = scrollToTopByPx ? computeVerticalScrollOffset() > getHeight() : firstVisibleItem > 5;
        scrollTopView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchListener != null) touchListener.onListTouch(ev);
        // With taps told apart from double taps, a tap reaches the screen only once the double-tap
        // time has passed (onSingleTapConfirmed), so the list's own click is cancelled.
        boolean tapMode = doubleClickListener != null || doubleClick;
        // The detector is fed only while taps, double taps or the delete popup need it.
        if (tapMode || (hasDeletePop && popView != null)) gestureDetector.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            tapX = ev.getX();
            tapY = ev.getY();
        }
        // A tap is an up within touchSlop of the down in both axes that did not end a pull.
        boolean tap = ev.getActionMasked() == MotionEvent.ACTION_UP && !pulling
                && Math.abs(ev.getX() - tapX) < touchSlop && Math.abs(ev.getY() - tapY) < touchSlop;
        if (pullEnabled && headerAdded && refreshListener != null && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull can start only with the list at its top; otherwise downY stays -1
                    // until a later move finds the top.
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0 && getFirstVisiblePosition() == 0) downY = ev.getY();
                    if (downY >= 0) {
                        // The header follows half the finger travel. Example with headerHeight
                        // 100px: 150px down gives pull 75 and padding -25 with the pull text;
                        // 200px gives pull 100, padding 0 and the release text.
                        int pull = (int) ((ev.getY() - downY) / 2);
                        if (pull > 0) {
                            pulling = true;
                            setHeaderPadding(pull - headerHeight);
                            headerText.setText(pull >= headerHeight ? "松开刷新" : "下拉刷新");
                        } else if (pulling) {
                            setHeaderPadding(-headerHeight);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pulling) {
                        pulling = false;
                        // Refreshes only if the final half-distance reached the header height; a
                        // cancel always folds the header back.
                        if (ev.getAction() == MotionEvent.ACTION_UP && (ev.getY() - downY) / 2 >= headerHeight) {
                            startRefresh();
                        } else {
                            setHeaderPadding(-headerHeight);
                        }
                    }
                    downY = -1;
                    break;
            }
        }
        if (tapMode && tap) {
            // A copy turned into a cancel clears the list's pressed state so it performs no click
            // of its own; the gesture detector reports the tap instead.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!scrollAble) {
            // An AT_MOST height this large lets the list measure as tall as all its rows instead
            // of scrolling; MAX_VALUE >> 2 fits in MeasureSpec's size bits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) scrollChangedListener.onScrolled(l, t, oldl, oldt);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) scrollListener.onScrollStateChanged(scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        if (refreshListener != null) refreshListener.onScrollPosition(firstVisibleItem);
        updateScrollToTop(firstVisibleItem);
        // Automatic next page: the last row (the footer) is in view, the footer is idle, a first
        // page has been reported and no refresh is running.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && footerAdded
                && footerState == FOOTER_IDLE && page > 0 && !refreshing) {
            loadMore();
        }
    }
}
