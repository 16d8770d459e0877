/*
 * Shows the detail page for one item whose id arrives in the "id" extra. onCreate binds the views,
 * then loadMofangInfo posts "mofang_getMofangInfo"; on success bindHeader fills the header and
 * addContentSections appends titles, text and RecyclerView lists into contentLayout. While
 * scrolling, two listeners fade the top bar: updateBannerAlpha fades the white icons out over the
 * image, and updateTopBarAlpha fades in a light banner with gray icons. Both do nothing until
 * `ready` is set, which happens only when a top image exists. Favorite toggles change a local
 * count and favDelta, which finish() returns to the caller, and results from child screens are
 * passed on to the list adapters.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.graphics.ColorUtils;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.MscHttpCallBack;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.MofangInfoModle;
import com.valdadex.android.modle.MofangKankanModle;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.FavUtil;
import com.valdadex.android.util.ImageOptionsUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.ResultCallBack;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.MscFoldLineTextViewEx;
import com.valdadex.android.view.TranslucentScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MofangDetailsActivity extends MscBaseActivity {
    /**
     * Puts the open/close drawable to the right of textView with 3 dp padding. The bounds run from
     * 4 px down to 15 dp and are 13 dp wide, so the drawn height is slightly under 15 dp.
     * createMoreView uses this for its toggle label.
     */
    public static void setOpenCloseIcon(Activity a, TextView textView) {
        Drawable drawable = ResourcesCompat.getDrawable(a.getResources(), R.drawable.open_close_icon, null);
        drawable.setBounds(0, 4, MscTools.dip2px(a, 13), MscTools.dip2px(a, 15));//drawable宽高
        textView.setCompoundDrawablePadding(MscTools.dip2px(a, 3));
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * Set to true only by bindHeader when the page has a top image. Until then both alpha methods
     * return at once, so a page without an image keeps a fixed gray bar.
     */
    private boolean ready = false;
    /**
     * Scroll offset where the fade starts; it is computed in setTranslucentRange and passed to
     * getTranslucentAlpha.
     */
    private int translucentHeight;

    private View banner;
    private TranslucentScrollView scrollView;
    private LinearLayout contentLayout;
    private ImageView topImage;
    private TextView topSubject;
    private MscFoldLineTextViewEx topMsg;
    private View favButton;
    private TextView favNum;
    private ImageView favIcon;
    private ImageView backIcon;
    private ImageView shareIcon;
    /**
     * Scroll offset where the fade ends, equal to translucentHeight plus 30 dp.
     */
    private int translucentEnd;

    private String mofangId;
    private MofangInfoModle info;

    //顶部渐变相关

    private int alpha = 0;
    /**
     * Last alpha that updateBannerAlpha applied, so repeated scroll events with the same value do
     * no work.
     */
    private int lastAlpha = 0;
    /**
     * Tracks which icon set is showing: true means white icons over the image, false means gray
     * icons on the light banner. Each alpha method swaps drawables only when the flag is in the
     * other state, so images are not reloaded on every scroll frame.
     */
    private boolean topLight = true;
    /**
     * Net favorite changes during this visit: +1 for each successful add and -1 for each removal;
     * finish() reports it.
     */
    private int favDelta = 0;

    private ShareDialog shareDialog;
    /**
     * Every recipe adapter this page creates, so one child result can update counts in every list.
     */
    private List<RecipeListSmallPicAdapter> recipeAdapters;
    private List<PaiListAdapter> paiAdapters;

    /**
     * Creates the list on first use; it stays null on pages without pai sections.
     */
    private void addPaiAdapter(PaiListAdapter adapter) {
        if (paiAdapters == null) paiAdapters = new ArrayList<PaiListAdapter>();
        paiAdapters.add(adapter);
    }

    private void addRecipeAdapter(RecipeListSmallPicAdapter a) {
        if (recipeAdapters == null) recipeAdapters = new ArrayList<RecipeListSmallPicAdapter>();
        recipeAdapters.add(a);
    }

    /**
     * Sends a returned recipe's new counts to every recipe adapter, and each adapter matches
     * recipeId on its own. Does nothing before any recipe list exists.
     */
    private void updateRecipeCounts(String recipeId, int commentCount, int zanCount) {
        if (recipeAdapters == null) return;
        for (RecipeListSmallPicAdapter a : recipeAdapters) {
            a.updateItemCounts(recipeId, commentCount, zanCount);
        }
    }

    /**
     * 添加菜谱列表
     */
    private void addRecipeList(final List<RecipeListModle> recipeList) {
        // Used for pages whose banner type is not "3". It shows all recipes at once, with no fold
        // toggle. Nested scrolling is turned off so the outer TranslucentScrollView does all the
        // scrolling and keeps sending alpha updates.
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        final RecipeListSmallPicAdapter adapter = new RecipeListSmallPicAdapter(activity);
        addRecipeAdapter(adapter);
        adapter.addData(recipeList);
        recyclerView.setAdapter(adapter);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        contentLayout.addView(recyclerView, layoutParams);
    }

    /**
     * Returns false and starts nothing when context is null or the id is empty; no result comes
     * back to the caller.
     */
    public static boolean launch(Context context, String mofangid) {
        if (context == null || StringUtil.isEmpty(mofangid)) return false;
        Intent intent = new Intent(context, MofangDetailsActivity.class);
        intent.putExtra("id", mofangid);
        context.startActivity(intent);
        return true;
    }

    /**
     * Starts for result with request code 4, so the calling activity receives the favDelta result
     * set in finish().
     */
    public static boolean launchFromActivity(MscBaseActivity a, String mofangid) {
        if (a == null || StringUtil.isEmpty(mofangid)) return false;
        Intent intent = new Intent(a, MofangDetailsActivity.class);
        intent.putExtra("id", mofangid);
        a.startActivityForResult(intent, 4);
        return true;
    }

    /**
     * Same as launchFromActivity, but the result goes back to the fragment's onActivityResult.
     */
    public static boolean launchFromFragment(MscBaseFragment fragment, String mofangid) {
        if (fragment == null || StringUtil.isEmpty(mofangid)) return false;
        Intent intent = new Intent(fragment.getActivity(), MofangDetailsActivity.class);
        intent.putExtra("id", mofangid);
        fragment.startActivityForResult(intent, 4);
        return true;
    }

    /**
     * 调整top bar
     *
     * @param alpha 0-255
     */
    private void updateTopBarAlpha(int alpha) {
        // alpha comes from the scroll view's onTranslucentChanged. Example: alpha 128 gives banner
        // color 0x80fafafa and an icon alpha of 128/255 ≈ 0.5.
        if (!ready) return;
        if (this.alpha == alpha) return;
        this.alpha = alpha;
        banner.setBackgroundColor(ColorUtils.setAlphaComponent(0xfffafafa, alpha));
        // The first call after scrolling into the fade range swaps to the gray icon set;
        // updateBannerAlpha swaps back to white.
        if (topLight) {
            topLight = false;
            backIcon.setImageResource(R.drawable.back_icon_mini_gray);
            favIcon.setImageResource(favButton.isSelected() ? R.drawable.banner_fav_icon_red : R.drawable.banner_fav_icon_gray);
            shareIcon.setImageResource(R.drawable.share_icon_gray_bottom);
            favNum.setTextColor(0xffcccccc);
        }
        backIcon.setAlpha(alpha == 0 ? 0 : (alpha / 255f));
        favIcon.setAlpha(alpha == 0 ? 0 : (alpha / 255f));
        favNum.setAlpha(alpha == 0 ? 0 : (alpha / 255f));
        shareIcon.setAlpha(alpha == 0 ? 0 : (alpha / 255f));
    }

    /**
     * 添加内容
     */
    private void addContentSections(String kinfo) {
        // Parses the full response a second time. Its "kinfo" field holds either a list of
        // sections (banner type "3") or a plain recipe array (any other type).
        JSONObject jo = JSON.parseObject(kinfo);
        boolean ksectionsFlag = info.getBannertype().equals("3");
        String kstr = jo.getString("kinfo");
        if (ksectionsFlag) {//收集
            final List<MofangKankanModle> mofangKankanModles = JSON.parseArray(kstr, MofangKankanModle.class);
            // A null or empty section list adds nothing below the header.
            if (mofangKankanModles == null || mofangKankanModles.isEmpty()) return;
            for (int i = 0; i < mofangKankanModles.size(); i++) {/*循环组装收集内容*/
                addKankanItem(mofangKankanModles.get(i));//显示标题
                // A section whose subtype is neither "pai" nor "recipe" shows only its title and
                // message from addKankanItem.
                if (mofangKankanModles.get(i).info.subtype.equals("pai")) {/*收集pai*/
                    final List<PaiListModle> paiListModles = new ArrayList<>();//每条pai
                    for (MofangKankanModle.MofangKanKanInfoinItemModle gmModle : mofangKankanModles.get(i).infoin) {//封装之前的实体
                        // Copies each section item field by field into a PaiListModle, the type
                        // PaiListAdapter takes.
                        paiListModles.add(new PaiListModle(gmModle.id, gmModle.subject, gmModle.title, gmModle.uid, gmModle.username, gmModle.bigpic, gmModle.mpic,
                                gmModle.steps, gmModle.dateline, gmModle.diettime, gmModle.partnum, gmModle.type, gmModle.digest,
                                gmModle.stick, gmModle.collnum, gmModle.likenum, gmModle.replynum, gmModle.avatar, gmModle.stepnum, gmModle.p800));
                    }
                    RecyclerView recyclerView = new RecyclerView(activity);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                    recyclerView.setNestedScrollingEnabled(false);
                    final PaiListAdapter pialistadapter = new PaiListAdapter(activity);
                    addPaiAdapter(pialistadapter);
                    recyclerView.setAdapter(pialistadapter);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    contentLayout.addView(recyclerView, layoutParams);
                    // Fold rule: the whole list is shown when it has at most 4 items or the page
                    // has fewer than 3 sections; otherwise only the first 4 appear, with a toggle.
                    // Example: 2 sections of 10 items show all 10; 3 sections with 6 items show 4
                    // plus the "查看更多" toggle.
                    if (paiListModles.size() <= 4 || mofangKankanModles.size() < 3) {
                        pialistadapter.addData(paiListModles);
                    } else {
                        pialistadapter.addData(paiListModles.subList(0, 4));
                        final TextView moreView = createMoreView();
                        moreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The toggle's selected state records whether the list is
                                // expanded. Collapsing shows the first-four sublist again.
                                if (moreView.isSelected()) {
                                    pialistadapter.replaceData(paiListModles.subList(0, 4));
                                    moreView.setSelected(false);
                                    moreView.setText("查看更多");
                                } else {
                                    pialistadapter.replaceData(paiListModles);
                                    moreView.setSelected(true);
                                    moreView.setText("收起");
                                }
                            }
                        });
                        contentLayout.addView(moreView);
                    }

                } else if (mofangKankanModles.get(i).info.subtype.equals("recipe")) {/*收集recipe*/
                    // Same flow as the pai branch, but items become RecipeListModle and go to a
                    // RecipeListSmallPicAdapter, which is registered so child results can update
                    // its counts.
                    final List<RecipeListModle> recipeListModles = new ArrayList<>();//每条recipe
                    for (MofangKankanModle.MofangKanKanInfoinItemModle gmModle : mofangKankanModles.get(i).infoin) {//封装之前的实体
                        recipeListModles.add(new RecipeListModle(gmModle.r4, gmModle.id, gmModle.uid, gmModle.username, gmModle.subject,
                                gmModle.title, gmModle.copyright, gmModle.digest, gmModle.mpic, gmModle.message, gmModle.mainingredient,
                                gmModle.cover, gmModle.mscover, gmModle.fcover, gmModle.path, gmModle.picname, gmModle.collnum,
                                gmModle.replynum, gmModle.viewnum, gmModle.dateline, gmModle.mcover, gmModle.avatar_small, gmModle.avatar, gmModle.likenum, gmModle.islike,
                                gmModle.isfav, gmModle.wapurl, gmModle.isshow, gmModle.recipenum, gmModle.flag, gmModle.unote, gmModle.note, gmModle.weight));
                    }
                    RecyclerView recyclerView = new RecyclerView(activity);
                    recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
                    recyclerView.setNestedScrollingEnabled(false);
                    final RecipeListSmallPicAdapter adapter = new RecipeListSmallPicAdapter(activity);
                    addRecipeAdapter(adapter);
                    recyclerView.setAdapter(adapter);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    contentLayout.addView(recyclerView, layoutParams);
                    // Same fold rule as the pai branch: at most 4 items, or fewer than 3 sections,
                    // means no toggle.
                    if (recipeListModles.size() <= 4 || mofangKankanModles.size() < 3) {
                        adapter.addData(recipeListModles);
                    } else {
                        adapter.addData(recipeListModles.subList(0, 4));
                        final TextView moreView = createMoreView();
                        moreView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (moreView.isSelected()) {
                                    adapter.replaceData(recipeListModles.subList(0, 4));
                                    moreView.setSelected(false);
                                    moreView.setText("查看更多");
                                } else {
                                    adapter.replaceData(recipeListModles);
                                    moreView.setSelected(true);
                                    moreView.setText("收起");
                                }
                            }
                        });
                        contentLayout.addView(moreView);
                    }
                }
            }
        } else {/*recipe*/
            // Non-"3" pages: kinfo is parsed straight as recipes, and a null or empty array adds
            // nothing.
            List<RecipeListModle> recipes = JSON.parseArray(kstr, RecipeListModle.class);
            if (recipes != null && recipes.size() > 0) {
                addRecipeList(recipes);
            }
        }
    }

    private void initViews() {
        // Sizes the status-bar spacer to the real status bar height so the banner's controls sit
        // below it.
        View statusView = findViewById(R.id.activity_mofangdetails_banner_statusbar);
        ViewGroup.LayoutParams params = statusView.getLayoutParams();
        params.height = getStatusBarHeight();
        statusView.requestLayout();
        // Back goes through the overridden finish(), so any favorite change is still returned to
        // the caller.
        findViewById(R.id.activity_mofangdetails_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(findViewById(R.id.activity_mofangdetails_banner_back));
        backIcon = (ImageView) findViewById(R.id.activity_mofangdetails_banner_back);
        shareIcon = (ImageView) findViewById(R.id.activity_mofangdetails_bottomshare);

        banner = findViewById(R.id.activity_mofangdetails_banner);
        scrollView = (TranslucentScrollView) findViewById(R.id.activity_mofangdetails_scrollview);
        contentLayout = (LinearLayout) findViewById(R.id.activity_mofangdetails_contentparent);
        topSubject = (TextView) findViewById(R.id.activity_mofangdetails_topsubject);
        topImage = (ImageView) findViewById(R.id.activity_mofangdetails_topimg);
        topMsg = (MscFoldLineTextViewEx) findViewById(R.id.activity_mofangdetails_topmsg);
        favButton = findViewById(R.id.activity_mofangdetails_bottomfav);
        favNum = (TextView) findViewById(R.id.activity_mofangdetails_bottomfav_num);
        favIcon = (ImageView) findViewById(R.id.activity_mofangdetails_bottomfav_icon);

        // Needs scrollView already assigned, and runs before the listener is attached so the first
        // scroll event uses the computed range.
        setTranslucentRange();

        // Each scroll event runs both fades: onScrollChanged drives the white icons and
        // onTranslucentChanged drives the gray banner.
        scrollView.setTranslucentChangedListener(new TranslucentScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(int scrollX, int scrollY, int lastScrollX, int lastScrollY) {
                updateBannerAlpha();
            }

            @Override
            public void onTranslucentChanged(int alpha) {
                updateTopBarAlpha(alpha);
            }
        });
    }

    private void loadMofangInfo() {
        // Shows the page's placeholder while the request is in flight; onSuccess hides it.
        showDefView(BaseDefView.mofangDetail);
        HashMap<String, Object> params = new HashMap<>();
        params.put("domain", mofangId);
        MscHttp.postMap(activity, "mofang_getMofangInfo", params, new MscHttpCallBack() {
            @Override
            public void onSuccess(String res) {
                hideDefView();
                // A null parse result is sent to onFailure with code -11, which shows the reload
                // control like any other failure.
                info = JSON.parseObject(res, MofangInfoModle.class);
                if (info == null) {
                    onFailure("info is null", -11);
                    return;
                }
                // Replaces the launch id with the server's mfid, so favorites, sharing and the
                // finish() result all use the server's id.
                mofangId = info.mfid;
                HistoryActivity.saveMofangInfoHistory(info);
                bindHeader();
                addContentSections(res);//显示收集内容
            }

            @Override
            public void onFailure(String msg, int code) {
                // Reload runs the whole request again, including the placeholder.
                showReload(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadMofangInfo();
                    }
                });
            }
        });
    }

    /**
     * Builds the toggle shown under a folded list: right-aligned, 20 dp top margin, 16 dp right
     * margin, grey 14sp text, starting in the collapsed label with the open/close icon. The caller
     * adds it to contentLayout after the list.
     */
    private TextView createMoreView() {
        final TextView moreView = new TextView(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = MscTools.dip2px(activity, 20);
        layoutParams.rightMargin = MscTools.dip2px(activity, 16);
        layoutParams.gravity = Gravity.RIGHT;
        moreView.setLayoutParams(layoutParams);
        moreView.setTextSize(14);
        moreView.setTextColor(0xff777777);
        moreView.setText("查看更多");
        setOpenCloseIcon(activity, moreView);
        return moreView;
    }

    /**
     * 滚动时调整顶部图标的透明度
     */
    private void updateBannerAlpha() {
        if (!ready) return;
        // The scroll view maps the current position between translucentHeight and translucentEnd
        // to 0-255, and the icons fade in the opposite direction. Example: alpha 51 gives
        // (255-51)/255 = 0.8, and at 255 the white icons are hidden.
        int alpha = scrollView.getTranslucentAlpha(translucentHeight, translucentEnd);
        if (alpha == lastAlpha) return;

        // Switches back to the white icon set once updateTopBarAlpha has switched to gray.
        if (!topLight) {
            topLight = true;
            backIcon.setImageResource(R.drawable.alivc_iv_back);
            favIcon.setImageResource(favButton.isSelected() ? R.drawable.banner_fav_icon_red : R.drawable.banner_fav_icon_white);
            shareIcon.setImageResource(R.drawable.share_icon_white);
            favNum.setTextColor(0xffffffff);
        }

        backIcon.setAlpha(alpha == 255 ? 0 : ((255 - alpha) / 255f));
        favIcon.setAlpha(alpha == 255 ? 0 : ((255 - alpha) / 255f));
        favNum.setAlpha(alpha == 255 ? 0 : ((255 - alpha) / 255f));
        shareIcon.setAlpha(alpha == 255 ? 0 : ((255 - alpha) / 255f));

        lastAlpha = alpha;
    }

    private void setTranslucentRange() {
        // translucentHeight is screenWidth minus 64 dp minus the status bar; the top image is
        // screenWidth tall (see bindHeader). Example: screenWidth 1080, 3x density (64 dp = 192,
        // 30 dp = 90), status bar 72: translucentHeight 816, translucentEnd 906, scroll view range
        // 906 to 996.
        int end = translucentHeight = screenWidth - MscTools.dip2px(activity, 64) - getStatusBarHeight();
        end = translucentEnd = end + MscTools.dip2px(activity, 30);
        scrollView.setTranslucentRange(end, end + MscTools.dip2px(activity, 30));
    }

    private void share() {
        // Does nothing until the info has loaded.
        if (info == null) return;
        // The dialog is built once and reused. Its path and quote action use the mofangId and info
        // present at the first share.
        if (shareDialog == null) {
            shareDialog = new ShareDialog();
            String xcxCanshu = "pages/mofang_info/mofang_info?domain=" + mofangId;
            shareDialog.setMiniProgramPath(xcxCanshu);
            String[] items = {"引用发帖"};
            int[] iconResIds = {R.drawable.share_quote_icon};
            shareDialog.setItems(items, iconResIds, index -> {
                // Index 0 is the single extra item; it opens a quoting post with this page's
                // subject, message and cover.
                if (index == 0) {
                    PaiUpLoadActivity.launchQuote(activity, "mofang", mofangId, info.subject, info.getMsg(), info.fcover);
                }
            });
        }
        shareDialog.show(activity, info.subject, null, info.fcover, info.shareurl);
    }

    private void bindHeader() {
        // The message view appears only when the message is non-empty; otherwise it keeps its
        // layout visibility.
        if (!StringUtil.isEmpty(info.getMsg())) {
            topMsg.setVisibility(View.VISIBLE);
            topMsg.setText(info.getMsg());
        }

        // The count is shown only when collnum parses to more than 0; an empty or non-numeric
        // value counts as 0 and leaves the label as it is.
        if (StringUtil.toInt(info.collnum, 0) > 0) {
            favNum.setText(StringUtil.formatCount(info.collnum));
        }
        // Favorite state comes from the local cache, not from the server response.
        favButton.setSelected(UserLocalCache.isMofangFav(mofangId));

        // Without a top image the bar stays light with gray icons, and the subject is padded down
        // by 64 dp plus the status bar so it clears the banner. ready stays false, so scrolling
        // never fades anything.
        if (StringUtil.isEmpty(info.tvpic)) {
            //返回的是空的
            banner.setBackgroundColor(0xfffafafa);
            topImage.setVisibility(View.GONE);
            topSubject.setVisibility(View.VISIBLE);
            topSubject.setPadding(0, MscTools.dip2px(activity, 64) + getStatusBarHeight(), 0, 0);
            topSubject.setText(info.subject);

            backIcon.setImageResource(R.drawable.back_icon_mini_gray);
            shareIcon.setImageResource(R.drawable.share_icon_gray_bottom);
            favNum.setTextColor(0xffcccccc);
            favIcon.setImageResource(favButton.isSelected() ? R.drawable.banner_fav_icon_red : R.drawable.banner_fav_icon_gray);
        } else {
            // Red when favorited; otherwise white while topLight is still true, which it is at
            // first.
            favIcon.setImageResource(favButton.isSelected() ? R.drawable.banner_fav_icon_red : topLight ? R.drawable.banner_fav_icon_white : R.drawable.banner_fav_icon_gray);

            ready = true;
            topImage.setVisibility(View.VISIBLE);
            topSubject.setVisibility(View.GONE);
            // Makes the image square, screenWidth on each side, which is the height
            // setTranslucentRange assumes.
            topImage.getLayoutParams().height = screenWidth;
            topImage.requestLayout();

            Glide.with(activity).load(info.tvpic).apply(ImageOptionsUtil.getSizeOptions(screenWidth, screenWidth)).into(topImage);
        }
    }

    /**
     * Appends a section's title (18sp bold) and message (16sp, 7 dp extra line spacing) to
     * contentLayout. Each is added only when non-empty, and both come before the section's list.
     */
    public void addKankanItem(final MofangKankanModle mofangKankanModle) {
        {/*title*/
            if (!StringUtil.isEmpty(mofangKankanModle.info.subject)) {
                TextView textView = new TextView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = MscTools.dip2px(activity, 16);
                layoutParams.leftMargin = MscTools.dip2px(activity, 16);
                layoutParams.rightMargin = MscTools.dip2px(activity, 16);
                layoutParams.bottomMargin = MscTools.dip2px(activity, 10);
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(18);
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setTextColor(0xff111111);
                textView.setText(mofangKankanModle.info.subject);

                contentLayout.addView(textView);
            }
        }
        {/*message*/
            if (!StringUtil.isEmpty(mofangKankanModle.info.message)) {
                TextView textView = new TextView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.leftMargin = MscTools.dip2px(activity, 16);
                layoutParams.rightMargin = MscTools.dip2px(activity, 16);
                layoutParams.bottomMargin = MscTools.dip2px(activity, 10);
                textView.setLayoutParams(layoutParams);
                textView.setTextSize(16);
                textView.setLineSpacing(MscTools.dip2px(activity, 7), 1f);
                textView.setTextColor(0xff111111);
                textView.setText(mofangKankanModle.info.message);

                contentLayout.addView(textView);
            }
        }
    }

    @Override
    public void finish() {
        // Sets a result only when favDelta is not zero. An add followed by a removal nets 0, so no
        // result is set.
        if (favDelta != 0) {
            Intent intent = new Intent();
            intent.putExtra("count", favDelta);
            intent.putExtra("id", mofangId);
            this.setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected boolean useImmersive() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3012 returns "zan_count", "count" and "id". With no data the counts are 0
        // and the id is null, and they are still passed to the adapters.
        if (resultCode == RESULT_OK) {
            if (requestCode == 3012) {
                int commentCount = 0;
                int zanCount = 0;
                String recipeId = null;
                if (data != null) {
                    zanCount = data.getIntExtra("zan_count", 0);
                    commentCount = data.getIntExtra("count", 0);
                    recipeId = data.getStringExtra("id");
                }
                updateRecipeCounts(recipeId, commentCount, zanCount);
            }
        }
        // Every OK result, whatever its request code, goes to each pai adapter; each adapter
        // decides whether it applies.
        if (paiAdapters != null && resultCode == RESULT_OK) {
            for (PaiListAdapter a : paiAdapters) {
                a.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.activity_mofangdetails_bottomshare://分享
                share();
                break;
            case R.id.activity_mofangdetails_bottomfav://收藏
                // When already favorited, removal waits for a confirmation dialog, and this branch
                // returns without adding.
                if (favButton.isSelected()) {
                    DialogUtil.showConfirmDialog(activity, "", "确定取消收藏", "确定", "取消", new DialogUtil.OnDialogClickListener() {
                        @Override
                        public void onClick() {
                            FavUtil.removeMofangFav(activity, mofangId, new ResultCallBack() {
                                @Override
                                public boolean onSuccess() {
                                    favDelta--;
                                    ToastUtil.show(activity, "已取消收藏");
                                    favButton.setSelected(false);
                                    // Chooses white only when an image header exists and the white
                                    // icon set is showing; otherwise gray.
                                    favIcon.setImageResource(ready && topLight ? R.drawable.banner_fav_icon_white : R.drawable.banner_fav_icon_gray);
                                    int favCnt = StringUtil.toInt(info.collnum, 0);
                                    // The count never drops below 0. Example: "1" becomes "0", and
                                    // the label is cleared.
                                    info.collnum = favCnt <= 0 ? "0" : String.valueOf(favCnt - 1);
                                    if (StringUtil.toInt(info.collnum, 0) > 0) {
                                        favNum.setText(StringUtil.formatCount(info.collnum));
                                    } else {
                                        favNum.setText("");
                                    }
                                    return super.onSuccess();
                                }
                            });
                        }
                    }, null, null);
                    return;
                }
                // Adding needs no confirmation; the UI changes only after the server call
                // succeeds.
                FavUtil.addMofangFav(activity, mofangId, new ResultCallBack() {
                    @Override
                    public boolean onSuccess() {
                        favDelta++;
                        ToastUtil.show(activity, "已收藏");
                        favButton.setSelected(true);
                        favIcon.setImageResource(R.drawable.banner_fav_icon_red);
                        int favCnt = StringUtil.toInt(info.collnum, 0);
                        // An empty, zero or non-numeric count becomes "1"; any other count goes up
                        // by one, e.g. "12" becomes "13".
                        info.collnum = favCnt <= 0 ? "1" : String.valueOf(favCnt + 1);
                        if (StringUtil.toInt(info.collnum, 0) > 0) {
                            favNum.setText(StringUtil.formatCount(info.collnum));
                        } else {
                            favNum.setText("");
                        }
                        return super.onSuccess();
                    }
                });
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The id is read before the views are built; initViews must run before loadMofangInfo,
        // because the request callbacks write into those views.
        mofangId = getIntent().getStringExtra("id");
        setContentView(R.layout.activity_mofangdetails);
        initViews();
        loadMofangInfo();
    }
}
