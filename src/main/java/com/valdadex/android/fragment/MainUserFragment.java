/*
 * Runs the user's profile tab. The tab has a header with the avatar, counts and sign-in label, a
 * collapsing app bar whose banner fades with scroll, and a three-page ViewPager of the user's
 * recipes, notes and collections. refreshPage is the central repaint. onViewReady, login/logout
 * and other EventBus messages, and a successful loadUserInfo all call it to switch between the
 * logged-in layout and the login prompt and to redraw from UserSession. Each list page is a
 * RecyclerViewEx whose refresh and load-more callbacks call a loader with a page index, where 1
 * replaces the data and any other index appends. The needLoad flags and the requestParams map are
 * shared by those loaders, and bindViews must run before refreshPage because refreshPage uses the
 * views it binds.
 */
package com.valdadex.android.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.DraftActivity;
import com.valdadex.android.activity.DutyListActivity;
import com.valdadex.android.activity.LoginActivityWithVerificationCode;
import com.valdadex.android.activity.RecipeDetailCreateMenuActivity;
import com.valdadex.android.activity.SearchMyRecipeActivity;
import com.valdadex.android.activity.SettingActivity;
import com.valdadex.android.activity.UserFansListActivity;
import com.valdadex.android.activity.UserFavListActivity;
import com.valdadex.android.activity.UserManagerActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.adapter.MenuListUserFavAdapter;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.PaiTipListModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.util.ActionCallback2;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MobLoginUtil;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.BubbleLayout;
import com.valdadex.android.view.RecyclerViewEx;
import com.valdadex.android.view.UserAvatarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Overrides the onViewReady and getLayoutId hooks of MscBaseFragment. The fields fragment,
 * screenWidth and screenHeight are not declared here, so they come from that base class.
 */
public class MainUserFragment extends MscBaseFragment {
    private View         bannerFrame;
    private View         shareButton;
    private TextView     levelText;
    private TextView     signatureText;
    private SlidingTabLayout bannerTabLayout, tabLayout;
    private View             tabParent;
    private TextView         signText;
    private ViewPager        viewPager;
    private TextView         recipeCountText;
    private AppBarLayout     appBarLayout;
    private TextView         paiCountText;
    private TextView         userNameText;
    private TextView         bannerNameText;
    private UserAvatarView   avatarView;
    private TextView         followedText;
    private TextView         followingText;
    private TextView         totalText;
    private View             tabLine;
    private TextView         recipeSortText;
    private TextView         paiSortText;
    private RecipeListSmallPicAdapter recipeAdapter;
    private PaiListAdapter            paiAdapter;
    private MenuListUserFavAdapter    favAdapter;
    /**
     * Holds one flag per pager page, in the order 0 recipes, 1 notes, 2 collections. True means
     * the next load of that page shows the progress dialog, and selecting that page forces a
     * refresh. A successful load clears the flag and a failed one leaves it set. A sort toggle
     * sets the flag for its own page, and a rebuild in refreshPage sets all three.
     */
    private boolean[]                        needLoad     = new boolean[]{true, true, true};
    /**
     * Shared by loadCollectList, loadPaiList, loadRecipeList, loadUserInfo and loadFavPics. Each
     * of them clears the map before filling it, so no parameter from the previous request is
     * carried over. refreshUserInfoAfterSign builds its own map instead.
     */
    private HashMap<String, Object>          requestParams = new HashMap<>();
    private SmartRefreshLayout               refreshLayout;
    private FrameLayout                      emptyTopLayout;
    private FrameLayout                      emptyBottomLayout;
    private RecyclerViewEx                   recipeListView;
    private RecyclerViewEx                   paiListView;
    private RecyclerViewEx                   favListView;
    /**
     * Holds the current banner background alpha, from 0 to 255. The app bar listener repaints only
     * when getTitleAlpha returns a different value, and the logged-out branch of refreshPage
     * resets it to fully opaque.
     */
    private int                              titleAlpha      = 0xFF;
    /**
     * Holds the pixel distance over which the banner fades. It stays 0 until getTitleAlpha first
     * converts 40dp, because that conversion needs the activity.
     */
    private int                              scrollThreshold = 0;
    private ShareDialog                      shareHelper;
    /**
     * Holds the bubble prompt per page index. refreshPage fills indexes 0 and 1, and an empty
     * string means no bubble is shown for that page.
     */
    private String[] bubbleTexts = new String[]{"", "", ""};
    /**
     * Holds either "new" or "hot". It is sent as the show parameter of the recipe request and
     * flipped by a tap on the sort label; paiSort below works the same way for notes.
     */
    private String recipeSort;
    private String paiSort;
    private View   recipeHeaderParent;
    private View   recipeDraftParent;
    private TextView recipeDraftCount;
    private TextView recipeReturnTip;
    private TextView pendingTip;
    private View   paiHeaderParent;
    private View   paiDraftParent;
    private TextView paiDraftCount;
    /**
     * Holds the three list views in page order. TabPagerAdapter, refreshPage and onPageSelected
     * all index into it, so the order must match the tab titles and the needLoad slots.
     */
    private ArrayList<RecyclerViewEx> listViews = new ArrayList<>();
    private RelativeLayout     goodsRoot;
    private TextView           loginSubject;
    private List<PaiTipListModle> tipList;
    private List<HashMap>         noteList;
    private ImageView goodsImage1;
    private ImageView goodsImage2;
    private ImageView goodsImage3;
    private ImageView goodsImage4;
    private int goodsImageSize;
    private TextView goodsSubject1;
    private TextView goodsTipName1;
    private TextView goodsSubject2;
    private TextView goodsTipName2;
    private TextView goodsSubject3;
    private TextView goodsTipName3;
    private TextView goodsSubject4;
    private TextView goodsTipName4;
    private View     goodsParent;
    private View     goodsItem1;
    private View     goodsItem2;
    private View     goodsItem3;
    private View     goodsItem4;
    /**
     * Holds the spare vertical pixels of the logged-out layout. It is computed on the first
     * logged-out refresh, and once it is nonzero the login margins are not computed again.
     */
    private int freeSpace    = 0;
    /**
     * Set after the favourites thumbnails have been shown, which makes loadFavPics skip further
     * requests. The logout branch of refreshPage clears it together with the images.
     */
    private        boolean  loadFlag = false;
    private ImageView favImage1;
    private ImageView favImage2;
    private ImageView favImage3;
    private int       favItemSize;
    private TextView  favNumber;
    private BubbleLayout bottomBubble;
    private TextView bubbleText;
    private View               userInfoParent;
    private TextView           dutyNumber;
    private View               loginLayout;
    private View               mobLoginLayout;
    private TextView           phoneLoginButton;
    /**
     * Bound to the looper of the thread that creates the fragment. onResume posts message 0x1 to
     * it with a 500 ms delay. That message reloads user info from the server and immediately
     * repaints the draft rows and favourites count from the cache.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0x1) {
                loadUserInfo();
                refreshUserInfo(false);
            }
        }
    };

    /**
     * 根据 AppBarLayout 的偏移量计算标题栏透明度
     */
    private int getTitleAlpha(float alpha) {
        // This is a lazy one-time computation: once scrollThreshold is positive it is reused for
        // every later offset.
        if (scrollThreshold <= 0) {
            scrollThreshold = MscTools.dpToPx(getActivity(), 40.0F);
        }

        // The offset is negative as the bar collapses, so its absolute value is the distance
        // already scrolled. For example, with totalRange 600 and a threshold of 120: an offset of
        // -300 leaves 300, which returns 255; -540 leaves 60, which returns 127; -600 or beyond
        // returns 0. The banner therefore stays opaque until only one threshold of range remains,
        // and then fades linearly.
        float totalRange = appBarLayout.getTotalScrollRange();
        alpha = Math.abs(alpha);
        if (totalRange <= alpha) return 0;
        float sub = totalRange - alpha;
        if (sub >= scrollThreshold) return 255;
        return (int) (sub / scrollThreshold * 255);
    }

    /**
     * pageIndex 为 1 表示刷新
     */
    private void loadCollectList(final int pageIndex) {
        // The dialog appears only while needLoad[2] is set, so paging after a successful first
        // load stays silent.
        if (needLoad[2]) showProgress();
        requestParams.clear();
        requestParams.put("pageindex", pageIndex);
        // The collections page is the only list here that sends an explicit page size, fixed at
        // 20.
        requestParams.put("pagesize", 20);
        MscHttp.request(getActivity(), "collect_getUserCollectList", requestParams, new ResponseCallback() {

            @Override
            public void onFailure(String response, int resultCode) {
                if (needLoad[2]) {
                    hideProgress();
                }
                // A page-1 request can come from the outer pull-to-refresh, so that indicator is
                // finished for page 1 on both success and failure. needLoad stays set after a
                // failure, so the next attempt shows the dialog again.
                if (pageIndex == 1) refreshLayout.finishRefresh();
                favListView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                if (needLoad[2]) {
                    needLoad[2] = false;
                    hideProgress();
                }
                // A null parse result becomes an empty list. That keeps the adapter calls and the
                // isEmpty check below from receiving null.
                List<MenuListModle> menuList = com.alibaba.fastjson.JSON.parseArray(response, MenuListModle.class);
                if (menuList == null) menuList = new ArrayList<>();

                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                    favAdapter.replaceData(menuList);
                } else {
                    favAdapter.addData(menuList);
                }
                // The second argument is true when this page came back empty, which is the only
                // end-of-data signal passed to the list view.
                favListView.finishRefreshAndLoad(true, menuList.isEmpty());
            }
        });
    }

    /**
     * Colours one option of the fixed label. Characters 0 and 1 are the first option; characters 5
     * and 6 are the option after the " · " separator, reached by index 5 with end 7. Any query
     * other than "hot" highlights the first option.
     */
    private void setSortLabel(String query, TextView textView) {
        int index = 0;
        if (query.equals("hot")) index = 5;
        SpannableString str = new SpannableString("最新 · 最热");
        ForegroundColorSpan span = new ForegroundColorSpan(0xffff8d8d);
        str.setSpan(span, index, index + 2, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        textView.setText(str);
    }

    /**
     * Shows leftText followed by rigthText, with only the right part coloured. refreshPage and
     * refreshUserInfoAfterSign later cut this label at its first '+', so the right part must carry
     * that '+', as getLuckDrawText's result does.
     */
    private void setSignLabel(final String leftText, final String rigthText) {
        SpannableString str = new SpannableString(leftText + rigthText);
        ForegroundColorSpan span = new ForegroundColorSpan(0xffff6767);
        str.setSpan(span, leftText.length(), str.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        signText.setText(str);
    }

    /**
     * Repaints the favourites count and the two draft rows from UserLocalCache and the cached user
     * info, without any network request. It is called from refreshPage and from the handler
     * message.
     */
    private void refreshUserInfo(boolean needRequestNet) {
        if (UserSession.isLoggedIn()) {
            favNumber.setText("共" + UserLocalCache.getRecipeUserFavCount() + "篇菜谱");

            long paiDraftCountLong = UserLocalCache.getPaiDraftCount();

            if (paiDraftCountLong > 0) {
                paiDraftParent.setVisibility(View.VISIBLE);
                paiDraftCount.setVisibility(View.VISIBLE);
                // Draft badges cap at 99, so a count of 150 is shown as "99".
                paiDraftCountLong = paiDraftCountLong > 99 ? 99 : paiDraftCountLong;
                paiDraftCount.setText("" + paiDraftCountLong);
            } else {
                paiDraftParent.setVisibility(View.GONE);
            }

            int recipeDraftCountInt = UserSession.getUserInfo().getRecipeDraftCount();
            if (recipeDraftCountInt > 0) {
                recipeDraftParent.setVisibility(View.VISIBLE);
                recipeDraftCount.setVisibility(View.VISIBLE);
                recipeDraftCountInt = recipeDraftCountInt > 99 ? 99 : recipeDraftCountInt;
                recipeDraftCount.setText("" + recipeDraftCountInt);

                // The returned and pending tips are updated only while the recipe draft row is
                // visible; when that row is hidden they keep their last state inside it.
                if (UserSession.getUserInfo().getReturnrecipecount() > 0) {
                    recipeReturnTip.setVisibility(View.VISIBLE);
                } else {
                    recipeReturnTip.setVisibility(View.GONE);
                }

                if (UserSession.getUserInfo().getPendingrecipecount() > 0) {
                    pendingTip.setVisibility(View.VISIBLE);
                } else {
                    pendingTip.setVisibility(View.GONE);
                }
            } else {
                recipeDraftParent.setVisibility(View.GONE);
            }
        } else {
            // When logged out, the count shows zero and both draft rows are hidden regardless of
            // what the local cache holds.
            favNumber.setText("共0篇菜谱");
            paiDraftParent.setVisibility(View.GONE);
            recipeDraftParent.setVisibility(View.GONE);
        }
    }

    /**
     * @param isLogout 是否是重新登录
     * @param minor    界面上次要内容刷新
     */
    public void refreshPage(boolean isLogout, boolean minor) {
        // Both requests start before the login check. When logged out, checkSignIn only resets the
        // label locally, while loadTaskNum still sends its request.
        loadTaskNum();
        checkSignIn(false);
        if (UserSession.isLoggedIn()) {
            if (isLogout) {
                // The goods block moves between two placeholder frames: above the content when
                // logged in, and below the login prompt when logged out. Emptying both frames
                // first ensures goodsRoot has no parent before addView.
                emptyBottomLayout.removeAllViews();
                emptyTopLayout.removeAllViews();
                emptyTopLayout.addView(goodsRoot);

                refreshLayout.setEnableRefresh(true);
                tabParent.setVisibility(View.VISIBLE);
                tabLine.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
                userInfoParent.setVisibility(View.VISIBLE);
                loginLayout.setVisibility(View.GONE);

                // Marks all three pages stale, so each shows the dialog on its first load and is
                // force-refreshed when selected.
                needLoad[0] = true;
                needLoad[1] = true;
                needLoad[2] = true;
                loadFavPics();
                // Opens the first page that has content, checking recipes, then notes, then
                // collections. If all three counts are zero, no page is selected or refreshed
                // here.
                if (UserSession.getUserInfo().recipecount > 0) {
                    viewPager.setCurrentItem(0);
                    listViews.get(0).forceRefresh();
                } else if (UserSession.getUserInfo().paicount > 0) {
                    viewPager.setCurrentItem(1);
                    listViews.get(1).forceRefresh();
                } else if (UserSession.getUserInfo().collectcount > 0) {
                    viewPager.setCurrentItem(2);
                    listViews.get(2).forceRefresh();
                }
            }

            // Avatar, names and signature repaint only on a rebuild or a minor refresh. The level
            // and counters below repaint on every logged-in call.
            if (isLogout || minor) {
                avatarView.setAvatar(fragment, UserSession.getUserInfo().avatar, UserSession.getUid());
                userNameText.setText(UserSession.getUsername());
                bannerNameText.setText(UserSession.getUsername());
                avatarView.setBackgroundColor(0);
                signatureText.setText(UserSession.getUserInfo().getPlug_sign());
            }

            levelText.setText("Lv." + UserSession.getUserInfo().lv);
            followedText.setText(StringUtils.formatCount(UserSession.getUserInfo().followedcount, 2, "0"));
            followingText.setText(StringUtils.formatCount(UserSession.getUserInfo().followingcount, 2, "0"));
            totalText.setText(StringUtils.formatCount(UserSession.getUserInfo().usertotal, 2, "0"));

            // With zero recipes the count header is hidden and the first-post prompt is queued for
            // page 0. Clearing the text otherwise lets updateBubble hide the bubble once content
            // exists; notes do the same for page 1.
            if (UserSession.getUserInfo().getRecipecount() == 0) {
                recipeHeaderParent.setVisibility(View.GONE);
                bubbleTexts[0] = "发布你的第一篇菜谱";
            } else {
                bubbleTexts[0] = "";
                recipeHeaderParent.setVisibility(View.VISIBLE);
                recipeCountText.setText("共发布" + UserSession.getUserInfo().recipecount + "篇菜谱");
            }

            if (UserSession.getUserInfo().getPaicount() == 0) {
                paiHeaderParent.setVisibility(View.GONE);
                bubbleTexts[1] = "发布你的第一篇笔记";
            } else {
                bubbleTexts[1] = "";
                paiHeaderParent.setVisibility(View.VISIBLE);
                paiCountText.setText("共发布" + UserSession.getUserInfo().paicount + "篇笔记");
            }
            // Keeps the status wording before the first '+' as checkSignIn last set it, and
            // replaces only the bonus suffix with the current value.
            final String signStr = signText.getText().toString();
            setSignLabel(signStr.substring(0, signStr.indexOf('+')), getLuckDrawText());
            updateBubble();

            refreshUserInfo(false);

        } else {

            emptyBottomLayout.removeAllViews();
            emptyTopLayout.removeAllViews();
            emptyBottomLayout.addView(goodsRoot);
            // freeSpace is 0 only until the first measurement, so this block normally runs once
            // for the life of the fragment.
            if (freeSpace == 0) {
                // measure(0, 0) passes unspecified specs, which gives each view its natural height
                // even before it has been laid out.
                goodsRoot.measure(0, 0);
                loginSubject.measure(0, 0);
                phoneLoginButton.measure(0, 0);
                mobLoginLayout.measure(0, 0);

                int rootHeight = goodsRoot.getMeasuredHeight();
                int subjectHeight = loginSubject.getMeasuredHeight();
                int phoneButtonHeight = phoneLoginButton.getMeasuredHeight();
                int mobButtonHeight = mobLoginLayout.getMeasuredHeight();

                int allHeight = rootHeight + subjectHeight + phoneButtonHeight + mobButtonHeight;
                // The spare space is the screen height minus a fixed 220dp allowance and minus the
                // four measured heights.
                freeSpace = screenHeight - MscTools.dpToPx(getActivity(), 220.0F) - allHeight;
                // Splits the spare space 30/70 between the two top margins. For example, with
                // freeSpace 400 px and a 10dp spacing of 30 px, the headline margin is 90 + 120 =
                // 210 and the phone button margin is 150 + 400 - 120 = 430. A spare space of 20 px
                // or less leaves both margins as laid out.
                if (freeSpace > 20) {
                    int singleSpacing = MscTools.dpToPx(getActivity(), 10.0F);

                    LinearLayout.LayoutParams subjectLp = (LinearLayout.LayoutParams) loginSubject.getLayoutParams();
                    subjectLp.topMargin = (int) (singleSpacing * 3 + freeSpace * 0.3);
                    loginSubject.setLayoutParams(subjectLp);

                    LinearLayout.LayoutParams phoneButtonLp = (LinearLayout.LayoutParams) phoneLoginButton.getLayoutParams();
                    phoneButtonLp.topMargin = (int) (singleSpacing * 5 + freeSpace - freeSpace * 0.3);
                    phoneLoginButton.setLayoutParams(phoneButtonLp);
                }
            }

            // Pull-to-refresh is off while logged out; the rebuild branch turns it back on after
            // login.
            refreshLayout.setEnableRefresh(false);

            bubbleTexts[0] = "";
            bubbleTexts[1] = "";

            // Clearing loadFlag lets loadFavPics fetch thumbnails again after the next login.
            loadFlag = false;
            favImage1.setImageBitmap(null);
            favImage2.setImageBitmap(null);
            favImage3.setImageBitmap(null);
            avatarView.clearImage();
            userNameText.setText("");
            bannerNameText.setText("");
            signatureText.setText("");

            levelText.setText("Lv.0");
            followedText.setText("0");
            followingText.setText("0");
            totalText.setText("0");

            refreshUserInfo(false);
            recipeAdapter.setNewData(null);
            paiAdapter.setNewData(null);
            favAdapter.setNewData(null);

            userInfoParent.setVisibility(View.GONE);
            tabParent.setVisibility(View.GONE);
            tabLine.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            bottomBubble.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);

            // The app bar listener returns early while logged out, so this fixed value keeps the
            // banner opaque and clickable until the user logs in.
            titleAlpha = 0xFF;
            bannerFrame.setClickable(true);
            bannerFrame.setBackgroundColor(ColorUtils.setAlphaComponent(0xfffafafa, titleAlpha));
        }
    }

    /**
     * pageIndex 为 1 表示刷新
     */
    private void loadPaiList(final int pageIndex) {
        // Follows the same flow as loadCollectList, but for the notes page (needLoad[1]). It sends
        // the current paiSort as show and the session uid, and no page size.
        if (needLoad[1]) showProgress();
        requestParams.clear();
        requestParams.put("pageindex", pageIndex);
        requestParams.put("show", paiSort);
        requestParams.put("uid", UserSession.getUid());
        MscHttp.request(getActivity(), "user_getUserPaiList", requestParams, new ResponseCallback() {

            @Override
            public void onFailure(String response, int resultCode) {
                if (needLoad[1]) {
                    hideProgress();
                }
                if (pageIndex == 1) refreshLayout.finishRefresh();
                paiListView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                if (needLoad[1]) {
                    needLoad[1] = false;
                    hideProgress();
                }
                List<PaiListModle> paiList = com.alibaba.fastjson.JSON.parseArray(response, PaiListModle.class);
                if (paiList == null) paiList = new ArrayList<>();

                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                    paiAdapter.replaceData(paiList);
                } else {
                    paiAdapter.addData(paiList);
                }
                paiListView.finishRefreshAndLoad(true, paiList.isEmpty());
            }
        });
    }

    /**
     * isLuckDraw is true only from event 10014. In that case a change in sign status also fetches
     * fresh user info, so the bonus suffix follows the server.
     */
    private void checkSignIn(final boolean isLuckDraw) {
        if (!UserSession.isLoggedIn()) {
            setSignLabel("今日待签到", "+2");
        } else {
            final String signStr = signText.getText().toString();
            // Once the label shows the already-signed wording, no request is made. Only the
            // logged-out branch above or a later response resets that wording.
            if (signStr.startsWith("明日")) return;
            MscHttp.request(getActivity(), "user_getUserIsSign", null, new ResponseCallback() {

                @Override
                public void onSuccess(String response) {
                    if (response == null) return;
                    final String oldText = signText.getText().toString();
                    // A response of "1" selects the already-signed wording and any other non-null
                    // value selects the pending wording. The old and new label texts are compared
                    // to detect a change.
                    setSignLabel(response.equals("1") ? "明日再来" : "今日待签到", getLuckDrawText());
                    final String newText = signText.getText().toString();
                    // Continues only when this is the event-driven check and the label text
                    // actually changed.
                    if (!isLuckDraw || oldText.equals(newText)) return;
                    // 签到状态变化后刷新个人信息
                    refreshUserInfoAfterSign();
                }

                @Override
                public void onFailure(String response, int resultCode) {}
            });
        }
    }

    /**
     * pageIndex 为 1 表示刷新
     */
    private void loadRecipeList(final int pageIndex) {
        // Follows the same flow as the other loaders, using needLoad[0]. It sends a fixed type of
        // 1, the current recipeSort as show, and the session uid.
        if (needLoad[0]) showProgress();
        requestParams.clear();
        requestParams.put("type", 1);
        requestParams.put("pageindex", pageIndex);
        requestParams.put("show", recipeSort);
        requestParams.put("uid", UserSession.getUid());
        MscHttp.request(getActivity(), "user_getUserRecipe", requestParams, new ResponseCallback() {

            @Override
            public void onFailure(String response, int resultCode) {
                if (needLoad[0]) {
                    hideProgress();
                }
                if (pageIndex == 1) refreshLayout.finishRefresh();
                recipeListView.finishRefreshAndLoad(false, false);
            }

            @Override
            public void onSuccess(String response) {
                if (needLoad[0]) {
                    needLoad[0] = false;
                    hideProgress();
                }
                List<RecipeListModle> recipeList = com.alibaba.fastjson.JSON.parseArray(response, RecipeListModle.class);
                if (recipeList == null) recipeList = new ArrayList<>();

                if (pageIndex == 1) {
                    refreshLayout.finishRefresh();
                    recipeAdapter.replaceData(recipeList);
                } else {
                    recipeAdapter.addData(recipeList);
                }
                recipeListView.finishRefreshAndLoad(true, recipeList.isEmpty());
            }
        });
    }

    /**
     * Must run after initPager has created the three adapters, because it attaches headers to
     * them. It also sets the draft, sort and favourites fields that refreshPage and
     * refreshUserInfo use later.
     */
    private void initHeaderViews() {
        View header1 = getActivity().getLayoutInflater().inflate(R.layout.header_user_sort_title, null);
        recipeAdapter.addHeaderView(header1);
        // The first header holds both the draft row and the sort row. refreshPage hides only the
        // sort row when the user has no recipes, so the draft row can still show.
        recipeDraftParent = header1.findViewById(R.id.header_userfragment_list_parent);
        TextView title = (TextView) recipeDraftParent.findViewById(R.id.header_userfragment_list_text);
        recipeDraftCount = (TextView) recipeDraftParent.findViewById(R.id.header_userfragment_list_num);
        recipeReturnTip = (TextView) recipeDraftParent.findViewById(R.id.header_userfragment_list_tip);
        pendingTip = (TextView) recipeDraftParent.findViewById(R.id.header_userfragment_list_tip02);
        title.setText("菜谱草稿箱");
        TapOnlyTouchUtil.setTapOnlyTouchListener(recipeDraftParent);
        recipeDraftParent.setOnClickListener(view -> {
            DraftActivity.start(getActivity(), 0);
        });

        recipeHeaderParent = header1.findViewById(R.id.header_user_sort_title_parent);
        recipeCountText = header1.findViewById(R.id.header_user_sort_title_subject);
        recipeSortText = header1.findViewById(R.id.header_user_sort_title_sorttext);
        recipeCountText.setText("共发布0篇菜谱");
        recipeSort = "new";
        setSortLabel(recipeSort, recipeSortText);
        TapOnlyTouchUtil.setTapOnlyTouchListener(recipeSortText);
        // Toggling the sort marks the page stale and forces a page-1 reload with the new show
        // value, replacing the current list.
        recipeSortText.setOnClickListener(arg0 -> {
            needLoad[0] = true;
            if (recipeSort.equals("new")) recipeSort = "hot";
            else recipeSort = "new";
            setSortLabel(recipeSort, recipeSortText);
            recipeListView.forceRefresh();
        });

        View header2 = getActivity().getLayoutInflater().inflate(R.layout.header_user_sort_title, null);
        paiAdapter.addHeaderView(header2);
        paiDraftParent = header2.findViewById(R.id.header_userfragment_list_parent);
        title = (TextView) paiDraftParent.findViewById(R.id.header_userfragment_list_text);
        paiDraftCount = (TextView) paiDraftParent.findViewById(R.id.header_userfragment_list_num);
        title.setText("笔记草稿箱");
        TapOnlyTouchUtil.setTapOnlyTouchListener(paiDraftParent);
        paiDraftParent.setOnClickListener(view -> DraftActivity.start(getActivity(), 1));

        paiHeaderParent = header2.findViewById(R.id.header_user_sort_title_parent);
        paiCountText = header2.findViewById(R.id.header_user_sort_title_subject);
        paiSortText = header2.findViewById(R.id.header_user_sort_title_sorttext);
        paiCountText.setText("共发布0篇笔记");
        paiSort = "new";
        setSortLabel(paiSort, paiSortText);
        TapOnlyTouchUtil.setTapOnlyTouchListener(paiSortText);
        paiSortText.setOnClickListener(arg0 -> {
            needLoad[1] = true;
            if (paiSort.equals("new")) paiSort = "hot";
            else paiSort = "new";
            setSortLabel(paiSort, paiSortText);
            paiListView.forceRefresh();
        });

        // The collections page gets two headers, added later in this order: a create-menu row,
        // then the favourites thumbnail card.
        View header3 = getActivity().getLayoutInflater().inflate(R.layout.header_userfragment_list, null);
        title = (TextView) header3.findViewById(R.id.header_userfragment_list_text);
        title.setText("新建菜单");
        TapOnlyTouchUtil.setTapOnlyTouchListener(header3);
        header3.setOnClickListener(view -> RecipeDetailCreateMenuActivity.startForResult(getActivity(), "", "", true));

        View header4 = getActivity().getLayoutInflater().inflate(R.layout.item_menulist_userfav, null);
        favImage1 = (ImageView) header4.findViewById(R.id.item_menulist_userfav_img01);
        favImage2 = (ImageView) header4.findViewById(R.id.item_menulist_userfav_img02);
        favImage3 = (ImageView) header4.findViewById(R.id.item_menulist_userfav_img03);
        // Three square thumbnails share the width left after 42dp. For example, a 1080 px wide
        // screen at 3x density gives (1080 - 126) / 3 = 318 px each. The same size is passed to
        // the image loader in loadFavPics.
        favItemSize = (screenWidth - MscTools.dpToPx(getActivity(), 42.0F)) / 3;
        favImage1.getLayoutParams().height = favItemSize;
        favImage1.getLayoutParams().width = favItemSize;
        favImage1.requestLayout();
        favImage2.getLayoutParams().height = favItemSize;
        favImage2.getLayoutParams().width = favItemSize;
        favImage2.requestLayout();
        favImage3.getLayoutParams().height = favItemSize;
        favImage3.getLayoutParams().width = favItemSize;
        favImage3.requestLayout();
        favNumber = (TextView) header4.findViewById(R.id.item_menulist_userfav_number);
        TextView favTitle = (TextView) header4.findViewById(R.id.item_menulist_userfav_title);
        View favTitle1 = header4.findViewById(R.id.item_menulist_userfav_fav);
        favTitle1.setVisibility(View.GONE);
        favTitle.setText("我收藏的菜谱、笔记、专题、菜单…");
        TapOnlyTouchUtil.setTapOnlyTouchListener(header4);
        header4.setOnClickListener(view -> {
            UserFavListActivity.start(getActivity(), UserSession.getUid(), 0);
        });

        favAdapter.addHeaderView(header3);
        favAdapter.addHeaderView(header4);
        favListView.setEmptyView(null, null);
    }

    /**
     * Returns "+3" when the server gave no addluckdraw value, and otherwise "+" followed by that
     * value. Either way the result contains the '+' that later label splits rely on.
     */
    private String getLuckDrawText() {
        if (StringUtils.isEmpty(UserSession.getUserInfo().addluckdraw))
            return "+3";
        else
            return "+" + UserSession.getUserInfo().addluckdraw;
    }

    /**
     * Does nothing while logged out. On success it repaints through refreshPage without rebuilding
     * the layout.
     */
    private void loadUserInfo() {
        if (!UserSession.isLoggedIn()) return;
        requestParams.clear();
        requestParams.put("uid", UserSession.getUid());

        MscHttp.request(getActivity(), "user_getUserinfo", requestParams, new ResponseCallback() {
            @Override
            public void onFailure(String response, int resultCode) {
                // Result codes -1 and -2 show the message and log the session out; any other
                // failure is ignored.
                if (resultCode == -1 || resultCode == -2) {
                    ToastUtil.showToast(getActivity(), response);
                    UserSession.logout();
                }

            }

            @Override
            public void onSuccess(String response) {
                UserInfoModle userInfo = com.alibaba.fastjson.JSON.parseObject(response, UserInfoModle.class);
                // A null parse result, or isValid() returning false, leaves the cached user info
                // untouched.
                if (userInfo == null || !userInfo.isValid()) return;
                // A getPlug_rank of "-3" or a getPlug_del of "1" is routed through onFailure with
                // -2. It therefore shows a toast and logs out the same way a rejected request
                // does.
                if (userInfo.getPlug_rank().equals("-3"))
                    this.onFailure("账号被锁定", -2);
                else if (userInfo.getPlug_del().equals("1"))
                    this.onFailure("账号已注销", -2);
                else {
                    // The info must be saved before refreshPage, because refreshPage reads
                    // everything from UserSession. Passing false, false skips the rebuild and the
                    // avatar and name repaint.
                    UserSession.saveUserInfo(userInfo);
                    refreshPage(false, false);
                }
            }
        });
    }

    /**
     * Sets up the outer pull-to-refresh with load-more disabled. initPager turns off each list's
     * own refresh, so paging stays inside the lists and this header handles pull-down.
     */
    private void initRefresh() {
        refreshLayout.setHeaderHeight(50f);
        refreshLayout.setFooterHeight(40f);
        ClassicsHeader header = new ClassicsHeader(getActivity());
        header.setTextSizeTime(12f);
        header.setTextSizeTitle(14f);
        refreshLayout.setRefreshHeader(header);
        refreshLayout.setEnableLoadMore(false);
        // Reloads user info, then forces a page-1 reload of only the visible page. It clears that
        // list's no-more-data state first so load-more can resume after the refresh.
        refreshLayout.setOnRefreshListener((OnRefreshListener) layout -> {
            loadUserInfo();
            if (viewPager.getCurrentItem() == 0) {
                recipeListView.get_refreshLayout().setNoMoreData(false);
                recipeListView.forceRefresh();
            } else if (viewPager.getCurrentItem() == 1) {
                paiListView.get_refreshLayout().setNoMoreData(false);
                paiListView.forceRefresh();
            } else if (viewPager.getCurrentItem() == 2) {
                favListView.get_refreshLayout().setNoMoreData(false);
                favListView.forceRefresh();
            }
        });
    }

    /**
     * Builds the three list pages, their adapters and headers, then connects each list's refresh
     * and load-more to its loader. Finally it links both tab strips to the pager, so viewPager,
     * tabLayout and bannerTabLayout must already be bound.
     */
    private void initPager() {
        recipeListView = new RecyclerViewEx(getActivity());
        recipeListView.get_refreshLayout().setEnableRefresh(false);
        paiListView = new RecyclerViewEx(getActivity());
        paiListView.get_refreshLayout().setEnableRefresh(false);
        favListView = new RecyclerViewEx(getActivity());
        favListView.get_refreshLayout().setEnableRefresh(false);
        listViews.add(recipeListView);
        listViews.add(paiListView);
        listViews.add(favListView);
        recipeAdapter = new RecipeListSmallPicAdapter(fragment);
        recipeAdapter.setShowViewNum(true);
        paiAdapter = new PaiListAdapter(fragment);
        paiAdapter.disableAvatarClick();
        favAdapter = new MenuListUserFavAdapter(fragment);

        recipeListView.setAdapter(recipeAdapter);
        paiListView.setAdapter(paiAdapter);
        favListView.setAdapter(favAdapter);

        initHeaderViews();
        recipeListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {

            @Override
            public void loadMore(int targetPage) {
                loadRecipeList(targetPage);
            }

            @Override
            public void refresh(int targetPage) {
                loadRecipeList(targetPage);
            }
        });
        paiListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {

            @Override
            public void loadMore(int targetPage) {
                loadPaiList(targetPage);
            }

            @Override
            public void refresh(int targetPage) {
                loadPaiList(targetPage);
            }
        });
        favListView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {

            @Override
            public void loadMore(int targetPage) {
                loadCollectList(targetPage);
            }

            @Override
            public void refresh(int targetPage) {
                // A refresh of the collections page also retries the thumbnail card; loadFavPics
                // returns at once if the thumbnails are already loaded.
                loadCollectList(targetPage);
                loadFavPics();
            }
        });

        // With three pages, a limit of 3 keeps every page attached, so switching tabs never
        // destroys a list or its scroll position.
        viewPager.setOffscreenPageLimit(3);
        TabPagerAdapter pagerAdapter = new TabPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        // Both tab strips drive the same pager with the same three titles, so selecting a tab in
        // either one moves the other.
        tabLayout.setViewPager(viewPager, new String[]{"菜谱", "笔记", "收藏"});
        bannerTabLayout.setViewPager(viewPager, new String[]{"菜谱", "笔记", "收藏"});
    }

    /**
     * Fills up to three thumbnails from photolist. A null result or an empty list leaves loadFlag
     * false, so a later refresh of the collections page tries again.
     */
    private void loadFavPics() {
        if (loadFlag) return;
        requestParams.clear();
        requestParams.put("uid", UserSession.getUid());
        MscHttp.request(getActivity(), "fav_getUserFavRecipePic", requestParams, new ResponseCallback() {

            @Override
            public void onFailure(String response, int resultCode) {
            }

            @Override
            public void onSuccess(String response) {
                MenuListModle menuList = com.alibaba.fastjson.JSON.parseObject(response, MenuListModle.class);
                if (menuList == null) {
                    return;
                }
                if (menuList.photolist == null || menuList.photolist.isEmpty()) return;

                loadFlag = true;
                // The first image goes through the activity-based loader call and the rest through
                // the fragment-based one. The nested size checks handle lists of one or two
                // photos.
                ImageLoader.display(getActivity(), menuList.photolist.get(0), favImage1, favItemSize, favItemSize);
                if (menuList.photolist.size() > 1) {
                    ImageLoader.displayInFragmentWithSize(fragment, menuList.photolist.get(1), favImage2, favItemSize, favItemSize);
                    if (menuList.photolist.size() > 2) {
                        ImageLoader.displayInFragmentWithSize(fragment, menuList.photolist.get(2), favImage3, favItemSize, favItemSize);
                    }
                }

            }
        });
    }

    /**
     * Parses the response with a default of 0. Values above 0 show the task badge with that
     * number, and anything else hides it; failures leave the badge unchanged.
     */
    private void loadTaskNum() {
        MscHttp.request(getActivity(), "task_getUserTaskNum", null, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                int val = StringUtils.parseIntOrDefault(response, 0);
                if (val > 0) {
                    dutyNumber.setVisibility(View.VISIBLE);
                    dutyNumber.setText(String.valueOf(val));
                } else {
                    dutyNumber.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(String response, int resultCode) {
            }
        });
    }

    /**
     * Sends its own parameter map rather than the shared requestParams. On success it saves the
     * parsed info and repaints only the bonus suffix of the sign label.
     */
    private void refreshUserInfoAfterSign() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("uid", UserSession.getUid());
        MscHttp.request(getActivity(), "user_getUserinfo", map, new ResponseCallback() {

            @Override
            public void onFailure(String response, int resultCode) {
            }

            @Override
            public void onSuccess(String response) {
                UserInfoModle userInfo = com.alibaba.fastjson.JSON.parseObject(response, UserInfoModle.class);
                if (userInfo == null) {
                    // A null parse is routed to the empty onFailure, so neither the session nor
                    // the label changes.
                    onFailure("", -11);
                    return;
                }
                UserSession.saveUserInfo(userInfo);
                final String signStr = signText.getText().toString();
                setSignLabel(signStr.substring(0, signStr.indexOf('+')), getLuckDrawText());
            }
        });
    }

    /**
     * The dialog is built once and reused. The login/logout branch of onEvent sets it to null, so
     * the mini-program path is rebuilt with the new uid on the next share.
     */
    private void shareUserPage() {
        if (shareHelper == null) {
            shareHelper = new ShareDialog();
            shareHelper.setMiniProgramPath("pages/index/index?type=space&uid=" + UserSession.getUid());
        }
        shareHelper.show(getActivity(), UserSession.getUsername(), "在食谱乐园的个人主页", UserSession.getUserInfo().avatar, "https://m.foodsite.example/space/" + UserSession.getUid() + "/");
    }

    /**
     * The bubble shows only on pages 0 and 1. It also needs a non-empty text for that page and
     * must not have been dismissed for that page.
     */
    private void updateBubble() {
        int index = viewPager.getCurrentItem();
        if (index != 0 && index != 1) {
            bottomBubble.setVisibility(View.GONE);
            return;
        }
        // Reads the key hideBubble_recipe or hideBubble_pai, which updateBubbleHide writes when
        // the user dismisses the bubble.
        boolean bubbleHide = SharedPrefs.getPublicBoolean(getActivity(), "hideBubble_" + (index == 0 ? "recipe" : "pai"));
        if (bubbleHide) {
            bottomBubble.setVisibility(View.GONE);
        } else {
            // At this point the current item is 0 or 1, so it matches the two entries refreshPage
            // maintains.
            String text = bubbleTexts[viewPager.getCurrentItem()];
            if (StringUtils.isEmpty(text)) {
                bottomBubble.setVisibility(View.GONE);
            } else {
                bubbleText.setText(text);
                bottomBubble.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Chooses the login headline: the default text when there are no notes, the only note when
     * there is one, and a randomly indexed note when there are several. tipList must be non-null
     * here; setTipData and bindGoodsViews both check it before calling.
     */
    private void updateGoods() {
        if (noteList == null || noteList.isEmpty()) loginSubject.setText("人人都是美食家");
        else if (noteList.size() != 1) {
            int index = MscTools.randomInt(0, noteList.size() - 1);
            loginSubject.setText(noteList.get(index).get("note").toString());
        } else {
            loginSubject.setText(noteList.get(0).get("note").toString());
        }
        // The four goods slots fill only when there are at least four tips, and any extra tips are
        // ignored. With fewer than four, the whole block is hidden.
        if (tipList.size() >= 4) {
            goodsParent.setVisibility(View.VISIBLE);
            goodsSubject1.setText(tipList.get(0).subject);
            goodsSubject2.setText(tipList.get(1).subject);
            goodsSubject3.setText(tipList.get(2).subject);
            goodsSubject4.setText(tipList.get(3).subject);
            goodsTipName1.setText(tipList.get(0).tipname);
            goodsTipName2.setText(tipList.get(1).tipname);
            goodsTipName3.setText(tipList.get(2).tipname);
            goodsTipName4.setText(tipList.get(3).tipname);
            ImageLoader.displayInFragmentWithSize(fragment, tipList.get(0).pic, goodsImage1, goodsImageSize, goodsImageSize);
            ImageLoader.displayInFragmentWithSize(fragment, tipList.get(1).pic, goodsImage2, goodsImageSize, goodsImageSize);
            ImageLoader.displayInFragmentWithSize(fragment, tipList.get(2).pic, goodsImage3, goodsImageSize, goodsImageSize);
            ImageLoader.displayInFragmentWithSize(fragment, tipList.get(3).pic, goodsImage4, goodsImageSize, goodsImageSize);
            TapOnlyTouchUtil.setTapOnlyTouchListener(goodsItem1);
            TapOnlyTouchUtil.setTapOnlyTouchListener(goodsItem2);
            TapOnlyTouchUtil.setTapOnlyTouchListener(goodsItem3);
            TapOnlyTouchUtil.setTapOnlyTouchListener(goodsItem4);
            // These listeners read tipList when tapped, so a later setTipData changes the page
            // each slot opens without rebinding.
            goodsItem1.setOnClickListener(view -> WebActivity.openPage(getActivity(), tipList.get(0).description));
            goodsItem2.setOnClickListener(view -> WebActivity.openPage(getActivity(), tipList.get(1).description));
            goodsItem3.setOnClickListener(view -> WebActivity.openPage(getActivity(), tipList.get(2).description));
            goodsItem4.setOnClickListener(view -> WebActivity.openPage(getActivity(), tipList.get(3).description));
        } else {
            goodsParent.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the four goods slots and the login headline. updateGoods and refreshPage rely on these
     * fields.
     */
    private void bindGoodsViews(View view) {
        goodsImage1 = (ImageView) view.findViewById(R.id.fragment_mainuser_goods01_image);
        goodsImage2 = (ImageView) view.findViewById(R.id.fragment_mainuser_goods02_image);
        goodsImage3 = (ImageView) view.findViewById(R.id.fragment_mainuser_goods03_image);
        goodsImage4 = (ImageView) view.findViewById(R.id.fragment_mainuser_goods04_image);
        // Sets only the image heights, to a quarter of the width left after 67dp. For example, a
        // 1080 px screen at 3x density gives (1080 - 201) / 4 = 219 px, which is also the size
        // passed to the loader.
        goodsImageSize = (screenWidth - MscTools.dpToPx(getActivity(), 67.0F)) / 4;
        goodsImage1.getLayoutParams().height = goodsImageSize;
        goodsImage1.requestLayout();
        goodsImage2.getLayoutParams().height = goodsImageSize;
        goodsImage2.requestLayout();
        goodsImage3.getLayoutParams().height = goodsImageSize;
        goodsImage3.requestLayout();
        goodsImage4.getLayoutParams().height = goodsImageSize;
        goodsImage4.requestLayout();
        goodsSubject1 = (TextView) view.findViewById(R.id.fragment_mainuser_goods01_subject);
        goodsSubject2 = (TextView) view.findViewById(R.id.fragment_mainuser_goods02_subject);
        goodsSubject3 = (TextView) view.findViewById(R.id.fragment_mainuser_goods03_subject);
        goodsSubject4 = (TextView) view.findViewById(R.id.fragment_mainuser_goods04_subject);
        goodsTipName1 = (TextView) view.findViewById(R.id.fragment_mainuser_goods01_tipname);
        goodsTipName2 = (TextView) view.findViewById(R.id.fragment_mainuser_goods02_tipname);
        goodsTipName3 = (TextView) view.findViewById(R.id.fragment_mainuser_goods03_tipname);
        goodsTipName4 = (TextView) view.findViewById(R.id.fragment_mainuser_goods04_tipname);
        goodsParent = view.findViewById(R.id.fragment_mainuser_goods_parent);
        goodsItem1 = view.findViewById(R.id.fragment_mainuser_goods01);
        goodsItem2 = view.findViewById(R.id.fragment_mainuser_goods02);
        goodsItem3 = view.findViewById(R.id.fragment_mainuser_goods03);
        goodsItem4 = view.findViewById(R.id.fragment_mainuser_goods04);
        loginSubject = view.findViewById(R.id.fragment_mainuser_login_subject);

        // setTipData can arrive before the views exist, and then it only stores the data. This
        // call replays the stored tips once the views are bound.
        if (tipList != null && tipList.size() > 3) updateGoods();
    }

    /**
     * Order matters here: refreshLayout is bound before initRefresh, and viewPager and both tab
     * layouts before initPager. loginLayout must also be bound before the login controls at the
     * end.
     */
    private void bindViews(View view) {
        bindGoodsViews(view);
        emptyTopLayout = view.findViewById(R.id.fragment_mainuser_goods_empty_top);
        emptyBottomLayout = view.findViewById(R.id.fragment_mainuser_goods_empty_bottom);
        goodsRoot = view.findViewById(R.id.fragment_mainuser_goods_root);
        loginLayout = view.findViewById(R.id.fragment_mainuser_login_lay);
        mobLoginLayout = view.findViewById(R.id.layout_login_mob_id);

        signText = view.findViewById(R.id.fragment_mainuser_userinfo_qiandao);

        userInfoParent = view.findViewById(R.id.fragment_mainuser_userinfo_parent);
        View setting = view.findViewById(R.id.fragment_mainuser_banner_settings);
        TapOnlyTouchUtil.setTapOnlyTouchListener(setting);
        view.findViewById(R.id.fragment_mainuser_banner_settings).setOnClickListener(v -> SettingActivity.start(getActivity()));

        shareButton = view.findViewById(R.id.fragment_mainuser_banner_share);
        TapOnlyTouchUtil.setTapOnlyTouchListener(shareButton);
        shareButton.setOnClickListener(v -> shareUserPage());

        View fulishe = view.findViewById(R.id.fragment_mainuser_fulishe_title);
        TapOnlyTouchUtil.setTapOnlyTouchListener(fulishe);

        fulishe = view.findViewById(R.id.fragment_mainuser_fulishe_title_qiandao);
        TapOnlyTouchUtil.setTapOnlyTouchListener(fulishe);

        fulishe = view.findViewById(R.id.fragment_mainuser_fulishe_more);
        TapOnlyTouchUtil.setTapOnlyTouchListener(fulishe);

        fulishe = view.findViewById(R.id.fragment_mainuser_userinfo_fulishe);
        TapOnlyTouchUtil.setTapOnlyTouchListener(fulishe);

        fulishe = view.findViewById(R.id.fragment_mainuser_userinfo_duty);
        TapOnlyTouchUtil.setTapOnlyTouchListener(fulishe);

        view.findViewById(R.id.fragment_mainuser_fulishe_title).setOnClickListener(view1 -> WebActivity.openPage(getActivity(), "https://member.foodsite.example/goodsinapp/"));
        view.findViewById(R.id.fragment_mainuser_fulishe_title_qiandao).setOnClickListener(view12 -> WebActivity.openPage(getActivity(), "https://member.foodsite.example/goodsinapp/"));
        view.findViewById(R.id.fragment_mainuser_fulishe_more).setOnClickListener(view13 -> WebActivity.openPage(getActivity(), "https://member.foodsite.example/goodsinapp/"));
        view.findViewById(R.id.fragment_mainuser_userinfo_fulishe).setOnClickListener(view14 -> WebActivity.openPage(getActivity(), "https://member.foodsite.example/goodsinapp/"));
        view.findViewById(R.id.fragment_mainuser_userinfo_duty).setOnClickListener(view14 -> DutyListActivity.launch(getActivity()));

        dutyNumber = view.findViewById(R.id.fragment_mainuser_userinfo_duty_number);

        bottomBubble = view.findViewById(R.id.fragment_mainuser_bottom_tips_lay);
        bubbleText = view.findViewById(R.id.fragment_mainuser_bottom_tips_text);

        refreshLayout = view.findViewById(R.id.fragment_mainuser_refreshlayout);
        View search = view.findViewById(R.id.fragment_mainuser_search);
        TapOnlyTouchUtil.setTapOnlyTouchListener(search);
        view.findViewById(R.id.fragment_mainuser_search).setOnClickListener(v -> SearchMyRecipeActivity.start(getActivity(), UserSession.getUid(), UserSession.getUsername()));
        initRefresh();

        userNameText = view.findViewById(R.id.fragment_mainuser_userinfo_username);

        bannerNameText = view.findViewById(R.id.fragment_mainuser_banner_username);
        avatarView = view.findViewById(R.id.fragment_mainuser_userinfo_avatar);

        TapOnlyTouchUtil.setTapOnlyTouchListener(avatarView);
        TapOnlyTouchUtil.setTapOnlyTouchListener(userNameText);
        avatarView.setOnClickListener(v -> UserManagerActivity.start(getActivity()));
        userNameText.setOnClickListener(v -> UserManagerActivity.start(getActivity()));

        followingText = view.findViewById(R.id.fragment_mainuser_userinfo_favnum);
        setting = view.findViewById(R.id.fragment_mainuser_userinfo_favnum_parent);
        TapOnlyTouchUtil.setTapOnlyTouchListener(setting);
        setting = view.findViewById(R.id.fragment_mainuser_userinfo_fansnum_parent);
        TapOnlyTouchUtil.setTapOnlyTouchListener(setting);
        view.findViewById(R.id.fragment_mainuser_userinfo_favnum_parent).setOnClickListener(v -> {
            UserFansListActivity.start(getActivity(), UserSession.getUid(), 0, UserSession.getUserInfo().followingcount, UserSession.getUserInfo().followedcount);
        });

        followedText = view.findViewById(R.id.fragment_mainuser_userinfo_fansnum);
        view.findViewById(R.id.fragment_mainuser_userinfo_fansnum_parent).setOnClickListener(v -> {
            UserFansListActivity.start(getActivity(), UserSession.getUid(), 1, UserSession.getUserInfo().followingcount, UserSession.getUserInfo().followedcount);
        });

        totalText = view.findViewById(R.id.fragment_mainuser_userinfo_zannum);

        levelText = view.findViewById(R.id.fragment_mainuser_userinfo_lv);
        signatureText = view.findViewById(R.id.fragment_mainuser_userinfo_sign);

        tabLayout = view.findViewById(R.id.fragment_mainuser_tablayout);
        bannerTabLayout = view.findViewById(R.id.fragment_mainuser_banner_tablayout);
        tabLine = view.findViewById(R.id.fragment_mainuser_tablayout_line);
        tabParent = view.findViewById(R.id.fragment_mainuser_tablayout_parent);

        viewPager = view.findViewById(R.id.fragment_mainuser_viewpager);
        appBarLayout = view.findViewById(R.id.fragment_mainuser_appbarlayout);
        bannerFrame = view.findViewById(R.id.fragment_mainuser_banner_frame);
        // Runs on every app bar offset change, but acts only while logged in and only when the
        // computed alpha differs from titleAlpha.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (ap, verticalOffset) -> {
            if (!UserSession.isLoggedIn()) return;
            int newAlpha = getTitleAlpha(verticalOffset);
            if (titleAlpha == newAlpha) return;
            titleAlpha = newAlpha;
            // In night mode the banner frame is hidden. The banner tabs and name are shown when
            // alpha reaches 0 while they are hidden, and otherwise are hidden if shown.
            if (MscTools.isNightMode()) {
                if (bannerFrame.getVisibility() == View.VISIBLE)
                    bannerFrame.setVisibility(View.GONE);
                if (titleAlpha <= 0 && bannerTabLayout.getVisibility() != View.VISIBLE) {
                    bannerTabLayout.setVisibility(View.VISIBLE);
                    bannerNameText.setVisibility(View.VISIBLE);
                } else if (bannerTabLayout.getVisibility() == View.VISIBLE) {
                    bannerTabLayout.setVisibility(View.GONE);
                    bannerNameText.setVisibility(View.GONE);
                }
            } else {
                if (bannerFrame.getVisibility() != View.VISIBLE) {
                    bannerFrame.setVisibility(View.VISIBLE);
                    bannerTabLayout.setVisibility(View.VISIBLE);
                    bannerNameText.setVisibility(View.VISIBLE);
                }
                // In day mode the banner stays visible, with its background alpha following the
                // collapse. It is clickable only at 255, which getTitleAlpha returns while at
                // least scrollThreshold of range remains.
                bannerFrame.setClickable(titleAlpha >= 0xff);
                bannerFrame.setBackgroundColor(ColorUtils.setAlphaComponent(0xfffafafa, newAlpha));
            }
        });

        initPager();

        // Hides the top tip of the embedded login layout and sets the agreement text to 12sp.
        View loginTopTip = loginLayout.findViewById(R.id.lay_login_toptip);
        loginTopTip.setVisibility(View.GONE);
        TextView loginAgreement = loginLayout.findViewById(R.id.activity_login_agreement);
        loginAgreement.setTextSize(12);

        phoneLoginButton = view.findViewById(R.id.fragment_mainuser_login_phone);
        TapOnlyTouchUtil.setTapOnlyTouchListener(phoneLoginButton);
        view.findViewById(R.id.activity_login_agreement_parent).setVisibility(View.VISIBLE);
        // MobLoginUtil runs the login inside loginLayout. Its callbacks show the progress dialog
        // on start, hide it on finish, and hide it and show a toast on error.
        MobLoginUtil mobUtil = new MobLoginUtil(getActivity(), loginLayout, new ActionCallback2() {
            @Override
            public void start() {
                showProgress();
            }

            @Override
            public void onFinish() {
                hideProgress();
            }

            @Override
            public void onError(String message) {
                hideProgress();
                ToastUtil.showToast(getActivity(), message);
            }
        });
        // The phone login button does nothing until mobUtil.isAgreed reports that the agreement is
        // accepted.
        phoneLoginButton.setOnClickListener(v -> {
            if (!mobUtil.isAgreed()) return;
            LoginActivityWithVerificationCode.startIfAllowed(getActivity());
        });
    }

    /**
     * Registers with EventBus before binding views, and onDestroy unregisters it.
     * refreshPage(true, true) then performs the full first paint, including the page selection.
     */
    @Override
    protected void onViewReady(View view) {
        EventBus.getDefault().register(this);
        bindViews(view);
        refreshPage(true, true);
    }

    /**
     * Copies the tips into a new list but keeps the note list as given. tipList must be non-null,
     * or addAll throws. When the views are not bound yet, bindGoodsViews applies the data later.
     */
    public void setTipData(List<PaiTipListModle> tipList, List<HashMap> bannerNote) {
        this.tipList = new ArrayList<>();
        this.tipList.addAll(tipList);
        this.noteList = bannerNote;
        if (goodsParent != null) {
            updateGoods();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainuser;
    }

    /**
     * Hides the bubble and, on pages 0 and 1, stores the dismissal under the key updateBubble
     * reads. A bubble that is already gone is not recorded again.
     */
    public void updateBubbleHide() {
        if (bottomBubble.getVisibility() == View.GONE) return;
        bottomBubble.setVisibility(View.GONE);
        int index = viewPager.getCurrentItem();
        if (index != 0 && index != 1) return;
        SharedPrefs.putPublicBoolean(getActivity(), "hideBubble_" + (index == 0 ? "recipe" : "pai"), true);
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Request code 3012 with RESULT_OK passes one recipe's updated counts back into the recipe
        // list. Missing extras become a null id and zero counts, and every other result is
        // forwarded to the collections and notes adapters.
        if (recipeAdapter != null && arg1 == Activity.RESULT_OK && arg0 == 3012) {
            String id = null;
            int viewCount = 0;
            int favCount = 0;
            if (arg2 != null) {
                viewCount = arg2.getIntExtra("zan_count", 0);
                favCount = arg2.getIntExtra("count", 0);
                id = arg2.getStringExtra("id");
            }
            recipeAdapter.updateItemCounts(id, favCount, viewCount);
        } else {
            if (favAdapter != null) {
                favAdapter.onActivityResult(arg0, arg1, arg2);
            }
            if (paiAdapter != null) {
                paiAdapter.onActivityResult(arg0, arg1, arg2);
            }
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread. 10016 reloads only the task badge and 10012 only the user info.
     * Login or logout rebuilds the page and drops the cached share dialog. 10004 repaints without
     * rebuilding, 10015 reloads the collections list, and 10014 rechecks sign-in with the info
     * refresh enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventMessage event) {
        if (event == null) return;
        if (event.getType() == 10016) {
            loadTaskNum();
            return;
        }
        if (event.getType() == 10012) {
            loadUserInfo();
            return;
        }
        if (event.isLoginEvent() || event.isLogoutEvent()) {
            shareHelper = null;
            refreshPage(true, true);
        } else if (event.getType() == 10004) {
            refreshPage(false, true);
        } else if (event.getType() == 10015) {
            favListView.forceRefresh();
        } else if (event.getType() == 10014) {
            checkSignIn(true);
        }
    }

    /**
     * Reloads user info each time the fragment becomes visible again after being hidden; the
     * success path repaints through refreshPage.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            loadUserInfo();
        }
    }

    /**
     * Every resume posts the delayed reload through handler rather than calling it directly, so it
     * runs 500 ms later on the handler's thread.
     */
    @Override
    public void onResume() {
        super.onResume();
        handler.sendEmptyMessageDelayed(0x1, 500);
    }

    /**
     * Serves the prebuilt list views as pages and also listens for page changes. When a page is
     * selected, a stale page is refreshed and the bubble follows the current page.
     */
    private class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(listViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // An out-of-range position falls back to page 0. Any old parent is removed before
            // adding, because a view can have only one parent.
            int index = (position >= 0 && position < listViews.size()) ? position : 0;
            View view = listViews.get(index);
            ViewParent parent = view.getParent();
            if (parent != null) {
                ViewGroup parentGroup = (ViewGroup) parent;
                parentGroup.removeView(view);
            }
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the page key.
            return arg0 == arg1;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Refreshes only while logged in and only while the page is stale. The loader clears
            // needLoad on success, so revisiting a loaded page does not reload it.
            if (needLoad[arg0] && UserSession.isLoggedIn()) listViews.get(arg0).forceRefresh();
            updateBubble();
        }
    }
}
