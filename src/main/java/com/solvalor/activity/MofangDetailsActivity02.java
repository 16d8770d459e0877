/*
 * Loads and shows a detail screen for the item whose id is held in mfid, using
 * ApiClient.getMofangNewInfo. onCreate reads the intent, including VIEW links that carry an id
 * query parameter, shows a loading state and asks for page 1 with 20 items. The response's tipid
 * picks the layout: zero puts a single MofangNotipidFragment into base_content_layout, while any
 * other value builds a two-tab nested ViewPager and parses the "data" object as
 * MofangDetailInfoNew (type "3") or MofangDetailInfoOld (types "1" and "2"). That parse fills the
 * header, the share text and the favorite state, which onClick later reads.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.MofangDetailInfoNew;
import com.solvalor.bean.MofangDetailInfoOld;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.fragment.MofangNotipidFragment;
import com.solvalor.fragment.MofangkankanInfoFragment;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.CropTransform;
import com.solvalor.utils.DialogUtils;
import com.solvalor.widget.ParentViewpagerEx;
import com.solvalor.widget.RefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements RefreshListView.OnRefreshListener so that refresh and load-more requests feed back
 * into loadDetail with their own page numbers.
 */
public class MofangDetailsActivity02 extends BaseActivity implements RefreshListView.OnRefreshListener {
    private BaseActivity activity;
    private ViewPager viewPager;
    private ParentViewpagerEx parentViewPager;
    private TabLayout tabLayout;
    private TextView title;
    private View collectView;
    private boolean fromTip;
    private ImageView headerImage;
    private RelativeLayout headerImgLay, headerTitleLay;
    private TextView headerTitle;
    /**
     * Makes sure only the first header render sets the title overlay's visibility; later renders
     * only reload the image and text.
     */
    private boolean firstLoad = true;
    private View bottomChildLay;
    // 活动信息
    private View activityMsgView;
    // 分享
    private ThirdPlatformUtils shareUtils;
    /**
     * subject, msg and cover come from the parsed detail object and build the share title, body
     * and image in onClick.
     */
    private String subject;
    private String msg;
    private String cover;
    private MofangDetailInfoNew detailInfo;
    /**
     * Starts as the intent extra or the deep-link id, then is replaced by the response's domain
     * once the data parses.
     */
    private String mfid;
    /**
     * Stays "" until a response with a tip stores its type; while it is "3", loadDetail ignores
     * any page above 1.
     */
    private String type = "";
    /**
     * "1" means favorited; it is passed to addFavorite and mirrored by collectView's selected
     * state.
     */
    private String isFav = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_mofangdetail_new);

        parseIntent();
        activity = this;

        // hideLoading is only called inside onSuccess after the JSON envelope parses, so failures
        // fall through to onFailure's views instead.
        showLoading(STATE_LOADING);

        // Page 1 matters: if it fails, onFailure shows the full error view with a retry, not a
        // toast.
        loadDetail(1, 20);
    }

    @Override
    protected boolean isTitleBarEnabled() {
        return false;
    }

    @Override
    public void onSwipeBack() {
        // 子 ViewPager 不在第一页时不退出
        if (parentViewPager != null && parentViewPager.getCurrentItem_OnDown() > 0) {
            return;
        }
        finish();
    }

    /**
     * Called only from setupContent; it reveals the coordinator and bottom layouts, which stay
     * hidden on the no-tip path.
     */
    private void bindViews(final String taskId) {
        findViewById(R.id.lay_mofangdetail_coordinatorlayout).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_mofangdetail_buttom_lay).setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.lay_mofangdetail_title);
        collectView = findViewById(R.id.lay_mofangdetail_collect_lay);
        // Clicks on the favorite view are handled by this activity's onClick.
        collectView.setOnClickListener(this);

        headerImgLay = (RelativeLayout) findViewById(R.id.header_mofang_detail_new_img_lay);
        LinearLayout.LayoutParams imageLp = (LinearLayout.LayoutParams) headerImgLay.getLayoutParams();
        // Header height is 35/99 of the screen width, e.g. 1080 px wide gives 1080 / 99 * 35 =
        // 381.8, cast to 381 px; the Picasso resize calls use the same formula.
        imageLp.height = (int) (screenWidth / 99f * 35f);
        headerImgLay.setLayoutParams(imageLp);

        headerImage = (ImageView) findViewById(R.id.header_mofang_detail_new_img);
        headerTitleLay = (RelativeLayout) findViewById(R.id.header_mofang_detail_new_title_lay);
        headerTitle = (TextView) findViewById(R.id.header_mofang_detail_new_title);
        findViewById(R.id.header_mofang_detail_new_msg_lay).setVisibility(View.GONE);

        bottomChildLay = findViewById(R.id.lay_mofangdetail_buttom_child_lay);
        activityMsgView = findViewById(R.id.lay_mofangdetail_buttom_activity_msg);

        // toInt falls back to 0, so an empty, non-numeric or non-positive taskId hides both
        // activity views; only a positive id gets a click listener.
        if (StringUtils.toInt(taskId, 0) <= 0) {
            // 活动提示
            activityMsgView.setVisibility(View.GONE);
            findViewById(R.id.lay_mofangdetail_activity_tip).setVisibility(View.GONE);
        } else {
            // 活动介绍
            activityMsgView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MSCApp.trackEvent("专题_详情_活动介绍");
                    Intent intent = new Intent(activity, DutyDetail.class);
                    // The raw taskId string is passed on, not the parsed number.
                    intent.putExtra("id", taskId);
                    startActivity(intent);
                }
            });
        }
    }

    private void showHeader(MofangDetailInfoOld info, int page) {
        if (firstLoad) {
            firstLoad = false;
            headerTitleLay.setVisibility(View.VISIBLE);
        }

        try {
            // A RuntimeException thrown by the load chain is only logged, so headerTitle still
            // gets its text below.
            Picasso.with(activity).load(info.fcover)
                    .resize(screenWidth, (int) (screenWidth / 99f * 35f))
                    .centerCrop().transform(new CropTransform(activity))
                    .into(headerImage);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        headerTitle.setText(info.subject);
    }

    /**
     * Used for type "3": it hides the title overlay on the first render and reads detailInfo, so
     * detailInfo must be assigned before this call, as loadDetail does.
     */
    private void showBannerImage() {
        if (firstLoad) {
            firstLoad = false;
            headerTitleLay.setVisibility(View.GONE);
        }
        try {
            Picasso.with(activity).load(detailInfo.bannerpic)
                    .resize(screenWidth, (int) (screenWidth / 99f * 35f))
                    .centerCrop().into(headerImage);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    private void showNotipidFragment(String rawJson) {
        // Read from the intent each time rather than kept in a field.
        boolean fromHistroy = getIntent().getBooleanExtra("fromHistroy", false);

        MofangNotipidFragment notipidFragment = new MofangNotipidFragment();
        // The fourth argument is true here and false for the tab copy built in setupContent.
        notipidFragment.setup(activity, mfid, fromHistroy, true, rawJson);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction t = manager.beginTransaction();
        // Replaces base_content_layout, and bindViews never runs on this path.
        t.replace(R.id.base_content_layout, notipidFragment);
        t.commit();
    }

    private void setupContent(final String rawJson, final String tipId, final String tipName, String tipDsp, final String taskId) {
        // shareUtils is created only here, so the share button in onClick depends on a response
        // that had a tip.
        shareUtils = new ThirdPlatformUtils(MSCApp.instance);
        shareUtils.setTongjiTip("专题_详情_分享_");

        // setupContent runs before the data is parsed, so this path uses mfid as it came from the
        // intent, not the domain assigned afterwards.
        shareUtils.set_wechatAppUrl("pages/mofang_info/mofang_info?domain=" + mfid);

        bindViews(taskId);

        // 参与话题
        View activitySubmit = findViewById(R.id.lay_mofangdetail_activity_submit_lay);
        // Login is checked at click time; a logged-out user is sent to LoginActivity and the
        // upload screen is not opened.
        activitySubmit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MSCApp.trackEvent("专题_详情_参与话题");
                if (UserSession.isLoggedIn()) {
                    Intent submit = new Intent(activity, PaiUpLoad.class);
                    submit.putExtra("tag", tipName);
                    startActivity(submit);
                } else {
                    startActivity(new Intent(activity, LoginActivity.class));
                }
            }
        });

        viewPager = (ViewPager) findViewById(R.id.lay_mofangdetail_viewpager);
        parentViewPager = (ParentViewpagerEx) findViewById(R.id.lay_mofangdetail_viewpager_parent);
        // Links the pagers so onSwipeBack can read the parent's page at touch down.
        parentViewPager.setChild_viewpager(viewPager);
        tabLayout = (TabLayout) findViewById(R.id.lay_mofangdetail_tabLayout);
        // setupWithViewPager below repopulates the tabs from the adapter's page titles, so the
        // shown labels come from TabPagerAdapter.
        tabLayout.addTab(tabLayout.newTab().setText("专题"));
        tabLayout.addTab(tabLayout.newTab().setText("话题"));

        // Order is significant: index 0 is the 专题 fragment and index 1 the 话题 fragment, matching
        // titles[] and the index checks in onPageSelected.
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        boolean fromHistroy = getIntent().getBooleanExtra("fromHistroy", false);

        MofangNotipidFragment mofangNormalFragment = new MofangNotipidFragment();
        mofangNormalFragment.setup(activity, mfid, fromHistroy, false, rawJson);
        fragmentList.add(mofangNormalFragment);

        MofangkankanInfoFragment mofangkankanInfoFragment = new MofangkankanInfoFragment();
        mofangkankanInfoFragment.setArgs(tipId, tipName, tipDsp);
        fragmentList.add(mofangkankanInfoFragment);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                // activityMsgView is toggled only when taskId is positive; otherwise it stays GONE
                // from bindViews. bottomChildLay shows only on page 0.
                title.setText(arg0 == 0 ? "专题" : "话题");
                if (StringUtils.toInt(taskId, 0) > 0) {
                    activityMsgView.setVisibility(arg0 == 1 ? View.VISIBLE : View.GONE);
                }
                bottomChildLay.setVisibility(arg0 == 0 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        tabLayout.setupWithViewPager(viewPager);
        // The listener is already attached, so switching to tab 1 here also updates the title and
        // bottom views.
        if (fromTip) {
            viewPager.setCurrentItem(1);
        }
    }

    private void loadDetail(final int page, final int pageSize) {
        // type is initially "", so the first load and all no-tip loads always go ahead.
        if (type.equals("3") && page > 1) {
            return;
        }

        ApiClient.getMofangNewInfo(activity, mfid, String.valueOf(page), String.valueOf(pageSize), new ResultCallback() {

            @Override
            public void onSuccess(Object data) {
                try {
                    String rawJson = (String) data;
                    // -999 is only a marker; onFailure ignores the code and branches on page
                    // alone.
                    if (StringUtils.isEmpty(rawJson)) {
                        onFailure(-999);
                        return;
                    }

                    JSONObject jobj1 = new JSONObject(rawJson);
                    // getJSONObject and getString throw JSONException when a key is missing, which
                    // the catch below routes to onFailure.
                    JSONObject jobj = jobj1.getJSONObject("mofang_mGetMofangNewInfo");
                    String type = jobj.getString("type");

                    if (type == null) {
                        onFailure(-999);
                        return;
                    }

                    // optString gives "" for a missing key, toInt turns that into 0, and the
                    // no-tip layout is chosen.
                    String tipId = jobj.optString("tipid");

                    // The loading view is hidden before the branch, so a later onFailure in the
                    // tip branch comes after the content has been set up.
                    hideLoading();
                    if (StringUtils.toInt(tipId, 0) == 0) {
                        // 无话题，只显示专题内容
                        showNotipidFragment(rawJson);
                    } else {
                        String tipName = jobj.getString("tipname");
                        String tipDsp = jobj.getString("tipdescription");
                        String taskId = jobj.getString("taskid");
                        setupContent(rawJson, tipId, tipName, tipDsp, taskId);
                        // Assigns the field, not the local of the same name; only this branch
                        // stores the type.
                        MofangDetailsActivity02.this.type = type;

                        if (type.equals("3")) {
                            MofangDetailInfoNew tmpInfo = (MofangDetailInfoNew) JsonUtils.fromJson(jobj.getString("data"), MofangDetailInfoNew.class);
                            if (tmpInfo == null) {
                                onFailure(-999);
                                return;
                            }

                            // Opening from history adds no browse record; any other entry records
                            // the parsed item.
                            boolean fromHistroy = getIntent().getBooleanExtra("fromHistroy", false);
                            if (!fromHistroy) {
                                BrowseRecordUtil.getInstance().addMofangRecord(tmpInfo);
                            }

                            MofangDetailsActivity02.this.detailInfo = tmpInfo;
                            // mfid now holds the server's domain, which the favorite and share
                            // actions use from here on.
                            MofangDetailsActivity02.this.mfid = tmpInfo.domain;
                            showBannerImage();
                            subject = tmpInfo.subject;
                            msg = tmpInfo.getMsg();
                            cover = tmpInfo.fcover;
                            isFav = tmpInfo.isfav;
                            // Only the exact string "1" selects the favorite view; null or any
                            // other value leaves it unselected.
                            collectView.setSelected(isFav != null && isFav.equals("1"));
                        } else if (type.equals("1") || type.equals("2")) {
                            MofangDetailInfoOld tmpInfo = (MofangDetailInfoOld) JsonUtils.fromJson(jobj.getString("data"), MofangDetailInfoOld.class);
                            if (tmpInfo == null) {
                                onFailure(-999);
                                return;
                            }

                            boolean fromHistroy = getIntent().getBooleanExtra("fromHistroy", false);
                            if (!fromHistroy) {
                                BrowseRecordUtil.getInstance().addOldMofangRecord(tmpInfo);
                            }

                            MofangDetailsActivity02.this.mfid = tmpInfo.domain;

                            showHeader(tmpInfo, page);
                            subject = tmpInfo.subject;
                            msg = tmpInfo.getMsg();
                            cover = tmpInfo.fcover;
                            isFav = tmpInfo.isfav;
                            collectView.setSelected(isFav != null && isFav.equals("1"));
                        } else {
                            onFailure(-999);
                            return;
                        }
                    }
                } catch (OutOfMemoryError e1) {
                    e1.printStackTrace();
                    onFailure(-999);
                } catch (NullPointerException e2) {
                    e2.printStackTrace();
                    onFailure(-999);
                } catch (JSONException e3) {
                    e3.printStackTrace();
                    onFailure(-999);
                } catch (Exception e4) {
                    e4.printStackTrace();
                    onFailure(-999);
                }
            }

            @Override
            public void onFailure(int error) {
                // On page 1 the error view's click retries the same page and size; on later pages
                // only a toast is shown and the loader is hidden.
                if (page == 1) {
                    showErrorView(STATE_ERROR, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadDetail(page, pageSize);
                        }
                    });
                } else {
                    hideLoading();
                    UiUtils.showToast(activity, "加载失败！");
                }
            }
        });
    }

    private void parseIntent() {
        Intent intent = getIntent();
        // A null intent ends the activity before mfid is set.
        if (intent != null) {
            mfid = intent.getStringExtra("mfid");
            fromTip = intent.getBooleanExtra("fromTip", false);
        } else {
            finish();
            return;
        }

        String action = intent.getAction();
        // A plain in-app launch has no action and keeps the extras read above.
        if (StringUtils.isEmpty(action)) {
            return;
        }

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri == null) {
                return;
            }
            // A VIEW link with an id overrides the mfid extra; without one the app opens
            // MainActivity and closes this screen.
            String id = uri.getQueryParameter("id");
            if (StringUtils.isEmpty(id)) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else {
                MSCApp.instance.recordEntry(1, MofangDetailsActivity02.class.getSimpleName());
                fromOutside = true;
                mfid = id;
            }
        }
    }

    /**
     * Removal needs confirmation; only result code "1" clears the selected state and sets isFav to
     * "0", while msg is shown either way.
     */
    private void confirmRemoveCollect() {
        DialogUtils.showConfirmDialog(this, "确定移除收藏？", "移除", "取消", new DialogUtils.DialogClickListener() {

            @Override
            public void onClick() {
                MofangDetailsActivity.removeFavorite(activity, mfid, new MofangDetailsActivity.ActionCallback() {

                    @Override
                    public void onResult(String code, String msg) {
                        if ("1".equals(code)) {
                            collectView.setSelected(false);
                            isFav = "0";
                        }
                        UiUtils.showToast(activity, msg);
                    }
                });
            }
        }, null);
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        case R.id.lay_mofangdetail_back:
            finish();
            break;
        case R.id.lay_mofangdetail_collect_lay:
            if (UserSession.isLoggedIn()) {
                MSCApp.trackEventLabel("专题_详情_收藏_已登录", "专题_详情_收藏_已登录");
            } else {
                MSCApp.trackEventLabel("专题_详情_收藏_未登录", "专题_详情_收藏_未登录");
            }

            // The selected state picks the action: remove with a dialog, or add at once.
            if (collectView.isSelected()) {
                confirmRemoveCollect();
            } else {
                // The current isFav is passed in, and code "1" marks the item favorited.
                MofangDetailsActivity.addFavorite(isFav, activity, mfid, new MofangDetailsActivity.ActionCallback() {

                    @Override
                    public void onResult(String code, String msg) {
                        if ("1".equals(code)) {
                            collectView.setSelected(true);
                            isFav = "1";
                        }
                        UiUtils.showToast(activity, msg);
                    }
                });
            }
            break;
        case R.id.lay_mofangdetail_right:
        case R.id.lay_mofangdetail_share_lay:
            MSCApp.trackEventLabel("专题_详情_分享", "专题_详情_分享");

            // The link is built from the current mfid with tracking parameters and is appended to
            // msg as the share body.
            final String link = "http://m.recipes.example/mofang/" + mfid + "/#hmsr=app&hmpl=msc_android&hmcu=share&hmkw=mofang&hmci=" + mfid;
            shareUtils.show_share_pop(activity, "美食专题：" + subject + "@厨艺家", msg + link, cover, null, link);
            break;
        default:
        }
    }

    /**
     * A state pager adapter over the fixed list built in setupContent.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private String[] titles = {"专题", "话题"};
        private List<Fragment> fragments;

        public TabPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Guards a null list by reporting zero pages.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // There are only two titles, so any position outside 0..1 gets an empty label rather
            // than an index error.
            if (position < 0 || position > 1) {
                return "";
            }
            return titles[position];
        }

    }

    @Override
    public void onRefresh(int page, int pageSize) {
        loadDetail(page, pageSize);
    }

    @Override
    public void onItemPress(int pos) {
    }

    @Override
    public boolean hasMore() {
        return false;
    }

    @Override
    public void onLoadMore(int page, int pageSize) {
        loadDetail(page, pageSize);
    }
}
