/*
 * Shows the detail page of one mofang collection. It fetches a JSON response through ApiClient, or
 * parses a preloaded one, and reads its "type" field to pick one of two renderings. Types "1" and
 * "2" become a flat, pageable recipe list shown by FavRecipeAdapter. Type "3" becomes a sectioned
 * list shown by MofangItemAdapter, with title rows, recipe, goods and pai rows, and
 * expand/collapse footer rows. setup must run before the view is built, because bindViews reads
 * showActions and domain. Each response rewrites the shared fields domain, mfid, detailType and
 * favState, which the favorite, comment and share handlers then use.
 */
package com.solvalor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.activity.BaseActivity;
import com.solvalor.activity.ImagePreviewActivity;
import com.solvalor.activity.LoginActivity;
import com.solvalor.activity.MoFangListActivity02;
import com.solvalor.activity.MofangCommentActivity;
import com.solvalor.activity.MofangCommentList;
import com.solvalor.activity.MofangDetailsActivity;
import com.solvalor.activity.PaiDetailsActivity;
import com.solvalor.activity.RecipeDetailActivity;
import com.solvalor.activity.ShoppingGoodsDetailsActivity;
import com.solvalor.activity.ShoppingListDetailsActivity;
import com.solvalor.activity.UserCenterActivity;
import com.solvalor.bean.MofangDetailInfoNew;
import com.solvalor.bean.MofangDetailInfoOld;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ActionMenuHelper;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.BuyNavigator;
import com.solvalor.utils.CropTransform;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.TextViewFixTouchConsume;
import com.solvalor.widget.UserAvatarView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both pull-to-refresh and load-more go through fetchPage. Click handlers for the banner and
 * bottom bar are registered with this fragment and dispatched by view id in onClick.
 */
public class MofangNotipidFragment extends BaseFragment implements RefreshListView.OnRefreshListener {

    /**
     * Host activity passed in through setup. It is used for intents, image loading, toasts and
     * dialogs in place of getActivity().
     */
    private BaseActivity activity;
    /**
     * Identifies the collection for the fetch and the share link. A successful response overwrites
     * it with the server's own domain value.
     */
    private String domain;
    /**
     * When false, the banner, header image, title and bottom action bar are hidden and their view
     * fields stay unassigned. The code touches those fields only under this flag or from click
     * handlers registered under it.
     */
    private boolean showActions;
    /**
     * When true, a loaded detail is not added to the browse history.
     */
    private boolean fromRecord;
    /**
     * A preloaded JSON response. When it is non-empty, initView parses it directly and makes no
     * first network request.
     */
    private String requestKey;
    private RefreshListView listView;
    private RelativeLayout headerImageLayout;
    private ImageView headerImage;
    private RelativeLayout titleLayout;
    private TextView titleText;
    private TextView messageText;
    /**
     * Makes adapter creation and listener wiring happen once per fragment. Later pages only update
     * the data and header texts.
     */
    private boolean firstLoad = true;
    private LayoutInflater inflater;
    /**
     * Rows of the type 1/2 rendering. A page-1 response replaces them and later pages are
     * appended.
     */
    private ArrayList<MofangDetailInfoOld.MofangInfo_Recipe> recipeList = new ArrayList<MofangDetailInfoOld.MofangInfo_Recipe>();
    private FavRecipeAdapter favRecipeAdapter;
    private MofangItemAdapter itemAdapter;

    // 是否展开的标志
    private boolean[] expandedFlags = null;
    // 用于收起时跳转的标志
    private int pendingExpandIndex = -1;
    /**
     * Collection id used for the favorite status and the comment screens. The comment buttons do
     * nothing while it is empty.
     */
    private String mfid;

    // 底部操作
    private View favButton;
    private TextView commentCountText;

    private ThirdPlatformUtils shareUtils;
    private String shareTitle;
    private String shareMessage;
    private MofangDetailInfoNew detailInfo;
    private String shareCover;
    private CoordinatorLayout coordinatorLayout;

    /**
     * Flattened rows for the type-3 rendering, built by rebuildItemList. Each non-empty section
     * adds a title row, then its children, then a footer row if it has more than four children.
     */
    private ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item_childitem> itemList = new ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item_childitem>();

    /**
     * Type value from the last response. Once it is "3", fetchPage ignores every page after the
     * first.
     */
    private String detailType = "";
    /**
     * Set to "1" once favorited and "0" after removal. It is passed to addFavorite and changed
     * only by the add/remove results or a fresh response.
     */
    private String favState = "0";

    /**
     * Stores the host and options. No Bundle is used, so these values live only in this instance
     * and must be set before initView runs.
     */
    public void setup(BaseActivity activity, String domain, boolean fromRecord, boolean showActions, String requestKey) {
        this.activity = activity;
        this.domain = domain;
        this.fromRecord = fromRecord;
        this.requestKey = requestKey;
        this.showActions = showActions;
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The inflater is shared by the header and both adapters, so it has to be assigned before
        // bindViews.
        inflater = getActivity().getLayoutInflater();

        // Views are bound before any data arrives, because both callback paths write straight into
        // the header and list.
        bindViews(view);
        if (!StringUtils.isEmpty(requestKey)) {
            // The preloaded response goes through the same callback as a network reply, so
            // parsing, history recording and rendering do not differ between the two paths.
            MofangInfoCallback callback = new MofangInfoCallback(1, 20);
            callback.onSuccess(requestKey);
        } else {
            showState(1);
            fetchPage(1, 20);
        }
    }

    /**
     * Binds the list, then the header, then the share helper, then the banner and bottom bar or
     * their hiding, and finally the footer. The header is added before any adapter is set.
     */
    private void bindViews(View view) {
        listView = (RefreshListView) view.findViewById(R.id.lay_collect_detail_listview);

        listView.removeHeader();
        if (null != coordinatorLayout) {
            listView.set_scrollChangedListener(new RefreshListView.ScrollChangedListener() {

                @Override
                public void onScrolled(int l, int t, int oldl, int oldt) {
                    coordinatorLayout.scrollTo(l, t);
                }
            });
        }
        addHeaderView();

        // The share helper gets its analytics prefix and mini-program path once, using the domain
        // passed to setup. A domain that a later response changes is not written back into this
        // path.
        shareUtils = new ThirdPlatformUtils(MSCApp.appContext);
        shareUtils.setTongjiTip("专题_详情_分享_");
        shareUtils.set_wechatAppUrl("pages/mofang_info/mofang_info?domain=" + domain);

        // With actions on, the banner, favorite, comment-count, share and write-comment views all
        // route to onClick. Without them, the bottom bar and its divider are hidden.
        if (showActions) {
            setupBanner(view);

            favButton = view.findViewById(R.id.lay_collect_details_cang_text_lay);
            favButton.setOnClickListener(this);
            commentCountText = (TextView) view.findViewById(R.id.lay_collect_details_comment_num);
            View commentCountLayout = view.findViewById(R.id.lay_collect_details_commentnum_lay);
            commentCountLayout.setOnClickListener(this);

            view.findViewById(R.id.lay_collect_details_share_text_lay).setOnClickListener(this);
            view.findViewById(R.id.lay_collect_details_ping_text).setOnClickListener(this);
        } else {
            // The bottom bar's divider line is hidden along with the bar.
            view.findViewById(R.id.lay_collect_details_buttom_lay).setVisibility(View.GONE);
            view.findViewById(R.id.lay_collect_details_buttom_line).setVisibility(View.GONE);
        }
        listView.setRefreshListener(this, false);
        addFooterView();
    }

    /**
     * Builds the list header. The image area uses a fixed 35:99 height-to-width ratio: on a 1080
     * px wide screen, 1080 / 99 × 35 = 381.8, truncated to 381 px. The same expression sizes the
     * Picasso resize, so the loaded image matches the box.
     */
    private void addHeaderView() {
        View headerView = inflater.inflate(R.layout.header_mofang_detail_new, null);
        if (showActions) {
            headerImageLayout = (RelativeLayout) headerView.findViewById(R.id.header_mofang_detail_new_img_lay);
            LinearLayout.LayoutParams headerImageLayoutParams = (LinearLayout.LayoutParams) headerImageLayout.getLayoutParams();
            //头部图片高度
            headerImageLayoutParams.height = (int) (screenWidth / 99.0f * 35);
            headerImageLayout.setLayoutParams(headerImageLayoutParams);

            headerImage = (ImageView) headerView.findViewById(R.id.header_mofang_detail_new_img);
            titleLayout = (RelativeLayout) headerView.findViewById(R.id.header_mofang_detail_new_title_lay);
            titleText = (TextView) headerView.findViewById(R.id.header_mofang_detail_new_title);
        } else {
            // Without actions, only the image block is hidden. The intro text below it stays and
            // is still filled by both renderings.
            headerView.findViewById(R.id.header_mofang_detail_new_img_lay).setVisibility(View.GONE);
        }
        messageText = (TextView) headerView.findViewById(R.id.header_mofang_detail_new_msg);
        listView.addHeaderView(headerView);
    }

    /**
     * Adds a footer with one centered button, 75% of the screen width and 40dp tall, that opens
     * the full collection list.
     */
    private void addFooterView() {
        RelativeLayout footerView = new RelativeLayout(getActivity());
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        footerView.setLayoutParams(layoutParams);

        TextView addButton = new TextView(getActivity());
        // 5dp is the base unit: the horizontal padding is 3 × 5 = 15dp and the bottom margin is 6
        // × 5 = 30dp.
        int addButtonPadding = UiUtils.dip2px(getActivity(), 5);
        addButton.setPadding(addButtonPadding * 3, 0, addButtonPadding * 3, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (screenWidth * 0.75),
                UiUtils.dip2px(getActivity(), 40));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.bottomMargin = addButtonPadding * 6;
        params.leftMargin = UiUtils.dip2px(getActivity(), 16);
        params.rightMargin = UiUtils.dip2px(getActivity(), 16);
        addButton.setLayoutParams(params);
        addButton.setText("查看所有专题");
        addButton.setTextColor(0xFFFF6767);
        addButton.setGravity(Gravity.CENTER);
        addButton.setBackgroundResource(R.drawable.home_all_recipe_btn);
        addButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent allRecipeIntent = new Intent(getActivity(), MoFangListActivity02.class);
                startActivity(allRecipeIntent);
            }
        });
        footerView.addView(addButton);

        listView.addFooterView(footerView);
    }

    /**
     * Renders type 1/2 data. On the first call it hides the state views, shows the title bar and
     * installs the adapter and click handler. On every call it refreshes the header image, title
     * and HTML intro, then merges the recipes for this page.
     */
    private void showOldDetail(MofangDetailInfoOld mofangDetailInfo, int page) {
        if (firstLoad) {
            firstLoad = false;
            hideStateViews();
            if (showActions) {
                titleLayout.setVisibility(View.VISIBLE);
            }
            favRecipeAdapter = new FavRecipeAdapter();
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // ListView positions count header rows, so the header count is taken off to
                    // get a recipeList index. Taps on the header or footer land outside the range
                    // and are ignored. For example, with one header, position 3 opens recipe 2.
                    int index = position - listView.getHeaderViewsCount();
                    if (index < 0 || index >= recipeList.size()) {
                        return;
                    }
                    Intent recipeIntent = new Intent(activity, RecipeDetailActivity.class);
                    recipeIntent
                            .putExtra("id", StringUtils.parseInt(recipeList.get(index).id, 0));
                    recipeIntent.putExtra("title", recipeList.get(index).title);
                    startActivity(recipeIntent);
                }
            });
            listView.setAdapter(favRecipeAdapter);
        }

        if (showActions) {
            // A RuntimeException from the image load chain is only logged, so the title and intro
            // below are still set.
            try {
                Picasso.with(activity).load(mofangDetailInfo.fcover).resize(screenWidth, (int) (screenWidth / 99.0f * 35)).centerCrop()
                        .transform(new CropTransform(activity)).into(headerImage);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            titleText.setText(mofangDetailInfo.subject);
        }
        TextViewHelper.styleText(messageText);
        messageText.setText(Html.fromHtml(mofangDetailInfo.getMsg()));
        if (mofangDetailInfo.kinfo != null) {
            // Page 1 replaces the list and later pages append, so a refresh does not duplicate
            // rows.
            if (page == 1) {
                recipeList.clear();
            }
            recipeList.addAll(mofangDetailInfo.kinfo);
            favRecipeAdapter.notifyDataSetChanged();
            // The list view is told how many rows this page returned, and 0 when kinfo is null.
            listView.setListCount(mofangDetailInfo.kinfo.size());
        } else {
            listView.setListCount(0);
        }
    }

    /**
     * Renders type-3 data from detailInfo, which must already be assigned. On the first call it
     * hides the state views and the title bar, drops the list footer, and installs the item
     * adapter and a tap/long-press listener. Later calls refresh the banner and intro and rebuild
     * the sections.
     */
    private void showNewDetail() {
        if (firstLoad) {
            firstLoad = false;
            hideStateViews();
            listView.setListCount(20);
            if (showActions) {
                titleLayout.setVisibility(View.GONE);
            }
            listView.removeFooter();
            itemAdapter = new MofangItemAdapter();
            // The position passed to these callbacks is used directly as an itemList index. Title
            // and footer rows do nothing, and other rows open a screen chosen by idtype ("pai",
            // "zhen" or "recipe").
            listView.setOnItemDoubleClickListener(new RefreshListView.OnItemDoubleClickListener() {
                @Override
                public void onItemClick(int position) {
                    if (itemList.get(position).isTitle) {
                        return;
                    } else if (itemList.get(position).isFootor) {
                        return;
                    } else if (itemList.get(position).idtype.equals("pai")) {
                        Intent intent = new Intent(activity, PaiDetailsActivity.class);
                        intent.putExtra("pai_id", itemList.get(position).id);
                        startActivity(intent);
                    } else if (itemList.get(position).idtype.equals("zhen")) {
                        Intent intent = new Intent(activity, ShoppingGoodsDetailsActivity.class);
                        intent.putExtra("id", itemList.get(position).id);
                        startActivity(intent);
                    } else if (itemList.get(position).idtype.equals("recipe")) {
                        Intent intent = new Intent(activity, RecipeDetailActivity.class);
                        intent.putExtra("id", StringUtils.parseInt(itemList.get(position).id, 0));
                        intent.putExtra("title", itemList.get(position).title);
                        startActivity(intent);
                    }
                }

                @Override
                public boolean onItemLongClick(int position) {
                    if (itemList.get(position).isTitle) {
                        return false;
                    } else if (itemList.get(position).isFootor) {
                        return false;
                    } else if (itemList.get(position).idtype.equals("pai")) {
                        if (UserSession.isLoggedIn() == false) {
                            startActivity(new Intent(activity, LoginActivity.class));
                        } else {
                            itemAdapter.likeItem(position);
                        }
                    }
                    return false;
                }
            });
            listView.setAdapter(itemAdapter);
        }

        listView.setListCount(20);

        if (showActions) {
            try {
                // Uses bannerpic with the same 35:99 box as the header. RuntimeExceptions are
                // logged so the intro is still set.
                Picasso.with(activity).load(detailInfo.bannerpic).resize(screenWidth, (int) (screenWidth / 99.0f * 35)).centerCrop().into(headerImage);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        TextViewHelper.styleText(messageText);
        messageText.setText(Html.fromHtml(detailInfo.getMsg()));
        // With no sections, itemList and the expand flags keep what they held before and nothing
        // is rebuilt.
        if (detailInfo.kinfo == null || detailInfo.kinfo.isEmpty()) {
            return;
        } else {
            // The flags are reallocated on each response, so the expand state resets and only the
            // last section starts open. For three sections that gives {false, false, true}.
            expandedFlags = new boolean[detailInfo.kinfo.size()];
            expandedFlags[detailInfo.kinfo.size() - 1] = true; // 默认展开最后一栏
            rebuildItemList();
        }
    }

    /**
     * Rebuilds itemList from detailInfo.kinfo and expandedFlags, then redraws and optionally
     * scrolls. Sections with a null or empty infoin list are skipped entirely, title included. A
     * section with 6 children yields title + 4 + footer = 6 rows when collapsed and title + 6 +
     * footer = 8 when expanded. A section with 3 children yields title + 3 and no footer.
     */
    private void rebuildItemList() {
        itemList.clear();
        int targetScroll = -1;
        for (int i = 0; i < detailInfo.kinfo.size(); i++) {
            if (detailInfo.kinfo.get(i).infoin == null || detailInfo.kinfo.get(i).infoin.isEmpty()) {
                continue;
            }
            // Title and footer rows are extra child items made through detailInfo and marked by
            // isTitle or isFootor. The adapter and the click listener test these flags before
            // reading idtype.
            MofangDetailInfoNew.MofangInfo_kinfo_item_childitem itemTitle = detailInfo.get_MofangInfo_kinfo_item_childitem_Instance();
            itemTitle.isTitle = true;
            itemTitle.parentTitle = detailInfo.kinfo.get(i).info.subject;
            itemTitle.parentMsg = detailInfo.kinfo.get(i).info.message;
            itemList.add(itemTitle);

            if (pendingExpandIndex == i) {
                // Screen row to return to after a section is collapsed. itemList.size() here is
                // the title row's index plus one, because the title was added just above. Header
                // rows are added, so the collapsed section's first row comes to the top. Example:
                // one header and title at index 5 give 6 + 1 = 7.
                targetScroll = itemList.size() + listView.getHeaderViewsCount();
                pendingExpandIndex = -1;
            }

            // A footer appears only for sections of more than four children, where collapsing
            // hides something. Smaller sections are always shown in full, without a toggle.
            if (detailInfo.kinfo.get(i).infoin.size() > 4) {
                if (expandedFlags[i]) {
                    // 展开
                    itemList.addAll(detailInfo.kinfo.get(i).infoin);
                } else {
                    // 收起时只显示4个
                    itemList.addAll(detailInfo.kinfo.get(i).infoin.subList(0, 4));
                }
                // 添加查看更多
                MofangDetailInfoNew.MofangInfo_kinfo_item_childitem footor = detailInfo.get_MofangInfo_kinfo_item_childitem_Instance();
                // parentIndex lets the footer find its section's entry in expandedFlags when it is
                // drawn or clicked.
                footor.parentIndex = i;
                footor.isFootor = true;
                itemList.add(footor);
            } else {
                itemList.addAll(detailInfo.kinfo.get(i).infoin);
            }
        }
        // Notify runs before setSelection, so the scroll target refers to the rebuilt rows.
        itemAdapter.notifyDataSetChanged();
        if (targetScroll >= 0) {
            listView.setSelection(targetScroll);
        }
    }

    @Override
    public void onRefresh(int page, int pageSize) {
        fetchPage(page, pageSize);
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        fetchPage(page, pageSize);
    }

    /**
     * Type-3 data arrives in one response, so once detailType is "3", requests beyond page 1 are
     * dropped. Before the first response detailType is empty, so every page is requested.
     */
    private void fetchPage(int page, int pageSize) {
        if (detailType.equals("3") && page > 1) {
            return;
        } else {
            ApiClient.getMofangNewInfo(activity, domain, String.valueOf(page), String.valueOf(pageSize),
                    new MofangInfoCallback(page, pageSize));
        }
    }

    /**
     * Carries the page and page size of its request. onSuccess uses them to replace or append,
     * onFailure uses them to choose a full-page retry or a toast, and the retry repeats the same
     * page.
     */
    private class MofangInfoCallback implements ResultCallback {
        private int page;
        private int pageSize;

        public MofangInfoCallback(int page, int pageSize) {
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public void onSuccess(Object response) {
            try {
                String jsonResponse = (String) response;
                if (StringUtils.isEmpty(jsonResponse)) {
                    onFailure(-999);
                    return;
                }
                JSONObject obj = new JSONObject(jsonResponse).getJSONObject("mofang_mGetMofangNewInfo");
                String type = obj.getString("type");
                if (type == null) {
                    onFailure(-999);
                    return;
                }
                // detailType is stored before "data" is parsed, so the fetchPage gate follows the
                // server type even if the data then fails to parse.
                detailType = type;
                if (type.equals("3")) {
                    MofangDetailInfoNew newMofangDetailInfo = (MofangDetailInfoNew) JsonUtils.parseObject(obj.getString("data"),
                            MofangDetailInfoNew.class);
                    if (newMofangDetailInfo == null) {
                        onFailure(-999);
                        return;
                    }
                    // The browse record is written only for details not opened from the history.
                    if (!fromRecord) {
                        BrowseRecordUtil.getInstance().addMofangRecord(newMofangDetailInfo);
                    }
                    detailInfo = newMofangDetailInfo;
                    // The server's domain and mfid replace the local ones, so the favorite,
                    // comment and share actions that follow use the returned values.
                    domain = detailInfo.domain;
                    mfid = detailInfo.mfid;
                    if (showActions) {
                        // loadFavoriteStatus reads mfid, so it must run after mfid is assigned
                        // just above.
                        loadFavoriteStatus();
                        shareTitle = detailInfo.subject;
                        shareMessage = detailInfo.getMsg();
                        shareCover = detailInfo.fcover;
                        // The favorite button first follows isfav from this payload.
                        // loadFavoriteStatus may overwrite it when its own reply arrives.
                        favState = detailInfo.isfav;
                        favButton.setSelected(favState != null && favState.equals("1"));
                    }
                    showNewDetail();
                } else if (type.equals("1") || type.equals("2")) {
                    MofangDetailInfoOld mofangDetailInfo = (MofangDetailInfoOld) JsonUtils.parseObject(obj.getString("data"),
                            MofangDetailInfoOld.class);
                    if (mofangDetailInfo == null) {
                        onFailure(-999);
                        return;
                    }
                    if (!fromRecord) {
                        BrowseRecordUtil.getInstance().addOldMofangRecord(mofangDetailInfo);
                    }
                    domain = mofangDetailInfo.domain;
                    mfid = mofangDetailInfo.mfid;
                    // In this branch rendering comes before the action-bar setup, while the type-3
                    // branch does the setup first. Both orders end with the same fields set.
                    showOldDetail(mofangDetailInfo, page);
                    if (showActions) {
                        loadFavoriteStatus();
                        shareTitle = mofangDetailInfo.subject;
                        shareMessage = mofangDetailInfo.getMsg();
                        shareCover = mofangDetailInfo.fcover;
                        favState = mofangDetailInfo.isfav;
                        favButton.setSelected(favState != null && favState.equals("1"));
                    }
                } else {
                    onFailure(-999);
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                onFailure(-999);
            } catch (NullPointerException e) {
                e.printStackTrace();
                onFailure(-999);
            } catch (JSONException e) {
                e.printStackTrace();
                onFailure(-999);
            } catch (Exception e) {
                e.printStackTrace();
                onFailure(-999);
            }
        }

        @Override
        public void onFailure(int errorCode) {
            if (page == 1) {
                setState(2, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        fetchPage(page, pageSize);
                    }
                });
            } else {
                hideStateViews();
                UiUtils.showToast(activity, "加载失败！");
            }
        }
    }

    /**
     * Asks for confirmation, then removes the favorite by domain. Only msgId "1" clears the
     * selected state and sets favState to "0". The server message is shown as a toast either way.
     */
    private void confirmRemoveFavorite() {
        DialogUtils.showConfirmDialog(activity, "确定移除收藏？", "移除", "取消", new DialogUtils.ConfirmListener() {

            @Override
            public void onClick() {
                MofangDetailsActivity.removeFavorite(activity, domain, new MofangDetailsActivity.ActionCallback() {

                    @Override
                    public void onResult(final String msgId, String message) {
                        if ("1".equals(msgId)) {
                            favButton.setSelected(false);
                            favState = "0";
                        }
                        UiUtils.showToast(activity, message);
                    }
                });
            }
        }, null);
    }

    /**
     * Fetches the favorite flag and reply count for mfid and updates the bottom bar. The count is
     * capped for display, so 1500 shows as "999". A count of zero, an empty value or one that does
     * not parse hides the badge. An empty result, a failure or a wrong type leaves the bar as it
     * was.
     */
    private void loadFavoriteStatus() {
        CommentApi.getMofangStatus(activity, mfid, new ResultCallback() {

            @Override
            public void onSuccess(Object response) {
                try {
                    HashMap result = (HashMap) response;
                    if (result == null || result.isEmpty()) {
                        return;
                    }

                    String isfav = (String) result.get("isfav");
                    String commentCount = (String) result.get("replynum");
                    // The button shows selected only when isfav is exactly "1".
                    favButton.setSelected(isfav != null && "1".equals(isfav));
                    if (!StringUtils.isEmpty(commentCount)) {
                        int count = StringUtils.parseInt(commentCount, 0);
                        if (count > 0) {
                            if (count > 999) {
                                count = 999;
                            }
                            commentCountText.setVisibility(View.VISIBLE);
                            commentCountText.setText(String.valueOf(count));
                        } else {
                            commentCountText.setText("");
                            commentCountText.setVisibility(View.GONE);
                        }
                    } else {
                        commentCountText.setText("");
                        commentCountText.setVisibility(View.GONE);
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
            public void onFailure(int errorCode) {
            }

        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.lay_collect_details;
    }

    @Override
    public void onItemPress(int position) {
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    /**
     * Shows the banner with a fixed title limited to 6 ems, a back arrow and a right-hand menu
     * icon. Both buttons route to onClick, where the right icon acts as share.
     */
    protected void setupBanner(View main) {
        View bannerView = main.findViewById(R.id.basebanner_id);
        bannerView.setVisibility(View.VISIBLE);

        // 专题标题
        TextView center_tv = (TextView) main.findViewById(R.id.base_banner_text_title);
        center_tv.setMaxEms(6);
        ImageView backButton = (ImageView) main.findViewById(R.id.base_banner_back_left);

        center_tv.setVisibility(View.VISIBLE);
        center_tv.setText("专题");
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // 分享按钮
        ImageView shareButton = (ImageView) main.findViewById(R.id.base_banner_image_right);
        Picasso.with(getActivity()).load(R.drawable.banner_right_menu_new_white).into(shareButton);
        // The right icon is sized through setIconSize with the values 25 and 5.
        ShoppingListDetailsActivity.setIconSize(getActivity(), shareButton, 25, 5);

        shareButton.setVisibility(View.VISIBLE);
        shareButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
        if (!showActions) {
            return;
        }
        if (_resultCode == Activity.RESULT_OK && _data != null) {
            if (_requestCode == 10001) {
                boolean isSuccess = _data.getBooleanExtra("_isSuccessed", false);
                if (isSuccess) {
                    loadFavoriteStatus();
                }
            }
            super.onActivityResult(_requestCode, _resultCode, _data);
        }
    }

    @Override
    public void onClick(View v) {
        // The banner share icon and the bottom share button fall through to one shared case.
        switch (v.getId()) {
            case R.id.base_banner_image_right:// 标题栏分享按钮
            case R.id.lay_collect_details_share_text_lay:// 分享按钮
                MSCApp.logEvent("专题_详情_分享", "专题_详情_分享");
                // The share link is built from the current domain, so after a response it uses the
                // server's domain. The same link is added to the share text and passed as the
                // target URL.
                String mofangUrl = "http://m.recipes.example/mofang/" + domain
                        + "/#hmsr=app&hmpl=msc_android&hmcu=share&hmkw=mofang&hmci=" + domain;
                shareUtils.show_share_pop(activity, "美食专题： " + shareTitle + "@好味厨房", shareMessage + mofangUrl,
                        shareCover, null, mofangUrl);
                break;
            case R.id.base_banner_back_left:
                activity.finish();
                break;
            // The click is logged under a different event depending on login state. A selected
            // button asks to remove the favorite; otherwise it adds one, passing favState, and
            // marks it selected only when msgId is "1".
            case R.id.lay_collect_details_cang_text_lay:
                if (UserSession.isLoggedIn()) {
                    MSCApp.logEvent("专题_详情_收藏_已登录", "专题_详情_收藏_已登录");
                } else {
                    MSCApp.logEvent("专题_详情_收藏_未登录", "专题_详情_收藏_未登录");
                }
                if (favButton.isSelected()) {
                    confirmRemoveFavorite();
                } else {
                    MofangDetailsActivity.addFavorite(favState, activity, domain, new MofangDetailsActivity.ActionCallback() {

                        @Override
                        public void onResult(final String msgId, String message) {
                            if ("1".equals(msgId)) {
                                favButton.setSelected(true);
                                favState = "1";
                            }
                            UiUtils.showToast(activity, message);

                        }
                    });
                }
                break;
            // Opens the comment list for result 10001, so that returning from it can refresh the
            // reply count.
            case R.id.lay_collect_details_commentnum_lay:
                MSCApp.logSingleEvent("专题_详情_评论跳转");
                if (StringUtils.isEmpty(mfid)) {
                    return;
                }
                Intent intent = new Intent(activity, MofangCommentList.class);
                intent.putExtra("mfid", mfid);
                startActivityForResult(intent, 10001);
                break;
            // Writing a comment needs mfid and a logged-in user. Without login the user is sent to
            // the login screen and nothing else opens.
            case R.id.lay_collect_details_ping_text:
                MSCApp.logSingleEvent("专题_详情_写评论");
                if (StringUtils.isEmpty(mfid)) {
                    return;
                }
                if (!UserSession.isLoggedIn()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }
                Intent intent2 = new Intent(activity, MofangCommentActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mfid", mfid);
                intent2.putExtras(bundle);
                startActivityForResult(intent2, 10001);
            default:
                break;
        }
    }

    /**
     * Adapter for recipeList in the type 1/2 rendering. getItem and getItemId both return the
     * position, not the recipe.
     */
    private class FavRecipeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (recipeList == null) {
                return 0;
            }
            return recipeList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FavRecipeHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_fav_recipe, null);
                holder = new FavRecipeHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FavRecipeHolder) convertView.getTag();
            }
            GlideHelper.loadWithThumbnail(activity, recipeList.get(position).cover,
                    holder.image, holder.itemSize, holder.itemSize, GlideHelper.CropType.centerCrop, 0.1f);

            holder.likeCountText.setText("菜谱");
            holder.nameText.setText(recipeList.get(position).title);
            holder.messageText.setText(recipeList.get(position).mainingredient);
            if (StringUtils.isEmpty(recipeList.get(position).copyright) == false
                    && recipeList.get(position).copyright.equals("5")) {
                holder.dujiaText.setVisibility(View.VISIBLE);
            } else {
                holder.dujiaText.setVisibility(View.GONE);
            }
            // The menu listener is set again on every bind, because a recycled row would otherwise
            // keep a listener for its old position.
            holder.menuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ActionMenuHelper.getInstance().showMenu(activity, recipeList.get(position).id,
                            v, "recipe");
                }
            });
            return convertView;
        }
    }

    private class FavRecipeHolder {
        /**
         * Three squares per row after 42dp of spacing. On a 1080 px screen where dip2px(42) gives
         * 126 px, (1080 − 126) / 3 = 318 px.
         */
        public int itemSize = (activity.screenWidth - UiUtils.dip2px(activity, 42)) / 3;
        public TextView messageText;
        public View menuView;
        public ImageView image;
        private RelativeLayout contentLayout;
        public TextView nameText;
        public TextView likeCountText;
        public TextView dujiaText;

        FavRecipeHolder(View view) {
            image = (ImageView) view.findViewById(R.id.item_fav_recipe_img);
            image.getLayoutParams().height = itemSize;
            image.getLayoutParams().width = itemSize;
            image.requestLayout();
            contentLayout = (RelativeLayout) view.findViewById(R.id.item_fav_recipe_content);
            contentLayout.getLayoutParams().height = itemSize;
            contentLayout.requestLayout();

            nameText = (TextView) view.findViewById(R.id.item_fav_recipe_name);
            messageText = (TextView) view.findViewById(R.id.item_fav_recipe_message);
            likeCountText = (TextView) view.findViewById(R.id.item_fav_recipe_likeCount);
            dujiaText = (TextView) view.findViewById(R.id.item_fav_recipe_dujia);
            menuView = view.findViewById(R.id.item_fav_recipe_menu);
            menuView.setVisibility(View.VISIBLE);
            TextViewHelper.styleName(nameText);
            TextViewHelper.styleMessage(messageText);
            TextViewHelper.styleCount(likeCountText);
        }
    }

    /**
     * Adapter for itemList in the type-3 rendering. Every row inflates one layout that holds all
     * variants: title, footer, recipe, goods and pai. getView shows only the block for the current
     * row.
     */
    private class MofangItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            MofangItemHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_mofang_new_kan, null);
                holder = new MofangItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (MofangItemHolder) convertView.getTag();
            }
            final MofangDetailInfoNew.MofangInfo_kinfo_item_childitem item = itemList.get(position);

            // Every block is hidden first, because a recycled view may still show the block of a
            // different row type.
            holder.paiItemLayout.setVisibility(View.GONE);
            holder.zhenItemLayout.setVisibility(View.GONE);
            holder.recipeItemLayout.setVisibility(View.GONE);

            holder.kanTitleLayout.setVisibility(View.GONE);
            holder.footLayout.setVisibility(View.GONE);
            if (item.isTitle) {
                holder.kanTitleLayout.setVisibility(View.VISIBLE);
                holder.kanTitleText.setText(item.parentTitle);
                if (StringUtils.isEmpty(item.parentMsg)) {
                    holder.kanMessageText.setVisibility(View.GONE);
                } else {
                    holder.kanMessageText.setVisibility(View.VISIBLE);
                    holder.kanMessageText.setText(item.parentMsg);
                }
                // Title rows stop here, showing the section subject and, when it is not empty, the
                // section message.
                return convertView;
            } else if (item.isFootor) {
                holder.footLayout.setVisibility(View.VISIBLE);
                // The footer's text and icon state follow the section's current flag, so they flip
                // after each rebuild.
                holder.footText.setText(expandedFlags[item.parentIndex] ? "收起" : "查看更多");
                holder.footIcon.setSelected(expandedFlags[item.parentIndex]);
                holder.footLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only collapsing records a scroll target. The index is saved before the
                        // flag flips, so rebuildItemList can bring the shrunken section back into
                        // view. Expanding clears any stale target.
                        if (expandedFlags[item.parentIndex]) {
                            pendingExpandIndex = item.parentIndex;
                        } else {
                            pendingExpandIndex = -1;
                        }
                        expandedFlags[item.parentIndex] = !expandedFlags[item.parentIndex];
                        rebuildItemList();
                    }
                });
                return convertView;
            } else if (item.idtype.equals("recipe")) {
                // 菜谱
                holder.paiItemLayout.setVisibility(View.GONE);
                holder.zhenItemLayout.setVisibility(View.GONE);
                holder.recipeItemLayout.setVisibility(View.VISIBLE);

                // Recipe rows use the same square size and thumbnail load as FavRecipeAdapter and
                // also show a video icon when hasVideo is true.
                GlideHelper.loadWithThumbnail(activity, item.cover,
                        holder.image, holder.itemSize, holder.itemSize, GlideHelper.CropType.centerCrop, 0.1f);

                holder.videoIcon.setVisibility(item.hasVideo() ? View.VISIBLE : View.GONE);
                holder.likeCountText.setText("菜谱");
                holder.nameText.setText(item.title);
                holder.messageText.setText(item.mainingredient);
                if (StringUtils.isEmpty(item.copyright) == false
                        && item.copyright.equals("5")) {
                    holder.dujiaText.setVisibility(View.VISIBLE);
                } else {
                    holder.dujiaText.setVisibility(View.GONE);
                }
                holder.menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActionMenuHelper.getInstance().showMenu(activity, item.id,
                                v, "recipe");
                    }
                });
            } else if (item.idtype.equals("zhen")) {
                // 商品
                holder.paiItemLayout.setVisibility(View.GONE);
                holder.recipeItemLayout.setVisibility(View.GONE);
                holder.zhenItemLayout.setVisibility(View.VISIBLE);

                GlideHelper.load(activity, item.cover, holder.zhenImage,
                        holder.zhenItemSize, holder.zhenItemSize, GlideHelper.CropType.centerCrop);

                holder.zhenNameText.setText(item.title);

                // The price comes from getPrice with a currency sign in front.
                holder.zhenPriceText.setText("￥" + item.getPrice());

                holder.zhenBuyText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The buy button hands the goods id, its taobaokeid and getGoodsUrl to
                        // BuyNavigator with the source tag "mofang_show".
                        BuyNavigator.openGoods(activity, item.id,
                                item.taobaokeid, item.getGoodsUrl(),
                                "item", false, "", "", "",
                                "mofang_show", null);
                    }
                });
            } else if (item.idtype.equals("pai")) {
                // pai
                holder.recipeItemLayout.setVisibility(View.GONE);
                holder.zhenItemLayout.setVisibility(View.GONE);
                holder.paiItemLayout.setVisibility(View.VISIBLE);

                holder.userNameText.setText("" + item.username);
                holder.timeText.setText("" + item.dateline);

                try {
                    // The title and message views are both set through setTitleText with the same
                    // digest and stick values. A missing title changes the last argument for both.
                    // Exceptions are logged so the rest of the row still binds.
                    PaiDetailsActivity.setTitleText(activity, holder.paiTitleText, item.title,
                            item.digest, item.stick, "", true, !StringUtils.isEmpty(item.title));
                    PaiDetailsActivity.setTitleText(activity, holder.paiMessageText, item.subject,
                            item.digest, item.stick, "", false, !StringUtils.isEmpty(item.title));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reply and like counts are formatted by StringUtils.formatCount before their
                // labels are added.
                holder.starCountText.setText(StringUtils.formatCount(item.replynum) + " 评论");
                holder.heartCountText.setText(StringUtils.formatCount(item.likenum) + " 喜欢,");
                // When enabled, the like icon shows the liked state kept by MSCApp, and a tap on
                // an unselected icon likes the row through likeItem.
                if (holder.showMessageCount) {
                    holder.messageCountIcon.setSelected(MSCApp.isPaiLiked(activity, item.id));
                    holder.messageCountIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.isSelected()) {
                                return;
                            }
                            likeItem(position);
                        }
                    });

                }
                // Each of the three thumbnails opens the full-size p800 photo list at its own
                // index, 0, 1 or 2, and does nothing when photo data is missing.
                holder.icon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item == null || item.photo == null
                                || item.photo.p800 == null) {
                            return;
                        }
                        ImagePreviewActivity.open(activity,
                                item.photo.p800, 0);
                    }
                });
                holder.icon2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item == null || item.photo == null
                                || item.photo.p800 == null) {
                            return;
                        }
                        ImagePreviewActivity.open(activity,
                                item.photo.p800, 1);
                    }
                });
                holder.icon3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (item == null || item.photo == null
                                || item.photo.p800 == null) {
                            return;
                        }
                        ImagePreviewActivity.open(activity,
                                item.photo.p800, 2);
                    }
                });

                holder.userAvatar.bindUser(activity, item.avatar, item.uid);
                // The thumbnail strip depends on the c180 count. None hides the strip. One shows
                // icon1. Two show icon1 and icon2. Three or more show all three, and a count badge
                // appears only above three, so 5 photos show three thumbnails and "5".
                if (item.photo == null || item.photo.c180 == null
                        || item.photo.c180.isEmpty()) {
                    holder.iconLayout.setVisibility(View.GONE);
                } else {
                    holder.iconLayout.setVisibility(View.VISIBLE);
                    if (item.photo.c180.size() == 1) {
                        holder.icon2.setVisibility(View.INVISIBLE);
                        holder.icon3.setVisibility(View.INVISIBLE);
                        holder.hotText.setVisibility(View.INVISIBLE);
                        holder.icon1.setVisibility(View.VISIBLE);
                        GlideHelper.load(activity, item.photo.c180.get(0),
                                holder.icon1, holder.avatarSize, holder.avatarSize, GlideHelper.CropType.centerCrop);
                    } else if (item.photo.c180.size() == 2) {
                        holder.icon3.setVisibility(View.INVISIBLE);
                        holder.hotText.setVisibility(View.INVISIBLE);
                        holder.icon1.setVisibility(View.VISIBLE);
                        GlideHelper.load(activity, item.photo.c180.get(0),
                                holder.icon1, holder.avatarSize, holder.avatarSize,
                                GlideHelper.CropType.centerCrop);
                        holder.icon2.setVisibility(View.VISIBLE);
                        GlideHelper.load(activity, item.photo.c180.get(1),
                                holder.icon2, holder.avatarSize, holder.avatarSize,
                                GlideHelper.CropType.centerCrop);
                    } else {
                        holder.icon1.setVisibility(View.VISIBLE);
                        GlideHelper.load(activity, item.photo.c180.get(0),
                                holder.icon1, holder.avatarSize, holder.avatarSize,
                                GlideHelper.CropType.centerCrop);
                        holder.icon2.setVisibility(View.VISIBLE);
                        GlideHelper.load(activity, item.photo.c180.get(1),
                                holder.icon2, holder.avatarSize, holder.avatarSize,
                                GlideHelper.CropType.centerCrop);
                        holder.icon3.setVisibility(View.VISIBLE);
                        GlideHelper.load(activity, item.photo.c180.get(2),
                                holder.icon3, holder.avatarSize, holder.avatarSize,
                                GlideHelper.CropType.centerCrop);
                        if (item.photo.c180.size() > 3) {
                            holder.hotText.setVisibility(View.VISIBLE);
                            holder.hotText.setText("" + item.photo.c180.size());
                        } else {
                            holder.hotText.setVisibility(View.INVISIBLE);
                        }
                    }
                }

                // Tapping the avatar opens the user center for the row's uid.
                holder.userAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(activity, UserCenterActivity.class);
                        intent.putExtra("uid", item.uid);
                        startActivity(intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * Likes the pai at itemList index i. Negative indexes and rows whose islike already reads
         * "1" are ignored. The count is raised in place before the request, for example "12"
         * becomes "13", and the row is marked liked. The list is then redrawn, which also stops
         * repeat likes.
         */
        public void likeItem(int i) {
            if (i < 0) {
                return;
            }
            if ("1".equals("" + itemList.get(i).islike)) {
                return;
            }
            itemList.get(i).likenum = "" + (Integer.parseInt("" + itemList.get(i).likenum) + 1);
            PaiDetailsActivity.likePai(activity, itemList.get(i).id);
            itemList.get(i).islike = "1";
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of every row variant in the shared layout. Sizes are worked out once per
     * inflated view in the constructor.
     */
    private class MofangItemHolder {
        private View kanTitleLayout;
        private TextView kanTitleText;
        private TextView kanMessageText;
        private View footLayout;
        private View footIcon;
        private TextView footText;

        // 菜谱
        private View recipeItemLayout;
        public View videoIcon;

        public int itemSize;
        public ImageView image;
        private RelativeLayout contentLayout;
        public TextView nameText;
        public TextView messageText;

        public TextView likeCountText;
        public TextView dujiaText;
        public View menuView;

        // 商品
        private View zhenItemLayout;
        public int zhenItemSize;
        public ImageView zhenImage;
        public TextView zhenNameText;
        public TextView zhenPriceText;
        public TextView zhenBuyText;

        // pai
        public int avatarSize;
        public ImageView icon1;
        public ImageView icon2;
        public ImageView icon3;
        public UserAvatarView userAvatar;
        public TextView userNameText;
        public TextView timeText;
        public TextViewFixTouchConsume paiMessageText;
        public TextViewFixTouchConsume paiTitleText;
        public ImageView messageCountIcon;
        public TextView heartCountText;
        public TextView starCountText;
        public TextView hotText;
        public RelativeLayout iconFrame;
        public RelativeLayout icon03Frame;
        public View iconLayout;
        private View paiItemLayout;

        /**
         * Read once in the constructor and again on each pai bind to decide whether the like icon
         * is hidden or wired.
         */
        private boolean showMessageCount = true;
        private int columnCount = 4;

        public MofangItemHolder(View layoutView) {
            // 标题
            kanTitleLayout = layoutView.findViewById(R.id.item_mofang_new_kan_titlelay);
            kanTitleText = (TextView) layoutView
                    .findViewById(R.id.item_mofang_new_kan_title);
            kanMessageText = (TextView) layoutView
                    .findViewById(R.id.item_mofang_new_kan_msg);
            TextViewHelper.styleText(kanMessageText);
            TextViewHelper.styleText(kanTitleText);
            // 脚部
            footLayout = layoutView
                    .findViewById(R.id.item_mofang_new_kan_foototlay);
            footIcon = layoutView
                    .findViewById(R.id.item_mofang_new_kan_footot_icon);
            footText = (TextView) layoutView
                    .findViewById(R.id.item_mofang_new_kan_footot_text);
            // 菜谱
            recipeItemLayout = layoutView
                    .findViewById(R.id.item_mofang_new_kan_recipe_itemlay);
            videoIcon = layoutView
                    .findViewById(R.id.item_fav_recipe_img_video_icon);
            // Same formula as FavRecipeHolder, three squares across after 42dp. Goods images use
            // it too.
            itemSize = (activity.screenWidth - UiUtils
                    .dip2px(activity, 42)) / 3;
            image = (ImageView) layoutView
                    .findViewById(R.id.item_fav_recipe_img);
            image.getLayoutParams().height = itemSize;
            image.getLayoutParams().width = itemSize;
            image.requestLayout();
            contentLayout = (RelativeLayout) layoutView
                    .findViewById(R.id.item_fav_recipe_content);
            contentLayout.getLayoutParams().height = itemSize;
            contentLayout.requestLayout();

            nameText = (TextView) layoutView
                    .findViewById(R.id.item_fav_recipe_name);
            messageText = (TextView) layoutView
                    .findViewById(R.id.item_fav_recipe_message);
            likeCountText = (TextView) layoutView
                    .findViewById(R.id.item_fav_recipe_likeCount);
            dujiaText = (TextView) layoutView
                    .findViewById(R.id.item_fav_recipe_dujia);
            menuView = layoutView.findViewById(R.id.item_fav_recipe_menu);
            menuView.setVisibility(View.VISIBLE);
            TextViewHelper.styleName(nameText);
            TextViewHelper.styleMessage(messageText);
            TextViewHelper.styleCount(likeCountText);

            // 商品
            zhenItemLayout = layoutView
                    .findViewById(R.id.item_mofang_new_kan_zhen_itemlay);
            zhenItemSize = (activity.screenWidth - UiUtils
                    .dip2px(activity, 42f)) / 3;
            zhenImage = (ImageView) layoutView
                    .findViewById(R.id.item_goods_smallpic_img);
            zhenImage.getLayoutParams().height = zhenItemSize;
            zhenImage.getLayoutParams().width = zhenItemSize;
            zhenImage.requestLayout();
            zhenNameText = (TextView) layoutView
                    .findViewById(R.id.item_goods_smallpic_name);
            zhenPriceText = (TextView) layoutView
                    .findViewById(R.id.item_goods_smallpic_price);
            zhenBuyText = (TextView) layoutView
                    .findViewById(R.id.item_goods_smallpic_buy);
            TextViewHelper.styleName(zhenNameText);
            TextViewHelper.styleCount(zhenPriceText);

            // pai
            paiItemLayout = layoutView
                    .findViewById(R.id.item_mofang_new_kan_pai_itemlay);
            // Photo frames take a quarter of the screen width each, so a 1080 px screen gives 270
            // px squares. avatarSize, 80dp, is only the size passed to Glide for the photo loads.
            int sampleLength = screenWidth / columnCount;
            avatarSize = UiUtils.dip2px(activity, 80f);

            icon1 = (ImageView) layoutView.findViewById(R.id.home_list_item_icon);
            icon2 = (ImageView) layoutView.findViewById(R.id.home_list_item_icon02);
            icon3 = (ImageView) layoutView.findViewById(R.id.home_list_item_icon03);
            userAvatar = (UserAvatarView) layoutView
                    .findViewById(R.id.home_list_item_userIcon);
            userNameText = (TextView) layoutView
                    .findViewById(R.id.home_list_item_userName);
            timeText = (TextView) layoutView
                    .findViewById(R.id.home_list_item_time);
            paiMessageText = (TextViewFixTouchConsume) layoutView
                    .findViewById(R.id.home_list_item_message);
            paiTitleText = (TextViewFixTouchConsume) layoutView
                    .findViewById(R.id.home_list_item_title);
            paiMessageText.setLineSpacing(0, 1.4f);
            paiTitleText.setLineSpacing(0, 1.4f);

            messageCountIcon = (ImageView) layoutView.findViewById(R.id.home_list_item_messageCount);
            heartCountText = (TextView) layoutView
                    .findViewById(R.id.home_list_item_heartCount);
            starCountText = (TextView) layoutView
                    .findViewById(R.id.home_list_item_starCount);
            hotText = (TextView) layoutView.findViewById(R.id.home_list_item_hotText);

            iconFrame = (RelativeLayout) layoutView.findViewById(R.id.home_list_item_icon_frame);
            icon03Frame = (RelativeLayout) layoutView.findViewById(R.id.home_list_item_icon03_frame);
            iconLayout = layoutView.findViewById(R.id.home_list_item_icon_lay);

            // The first and third icons sit inside frames while the second is sized directly, so
            // the three LinearLayout params are set separately to the same square.
            LinearLayout.LayoutParams iconFrameLayoutParams = (LinearLayout.LayoutParams) iconFrame.getLayoutParams();
            iconFrameLayoutParams.height = sampleLength;
            iconFrameLayoutParams.width = sampleLength;
            iconFrame.setLayoutParams(iconFrameLayoutParams);

            LinearLayout.LayoutParams icon2LayoutParams = (LinearLayout.LayoutParams) icon2.getLayoutParams();
            icon2LayoutParams.height = sampleLength;
            icon2LayoutParams.width = sampleLength;
            icon2.setLayoutParams(icon2LayoutParams);

            LinearLayout.LayoutParams icon03FrameLayoutParams = (LinearLayout.LayoutParams) icon03Frame.getLayoutParams();
            icon03FrameLayoutParams.height = sampleLength;
            icon03FrameLayoutParams.width = sampleLength;
            icon03Frame.setLayoutParams(icon03FrameLayoutParams);

            if (showMessageCount == false) {
                messageCountIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

}
