/*
 * Lets the user type a keyword and search the recipes published by the user in the "uid" extra,
 * limited by the "type" extra. The Enter key and the search icon both start a new search from page
 * 1 with the loading overlay, while refresh and load-more request the page they are given without
 * it. Results go into recipes, which the RecipeAdapter shows in search mode. Page 1 replaces the
 * rows and later pages append. The keyword is read from the input box each time a request is made.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

/**
 * 搜索用户发布的菜谱页面
 */
public class SearchUserRecipeActivity extends BaseActivity {
    private View deleteButton; // 删除按钮
    private String type; // 菜谱类型
    private BaseActivity context;
    private ArrayList<RecipeItemData> recipes = new ArrayList<RecipeItemData>(); //菜谱List
    private RecipeAdapter adapter; //菜谱Adapter
    private EditText searchInput; //搜索框EditText
    /**
     * Last text reported by onTextChanged. It is used only to decide whether the delete button is
     * visible.
     */
    private CharSequence keyword; //关键字
    private RefreshListView listView; // 菜谱ListView
    private String uid;

    @Override
    public void onBackAction() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uid = getIntent().getStringExtra("uid"); // 用户uid
        type = getIntent().getStringExtra("type"); // 搜索的菜谱类型

        // Without a uid the screen closes at once, before any view is set up.
        if (StringUtils.isEmpty(uid)) {
            finish();
            return;
        }
        setContentView(R.layout.lay_search_user_recipe);
        context = this;
        deleteButton = findViewById(R.id.search_user_recipe_delete);

        // 搜索框EditText
        searchInput = (EditText) findViewById(R.id.search_user_recipe_et);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                keyword = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the text, for example with the delete button, hides the button again.
                if (keyword == null || keyword.length() < 1)
                    deleteButton.setVisibility(View.GONE);
                else
                    deleteButton.setVisibility(View.VISIBLE);
            }
        });

        // 回车键监听
        searchInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-up of Enter starts a search, so one press does not search twice.
                // Returning false lets the EditText still handle the key.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        searchRecipes(1, true);
                    }
                }
                return false;
            }
        });

        // Focus and the keyboard are requested after a one-second delay rather than directly in
        // onCreate.
        searchInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchInput.requestFocus();
                UiUtils.showKeyboard(context);
            }
        }, 1000);

        // 菜谱ListView
        listView = (RefreshListView) findViewById(R.id.search_user_recipe_listview);
        adapter = new RecipeAdapter(this, recipes);
        adapter.setSearchMode(true);
        listView.setAdapter(adapter);
        // 设置item监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Header rows are subtracted first, and taps outside the recipe list are ignored.
                position -= listView.getHeaderViewsCount();
                if (position >= 0 && position < recipes.size()) { // 进入菜谱详情页
                    Intent intent = new Intent(context, RecipeDetailActivity.class);
                    // The recipe id is parsed to an int for RecipeDetailActivity, so it must be a
                    // decimal integer string. Otherwise parseInt throws NumberFormatException.
                    intent.putExtra("id", Integer.parseInt(recipes.get(position).id));
                    intent.putExtra("title", recipes.get(position).title);
                    startActivity(intent);
                }
            }
        });
        // 设置刷新监听
        listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onItemPress(int height) {
            }

            @Override
            public void onRefresh(int page, int pageSize) {
                // The list's pageSize is not forwarded, because the request carries only the page
                // number.
                searchRecipes(page, false);
            }

            @Override
            public void onLoadMore(int page, int pageSize) {
                searchRecipes(page, false);
            }

            @Override
            public boolean hasMore() {
                return false;
            }
        });
    }

    /**
     * @param pageNum     页码
     * @param firstLoading 是否首次请求
     */
    private void searchRecipes(final int pageNum, final boolean firstLoading) {
        // This local hides the keyword field and is read fresh on every call, including load-more.
        // Changing the text between pages therefore changes the query.
        String keyword = searchInput.getText().toString(); //搜索框的关键字
        if (StringUtils.isEmpty(keyword)) {
            UiUtils.showToast(context, "请输入关键词进行搜索");
            // An empty query shows a toast and sets the list count to 0 without removing the
            // current rows.
            listView.setListCount(0);
            return;
        }
        UiUtils.hideKeyboard(searchInput, context);
        if (firstLoading)
            showLoading(STATE_LOADING);

        ApiClient.searchUserRecipes(context, uid, String.valueOf(pageNum), keyword, type, true, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                @SuppressWarnings("unchecked")
                ArrayList<RecipeItemData> result = (ArrayList<RecipeItemData>) data;
                // A null result goes to onFailure with a local error code.
                if (result == null) {
                    onFailure(-99);
                    return;
                }

                // The overlay is dismissed on every success, even for refresh and load-more
                // requests that did not show it.
                dismissLoading();
                if (pageNum == 1) { //第一页时直接清空 菜谱列表
                    recipes.clear();
                    if (result.isEmpty()) {
                        adapter.notifyDataSetChanged();
                        listView.setPageResult(0, "无结果~");
                        return;
                    }
                }

                recipes.addAll(result); //将获取到的新结果添加到菜谱列表
                adapter.notifyDataSetChanged();
                // The list receives this response's size.
                listView.setListCount(result.size());
            }

            @Override
            public void onFailure(int error) {
                // A failed first search shows a page-level error. A failed refresh or load-more
                // only marks the list as failed.
                dismissLoading();
                if (firstLoading)
                    listView.setPageResult(0, "加载失败");
                else
                    listView.loadFailed();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_user_recipe_back:
                finish();
                break;
            case R.id.search_user_recipe_delete:
                // Emptying the text triggers the TextWatcher, which hides the delete button.
                searchInput.setText("");
                break;
            case R.id.search_user_recipe_btn: //搜索图标被点击时  ->请求搜索菜谱
                // A button search behaves like pressing Enter: page 1 with the loading overlay.
                searchRecipes(1, true);
                break;
            default:
                break;
        }
    }

    /**
     * Returns false, unlike SearchUserActivity. This layout's own back, delete and search views
     * are handled in onClick.
     */
    protected boolean initBanner() {
        return false;
    }
}
