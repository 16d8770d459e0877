/*
 * Shows a user's videos in two tabs, newest and most popular, each backed by its own
 * RefreshListView, item list and adapter. The uid extra selects whose videos are fetched and
 * whether the banner title reads as the viewer's own; without it the activity closes at once.
 * Every load goes through loadVideos, which asks ApiClient.getUserVideoList for one page of the
 * given type and either replaces the list on page 1 or appends later pages. User tab switches
 * reload page 1 behind a loading overlay, while pull-to-refresh and load-more use the same call
 * without the overlay.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.VideoListAdapter;
import com.solvalor.bean.VideoListItem;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class UserVideoListActivity extends BaseActivity {

    /**
     * Whose videos to show; taken from the intent and required before any view is built.
     */
    private String uid;
    private RefreshListView newListView;
    private RefreshListView hotListView;

    private ViewPagerWithTabTabChangeFactory tabFactory = null;
    private VideoListAdapter newAdapter;
    private VideoListAdapter hotAdapter;
    /**
     * The backing lists are shared with their adapters and click listeners, so loadVideos mutates
     * them in place and then notifies the adapter.
     */
    private ArrayList<VideoListItem> newItems = new ArrayList<VideoListItem>();

    private ArrayList<VideoListItem> hotItems = new ArrayList<VideoListItem>();
    /**
     * Held as the context for adapters and API calls made from inside anonymous callbacks.
     */
    private BaseActivity activity = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid");
        // Returning right after finish skips setContentView, so no tabs, lists or API calls are
        // set up for an empty uid.
        if (StringUtils.isEmpty(uid)) {
            finish();
            return;
        }

        tabFactory = new ViewPagerWithTabTabChangeFactory(this, screenWidth);
        activity = this;
        setContentView(tabFactory.getContainerView());
        newListView = tabFactory.createListView();
        hotListView = tabFactory.createListView();

        newAdapter = new VideoListAdapter(activity, newItems);
        hotAdapter = new VideoListAdapter(activity, hotItems);

        newAdapter.setDisplayOptions(true, false);
        hotAdapter.setDisplayOptions(true, false);

        newListView.setAdapter(newAdapter);
        hotListView.setAdapter(hotAdapter);

        // Each listener is bound to its own tab's items and list view so positions map into the
        // right data.
        newListView.setOnItemClickListener(new ItemClickListener(newItems, newListView));
        hotListView.setOnItemClickListener(new ItemClickListener(hotItems, hotListView));


        tabFactory.setTabTitles(new String[]{"最新", "最热"});
        tabFactory.addPage(newListView);
        tabFactory.addPage(hotListView);

        tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {

            @Override
            public void onPageChecked(int index, boolean isFromUser, int lastPage) {
                // The tab being left hides its scroll-to-top control; page 0 is the newest tab and
                // page 1 the hot tab.
                if (lastPage == 0) {
                    newListView.hideScrollToTop();
                }
                if (lastPage == 1) {
                    hotListView.hideScrollToTop();
                }
                // Only user-driven switches reload; each reload starts at page 1 with 20 items and
                // the overlay, which clears and refills that tab.
                if (isFromUser) {
                    if (index == 0) {
                        loadVideos(1, 20, true, newListView, newItems, newAdapter, "new");
                    }
                    if (index == 1) {
                        loadVideos(1, 20, true, hotListView, hotItems, hotAdapter, "hot");
                    }
                }

            }

        });

        newListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(int page, int pageSize) {
                // Refresh and load-more share one path; the page number decides inside loadVideos
                // whether the list is replaced or extended.
                loadVideos(page, pageSize, false, newListView, newItems, newAdapter, "new");
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                loadVideos(page, pageSize, false, newListView, newItems, newAdapter, "new");
            }

            @Override
            public void onItemPress(int position) {

            }

            @Override
            public boolean hasMore() {
                return false;
            }
        });

        hotListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh(int page, int pageSize) {
                loadVideos(page, pageSize, false, hotListView, hotItems, hotAdapter, "hot");
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                loadVideos(page, pageSize, false, hotListView, hotItems, hotAdapter, "hot");
            }

            @Override
            public void onItemPress(int position) {

            }

            @Override
            public boolean hasMore() {
                return false;
            }
        });

        // Opens on the newest tab.
        tabFactory.showPage(0);
    }

    /**
     * type selects the server ordering ("new" or "hot"), and listView, videoItems and adapter must
     * all belong to the same tab.
     */
    public void loadVideos(int page, int pageSize, boolean showLoading, RefreshListView listView, ArrayList<VideoListItem> videoItems, VideoListAdapter adapter, String type) {
        if (showLoading) {
            showLoading(STATE_LOADING);
        }
        ApiClient.getUserVideoList(activity, uid, String.valueOf(page), String.valueOf(pageSize), type, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ArrayList<VideoListItem> items = (ArrayList<VideoListItem>) result;
                // A null result is routed to onFailure with -99, so it is reported the same way as
                // a failed request.
                if (items == null) {
                    onFailure(-99);
                    return;
                }
                if (showLoading) {
                    hideLoading();
                }
                // Page 1 replaces the data: a first page with 0 items empties the list and shows
                // the empty message without calling setListCount, while page 2 with 20 items
                // appends them and reports 20 as the batch size.
                if (page == 1) {
                    videoItems.clear();
                    if (items.isEmpty()) {
                        adapter.notifyDataSetChanged();
                        listView.setPageResult(0, "这里还是空的哦~");
                        return;
                    }
                }
                videoItems.addAll(items);
                adapter.notifyDataSetChanged();
                listView.setListCount(items.size());
            }

            @Override
            public void onFailure(int error) {
                // Loads started with the overlay report failure as a full-page result; silent
                // refresh and load-more let the list show its own failure state.
                if (showLoading) {
                    hideLoading();
                    listView.setPageResult(0, "加载失败");
                } else {
                    listView.loadFailed();
                }
            }
        });
    }


    private class ItemClickListener implements AdapterView.OnItemClickListener {

        private ArrayList<VideoListItem> items;
        private RefreshListView listView;

        public ItemClickListener(ArrayList<VideoListItem> items, RefreshListView listView) {
            this.items = items;
            this.listView = listView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // ListView positions include header rows, so the header count is subtracted to get an
            // index into items; taps on headers or footers fall outside 0 to size-1 and are
            // ignored.
            position -= listView.getHeaderViewsCount();
            if (position < 0 || position >= items.size()) {
                return;
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_banner_back_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean useBanner() {
        // Sets up the banner and returns true; the title depends on whether uid matches the
        // logged-in user's id.
        TextView bannerText = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView bannerBack = (ImageView) findViewById(R.id.base_banner_back_left);
        bannerBack.setVisibility(View.VISIBLE);
        bannerText.setVisibility(View.VISIBLE);
        bannerBack.setOnClickListener(this);

        if (UserSession.getUid().equals(uid))
            bannerText.setText("我的视频");
        else
            bannerText.setText("Ta的视频");
        return true;

    }

    @Override
    public void onBack() {
        // Back finishes only when getCurrentItemOnDown reports the first page; on any other page
        // this method does nothing.
        if (tabFactory.getCurrentItemOnDown() == 0) {
            finish();
        }
    }

}
