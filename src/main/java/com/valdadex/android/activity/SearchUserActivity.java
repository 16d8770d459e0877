/*
 * Searches users by name in a paged list. When the "isAboutuser" extra is true, tapping a user
 * returns their username, uid and avatar with RESULT_OK; otherwise it opens that user's page. The
 * search action forces a list refresh, and both refresh and load-more go through loadUsers. That
 * method skips a repeat page-1 request for an unchanged keyword and treats a page with fewer than
 * 20 users as the last one.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.UserListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.UserListModle;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchUserActivity extends MscBaseActivity {

    private boolean isAboutUser;
    private EditText searchInput;
    private RecyclerViewEx userList;
    private UserListAdapter userAdapter;
    private String keyword;
    private final HashMap<String, Object> requestParams = new HashMap<>();
    private boolean lastPage = false;

    /**
     * Launched for a result with request code 312; the extra's key is spelled "isAboutuser".
     */
    public static void start(Activity activity, boolean isAboutuser) {
        Intent intent = new Intent(activity, SearchUserActivity.class);
        intent.putExtra("isAboutuser", isAboutuser);
        activity.startActivityForResult(intent, 312);
    }


    @Override public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.activity_searchuser_cancle) {
            finish();
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isAboutUser = getIntent().getBooleanExtra("isAboutuser", false);
        setContentView(R.layout.activity_searchuser);
        searchInput = (EditText) findViewById(R.id.activity_searchuser_input);
        // userList is assigned further down, but this listener can fire only after onCreate
        // returns, so it is set by then.
        searchInput.setOnEditorActionListener((v,actionId,event)->{
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||actionId == EditorInfo.IME_ACTION_DONE ||actionId == EditorInfo.IME_ACTION_SEND ||(null!=event&&KeyEvent.KEYCODE_SEARCH==event.getKeyCode()&&KeyEvent.ACTION_DOWN==event.getAction())) {
                MscTools.hideKeyboard(searchInput, activity);
                userList.forceRefresh();
            }
            return false;
        });
        userList = (RecyclerViewEx) findViewById(R.id.activity_searchuser_recyclerview);
        userAdapter = new UserListAdapter(activity);
        userAdapter.setOnItemClickListener((adapter,view,position)->{
            if (isAboutUser) {
                Intent intent = new Intent();
                intent.putExtra("username", userAdapter.getItem(position).username);
                intent.putExtra("uid", userAdapter.getItem(position).uid);
                intent.putExtra("avatar", userAdapter.getItem(position).avatar);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                UserCenterActivity.start(activity, userAdapter.getItem(position).uid);
            }
        });
        userList.setAdapter(userAdapter);
        userList.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override public void refresh(final int pageIndex) {
                loadUsers(pageIndex);
            }
            @Override public void loadMore(int pageIndex) {
                loadUsers(pageIndex);
            }
        });
    }

    private void loadUsers(final int pageIndex) {
        // Only page 1 reads the input and rebuilds the parameters; later pages reuse the keyword
        // and page size left in requestParams and change only the page index.
        if (pageIndex == 1) {
            String key = searchInput.getText().toString().trim();
            if (StringUtils.isEmpty(key)) {
                // An empty search clears the list and forgets the last keyword, so the next
                // non-empty search always queries.
                userAdapter.setNewData(null);
                keyword = null;
                return;
            }
            // Same keyword as the last search: keep the current results
            if (keyword != null && key.equals(keyword)) {
                // The stored lastPage tells the list whether load-more is still possible for the
                // unchanged results.
                userList.finishRefresh(lastPage);
                return;
            } else {
                keyword = key;
            }
            requestParams.clear();
            requestParams.put("keyword", keyword);
            requestParams.put("pagesize", 20);
            showLoading();
        }
        requestParams.put("pageindex", pageIndex);
        MscHttp.postMap(activity, "search_getUserListByName", requestParams, new ResponseCallback() {
            @Override public void onSuccess(String response) {
                List<UserListModle> userListModles = com.alibaba.fastjson.JSON.parseArray(response,UserListModle.class);
                if (userListModles == null) {
                    userListModles = new ArrayList<>();
                }
                if (pageIndex == 1) {
                    hideProgress();
                    userAdapter.replaceData(userListModles);
                } else {
                    userAdapter.addData(userListModles);
                }
                // With a page size of 20, 20 results leave load-more open and 7 results end it.
                lastPage = userListModles.size() < 20;
                userList.finishRefreshAndLoad(true, lastPage);
            }
            @Override public void onFailure(String msg, int code) {
                // Any non-empty keyword differs from "", so after a failure the next page-1 search
                // with the same text is sent again instead of being skipped.
                keyword = "";
                hideProgress();
                ToastUtil.showToast(activity, msg);
                userList.finishRefreshAndLoad(false, false);
            }
        });
    }
}
