/*
 * Lists pai posts for one tag given in the launch intent, fetched page by page through
 * pai_getTipsPaiList with the tag shown as a bold header row. The tag is checked in launch and
 * again in onCreate, kept in a field, and sent as tid in a request map where only pageindex
 * changes per page. Tag clicks inside the rows are turned off. A click handled by this activity's
 * onClick opens the upload screen preset with the same tag.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PaiListByTag extends MscBaseActivity {

    private RecyclerViewEx recyclerView;


    private PaiListAdapter adapter;
    private String tag;

    /**
     * Returns false for a null context or an empty tag, so the caller can tell whether the screen
     * opened.
     */
    public static boolean launch(Context context, String tag) {
        if (context == null) {
            return false;
        }
        if (StringUtils.isEmpty(tag)) {
            return false;
        }
        Intent intent = new Intent(context, PaiListByTag.class);
        intent.putExtra("tag", tag);
        context.startActivity(intent);
        return true;
    }


    /**
     * Holds tid for the life of the screen; only pageindex is replaced for each request.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();
    private boolean firstLoad = true;

    /**
     * The first reply, success or failure, hides the placeholder. Page 1 replaces the rows, later
     * pages append, and an empty page is passed to the list as the no-more-data flag.
     */
    private void loadPage(final int pageIndex) {
        if (firstLoad) {
            showDefView(BaseDefView.list_pai, MscTools.dpToPx(activity, 100));
        }
        requestParams.put("pageindex", pageIndex);
        MscHttp.postMap(activity, "pai_getTipsPaiList", requestParams, new ResponseCallback() {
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
                recyclerView.finishRefreshAndLoad(true, list.isEmpty());
            }
        });
    }


    /**
     * Reads the tag field, so it must run after onCreate has read and checked the tag.
     */
    private void initViews() {
        TextView titleView = new TextView(activity);
        titleView.setTextColor(0xff111111);
        titleView.setTextSize(22);

        int pad = MscTools.dpToPx(activity, 16);
        titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleView.setPadding(pad, pad, pad, pad);
        titleView.setText(tag);
        adapter.addHeaderView(titleView);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        PaiUpLoadActivity.launchWithTag(activity, null, tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getIntent().getStringExtra("tag");
        // Covers a direct start without the extra: a toast is shown and the screen closes before
        // any layout is set.
        if (StringUtils.isEmpty(tag)) {
            ToastUtil.showToast(activity, "参数错误");
            finish();
            return;
        }
        setBannerTitle(null);
        // tid is stored before the list is created, so the first forceRefresh already sends it.
        requestParams.put("tid", tag);
        setContentView(R.layout.activity_pailistbytag);
        TapOnlyTouchUtil.setTapOnlyTouchListener(findViewById(R.id.activity_pailistbytag_upload));
        recyclerView = (RecyclerViewEx) findViewById(R.id.activity_pailistbytag_recyclerview);
        adapter = new PaiListAdapter(activity);
        initViews();
        adapter.setClickableTags(false);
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
