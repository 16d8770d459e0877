/*
 * Base fragment that shows a paged, pull-to-refresh list of PaiListModle items fetched with the
 * "pai_getPaiList" request. Subclasses supply the query values through fillRequestParams.
 * onViewReady binds the RecyclerViewEx and adapter and sends both refresh and load-more callbacks
 * into loadPage, which rebuilds the shared parameter map, adds the page index and sends the
 * request. Page 1 replaces the adapter data; later pages are deduplicated by id against what is
 * already shown and then appended. The first load fires once, when the view exists and the
 * fragment is visible, whichever of onViewReady and setUserVisibleHint comes last.
 */
package com.valdadex.android.fragment;

import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import com.valdadex.android.core.ResponseCallback;

public abstract class BasePaiListFragment extends MscBaseFragment {

    /**
     * Created in onViewReady, so it is null before that; onActivityResult checks for this.
     */
    protected PaiListAdapter adapter;
    protected RecyclerViewEx recyclerView;
    /**
     * viewCreated says the list is bound, and hintShown says the automatic first refresh has
     * already started; together they make that refresh fire exactly once.
     */
    private boolean viewCreated = false;
    private boolean hintShown = false;
    /**
     * Stays true until the first successful response; while true, loadPage shows the placeholder
     * view and a failure shows a reload prompt instead of just ending the refresh.
     */
    private boolean firstPage = true;
    /**
     * Reused for every request: loadPage clears it, lets the subclass fill it, then adds
     * pageindex, so values from an earlier call never linger.
     */
    private final HashMap requestParams = new HashMap();

    // Removes from items every entry whose id already occurs in existingItems.
    public static void removeItemsWithSameIds(List existingItems, List items) {
        if (existingItems != null && !existingItems.isEmpty()) {
            if (items != null && !items.isEmpty()) {
                // Ids are collected first so each new item is checked with a set lookup; e.g.
                // existing ids 5 and 7 with new items 7, 9 and one with a null id leave 9 and the
                // null-id item.
                HashSet existingIds = new HashSet();

                for(PaiListModle item : (List<PaiListModle>) existingItems) {
                    // Items without an id are not recorded, so they can never cause a removal.
                    if (item.id != null) {
                        existingIds.add(item.id);
                    }
                }

                items.removeIf((Predicate<PaiListModle>) (item) -> containsId(existingIds, item));
            }
        }
    }

    /**
     * Predicate for removeIf; a null id never counts as a match.
     */
    private static boolean containsId(HashSet ids, PaiListModle item) {
        return item.id != null && ids.contains(item.id);
    }
    /**
     * Ends the refresh state of the list's refresh layout; beginRefreshDelayed calls it after a
     * delay.
     */
    private void stopRefreshing() {
        this.recyclerView.get_refreshLayout().finishRefresh();
    }

    @Override
    protected void onViewReady(View view) {
        // The id comes from getRecyclerViewId so a subclass with another layout can point
        // elsewhere.
        this.recyclerView = view.findViewById(this.getRecyclerViewId());
        this.recyclerView.get_recyclerview().setHasFixedSize(true);
        this.adapter = new PaiListAdapter(this);
        // The hook runs before the adapter is attached, so subclasses can configure it first.
        this.setupAdapter(this.adapter);
        this.recyclerView.setAdapter(this.adapter);
        // Pull-to-refresh and load-more both end in loadPage with the page number the list view
        // supplies; load-more passes through the overridable loadMore.
        this.recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int curPage) {
                BasePaiListFragment.this.loadPage(curPage);
            }

            @Override
            public void loadMore(int curPage) {
                BasePaiListFragment.this.loadMore(curPage);
            }
        });
        // Set before the visibility check so a later setUserVisibleHint(true) knows the list can
        // be refreshed.
        this.viewCreated = true;
        // If the fragment is already visible, the first load starts here and is marked done, so
        // setUserVisibleHint does not repeat it.
        if (this.getUserVisibleHint()) {
            this.hintShown = true;
            this.recyclerView.forceRefresh();
        }

    }
    protected int getRecyclerViewId() {
        return R.id.lay_recyclerview;
    }

    /**
     * Empty by default; override it to configure the adapter before it is attached.
     */
    protected void setupAdapter(PaiListAdapter adapter) {
    }

    /**
     * Subclasses put their query values here; pageindex is added afterwards, so it replaces any
     * pageindex they set.
     */
    protected abstract void fillRequestParams(HashMap params);
    protected void loadPage(final int page) {
        // The placeholder is shown only until the first success.
        if (this.firstPage) {
            this.showDefView(MscBaseActivity.BaseDefView.list_pai);
        }

        this.requestParams.clear();
        this.fillRequestParams(this.requestParams);
        this.requestParams.put("pageindex", page);
        MscHttp.request(this.getActivity(), "pai_getPaiList", this.requestParams, new ResponseCallback() {
            // Reloads the same page that failed.
            private void retry(int page, View v) {
                BasePaiListFragment.this.loadPage(page);
            }

            @Override
            public void onFailure(String result, int code) {
                // Before any success there is no list to keep, so the placeholder gets a reload
                // action; afterwards only the refresh and load state is ended with a failure flag.
                if (BasePaiListFragment.this.firstPage) {
                    BasePaiListFragment.this.showReload((View v) -> {
                        this.retry(page, v);
                    });
                } else {
                    BasePaiListFragment.this.recyclerView.finishRefreshAndLoad(false, false);
                }

            }

            @Override
            public void onSuccess(String result) {
                // A null parse result becomes an empty list, so the code below and the isEmpty
                // check always have a list.
                List<PaiListModle> m = JSON.parseArray(result, PaiListModle.class);

                if (m == null) {
                    m = new ArrayList<>();
                }
                // The first success ends placeholder mode for good; later failures no longer show
                // the reload prompt.
                if (BasePaiListFragment.this.firstPage) {
                    BasePaiListFragment.this.firstPage = false;
                    BasePaiListFragment.this.hideDefView();
                }
                // Page 1 replaces everything; any other page first drops entries whose id is
                // already in the adapter and then appends the rest.
                if (page == 1) {
                    BasePaiListFragment.this.adapter.setNewData(m);
                } else {
                    BasePaiListFragment.removeItemsWithSameIds(BasePaiListFragment.this.adapter.getData(), m);
                    BasePaiListFragment.this.adapter.addData(m);
                }
                // Reports success and whether this page came back empty.
                BasePaiListFragment.this.recyclerView.finishRefreshAndLoad(true, m.isEmpty());
            }
        });
    }
    /**
     * By default load-more runs the same request for the page number supplied by the list view;
     * override to change it.
     */
    protected void loadMore(int curPage) {
        this.loadPage(curPage);
    }


    /**
     * Starts a refresh and, 300 ms later, ends the refresh layout's refresh state through
     * stopRefreshing.
     */
    public void beginRefreshDelayed() {
        this.recyclerView.forceRefresh();
        this.recyclerView.postDelayed(() -> {
            BasePaiListFragment.this.stopRefreshing();
        }, 300L);
    }

    /**
     * Triggers the list's refresh the same way the automatic first load does.
     */
    public void beginRefresh() {
        this.recyclerView.forceRefresh();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.lay_recyclerviewex;
    }

    /**
     * Forwarded to the adapter only when it exists, since it is created in onViewReady.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.adapter != null) {
            this.adapter.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Covers the case where the view was ready before the fragment became visible; hintShown
        // keeps this to a single automatic refresh.
        if (isVisibleToUser && this.viewCreated && !this.hintShown) {
            this.hintShown = true;
            this.recyclerView.forceRefresh();
        }

    }

    
}
