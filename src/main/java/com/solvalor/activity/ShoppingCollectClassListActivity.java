/*
 * Shows the items of one shopping collection as a paged RefreshListView; the "id" Intent extra
 * picks the collection and the "title" extra names the screen. The list's refresh and load-more
 * callbacks both pass their page number to loadPage, which calls
 * CommentApi.getShoppingCollectList. Page 1 replaces collectList and later pages append to it, and
 * the adapter works on that same list object. Tapping a row opens ShoppingListDetailsActivity with
 * the row's id as collect_id.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.CollectListAdapter;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class ShoppingCollectClassListActivity extends BaseActivity implements RefreshListView.OnRefreshListener{
    private RefreshListView listView;
    private BaseActivity activity;
    /**
     * Shared with CollectListAdapter, so it is changed in place, followed by notifyDataSetChanged,
     * and never replaced.
     */
    private ArrayList<UserFavCollectInfo> collectList = new ArrayList<UserFavCollectInfo>();
    private CollectListAdapter adapter = null;
    private String collectId;
    private String title;
    private boolean loadingMore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        collectId = getIntent().getStringExtra("id");
        if(StringUtils.isEmpty(collectId)){
            UiUtils.showToast(this, "未知错误");
            finish();
            return;
        }
        title = getIntent().getStringExtra("title");
        setContentView(R.layout.lay_listview_home);
        activity = this;
        initListView();
        // Loads page 1 at start; loadPage ignores the page size of 20.
        onRefresh(1,20);
    }


    private void initListView() {
        listView = (RefreshListView) findViewById(R.id.home_listview_id);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                    long arg3) {
                // Row positions include header views, so their count is subtracted before indexing
                // collectList; out-of-range positions, such as a tap on a header, are ignored.
                int pos = arg2 - listView.getHeaderViewsCount();
                if(pos < 0 || pos >= collectList.size()){
                    return;
                }
                
                Intent intent = new Intent(activity,ShoppingListDetailsActivity.class);
                intent.putExtra("collect_id",collectList.get(pos).id );
                startActivity(intent);
            }
        });
        adapter = new CollectListAdapter(this, collectList,1);
        listView.setAdapter(adapter);
    }

    private void loadPage(final int page){
        CommentApi.getShoppingCollectList(activity, collectId , String.valueOf(page) , new ResultCallback(){
            @Override
            public void onSuccess(Object retObj){
                ArrayList<UserFavCollectInfo> newList = (ArrayList<UserFavCollectInfo>)retObj;
                // A null result is handled as a failure with code 99.
                if(newList == null){
                    onFailure(99);
                    return;
                }
                
                hideStateView();
                
                if(loadingMore){
                    loadingMore = false;
                }
                
                // Page 1 clears the earlier rows so a refresh replaces them; an empty first page
                // shows the empty-page message through setPageResult and stops there.
                if(page == 1){
                    collectList.clear();
                    if(newList.isEmpty()){
                        adapter.notifyDataSetChanged();
                        listView.setPageResult(newList.size(),"这里还是空的哦~");
                        return;
                    }
                }
    
                collectList.addAll(newList);
                adapter.notifyDataSetChanged();
                // Passes the number of rows this page returned, not the running total.
                listView.setListCount(newList.size());
            }
            
            @Override
            public void onFailure(int errCode){
                // Depending on loadingMore, a failure shows either a retry view that reloads the
                // same page, or a toast with the list's loading footer shown again.
                hideStateView();
                if(loadingMore){
                    showRetryStateView(STATE_ERROR,new View.OnClickListener(){
                        @Override
                        public void onClick(View pV){
                            loadPage(page);
                        }
                    });
                }else{
                    UiUtils.showToast(activity, "加载失败");
                    listView.showLoadingFooter();
                }
            }
        });
    }


    @Override
    protected boolean showBackButton() {
        // Sets up the banner here: the title shows the "title" extra and the back icon is routed
        // to onClick.
        TextView titleView = (TextView)findViewById(R.id.base_banner_text_title);
        ImageView backView = (ImageView)findViewById(R.id.base_banner_back_left);
        
        backView.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("" + title);
        backView.setOnClickListener(this);
        return true;
    }


    @Override
    public void onBackClick() {
        finish();
    }


    @Override
    public void onClick(View arg0) {
        int nId = arg0.getId();
        if(nId == R.id.base_banner_back_left){
            finish();
        }
    }


    @Override
    public void onItemPress(int position) {
    }


    @Override
    public void onRefresh(int pageNo, int pageSize) {
        loadPage(pageNo);
    }


    @Override
    public void onLoadMore(int pageNo, int pageSize) {
        loadPage(pageNo);
    }
    
    @Override
    public boolean hasMore() {
        return false;
    }
}
