/*
 * Shows one child list of an event, recipes or "pai" entries chosen by listType, fetched 20 per
 * page from "event_getEventChildList". setEventParams must be called before the view is created,
 * since onViewReady reads listType and refreshEnabled to pick the adapter and decide whether to
 * load. With refreshing disabled, pull-to-refresh and load-more are switched off and no request is
 * sent. Otherwise a progress view is shown and the first page forced. firstPage records whether
 * any page has loaded, choosing between a reload prompt and a plain failed finish on error.
 */
package com.valdadex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ActivityDetailListFragment extends MscBaseFragment {
    private RecyclerViewEx recyclerView;
    private String eventId;
    /**
     * Any value other than "recipe" or "pai" leaves the list without an adapter and makes
     * onSuccess ignore the response.
     */
    private String listType = "";
    private boolean refreshEnabled = false, //\u662f\u5426\u652f\u6301\u4e0b\u62c9\u5237\u65b0
            firstPage = true;

    private HashMap<String, Object> requestParams = new HashMap<>();
    private RecipeListSmallPicAdapter recipeAdapter;
    private PaiListAdapter paiAdapter;

    /**
     * The adapter is chosen here once, so listType must already be set.
     */
    @Override
    protected void onViewReady(View fragmentRootView) {
        recyclerView = (RecyclerViewEx) fragmentRootView.findViewById(R.id.lay_recyclerview);

        if (listType.equals("recipe")) {
            recipeAdapter = new RecipeListSmallPicAdapter(fragment);
            recyclerView.setAdapter(recipeAdapter);
        } else if (listType.equals("pai")) {
            paiAdapter = new PaiListAdapter(fragment);
            recyclerView.setAdapter(paiAdapter);
        }

        // When disabled, no listener is set and nothing is requested, so the list stays empty.
        if (!refreshEnabled) {
            recyclerView.get_refreshLayout().setEnableLoadMore(false);
            recyclerView.get_refreshLayout().setEnableRefresh(false);
        } else {
            recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
                @Override
                public void refresh(int pageIndex) {
                    loadList(pageIndex);
                }

                @Override
                public void loadMore(int pageIndex) {
                    loadList(pageIndex);
                }
            });
            //\u663e\u793a\u8fdb\u5ea6
            showProgress();
            recyclerView.forceRefresh();
        }
    }

    /**
     * \u52a0\u8f7d\u6570\u636e
     */
    private void loadList(final int pageIndex) {
        //\u53c2\u6570
        requestParams.clear();
        // The page index is sent as given; page 1 replaces the adapter's data and later pages
        // append.
        requestParams.put("pid", eventId);
        requestParams.put("type", listType);
        requestParams.put("pagesize", 20);
        requestParams.put("pageindex", pageIndex);

        MscHttp.postMap(getActivity(), "event_getEventChildList", requestParams, new ResponseCallback() {
            // Each branch parses into its own model type; a null parse result becomes an empty
            // list.
            @Override
            public void onSuccess(String text) {
                if (listType.equals("recipe")) {
                    List<RecipeListModle> recipeList = JSON.parseArray(text, RecipeListModle.class);
                    if (recipeList == null) {
                        recipeList = new ArrayList<>();
                    }

                    // The progress view from onViewReady is hidden only on the first success.
                    if (firstPage) {
                        firstPage = false;
                        hideProgress();
                    }
                    if (pageIndex == 1) {
                        recipeAdapter.replaceData(recipeList);
                    } else {
                        recipeAdapter.addData(recipeList);
                    }
                    // The refresh is finished after the data update, with an empty page passed as
                    // the second argument.
                    recyclerView.finishRefreshAndLoad(true, recipeList.isEmpty());
                } else if (listType.equals("pai")) {
                    List<PaiListModle> paiList = JSON.parseArray(text, PaiListModle.class);
                    if (paiList == null) {
                        paiList = new ArrayList<>();
                    }

                    if (firstPage) {
                        firstPage = false;
                        hideProgress();
                    }
                    if (pageIndex == 1) {
                        paiAdapter.replaceData(paiList);
                    } else {
                        paiAdapter.addData(paiList);
                    }
                    recyclerView.finishRefreshAndLoad(true, paiList.isEmpty());
                }

            }


            @Override
            public void onFailure(String eMsg, int errorType) {
                // Before any page has loaded, a reload prompt retries the same page; afterwards a
                // failure only ends the refresh or load-more.
                if (firstPage) {
                    showReload(v -> loadList(pageIndex));
                } else {
                    recyclerView.finishRefreshAndLoad(false, false);
                }
            }
        });
    }

    /**
     * Must be called before the view is created; later changes to type or refresh mode do not
     * rebuild the adapter.
     */
    public void setEventParams(String eid, String type, boolean canRefresh) {
        this.eventId = eid;
        this.listType = type;
        this.refreshEnabled = canRefresh;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_recyclerviewex;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the recipe adapter is updated from result 3012, using the same id, comment and like
        // extras as the feed screen; the pai adapter handles every result itself.
        if (recipeAdapter != null) {
            if (resultCode == Activity.RESULT_OK && requestCode == 3012) {
                String recipeId = null;
                int likeCount = 0;
                int commentsCount = 0;
                if (data != null) {
                    likeCount = data.getIntExtra("zan_count", 0);
                    commentsCount = data.getIntExtra("count", 0);
                    recipeId = data.getStringExtra("id");
                }

                recipeAdapter.updateItemCounts(recipeId, commentsCount, likeCount);
            }
        }
        if (paiAdapter != null) {
            paiAdapter.onActivityResult(requestCode, resultCode, data);
        }

    }
}
