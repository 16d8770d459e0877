/*
 * Shows a paged list of shopping lists whose kind comes from the int "type" extra: 1 loads the
 * current user's favorite lists, 2 loads recommended lists. A missing or negative type closes the
 * screen. onCreate builds the banner and the list, then onRefresh(1, 20). Both the refresh and
 * load-more callbacks call loadList, which picks the API by listType and fills items, the list
 * shared with CollectListAdapter. Tapping a row opens ShoppingListDetailsActivity with that
 * entry's id as "collect_id".
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CollectListAdapter;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class ShoppinglistListActivty extends BaseActivity implements
        RefreshListView.OnRefreshListener {

    /**
     * -1 marks a missing extra. Values other than 1 and 2 pass the check in onCreate but get no
     * title and start no request.
     */
    private int listType = -1;
    private RefreshListView listView;
    private ArrayList<UserFavCollectInfo> items = new ArrayList<UserFavCollectInfo>();
    private CollectListAdapter adapter = null;
    /**
     * True until the first successful page; it selects the full-screen loading and error views
     * over the list footer.
     */
    private boolean firstLoad = true;

    @Override
    protected boolean isLoginScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the type check, so finish() runs on an inflated screen.
        setContentView(R.layout.lay_listview_home);

        listType = getIntent().getIntExtra("type", -1);

        if (listType < 0) {
            finish(); // 传参错误
            return;
        }

        initBanner();
        initListView();
        onRefresh(1, 20);

    }

    private void initListView() {
        listView = (RefreshListView) findViewById(R.id.home_listview_id);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any header rows are subtracted. Positions outside items, such as a header or
                // footer, are ignored.
                position = position - listView.getHeaderViewsCount();
                if (position < 0 || position >= items.size()) {
                    return;
                }
                Intent userCenterIntent = new Intent(ShoppinglistListActivty.this, ShoppingListDetailsActivity.class);
                userCenterIntent.putExtra("collect_id", items.get(position).id);
                startActivity(userCenterIntent);
            }
        });

        // CollectListAdapter gets mode 2 for the favorites list (type 1) and mode 1 otherwise.
        adapter = new CollectListAdapter(this, items, listType == 1 ? 2 : 1);
        listView.setAdapter(adapter);
    }

    private void initBanner() {
        TextView title = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView lefttopimage = (ImageView) findViewById(R.id.base_banner_back_left);
        lefttopimage.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        if (listType == 1) {
            title.setText("我收藏的清单");
        } else if (listType == 2) {
            title.setText("珍选清单");
        }
        lefttopimage.setOnClickListener(this);
    }

    /**
     * start is the page number and count is the page size. For favorites, the user id is passed in
     * two argument positions.
     */
    private void loadList(final int start, final int count) {
        if (firstLoad) {
            showLoadingView(STATE_LOADING);
        }

        // 我收藏的清单
        if (this.listType == 1) {
            ApiClient.getUserFavCollects(this, UserSession.getUserId(),
                    String.valueOf(start), String.valueOf(count),
                    UserSession.getUserId(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ArrayList<UserFavCollectInfo> itemData = (ArrayList<UserFavCollectInfo>) obj;
                            // A null result is treated like a failed request through
                            // onFailure(99).
                            if (itemData == null) {
                                onFailure(99);
                                return;
                            }
                            hideLoadingView();
                            if (firstLoad) {
                                firstLoad = false;
                            }
                            // An empty first page clears items and shows the empty-list message.
                            // Non-empty first pages replace the rows.
                            if (start == 1) {
                                items.clear();
                                if (itemData.isEmpty()) {
                                    adapter.notifyDataSetChanged();
                                    listView.setPageResult(itemData.size(), "这里还是空的哦~");
                                    return;
                                }
                            }
                            // Later pages append. This page's count is reported to the list view,
                            // not the total.
                            items.addAll(itemData);
                            adapter.notifyDataSetChanged();
                            listView.setListCount(itemData.size());
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            // On the first load, a failure shows the full-screen error, whose
                            // retry repeats the same start and count. Later failures only show the
                            // list's loading footer.
                            hideLoadingView();
                            if (firstLoad) {
                                showErrorView(STATE_ERROR, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadList(start, count);
                                    }
                                });
                            } else {
                                listView.showLoadingFooter();
                            }
                        }
                    });
        } else if (this.listType == 2) { // 珍选清单
            ApiClient.getRecommendCollectList(this,
                    String.valueOf(start), String.valueOf(count),
                    UserSession.getUserId(), new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            ArrayList<UserFavCollectInfo> itemData = (ArrayList<UserFavCollectInfo>) obj;
                            if (itemData == null) {
                                onFailure(99);
                                return;
                            }
                            hideLoadingView();
                            if (firstLoad) {
                                firstLoad = false;
                            }
                            // An empty first page clears the rows and shows the empty-list
                            // message; otherwise page 1 replaces the rows.
                            if (start == 1) {
                                items.clear();
                                if (itemData.isEmpty()) {
                                    adapter.notifyDataSetChanged();
                                    listView.setPageResult(itemData.size(), "这里还是空的哦~");
                                    return;
                                }
                            }
                            items.addAll(itemData);
                            adapter.notifyDataSetChanged();
                            listView.setListCount(itemData.size());
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            hideLoadingView();
                            if (firstLoad) {
                                showErrorView(STATE_ERROR, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadList(start, count);
                                    }
                                });
                            } else {
                                listView.showLoadingFooter();
                            }
                        }
                    });
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_back_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * Both refresh and load-more go through loadList with the page values chosen by
     * RefreshListView.
     */
    @Override
    public void onRefresh(int startRecord, int pageSize) {
        loadList(startRecord, pageSize);
    }

    @Override
    public void onLoadMore(int startRecord, int pageSize) {
        loadList(startRecord, pageSize);
    }

    @Override
    public void onItemPress(int position) {
    }

    @Override
    public boolean hasMore() {
        return false;
    }

}
