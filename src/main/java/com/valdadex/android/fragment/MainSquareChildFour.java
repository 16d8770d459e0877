/*
 * Shows a paged list of "hot" pai entries, fetched from pai_getPaiList through MscHttp.postMap and
 * drawn by PaiListAdapter in a RecyclerViewEx. Both refresh and load-more call loadList with the
 * page number the list supplies. Page 1 replaces the data; for later pages, entries whose id is
 * already shown are removed before the rest are appended. The first load shows a placeholder and
 * offers a reload button on failure, while later failures only end the refresh or load state.
 * Loading waits until the view is built and the page is visible, and then runs once on its own.
 */
package com.valdadex.android.fragment;

import android.content.Intent;
import android.view.View;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 热门拍
 */
public class MainSquareChildFour extends MscBaseFragment {
    private RecyclerViewEx recyclerView;
    /**
     * Set at the end of onViewReady, so setUserVisibleHint knows whether recyclerView exists yet.
     */
    private boolean viewReady = false;
    /**
     * Ensures the automatic forceRefresh runs once, whether onViewReady or setUserVisibleHint
     * triggers it.
     */
    private boolean hasLoaded = false;
    private PaiListAdapter adapter;
    /**
     * Stays true until the first successful response, and chooses between full-page placeholder
     * handling and in-list handling.
     */
    private boolean isFirstLoad = true;
    /**
     * One map is reused for every request and cleared at the start of loadList, so only the three
     * keys set there are sent.
     */
    private HashMap<String, Object> params = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.lay_recyclerviewex;
    }

    private void loadList(final int page) {
        if (isFirstLoad) {
            showDefView(MscBaseActivity.BaseDefView.list_pai);
        }
        params.clear();
        params.put("type", "hot");
        params.put("show", "new");
        params.put("pageindex", page);

        MscHttp.postMap(getActivity(), "pai_getPaiList", params, new ResponseCallback() {
            @Override
            public void onFailure(String errorMsg, int errorCode) {
                if (isFirstLoad) {
                    showReload(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry reuses the page number captured when the failed call was
                            // made.
                            loadList(page);
                        }
                    });
                } else {
                    recyclerView.finishRefreshAndLoad(false, false);
                }
            }

            @Override
            public void onSuccess(String response) {
                List<PaiListModle> modles = com.alibaba.fastjson.JSON.parseArray(response, PaiListModle.class);
                // A null parse result is treated as an empty page.
                if (null == modles) {
                    modles = new ArrayList<>();
                }
                if (isFirstLoad) {
                    isFirstLoad = false;
                    hideDefView();
                }
                // Computed before duplicates are removed. If page 3 returns four items that are
                // all already shown, nothing is appended, but noMore stays false, so load-more
                // stays enabled.
                boolean noMore = modles.isEmpty();
                if (page == 1) {
                    adapter.replaceData(modles);
                } else {
                    removeDuplicates(adapter.getData(), modles);
                    adapter.addData(modles);
                }
                recyclerView.finishRefreshAndLoad(true, noMore);
            }
        });
    }

    // 去除掉相同的的
    public static void removeDuplicates(List<PaiListModle> currentDatas, List<PaiListModle> addDatas) {
        // Returns at once if either list is null or empty.
        if (null == currentDatas || currentDatas.isEmpty() || null == addDatas || addDatas.isEmpty()) {
            return;
        }
        // Created only when the first duplicate is found.
        List<Integer> removePositionList = null;
        for (int i = 0; i < addDatas.size(); i++) {
            for (PaiListModle itemModle : currentDatas) {
                if (itemModle.id.equals(addDatas.get(i).id)) {
                    if (null == removePositionList) {
                        removePositionList = new ArrayList<>();
                    }
                    removePositionList.add(i);
                    // Stops at the first match, so each index of addDatas is recorded at most
                    // once.
                    break;
                }
            }
        }
        if (removePositionList != null) {
            // Removes from the highest index down, so earlier removals do not shift positions
            // still waiting. For indices [1, 3] in five items, 3 goes first, then 1. intValue()
            // selects remove(int) rather than remove(Object).
            for (int i = removePositionList.size() - 1; i >= 0; i--) {
                addDatas.remove(removePositionList.get(i).intValue());
            }
        }
    }

    @Override
    protected void onViewReady(View fragmentRootView) {
        recyclerView = (RecyclerViewEx) fragmentRootView.findViewById(R.id.lay_recyclerview);
        adapter = new PaiListAdapter(fragment);
        recyclerView.setAdapter(adapter);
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
        // If the page is already visible when its view is built, it loads now; otherwise
        // setUserVisibleHint starts the load later.
        if (getUserVisibleHint()) {
            hasLoaded = true;
            recyclerView.forceRefresh();
        }
    }

    public void scrollToTopAndRefresh() {
        recyclerView.scrollToTop();
        // The pull-to-refresh starts 200 ms later through the view's message queue, not right
        // after scrollToTop returns.
        recyclerView.postDelayed(() -> recyclerView.get_refreshLayout().autoRefresh(), 200L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is null until onViewReady runs, so results that arrive earlier are not
        // forwarded.
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A visibility hint can arrive before the view exists; in that case viewReady is false,
        // and onViewReady does the first load instead.
        if (isVisibleToUser && viewReady && !hasLoaded) {
            hasLoaded = true;
            recyclerView.forceRefresh();
        }
    }
}
