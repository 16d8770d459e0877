/*
 * Shows one recipe's detail page in a fragment: a swipeable photo header, the author line,
 * ingredients, foldable steps, tips, linked cards, an event banner and tags, followed later by a
 * timeline, similar recipes and an ad slot. onViewReady looks up every view first. bindRecipe then
 * fills the local parts from a RecipeInfoModle and, at the end of setupTags, raises the ready
 * flag. loadExtras waits for that flag and starts the network-backed parts once per bind. Layout
 * changes are reported through the optional TrackListener as integer event codes, with
 * getTitleRange supplying the scroll band around the title. The recipe, the shared request map and
 * the follow guard are fields read by many of the callbacks.
 */
package com.valdadex.android.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.activity.MenuDetailsActivity;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.RecipeDetailsActivity;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.activity.SearchActivity;
import com.valdadex.android.activity.UserCenterActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.adapter.TimeLineListAdapter;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.EventinfoWithdetali;
import com.valdadex.android.modle.PaiDetailUrlModle;
import com.valdadex.android.modle.RecipeDetailBeanIngredientgroupsItem;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.modle.TimeLineModule;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.util.ToastUtil;
import com.valdadex.android.view.MscFoldLineTextViewEx;
import com.valdadex.android.view.UserAvatarView;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class RecipeDetail extends MscBaseFragment {
    
    // ======== TrackListener ========
    private TrackListener trackListener;
    
    /**
     * Single receiver for tracking events. eventType is one of the codes passed in this class (0,
     * 3, 4, 5 or 6), and params is either null, a map holding "range" as an int[3], or a map
     * holding "y" as an int.
     */
    public interface TrackListener {
        void onTrack(int eventType, HashMap<String, Object> params);
    }
    
    /**
     * Calls are synchronous on the caller's thread and are dropped while no listener is set, so
     * events fired before setTrackListener is called are lost.
     */
    private void notifyTrack(int eventType, HashMap<String, Object> params) {
        if (trackListener != null) {
            trackListener.onTrack(eventType, params);
        }
    }
    
    // ======== State ========
    private RecipeInfoModle recipeInfo;
    /**
     * Copied from the recipe in bindRecipe. The value "noshowad" shrinks the timeline page size to
     * 6, skips similar recipes, and stops the in-house ad failure path from loading the native ad.
     */
    private String showType = "0";
    /**
     * Lets only one follow request run at a time; each of the three overridden follow callbacks
     * clears it.
     */
    private boolean requestingFollow = false;
    /**
     * Shared by loadTimeline and loadSimilarRecipes, each of which clears it before putting its
     * own keys.
     */
    private HashMap<String, Object> requestParams = new HashMap<String, Object>();
    /**
     * Set at the end of setupTags and consumed by loadExtras, so the network-backed sections start
     * once per bindRecipe and a repeated loadExtras call returns false.
     */
    private AtomicBoolean ready = new AtomicBoolean(false);
    /**
     * Starts false and only ever becomes true: either the recipe has no more than maxVisibleSteps
     * steps, or the expand tip was tapped.
     */
    private boolean showAllSteps = false;
    private int maxVisibleSteps = 4;
    private ArrayList<String> photoUrls = new ArrayList<String>();
    /**
     * 0 while the pager rests on a page and 1 once a drag has moved it, so event 6 fires only on
     * the first moving frame of each swipe.
     */
    private float scrollEdgeFlag = 0;
    
    // ======== Event image ========
    private ImageView eventImage;
    
    // ======== Tags ========
    private FlexboxLayout tagFlexLayout;
    private TextView tagTitle;
    private RecyclerView tagRecycler;
    private RecyclerView timelineRecycler;
    /**
     * First tag id kept by setupTags. It is sent as "tid" by both loadTimeline and
     * loadSimilarRecipes; the latter replaces an empty value with "0".
     */
    private String tagId;
    /**
     * Zero until the first createTagView call computes it; every later tag reuses the same width
     * and height.
     */
    private int tagWidth;
    private int tagHeight;
    
    // ======== Pager ========
    private ViewPager photoPager;
    private TextView photoPointText;
    private View photoParent;
    /**
     * One entry per element of recipeInfo.photoallpic, in the same order; it stays null when the
     * recipe has no photos.
     */
    private PhotoItem[] photoItems;
    
    // ======== Avatar & info ========
    private UserAvatarView avatarView;
    private TextView titleText;
    private TextView usernameText;
    private TextView dateText;
    private TextView favText;
    private MscFoldLineTextViewEx messageView;
    
    // ======== Steps ========
    private LinearLayout stepContainer;
    private TextView tipsTitle;
    private TextView tipsText;
    /**
     * Lazy caches built by getStepNotes and getStepBigPics from every step, including steps that
     * are still folded away.
     */
    private ArrayList<String> stepNotes;
    private ArrayList<String> stepBigPics;
    /**
     * Screen width minus 32dp, set in fillSteps. It is the width of every step image and the base
     * for its height.
     */
    private float stepImageWidth;
    
    // ======== Ingredients ========
    private LinearLayout ingredientContainer;
    
    // ======== Quote/URL ========
    private View quoteParent;
    private TextView quoteTitle;
    private TextView quoteMessage;
    private ImageView quoteImage;
    private View urlParent;
    private TextView urlTitle;
    private TextView urlMessage;
    private ImageView urlImage;
    /**
     * 100dp in pixels, the square size used for both the url and the quote card thumbnails.
     */
    private int imageSize;
    
    // ======== Ads ========
    private TextView adTitle;
    private ImageView adImage;
    private View adParent;
    private ViewGroup adContainer;
    /**
     * The ad view currently in adContainer. It is destroyed before a replacement is added, and
     * again in onDestroy.
     */
    private NativeExpressADView nativeAdView;
    private NativeExpressAD nativeAd;
    
    // ======== Activity info ========
    private View activityLayout;
    private TextView activityInfo;
    private TextView activityTitle;
    private TextView activityDate;
    
    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recipe_detail;
    }
    
    /**
     * Only looks up views and converts 100dp to pixels. It has to run before bindRecipe and
     * onDestroy, which dereference these fields without checks.
     */
    @Override
    protected void onViewReady(final View root) {
        photoParent = root.findViewById(R.id.fragment_recipe_detail_viewpager_parent);
        photoPager = (ViewPager) root.findViewById(R.id.fragment_recipe_detail_viewpager);
        photoPointText = (TextView) root.findViewById(R.id.fragment_recipe_detail_viewpager_point);
        
        avatarView = (UserAvatarView) root.findViewById(R.id.fragment_recipe_detail_avatar);
        titleText = (TextView) root.findViewById(R.id.fragment_recipe_detail_title);
        usernameText = (TextView) root.findViewById(R.id.fragment_recipe_detail_username);
        dateText = (TextView) root.findViewById(R.id.fragment_recipe_detail_dateline);
        favText = (TextView) root.findViewById(R.id.fragment_recipe_detail_favuser);
        messageView = (MscFoldLineTextViewEx) root.findViewById(R.id.fragment_recipe_detail_message_tool);
        
        ingredientContainer = (LinearLayout) root.findViewById(R.id.fragment_recipe_detail_ingredient_parent);
        stepContainer = (LinearLayout) root.findViewById(R.id.fragment_recipe_detail_step_parent);
        tipsTitle = (TextView) root.findViewById(R.id.fragment_recipe_detail_step_tipstitle);
        tipsText = (TextView) root.findViewById(R.id.fragment_recipe_detail_step_tipsmsg);
        
        activityInfo = (TextView) root.findViewById(R.id.fragment_recipe_detail_activityinfo);
        activityLayout = root.findViewById(R.id.fragment_recipe_detail_activity_lay);
        activityDate = (TextView) root.findViewById(R.id.fragment_recipe_detail_activity_dateline);
        activityTitle = (TextView) root.findViewById(R.id.fragment_recipe_detail_activity_title);
        eventImage = (ImageView) root.findViewById(R.id.fragment_recipe_detail_activity_image);
        
        tagFlexLayout = (FlexboxLayout) root.findViewById(R.id.fragment_recipe_detail_flexlayout);
        tagTitle = (TextView) root.findViewById(R.id.fragment_recipe_detail_taglist_title);
        tagRecycler = (RecyclerView) root.findViewById(R.id.fragment_recipe_detail_taglist_recyclerview);
        timelineRecycler = (RecyclerView) root.findViewById(R.id.fragment_recipe_detail_timeline_recyclerview);
        
        adContainer = (ViewGroup) root.findViewById(R.id.fragment_recipe_detail_tencentadview);
        adParent = root.findViewById(R.id.fragment_recipe_detail_mscadview);
        adImage = (ImageView) root.findViewById(R.id.fragment_recipe_detail_mscadview_img);
        adTitle = (TextView) root.findViewById(R.id.fragment_recipe_detail_mscadview_title);
        
        quoteParent = root.findViewById(R.id.lay_pai_quote_parent);
        quoteTitle = (TextView) root.findViewById(R.id.lay_pai_quote_title);
        quoteMessage = (TextView) root.findViewById(R.id.lay_pai_quote_message);
        quoteImage = (ImageView) root.findViewById(R.id.lay_pai_quote_image);
        urlParent = root.findViewById(R.id.lay_pai_url_parent);
        urlTitle = (TextView) root.findViewById(R.id.lay_pai_url_title);
        urlMessage = (TextView) root.findViewById(R.id.lay_pai_url_message);
        urlImage = (ImageView) root.findViewById(R.id.lay_pai_url_image);
        
        imageSize = MscTools.dpToPx(getActivity(), 100f);
    }
    
    /**
     * Replaces any previous listener; passing null stops all tracking.
     */
    public void setTrackListener(TrackListener listener) {
        this.trackListener = listener;
    }
    
    // ======== Core binding flow ========
    
    public void bindRecipe(final RecipeInfoModle recipe) {
        if (recipe == null) return;
        this.recipeInfo = recipe;
        
        // Photo pager
        if (recipe.photoallpic != null && !recipe.photoallpic.isEmpty()) {
            photoParent.setVisibility(View.VISIBLE);
            setupPhotoPager();
        } else {
            titleText.setPadding(0, getStatusBarHeight() + MscTools.dpToPx(getActivity(), 44f), 0, 0);
            photoParent.setVisibility(View.GONE);
        }
        
        // Basic info
        avatarView.setAvatar(fragment, recipeInfo.avatar, recipeInfo.uid);
        TapOnlyTouchUtil.setTapOnlyTouchListener(avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserCenterActivity.start(getActivity(), recipeInfo.uid);
            }
        });
        
        titleText.setText(recipeInfo.subject);
        usernameText.setText(recipeInfo.username);
        dateText.setText(MscTools.formatTimestampString(recipeInfo.dateline, "yyyy/M/d HH:mm"));
        
        // The follow button appears only when the local cache does not mark this author as
        // followed and the author is not the signed-in user. recipeInfo.uid must be non-null here,
        // because equals is called on it.
        if (!UserLocalCache.isUserIsFav(recipeInfo.uid) && !recipeInfo.uid.equals(UserSession.getUid())) {
            favText.setVisibility(View.VISIBLE);
            TapOnlyTouchUtil.setTapOnlyTouchListener(favText);
            favText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followUser();
                }
            });
        }
        
        // When the recipe has no message, the message view keeps the visibility it has in the
        // layout.
        if (!StringUtils.isEmpty(recipeInfo.message)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(recipeInfo.message);
        }
        
        // Read later by the timeline, similar-recipe and ad loaders, so it must be set before
        // loadExtras runs.
        showType = recipeInfo.showtype;
        
        // fillSteps uses recipeInfo.steps and the screen size. setupTags comes last because it
        // raises the ready flag that loadExtras waits for.
        fillIngredients();
        fillSteps();
        bindParserUrls();
        loadEventInfo();
        setupTags();
        
        // Track page view with title range
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("range", getTitleRange());
        notifyTrack(0, params);
    }
    
    /**
     * Locks the follow button into its followed state (selected, "已关注", not clickable) whatever
     * the argument. Only with false does it also relabel the host activity's banner follow view to
     * "私信"; followUser passes false after a successful request. The host activity must contain
     * that banner view, since the result is not null-checked.
     */
    public void setFollowed(boolean followed) {
        favText.setSelected(true);
        favText.setText("已关注");
        favText.setClickable(false);
        if (!followed) {
            TextView pm = getActivity().findViewById(R.id.activity_recipe_detail_banner_favuser);
            pm.setText("私信");
        }
    }
    
    /**
     * Returns {start, end, photoHeight} in pixels. start is the header height plus the measured
     * title height, minus 10dp and the status bar, clamped to at least 5dp. end adds 25dp to start
     * when clamped and 40dp otherwise. photoHeight is the current photo's fittedHeight, or 0
     * without photos. Example at density 3 with a 72px status bar: photo 810 and title 100 give
     * 810+100-30-72 = 808, so the result is {808, 928, 810}.
     */
    public int[] getTitleRange() {
        int[] range = new int[3];
        int minRange = MscTools.dpToPx(getActivity(), 5f);
        if (photoParent != null && titleText != null) {
            float totalHeight = 0;
            if (photoParent.getVisibility() == View.VISIBLE) {
                // Indexes photoItems by the pager's current page, which relies on setupPhotoPager
                // having built the items whenever the pager is visible.
                totalHeight += photoItems[photoPager.getCurrentItem()].fittedHeight;
                range[2] = photoItems[photoPager.getCurrentItem()].fittedHeight;
            } else {
                totalHeight += MscTools.dpToPx(getActivity(), 44f) + getStatusBarHeight();
            }
            // measure(0, 0) passes UNSPECIFIED specs on both axes, so the title's natural height
            // is known even before the first layout pass.
            titleText.measure(0, 0);
            totalHeight += titleText.getMeasuredHeight();
            totalHeight -= MscTools.dpToPx(getActivity(), 10f) + getStatusBarHeight();
            if (totalHeight < minRange) {
                totalHeight = minRange;
                range[1] = (int) totalHeight + MscTools.dpToPx(getActivity(), 25f);
            } else {
                range[1] = (int) totalHeight + MscTools.dpToPx(getActivity(), 40f);
            }
            range[0] = (int) totalHeight;
            return range;
        }
        // Fallback when the views have not been looked up yet: {5dp, 45dp, 0}.
        range[0] = minRange;
        range[1] = range[0] + MscTools.dpToPx(getActivity(), 40f);
        return range;
    }
    
    /**
     * Starts the ad, timeline and similar-recipe requests. It returns false when bindRecipe has
     * not reached setupTags yet, or when the extras were already started for the current bind.
     */
    public boolean loadExtras() {
        if (!ready.get()) return false;
        // Cleared before any request starts, so a second call made while the first batch is in
        // flight returns false instead of requesting everything twice.
        ready.set(false);
        loadAdForms();
        loadTimeline();
        loadSimilarRecipes();
        return true;
    }
    
    // ======== Ingredients ========
    
    private void fillIngredients() {
        ingredientContainer.removeAllViews();
        for (RecipeDetailBeanIngredientgroupsItem group : recipeInfo.ingredientgroups.ingredient_groups) {
            // Null groups and groups for which isUnable() returns true are skipped entirely, group
            // header included.
            if (group == null || group.isUnable()) continue;
            boolean first = true;
            for (HashMap<String, String> ingredient : group.ingredients) {
                final Map.Entry<String, String> item = ingredient.entrySet().iterator().next();
                View view = getLayoutInflater().inflate(R.layout.item_recipe_ingredient, null);
                TextView groupName = (TextView) view.findViewById(R.id.item_recipe_ingredient_groupname);
                View line = view.findViewById(R.id.item_recipe_ingredient_groupname_line);
                // Only the first row of each group shows the group name and the divider, so each
                // group reads as one block under a single heading.
                if (first) {
                    first = false;
                    groupName.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    groupName.setText(group.group_name);
                } else {
                    groupName.setVisibility(View.GONE);
                    line.setVisibility(View.GONE);
                }
                
                TextView name = (TextView) view.findViewById(R.id.item_recipe_ingredient_name);
                TextView amount = (TextView) view.findViewById(R.id.item_recipe_ingredient_num);
                ImageView linkImage = (ImageView) view.findViewById(R.id.item_recipe_ingredient_img);
                
                String ingName = item.getKey();
                String ingAmount = item.getValue();
                // An empty amount is shown as "适量". That value is greyed out whether it came from
                // the data or from this default.
                if (StringUtils.isEmpty(ingAmount)) ingAmount = "适量";
                name.setText(ingName);
                if (ingAmount.equals("适量")) {
                    amount.setTextColor(0xffcccccc);
                }
                amount.setText(ingAmount);
                
                // A row becomes a link only when the group's pinyin map holds this ingredient
                // name. The mapped value is passed as the id to the classified list, with type
                // "5".
                if (group.pinyin != null && group.pinyin.containsKey(item.getKey())) {
                    final String links = group.pinyin.get(ingName);
                    linkImage.setVisibility(View.VISIBLE);
                    TapOnlyTouchUtil.setTapOnlyTouchListener(view);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            RecipeListByClassifyActivity.start(getActivity(), "5", links, ingName);
                        }
                    });
                }
                ingredientContainer.addView(view);
            }
        }
    }
    
    // ======== Steps ========
    
    private void fillSteps() {
        if (recipeInfo.steps == null || recipeInfo.steps.isEmpty()) return;
        stepImageWidth = screenWidth - MscTools.dpToPx(getActivity(), 32f);
        stepContainer.removeAllViews();
        // With 4 steps or fewer nothing is folded, so the loop bound below becomes the full list
        // size.
        if (recipeInfo.steps.size() <= maxVisibleSteps) {
            showAllSteps = true;
        }
        for (int i = 0; i < (showAllSteps ? recipeInfo.steps.size() : maxVisibleSteps); ++i) {
            HashMap<String, String> stepItem = recipeInfo.steps.get(i);
            final int index = i;
            stepContainer.addView(createStepView(stepItem, index));
        }
        
        if (!showAllSteps) {
            TextView showTip = new TextView(getActivity());
            showTip.setText("展开全文（还有" + (recipeInfo.steps.size() - maxVisibleSteps) + "步）");
            Drawable drawable = ResourcesCompat.getDrawable(getResources(),
                    R.drawable.recipe_msg_show_all_icon, null);
            int dp = MscTools.dpToPx(getActivity(), 20f);
            // The 20dp icon is drawn shifted down by half its size. The tip's -20dp top margin
            // pulls it up over the bottom of the last visible step, which its background then
            // covers.
            drawable.setBounds(0, dp / 2, dp, (int) (1.5 * dp));
            showTip.setCompoundDrawables(null, drawable, null, null);
            showTip.setCompoundDrawablePadding(dp / 2);
            showTip.setPadding(0, dp / 2, 0, 0);
            LinearLayout.LayoutParams showParams = new LinearLayout.LayoutParams(-1, -2);
            showParams.topMargin = -dp;
            showTip.setLayoutParams(showParams);
            showTip.setGravity(Gravity.CENTER);
            showTip.setTextColor(0xffff6767);
            showTip.setTextSize(16f);
            showTip.setBackgroundResource(R.drawable.alpha_bg_recipedetail_showallstep);
            TapOnlyTouchUtil.setTapOnlyTouchListener(showTip);
            showTip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showAllSteps = true;
                    fillSteps();
                }
            });
            stepContainer.addView(showTip);
        } else {
            // The tips block appears only once all steps are on screen.
            showTips();
        }
        // Event 0 is sent after every build, whether the steps came out folded or expanded.
        notifyTrack(0, null);
    }
    
    /**
     * Inflates one step row with its 1-based label and its note. When bigpic is non-empty and
     * differs from the fixed placeholder address, it also adds an image sized from pic_w and pic_h
     * before loading. The row's reload view doubles as the load trigger: performClick runs the
     * first load, and the same handler serves later retries.
     */
    private View createStepView(final HashMap<String, String> item, final int index) {
        View view = getLayoutInflater().inflate(R.layout.item_recipe_detail_step, null);
        TextView indexTx = view.findViewById(R.id.item_recipe_detail_step_index);
        indexTx.setText("步骤 " + (index + 1));
        TextView note = view.findViewById(R.id.item_recipe_detail_step_msg);
        note.setText(StringUtils.nullToEmpty(item.get("note")));
        String bigpic = item.get("bigpic");
        if (!StringUtils.isEmpty(bigpic)
                && !bigpic.equals("https://static.cookbook.example/v6/img/recipepicnull.png")) {
            view.findViewById(R.id.item_recipe_detail_step_img_parent).setVisibility(View.VISIBLE);
            final ImageView image = view.findViewById(R.id.item_recipe_detail_step_img);
            final View reload = view.findViewById(R.id.item_recipe_detail_step_img_reload);
            TapOnlyTouchUtil.setTapOnlyTouchListener(image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PhotoViewDialog.Factory.newInstance(
                            getStepBigPics(), getStepNotes(), index, image)
                            .show(getChildFragmentManager(), null);
                }
            });
            // Setting the height before loading reserves the final space, so the page does not
            // jump when the picture arrives. The same width and height are given to Glide as the
            // decode size.
            int height = calcStepImageHeight(item.get("pic_w"), item.get("pic_h"));
            image.getLayoutParams().height = height;
            image.requestLayout();
            
            final int finalHeight = height;
            final String state = item.get("state");
            TapOnlyTouchUtil.setTapOnlyTouchListener(reload);
            reload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reload.setVisibility(View.GONE);
                    // State "1" marks an animated step picture: show a still first, load the GIF on demand
                    if (!StringUtils.isEmpty(state) && state.equals("1")) {
                        RequestBuilder<Bitmap> bitmapBuilder = Glide.with(fragment).asBitmap();
                        bitmapBuilder.load(bigpic);
                        RequestBuilder<Bitmap> request = bitmapBuilder
                                .apply(ImageLoader.sizeOverride((int) stepImageWidth, finalHeight))
                                .apply(ImageLoader.getFitCenterOptions())
                                .apply(ImageLoader.getRoundedOptions());
                        // BitmapReloadListener receives the same reload view that this handler hid
                        // just before starting the request.
                        request.listener(new BitmapReloadListener(RecipeDetail.this, reload));
                        request.into(image);
                        final TextView gifTip = view.findViewById(R.id.item_recipe_detail_step_gif);
                        gifTip.setVisibility(View.VISIBLE);
                        TapOnlyTouchUtil.setTapOnlyTouchListener(gifTip);
                        // The GIF is requested only when the gif label is tapped. The label
                        // changes to "加载中" and stops taking taps, so the request cannot start
                        // twice; GifReloadListener receives the label and the step map.
                        gifTip.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                gifTip.setText("加载中");
                                gifTip.setClickable(false);
                                RequestBuilder<GifDrawable> gifBuilder = Glide.with(fragment).asGif();
                                gifBuilder.load(bigpic);
                                gifBuilder.transition(ImageLoader.getCrossFadeTransition());
                                RequestBuilder<GifDrawable> gifRequest = gifBuilder
                                        .apply(ImageLoader.sizeOverride((int) stepImageWidth, finalHeight))
                                        .apply(ImageLoader.getFitCenterOptions())
                                        .apply(ImageLoader.getRoundedOptions());
                                gifRequest.listener(new GifReloadListener(RecipeDetail.this, gifTip, item));
                                gifRequest.into(image);
                            }
                        });
                    } else {
                        // Any state other than "1" loads bigpic as an ordinary drawable at the
                        // same size, with a cross-fade.
                        RequestBuilder<Drawable> drawable = Glide.with(fragment).load(bigpic);
                        drawable.transition(ImageLoader.getCrossFadeTransition());
                        RequestBuilder<Drawable> request = drawable.apply(ImageLoader.sizeOverride((int) stepImageWidth, finalHeight))
                                .apply(ImageLoader.getFitCenterOptions())
                                .apply(ImageLoader.getRoundedOptions());
                        request.listener(new DrawableReloadListener(RecipeDetail.this, reload));
                        request.into(image);
                    }
                }
            });
            // Starts the initial load through the same code path that a retry takes.
            reload.performClick();
        }
        // Report the on-screen position of the second-to-last visible step
        if ((!showAllSteps && index == maxVisibleSteps - 2)
                || (showAllSteps && index == recipeInfo.steps.size() - 2)) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    int[] loc = new int[2];
                    view.getLocationOnScreen(loc);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("y", loc[1] - screenHeight);
                    notifyTrack(4, params);
                }
            });
        }
        return view;
    }
    
    /**
     * Built once from every step's "note", in step order, and reused afterwards. It lines up index
     * for index with getStepBigPics, so the photo dialog can open at the tapped step's index.
     */
    private ArrayList<String> getStepNotes() {
        if (stepNotes == null) {
            stepNotes = new ArrayList<>();
            for (HashMap<String, String> s : recipeInfo.steps) {
                stepNotes.add(s.get("note"));
            }
        }
        return stepNotes;
    }
    
    /**
     * Same caching as getStepNotes. Entries are the raw values, so a step without a picture
     * contributes null or the placeholder address.
     */
    private ArrayList<String> getStepBigPics() {
        if (stepBigPics == null) {
            stepBigPics = new ArrayList<>();
            for (HashMap<String, String> s : recipeInfo.steps) {
                stepBigPics.add(s.get("bigpic"));
            }
        }
        return stepBigPics;
    }
    
    /**
     * Scales the picture to stepImageWidth while keeping its aspect ratio. A side that parses
     * below 10, including the 0 default, gives a square instead. Example: width 984 and a 640x480
     * picture give 480*984/640 = 738.
     */
    private int calcStepImageHeight(String pPic_w, String pPic_h) {
        float pic_h = StringUtils.parseInt(pPic_h, 0);
        float pic_w = StringUtils.parseInt(pPic_w, 0);
        if (pic_h < 10 || pic_w < 10) {
            return (int) stepImageWidth;
        } else {
            return (int) (pic_h * stepImageWidth / pic_w);
        }
    }
    
    // ======== Tips ========
    
    private void showTips() {
        // When the recipe has no tips, the tips header and text keep the visibility they have in
        // the layout.
        if (StringUtils.isEmpty(recipeInfo.tips)) return;
        tipsTitle.setVisibility(View.VISIBLE);
        tipsText.setVisibility(View.VISIBLE);
        tipsText.setText(StringUtils.nullToEmpty(recipeInfo.tips));
    }
    
    // ======== Bind ParserURLs ========
    
    private void bindParserUrls() {
        if (recipeInfo.parserurl == null || recipeInfo.parserurl.isEmpty()) return;
        if (recipeInfo.parserurl.get(0).getQuotetype().equals("url")) {
            bindUrl(recipeInfo.parserurl.get(0));
        } else {
            bindQuote(recipeInfo.parserurl.get(0));
        }
        if (recipeInfo.parserurl.size() > 1) {
            if (recipeInfo.parserurl.get(1).getQuotetype().equals("url")) {
                bindUrl(recipeInfo.parserurl.get(1));
            } else {
                bindQuote(recipeInfo.parserurl.get(1));
            }
        }
    }
    
    /**
     * Fills and reveals the link card. The thumbnail is center-cropped and rounded at imageSize
     * square, and it is hidden when there is no picture; a tap opens url.url in WebActivity.
     */
    private void bindUrl(final PaiDetailUrlModle url) {
        urlTitle.setText(url.getTitle());
        urlMessage.setText(url.getDescription());
        if (StringUtils.isEmpty(url.pic)) {
            urlImage.setVisibility(View.GONE);
        } else {
            urlImage.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> urlReq = Glide.with(fragment).load(url.pic).apply(RequestOptions.centerCropTransform())
                    .apply(ImageLoader.getCenterCropRoundedOptions());
            urlReq.apply(ImageLoader.sizeOverride(imageSize, imageSize)).into(urlImage);
        }
        urlParent.setVisibility(View.VISIBLE);
        TapOnlyTouchUtil.setTapOnlyTouchListener(urlParent);
        urlParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.openPage(getActivity(), url.url);
            }
        });
    }
    
    /**
     * Uses the same card layout as bindUrl, but a tap routes by quotetype to the matching screen
     * with quoteid. Any type other than the six handled makes the tap do nothing. Category and
     * ingredient taps open the classified list with types "4" and "5".
     */
    private void bindQuote(final PaiDetailUrlModle quote) {
        quoteTitle.setText(quote.getTitle());
        quoteMessage.setText(quote.getDescription());
        if (StringUtils.isEmpty(quote.pic)) {
            quoteImage.setVisibility(View.GONE);
        } else {
            quoteImage.setVisibility(View.VISIBLE);
            RequestBuilder<Drawable> qImgReq = Glide.with(fragment).load(quote.pic)
                    .apply(RequestOptions.centerCropTransform())
                    .apply(ImageLoader.getCenterCropRoundedOptions());
            qImgReq.apply(ImageLoader.sizeOverride(imageSize, imageSize)).into(quoteImage);
        }
        quoteParent.setVisibility(View.VISIBLE);
        TapOnlyTouchUtil.setTapOnlyTouchListener(quoteParent);
        quoteParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (quote.getQuotetype().equals("recipe")) {
                    RecipeDetailsActivity.start(getActivity(), quote.quoteid);
                } else if (quote.getQuotetype().equals("ingredient")) {
                    RecipeListByClassifyActivity.start(getActivity(), "5", quote.quoteid, quote.title);
                } else if (quote.getQuotetype().equals("mofang")) {
                    MofangDetailsActivity.launch(getActivity(), quote.quoteid);
                } else if (quote.getQuotetype().equals("collect")) {
                    MenuDetailsActivity.start(getActivity(), quote.quoteid);
                } else if (quote.getQuotetype().equals("space")) {
                    UserCenterActivity.start(getActivity(), quote.quoteid);
                } else if (quote.getQuotetype().equals("category")) {
                    RecipeListByClassifyActivity.start(getActivity(), "4", quote.quoteid, quote.title);
                }
            }
        });
    }
    
    // ======== Photo pager ========
    
    public int calcPhotoHeight(String photo_w, String photo_h) {
        int photoWidth = StringUtils.parseInt(photo_w, 0);
        int photoHeight = StringUtils.parseInt(photo_h, 0);
        if (photoWidth <= 0 || photoHeight <= 0) {
            return screenWidth;
        } else {
            int fitHeight = photoHeight * screenWidth / photoWidth;
            return fitHeight > screenHeight * 4 / 5 ? screenHeight * 4 / 5 : fitHeight;
        }
    }
    
    /**
     * Builds one PhotoItem per photo up front, each of which starts loading at once. It then sizes
     * the header to the first photo and wires a plain adapter, plus a listener that blends the
     * header height while swiping. The counter is hidden for a single photo and otherwise starts
     * at "1/N".
     */
    private void setupPhotoPager() {
        photoItems = new PhotoItem[recipeInfo.photoallpic.size()];
        for (int i = 0; i < recipeInfo.photoallpic.size(); ++i) {
            photoItems[i] = new PhotoItem(i);
            photoUrls.add(recipeInfo.photoallpic.get(i).bigphoto);
        }
        photoParent.getLayoutParams().height = photoItems[0].fittedHeight;
        photoParent.requestLayout();
        if (photoItems.length == 1) {
            photoPointText.setVisibility(View.GONE);
        } else {
            photoPointText.setText("1/" + photoItems.length);
        }
        
        photoPager.setAdapter(new PagerAdapter() {
            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Folds the position into range with abs and modulo. Because getCount equals the
                // item count, pager positions already lie in range and map to themselves.
                int pos = position;
                if (pos < 0) pos = Math.abs(pos);
                pos %= photoItems.length;
                container.removeView(photoItems[pos].itemView);
            }
            
            @Override
            public int getCount() {
                return photoItems.length;
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int pos = position;
                if (pos < 0) pos = Math.abs(pos);
                pos %= photoItems.length;
                // Each page reuses its PhotoItem's single view, so the view is first detached from
                // any earlier parent; Android allows a view only one parent.
                View view = photoItems[pos].itemView;
                ViewParent vp = view.getParent();
                if (vp != null) {
                    ((ViewGroup) vp).removeView(view);
                }
                container.addView(view);
                return view;
            }
            
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so an identity check is the match.
                return view == object;
            }
        });
        photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager is resting on a page, so event 5 fires and the
                // flag resets. The first non-zero offset after that fires event 6 once, and later
                // frames of the same swipe send nothing.
                if (positionOffset == 0) {
                    scrollEdgeFlag = 0;
                    notifyTrack(5, null);
                } else if (scrollEdgeFlag == 0) {
                    scrollEdgeFlag = 1f;
                    notifyTrack(6, null);
                }
                // On the last page there is no next item to blend toward, so the header height is
                // left unchanged.
                if (position == photoItems.length - 1) return;
                // Blend the pager height between the current and the next photo
                int height = (int) (photoItems[position].fittedHeight * (1f - positionOffset)
                        + photoItems[position + 1].fittedHeight * positionOffset);
                photoParent.getLayoutParams().height = height;
                photoParent.requestLayout();
            }
            
            @Override
            public void onPageSelected(int position) {
                // Updates the "n/N" counter and resends event 0 with a fresh title range, since
                // the header now takes the selected photo's height.
                photoPointText.setText((position + 1) + "/" + photoItems.length);
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("range", getTitleRange());
                notifyTrack(0, params);
            }
        });
    }
    
    /**
     * Holds one pager page: its inflated view, an image sized from the photo's dimensions, and
     * fittedHeight, the header height while this page is shown. Creating an item immediately
     * starts its image load.
     */
    class PhotoItem {
        public View itemView;
        public ImageView photoImage;
        public int fittedHeight;
        public View reloadView;
        public View videoView;
        public View topView;
        public int defaultHeight;
        public int imageHeight;
        
        public PhotoItem(final int index) {
            itemView = getActivity().getLayoutInflater().inflate(
                    R.layout.item_recipedetail_viewpager, null);
            reloadView = itemView.findViewById(R.id.item_recipedetail_viewpager_reload);
            photoImage = itemView.findViewById(R.id.item_recipedetail_viewpager_image);
            
            // Only the first page can show the video button, and tapping it sends event 3.
            if (index == 0 && recipeInfo.hasVideo()) {
                videoView = itemView.findViewById(R.id.item_recipedetail_viewpager_videplayer);
                videoView.setVisibility(View.VISIBLE);
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        notifyTrack(3, null);
                    }
                });
            }
            
            // A 16:9 band at screen width is the minimum header height, and a shorter photo gets a
            // spacer and a gradient above it to fill the band. Example at width 1080: the band is
            // 607, a 1600x600 photo scales to 405, so the spacer is 202 and fittedHeight is 607.
            defaultHeight = screenWidth * 9 / 16;
            imageHeight = calcPhotoHeight(
                    recipeInfo.photoallpic.get(index).pic_w,
                    recipeInfo.photoallpic.get(index).pic_h);
            photoImage.getLayoutParams().height = imageHeight;
            photoImage.requestLayout();
            fittedHeight = imageHeight;
            if (imageHeight < defaultHeight) {
                topView = itemView.findViewById(R.id.item_recipedetail_viewpager_topview);
                topView.getLayoutParams().height = defaultHeight - imageHeight;
                topView.requestLayout();
                itemView.findViewById(R.id.item_recipedetail_viewpager_topgradient).setVisibility(
                        View.VISIBLE);
                fittedHeight = defaultHeight;
            }
            
            // Loading and retrying share this handler. PhotoItemLoadListener receives the whole
            // item, and the performClick below starts the first load.
            reloadView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadView.setVisibility(View.GONE);
                    RequestBuilder<Drawable> picReq = Glide.with(fragment)
                            .load(recipeInfo.photoallpic.get(index).bigphoto);
                    picReq.transition(ImageLoader.getCrossFadeTransition());
                    RequestBuilder<Drawable> request = picReq.apply(ImageLoader.getFitCenterOptions())
                            .apply(ImageLoader.sizeOverride(screenWidth, imageHeight));
                    request.listener(new PhotoItemLoadListener(PhotoItem.this));
                    request.into(photoImage);
                }
            });
            reloadView.performClick();
        }
    }
    
    // ======== Tag/timeline/ads/event loading ========
    
    private View createTagView(final String tagName, final String id, final String type) {
        // A tagWidth below 10 means the size is not computed yet; it is 0 until the first call.
        if (tagWidth < 10) {
            tagWidth = (screenWidth - MscTools.dpToPx(getActivity(), 62f)) / 4;
            tagHeight = MscTools.dpToPx(getActivity(), 30f);
        }
        TextView tag = new TextView(getActivity());
        FlexboxLayout.MarginLayoutParams params = new FlexboxLayout.LayoutParams(
                tagWidth, tagHeight);
        
        params.leftMargin = tagHeight / 4;
        params.topMargin = tagHeight / 4;
        tag.setLayoutParams(params);
        tag.setBackgroundResource(R.drawable.bg_e0_radius);
        tag.setTextColor(0xff111111);
        tag.setTextSize(14f);
        tag.setGravity(Gravity.CENTER);
        tag.setText(tagName);
        TapOnlyTouchUtil.setTapOnlyTouchListener(tag);
        tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(id)) {
                    SearchActivity.startWithKeyword(getActivity(), 0, recipeInfo.title);
                } else {
                    RecipeListByClassifyActivity.start(getActivity(), type, id, tagName);
                }
            }
        });
        return tag;
    }
    
    /**
     * Adds chips in a fixed order. Recipe tags come first, except id "315". Then level, during,
     * cuisine and technics each add a chip when both id and label are present, with cuisine and
     * technics also skipping id "50". The "更多做法" chip comes last. Their classify types are "4",
     * "9", "8", "6" and "7". The method ends by raising ready, which loadExtras waits on.
     */
    private void setupTags() {
        tagFlexLayout.setVisibility(View.VISIBLE);
        if (recipeInfo.tags != null && !recipeInfo.tags.isEmpty()) {
            for (RecipeInfoModle.RecipeTags tag : recipeInfo.tags) {
                if (tag.id.equals("315")) continue;
                tagFlexLayout.addView(createTagView(tag.tagname, tag.id, "4"));
                // Only the first kept recipe tag sets tagId, because later iterations already see
                // it non-empty.
                if (StringUtils.isEmpty(tagId)) {
                    tagId = tag.id;
                }
            }
        }
        if (!StringUtils.isEmpty(recipeInfo.levelid) && !StringUtils.isEmpty(recipeInfo.level)) {
            tagFlexLayout.addView(createTagView(recipeInfo.level, recipeInfo.levelid, "9"));
        }
        if (!StringUtils.isEmpty(recipeInfo.duringid) && !StringUtils.isEmpty(recipeInfo.during)) {
            tagFlexLayout.addView(createTagView(recipeInfo.during, recipeInfo.duringid, "8"));
        }
        if (!StringUtils.isEmpty(recipeInfo.cuisineid) && !StringUtils.isEmpty(recipeInfo.cuisine)
                && !recipeInfo.cuisineid.equals("50")) {
            tagFlexLayout.addView(createTagView(recipeInfo.cuisine, recipeInfo.cuisineid, "6"));
        }
        if (!StringUtils.isEmpty(recipeInfo.technicsid)
                && !StringUtils.isEmpty(recipeInfo.technics)
                && !recipeInfo.technicsid.equals("50")) {
            tagFlexLayout.addView(createTagView(recipeInfo.technics, recipeInfo.technicsid, "7"));
        }
        tagFlexLayout.addView(createTagView("更多做法", null, null));
        ready.set(true);
    }
    
    /**
     * Requests the timeline for tagId with the fixed type 99 and zero time bounds; pagesize is
     * sent only for "noshowad". A non-empty result reveals the section title and binds a
     * header-mode adapter before sending event 0. An empty result or a failure changes nothing.
     */
    private void loadTimeline() {
        requestParams.clear();
        requestParams.put("type", 99);
        requestParams.put("actiontime", 0);
        requestParams.put("tid", tagId);
        requestParams.put("endtime", 0);
        if (showType.equals("noshowad")) {
            requestParams.put("pagesize", 6);
        }
        MscHttp.request(getActivity(), "adver_getRefreshTimeLineList", requestParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String content) {
                        List<TimeLineModule> timeLineList = JSON.parseArray(content,
                                TimeLineModule.class);
                        if (timeLineList == null || timeLineList.size() <= 0) return;
                        tagTitle.setVisibility(View.VISIBLE);
                        TimeLineListAdapter adapter = new TimeLineListAdapter(fragment,
                                timelineRecycler);
                        adapter.setHeaderMode(true);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(
                                getActivity(), LinearLayoutManager.VERTICAL, false);
                        timelineRecycler.setLayoutManager(layoutManager);
                        timelineRecycler.setAdapter(adapter);
                        adapter.setNewData(timeLineList);
                        notifyTrack(0, null);
                    }
                    
                    @Override
                    public void onFailure(String error, int errorCode) {
                    }
                });
    }
    
    /**
     * Skips the request when eventid does not parse to a positive number. When isend() is true the
     * event gets a single text link; otherwise it gets the full card with title, note and a 60dp
     * image. Either way a tap opens appurl in WebActivity when it is set and the event screen by
     * parent id otherwise, and event 0 is sent.
     */
    private void loadEventInfo() {
        if (StringUtils.parseInt(recipeInfo.eventid, 0) <= 0) return;
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("id", recipeInfo.eventid);
        MscHttp.request(getActivity(), "event_getEventInfo", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                final EventinfoWithdetali event = JSON.parseObject(response,
                        EventinfoWithdetali.class);
                if (event != null) {
                    if (event.isend()) {
                        activityInfo.setVisibility(View.VISIBLE);
                        activityInfo.setText(event.getParentsubject());
                        TapOnlyTouchUtil.setTapOnlyTouchListener(activityInfo);
                        activityInfo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isEmpty(event.appurl)) {
                                    ActivityDetailsActivity.start(getActivity(),
                                            event.getParentId());
                                } else {
                                    WebActivity.openPage(getActivity(), event.appurl);
                                }
                            }
                        });
                    } else {
                        activityLayout.setVisibility(View.VISIBLE);
                        activityTitle.setText(event.getParentsubject());
                        activityDate.setText(event.note);
                        int size = MscTools.dpToPx(getActivity(), 60f);
                        ImageLoader.display(fragment, event.pic, eventImage, size, size);
                        TapOnlyTouchUtil.setTapOnlyTouchListener(activityLayout);
                        activityLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (StringUtils.isEmpty(event.appurl)) {
                                    ActivityDetailsActivity.start(getActivity(),
                                            event.getParentId());
                                } else {
                                    WebActivity.openPage(getActivity(), event.appurl);
                                }
                            }
                        });
                    }
                    notifyTrack(0, null);
                }
            }
            
            @Override
            public void onFailure(String error, int errorCode) {
            }
        });
    }
    
    /**
     * First step of the ad chain: fetch the in-house ad list and show one item as a banner. An
     * empty list, an exception while parsing or binding, and a request failure all reach
     * onFailure. On one named channel, onFailure hands over to the config request. On any other
     * channel it loads the native ad unless showType is "noshowad".
     */
    private void loadAdForms() {
        MscHttp.postKeyed(getActivity(), "https://static.cookbook.example/app/api/detailRecipe.json",
                "adver_getAdFormsList", new ResponseCallback() {
                    @Override
                    public void onSuccess(String content) {
                        try {
                            List<TimeLineModule> recipeList = JSON.parseArray(content,
                                    TimeLineModule.class);
                            // Routing an empty list to onFailure keeps the fallback chain running.
                            // With three items and a timestamp of 1000 ms, the pick is 1000 % 3 =
                            // 1, the second item.
                            if (recipeList == null || recipeList.isEmpty()) {
                                onFailure("", -1);
                                return;
                            }
                            // Pick one of several ads based on the current time
                            final TimeLineModule timeObject = recipeList.size() == 1
                                    ? recipeList.get(0)
                                    : recipeList.get((int) (System.currentTimeMillis() % recipeList.size()));
                            if (StringUtils.isEmpty(timeObject.subject)) {
                                adTitle.setVisibility(View.GONE);
                            } else {
                                adTitle.setText(timeObject.subject);
                            }
                            
                            // The banner is half as tall as it is wide. The height is set before
                            // loading, so the space is reserved in advance.
                            int imageWidth = screenWidth - MscTools.dpToPx(getActivity(), 32f);
                            adImage.getLayoutParams().height = imageWidth / 2;
                            adImage.requestLayout();
                            ImageLoader.display(fragment, timeObject.pic, adImage,
                                    imageWidth, imageWidth / 2);
                            adParent.setVisibility(View.VISIBLE);
                            TapOnlyTouchUtil.setTapOnlyTouchListener(adParent);
                            adParent.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Besides the item's own click action, a stats event records
                                    // the type and the combined "type_subid" value.
                                    timeObject.onItemClick(fragment);
                                    HashMap map = new HashMap();
                                    map.put("type", timeObject.type);
                                    map.put("subid", timeObject.type + "_" + timeObject.subid);
                                    StatService.onEvent(getActivity(), "菜谱_推荐大图", "菜谱_推荐大图",
                                            1, map);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception while parsing or binding takes the same path as a
                            // failed request.
                            onFailure("", -1);
                        }
                    }
                    
                    @Override
                    public void onFailure(String message, int code) {
                        if (UserSession.getChannel().equals("huawei")) {
                            loadHuaweiOpenScreen();
                        } else {
                            if (!showType.equals("noshowad")) {
                                loadNativeAd();
                            }
                        }
                    }
                });
    }
    
    private void loadHuaweiOpenScreen() {
        MscHttp.postKeyed(getActivity(), "https://static.cookbook.example/app/api/openscreenHW.json",
                "adver_getHuaweiOpenScreen", new ResponseCallback() {
                    @Override
                    public void onSuccess(String content) {
                        JSONObject object = JSON.parseObject(content);
                        if (object == null) {
                            onFailure("", -99);
                        } else {
                            // A null config object reaches onFailure, which loads the native ad
                            // without checking showType. Example with version code 12: "11,12,13"
                            // matches and stops the chain, while "112" or "120" do not match,
                            // because the digit lookarounds forbid neighbouring digits.
                            String vers = object.getString("ver");
                            // onFailure, and with it the native ad, runs when the config is null,
                            // when "ver" is absent, or when "ver" does not contain the current
                            // version code as a whole number. When it does contain it, nothing
                            // further is loaded here.
                            if (vers == null
                                    || !vers.matches("(?s).*(?<!\\d)" + UserSession
                                            .getVersionCode() + "(?!\\d).*")) {
                                onFailure("", -99);
                            }
                        }
                    }
                    
                    @Override
                    public void onFailure(String message, int code) {
                        loadNativeAd();
                    }
                });
    }
    
    /**
     * Creates a new express ad loader at full screen width with wrap-content height, keeps it in
     * nativeAd and asks for one ad. Each call replaces the loader from any earlier call.
     */
    private void loadNativeAd() {
        this.nativeAd = new NativeExpressAD(getActivity(),
                new ADSize(screenWidth, -2),
                "YOUR_GDT_APP_ID",
                "YOUR_GDT_PLACEMENT_ID",
                new NativeExpressAD.NativeExpressADListener() {
                    @Override
                    public void onADLoaded(List<NativeExpressADView> list) {
                        // The previous ad view is destroyed and the container is emptied before
                        // the new view goes in, so the container holds a single ad.
                        if (nativeAdView != null) {
                            nativeAdView.destroy();
                        }
                        if (adContainer.getVisibility() != View.VISIBLE) {
                            adContainer.setVisibility(View.VISIBLE);
                        }
                        if (adContainer.getChildCount() > 0) {
                            adContainer.removeAllViews();
                        }
                        // loadAD(1) asks for one ad, and only the first view in the list is added,
                        // rendered and followed by event 0.
                        nativeAdView = list.get(0);
                        adContainer.addView(nativeAdView);
                        nativeAdView.render();
                        notifyTrack(0, null);
                    }
                    
                    @Override
                    public void onRenderSuccess(NativeExpressADView adView) {
                    }
                    
                    @Override
                    public void onRenderFail(NativeExpressADView adView) {
                    }
                    
                    @Override
                    public void onADExposure(NativeExpressADView adView) {
                    }
                    
                    @Override
                    public void onADClicked(NativeExpressADView adView) {
                    }
                    
                    @Override
                    public void onADClosed(NativeExpressADView adView) {
                        // Closing the ad empties and hides the container; nativeAdView still
                        // refers to it, so onDestroy destroys it later.
                        if (adContainer != null && adContainer.getChildCount() > 0) {
                            adContainer.removeAllViews();
                            adContainer.setVisibility(View.GONE);
                        }
                    }
                    
                    @Override
                    public void onADLeftApplication(NativeExpressADView adView) {
                    }
                    
                    @Override
                    public void onNoAD(AdError adError) {
                    }
                    
                    @Override
                    public void onADOpenOverlay(NativeExpressADView adView) {
                    }
                    
                    @Override
                    public void onADCloseOverlay(NativeExpressADView adView) {
                    }
                });
        nativeAd.loadAD(1);
    }
    
    /**
     * Skipped entirely for "noshowad". Otherwise it requests up to 5 recipes related by tag, id
     * and title. The result is stripped of the current recipe and of repeated ids before being
     * bound to the small-picture adapter, and event 0 is sent. An empty tagId is replaced by "0",
     * and the field keeps that value.
     */
    private void loadSimilarRecipes() {
        if (showType.equals("noshowad")) {
            return;
        }
        if (StringUtils.isEmpty(tagId)) {
            tagId = "0";
        }
        requestParams.clear();
        requestParams.put("tid", tagId);
        requestParams.put("recipeid", recipeInfo.id);
        requestParams.put("pagesize", 5);
        requestParams.put("title", recipeInfo.title);
        MscHttp.request(getActivity(), "recipe_getRecipeSamelikeList", requestParams,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String content) {
                        if (content == null) return;
                        List<RecipeListModle> recipeList = JSON.parseArray(
                                content, RecipeListModle.class);
                        if (recipeList == null || recipeList.isEmpty()) {
                            return;
                        }
                        // Drop the current recipe and duplicate ids from the list
                        String recipeIds = null;
                        ArrayList<Integer> deleteIndex = null;
                        // recipeIds holds the ids already seen, each wrapped in commas, so ",5,"
                        // cannot match inside ",15,". Example with current id 9 and ids [5,7,5,9]:
                        // the list records ",5,7,", then marks index 2 as a repeat and index 3 as
                        // the current recipe.
                        for (int i = 0; i < recipeList.size(); ++i) {
                            if (recipeList.get(i).id.equals(recipeInfo.id)) {
                                if (deleteIndex == null) deleteIndex = new ArrayList<Integer>();
                                deleteIndex.add(i);
                            } else if (recipeIds == null) {
                                recipeIds = "," + recipeList.get(i).id + ",";
                            } else if (recipeIds.contains("," + recipeList.get(i).id + ",")) {
                                if (deleteIndex == null) deleteIndex = new ArrayList<Integer>();
                                deleteIndex.add(i);
                            } else {
                                recipeIds += recipeList.get(i).id + ",";
                            }
                        }
                        if (deleteIndex != null) {
                            // Removing from the highest index down keeps the remaining indices
                            // valid. The (int) cast selects remove(int index) rather than
                            // remove(Object).
                            for (int i = deleteIndex.size() - 1; i >= 0; --i) {
                                recipeList.remove((int) deleteIndex.get(i));
                            }
                        }
                        tagTitle.setVisibility(View.VISIBLE);
                        BaseQuickAdapter<RecipeListModle, BaseViewHolder> adapter = new RecipeListSmallPicAdapter(
                                fragment);
                        adapter.setNewData(recipeList);
                        LinearLayoutManager layoutManager = new LinearLayoutManager(
                                getActivity(), LinearLayoutManager.VERTICAL, false);
                        tagRecycler.setLayoutManager(layoutManager);
                        tagRecycler.setAdapter(adapter);
                        notifyTrack(0, null);
                    }
                    
                    @Override
                    public void onFailure(String error, int errorCode) {
                    }
                });
    }
    
    // ======== User actions ========
    
    private void followUser() {
        if (requestingFollow) return;
        requestingFollow = true;
        RecipeFavoriteHelper.followUser(getActivity(), recipeInfo.uid,
                new ActionCallback() {
                    @Override
                    public boolean onError() {
                        requestingFollow = false;
                        return super.onError();
                    }
                    
                    @Override
                    public boolean onFailed() {
                        requestingFollow = false;
                        return super.onFailed();
                    }
                    
                    @Override
                    public boolean onSuccess() {
                        requestingFollow = false;
                        setFollowed(false);
                        ToastUtil.showToast(getActivity(), "关注成功");
                        return false;
                    }
                });
    }
    
    /**
     * Releases the native ad view and drops the step rows and the pager adapter. It expects
     * onViewReady to have run, because stepContainer and photoPager are dereferenced without
     * checks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nativeAdView != null) {
            nativeAdView.destroy();
        }
        stepContainer.removeAllViews();
        photoPager.setAdapter(null);
    }
}
