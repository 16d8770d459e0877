/*
 * Shows one collection whose items are of type "recipe", "pai" or "blog". onCreate takes the
 * collection id from an extra or a VIEW link, wires the list and its header, and initHeader calls
 * loadCollectData. loadCollectData fetches the collection details, binds the header, picks a list
 * request name by type and calls loadListPage for page 1. A separate content-state check can set
 * emptyShown, after which the detail callbacks only hide the loading view. Owner-only actions
 * edit, pin, unpin or remove recipes and then reload page 1, and results from the edit and comment
 * screens come back through onActivityResult.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.BlogAdapter;
import com.solvalor.adapter.PaiListAdapter2;
import com.solvalor.adapter.RecipeListAdapter2;
import com.solvalor.bean.BlogItemData;
import com.solvalor.bean.CollectInfo;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;
import com.qq.e.ads.cfg.BrowserType;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CollectRecipeActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
    /**
     * Id of the shown collection, set by parseIntent from the "collection_id" extra or overridden
     * by the "id" query parameter of a VIEW link; every request in this class sends it.
     */
    private String collectionId;
    /**
     * Details returned by getCollectInfo, or replaced by the edit screen's result; it stays null
     * until the first successful load, so the click handlers return early while it is null.
     */
    private CollectInfo collectInfo;
    private ThirdPlatformUtils shareUtils;

    private View headerView;
    private TextView headerTitle;
    private TextView headerCollectCount;
    private TextView headerMessage;
    private UserAvatarView headerAvatar;
    private TextView headerUsername;
    private TextView headerEditButton;

    /**
     * Only the adapter matching collectType is created, once, on the first non-empty page; the
     * other two stay null.
     */
    private RecipeListAdapter2 recipeAdapter;
    private PaiListAdapter2 paiAdapter;
    private BlogAdapter blogAdapter;
    /**
     * Backing lists handed to the adapters. They are changed in place so the adapters see new
     * pages, and recipeItems may also hold ad placeholder rows.
     */
    private ArrayList<RecipeItemData> recipeItems = new ArrayList<RecipeItemData>();
    private ArrayList<PaiItemData> paiItems = new ArrayList<PaiItemData>();
    private ArrayList<BlogItemData> blogItems = new ArrayList<BlogItemData>();
    private RefreshListView listView = null;

    private View favoriteButton;
    private TextView replyCountText;
    /**
     * Server request name chosen from collectType; loadListPage also uses it as the key of the
     * result map and to tell which list and adapter to use.
     */
    private String requestName;
    /**
     * Type string copied from collectInfo.type; it drives item clicks, the header layout and the
     * click-source key checked in onResume.
     */
    private String collectType;
    private BaseActivity activity;
    /**
     * Stays true until a non-empty page has installed the real adapter, so an empty first page
     * leaves it true and a later non-empty load can still create the adapter. While true, a list
     * failure shows the full-screen retry view.
     */
    private boolean firstLoad = true;
    /**
     * Holds the earliest time at which the next favorite click is accepted, not the time of the
     * last click.
     */
    private long lastClickTime = 0;

    /**
     * Set once by showEmptyState; while set, the detail callbacks stop after hiding the loading
     * view, so no header or list is bound.
     */
    private boolean emptyShown = false;
    /**
     * Ad views left over from the last ad batch; each new recipe page takes the first one, so a
     * fresh request is made only when this is empty.
     */
    private List<NativeExpressADView> adViews = new ArrayList<NativeExpressADView>();
    private PopupWindow recipeMenuPopup;
    private View recipeMenuView;
    private TextView editRecommendButton;
    private TextView pinButton;
    private TextView cancelButton;
    /**
     * Recipe that the action menu was last opened for; the menu's listeners are built once and
     * read this field, so they act on whichever recipe opened the menu most recently.
     */
    private RecipeItemData selectedRecipe = null;
    private PopupWindow noteInputPopup;
    private View noteInputView;
    private EditText noteInput;
    private TextView noteCountText;
    private TextView noteSubmitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up only after this layout is set, so the later init calls depend on
        // this order.
        setContentView(R.layout.lay_collect_details);
        this.activity = this;
        parseIntent();

        // parseIntent leaves the id empty when neither the extra nor a VIEW link supplied one; no
        // request is made then, and only the empty notice is shown.
        if (StringUtils.isEmpty(collectionId)) {
            UiUtils.showToast(activity, "数据异常！");
            showEmptyState();
            return;
        }
        loadCollectDetail();
        shareUtils = new ThirdPlatformUtils(getApplicationContext());
        shareUtils.setTongjiTip("菜单_详情_分享_");
        shareUtils.set_wechatAppUrl("pages/collect_info/collect_info?id=" + this.collectionId);
        // initListView must run before initHeader, because initHeader adds its header to listView
        // and starts loadCollectData, whose callbacks use favoriteButton and replyCountText.
        initListView();
        initHeader();
    }

    private void showEmptyState() {
        // Guarded so the notice is made visible only once, even though both the content-state
        // check and onCreate can call this.
        if (this.emptyShown) {
            return;
        }
        this.emptyShown = true;
        findViewById(R.id.lay_collect_details_empty_text).setVisibility(View.VISIBLE);
    }

    /**
     * Binds the bottom favorite button and reply counter and sets up the list's refresh and item
     * callbacks; the adapters themselves are attached later by loadListPage.
     */
    public void initListView() {
        favoriteButton = findViewById(R.id.lay_collect_details_cang_text_lay);
        favoriteButton.setOnClickListener(this);
        replyCountText = ((TextView) findViewById(R.id.lay_collect_details_comment_num));
        listView = (RefreshListView) findViewById(R.id.lay_collect_detail_listview);
        listView.setOnRefreshListener(this);
        // Replaces the field's initial list before any adapter exists, so the recipe adapter is
        // built on this instance.
        recipeItems = new ArrayList<RecipeItemData>();
        listView.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {

            @Override
            public boolean onItemLongClick(int position) {
                if (UserSession.isLogin()) {
                    if ("pai".equals(collectType) && !("1".equals("" + paiItems.get(position).islike))) {
                        if (PaiDetailsActivity.likePai(CollectRecipeActivity.this, paiItems.get(position).id)) {
                            paiAdapter.updateLike(position);
                        }
                    }
                } else {
                    startActivity(new Intent(CollectRecipeActivity.this, LoginActivity.class));
                }
                return false;
            }

            @Override
            public void onItemClick(int position) {
                if ("recipe".equals(collectType)) {
                    Intent intent = new Intent(CollectRecipeActivity.this, RecipeDetailActivity.class);
                    intent.putExtra("id", Integer.parseInt(recipeItems.get(position).id));
                    intent.putExtra("title", recipeItems.get(position).title);
                    startActivity(intent);

                } else if ("pai".equals(collectType)) {
                    Intent intent = new Intent(CollectRecipeActivity.this, PaiDetailsActivity.class);
                    intent.putExtra("pai_id", paiItems.get(position).id);
                    startActivity(intent);
                } else if ("blog".equals(collectType)) {
                    Intent intent = new Intent(CollectRecipeActivity.this, BlogDetailsActivity.class);
                    intent.putExtra("blog_id", blogItems.get(position).blogid);
                    intent.putExtra("pic", blogItems.get(position).plug_cover);
                    startActivity(intent);
                }

                // Records the source key and position so onResume can apply like or comment
                // changes made on the detail screen to this row.
                if (MSCApp.instance != null) {
                    MSCApp.instance.setClickSource("CollectRecipeActivity" + collectType, position);
                }
            }
        });
    }

    /**
     * Asks the server for the collection's content state. Only a success response hides the
     * loading view and shows the empty notice, which then makes loadCollectData's callbacks stop
     * early; a failure leaves the page loading normally.
     */
    private void loadCollectDetail() {
        ApiClient.checkContentState(this, collectionId, "collect", new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {

                hideLoading();
                showEmptyState();
            }

            @Override
            public void onFailure(int status) {

            }
        });
    }

    /**
     * Fetches the collection details. With refresh true it shows the loading view, binds the full
     * header, records a browse entry and loads list page 1; with refresh false it only updates the
     * counters.
     */
    public void loadCollectData(final boolean refresh) {
        if (refresh) {
            this.showLoading(STATE_LOADING);
        }
        ApiClient.getCollectInfo(MSCApp.instance, collectionId, new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                // The content-state check may already have shown the empty notice, and that takes
                // priority over any details that arrive.
                if (emptyShown) {
                    hideLoading();
                    return;
                }
                collectInfo = (CollectInfo) obj;
                if (collectInfo == null) {
                    // A missing result is treated as a failure only on a refreshing load, so a
                    // background update that fails stays silent.
                    if (refresh) {
                        // Calling the callback's own onFailure reuses its retry screen, whose
                        // button runs loadCollectData again with the same refresh flag.
                        onFailure(-99);
                    }
                    return;
                }
                if (refresh) {
                    hideLoading();
                }
                collectType = collectInfo.type;
                if (StringUtils.isEmpty(collectType)) {
                    if (refresh) {
                        UiUtils.showToast(activity, "未知类型：null");
                        onFailure(-99);
                    }
                    return;
                }
                bindCollectInfo(refresh);
                if (refresh == false) {
                    return;
                }

                // Screens opened from the browse history pass "fromHistroy" so that viewing does
                // not add another history entry.
                if (getIntent().getBooleanExtra("fromHistroy", false) == false) {
                    BrowseRecordUtil.getInstance().addCollectRecord(collectInfo);
                }

                if ("recipe".equals(collectType)) {
                    requestName = "collect_getCollectRecipeList";
                } else if ("pai".equals(collectType)) {
                    // "pai" collections cannot be added to favorites from here, so the bottom
                    // favorite button is hidden.
                    favoriteButton.setVisibility(View.GONE);
                    requestName = "collect_getCollectPaiList";
                } else if ("blog".equals(collectType)) {
                    requestName = "collect_getCollectBlogList";
                } else {
                    UiUtils.showToast(activity, "未知类型：" + collectType);
                    onFailure(-99);
                    return;
                }
                // Starts the list at page 1 with 20 items per page, the same size the edit actions
                // use when they reload.
                loadListPage(1, 20);
            }

            @Override
            public void onFailure(int status) {
                if (emptyShown) {
                    hideLoading();
                    return;
                }
                showLoadError(STATE_ERROR, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadCollectData(refresh);
                    }
                });
            }
        });
    }

    /**
     * Inflates the header with the collection title, favorite count, message, author avatar and
     * edit button, and adds it to the list before any adapter is set. It then starts the detail
     * load, which is what fills these views.
     */
    private void initHeader() {
        headerView = CollectRecipeActivity.this.getLayoutInflater().inflate(R.layout.header_collect, null);
        headerTitle = (TextView) headerView.findViewById(R.id.header_collect_title);
        headerCollectCount = (TextView) headerView.findViewById(R.id.header_collect_collnum);
        headerMessage = (TextView) headerView.findViewById(R.id.header_collect_message);
        headerAvatar = (UserAvatarView) headerView.findViewById(R.id.header_collect_icon);
        headerUsername = (TextView) headerView.findViewById(R.id.header_collect_username);
        headerEditButton = (TextView) headerView.findViewById(R.id.header_collect_edit);
        TextViewHelper.applyStyle(headerMessage);
        listView.addHeaderView(headerView);
        loadCollectData(true);
    }

    /**
     * Fetches live stats for the collection: whether the user has it as a favorite ("isfav" equal
     * to "1"), the reply count and the favorite count. It updates the same views that
     * bindCollectInfo fills from the cached details.
     */
    private void refreshStats() {
        CommentApi.getCollectStats(activity, collectionId, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    @SuppressWarnings("unchecked")
                    HashMap<String, String> map = (HashMap<String, String>) obj;
                    if (map == null || map.isEmpty()) {
                        return;
                    }

                    String isFav = map.get("isfav");
                    String replyNum = map.get("replynum");
                    String collnum = map.get("collnum");
                    CollectRecipeActivity.this.favoriteButton.setSelected((isFav != null && "1".equals(isFav)));

                    // Runs after loadCollectData has set collectType; if it were still null this
                    // would throw NullPointerException, which the catch below prints and ignores.
                    if (CollectRecipeActivity.this.collectType.equals("pai")) {
                        CollectRecipeActivity.this.headerCollectCount.setVisibility(View.GONE);
                    } else {
                        // A count of "0" hides the favorite count; any other value, including an
                        // empty or missing one turned into text by nonNull, is shown with the "收藏"
                        // suffix.
                        if (StringUtils.nonNull(collnum).equals("0")) {
                            CollectRecipeActivity.this.headerCollectCount.setVisibility(View.GONE);
                        } else {
                            CollectRecipeActivity.this.headerCollectCount.setVisibility(View.VISIBLE);
                            CollectRecipeActivity.this.headerCollectCount.setText(StringUtils.nonNull(collnum) + " 收藏");
                        }
                    }

                    if (!StringUtils.isEmpty(replyNum)) {
                        // Non-numeric text parses to 0 and hides the badge. Counts above 999 are
                        // capped, so "1500" shows as 999, which keeps the badge to three digits.
                        int count = StringUtils.parseInt(replyNum, 0);
                        if (count > 0) {
                            replyCountText.setVisibility(View.VISIBLE);
                            if (count > 999) {
                                count = 999;
                            }
                            replyCountText.setText(String.valueOf(count));
                        } else {
                            replyCountText.setText("");
                            replyCountText.setVisibility(View.GONE);
                        }
                    } else {
                        replyCountText.setText("");
                        replyCountText.setVisibility(View.GONE);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (ClassCastException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status) {

            }
        });
    }

    /**
     * Fills the reply badge from the cached details and then asks refreshStats for live values.
     * With refresh false it stops there; otherwise it also binds the title, favorite count,
     * message, author and the owner-only edit button.
     */
    private void bindCollectInfo(boolean refresh) {
        if (!StringUtils.isEmpty(this.collectInfo.replynum)) {
            int count = StringUtils.parseInt(this.collectInfo.replynum, 0);
            if (count > 0) {
                this.replyCountText.setVisibility(View.VISIBLE);
                if (count > 999) {
                    count = 999;
                }
                this.replyCountText.setText(String.valueOf(count));
            } else {
                this.replyCountText.setText("");
                this.replyCountText.setVisibility(View.GONE);
            }
        } else {
            this.replyCountText.setText("");
            this.replyCountText.setVisibility(View.GONE);
        }

        refreshStats();

        if (refresh == false) {

            return;
        }

        this.headerTitle.setText(this.collectInfo.subject);
        if (this.collectType.equals("pai")) {
            this.headerCollectCount.setVisibility(View.GONE);
        } else {

            // Same rule as in refreshStats: "0" hides the count and anything else shows it.
            if (StringUtils.nonNull(this.collectInfo.collnum).equals("0")) {
                this.headerCollectCount.setVisibility(View.GONE);
            } else {
                this.headerCollectCount.setVisibility(View.VISIBLE);
                this.headerCollectCount.setText(StringUtils.nonNull(this.collectInfo.collnum) + " 收藏");
            }
        }

        if (!StringUtils.isEmpty(this.collectInfo.message)) {
            this.headerMessage.setVisibility(View.VISIBLE);
            // Two leading spaces are added and the first one is replaced by a quote-mark image
            // span (range 0 to 1), so the second space separates the mark from the text.
            SpannableString spanText = new SpannableString("  " + this.collectInfo.message);
            Drawable d = getResources().getDrawable(R.drawable.yinhao);
            int len = UiUtils.dip2px(activity, 15);
            // The image is 15dp wide and one and a half times as tall; for example, at a density
            // where 15dp is 30 px the bounds are 30 by 45, using integer arithmetic.
            d.setBounds(0, 0, len, len * 3 / 2);
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
            spanText.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            this.headerMessage.setText(spanText);
        }

        this.headerAvatar.setAvatar(this, this.collectInfo.avatar, this.collectInfo.uid);
        this.headerUsername.setText(this.collectInfo.username);
        this.headerAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CollectRecipeActivity.this, UserCenterActivity.class);
                intent.putExtra("uid", collectInfo.uid);
                startActivity(intent);
            }
        });

        // The edit button is shown only when the logged-in user created this collection; the edit
        // screen's result returns with request code 1001.
        if (collectInfo.uid.equals(UserSession.getUid())) {
            headerEditButton.setVisibility(View.VISIBLE);
            headerEditButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CollectRecipeActivity.this, CreateCollectActivity.class);
                    intent.putExtra("collectInfo", collectInfo);
                    startActivityForResult(intent, 1001);
                }
            });
        }
    }

    /**
     * Handles results only when the code is RESULT_OK and an Intent was returned; 10001 comes from
     * the comment screens and 1001 from the collection editor.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (RESULT_OK == resultCode && data != null) {
            switch (requestCode) {
                case 10001:
                    // A comment screen reports a change through "_isSuccessed", and refreshStats
                    // then reloads the reply count.
                    if (data.getBooleanExtra("_isSuccessed", false)) {
                        refreshStats();
                    }
                    break;
                case 1001:
                    boolean delete = data.getBooleanExtra("is_delete", false);
                    // When the collection was deleted in the editor, this screen passes
                    // "is_delete" back to its own caller and closes, because there is nothing left
                    // to show.
                    if (delete) {
                        Intent intent = new Intent();
                        intent.putExtra("is_delete", true);
                        setResult(RESULT_OK, intent);
                        finish();
                        return;
                    }
                    CollectInfo collectInfo2 = (CollectInfo) data.getSerializableExtra("collectInfo");
                    if (collectInfo2 == null)
                        return;
                    // The edited details replace the cached ones, and the header is rebound in
                    // full with refresh true; the list is not reloaded.
                    this.collectInfo = collectInfo2;
                    bindCollectInfo(true);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Adds the collection to the user's favorites. Without a login it opens the login screen; with
     * a missing app instance or an empty id it shows the failure toast. The server answers "1" on
     * success, and then the app's favorites are refreshed and the button is selected.
     */
    public void addFavorite(final Context context, final MSCApp app,
                            String collectionId) {
        if (app == null || !UserSession.isLogin() || StringUtils.isEmpty(collectionId)) {
            if (!UserSession.isLogin()) {
                context.startActivity(new Intent(context, LoginActivity.class));
            } else {
                UiUtils.showToast(context, "添加失败！");
            }
            return;
        }

        ApiClient.addCollectFavorite(context, UserSession.getUid(), collectionId, new ResultCallback() {

            @Override
            public void onSuccess(Object obj) {
                if ("1".equals(obj)) {
                    UiUtils.showToast(context, "添加成功！");
                    app.refreshFavorites();
                    favoriteButton.setSelected(true);
                } else {
                    UiUtils.showToast(context, "添加失败！");
                }
            }

            @Override
            public void onFailure(int status) {
                UiUtils.showToast(context, "添加失败！");
            }
        });
    }

    /**
     * Loads one list page using requestName. Page 1 clears the current list first, so the refresh
     * and the edit actions that call this with page 1 replace the list, while later pages append
     * to it.
     */
    public void loadListPage(final int page, final int pageSize) {
        ApiClient.getCollectList(this, collectionId, page + "", requestName, new ResultCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object obj) {
                final HashMap<String, Object> map = (HashMap<String, Object>) obj;
                if (map == null || map.isEmpty()) {
                    onFailure(-999);
                    return;
                }

                // The server result is a map whose list sits under the same request name; a
                // missing map or key goes to onFailure, which marks the list as failed.
                Object listObj = map.get(requestName);
                if (listObj == null) {
                    onFailure(-999);
                    return;
                }
                hideLoading();

                // An empty first page installs a one-row placeholder adapter that shows a blank
                // row, and setPageResult shows the empty message. firstLoad is left true, so a
                // later non-empty load still builds the real adapter.
                if (page == 1 && ((List<?>) listObj).isEmpty()) {
                    BaseAdapter emptyAdapter = new BaseAdapter() {

                        @Override
                        public View getView(int position, View convertView,
                                            ViewGroup parent) {
                            TextView tv = new TextView(CollectRecipeActivity.this);
                            tv.setText(" ");
                            return tv;
                        }

                        @Override
                        public long getItemId(int position) {
                            return 0;
                        }

                        @Override
                        public Object getItem(int position) {
                            return null;
                        }

                        @Override
                        public int getCount() {
                            return 1;
                        }
                    };
                    listView.setAdapter(emptyAdapter);
                    listView.setPageResult(0, "  这里还是空的~  ");
                    return;
                }

                // The real adapter is created once and attached to the list for the item type;
                // later pages only change its backing list.
                if (firstLoad) {
                    firstLoad = false;
                    if ("collect_getCollectPaiList".equals(requestName)) {
                        paiAdapter = new PaiListAdapter2(CollectRecipeActivity.this, paiItems, false, false);
                        listView.setAdapter(paiAdapter);
                    } else if ("collect_getCollectBlogList".equals(requestName)) {
                        blogAdapter = new BlogAdapter(CollectRecipeActivity.this, blogItems);
                        listView.setAdapter(blogAdapter);
                    } else if ("collect_getCollectRecipeList".equals(requestName)) {
                        recipeAdapter = new RecipeListAdapter2(CollectRecipeActivity.this, recipeItems);
                        listView.setAdapter(recipeAdapter);
                        // Only the collection's owner gets the per-recipe menu, whose actions edit
                        // the note, pin, unpin or remove the recipe.
                        if (collectInfo.uid.equals(UserSession.getUid())) {
                            recipeAdapter.setOnMenuClickListener(new RecipeListAdapter2.RecipeClickListener() {
                                @Override
                                public void onClick(int position) {
                                    showRecipeMenu(recipeItems.get(position));
                                }
                            });
                        }
                    }
                }

                if (page == 1) {
                    if ("collect_getCollectPaiList".equals(requestName)) {
                        paiItems.clear();
                    } else if ("collect_getCollectBlogList".equals(requestName)) {
                        blogItems.clear();
                    } else if ("collect_getCollectRecipeList".equals(requestName)) {
                        recipeItems.clear();
                    }
                }
                if ("collect_getCollectPaiList".equals(requestName)) {
                    paiItems.addAll((ArrayList<PaiItemData>) listObj);
                    paiAdapter.notifyDataSetChanged();
                } else if ("collect_getCollectBlogList".equals(requestName)) {
                    blogItems.addAll((ArrayList<BlogItemData>) listObj);
                    blogAdapter.notifyDataSetChanged();
                } else if ("collect_getCollectRecipeList".equals(requestName)) {
                    // The size before appending is where the new page starts, which is what
                    // loadNativeAd offsets from. For example, page 2 after 20 items gives 20, so
                    // the ad row would go to index 24.
                    int addStartIndex = recipeItems.size();
                    recipeItems.addAll((ArrayList<RecipeItemData>) listObj);
                    recipeAdapter.notifyDataSetChanged();
                    loadNativeAd(addStartIndex, System.currentTimeMillis());
                }

                // The number of items in this page is passed to the list, which uses it to handle
                // the end of paging.
                listView.setListCount(((ArrayList<?>) listObj).size());
            }

            @Override
            public void onFailure(int status) {
                // After the first successful page, a failure only marks the list as failed; before
                // that, a full retry screen reloads the same page.
                listView.loadFailed();
                if (firstLoad) {
                    showLoadError(STATE_ERROR, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideLoading();
                            loadListPage(page, pageSize);
                        }
                    });
                }
            }
        });
    }

    // Inserts an ad four items after the start of the newly loaded page
    private void loadNativeAd(final int position1, final long time) {
        // A cached ad view from an earlier batch is used without a new request. If the list has
        // fewer than start + 4 items, for example 23 when the start is 20, no row is added and the
        // cached view is kept.
        if (this.adViews.size() > 0) {
            int position = position1 + 4;
            if (recipeItems.size() < position) {
                return;
            }
            // The placeholder row carries only a timestamp, and the adapter maps that timestamp to
            // the ad view it should render at this row.
            RecipeItemData item = new RecipeItemData();
            item.tencentAdAddTime = time;
            recipeItems.add(position, item);
            recipeAdapter.putAdView(Long.valueOf(time), adViews.get(0));
            recipeAdapter.notifyDataSetChanged();
            adViews.remove(0);
            return;
        }
        // No ad is cached, so a batch is requested; onADLoaded keeps the batch, inserts one ad row
        // the same way as above and leaves the rest for later pages.
        NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(ADSize.FULL_WIDTH, ADSize.AUTO_HEIGHT), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
            @Override
            public void onADLoaded(List<NativeExpressADView> adList) {
                // A new batch replaces whatever was cached before.
                adViews.clear();
                adViews.addAll(adList);

                int position = position1 + 4;
                if (recipeItems.size() < position) {
                    return;
                }
                RecipeItemData item = new RecipeItemData();
                item.tencentAdAddTime = time;
                recipeItems.add(position, item);
                recipeAdapter.putAdView(Long.valueOf(time), adViews.get(0));
                recipeAdapter.notifyDataSetChanged();
                adViews.remove(0);
            }

            @Override
            public void onADClosed(NativeExpressADView adView) {
                // Looks up the timestamp of the closed ad and removes the placeholder row that
                // carries the same timestamp, so the row disappears from the list.
                Long tencentAdAddTime = recipeAdapter.getAdTime(adView);
                if (tencentAdAddTime <= 0) {
                    return;
                }
                RecipeItemData adData = null;
                for (RecipeItemData item : recipeItems) {
                    if (item.tencentAdAddTime != tencentAdAddTime) {
                        continue;
                    }
                    adData = item;
                    break;
                }
                if (adData != null) {
                    recipeItems.remove(adData);
                    recipeAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onADLeftApplication(NativeExpressADView adView) {
            }

            @Override
            public void onADClicked(NativeExpressADView adView) {
            }

            @Override
            public void onADExposure(NativeExpressADView adView) {
            }

            @Override
            public void onADOpenOverlay(NativeExpressADView adView) {
            }

            @Override
            public void onADCloseOverlay(NativeExpressADView adView) {
            }

            @Override
            public void onNoAD(AdError adError) {
            }

            @Override
            public void onRenderFail(NativeExpressADView adView) {
            }

            @Override
            public void onRenderSuccess(NativeExpressADView adView) {
            }
        });
        nativeExpressAD.setBrowserType(BrowserType.Inner);
        // Requests up to 20 ads in one batch, so that many pages can get an ad without another
        // request.
        nativeExpressAD.loadAD(20);
    }

    /**
     * Removes the collection from the user's favorites; it returns silently when the id is empty,
     * the app instance is missing or no one is logged in. Only a "1" response deselects the
     * button.
     */
    public void removeFavorite(String collectionId, final MSCApp app) {
        if (StringUtils.isEmpty(collectionId) || app == null || !UserSession.isLogin()) {
            return;
        }

        ApiClient.removeCollectFavorite(this, UserSession.getUid(), collectionId, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                if ("1".equals(obj.toString())) {
                    UiUtils.showToast(CollectRecipeActivity.this, "已取消收藏！");
                    favoriteButton.setSelected(false);
                }
            }

            @Override
            public void onFailure(int status) {
            }
        });
    }

    /**
     * Makes the icon a 50dp square with a 5dp right margin. The cast needs LinearLayout
     * parameters; a ClassCastException or missing parameters are printed and ignored, leaving the
     * icon unchanged.
     */
    public static void setAvatarLayout(Context context, ImageView iconView) {
        try {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iconView.getLayoutParams();
            lp.width = UiUtils.dip2px(context, 50);
            lp.height = UiUtils.dip2px(context, 50);
            lp.rightMargin = UiUtils.dip2px(context, 5);
            iconView.setLayoutParams(lp);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the banner title, the back arrow and a right-hand icon; the back arrow and the icon
     * both send their clicks to onClick.
     */
    protected boolean initBanner() {
        TextView banner = (TextView) findViewById(R.id.base_banner_text_title);
        banner.setMaxEms(6);
        ImageView backLeft = (ImageView) findViewById(R.id.base_banner_back_left);
        banner.setVisibility(View.VISIBLE);
        banner.setText("菜单");
        backLeft.setVisibility(View.VISIBLE);
        backLeft.setOnClickListener(this);

        ImageView bannerImage = (ImageView) findViewById(R.id.base_banner_image_right);
        Picasso.with(this).load(R.drawable.banner_right_menu_new_white).into(bannerImage);
        // Uses the sizing helper from ShoppingListDetailsActivity with the values 25 and 5.
        ShoppingListDetailsActivity.setIconSize(this, bannerImage, 25, 5);
        bannerImage.setVisibility(View.VISIBLE);
        bannerImage.setOnClickListener(this);
        return true;
    }

    @Override
    public void goBack() {
        finish();
    }

    /**
     * Pull-to-refresh and load-more both go through loadListPage; the page number decides whether
     * the list is cleared first.
     */
    @Override
    public void onRefresh(int page, int pageSize) {
        loadListPage(page, pageSize);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        loadListPage(page, pageSize);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_back_left:
                finish();
                break;
            // The share button and the banner icon share this branch; nothing is shared until the
            // details have loaded.
            case R.id.lay_collect_details_share_text_lay:
            case R.id.base_banner_image_right:
                MSCApp.trackEvent("菜单_详情_分享");
                if (collectInfo == null) {
                    return;
                }
                // The shared link embeds the collection id both in the path and as a tracking
                // parameter, and the share text is the message followed by the link.
                String url = "http://m.recipesite.example/collect/" + collectInfo.id + "/#hmsr=app&hmpl=demo_android&hmcu=share&hmkw=collect&hmci=" + collectInfo.id;
                shareUtils.show_share_pop(activity, "菜单：" + collectInfo.subject + "@味道厨房", collectInfo.message + url, collectInfo.cover, null, url);
                break;
            case R.id.lay_collect_details_cang_text_lay:
                // The click is tracked under a different event for logged-in and anonymous users;
                // the login itself is checked later in addFavorite.
                if (UserSession.isLogin()) {
                    MSCApp.trackLabeledEvent("菜单_详情_收藏_已登录", "菜单_详情_收藏_已登录");
                } else {
                    MSCApp.trackLabeledEvent("菜单_详情_收藏_未登录", "菜单_详情_收藏_未登录");
                }

                // Ignore repeated clicks within two seconds
                if (System.currentTimeMillis() < lastClickTime) {
                    UiUtils.showToast(this, "你点的太快了");
                    return;
                }
                // Blocks further clicks until two seconds from now. The check above compares
                // against this future time, so a click one second later gets the "too fast" toast.
                lastClickTime = System.currentTimeMillis() + 2000;

                // The button's selected state mirrors the favorite status set by refreshStats,
                // addFavorite and removeFavorite. Removal asks for confirmation first, while
                // adding does not.
                if (favoriteButton.isSelected()) {
                    DialogUtils.showConfirmDialog(this, "确定移除收藏？", "移除", "取消", new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick() {
                            removeFavorite(collectionId, MSCApp.instance);
                        }
                    }, null);
                } else {
                    addFavorite(this, MSCApp.instance, collectionId);
                }
                break;
            case R.id.lay_collect_details_commentnum_lay:
                MSCApp.trackEvent("菜单_详情_评论跳转");
                if (collectInfo == null) {
                    return;
                }
                Intent intentToReplyList = new Intent(activity, CollectCommentList.class);
                intentToReplyList.putExtra("collect_id", collectInfo.id);
                // Request code 10001 brings the comment list's result back to onActivityResult,
                // which may refresh the reply count.
                activity.startActivityForResult(intentToReplyList, 10001);
                break;
            case R.id.lay_collect_details_ping_text:
                MSCApp.trackEvent("菜单_详情_写评论");
                if (collectInfo == null) {
                    return;
                }
                // Writing a comment needs a login; the comment screen receives the collection id
                // and its creator's uid and reports back with the same code 10001.
                if (!UserSession.isLogin()) {
                    Intent it = new Intent(activity, LoginActivity.class);
                    startActivity(it);
                    return;
                }
                Intent intentToRely = new Intent(activity, CollectCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("collect_id", collectInfo.id);
                bundle.putString("create_uid", collectInfo.uid);
                intentToRely.putExtras(bundle);
                activity.startActivityForResult(intentToRely, 10001);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemPress(int position) {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs only when the last item click came from this screen and this collection type, which
        // onItemClick records. It then applies like or comment changes reported by the detail
        // screen to the clicked position.
        if (MSCApp.instance != null && recipeAdapter != null && MSCApp.instance.getClickSource().equals("CollectRecipeActivity" + collectType)) {
            if (MSCApp.instance.getLikeChange() == 1) {
                if ("recipe".equals(collectType)) {
                    recipeAdapter.updateLike(MSCApp.instance.getClickPosition());
                } else if ("pai".equals(collectType)) {
                    paiAdapter.updateLike(MSCApp.instance.getClickPosition());
                } else if ("blog".equals(collectType)) {
                    blogAdapter.updateLike(MSCApp.instance.getClickPosition());
                }
            }
            if (MSCApp.instance.getCommentChange() == 1) {
                if ("recipe".equals(collectType)) {
                    recipeAdapter.updateComment(MSCApp.instance.getClickPosition());
                } else if ("pai".equals(collectType)) {
                    paiAdapter.updateComment(MSCApp.instance.getClickPosition());
                } else if ("blog".equals(collectType)) {
                    blogAdapter.updateComment(MSCApp.instance.getClickPosition());
                }
            }
        }
    }

    /**
     * Always false, so this screen reports no further pages here; paging is driven by the counts
     * passed to setListCount.
     */
    @Override
    public boolean hasMore() {
        return false;
    }

    /**
     * Reads the collection id from the "collection_id" extra. A VIEW Intent with a data URI
     * overrides it with the URI's "id" parameter and marks the launch as external. A VIEW link
     * without an id opens the main screen and closes this one.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        collectionId = intent.getStringExtra("collection_id");

        String action = intent.getAction();
        if (StringUtils.isEmpty(action))
            return;
        if (!Intent.ACTION_VIEW.equals(action))
            return;
        Uri uri = intent.getData();
        if (uri == null)
            return;
        String cid = uri.getQueryParameter("id");
        if (StringUtils.isEmpty(cid)) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }
        // Records an external launch with source code 1 and this class name before the id is
        // switched to the one from the link.
        MSCApp.instance.setLaunchSource(1, CollectRecipeActivity.class.getSimpleName());
        fromOutside = true;
        collectionId = cid;
    }

    /**
     * Opens the owner's bottom menu for one recipe. The view and its fixed listeners are built
     * once and reused, and the pin button's label and listener are rebuilt each time from the
     * recipe's weight.
     */
    private void showRecipeMenu(RecipeItemData recipeItem) {
        if (recipeItem == null) {
            return;
        }

        UiUtils.hideKeyboard(activity.getWindow().getDecorView(), activity);
        selectedRecipe = recipeItem;
        if (recipeMenuView == null) {
            // Reuses an upload popup layout: its camera button becomes "edit note", its gallery
            // button becomes pin or unpin, and its add-text button becomes "remove".
            recipeMenuView = getLayoutInflater().inflate(R.layout.popupwindow_upload_addstep, null);
            recipeMenuView.setBackgroundColor(0x00000000);

            editRecommendButton = (TextView) recipeMenuView.findViewById(R.id.upload_recipe_pic_from_camera);
            pinButton = (TextView) recipeMenuView.findViewById(R.id.upload_recipe_pic_from_gallery);
            TextView deleteButton = (TextView) recipeMenuView.findViewById(R.id.upload_recipe_add_text);
            cancelButton = (TextView) recipeMenuView.findViewById(R.id.upload_recipe_pic_cancle);

            editRecommendButton.setText("修改推荐语");
            deleteButton.setText("移除");
            deleteButton.setTextColor(0xFFFF6767);

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recipeMenuPopup.dismiss();
                }
            });

            recipeMenuView.findViewById(R.id.upload_recipe_background_lay).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recipeMenuPopup.dismiss();
                }
            });

            editRecommendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recipeMenuPopup.dismiss();
                    showNoteInputPopup();
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recipeMenuPopup.dismiss();
                    DialogUtils.showConfirmDialog(CollectRecipeActivity.this, "确定移除本菜谱吗？", "确定", "取消", new DialogUtils.DialogClickListener() {
                        @Override
                        public void onClick() {
                            removeRecipe(selectedRecipe.id);
                        }
                    }, null);
                }
            });
        }

        // A weight that is set and not "1" is treated as pinned and offers unpin; a null weight or
        // "1" offers pin.
        if (recipeItem.weight != null && !recipeItem.weight.equals("1")) {
            pinButton.setText("取消置顶");
            pinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recipeMenuPopup.dismiss();
                    unpinRecipe(selectedRecipe.id);
                }
            });
        } else {
            pinButton.setText("置顶");
            pinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    recipeMenuPopup.dismiss();
                    pinRecipe(selectedRecipe.id);
                }
            });
        }

        // The popup is created once; dismissing it by any path hides the shared dim mask that the
        // show call below makes visible.
        if (recipeMenuPopup == null) {
            recipeMenuPopup = new PopupWindow(recipeMenuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            recipeMenuPopup.setBackgroundDrawable(new ColorDrawable(0x000000));
            recipeMenuPopup.setOutsideTouchable(true);
            recipeMenuPopup.setFocusable(true);
            recipeMenuPopup.setAnimationStyle(R.style.upload_popupAnimation);
            recipeMenuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    maskView.setVisibility(View.GONE);
                }
            });
        }
        recipeMenuPopup.showAtLocation(activity.getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
        maskView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a new note popup on every call, dismissing any older one, and fills the input with
     * the selected recipe's current note, with the cursor at its end and the counter set.
     */
    private void showNoteInputPopup() {
        UiUtils.hideKeyboard(activity.getWindow().getDecorView(), activity);

        if (noteInputPopup != null) {
            if (noteInputPopup.isShowing()) {
                noteInputPopup.dismiss();
            }
            noteInputPopup = null;
        }

        noteInputView = getLayoutInflater().inflate(R.layout.pop_join_collect, null);
        // In the shared join-collection layout, the main section and the input tip are hidden so
        // that only the note-entry section shows.
        noteInputView.findViewById(R.id.pop_join_collect_main_lay).setVisibility(View.GONE);
        noteInputView.findViewById(R.id.pop_join_collect_child_msg_input_tip).setVisibility(View.GONE);
        noteInputView.findViewById(R.id.pop_join_collect_child_lay).setVisibility(View.VISIBLE);

        noteInput = (EditText) noteInputView.findViewById(R.id.pop_join_collect_child_msg_input);
        noteCountText = (TextView) noteInputView.findViewById(R.id.pop_join_collect_child_msg_count);
        noteSubmitButton = (TextView) noteInputView.findViewById(R.id.pop_join_collect_child_submit);
        if (!StringUtils.isEmpty(selectedRecipe.unote)) {
            noteInput.setText(selectedRecipe.unote);
            noteInput.setSelection(selectedRecipe.unote.length());
            noteCountText.setText(selectedRecipe.unote.length() + "/500");
        }

        noteInputView.findViewById(R.id.pop_join_collect_child_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteInputPopup.dismiss();
            }
        });

        noteSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Straight apostrophes are replaced with a typographic quote before sending. The
                // text is read before dismissing, because the dismiss listener clears the input;
                // doing it the other way round would send an empty note.
                editCollectNote(selectedRecipe.id, noteInput.getText().toString().replace("\'", "‘"));
                noteInputPopup.dismiss();
            }
        });

        noteInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the counter in step with the input; for example, 12 characters show
                // "12/500".
                noteCountText.setText(s.length() + "/500");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        noteInputPopup = new PopupWindow(noteInputView, ViewGroup.LayoutParams
                .MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        noteInputPopup.setBackgroundDrawable(new ColorDrawable(0x000000));
        noteInputPopup.setOutsideTouchable(true);
        noteInputPopup.setFocusable(true);
        noteInputPopup.setAnimationStyle(R.style.upload_popupAnimation);
        noteInputPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the counter and input and hides the mask, so nothing is left over in the
                // dim layer or the counter after the popup closes.
                noteCountText.setText("0/500");
                noteInput.setText("");
                maskView.setVisibility(View.GONE);
            }
        });

        noteInputPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity
                .BOTTOM, 0, 0);
        maskView.setVisibility(View.VISIBLE);
    }

    /**
     * Saves the recipe's note in this collection; on success page 1 is reloaded through onRefresh,
     * so the list shows the new note.
     */
    private void editCollectNote(String recipeId, String note) {
        showLoading(STATE_LOADING);
        ApiClient.editCollectNote(this, recipeId, collectionId, note, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                UiUtils.showToast(CollectRecipeActivity.this, "修改成功");
                listView.showLoadingFooter();
                onRefresh(1, 20);
            }

            @Override
            public void onFailure(int status) {
                hideLoading();
                UiUtils.showToast(CollectRecipeActivity.this, "修改失败");
            }
        });
    }

    /**
     * Removes the recipe from the collection on the server, then drops the first local row with
     * the same id at once, so the row disappears before the page-1 reload arrives.
     */
    private void removeRecipe(final String recipeId) {
        showLoading(STATE_LOADING);
        ApiClient.removeCollectRecipe(this, recipeId, collectionId, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                UiUtils.showToast(CollectRecipeActivity.this, "移除成功");
                int index = -1;
                for (int i = 0; i < recipeItems.size(); i++) {
                    if (recipeId.equals(recipeItems.get(i).id)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    recipeItems.remove(index);
                    recipeAdapter.notifyDataSetChanged();
                }
                listView.showLoadingFooter();
                onRefresh(1, 20);
            }

            @Override
            public void onFailure(int status) {
                hideLoading();
                UiUtils.showToast(CollectRecipeActivity.this, "移除失败");
            }
        });
    }

    /**
     * Pins the recipe in this collection; a successful call reloads page 1 so the new order and
     * weight are shown.
     */
    private void pinRecipe(String recipeId) {
        showLoading(STATE_LOADING);
        ApiClient.pinCollectRecipe(this, recipeId, collectionId, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                UiUtils.showToast(CollectRecipeActivity.this, "置顶成功");
                listView.showLoadingFooter();
                onRefresh(1, 20);
            }

            @Override
            public void onFailure(int status) {
                hideLoading();
                UiUtils.showToast(CollectRecipeActivity.this, "置顶失败");
            }
        });
    }

    /**
     * Unpins the recipe in this collection; a successful call reloads page 1, after which the menu
     * offers pin again for it.
     */
    private void unpinRecipe(String recipeId) {
        showLoading(STATE_LOADING);
        ApiClient.unpinCollectRecipe(this, recipeId, collectionId, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                hideLoading();
                UiUtils.showToast(CollectRecipeActivity.this, "取消置顶成功");
                listView.showLoadingFooter();
                onRefresh(1, 20);
            }

            @Override
            public void onFailure(int status) {
                hideLoading();
                UiUtils.showToast(CollectRecipeActivity.this, "取消置顶失败");
            }
        });
    }
}
