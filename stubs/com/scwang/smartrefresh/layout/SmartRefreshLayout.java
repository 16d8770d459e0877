// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout); no registry
// serves it. A vertical LinearLayout: header, one content view, footer. Pulling down while the content is
// at its top (or autoRefresh()) runs the refresh listener; pulling up at its bottom, or scrolling a
// RecyclerView content to its end, runs the load-more listener.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library's layout, a ViewGroup that slides the header and content by offsetting them,
 * this LinearLayout shows the header or footer by resizing it from zero height next to the
 * content, with no animation and no nested scrolling.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private RefreshHeader header;
    private RefreshFooter footer;
    private View content;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private RefreshState state = RefreshState.None;
    private boolean enableRefresh = true;
    private boolean enableLoadMore;
    private boolean enableLoadMoreSet;
    private boolean noMoreData;
    private int headerHeight;
    private int footerHeight;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private float downY;
    private int dragging; // 1 pulling down, -1 pulling up

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = dp(100);
        footerHeight = dp(60);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof RefreshHeader && header == null) {
            header = (RefreshHeader) child;
            super.addView(child, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
            child.setVisibility(GONE);
        } else if (child instanceof RefreshFooter && footer == null) {
            footer = (RefreshFooter) child;
            super.addView(child, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
            child.setVisibility(GONE);
        } else {
            content = child;
            int at = header != null ? 1 : 0;
            super.addView(child, at, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView rv, int dx, int dy) {
                        if (dy > 0 && !rv.canScrollVertically(1)) autoLoadMore();
                    }
                });
            }
        }
    }

    public SmartRefreshLayout setRefreshHeader(RefreshHeader newHeader) {
        if (header != null) removeView(header.getView());
        header = null;
        addView(newHeader.getView());
        return this;
    }

    public SmartRefreshLayout setRefreshFooter(RefreshFooter newFooter) {
        if (footer != null) removeView(footer.getView());
        footer = null;
        addView(newFooter.getView());
        footer.setNoMoreData(noMoreData);
        return this;
    }

    /** Height of the header while refreshing, in dp. */
    public SmartRefreshLayout setHeaderHeight(float dp) {
        headerHeight = dp(dp);
        return this;
    }

    /** Height of the footer while loading, in dp. */
    public SmartRefreshLayout setFooterHeight(float dp) {
        footerHeight = dp(dp);
        return this;
    }

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    /** Also turns load-more on, unless setEnableLoadMore was called before. */
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        if (!enableLoadMoreSet) enableLoadMore = listener != null;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMoreSet = true;
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public SmartRefreshLayout setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (footer != null) footer.setNoMoreData(noMoreData);
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (state != RefreshState.None || !enableRefresh) return false;
        state = RefreshState.PullDownToRefresh;
        handler.post(new Runnable() {
            @Override
            public void run() {
                startRefresh();
            }
        });
        return true;
    }

    @Override
    public boolean autoLoadMore() {
        if (state != RefreshState.None || !enableLoadMore || noMoreData || loadMoreListener == null) return false;
        startLoadMore();
        return true;
    }

    @Override
    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    @Override
    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state != RefreshState.Refreshing) return this;
        state = RefreshState.RefreshFinish;
        int delay = header == null ? 0 : header.onFinish(this, success);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showEdge(header == null ? null : header.getView(), 0);
                if (state == RefreshState.RefreshFinish) state = RefreshState.None;
            }
        }, delay);
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        return finishLoadMore(true);
    }

    @Override
    public SmartRefreshLayout finishLoadMore(boolean success) {
        return finishLoadMore(0, success, noMoreData);
    }

    /** After delayed ms ends the load-more and records whether more data remains. */
    @Override
    public SmartRefreshLayout finishLoadMore(int delayed, final boolean success, final boolean noMore) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setNoMoreData(noMore);
                if (state != RefreshState.Loading) return;
                state = RefreshState.LoadFinish;
                int delay = footer == null ? 0 : footer.onFinish(SmartRefreshLayout.this, success);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showEdge(footer == null ? null : footer.getView(), 0);
                        if (state == RefreshState.LoadFinish) state = RefreshState.None;
                    }
                }, delay);
            }
        }, Math.max(0, delayed));
        return this;
    }

    private void startRefresh() {
        if (header == null) setRefreshHeader(new ClassicsHeader(getContext()));
        setState(RefreshState.Refreshing);
        showEdge(header.getView(), headerHeight);
        if (refreshListener != null) refreshListener.onRefresh(this);
    }

    private void startLoadMore() {
        if (footer == null) setRefreshFooter(new ClassicsFooter(getContext()));
        setState(RefreshState.Loading);
        showEdge(footer.getView(), footerHeight);
        loadMoreListener.onLoadMore(this);
    }

    private void setState(RefreshState newState) {
        state = newState;
        if (header != null && (newState == RefreshState.None || newState.ordinal() <= RefreshState.RefreshFinish.ordinal())) {
            header.onStateChanged(this, newState);
        }
        if (footer != null && (newState == RefreshState.None || newState.ordinal() > RefreshState.RefreshFinish.ordinal())) {
            footer.onStateChanged(this, newState);
        }
    }

    private void showEdge(View edge, int height) {
        if (edge == null) return;
        ViewGroup.LayoutParams lp = edge.getLayoutParams();
        lp.height = height;
        edge.setLayoutParams(lp);
        edge.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (state != RefreshState.None || content == null) break;
                float dy = ev.getY() - downY;
                if (dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)) {
                    dragging = 1;
                } else if (-dy > touchSlop && enableLoadMore && loadMoreListener != null && !content.canScrollVertically(1)) {
                    dragging = -1;
                }
                if (dragging != 0) {
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dist = (ev.getY() - downY) / 2;
                if (dragging == 1 && dist > 0) {
                    if (header == null) setRefreshHeader(new ClassicsHeader(getContext()));
                    setState(dist >= headerHeight ? RefreshState.ReleaseToRefresh : RefreshState.PullDownToRefresh);
                    showEdge(header.getView(), (int) Math.min(dist, headerHeight * 2.5f));
                } else if (dragging == -1 && dist < 0) {
                    if (footer == null) setRefreshFooter(new ClassicsFooter(getContext()));
                    setState(-dist >= footerHeight ? RefreshState.ReleaseToLoad : RefreshState.PullUpToLoad);
                    showEdge(footer.getView(), (int) Math.min(-dist, footerHeight * 2.5f));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (state == RefreshState.ReleaseToRefresh && up) {
                    startRefresh();
                } else if (state == RefreshState.ReleaseToLoad && up && !noMoreData) {
                    startLoadMore();
                } else if (state != RefreshState.Refreshing && state != RefreshState.Loading) {
                    showEdge(header == null ? null : header.getView(), 0);
                    showEdge(footer == null ? null : footer.getView(), 0);
                    setState(RefreshState.None);
                }
                dragging = 0;
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
