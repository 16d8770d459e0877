/*
 * Shows the user's help-centre feedback posts as a paged list fetched from the server. The refresh
 * and load-more callbacks of RecyclerViewEx both call loadPage with the page index they are given.
 * loadPage posts the shared request map, with type fixed to feedback and pageindex set per call,
 * to the pai_getPaiList action. Page 1 replaces the adapter's data and any later page is appended.
 * A placeholder view covers the list only until the first response arrives, whether that response
 * succeeds or fails.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 帮助中心反馈列表
 */
public class HelperPaiListActivity extends MscBaseActivity {
    private RecyclerViewEx recyclerView;
    private PaiListAdapter adapter;
    /**
     * The map is kept for the life of the activity: type is set once in onCreate and pageindex is
     * overwritten before every request.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();
    /**
     * Stays true until the first response, success or failure, arrives; while true, each load
     * shows the list placeholder.
     */
    private boolean firstLoad = true;

    public static boolean start(Context context) {
        if (context == null) {
            return false;
        }
        context.startActivity(new Intent(context, HelperPaiListActivity.class));
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_recyclerviewex);
        setBannerTitle(null);

        recyclerView = (RecyclerViewEx) findViewById(R.id.lay_recyclerview);
        adapter = new PaiListAdapter(activity);
        // The adapter is set to comment-only mode for this list.
        adapter.setCommentOnly(true);
        recyclerView.setAdapter(adapter);
        requestParams.put("type", "feedback");
        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int pageIndex) {
                loadPage(pageIndex);
            }

            @Override
            public void loadMore(int pageIndex) {
                loadPage(pageIndex);
            }
        });
        recyclerView.forceRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the adapter; before onCreate has created it, results are
        // ignored.
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void loadPage(final int pageIndex) {
        if (firstLoad) {
            // The placeholder is shown only before the first response, so later refreshes and page
            // loads keep the current items visible.
            showDefView(MscBaseActivity.BaseDefView.list_pai);
        }
        requestParams.put("pageindex", pageIndex);
        MscHttp.postMap(activity, "pai_getPaiList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String msg, int httpCode) {
                // A failed first load still clears the placeholder, so the screen never stays
                // stuck on it.
                if (firstLoad) {
                    firstLoad = false;
                    hideDefView();
                }
                // Both flags are false for a failure, so the refresh or load-more animation ends
                // without data being marked as loaded.
                recyclerView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String succeedString) {
                if (firstLoad) {
                    firstLoad = false;
                    hideDefView();
                }
                List<PaiListModle> list = JSON.parseArray(succeedString, PaiListModle.class);
                // A null parse result is treated as an empty page, so the calls below and isEmpty
                // never see null.
                if (list == null) {
                    list = new ArrayList<>();
                }
                // A refresh with page 1 drops the old items; a load-more with page 3, for example,
                // appends its items after those of pages 1 and 2.
                if (pageIndex == 1) {
                    adapter.replaceData(list);
                } else {
                    adapter.addData(list);
                }
                // The second flag is true when this page came back empty; a page 4 that returns []
                // ends with (true, true).
                recyclerView.finishRefreshAndLoad(true, list.isEmpty());
            }
        });
    }
}
