/*
 * Shows one shopping list, chosen by the "collect_id" intent extra, with a header for its subject
 * and message, a paged list of its goods, and banner buttons for sharing and for favoriting.
 * onCreate builds the banner and the list, then onRefresh(1, 20) calls loadCollectPage. That
 * method fills the shared items list and, on page 1, replaces the rows and fills the header from
 * the "collectinfo" entry. A page with fewer than 20 goods adds a footer, which is filled once
 * with recommended lists from loadRecommends. The requesting flag ignores favorite clicks while an
 * add or remove call is pending, and favButton's selected state holds the favorite status.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.GoodsAdapter;
import com.solvalor.bean.CollectInfo;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.bean.ZhenGoodsItemData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.DialogUtils;
import com.solvalor.widget.RefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ShoppingListDetailsActivity extends BaseActivity implements
        RefreshListView.OnRefreshListener {

    private RefreshListView listView;
    /**
     * Backing list shared with GoodsAdapter; every change is followed by notifyDataSetChanged so
     * the rows match it.
     */
    private ArrayList<ZhenGoodsItemData> items = new ArrayList<ZhenGoodsItemData>();
    private GoodsAdapter adapter = null;
    /**
     * Stays true until the first page succeeds. While true, loading and failure use the
     * full-screen views; after that, failures go to the list's footer instead.
     */
    private boolean firstLoad = true;
    /**
     * Tracks whether footerView is attached, so removeFooter only removes a footer that was added.
     */
    private boolean footerShown = false;
    /**
     * Set after recommendations are filled; later footer additions then skip the network request.
     */
    private boolean recommendsLoaded = false;
    private BaseActivity host;
    private ThirdPlatformUtils shareHelper;
    private String collectId;
    private TextView headerTitle, headerSubtitle;
    private LinearLayout footerLayout;
    /**
     * X position of the last ACTION_DOWN on the footer, compared with the ACTION_UP position to
     * detect a rightward swipe.
     */
    private float touchDownX;
    private ImageView favButton;
    private ImageView shareButton;
    /**
     * Null until page 1 succeeds with a "collectinfo" entry; the share button does nothing while
     * it is null.
     */
    private CollectInfo collectInfo;
    private View footerView;
    /**
     * True while a favorite add or remove request is in flight; onClick ignores the favorite
     * button meanwhile.
     */
    private boolean requesting = false;

    @Override
    protected boolean isLoginScreen() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before the banner is built, because initBanner only wires the favorite and share
        // listeners for a non-empty id, and every request uses it.
        collectId = getIntent().getStringExtra("collect_id");

        if (StringUtils.isEmpty(collectId)) {
            // 未提供清单ID时，退出
            finish();
            return;
        }

        this.host = this;
        setContentView(R.layout.lay_listview_home);

        shareHelper = new ThirdPlatformUtils(getApplicationContext());

        // The header views and adapter must exist before the first request, since the success
        // callback writes to headerTitle and adapter.
        initBanner();
        initListView();
        // Loads page 1 with 20 items; 20 is also the fixed short-page threshold in
        // loadCollectPage.
        onRefresh(1, 20);

    }

    private void initListView() {
        listView = (RefreshListView) findViewById(R.id.home_listview_id);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows take the first positions, so they are subtracted; with one header, a
                // tap at position 3 maps to items index 2. Taps on the header or footer fall
                // outside the range and are ignored.
                position = position - listView.getHeaderViewsCount();
                if (position < 0 || position >= items.size()) {
                    return;
                }
                Intent userCenterIntent = new Intent(ShoppingListDetailsActivity.this, ShoppingGoodsDetailsActivity.class);
                userCenterIntent.putExtra("id", items.get(position).cid);
                startActivity(userCenterIntent);
            }
        });
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        addListHeader();
        adapter = new GoodsAdapter(this, items, screenWidth);
        listView.setAdapter(adapter);
    }

    /**
     * Builds the header with a title and subtitle, left empty until page 1 supplies collectInfo.
     */
    private void addListHeader() {

        LinearLayout headerLayout = new LinearLayout(this);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));

        // 10dp, converted to pixels, is used as the top, left and right margin of both texts.
        int margin = UiUtils.dpToPx(this, 10);

        headerTitle = new TextView(this);
        LinearLayout.LayoutParams titleParms = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        titleParms.topMargin = margin;
        titleParms.rightMargin = margin;
        titleParms.leftMargin = margin;
        headerTitle.setLayoutParams(titleParms);
        headerTitle.setTextSize(22);
        headerTitle.setTextColor(0xFF111111);
        headerTitle.setGravity(Gravity.CENTER);

        headerSubtitle = new TextView(this);
        LinearLayout.LayoutParams subParms = new LinearLayout.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
        subParms.topMargin = margin;
        subParms.rightMargin = margin;
        subParms.leftMargin = margin;
        headerSubtitle.setLayoutParams(subParms);
        headerSubtitle.setTextSize(16);
        headerSubtitle.setTextColor(0xFF111111);
        headerSubtitle.setGravity(Gravity.CENTER);
        headerSubtitle.setLineSpacing(0, 1.3f);

        headerLayout.addView(headerTitle);
        headerLayout.addView(headerSubtitle);

        listView.addHeaderView(headerLayout);
    }

    public void initBanner() {
        TextView title = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView leftTopImage = (ImageView) findViewById(R.id.base_banner_back_left);
        shareButton = (ImageView) findViewById(R.id.base_banner_image_right);
        favButton = (ImageView) findViewById(R.id.base_banner_image_right2);
        favButton.setImageResource(R.drawable.img_selector_cang_pai_new_white);
        Picasso.with(this).load(R.drawable.usercenter_share_image_new_white).into(shareButton);
        // The favorite icon is 25dp with a 20dp right gap; the share icon is 25dp with a 10dp gap.
        setIconSize(this, favButton, 25, 20);
        setIconSize(this, shareButton, 25, 10);
        favButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        leftTopImage.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("清单");
        leftTopImage.setOnClickListener(this);
        // onCreate has already finished on an empty id, so this check always passes here.
        if(!StringUtils.isEmpty(collectId)) {
            favButton.setOnClickListener(this);
            shareButton.setOnClickListener(this);
        }
    }

    /**
     * 重设右上角icon，缩小图标和图标之间的空隙
     *
     * @param act      当前的Context
     * @param imgView  右上角的ImageView
     * @param iconSize 图标尺寸
     * @param margin   图标间距
     */
    public static void setIconSize(Context act, ImageView imgView, int iconSize, int margin) {
        try {
            // The cast assumes the parent is a LinearLayout. Any exception is only printed, so the
            // icon then keeps its previous size.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) imgView
                    .getLayoutParams();
            layoutParams.width = UiUtils.dpToPx(act, iconSize);
            layoutParams.height = UiUtils.dpToPx(act, iconSize);
            layoutParams.rightMargin = UiUtils.dpToPx(act, margin);
            imgView.setLayoutParams(layoutParams);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * page is the page number passed by RefreshListView, starting at 1. The spinner only appears
     * before the first success.
     */
    private void loadCollectPage(final int page, final int pageSize) {
        if (firstLoad) {
            showLoadingView(STATE_LOADING);
        }
        if (page == 1) {
            // A refresh starts without the footer; it is added again only if the new first page is
            // short.
            removeFooter();
        }
        ApiClient.getCollectDetail(this, collectId, String.valueOf(page), String.valueOf(pageSize), new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                HashMap<String, Object> map = (HashMap<String, Object>) obj;
                // A missing map or missing "item" list is sent to onFailure(99), the same path as
                // a failed request.
                if (map == null || map.isEmpty()) {
                    onFailure(99);
                    return;
                }
                ArrayList<ZhenGoodsItemData> itemData = (ArrayList<ZhenGoodsItemData>) map.get("item");
                if (itemData == null) {
                    onFailure(99);
                    return;
                }
                if (firstLoad) {
                    // Cleared before anything else can fail, so later failures, including a
                    // missing collectinfo below, take the list-footer branch.
                    firstLoad = false;
                }
                hideLoadingView();

                if (page == 1) {
                    // Page 1 replaces the rows; later pages append to them.
                    items.clear();
                }
                items.addAll(itemData);
                adapter.notifyDataSetChanged();
                listView.setPageResultSuccess(itemData.size(), " ");

                // 不足一页时添加Footer
                if (itemData.size() < 20) {
                    addFooter();
                }

                if (page == 1) {
                    // collectinfo is only read on page 1. If it is missing, the goods are already
                    // shown and onFailure runs with firstLoad already false.
                    collectInfo = (CollectInfo) map.get("collectinfo");
                    if (collectInfo == null) {
                        onFailure(99);
                        return;
                    }
                    headerTitle.setText(collectInfo.subject);
                    headerSubtitle.setText(collectInfo.message);
                    // The list counts as favorited only when is_fav_collect is exactly "1".
                    favButton.setSelected(!StringUtils.isEmpty(collectInfo.is_fav_collect) && collectInfo.is_fav_collect.equals("1"));
                }

            }

            @Override
            public void onFailure(int errorType) {
                hideLoadingView();
                if (firstLoad) {
                    showErrorView(STATE_ERROR, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The retry repeats the same page and page size.
                            loadCollectPage(page, pageSize);
                        }
                    });
                } else {
                    listView.loadFailed();
                }
            }
        });
    }

    private void addFooter() {
        // The footer is inflated and given its listener only once, then reused on every add.
        if (footerView == null) {
            footerView = getLayoutInflater().inflate(R.layout.footer_shoppinglistdetail, null);
            footerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            touchDownX = motionEvent.getX();
                            break;
                        case MotionEvent.ACTION_UP:
                            // Releasing to the right of the press point calls onSwipeRight(1).
                            // Returning false leaves the event for the footer's other handling.
                            if (motionEvent.getX() > touchDownX) {
                                onSwipeRight(1);
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });

            footerLayout = (LinearLayout) footerView.findViewById(R.id.footer_shoppinglistdetail_linearlayout);
        }

        footerShown = true;
        listView.addFooterView(footerView);

        // Recommendations are requested until one load succeeds; after that the list is told that
        // the page finished with 0 results.
        if (!recommendsLoaded) {
            loadRecommends();
        } else {
            listView.setPageResultSuccess(0, " ");
        }
    }

    private void removeFooter() {
        if (!footerShown) return;

        listView.removeFooterView(footerView);

        footerShown = false;
    }

    /**
     * Fetches recommended lists for the footer. A null or empty result goes to onFailure(-98),
     * which detaches the footer so no empty area remains. recommendsLoaded is only set on success,
     * so a failure is retried on the next addFooter.
     */
    private void loadRecommends() {
        ApiClient.getRecommendCollects(host, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // This local list shadows the items field; it only feeds fillRecommends.
                ArrayList<UserFavCollectInfo> items = (ArrayList<UserFavCollectInfo>) result;
                if (items == null || items.isEmpty()) {
                    onFailure(-98);
                    return;
                }

                recommendsLoaded = true;
                listView.setPageResultSuccess(0, " ");
                fillRecommends(items);
            }

            @Override
            public void onFailure(int statusCode) {
                removeFooter();
            }
        });
    }

    private void fillRecommends(ArrayList<UserFavCollectInfo> items) {
        // Old recommendation views are cleared first, so refilling never duplicates them.
        footerLayout.removeAllViews();
        for (final UserFavCollectInfo info : items) {
            // 排除同清单
            if (info == null || info.id.equals(collectId)) continue;

            footerLayout.addView(buildRecommendView(info));
        }
    }

    private View buildRecommendView(final UserFavCollectInfo info) {
        int padding = UiUtils.dpToPx(host, 5);
        // Integer division comes first: a 1080px screen gives 1080 / 5 * 2 = 432px for the square
        // image and the title width.
        int w = screenWidth / 5 * 2;

        LinearLayout container = new LinearLayout(host);
        container.setOrientation(LinearLayout.VERTICAL);
        // Left padding is 10dp, twice the 5dp unit, which spaces the tiles apart.
        container.setPadding(padding * 2, 0, 0, 0);
        ImageView image = new ImageView(host);
        image.setLayoutParams(new LinearLayout.LayoutParams(w, w));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setBackgroundColor(0xFFF2F2F2);
        TextView title = new TextView(host);
        LinearLayout.LayoutParams titleParms = new LinearLayout.LayoutParams(
                w, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleParms.topMargin = padding;
        title.setGravity(Gravity.CENTER);
        title.setTextColor(0xFF333333);
        title.setTextSize(14);
        title.setMaxLines(2);
        title.setLayoutParams(titleParms);

        GlideHelper.loadImageSized(host, info.c320, image, w, w);
        title.setText(info.subject);

        container.addView(image);
        container.addView(title);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap opens a new instance of this activity for the recommended list.
                Intent intent = new Intent(host, ShoppingListDetailsActivity.class);
                intent.putExtra("collect_id", info.id);
                startActivity(intent);
            }
        });
        return container;
    }

    public void addToFavorites(Context context, String id) {
        // A logged-in user with a non-empty id sends the request. A logged-out user is sent to
        // LoginActivity, and an empty id only shows the failure toast.
        if (UserSession.isLoggedIn() && !StringUtils.isEmpty(id)) {
            requesting = true;
            ApiClient.addFavoriteCollect(context, UserSession.getUserId(),
                    id, new ResultCallback() {
                        @Override
                        public void onSuccess(Object obj) {
                            requesting = false;
                            // Success requires the result to equal the string "1"; any other
                            // value, including null, shows the failure toast.
                            if ("1".equals(obj)) {
                                UiUtils.showToast(context, "添加成功！");
                                favButton.setSelected(true);
                            } else {
                                UiUtils.showToast(context, "添加失败！");
                            }
                        }

                        @Override
                        public void onFailure(int statusCode) {
                            requesting = false;
                            UiUtils.showToast(context, "添加失败！");
                        }
                    });
        } else if (!UserSession.isLoggedIn()) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            UiUtils.showToast(context, "添加失败！");
        }
    }

    private void confirmRemoveFavorite() {
        // Removal is only sent after the user confirms in the dialog.
        DialogUtils.showConfirmDialog(ShoppingListDetailsActivity.this,
                "确定移除收藏？", "移除", "取消", new DialogUtils.DialogClickListener() {
                    @Override
                    public void onClick() {
                        requesting = true;
                        ApiClient.removeFavoriteCollect(ShoppingListDetailsActivity.this,
                                UserSession.getUserId(), collectId, new ResultCallback() {
                                    @Override
                                    public void onSuccess(Object obj) {
                                        requesting = false;
                                        // Any result other than "1" is sent to onFailure(99), so
                                        // the user sees the same failure toast as for a failed
                                        // request.
                                        if ("1".equals(obj.toString())) {
                                            UiUtils.showToast(ShoppingListDetailsActivity.this, "已取消收藏！");
                                            favButton.setSelected(false);
                                        } else {
                                            onFailure(99);
                                        }
                                    }

                                    @Override
                                    public void onFailure(int statusCode) {
                                        requesting = false;
                                        UiUtils.showToast(ShoppingListDetailsActivity.this, "取消失败！");
                                    }
                                });
                    }
                }, null);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_back_left:
                finish();
                break;
            case R.id.base_banner_image_right:
                // Sharing needs collectInfo from page 1; it passes the subject, the message with a
                // suffix, the cover, and a page address built from collectId.
                if (collectInfo == null) return;
                shareHelper.show_share_pop(this, collectInfo.subject, collectInfo.message + " @SampleKitchen", collectInfo.mscover, null, "http://m.recipes.example/listing/" + collectId + "/");
                break;
            case R.id.base_banner_image_right2:
                if (requesting) {
                    return;
                }
                // The selected state decides the action: a selected button asks to remove the
                // favorite, an unselected one adds it.
                if (favButton.isSelected()) {
                    confirmRemoveFavorite();
                } else {
                    addToFavorites(this, collectId);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void exit() {
        finish();
    }

    /**
     * RefreshListView passes a value named startRecord, but it is used as a page number.
     */
    @Override
    public void onRefresh(int startRecord, int pageSize) {
        loadCollectPage(startRecord, pageSize);
    }

    @Override
    public void onLoadMore(int startRecord, int pageSize) {
        loadCollectPage(startRecord, pageSize);
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onItemPress(int position) {

    }
}
