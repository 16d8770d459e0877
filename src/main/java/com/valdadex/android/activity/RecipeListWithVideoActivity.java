/*
 * Shows one paged list of video recipes fetched from recipe_getRecipeList with type "video". The
 * RecyclerViewEx is the whole content view, and both its refresh and load-more callbacks call
 * loadRecipes with the page number it supplies. Page 1 replaces the adapter data and later pages
 * append to it. A result from a recipe detail screen updates one item's counts.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.HashMap;
import java.util.List;

public class RecipeListWithVideoActivity extends MscBaseActivity {

    private HashMap<String, Object> params = new HashMap<>();
    private RecipeListSmallPicAdapter adapter;
    private RecyclerViewEx recyclerView;
    /**
     * True until the first successful response. While it is true, loading shows a progress view
     * and failures show a reload button.
     */
    private boolean firstLoad = true;

    private void loadRecipes(final int page) {
        if (firstLoad) showLoading();
        params.clear();
        params.put("type", "video");
        params.put("pageindex", page);

        MscHttp.postMap(activity, "recipe_getRecipeList", params, new ResponseCallback() {
            @Override
            public void onSuccess(String s) {
                List<RecipeListModle> list = (List<RecipeListModle>) JSON.parseArray(s, RecipeListModle.class);
                // A body that does not parse is handled as a failure with code 0, not as an empty
                // page.
                if (list == null) {
                    onFailure("加载失败", 0);
                    return;
                }
                if (firstLoad) {
                    firstLoad = false;
                    hideProgress();
                }
                if (page == 1) {
                    adapter.replaceData(list);
                } else {
                    adapter.addData(list);
                }
                // An empty page tells the list there is nothing more to load.
                recyclerView.finishRefreshAndLoad(true, list.isEmpty());
            }

            @Override
            public void onFailure(String s, int i) {
                // Before any success, the reload button retries the same page. After that, the
                // list just ends its refresh or load-more with an error.
                if (firstLoad) {
                    showReload(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadRecipes(page);
                        }
                    });
                } else {
                    recyclerView.finishRefreshAndLoad(false, false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns early when the adapter has not been created yet.
        if (adapter == null) return;
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode != 3012) return;
        int zan_counter = 0;
        int zan_count = 0;
        // The "zan_count" extra goes into zan_counter and "count" goes into zan_count, with null
        // and zeros when there is no data.
        String qid = null;
        if (data != null) {
            zan_counter = data.getIntExtra("zan_count", 0);
            zan_count = data.getIntExtra("count", 0);
            qid = data.getStringExtra("id");
        }
        adapter.updateItemCounts(qid, zan_count, zan_counter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerViewEx(activity);
        setContentView(recyclerView);
        setBannerTitle("视频菜谱");

        adapter = new RecipeListSmallPicAdapter(activity);
        recyclerView.setAdapter(adapter);

        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int page) {
                loadRecipes(page);
            }

            @Override
            public void loadMore(int page) {
                loadRecipes(page);
            }
        });

        // No request is sent directly here. Loading runs through the listener set above, with
        // forceRefresh starting it.
        recyclerView.forceRefresh();
    }
}
