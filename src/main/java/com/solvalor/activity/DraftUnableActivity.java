/*
 * Lists the user's recipes fetched with the "-2" argument; DraftActivity opens this screen from
 * its returned-recipe counter. loadPage fetches pages through ApiClient into recipes, and
 * RefreshListView's refresh and load-more callbacks both call it. A tapped recipe opens
 * UpLoadRecipeMain for a result. A reply carrying isRefresh reloads page one and sets needRefresh,
 * which finish turns into an isRefresh result for the caller.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class DraftUnableActivity extends BaseActivity implements
        RefreshListView.OnRefreshListener {
    private RecipeAdapter adapter;
    private ArrayList<RecipeItemData> recipes = new ArrayList<RecipeItemData>();
    private RefreshListView listView;
    private boolean isFirstLoad = true;
    /**
     * Set once an editor reports changes; finish reads it to pass the refresh on to the caller.
     */
    private boolean needRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_listview_home);
        listView = (RefreshListView) findViewById(R.id.home_listview_id);

        listView.setOnRefreshListener(this);

        adapter = new RecipeAdapter(this, recipes);
        adapter.setDraftState(true, "-2");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Drops header positions so that position indexes recipes; header taps fall
                // outside the range and are ignored.
                position -= listView.getHeaderViewsCount();
                if (position < 0 || position >= recipes.size())
                    return;
                Intent intent = new Intent(DraftUnableActivity.this,
                        UpLoadRecipeMain.class);
                intent.putExtra("recipe_id", recipes.get(position).id);
                intent.putExtra("isDraft", true);
                DraftUnableActivity.this.startActivityForResult(intent, 3000);
            }

        });
        // Loads page one at once; isFirstLoad makes this first request use the full-screen loading
        // view.
        onRefresh(1, 20);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && null != data
                && data.getBooleanExtra("isRefresh", false)) {
            needRefresh = true;
            listView.showLoadingFooter();
            onRefresh(1, 20);
        }
    }

    public void loadPage(final int page, final int pagesize) {
        if (isFirstLoad)
            showLoadingView(STATE_LOADING);
        ApiClient.getUserRecipes(this, UserSession.getUid(), "" + page,
                "" + pagesize, "-2", "dateline", new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ArrayList<RecipeItemData> items = (ArrayList<RecipeItemData>) data;
                if (items == null) {
                    onFailure(-99);
                    return;
                }
                if (isFirstLoad) {
                    isFirstLoad = false;
                    hideLoadingView();
                }
                // Page one replaces the rows and later pages append, so a refresh never duplicates
                // recipes.
                if (page == 1) {
                    recipes.clear();
                }
                recipes.addAll(items);
                adapter.notifyDataSetChanged();
                listView.setListCount(items.size());
            }

            @Override
            public void onFailure(int errorCode) {
                // Before the first success, the error view takes over the screen and its retry
                // asks for the same page. Later failures keep the rows and let the list report the
                // failure.
                if (isFirstLoad) {
                    hideLoadingView();
                    showErrorView(STATE_ERROR, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            hideLoadingView();
                            loadPage(page, pagesize);
                        }
                    });
                } else {
                    adapter.notifyDataSetChanged();
                    listView.loadFailed();
                }
            }
        });
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onRefresh(int page, int pagesize) {
        loadPage(page, pagesize);
    }

    @Override
    public void onLoadMore(int page, int pagesize) {
        loadPage(page, pagesize);
    }

    @Override
    public void onItemPress(int position) {

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * setResult runs before super.finish so the caller's onActivityResult sees isRefresh; the back
     * key, the banner button and goBack all end here.
     */
    @Override
    public void finish() {
        if (needRefresh) {
            Intent intent = new Intent();
            intent.putExtra("isRefresh", true);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * Fills the shared banner with this screen's title and sends its back button through
     * onBackPressed.
     */
    protected boolean initTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView backBtn = (ImageView) findViewById(R.id.base_banner_back_left);
        titleText.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        titleText.setText("菜谱退稿箱");
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        return true;
    }

    @Override
    public void goBack() {
        onBackPressed();
    }

}
