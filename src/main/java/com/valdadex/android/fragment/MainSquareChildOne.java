/*
 * Shows a paged list of pai topics from pai_getTipsList, twenty per request, in a RecyclerViewEx
 * with PaiTipAdapter. Refresh and load-more both call loadList; page 1 replaces the topics and
 * later pages are appended without any duplicate check. The first request shows a progress
 * indicator instead of a placeholder. Every failure shows a toast with the server message and ends
 * the list's refresh or load state. The first load starts only once the view is ready and the page
 * is visible.
 */
package com.valdadex.android.fragment;

import android.view.View;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiTipAdapter;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.PaiTipListModle;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 拍的话题列表
 */
public class MainSquareChildOne extends MscBaseFragment {
    private RecyclerViewEx recyclerView;
    private boolean viewReady = false;
    private boolean hasLoaded = false;
    private PaiTipAdapter tipAdapter;
    /**
     * Decides whether the progress indicator is shown and hidden; it stays true after a failed
     * first request, so the next attempt shows progress again.
     */
    private boolean isFirstLoad = true;
    private HashMap<String, Object> params = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.lay_recyclerviewex;
    }

    private void loadList(final int page) {
        if (isFirstLoad) {
            showProgress();
        }
        params.clear();
        params.put("pageindex", page);
        // Asks for 20 topics per page.
        params.put("pagesize", 20);
        MscHttp.postMap(getActivity(), "pai_getTipsList", params, new ResponseCallback() {
            @Override
            public void onFailure(String errorMsg, int errorCode) {
                if (isFirstLoad) {
                    // Hides the progress without clearing isFirstLoad, so the next request still
                    // counts as the first.
                    hideProgress();
                }
                ToastUtil.showToast(getActivity(), errorMsg);
                // Failure is always reported to the list here, even on the first load, because
                // this page has no reload placeholder.
                recyclerView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                List<PaiTipListModle> modles = com.alibaba.fastjson.JSON.parseArray(response, PaiTipListModle.class);
                // A null parse result is handled as an empty page.
                if (null == modles) {
                    modles = new ArrayList<>();
                }
                if (isFirstLoad) {
                    isFirstLoad = false;
                    hideProgress();
                }
                if (page == 1) {
                    tipAdapter.replaceData(modles);
                } else {
                    tipAdapter.addData(modles);
                }
                // An empty page, including one that failed to parse, tells the list there is
                // nothing more to load.
                recyclerView.finishRefreshAndLoad(true, modles.isEmpty());
            }
        });
    }

    @Override
    protected void onViewReady(View fragmentRootView) {
        recyclerView = (RecyclerViewEx) fragmentRootView.findViewById(R.id.lay_recyclerview);
        tipAdapter = new PaiTipAdapter(getActivity());
        recyclerView.setAdapter(tipAdapter);
        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int nextPage) {
                loadList(nextPage);
            }

            @Override
            public void refresh(int nextPage) {
                loadList(nextPage);
            }
        });
        viewReady = true;
        // If the page is visible when the view is built, it loads now; otherwise
        // setUserVisibleHint does it later.
        if (getUserVisibleHint()) {
            hasLoaded = true;
            recyclerView.forceRefresh();
        }
    }

    public void scrollToTopAndRefresh() {
        recyclerView.scrollToTop();
        // Scrolls to the top, then starts the pull-to-refresh 200 ms later through the view's
        // message queue.
        recyclerView.postDelayed(() -> recyclerView.get_refreshLayout().autoRefresh(), 200L);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Needs both visibility and a built view; hasLoaded stops a second automatic load on later
        // visibility changes.
        if (isVisibleToUser && viewReady && !hasLoaded) {
            hasLoaded = true;
            recyclerView.forceRefresh();
        }
    }
}
