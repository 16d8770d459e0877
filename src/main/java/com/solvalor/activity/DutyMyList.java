/*
 * Shows duty lists in a tabbed pager of pull-to-refresh lists, with one list and one adapter for
 * each entry of tabNames. Tab 0 is always built. Tabs 1 and 2 are added when a session is logged
 * in, or else when the first broadcast reaches onAction. Tab clicks, refresh and load-more all go
 * through loadDuties, which asks ApiClient for one page of the current tab's kind and gives the
 * result to that tab's adapter. Tapping a row opens DutyDetail for a result, and an OK result
 * reloads page 1 of the current tab.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.solvalor.adapter.DutyListAdapter;
import com.solvalor.bean.ButyItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

//我的任务列表
public class DutyMyList extends BaseActivity implements RefreshListView.OnRefreshListener, AdapterView.OnItemClickListener, CenterBroadcastReceiver.ReceiveListener {

    /**
     * The index here is the page index, and the string is sent to ApiClient and the adapter as the
     * list kind; the array's length sizes the two arrays below.
     */
    private String[] tabNames = new String[]{"me", "done", "ignore"};
    private ViewPagerWithTabTabChangeFactory tabFactory;
    /**
     * Parallel arrays indexed by page; slots 1 and 2 stay null until initTabsWithStyle runs.
     */
    private RefreshListView[] listViews = new RefreshListView[tabNames.length];
    private DutyListAdapter[] adapters = new DutyListAdapter[tabNames.length];
    private com.solvalor.activity.BaseActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        tabFactory = new ViewPagerWithTabTabChangeFactory(activity, screenWidth);
        setContentView(tabFactory.getContainerView());
        setupTabs();
        // Opening the list clears the app-wide new-duty flag.
        MSCApp.appState.setHasNewDuty(false);
        // Registered here and removed in onDestroy; broadcasts arrive in onAction.
        CenterBroadcastReceiver.requireInstance().addListener(0, this);
    }

    private void setupTabs() {
        tabFactory.setBackVisible(true);
        tabFactory.setRightTextVisible(true);
        tabFactory.setBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The first tab is built in every case, so page 0 and its adapter always exist.
        int select = 0;
        listViews[select] = tabFactory.createListView();
        listViews[select].setOnRefreshListener(this);
        listViews[select].setOnItemClickListener(this);
        adapters[select] = new DutyListAdapter(activity, tabNames[select]);
        listViews[select].setAdapter(adapters[select]);


        tabFactory.addPage(listViews[select]);
        // Without a session only one titled page exists, so the user sees tab 0 alone until
        // onAction adds the others.
        if (UserSession.isLoggedIn()) {
            initTabsWithStyle();
        } else {
            tabFactory.setTabTitlesWithStyle(ViewPagerWithTabTabChangeFactory.TabStyleType.Style02, new String[]{"我的任务  "});
        }


        tabFactory.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {
            @Override
            public void onPageChecked(int position, boolean isViewClick, int tab) {
                if (tab >= 0 && tab < listViews.length) {
                    listViews[tab].hideScrollToTop();
                }
                // Only a tab tap reloads page 1 with the full loading view; other page changes
                // just hide the scroll-to-top control.
                if (isViewClick) {
                    loadDuties(1, true);
                }
            }
        });
        tabFactory.setCurrentTab(0);

        if (!UserSession.isLoggedIn()) {
            tabFactory.setCurrentPage(0, true);
        }
    }


    private void initTabsWithStyle() {
        tabFactory.setTabTitlesWithStyle(ViewPagerWithTabTabChangeFactory.TabStyleType.Style02, new String[]{"我的任务", "已完成", "已忽略"});
        for (int i = 1; i < listViews.length; i++) {
            listViews[i] = tabFactory.createListView();
            listViews[i].setOnRefreshListener(this);
            listViews[i].setOnItemClickListener(this);
            adapters[i] = new DutyListAdapter(activity, tabNames[i]);
            listViews[i].setAdapter(adapters[i]);
            tabFactory.addPage(listViews[i]);
        }
    }

    private void loadDuties(final int page, final boolean showLoading) {
        // 开始请求数据
        if (showLoading) {
            showLoadingView(STATE_LOADING);
        }
        // The page is captured when the request starts, so replies can be matched to it. For
        // example, if a load starts on tab 0 and the user moves to tab 1 before it returns, the
        // reply is dropped and adapters[1] never gets tab-0 rows.
        final int tab = tabFactory.getCurrentPage();
        ApiClient.loadDutyList(activity, tabNames[tabFactory.getCurrentPage()], page, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                //成功
                if (showLoading) {
                    hideLoadingView();
                }
                // 已切换到其他页时丢弃结果
                if (tab != tabFactory.getCurrentPage()) {
                    return;
                }

                @SuppressWarnings("unchecked")
                ArrayList<ButyItemData> list = (ArrayList<ButyItemData>) result;
                // The list goes to the adapter even when null; the row count is only updated for a
                // non-null list.
                adapters[tab].setPageData(page, list);
                if (list != null) {
                    listViews[tab].setListCount(list.size());
                }
            }

            @Override
            public void onFailure(int errorState) {
                // 请求失败
                if (tab != tabFactory.getCurrentPage()) {
                    if (showLoading) {
                        hideLoadingView();
                    }
                    return;
                }
                if (showLoading) {
                    // The retry button repeats the same page with the same loading mode.
                    showErrorView(STATE_ERROR, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadDuties(page, showLoading);
                        }
                    });
                } else {
                    // Refresh and load-more calls show their failure inside the list rather than a
                    // full-screen error.
                    listViews[tab].loadFailed();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
    }

    public void onBackRequested() {
        // Closes only when the factory reports item 0; other positions ignore the request.
        if (tabFactory.getCurrentItemOnDown() == 0) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1001 is the request code onItemClick uses to open DutyDetail.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            int tab = tabFactory.getCurrentPage();
            // Marks each page checked except the current one, e.g. on tab 1 this passes {true,
            // false, true}, then reloads page 1 of the current tab without the loading view.
            tabFactory.setCheckedStates(new boolean[]{tab != 0, tab != 1, tab != 2});
            onRefresh(1, 20);
        }
    }

    @Override
    public void onItemPress(int position) {
    }

    @Override
    public void onRefresh(int page, int positionFlag) {
        loadDuties(page, false);
    }

    @Override
    public void onLoadMore(int page, int positionFlag) {
        loadDuties(page, false);
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    protected boolean setupBanner() {
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> listView, View view, int index, long id) {
        // The adapter index excludes list headers, e.g. with one header a tap at index 3 reads
        // adapter item 2.
        int position = index - listViews[tabFactory.getCurrentPage()].getHeaderViewsCount();
        ButyItemData itemData = (ButyItemData) adapters[tabFactory.getCurrentPage()].getItem(position);
        if (itemData == null) {
            return;
        }
        Intent intent = new Intent(activity, DutyDetail.class);
        // The detail screen gets the task id under "id".
        intent.putExtra("id", itemData.taskid);
        startActivityForResult(intent, 1001);
    }

    @Override
    public void onAction(int action, Intent intent) {
        // The first broadcast to this listener builds tabs 1 and 2 and sets the three titles.
        if (listViews[1] == null) {
            // The null check keeps later broadcasts from adding two more pages each time.
            initTabsWithStyle();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in onCreate so broadcasts stop reaching a finished screen.
        CenterBroadcastReceiver.requireInstance().removeListener(this);
        super.onDestroy();
    }
}
