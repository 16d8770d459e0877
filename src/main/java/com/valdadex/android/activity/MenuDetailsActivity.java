/*
 * Shows one recipe menu: a header with title, author, update time and message, a paged list of its
 * recipes, a favorite count and a share dialog. onCreate reads the id from the intent, initViews
 * builds the list and its header, and loadMenuInfo fetches the menu. Only after that succeeds does
 * bindMenuInfo fill the header, load the count and force the first list refresh, because the list
 * request reads fields of menuInfo. The network methods share one requestParams map, and the ones
 * that fill it clear it first. Favorite toggles are summed in favChangeCount and returned to the
 * caller from finish(), and a login event recomputes the behavior reserved for the owner.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.MenuDetailRecipeAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.MscFoldLineTextViewEx;
import com.valdadex.android.view.RecyclerViewEx;
import com.valdadex.android.view.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MenuDetailsActivity extends MscBaseActivity {
    /**
     * Reused by the requests in this class; the methods that fill it clear it first, so keys from
     * an earlier call do not carry over.
     */
    private HashMap<String, Object> requestParams = new HashMap<>();
    private String menuId;
    private ImageView shareButton;
    private TextView followButton;
    private View favLayout;
    private TextView favCountText;
    private MenuDetailRecipeAdapter adapter;
    private RecyclerViewEx recyclerView;
    private TextView subjectText, dateText, usernameText;
    private UserAvatarView avatarView;
    private MscFoldLineTextViewEx messageText;
    private MenuListModle menuInfo;
    /**
     * Net favorite changes during this visit: an add followed by a remove gives 0, so finish()
     * sets no result.
     */
    private int favChangeCount = 0;
    /**
     * Each flag stays set while its request is pending, so extra taps in that time are ignored.
     */
    private boolean favPending = false, followPending = false;
    /**
     * Built on the first share and kept; set back to null after a login so the owner check runs
     * again.
     */
    private ShareDialog shareDialog;

    /**
     * Plain start with no result expected; returns false without starting when the context is null
     * or the id empty.
     */
    public static boolean start(Context activity, String id) {
        if (activity == null || StringUtils.isEmpty(id)) return false;
        Intent intent = new Intent(activity, MenuDetailsActivity.class);
        intent.putExtra("id", id);
        activity.startActivity(intent);
        return true;
    }

    /**
     * Starts for a result with request code 49 so finish() can return the favorite change; the
     * fragment overload does the same through the fragment.
     */
    public static boolean start(MscBaseActivity activity, String id) {
        if (activity == null || StringUtils.isEmpty(id)) return false;
        Intent intent = new Intent(activity, MenuDetailsActivity.class);
        intent.putExtra("id", id);
        activity.startActivityForResult(intent, 49);
        return true;
    }

    public static boolean start(MscBaseFragment fragment, String id) {
        if (fragment == null || StringUtils.isEmpty(id)) return false;
        Intent intent = new Intent(fragment.getActivity(), MenuDetailsActivity.class);
        intent.putExtra("id", id);
        fragment.startActivityForResult(intent, 49);
        return true;
    }

    /**
     * Needs menuInfo loaded, since uid, state and lasttime come from it; RecyclerViewEx passes the
     * page number, and page 1 replaces the list while later pages append.
     */
    private void loadCollectRecipes(final int page) {
        requestParams.clear();
        requestParams.put("id", menuId);
        requestParams.put("pageindex", page);
        requestParams.put("pagesize", 20);
        requestParams.put("uid", menuInfo.uid);
        requestParams.put("state", menuInfo.state);
        requestParams.put("lastactivity", menuInfo.lasttime);
        MscHttp.postMap(activity, "collect_getCollectRecipeList", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                List<RecipeListModle> value = JSON.parseArray(result, RecipeListModle.class);
                // A null parse counts as an empty page, so the list still finishes loading and is
                // told the page was empty.
                if (value == null) {
                    value = new ArrayList<>();
                }
                if (page == 1) {
                    adapter.replaceData(value);
                } else {
                    adapter.addData(value);
                }
                recyclerView.finishRefreshAndLoad(true, value.isEmpty());
            }

            @Override
            public void onFailure(String result, int id) {
                // A failure ends the refresh or load without adding items.
                recyclerView.finishRefreshAndLoad(false, false);
            }
        });
    }


    private void toggleFav() {
        if (favPending) return;
        favPending = true;
        // The selected state of favLayout is the current favorite state: selected means remove,
        // unselected means add. On success the count is reloaded from the server and
        // favChangeCount moves by one; cancel or error only clear the pending flag.
        if (favLayout.isSelected()) {
            RecipeFavoriteHelper.removeCollectFav(activity, menuId, new ActionCallback() {
                @Override
                public boolean onSuccess() {
                    loadFavCount();
                    favChangeCount--;
                    favLayout.setSelected(false);
                    favPending = false;
                    return false;
                }

                @Override
                public boolean onCancel() {
                    favPending = false;
                    return super.onCancel();
                }

                @Override
                public boolean onError() {
                    favPending = false;
                    return super.onError();
                }
            });
        } else {
            RecipeFavoriteHelper.addCollectFav(activity, menuId, new ActionCallback() {
                @Override
                public boolean onSuccess() {
                    loadFavCount();
                    favChangeCount++;
                    favLayout.setSelected(true);
                    favPending = false;
                    return false;
                }

                @Override
                public boolean onCancel() {
                    favPending = false;
                    return super.onCancel();
                }

                @Override
                public boolean onError() {
                    favPending = false;
                    return super.onError();
                }
            });
        }
    }

    private void confirmDeleteMenu() {
        // After confirmation the menu is deleted by collectid; on success an EventMessage with
        // code 10015 is posted and this screen closes, on failure the server's message is shown in
        // a toast.
        DialogUtil.showConfirmDialog(activity, "", "确定删除菜单吗？", "确定", "取消", new DialogUtil.DialogClickListener() {
            @Override
            public void onClick() {
                requestParams.clear();
                requestParams.put("collectid", menuId);
                MscHttp.postMap(activity, "collect_deleteCollect", requestParams, new ResponseCallback() {
                    @Override
                    public void onSuccess(String result) {
                        EventBus.getDefault().post(new EventMessage(10015));
                        finish();
                    }

                    @Override
                    public void onFailure(String result, int id) {
                        ToastUtil.showToast(activity, result);
                    }
                });
            }
        }, null, null);
    }

    private void followUser() {
        if (followPending) return;
        followPending = true;
        // Follows the menu's author; success leaves the button selected and no longer clickable,
        // while cancel or error leave it ready for another tap.
        RecipeFavoriteHelper.followUser(activity, menuInfo.uid, new ActionCallback() {
            @Override
            public boolean onSuccess() {
                ToastUtil.showToast(activity, "关注成功");
                followButton.setSelected(true);
                followButton.setText("已关注");
                followButton.setClickable(false);
                followPending = false;
                return false;
            }

            @Override
            public boolean onCancel() {
                followPending = false;
                return super.onCancel();
            }

            @Override
            public boolean onError() {
                followPending = false;
                return super.onError();
            }
        });
    }

    private void initViews() {
        // Back and long back are wired here; taps on the fav and share views are handled in
        // onClick by view id.
        findViewById(R.id.activity_menudetail_banner_back).setOnClickListener(view -> finish());
        setBackLongClick(findViewById(R.id.activity_menudetail_banner_back));
        shareButton = (ImageView) findViewById(R.id.activity_menudetail_share);
        favLayout = findViewById(R.id.activity_menudetail_fav_lay);
        favCountText = (TextView) findViewById(R.id.activity_menudetail_fav_number);
        recyclerView = (RecyclerViewEx) findViewById(R.id.activity_menudetail_recyclerviewex);
        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void refresh(int pageNumber) {
                loadCollectRecipes(pageNumber);
            }

            @Override
            public void loadMore(int pageNumber) {
                loadCollectRecipes(pageNumber);
            }
        });
        // The adapter takes menuId, so onCreate must read it first; a top change reported by the
        // adapter reloads the list through forceRefresh.
        adapter = new MenuDetailRecipeAdapter(activity, menuId);
        adapter.setTopChangeListener(() -> recyclerView.forceRefresh());
        // The header is inflated with no parent and added to the adapter, so its child views are
        // looked up on headerView, not on the activity.
        View headerView = getLayoutInflater().inflate(R.layout.header_menudetail, null);
        adapter.addHeaderView(headerView);
        recyclerView.setAdapter(adapter);
        subjectText = (TextView) headerView.findViewById(R.id.header_menudetail_subject);
        dateText = (TextView) headerView.findViewById(R.id.fragment_pai_detail_dateline);
        usernameText = (TextView) headerView.findViewById(R.id.header_menudetail_username);
        avatarView = (UserAvatarView) headerView.findViewById(R.id.header_menudetail_avatar);
        TapOnlyTouchUtil.setTapOnlyTouchListener(avatarView);
        followButton = (TextView) headerView.findViewById(R.id.header_menudetail_favuer);
        TapOnlyTouchUtil.setTapOnlyTouchListener(followButton);
        messageText = (MscFoldLineTextViewEx) headerView.findViewById(R.id.header_menudetail_message);
    }

    private void loadMenuInfo() {
        // A placeholder covers the screen until the info loads or fails.
        showDefView(BaseDefView.collectDetail);
        requestParams.clear();
        requestParams.put("id", menuId);
        MscHttp.postMap(activity, "collect_getCollectInfo", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                menuInfo = JSON.parseObject(result, MenuListModle.class);
                // An unparseable reply is treated as a failure with id 0, which offers a reload.
                if (menuInfo == null) {
                    onFailure("加载失败", 0);
                } else {
                    // Saved to history before binding; bindMenuInfo then starts the list load.
                    HistoryActivity.saveMenuHistory(menuInfo);
                    hideDefView();
                    bindMenuInfo();
                }
            }

            @Override
            public void onFailure(String result, int id) {
                // An id of -2 shows the empty view; any other failure offers a retry that runs
                // this whole request again.
                if (id == -2) {
                    showEmpty();
                } else {
                    showReload(view -> loadMenuInfo());
                }
            }
        });
    }

    /**
     * Any count of zero or more updates the text. An unparseable count leaves the previous text
     * in place.
     */
    private void loadFavCount() {
        requestParams.clear();
        requestParams.put("id", menuId);
        MscHttp.postMap(activity, "collect_getCollectNumer", requestParams, new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                String favnum = JSON.parseObject(result).getString("favnum");
                // For example a favnum of "12" is shown as 12, while a missing favnum reads as -1
                // and is skipped.
                if (StringUtils.parseIntOrDefault(favnum, -1) >= 0) {
                    favCountText.setText(StringUtils.stringOrDefault(favnum, ""));
                }
            }

            @Override
            public void onFailure(String result, int id) {
            }
        });
    }

    private void showShareDialog() {
        // Nothing to share until the menu info has loaded.
        if (menuInfo == null) return;
        if (shareDialog == null) {
            shareDialog = new ShareDialog();
            shareDialog.setMiniProgramPath("pages/collect_info/collect_info?id=" + menuId);
            // The owner check runs once, when the dialog is built: the owner gets quote, edit and
            // delete at indices 0, 1 and 2, anyone else only quote at index 0.
            if (UserSession.isLoggedIn() && UserSession.getUid().equals(menuInfo.uid)) {
                String[] menuStrings = new String[]{"引用发帖", "编辑菜单", "删除菜单"};
                int[] menuImages = new int[]{R.drawable.share_quote_icon, R.drawable.share_edit_icon, R.drawable.share_delete_icon};
                shareDialog.setItems(menuStrings, menuImages, index -> {
                    if (index == 0) {
                        PaiUpLoadActivity.launchQuote(activity, "collect", menuInfo.id, menuInfo.subject, menuInfo.message, menuInfo.pic);
                    } else if (index == 1) {
                        MenuEditActivity.start(activity, menuInfo.id, menuInfo.subject, menuInfo.message, menuInfo.pic);
                    } else if (index == 2) {
                        confirmDeleteMenu();
                    }
                });
            } else {
                String[] menuStrings = new String[]{"引用发帖"};
                int[] menuImages = new int[]{R.drawable.share_quote_icon};
                shareDialog.setItems(menuStrings, menuImages, index -> {
                    if (index == 0) {
                        PaiUpLoadActivity.launchQuote(activity, "collect", menuInfo.id, menuInfo.subject, menuInfo.message, menuInfo.pic);
                    }
                });
            }
        }
        // Subject, picture and share url are passed on every show, so edits made after the dialog
        // was built still appear.
        shareDialog.show(activity, menuInfo.subject, null, menuInfo.pic, menuInfo.shareurl);
    }

    private void bindMenuInfo() {
        // Owner checks compare the session uid with the menu's uid; the owner gets a different
        // share icon and the adapter's fav mode.
        if (UserSession.getUid().equals(menuInfo.uid)) {
            shareButton.setImageResource(R.drawable.banner_menu_gray);
        }
        adapter.setFavMode(UserSession.getUid().equals(menuInfo.uid));
        loadFavCount();
        // The first list load happens here, after menuInfo is set, because loadCollectRecipes
        // reads its fields.
        recyclerView.forceRefresh();
        if (!StringUtils.isEmpty(menuInfo.message)) {
            messageText.setVisibility(View.VISIBLE);
            messageText.setText(menuInfo.message);
        }
        subjectText.setText(menuInfo.subject);
        dateText.setText(menuInfo.lastactivity + " 更新");
        avatarView.setAvatar(activity, menuInfo.avatar, menuInfo.uid);
        avatarView.setOnClickListener(view -> UserCenterActivity.start(activity, menuInfo.uid));
        usernameText.setText(menuInfo.username);
        // The follow button appears only when the author is neither followed in the local cache
        // nor the current user.
        if (!(UserLocalCache.isUserIsFav(menuInfo.uid) || menuInfo.uid.equals(UserSession.getUid()))) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(view -> {
                followUser();
            });
        }
        // Initial favorite state comes from the local cache; toggleFav later reads it back from
        // favLayout.
        favLayout.setSelected(UserLocalCache.isCollectFav(menuId));
    }

    @Override
    public void finish() {
        // A result is set only for a nonzero net change, carrying that count and the menu id.
        if (favChangeCount != 0) {
            Intent data = new Intent();
            data.putExtra("count", favChangeCount);
            data.putExtra("id", menuId);
            setResult(Activity.RESULT_OK, data);
        }
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) return;
        // 2342 carries the edit result: a delete flag closes the screen; otherwise subject and
        // message are replaced, and the picture only when a non-empty imagepath comes back.
        if (requestCode == 2342) {
            if (data == null)
                return;
            if (data.getBooleanExtra("delete", false)) {
                finish();
                return;
            }
            menuInfo.subject = data.getStringExtra("subject");
            menuInfo.message = data.getStringExtra("message");
            String imagepath = data.getStringExtra("imagepath");
            if (!StringUtils.isEmpty(imagepath)) {
                menuInfo.pic = imagepath;
            }
            if (!StringUtils.isEmpty(menuInfo.message)) {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(menuInfo.message);
            }
            subjectText.setText(menuInfo.subject);
        } else if (adapter != null && requestCode == 3012) {
            // With no data, 3012 passes zero counts and a null id on to adapter.updateCounts.
            int zanCount = 0;
            int count = 0;
            String id = null;
            if (data != null) {
                zanCount = data.getIntExtra("zan_count", 0);
                count = data.getIntExtra("count", 0);
                id = data.getStringExtra("id");
            }
            adapter.updateCounts(id, count, zanCount);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.activity_menudetail_fav_lay) {
            toggleFav();
        } else if (id == R.id.activity_menudetail_share) {
            showShareDialog();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menudetail);
        // menuId must be set before initViews, which hands it to the adapter.
        menuId = getIntent().getStringExtra("id");
        requestParams.put("id", menuId);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        initViews();
        loadMenuInfo();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(EventMessage event) {
        if (event == null) return;
        if (event.isLoginEvent()) {
            // the menu info may not have loaded yet
            if (menuInfo != null) {
                // After a login, fav mode and the share dialog's items must follow the new session
                // uid.
                adapter.setFavMode(UserSession.getUid().equals(menuInfo.uid));
            }
            // Makes showShareDialog rebuild the dialog and run the owner check again.
            shareDialog = null;
        }
    }
}
