/*
 * Shows the "elite" pai list from pai_getPaiList, following the same request and paging flow as
 * the hot and new lists. loadList serves both refresh and load-more. The first page replaces the
 * adapter contents; later pages pass through MainSquareChildFour.removeDuplicates and are then
 * appended. Until the first success, requests show a placeholder, and a failure offers a reload
 * button. The first load waits until the view exists and the page is visible.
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
 * 精选拍
 */
public class MainSquareChildThree extends MscBaseFragment {
    private RecyclerViewEx recyclerView;
    private boolean viewReady = false;
    private boolean hasLoaded = false;
    private PaiListAdapter adapter;
    /**
     * Becomes false only on a successful response, so failed attempts keep showing the
     * placeholder.
     */
    private boolean isFirstLoad = true;
    private HashMap<String, Object> params = new HashMap<>();

    @Override
    protected int getLayoutId() {
        return R.layout.lay_recyclerviewex;
    }

    private void loadList(final int page) {
        if (isFirstLoad) {
            showDefView(MscBaseActivity.BaseDefView.list_pai);
        }
        // Clearing first keeps keys from any earlier request out of this one.
        params.clear();
        params.put("type", "elite");
        params.put("show", "new");
        params.put("pageindex", page);

        MscHttp.postMap(getActivity(), "pai_getPaiList", params, new ResponseCallback() {
            @Override
            public void onFailure(String errorMsg, int errorCode) {
                if (isFirstLoad) {
                    showReload(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Retries the same page number that just failed.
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
                if (null == modles) {
                    modles = new ArrayList<>();
                }
                if (isFirstLoad) {
                    isFirstLoad = false;
                    hideDefView();
                }
                // Checked before duplicates are removed, so an all-duplicate page does not end
                // paging.
                boolean pageEmpty = modles.isEmpty();
                if (page == 1) {
                    adapter.replaceData(modles);
                } else {
                    // Drops entries whose id is already in the adapter before they are appended.
                    MainSquareChildFour.removeDuplicates(adapter.getData(), modles);
                    adapter.addData(modles);
                }
                // Reports success, and whether the raw page was empty, back to the list.
                recyclerView.finishRefreshAndLoad(true, pageEmpty);
            }
        });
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
        // A page that is visible when its view is created loads immediately.
        if (getUserVisibleHint()) {
            hasLoaded = true;
            recyclerView.forceRefresh();
        }
    }

    public void scrollToTopAndRefresh() {
        recyclerView.scrollToTop();
        // The auto refresh runs 200 ms after the scroll to the top.
        recyclerView.postDelayed(() -> recyclerView.get_refreshLayout().autoRefresh(), 200L);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The adapter is created in onViewReady, so it is null before then.
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers the case where the page becomes visible after its view was built; the flag limits
        // this to one automatic load.
        if (isVisibleToUser && viewReady && !hasLoaded) {
            hasLoaded = true;
            recyclerView.forceRefresh();
        }
    }
}
