/*
 * Shows a paged list of video recipes that loads the first time the page is both created and
 * visible. Pull-to-refresh and load-more both call loadPage with the page number the list view
 * supplies; page 1 replaces the data and other pages append. Playback stops when the page pauses
 * or is hidden. Results for request 3012 pass id, count and zan_count to the adapter.
 */
package com.valdadex.android.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.RecipeVideoBigPicAdapter;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.HashMap;
import java.util.List;

public class MainRecipeChildVideo extends MscBaseFragment {
    private RecyclerViewEx recyclerView;
    private RecipeVideoBigPicAdapter adapter;

    private boolean viewCreated = false;
    private boolean visibleLoaded = false;
    /**
     * True until the first successful page. Until then, loading and failure use the full-page
     * progress and reload views instead of the list's own indicators.
     */
    private boolean firstLoad = true;
    private HashMap<String, Object> requestParams = new HashMap<>();

    private void loadPage(final int pageIndex) {
        if (firstLoad) {
            showProgress();
        }

        requestParams.clear();
        requestParams.put("type", "video");
        requestParams.put("pageindex", pageIndex);
        MscHttp.postMap(getActivity(), "recipe_getRecipeList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String error, int code) {
                if (firstLoad) {
                    // Before any page has loaded, a failure shows a reload view whose action
                    // retries the same page.
                    showReload(v -> {
                        loadPage(pageIndex);
                    });
                } else {
                    recyclerView.finishRefreshAndLoad(false, false);
                }
            }

            @Override
            public void onSuccess(String content) {
                List<RecipeListModle> list = JSON.parseArray(content, RecipeListModle.class);
                // An unparsable response is handled as a failure.
                if (list == null) {
                    onFailure("加载失败", 0);
                    return;
                }
                if (firstLoad) {
                    firstLoad = false;
                    hideProgress();
                }
                if (pageIndex == 1) {
                    adapter.replaceData(list);
                } else {
                    adapter.addData(list);
                }
                // An empty page is passed as the second flag of finishRefreshAndLoad.
                recyclerView.finishRefreshAndLoad(true, list.isEmpty());
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lay_recyclerviewex;
    }

    @Override
    protected void onViewReady(View rootView) {
        recyclerView = (RecyclerViewEx) rootView.findViewById(R.id.lay_recyclerview);
        adapter = new RecipeVideoBigPicAdapter(fragment, recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(int page) {
                loadPage(page);
            }

            @Override
            public void refresh(int page) {
                loadPage(page);
            }
        });

        viewCreated = true;
        // Loads now if the page is visible, otherwise on the first visible hint after the view
        // exists.
        if (getUserVisibleHint()) {
            visibleLoaded = true;

            recyclerView.forceRefresh();
        }
    }

    public void stopPlaying() {
        if (adapter != null) {
            adapter.stopPlaying();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter == null || resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == 3012) {
            // With no intent data, a null id and zero counts are passed on.
            String id = null;
            int count = 0;
            int zan_count = 0;
            if (data != null) {
                zan_count = data.getIntExtra("zan_count", 0);
                count = data.getIntExtra("count", 0);
                id = data.getStringExtra("id");
            }
            adapter.onFavZanChanged(id, count, zan_count);
        }
    }

    @Override
    public void onPause() {
        if (adapter != null) {
            adapter.stopPlaying();
        }
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser && adapter != null) {
            adapter.stopPlaying();
        }

        if (isVisibleToUser && viewCreated && !visibleLoaded) {
            visibleLoaded = true;

            recyclerView.forceRefresh();
        }
    }

}
