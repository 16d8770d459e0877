/*
 * Shows the user's message notifications as a paged list fetched from the "infolist" endpoint with
 * the session id. onCreate clears the stored new-message count, optionally enables the sliding
 * menu, and calls loadList, which shows a progress dialog and requests page currentPage through
 * ApiClient. As the list's LoadMoreListener, loadData resets to page 1 and returns cached or
 * freshly fetched XML, and loadMore requests the next page. onDataLoaded parses a reply into
 * listInfo and calls refreshListView, which updates totalPages and the footer. currentPage,
 * totalPages and listInfo are shared by all these paths, so each request's URL depends on the page
 * last set.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.api.CommentParser;
import com.jallafen.tianxiameishi.android.cache.EventTracker;
import com.jallafen.tianxiameishi.android.domain.ListInfo;
import com.jallafen.tianxiameishi.android.http.SyncHttpClient;
import com.jallafen.tianxiameishi.android.utils.ListViewUtils;
import com.jallafen.tianxiameishi.android.widget.LoadMoreListener;
import com.jallafen.tianxiameishi.android.widget.RefreshListView;

import java.util.HashMap;

/**
 * 消息通知界面
 */

public class MsgListActivity extends MySlideFragmentActivity implements LoadMoreListener {
    int screenWidth;
    int screenHeight;

    RefreshListView listView;
    MyApplication app;
    /**
     * A single instance is reused across loads; onDataLoaded clears its data list before each
     * parse.
     */
    ListInfo listInfo = new ListInfo();
    protected int currentPage = 1;
    protected int totalPages = 1;
    protected int pageSize = 15;
    ListInfoAdapter adapter = new ListInfoAdapter(this);

    ProgressDialog progressDialog2;

    /**
     * Read from the "isslibingenable" extra; it decides whether the home button toggles the
     * sliding menu or finishes the activity.
     */
    boolean slidingEnabled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        app = (MyApplication) getApplication();

        //如果侧滑处于可用状态，启用侧滑
        slidingEnabled = getIntent().getBooleanExtra("isslibingenable", false);
        setupSlidingMenu(slidingEnabled);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("消息");

        //设置新消息数量为0
        app.saveNewMsgNum(0);
        setContentView(R.layout.msg_list);

        listView = (RefreshListView) findViewById(R.id.msg_list_id);
        listView.setOnRefreshListener(this);

        loadList();
    }

    /**
     * Uses currentPage as it stands, which is 1 on first entry.
     */
    final void loadList() {
        showProgressDialog();
        String url = buildListUrl();
        ApiClient.request(getApplicationContext(), url, false, new ListInfoLoadHandler(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (slidingEnabled) {
                    toggle();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Does nothing unless error_code is positive. Page 1 installs the adapter, or an empty-state
     * view, and later pages only notify the adapter. Footer example: with 2 pages, page 1 resets
     * the load-more footer and page 2 marks it complete, while 0 pages hides it.
     */
    protected final void refreshListView() {

        if (listInfo.getError_code() > 0) {

            // Division rounded up. For example, a total of 20 with pageSize 15 gives 2
            // pages. A total of 0 gives 0 pages and exactly 15 gives 1.
            totalPages = (listInfo.getTotal() + pageSize - 1) / pageSize;

            adapter.setData(listInfo.data);

            if (currentPage == 1) {
                if (listInfo.data.size() < 8) {
                }
                // The empty view is shown when the total is 0 or the first page has no rows.
                if ((listInfo.getTotal() > 0) && (listInfo.data.size() > 0)) {
                    listView.setAdapterWithTime(adapter);
                } else {
                    ListViewUtils.setListEmptyView(this, listView, "您目前还没有消息通知哦~");
                }
            } else {
                adapter.notifyDataSetChanged();
            }

            if (totalPages == 0) {
                listView.hideLoadMoreFooter();
            } else if (currentPage == totalPages) {
                listView.setLoadMoreComplete();
            } else {
                listView.resetLoadMoreFooter();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public final void onDataLoaded(Object dataObj) {
        // A null reply resets the load-more footer and shows a network error toast; listInfo and
        // the list are left as they were.
        if (dataObj != null) {
            listInfo.data.clear();

            CommentParser.parseList(listInfo, (String) dataObj);
            refreshListView();
        } else {
            listView.resetLoadMoreFooter();
            Toast.makeText(this,"网络错误",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the request from the current page, the page size and the session id, so currentPage
     * must be set before calling.
     */
    private String buildListUrl() {

        HashMap<String, String> opt = new HashMap<String, String>();
        opt.put("idx", String.valueOf(currentPage));
        opt.put("size", String.valueOf(pageSize));
        opt.put("sid", app.userInfo.getSid());
        return ApiClient.buildUrl(getApplicationContext(), "?ac=device&op=infolist", opt);
    }

    SyncHttpClient syncClient;

    @Override
    public final Object loadData() {
        // Resets to page 1 before building the URL, so this path always fetches the first page and
        // later loadMore calls count from there.
        currentPage = 1;
        String url = buildListUrl();
        // A cached reply is used without a request. An empty cached string is returned as null,
        // the same as a failed fetch, and only non-empty fetched replies are put into the cache.
        String xmlStr = EventTracker.getCache(getApplicationContext(),url);
        if (xmlStr == null) {
            if (syncClient == null) {
                // The synchronous client is created on first need and reused on later loads.
                syncClient = new SyncHttpClientFallback(this);
            }
            xmlStr = syncClient.get(url);

            if ((xmlStr != null) && (xmlStr.length() > 0)) {
                EventTracker.putCache(getApplicationContext(),xmlStr, url);
            }
        } else {
            if (xmlStr.length() <= 0) {
                xmlStr = null;
            }
        }
        return xmlStr;
    }

    @Override
    public final void loadMore() {
        // Beyond the last page no request is sent, and the footer is only marked complete.
        if (currentPage < totalPages) {
            currentPage++;
            String url = buildListUrl();
            ApiClient.request(getApplicationContext(), url, false, new LoadMoreHandler(this));
        } else {
            listView.setLoadMoreComplete();
        }
    }

    @Override
    public final void showProgressDialog() {
        // The dialog is created once, on the parent activity when this one is embedded and on
        // itself otherwise. A call while it is showing returns early. The custom layout is set
        // after show because the dialog builds its own content when first shown. Any exception
        // from showing is only logged.
        if (progressDialog2 == null) {
            Activity parent = getParent();
            if (parent == null) {
                progressDialog2 = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
            } else {
                progressDialog2 = new ProgressDialog(parent, android.R.style.Theme_Translucent_NoTitleBar);
            }
        } else if (progressDialog2.isShowing()) {
            return;
        }
        try {
            progressDialog2.show();
            progressDialog2.setContentView(R.layout.progress_bar_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (progressDialog2 != null && progressDialog2.isShowing()) {
            progressDialog2.dismiss();
        }
    }
}
