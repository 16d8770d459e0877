/*
 * Shows one screen of recommended users. A single request of up to 50 entries fills the list, and
 * pull-to-refresh and load-more are disabled. onCreate sets up the list and calls loadUsers, which
 * shows loading, posts "follow_getRecommendFollowUserList", and on success builds a fresh adapter
 * and attaches it. Any failure, including an empty result, replaces the screen with a reload
 * button that runs loadUsers again.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.RecommentUserlistAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.RecommentUserListModle;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.HashMap;
import java.util.List;

public class RecommentUserListActivty extends MscBaseActivity {

    /**
     * Returns false without launching when the context is null.
     */
    public static boolean start(Context context) {
        if (null == context) return false;
        Intent intent = new Intent(context, RecommentUserListActivty.class);
        context.startActivity(intent);
        return true;
    }

    private RecyclerViewEx recyclerView;
    private HashMap<String, Object> requestParams;
    public RecommentUserListActivty() {
        requestParams = new HashMap<>();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_recyclerviewex);
        setBannerTitle("可能感兴趣的人");

        recyclerView = (RecyclerViewEx) findViewById(R.id.lay_recyclerview);
        // Both gestures are off because the screen shows a single fixed page of results.
        recyclerView.get_refreshLayout().setEnableLoadMore(false);
        recyclerView.get_refreshLayout().setEnableRefresh(false);

        loadUsers();
    }

    private void loadUsers() {
        showLoading();
        requestParams.clear();
        requestParams.put("pagesize", 50);
        MscHttp.postMap(activity, "follow_getRecommendFollowUserList", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String err, int code) {
                showReload(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadUsers();
                    }
                });
            }

            @Override
            public void onSuccess(String result) {
                List<RecommentUserListModle> tmps = JSON.parseArray(result, RecommentUserListModle.class);
                // An empty list is treated like a failure (code -99), so the user sees the reload
                // button rather than a blank list.
                if (null == tmps || tmps.isEmpty()) {
                    onFailure("加载失败", -99);
                    return;
                }

                hideProgress();
                // Each success builds a new adapter, so a retry replaces whatever list was
                // attached before.
                BaseQuickAdapter<RecommentUserListModle, BaseViewHolder> adapter = new RecommentUserlistAdapter(activity);
                adapter.setNewData(tmps);
                recyclerView.setAdapter(adapter);
            }
        });
    }
}
