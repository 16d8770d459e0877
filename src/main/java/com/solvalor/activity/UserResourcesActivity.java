/*
 * Shows one user's recipes, topics, blogs or favorites in a single paged RefreshListView, chosen
 * by the "uid" and "type" intent extras. Types 0 to 2 list the user's own content, with sort tabs
 * for recipes and topics. Type 3 shows five favorites sub-tabs (recipes, topics, blogs,
 * collections, mofang), which loadCollectTab handles. All loaders share the firstPage flag: a
 * first page builds a fresh list and adapter, later pages append, and a page-1 refresh clears the
 * list first. Taps open detail screens, delayed 300 ms where double click is on, onItemPress likes
 * the pressed row, and static helpers wrap confirm dialogs and ApiClient favorite and topic calls.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.AppConstants;
import com.solvalor.adapter.BlogAdapter;
import com.solvalor.adapter.CollectAdapter;
import com.solvalor.adapter.MofangAdapter;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.bean.BlogItemData;
import com.solvalor.bean.MofangItemData;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.ItemCallback;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RefreshListView.OnRefreshListener so the list can request pages through onRefresh and
 * onLoadMore; both route back through loadByType or loadCollectTab.
 */
public class UserResourcesActivity extends BaseActivity implements
        RefreshListView.OnRefreshListener {
    private TextView titleText;
    private TextView collTabRecipe;
    private TextView collTabPai;
    private TextView collTabBlog;
    private TextView collTabCollect;
    private TextView collTabMofang;
    private TextView sortTabDate;
    private TextView sortTabCollnum;
    private RefreshListView listView;
    private RecipeAdapter recipeAdapter;
    private PaiListAdapter2 paiAdapter;
    private BlogAdapter blogAdapter;
    private CollectAdapter collectAdapter;
    private MofangAdapter mofangAdapter;
    private ArrayList<RecipeItemData> recipes;
    /**
     * True until a loader's first successful reply. While it is true, each loader replaces its
     * list and adapter and shows the loading view, and a failure shows the full error view instead
     * of only ending the pull. switchSort and loadCollectTab set it back to true to start over.
     */
    private boolean firstPage = true;
    private ArrayList<PaiItemData> pais;
    private ArrayList<BlogItemData> blogs;
    private ArrayList<UserFavCollectInfo> favCollectInfos;
    private List<MofangItemData> mofangItems;
    private String userId;

    /**
     * Set by onItemPress to the pressed row. While it is not -1, openItemDetail opens nothing, and
     * openItemDetail resets it to -1 at the end of every run.
     */
    private int pendingClickPos = -1;
    /**
     * Row whose delayed open is queued, or -1. While it is set, further taps queue nothing, so two
     * taps within 300 ms start a single task.
     */
    private int clickPending = -1;

    private MSCApp app;

    /**
     * Copied from the static AppConstants.isSelfPage when the activity object is created, so later
     * changes to that flag do not reach this screen.
     */
    private boolean isSelf = AppConstants.isSelfPage;
    /**
     * Sort key sent with recipe and topic requests: "dateline", "collnum", or for topics
     * "replynum", because loadByType swaps collnum for it.
     */
    private String sortField = "dateline";
    /**
     * Set only by loadCollectTab and read by error retries, reloads, refreshes and openItemDetail
     * on the favorites screen.
     */
    private int collectSubType;//收藏列表 菜谱收藏 帖子收藏等类型 0,1,2,3,4
    /**
     * Fixed after initData. Unlike viewType, it keeps 3 for the favorites screen, which is why the
     * click, refresh and reload paths test it.
     */
    private int initialType;//初始传递类型

    //类型 0 菜谱，1 话题 2日志，3收藏
    private int viewType;

    /**
     * Row that the handler removes when a message arrives. While it is -1, every message is
     * ignored.
     */
    private int resultPosition = -1;

    /**
     * Result of a confirmed delete or remove. onSuccess runs only when the text of the server
     * reply is "1"; onFailure runs for any other reply, a null reply or a failed request.
     */
    public static interface ActionCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Sets the title and loads page page of num items for a top-level type. The "我的" titles are
     * used only when someone is logged in and their uid equals userId; otherwise the "TA的" titles
     * stay. Type 3 always opens on favorites sub-tab 0, and values outside 0..3 do nothing.
     */
    public void loadByType(int viewType, int page, int num) {
        String titleNameLac = "TA的菜谱";
        String titlePaiLac = "TA的话题";
        String titlePostLac = "TA的日志";
        if (app != null && UserSession.isLoggedIn()) {
            if (UserSession.getUid().equals(userId)) {
                titleNameLac = "我的菜谱";
                titlePaiLac = "我的话题";
                titlePostLac = "我的日志";
            }
        }
        switch (viewType) {
            case 0:
                titleText.setText(titleNameLac);
                // Recipes and topics get the sort tab bar; blogs in case 2 do not.
                initSortTabs();
                loadRecipes(page, num);
                break;
            case 1:
                initSortTabs();
                titleText.setText(titlePaiLac);
                // For topics the second sort tab means reply count. switchSort stores "collnum",
                // so the swap happens again on each topic load started from that tab.
                if (sortField.equals("collnum"))
                    sortField = "replynum";
                loadPais(page, num);
                break;
            case 2:
                titleText.setText(titlePostLac);
                loadBlogs(page, num);
                break;
            case 3:
                initCollTabs();

                // The favorites screen always starts on the recipe sub-tab.
                loadCollectTab(0, page, num);
                break;
            default:
                break;
        }
    }

    //0     1     2     3       4
    //收藏的菜谱、话题、日志、收藏集、魔方
    public void loadCollectTab(int index, int page, int num) {
        // Ends the list's refresh state before every load, tab switches included.
        listView.refreshComplete();
        this.collectSubType = index;
        // A different sub-tab needs its own list and adapter, so firstPage is reset. Choosing the
        // sub-tab already shown keeps firstPage, and with page 1 the loader clears and refills the
        // current list in place. Example: the first call, from loadByType(3), has viewType 3 and
        // index 0, so it resets and viewType becomes 0.
        if (viewType != index) {
            viewType = index;
            listView.showLoadingFooter();
            firstPage = true;
        }
        // The prefix here depends on isSelf, not on the uid comparison that loadByType uses.
        String prefix = (isSelf) ? "我" : "TA";
        titleText.setText(prefix + "的收藏");
        boolean temp = isSelf;
        switch (index) {
            case 0:
                loadFavRecipes(page, num);
                break;
            case 1:
                loadFavPais(page, num);
                break;
            case 2:
                loadFavBlogs(page, num);
                break;
            case 3:
                loadCollects(page, num);
                break;
            case 4:
                loadMofangs(page, num);
                break;
            default:
                break;
        }
        // Marks the tab for index as selected and clears the selection on the other four.
        collTabRecipe.setSelected(index == 0);
        collTabPai.setSelected(index == 1);
        collTabBlog.setSelected(index == 2);
        collTabCollect.setSelected(index == 3);
        collTabMofang.setSelected(index == 4);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitleBar and initData look up views in it.
        setContentView(R.layout.lay_hot_pai);
        initTitleBar();
        // app gates the uid title check, the static favorite helpers and recordClick in
        // openItemDetail.
        app = (MSCApp) getApplicationContext();
        initData();
    }

    /**
     * The body runs once, because collTabRecipe is null only before the first call. It shows the
     * favorites tab row and sends clicks on its five tabs to onClick.
     */
    private void initCollTabs() {
        if (collTabRecipe == null) {
            findViewById(R.id.lay_hot_pai_colltab_lay)
                    .setVisibility(View.VISIBLE);
            collTabRecipe = (TextView) findViewById(R.id.lay_hot_pai_colltab_title00);
            collTabPai = (TextView) findViewById(R.id.lay_hot_pai_colltab_title01);
            collTabBlog = (TextView) findViewById(R.id.lay_hot_pai_colltab_title02);
            collTabCollect = (TextView) findViewById(R.id.lay_hot_pai_colltab_title03);
            collTabMofang = (TextView) findViewById(R.id.lay_hot_pai_colltab_title04);
            collTabRecipe.setOnClickListener(this);
            collTabPai.setOnClickListener(this);
            collTabBlog.setOnClickListener(this);
            collTabCollect.setOnClickListener(this);
            collTabMofang.setOnClickListener(this);
        }
    }

    /**
     * The body runs once, on the first recipe or topic load. The date tab is selected only for
     * "dateline"; any other key selects the count tab.
     */
    private void initSortTabs() {
        if (sortTabDate == null) {
            findViewById(R.id.tab_title_lay02).setVisibility(View.VISIBLE);
            sortTabDate = (TextView) findViewById(R.id.tab_title_0202);
            sortTabCollnum = (TextView) findViewById(R.id.tab_title_0203);
            sortTabDate.setOnClickListener(this);
            sortTabCollnum.setOnClickListener(this);
            sortTabDate.setSelected(sortField.equals("dateline"));
            sortTabCollnum.setSelected(!sortField.equals("dateline"));
        }
    }

    /**
     * Reloads from page 1 when the key changes, or when the first page has not loaded yet, so
     * pressing the current tab can retry a failed first load. Example: sortField "dateline" with
     * the list loaded; tapping the count tab sets firstPage true and the key "collnum", then calls
     * loadByType(viewType, 1, 20).
     */
    private void switchSort(String sort) {
        if (firstPage || !sortField.equals(sort)) {
            firstPage = true;
            sortField = sort;
            listView.showLoadingFooter();
            sortTabDate.setSelected(sortField.equals("dateline"));
            sortTabCollnum.setSelected(!sortField.equals("dateline"));
            loadByType(viewType, 1, 20);

        }
    }

    /**
     * Reads the "uid" and "type" extras; Integer.parseInt throws NumberFormatException if "type"
     * is missing or not a number. Double click is enabled exactly when itemClickListener delays
     * taps, that is, unless this is the user's own recipe, topic or blog list. Nothing loads when
     * uid is null.
     */
    public void initData() {
        userId = getIntent().getStringExtra("uid");
        viewType = Integer.parseInt(getIntent().getStringExtra("type"));
        initialType = viewType;
        listView = (RefreshListView) findViewById(R.id.home_listview_id);
        listView.setOnRefreshListener(this);
        if (!isSelf || !(initialType == 0 || initialType == 1 || initialType == 2)) {
            listView.setDoubleClick(true);
        }

        if (null != userId) {
            loadByType(viewType, 1, 20);
        }
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * 删除话题，确认后调用接口
     *
     * @param context
     * @param topicId
     * @param callback
     */
    public static void addFavorite(Context context, String topicId, final ActionCallback callback) {
        String uid = UserSession.getUid();
        // Returns with no dialog and no callback when nobody is logged in or topicId is empty.
        if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(topicId)) {
            return;
        }
        DialogUtils.showConfirmDialog(context, "是否删除这个话题？", "删除", "取消", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                // The uid is read again when the user confirms, instead of reusing the one checked
                // above.
                ApiClient.deleteTopic(context, topicId, UserSession.getUid(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // A null reply and any reply other than "1" both count as failure.
                        if (result == null) {
                            callback.onFailure();
                            return;
                        }
                        if ("1".equals(result.toString())) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        callback.onFailure();
                    }
                });
            }
        }, null);
    }

    /**
     * Adds recipeid to the logged-in user's favorites. When nobody is logged in it opens
     * LoginActivity. A null msApp or an empty id also returns, but without opening the login
     * screen. The toast and collectAdapter.markAdded(position) run before the request and do not
     * depend on its reply, because both reply callbacks are empty.
     */
    public static void addFavorite(Context context, CollectAdapter collectAdapter, MSCApp msApp, String recipeid, int position) {
        if (msApp == null || !UserSession.isLoggedIn() || StringUtils.isEmpty(recipeid)) {
            if (!UserSession.isLoggedIn()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            }
            return;
        }

        UiUtils.showToast(context, "添加成功");
        if (collectAdapter != null) {
            collectAdapter.markAdded(position);
        }

        ApiClient.addFavorite(context,
                UserSession.getUid(), recipeid, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                    }

                    @Override
                    public void onFailure(int errorCode) {
                    }

                });
    }

    /**
     * Asks before deleting the user's own topic; on "删除" the server deletes it and the callback
     * hears how it went (a reply "1" is success).
     */
    public static void confirmDeleteTopic(final Context context, final String paiId, final ActionCallback callback) {
        // Nothing happens, not even a callback, when paiId is empty or nobody is logged in.
        if (StringUtils.isEmpty(paiId) || !UserSession.isLoggedIn()) {
            return;
        }
        DialogUtils.showConfirmDialog(context, "确定删除该话题？", "删除", "取消", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                ApiClient.deleteTopic(context, paiId, UserSession.getUid(), new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        if (result != null && "1".equals(result.toString())) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        callback.onFailure();
                    }
                });
            }
        }, null);
    }

    /**
     * Asks before removing favorite_id from the logged-in user's favorites. It returns without a
     * dialog or callback when the id is empty, msApp is null or nobody is logged in. After the
     * user confirms, callback reports success only for a reply whose text is "1".
     */
    public static void confirmRemoveFavorite(final Context context, final String favorite_id, final MSCApp msApp, final ActionCallback callback) {
        if (StringUtils.isEmpty(favorite_id) || msApp == null || !UserSession.isLoggedIn()) {
            return;
        }

        DialogUtils.showConfirmDialog(context, "确定移除收藏？", "移除", "取消", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                ApiClient.removeFavorite(context,
                        UserSession.getUid(), favorite_id, new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                if (result == null) {
                                    callback.onFailure();
                                    return;
                                }
                                if ("1".equals(result.toString())) {
                                    callback.onSuccess();
                                } else {
                                    callback.onFailure();
                                }
                            }
                            @Override
                            public void onFailure(int errorCode) {
                                callback.onFailure();
                            }
                        });
            }
        }, null);
    }


    /**
     * 删除收藏，不弹确认框，直接调用接口
     *
     * @param context
     * @param recipeid
     * @param callback
     */
    public static void cancelFavorite(final Context context, final String recipeid, final ItemCallback callback) {
        // An empty id fails at once with a toast and sends no request.
        if (StringUtils.isEmpty(recipeid)) {
            UiUtils.showToast(context, "执行失败");
            return;
        }

        ApiClient.cancelFavorite(context, UserSession.getUid(),
                recipeid, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {

                        // On success it shows a toast and passes recipeid to callback, which may
                        // be null. Any other reply only shows a toast.
                        if (result != null && "1".equals(result.toString())) {
                            UiUtils.showToast(context, "已取消");
                            if (callback != null) {
                                callback.onCallback(recipeid);
                            }
                        } else {
                            UiUtils.showToast(context, "取消失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UiUtils.showToast(context, "请求失败");
                    }
                });
    }

    /**
     * Request code for topic detail screens; onActivityResult uses it to remove a topic deleted
     * there. As a final field with a constant initializer, it can serve as a case label.
     */
    private final int detailRequestCode = 10001;

    //避免集合索引错乱
    public boolean isValidIndex(List<?> c, int index) {
        // True only for a non-null, non-empty list with 0 <= index < size. For a list of 3, both
        // index 3 and index -1 give false.
        if (c != null && !c.isEmpty() && c.size() > index && index >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Row of the topic whose detail was opened for a result. onActivityResult removes that row
     * when the detail reports a deletion.
     */
    private int resultItemPos = -1;
    /**
     * Opens the detail for row position, with the screen chosen by initialType; type 3 hands over
     * to openItemByType with the current sub-tab. It runs directly for the user's own lists and
     * from the 300 ms task otherwise. When onItemPress has set pendingClickPos in the meantime,
     * nothing opens, and both click fields end at -1 either way.
     */
    private void openItemDetail(int position) {
        // Cleared first so that an early return below, on an invalid index, still lets the next
        // tap queue a task.
        clickPending = -1;
        if (pendingClickPos == -1) {
            switch (initialType) {
                case 0:
                    if (!isValidIndex(recipes, position)) return;
                    Intent intent = new Intent(UserResourcesActivity.this,
                            RecipeDetailActivity.class);
                    // Recipe ids are sent as int, and Integer.parseInt throws for a non-numeric
                    // id.
                    intent.putExtra("id", Integer.parseInt(recipes.get(position).id));
                    intent.putExtra("title", recipes.get(position).title);
                    lastItemKind = "recipe";
                    startActivity(intent);
                    break;
                case 1:
                    if (!isValidIndex(pais, position)) return;
                    intent = new Intent(UserResourcesActivity.this,
                            PaiDetailsActivity.class);
                    // Topics from the user's own list pass the id field, while openItemByType
                    // passes paiid for favorited topics.
                    intent.putExtra("pai_id", pais.get(position).id);
                    lastItemKind = "pai";
                    resultItemPos = position;
                    // Started for a result so that a deletion inside the detail can remove this
                    // row through resultItemPos.
                    startActivityForResult(intent, detailRequestCode);
                    break;
                case 2:
                    if (!isValidIndex(blogs, position)) return;
                    intent = new Intent(UserResourcesActivity.this,
                            BlogDetailsActivity.class);
                    intent.putExtra("blog_id", blogs.get(position).blogid);
                    intent.putExtra("pic", blogs.get(position).plug_cover);
                    lastItemKind = "blog";
                    startActivity(intent);
                    break;
                case 3:
                    // Cleared so that a kind left from an earlier open is not recorded when
                    // openItemByType opens nothing.
                    lastItemKind = "";
                    openItemByType(collectSubType, position);
                    break;
                default:
                    break;
            }
            // lastItemKind holds the kind set by the branch just taken. For a collect sub-tab it
            // is set inside openItemByType, and stays empty when no kind was set there.
            if (app != null && !lastItemKind.isEmpty()) {
                app.recordClick(lastItemKind, position);
            }
        }
        clickPending = -1;
        pendingClickPos = -1;
    }

    /**
     * Turns the adapter position into a data index by subtracting header rows, then drops taps on
     * footers or outside the data. Example: with one header, 20 items and one footer, getCount is
     * 22; a tap at 21 becomes 20, and since 20 >= 22-1-1 it is ignored.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            position -= listView.getHeaderViewsCount();
            if (position >= listView.getCount() - listView.getFooterViewsCount() - listView.getHeaderViewsCount()
                    || position < 0) return;

            // Favorited collections open at once, with no delay and no click recording.
            if (initialType == 3 && collectSubType == 3) {
                Intent detailIntent = new Intent(UserResourcesActivity.this,
                        CollectRecipeActivity.class);
                detailIntent.putExtra("collection_id",
                        favCollectInfos.get(position).id);
                startActivity(detailIntent);
                return;
            }
            // The user's own recipe, topic and blog lists open immediately; every other list waits
            // for a possible double click.
            if (isSelf && (initialType == 0 || initialType == 1 || initialType == 2)) {
                openItemDetail(position);
            } else {
                // 延迟打开详情，给双击留出时间
                if (clickPending == -1) {
                    final int position_temp = position;
                    // Until openItemDetail clears this, another tap queues nothing.
                    clickPending = position;
                    Runnable task = new Runnable() {
                        @Override
                        public void run() {
                            try {
                                openItemDetail(position_temp);
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // The task runs 300 ms later on the main thread.
                    // By then the list may have changed, and an id may not be numeric. The catches
                    // above log those cases and drop the tap.
                    handler.postDelayed(task, 300);
                }
            }
        }
    };

    /**
     * Kind of the detail opened last ("recipe", "pai" or "blog"), passed to app.recordClick.
     * Mofang opens do not set it.
     */
    String lastItemKind = "";

    /**
     * Opens the detail for a favorites sub-tab row: 0 recipe, 1 topic, 2 blog, 4 mofang. Type 3
     * does nothing here because itemClickListener opens collections itself, and an invalid index
     * returns without opening anything.
     */
    public void openItemByType(int type, int position) {
        switch (type) {
            case 0:
                if (!isValidIndex(recipes, position)) return;
                Intent intent = new Intent(UserResourcesActivity.this,
                        RecipeDetailActivity.class);
                intent.putExtra("id", Integer.parseInt(recipes.get(position).id));
                intent.putExtra("title", recipes.get(position).title);
                lastItemKind = "recipe";
                startActivity(intent);
                break;
            case 1:
                if (!isValidIndex(pais, position)) return;
                intent = new Intent(UserResourcesActivity.this,
                        PaiDetailsActivity.class);
                intent.putExtra("pai_id", pais.get(position).paiid);
                lastItemKind = "pai";
                resultItemPos = position;
                startActivityForResult(intent, detailRequestCode);
                break;
            case 2:
                if (!isValidIndex(blogs, position)) return;
                intent = new Intent(UserResourcesActivity.this,
                        BlogDetailsActivity.class);
                intent.putExtra("blog_id", blogs.get(position).blogid);
                intent.putExtra("pic", blogs.get(position).plug_cover);
                lastItemKind = "blog";
                startActivity(intent);
                break;
            case 4:
                if (!isValidIndex(mofangItems, position)) return;
                intent = new Intent();
                // A mofang with no inappurl opens MofangDetailsActivity02 by its domain. Otherwise
                // the visit is recorded with BrowseRecordUtil and the URL opens in WebActivity.
                if (StringUtils.isEmpty(mofangItems
                        .get(position).inappurl)) {
                    intent.setClass(UserResourcesActivity.this,
                            MofangDetailsActivity02.class);
                    intent.putExtra("mfid", mofangItems
                            .get(position).domain);

                } else {
                    BrowseRecordUtil.getInstance().addMofangUrlRecord(
                            mofangItems.get(position).domain,
                            mofangItems.get(position).subject,
                            mofangItems.get(position).summary,
                            mofangItems.get(position).fcover,
                            mofangItems.get(position).inappurl);
                    intent.setClass(UserResourcesActivity.this,
                            WebActivity.class);
                    intent.putExtra("url", mofangItems
                            .get(position).inappurl);
                }
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    /**
     * Called only for the first successful page. Clearing firstPage here makes later replies
     * append to the list instead of setting a new adapter.
     */
    public void showLoaded(int num) {
        super.hideLoadingView();
        firstPage = false;
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Requests page page of num recipes by userId, sorted by sortField. On a first page it builds
     * a new list and compact adapter and shows the loading view. The adapter is set on the list
     * only once the reply arrives.
     */
    public void loadRecipes(int page, int num) {
        if (firstPage) {
            recipes = new ArrayList<RecipeItemData>();
            recipeAdapter = new RecipeAdapter(this, recipes, false);
            recipeAdapter.setCompact(true);
            super.showLoadingView(STATE_LOADING);
        }
        ApiClient.getUserRecipes(this,
                userId, "" + page, "" + num, "1", sortField, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        ArrayList<RecipeItemData> res =
                                (ArrayList<RecipeItemData>) result;
                        // The reply is cast without a check, and a null reply goes through
                        // onFailure with code -99.
                        if (res == null) {
                            onFailure(-99);
                            return;
                        }
                        // On the first page the adapter is attached. A later reply for page 1,
                        // from pull to refresh, clears the old rows first, and other pages append.
                        // Example: with 20 rows shown, onLoadMore(2, 20) returning 15 gives 35
                        // rows.
                        if (firstPage) {
                            showLoaded(res.size());
                            listView.setAdapter(recipeAdapter);
                        } else if (page == 1) {
                            recipes.clear();
                        }
                        recipes.addAll(res);
                        recipeAdapter.notifyDataSetChanged();
                        listView.setListCount(res.size());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UserResourcesActivity.super.hideLoadingView();
                        // Only a failed first page replaces the screen with the error view, whose
                        // retry reloads page and num through loadByType. A failed later page keeps
                        // the rows and ends the list's refresh state.
                        if (firstPage) {
                            showErrorView(STATE_ERROR, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserResourcesActivity.super.hideLoadingView();
                                    loadByType(viewType, page, num);
                                }
                            });
                        } else {
                            if (recipeAdapter != null)
                                recipeAdapter.notifyDataSetChanged();
                            listView.refreshComplete();
                        }
                    }

                });
    }

    /**
     * Follows the same paging and error flow as loadRecipes, for the user's topics sorted by
     * sortField.
     */
    public void loadPais(final int page, final int num) {
        if (firstPage) {
            pais = new ArrayList<PaiItemData>();
            paiAdapter = new PaiListAdapter2(this, pais, false, isSelf, !isSelf);
            super.showLoadingView(STATE_LOADING);
        }
        ApiClient.getUserPais(this,
                userId, "" + page, "" + num, sortField, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        ArrayList<PaiItemData> res =
                                (ArrayList<PaiItemData>) result;
                        if (res == null) {
                            onFailure(-99);
                            return;
                        }
                        if (firstPage) {
                            showLoaded(res.size());
                            listView.setAdapter(paiAdapter);
                        } else if (page == 1) {
                            pais.clear();
                        }
                        pais.addAll(res);
                        paiAdapter.notifyDataSetChanged();
                        listView.setListCount(res.size());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UserResourcesActivity.super.hideLoadingView();
                        if (firstPage) {
                            showErrorView(STATE_ERROR, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserResourcesActivity.super.hideLoadingView();
                                    loadByType(viewType, page, num);
                                }
                            });
                        } else {
                            if (paiAdapter != null)
                                paiAdapter.notifyDataSetChanged();
                            listView.refreshComplete();
                        }
                    }

                });
    }

    /**
     * Follows the same flow for the user's blogs. No sort key is sent, and type 2 has no sort
     * tabs.
     */
    public void loadBlogs(final int page, final int num) {

        if (firstPage) {
            blogs = new ArrayList<BlogItemData>();
            blogAdapter = new BlogAdapter(this, blogs, !isSelf);
            super.showLoadingView(STATE_LOADING);
        }
        ApiClient.getUserBlogs(this,
                userId, "" + page, "" + num, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        ArrayList<BlogItemData> res =
                                (ArrayList<BlogItemData>) result;
                        if (res == null) {
                            onFailure(-99);
                            return;
                        }
                        if (firstPage) {
                            showLoaded(res.size());
                            listView.setAdapter(blogAdapter);
                        } else if (page == 1) {
                            blogs.clear();
                        }
                        blogs.addAll(res);

                        blogAdapter.notifyDataSetChanged();
                        listView.setListCount(res.size());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UserResourcesActivity.super.hideLoadingView();
                        if (firstPage) {
                            showErrorView(STATE_ERROR, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserResourcesActivity.super.hideLoadingView();
                                    loadByType(viewType, page, num);
                                }
                            });
                        } else {
                            if (blogAdapter != null)
                                blogAdapter.notifyDataSetChanged();
                            listView.refreshComplete();
                        }
                    }

                });
    }

    /**
     * Follows the same flow for favorited collections. Its error retry goes through loadCollectTab
     * with collectSubType, so the favorites title and tab selection are set again.
     */
    public void loadCollects(final int page, final int num) {
        if (firstPage) {
            favCollectInfos = new ArrayList<UserFavCollectInfo>();
            collectAdapter =
                    new CollectAdapter(this, favCollectInfos, isSelf);
            super.showLoadingView(STATE_LOADING);
        }
        ApiClient.getUserFavCollects(this,
                userId, "" + page, "" + num, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        ArrayList<UserFavCollectInfo> res =
                                (ArrayList<UserFavCollectInfo>) result;
                        if (res == null) {
                            onFailure(-99);
                            return;
                        }
                        if (firstPage) {
                            showLoaded(res.size());
                            listView.setAdapter(collectAdapter);
                        } else if (page == 1) {
                            favCollectInfos.clear();
                        }
                        favCollectInfos.addAll(res);
                        collectAdapter.notifyDataSetChanged();
                        listView.setListCount(res.size());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UserResourcesActivity.super.hideLoadingView();
                        if (firstPage) {
                            showErrorView(STATE_ERROR, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserResourcesActivity.super.hideLoadingView();
                                    loadCollectTab(collectSubType, page, num);
                                }
                            });
                        } else {
                            if (collectAdapter != null)
                                collectAdapter.notifyDataSetChanged();
                            listView.refreshComplete();
                        }
                    }

                });
    }

    /**
     * Loads favorited blogs into the same blogs list and blogAdapter fields as loadBlogs, so
     * onItemPress and openItemByType read whichever of the two loaded last.
     */
    public void loadFavBlogs(final int page, final int num) {
        if (firstPage) {
            blogs = new ArrayList<BlogItemData>();
            blogAdapter = new BlogAdapter(this, blogs);
            super.showLoadingView(STATE_LOADING);
        }
        ApiClient.getUserFavBlogs(this,
                userId, "" + page, "" + num, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        ArrayList<BlogItemData> res =
                                (ArrayList<BlogItemData>) result;
                        if (res == null) {
                            onFailure(-99);
                            return;
                        }
                        if (firstPage) {
                            showLoaded(res.size());
                            listView.setAdapter(blogAdapter);
                        } else if (page == 1) {
                            blogs.clear();
                        }
                        blogs.addAll(res);

                        blogAdapter.notifyDataSetChanged();
                        listView.setListCount(res.size());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UserResourcesActivity.super.hideLoadingView();
                        if (firstPage) {
                            showErrorView(STATE_ERROR, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserResourcesActivity.super.hideLoadingView();
                                    loadCollectTab(collectSubType, page, num);
                                }
                            });
                        } else {
                            if (blogAdapter != null)
                                blogAdapter.notifyDataSetChanged();
                            listView.refreshComplete();
                        }
                    }

                });
    }

    /**
     * Loads favorited recipes into the same recipes and recipeAdapter fields as loadRecipes. Only
     * the page number is sent; the request carries no count and no sort key.
     */
    public void loadFavRecipes(final int page, final int num) {
        if (firstPage) {
            recipes = new ArrayList<RecipeItemData>();
            recipeAdapter = new RecipeAdapter(this, recipes, false);
            recipeAdapter.setCompact(true);
            super.showLoadingView(STATE_LOADING);
        }
        ApiClient.getUserFavRecipes(this,
                userId, "" + page, "", "", false, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        ArrayList<RecipeItemData> res =
                                (ArrayList<RecipeItemData>) result;
                        if (res == null) {
                            onFailure(-99);
                            return;
                        }
                        if (firstPage) {
                            showLoaded(res.size());
                            listView.setAdapter(recipeAdapter);
                        } else if (page == 1) {
                            recipes.clear();
                        }
                        recipes.addAll(res);
                        recipeAdapter.notifyDataSetChanged();
                        listView.setListCount(res.size());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UserResourcesActivity.super.hideLoadingView();
                        if (firstPage) {
                            showErrorView(STATE_ERROR, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserResourcesActivity.super.hideLoadingView();
                                    loadCollectTab(collectSubType, page, num);
                                }
                            });
                        } else {
                            if (recipeAdapter != null)
                                recipeAdapter.notifyDataSetChanged();
                            listView.refreshComplete();
                        }
                    }

                });
    }


    /**
     * Loads favorited topics into the same pais and paiAdapter fields as loadPais, with the same
     * paging and error flow.
     */
    public void loadFavPais(int page, final int num) {
        if (firstPage) {
            pais = new ArrayList<PaiItemData>();
            paiAdapter = new PaiListAdapter2(this, pais, false, isSelf);
            super.showLoadingView(STATE_LOADING);
        }
        ApiClient.getUserFavPais(this,
                userId, "" + page, "" + num, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        ArrayList<PaiItemData> res =
                                (ArrayList<PaiItemData>) result;
                        if (res == null) {
                            onFailure(-99);
                            return;
                        }
                        if (firstPage) {
                            showLoaded(res.size());
                            listView.setAdapter(paiAdapter);
                        } else if (page == 1) {
                            pais.clear();
                        }
                        pais.addAll(res);
                        paiAdapter.notifyDataSetChanged();

                        listView.setListCount(res.size());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UserResourcesActivity.super.hideLoadingView();
                        if (firstPage) {
                            showErrorView(STATE_ERROR, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserResourcesActivity.super.hideLoadingView();
                                    loadCollectTab(collectSubType, page, num);
                                }
                            });
                        } else {
                            if (paiAdapter != null)
                                paiAdapter.notifyDataSetChanged();
                            listView.refreshComplete();
                        }
                    }

                });
    }

    /**
     * Loads favorited mofang items, which openItemByType case 4 and onItemPress case 4 then read.
     */
    public void loadMofangs(int page, final int num) {
        if (firstPage) {
            mofangItems = new ArrayList<MofangItemData>();
            mofangAdapter = new MofangAdapter(this, mofangItems);
            mofangAdapter.setCompact(true);
            super.showLoadingView(STATE_LOADING);
        }
        ApiClient.getUserFavMofangs(this,
                userId, "" + page, "" + num, new ResultCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        ArrayList<MofangItemData> res =
                                (ArrayList<MofangItemData>) result;

                        if (res == null) {
                            onFailure(-99);
                            return;
                        }
                        if (firstPage) {
                            showLoaded(res.size());
                            listView.setAdapter(mofangAdapter);
                        } else if (page == 1) {
                            mofangItems.clear();
                        }
                        mofangItems.addAll(res);
                        mofangAdapter.notifyDataSetChanged();

                        listView.setListCount(res.size());
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        UserResourcesActivity.super.hideLoadingView();
                        if (firstPage) {
                            showErrorView(STATE_ERROR, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UserResourcesActivity.super.hideLoadingView();
                                    loadCollectTab(collectSubType, page, num);
                                }
                            });
                        } else {
                            if (mofangAdapter != null)
                                mofangAdapter.notifyDataSetChanged();
                            listView.refreshComplete();
                        }
                    }

                });
    }

    /**
     * Must run before any loadByType call, because that method writes titleText. Clicks on the
     * back image go to onClick.
     */
    public void initTitleBar() {
        titleText = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView titleLeftImg = (ImageView) findViewById(R.id.base_banner_back_left);
        titleLeftImg.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleLeftImg.setOnClickListener(this);
    }

    @Override
    public void onNavigateBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_title_0202:
                switchSort("dateline");
                break;
            case R.id.tab_title_0203:
                switchSort("collnum");
                break;
            case R.id.base_banner_back_left:
                finish();
                break;
            case R.id.base_reload_button:
                super.hideLoadingView();
                if (initialType == 3) {
                    loadCollectTab(collectSubType, 1, 20);

                } else {
                    loadByType(viewType, 1, 20);
                }
                break;
            case R.id.lay_hot_pai_colltab_title00:
                loadCollectTab(0, 1, 20);
                break;
            case R.id.lay_hot_pai_colltab_title01:
                loadCollectTab(1, 1, 20);
                break;
            case R.id.lay_hot_pai_colltab_title02:
                loadCollectTab(2, 1, 20);
                break;
            case R.id.lay_hot_pai_colltab_title03:
                loadCollectTab(3, 1, 20);
                break;
            case R.id.lay_hot_pai_colltab_title04:
                loadCollectTab(4, 1, 20);
                break;
            default:
                break;

        }

    }

    @Override
    public void onRefresh(int page, final int num) {
        if (initialType == 3) {
            loadCollectTab(collectSubType, page, num);
        } else {
            loadByType(initialType, page, num);
        }
    }

    @Override
    public void onLoadMore(int page, final int num) {
        if (initialType == 3) {
            loadCollectTab(collectSubType, page, num);
        } else {
            loadByType(initialType, page, num);
        }
    }

    @Override
    protected boolean isAutoRefreshEnabled() {
        return true;
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onItemPress(int position) {
        pendingClickPos = position;
        if (pendingClickPos >= 0) {
            if (UserSession.isLoggedIn()) {
                switch (initialType) {
                    case 0:
                        if (!"1".equals(recipes.get(position).islike)) {
                            if (RecipeDetailActivity.likeRecipe(this, app, recipes.get(position).id)) {
                                recipeAdapter.markLiked(position);
                            }
                        }
                        break;
                    case 1:
                        // Concatenating islike with "" turns it into text whatever its type, so a
                        // value of 1 compares equal to "1".
                        if (!"1".equals(pais.get(position).islike + "")) {
                            // Uses paiid, or id when paiid is empty.
                            String pid = StringUtils.isEmpty(pais.get(position).paiid) ? pais.get(position).id
                                    : pais.get(position).paiid;
                            if (PaiDetailsActivity.likePai(this, pid)) {
                                paiAdapter.markLiked(position);
                            }
                        }
                        break;
                    case 2:
                        if (!"1".equals(blogs.get(position).islike + "")) {
                            if (BlogDetailsActivity.likeBlog(this, blogs.get(position).blogid)) {
                                blogAdapter.markLiked(position);
                            }
                        }
                        break;
                    case 3:
                        switch (viewType) {
                            case 0:
                                if (!"1".equals(recipes.get(position).islike)) {
                                    if (RecipeDetailActivity.likeRecipe(this, app, recipes.get(position).id)) {
                                        recipeAdapter.markLiked(position);
                                    }
                                }
                                break;
                            case 1:
                                if (!"1".equals(pais.get(position).islike + "")) {
                                    String pid = StringUtils.isEmpty(pais.get(position).paiid) ? pais.get(position).id
                                            : pais.get(position).paiid;
                                    if (PaiDetailsActivity.likePai(this, pid)) {
                                        paiAdapter.markLiked(position);
                                    }
                                }
                                break;
                            case 2:
                                if (!"1".equals(blogs.get(position).islike + "")) {
                                    if (BlogDetailsActivity.likeBlog(this, blogs.get(position).blogid)) {
                                        blogAdapter.markLiked(position);
                                    }
                                }
                                break;
                            case 4:
                                // The mofang call receives the current islike. The row is marked
                                // liked only when tips is "1", and msg is shown as a toast in
                                // every case.
                                MoFangListActivity02.addFavorite(mofangItems.get(position).islike, this, mofangItems.get(position).domain, new MoFangListActivity02.FavoriteCallback() {
                                    @Override
                                    public void onResult(String tips, String msg) {
                                        if (tips.equals("1")) {
                                            mofangAdapter.markLiked(position);

                                        }
                                        UiUtils.showToast(UserResourcesActivity.this, msg);
                                    }
                                });
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;

                }

            } else {
                startActivity(new Intent(this,
                        LoginActivity.class));
            }

        }
    }

    @Override
    public void onBackPressed() {
        // Closes the list's delete popup before the default back handling runs.
        listView.dismissDeletePop();
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case detailRequestCode:
                    if (data != null) {
                        boolean deleteSuccessed = data.getBooleanExtra("is_delete_successed", false);
                        if (deleteSuccessed) {
                            if (pais != null && pais.size() > resultItemPos && resultItemPos >= 0 && paiAdapter != null) {
                                pais.remove(resultItemPos);
                                paiAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Created with the activity on the main thread, so it runs itemClickListener's delayed tasks
     * and its own messages there. A message with what 0 to 3 removes row resultPosition from the
     * recipe, topic, blog or collection list, and 4 only shows a failure toast. resultPosition is
     * reset to -1 afterwards.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (resultPosition != -1) {
                switch (msg.what) {
                    case 0:
                        recipes.remove(resultPosition);
                        recipeAdapter.notifyDataSetChanged();
                        break;
                    case 1:
                        pais.remove(resultPosition);
                        paiAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        blogs.remove(resultPosition);
                        blogAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        favCollectInfos.remove(resultPosition);
                        collectAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        UiUtils.showToast(UserResourcesActivity.this, "操作失败！");
                        break;
                    default:
                        break;
                }
                resultPosition = -1;
            }
        }
    };
}
