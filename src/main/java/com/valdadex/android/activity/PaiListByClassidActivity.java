/*
 * Lists pai posts for one classify id taken from the launch intent, with pull-to-refresh and
 * load-more paging. onCreate puts the id into a request map that lasts for the whole screen. Each
 * page request overwrites only pageindex before calling pai_getPaiListByClassify. Page 1 replaces
 * the adapter data and later pages append, and a non-empty title becomes a bold header row.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaiListByClassidActivity extends MscBaseActivity {

    private RecyclerViewEx recyclerView;

    private PaiListAdapter adapter;

    /**
     * Returns false only for a null context. An empty classid is not rejected here, but onCreate
     * then closes the screen.
     */
    public static boolean launch(Context context, String classid, String title) {
        if (context == null) {
            return false;
        }
        Intent intent = new Intent(context, PaiListByClassidActivity.class);
        intent.putExtra("id", classid);
        intent.putExtra("name", title);
        context.startActivity(intent);
        return true;
    }


    /**
     * Never cleared: classify is set once in onCreate and pageindex is overwritten on every call,
     * so both keys go with each request.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();
    private boolean firstLoad = true;

    private void loadPage(final int pageIndex) {
        if (firstLoad) {
            // A placeholder list view, offset by 100 dp, is shown until the first reply. Either
            // callback then sets firstLoad to false, so the placeholder is hidden only once.
            showDefView(BaseDefView.list_pai, MscTools.dpToPx(this, 100));
        }
        requestParams.put("pageindex", pageIndex);
        MscHttp.postMap(activity, "pai_getPaiListByClassify", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String message, int errorCode) {
                if (firstLoad) {
                    firstLoad = false;
                    hideDefView();
                }
                recyclerView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                if (firstLoad) {
                    firstLoad = false;
                    hideDefView();
                }
                List<PaiListModle> list = com.alibaba.fastjson.JSON.parseArray(response, PaiListModle.class);
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (pageIndex == 1) {
                    adapter.replaceData(list);
                } else {
                    adapter.addData(list);
                }
                // Passes whether the page was empty as the no-more-data flag, after the adapter
                // already holds the new rows.
                recyclerView.finishRefreshAndLoad(true, list.isEmpty());
            }
        });
    }

    /**
     * Builds a bold 22 sp title with 16 dp padding on every side and adds it as an adapter header,
     * so it scrolls above the first post.
     */
    private void initViews(final String title) {

        TextView titleView = new TextView(activity);
        titleView.setTextColor(0xff111111);
        titleView.setTextSize(22);

        int pad = MscTools.dpToPx(activity, 16);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setText(title);
        adapter.addHeaderView(titleView);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // adapter is still null when onCreate returned early for a missing id, which is why it is
        // checked here.
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String id = getIntent().getStringExtra("id");
        // Without an id there is nothing to query, so the screen closes before any layout or
        // adapter is created.
        if (StringUtils.isEmpty(id)) {
            finish();
            return;
        }
        setContentView(R.layout.lay_recyclerviewex);
        String title = getIntent().getStringExtra("name");
        setBannerTitle(null);
        recyclerView = (RecyclerViewEx) findViewById(R.id.lay_recyclerview);
        adapter = new PaiListAdapter(activity);
        if (!StringUtils.isEmpty(title)) {
            initViews(title);
        }

        requestParams.put("classify", id);
        recyclerView.setAdapter(adapter);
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

}
