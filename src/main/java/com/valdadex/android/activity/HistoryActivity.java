/*
 * Records browsing history for recipes, menus, topic lists and posts, and shows it in four
 * ViewPager tabs, each a RecyclerViewEx over its own adapter. The static save methods check a
 * cached on/off switch, convert detail models into list models where needed, and store JSON under
 * the type keys recipe, menu, mofang and pai. Reads and clears run on worker threads and report
 * back through the handler: what values 1 to 4 carry one tab's rows, and 5 means the history was
 * cleared. The settings menu either turns the switch off, which also deletes all stored history,
 * or asks before clearing. The tab index, the typeKeys entry and the what value minus one all
 * refer to the same tab.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.MenuListAdapter;
import com.valdadex.android.adapter.MofangSmallPicListAdapter;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.adapter.RecipeListSmallPicAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.db.UserHistoryDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.modle.MenuListModle;
import com.valdadex.android.modle.MofangInfoModle;
import com.valdadex.android.modle.MofangListModle;
import com.valdadex.android.modle.PaiDetailModle;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.RecipeInfoModle;
import com.valdadex.android.modle.RecipeListModle;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.OptionPopupWindow;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 浏览历史列表页面
 */
public class HistoryActivity extends MscBaseActivity {
    /**
     * Null until first read, then it caches the switch for the whole process; toggleEnabled
     * updates it, so save calls from other screens see a change at once.
     */
    private static Boolean enabled;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    // adapter
    private RecipeListSmallPicAdapter recipeAdapter;
    private MenuListAdapter menuAdapter;
    private MofangSmallPicListAdapter mofangAdapter;
    private PaiListAdapter paiAdapter;
    private List<RecyclerViewEx> pageViews = new ArrayList<>();
    private RecyclerViewEx recipeList;
    private RecyclerViewEx menuList;
    private RecyclerViewEx mofangList;
    private RecyclerViewEx paiList;

    /**
     * Holds the settings popup shown by showMenuDialog.
     */
    private OptionPopupWindow menuDialog;
    /**
     * Set on the first showHistoryPage call so the layout, lists and adapters are built only once
     * per activity.
     */
    private boolean inflated = false;
    /**
     * True means the tab still needs its first load through onPageSelected; the flag is cleared
     * when that load starts.
     */
    private boolean[] pageLoaded = new boolean[]{true, true, true, true};
    /**
     * Indexed by tab position, in the same order as pageViews and the tab titles.
     */
    private String[] typeKeys = new String[]{"recipe", "menu", "mofang", "pai"};
    private String[] pageLabels = new String[]{"菜谱", "菜单", "专题", "笔记"};

    /**
     * 读取浏览历史开关，默认开启
     */
    private static Boolean isHistoryEnabled() {
        // When the preference has never been written, the switch reads as on.
        if (enabled == null) {
            enabled = MscApp.instance.getSharedPreferences("msc_history_enable", Context.MODE_PRIVATE).getBoolean("enable", true);
        }
        return enabled;
    }

    /**
     * 记录浏览历史到数据库
     */
    public static void saveMenuHistory(MenuListModle obj) {
        if (!isHistoryEnabled()) {
            return;
        }
        UserLocalCache.saveUserHistory("menu", obj.id, obj.toJosn());
    }

    /**
     * 记录浏览历史到数据库
     */
    public static void saveMofangInfoHistory(MofangInfoModle obj) {
        if (!isHistoryEnabled()) {
            return;
        }
        // The topic detail is copied into the list model the history tab displays; subject and
        // title both get the detail's subject.
        MofangListModle temp = new MofangListModle();
        temp.mfid = obj.mfid;
        temp.subject = temp.title = obj.subject;
        temp.bannerpic = obj.bannerpic;
        temp.bannertype = obj.bannertype;
        temp.fcover = obj.fcover;
        temp.summary = obj.summary;

        UserLocalCache.saveUserHistory("mofang", temp.mfid, temp.toJosn());
    }

    /**
     * 记录浏览历史到数据库
     */
    public static void saveMofangHistory(MofangListModle obj) {
        if (!isHistoryEnabled()) {
            return;
        }
        UserLocalCache.saveUserHistory("mofang", obj.mfid, obj.toJosn());
    }

    /**
     * 记录浏览历史到数据库
     */
    public static void savePaiHistory(PaiDetailModle obj) {
        if (!isHistoryEnabled()) {
            return;
        }
        ArrayList<HashMap<String, String>> photos = new ArrayList<>();
        // Each photo map gets a bigpic entry holding its p800 value; the same map objects are
        // added, so the detail's own p800 entries gain that key too.
        for (HashMap<String, String> item : obj.p800) {
            item.put("bigpic", item.get("p800"));
            photos.add(item);
        }

        PaiListModle temp = new PaiListModle();
        temp.id = obj.id;
        temp.subject = obj.subject;
        temp.title = obj.title;
        temp.uid = obj.uid;
        temp.username = obj.username;
        temp.bigpic = obj.bigpic;
        temp.mpic = obj.mpic;
        temp.steps = obj.steps;

        temp.dateline = obj.dateline;
        temp.diettime = obj.diettime;
        temp.partnum = obj.partnum;
        temp.type = obj.type;
        temp.digest = obj.digest;
        temp.stick = obj.stick;
        temp.collnum = obj.collnum;
        temp.likenum = obj.likenum;
        // The detail's reply count goes through StringUtils.toInt before it is stored in the list
        // model's replynum field.
        temp.replynum = StringUtils.toInt(obj.replynum, 0);
        temp.avatar = obj.avatar;
        temp.photo = photos;

        UserLocalCache.saveUserHistory("pai", obj.id, temp.toJosn());
    }

    /**
     * 记录浏览历史到数据库
     */
    public static void saveRecipeHistory(RecipeInfoModle obj) {
        if (!isHistoryEnabled()) {
            return;
        }
        RecipeListModle temp = new RecipeListModle();
        // The list model shows the detail's c640 cover, and both title and subject take the detail
        // title.
        temp.r4 = obj.r4;
        temp.id = obj.id;
        temp.uid = obj.uid;
        temp.username = obj.username;
        temp.title = temp.subject = obj.title;
        temp.message = obj.message;
        temp.mainingredient = obj.mainingredient;
        temp.fcover = obj.c640;
        temp.avatar = obj.avatar;
        temp.isfav = obj.isfav;

        UserLocalCache.saveUserHistory("recipe", temp.id, temp.toJosn());
    }

    public static boolean start(Context context) {
        if (context == null) {
            return false;
        }
        context.startActivity(new Intent(context, HistoryActivity.class));
        return true;
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 5) {
                // A clear empties all four adapters, whatever tab index arrives in arg1; the
                // stored rows have already been deleted by then.
                menuAdapter.setNewData(null);
                recipeAdapter.setNewData(null);
                mofangAdapter.setNewData(null);
                paiAdapter.setNewData(null);
            } else {
                List<UserHistoryDB> list = (List<UserHistoryDB>) msg.obj;
                // A null result from the cache is treated as no history, so the tab shows an empty
                // list.
                if (list == null) {
                    list = new ArrayList<UserHistoryDB>();
                }
                if (msg.what == 1) {
                    List<RecipeListModle> tempList = new ArrayList<RecipeListModle>();
                    for (UserHistoryDB temp : list) {
                        RecipeListModle obj = JSON.parseObject(temp.getJson(), RecipeListModle.class);
                        // Rows whose JSON does not parse into the model are skipped instead of
                        // being shown as blanks.
                        if (obj != null) {
                            tempList.add(obj);
                        }
                    }
                    recipeAdapter.replaceData(tempList);
                    // The whole history arrives in one read, so the list is marked both loaded and
                    // finished.
                    recipeList.finishRefreshAndLoad(true, true);
                } else if (msg.what == 2) {
                    List<MenuListModle> tempList = new ArrayList<MenuListModle>();
                    for (UserHistoryDB temp : list) {
                        MenuListModle obj = JSON.parseObject(temp.getJson(), MenuListModle.class);
                        if (obj != null) {
                            tempList.add(obj);
                        }
                    }
                    menuAdapter.replaceData(tempList);
                    menuList.finishRefreshAndLoad(true, true);
                } else if (msg.what == 3) {
                    List<MofangListModle> tempList = new ArrayList<MofangListModle>();
                    for (UserHistoryDB temp : list) {
                        MofangListModle obj = JSON.parseObject(temp.getJson(), MofangListModle.class);
                        if (obj != null) {
                            tempList.add(obj);
                        }
                    }
                    mofangAdapter.replaceData(tempList);
                    mofangList.finishRefreshAndLoad(true, true);
                } else if (msg.what == 4) {
                    List<PaiListModle> tempList = new ArrayList<PaiListModle>();
                    for (UserHistoryDB temp : list) {
                        PaiListModle obj = JSON.parseObject(temp.getJson(), PaiListModle.class);
                        if (obj != null) {
                            tempList.add(obj);
                        }
                    }

                    paiAdapter.replaceData(tempList);
                    paiList.finishRefreshAndLoad(true, true);
                }
            }
            // Runs after every message, including the clear and any what value that matched no
            // branch.
            hideProgress();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The switch decides which view is shown: the empty view with a button to turn history on,
        // or the tabbed list.
        if (!isHistoryEnabled()) {
            showHistoryOff();
        } else {
            showHistoryPage();
        }
    }

    private void showHistoryOff() {
        showEmptyView(true, "浏览历史已关闭", "点击开启", view -> toggleEnabled());
    }

    private void showHistoryPage() {
        // On the second and later calls, after history is turned back on, the views already exist,
        // so only the adapters are emptied; no reload follows, because turning history off deleted
        // the stored rows.
        if (inflated) {
            recipeAdapter.setNewData(null);
            menuAdapter.setNewData(null);
            mofangAdapter.setNewData(null);
            paiAdapter.setNewData(null);
            return;
        }
        inflated = true;
        setContentView(R.layout.activity_ranking);
        TextView menutext = (TextView) findViewById(R.id.activity_ranking_banner_menutext);
        menutext.setText("设置");
        menutext.setTextColor(0xff777777);
        menutext.setVisibility(View.VISIBLE);
        menutext.setOnClickListener(v -> showMenuDialog());
        findViewById(R.id.activity_ranking_banner_back).setOnClickListener(v -> finish());
        setBackLongClick(findViewById(R.id.activity_ranking_banner_back));
        findViewById(R.id.activity_ranking_banner_title).setVisibility(View.GONE);

        // The layout is shared with another screen; its standard tab bar is hidden and the
        // large-text SlidingTabLayout is used instead.
        findViewById(R.id.activity_ranking_tablayout).setVisibility(View.GONE);
        tabLayout = (SlidingTabLayout) findViewById(R.id.activity_ranking_tablayout_bigtext);
        tabLayout.setVisibility(View.VISIBLE);
        viewPager = (ViewPager) findViewById(R.id.activity_ranking_viewpager);

        recipeList = new RecyclerViewEx(activity);
        menuList = new RecyclerViewEx(activity);
        mofangList = new RecyclerViewEx(activity);
        paiList = new RecyclerViewEx(activity);

        recipeAdapter = new RecipeListSmallPicAdapter(activity);
        recipeAdapter.setHideIcons(true);
        menuAdapter = new MenuListAdapter(activity);
        menuAdapter.setFavHidden(true);
        mofangAdapter = new MofangSmallPicListAdapter(activity);
        mofangAdapter.setFavHidden(true);
        paiAdapter = new PaiListAdapter(activity);
        paiAdapter.setHideActions(true);

        recipeList.setAdapter(recipeAdapter);
        menuList.setAdapter(menuAdapter);
        mofangList.setAdapter(mofangAdapter);
        paiList.setAdapter(paiAdapter);

        // Pull-to-refresh and load-more are switched off on every tab, because each list comes
        // from one local read.
        recipeList.get_refreshLayout().setEnableLoadMore(false);
        recipeList.get_refreshLayout().setEnableRefresh(false);
        menuList.get_refreshLayout().setEnableLoadMore(false);
        menuList.get_refreshLayout().setEnableRefresh(false);
        mofangList.get_refreshLayout().setEnableLoadMore(false);
        mofangList.get_refreshLayout().setEnableRefresh(false);
        paiList.get_refreshLayout().setEnableLoadMore(false);
        paiList.get_refreshLayout().setEnableRefresh(false);

        pageViews.add(recipeList);
        pageViews.add(menuList);
        pageViews.add(mofangList);
        pageViews.add(paiList);
        // A limit equal to the page count keeps all four lists alive, so switching tabs does not
        // rebuild them.
        viewPager.setOffscreenPageLimit(pageViews.size());

        HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // The first tab is shown without a page change, so it is loaded here directly rather than
        // through onPageSelected.
        loadHistory("recipe");
        viewPager.setCurrentItem(0);
    }

    private void loadHistory(final String type) {
        showLoading();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The cache is read on this worker thread; only the handler touches the views.
                List<UserHistoryDB> list = UserLocalCache.getUserHistoryByType(type);
                Message msg = handler.obtainMessage();
                msg.obj = list;
                // Each type key maps to the what value the handler expects; an unknown key leaves
                // what at 0, so the handler only hides the progress indicator.
                if (type.equals("recipe")) {
                    msg.what = 1;
                } else if (type.equals("menu")) {
                    msg.what = 2;
                } else if (type.equals("mofang")) {
                    msg.what = 3;
                } else if (type.equals("pai")) {
                    msg.what = 4;
                }
                handler.sendMessage(msg);
            }
        }.start();
    }

    private void confirmClearHistory() {
        final int curItem = viewPager.getCurrentItem();
        // The range matches pageLabels; on tab 2, for example, the dialog asks whether to clear
        // the 专题 history.
        if (curItem >= 0 && curItem <= 3) {
            DialogUtil.showDialog(activity, "",
                    "是否清空" + pageLabels[curItem] + "浏览记录？", "清空", "取消", new ClearHistoryListener(this, curItem), null, null);
        }
    }

    /**
     * 反转开关状态
     */
    private void toggleEnabled() {
        // enabled is non-null here because onCreate already called isHistoryEnabled. The new value
        // is saved with apply, which writes asynchronously.
        enabled = !enabled;
        SharedPreferences sp = getSharedPreferences("msc_history_enable", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("enable", enabled);
        editor.apply();
        // Turning history on hides the banner and reload views that the off screen used, then
        // builds or resets the tab page.
        if (enabled) {
            findViewById(R.id.base_banner).setVisibility(View.GONE);
            findViewById(R.id.base_reload).setVisibility(View.GONE);
            showHistoryPage();
        } else {
            // Turning history off deletes every stored type on this thread, because the delete is
            // passed a null type.
            UserLocalCache.deleteUserHistoryByType(null);
            findViewById(R.id.base_banner).setVisibility(View.VISIBLE);
            showHistoryOff();
        }
    }

    private void showMenuDialog() {
        String[] items = {"关闭浏览历史", "清空浏览历史", "取消"};
        int[] colors = {0xff111111, 0xff111111, 0xffff6767};
        // The popup only exists on the tab page, where history is on, so choice 0 always switches
        // it off; the last choice, 取消, does nothing.
        menuDialog = new OptionPopupWindow(activity, items, colors, index -> {
            switch (index) {
                case 0: // 关闭浏览历史
                    toggleEnabled();
                    break;
                case 1: // 清空浏览历史
                    confirmClearHistory();
                    break;
                default:
                    break;
            }
        });
        menuDialog.showPopup();
    }

    /**
     * 列表分页适配
     *
     */
    private class HistoryPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private String[] titles = new String[]{"菜谱", "菜单", "专题", "笔记"};
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions out of range fall back to the first title, not an exception.
            if (position < 0 || position >= titles.length) {
                position = 0;
            }
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position < 0 || position >= pageViews.size()) {
                position = 0;
            }
            View view = pageViews.get(position);
            // A view can have only one parent, so a page still attached elsewhere is detached
            // before it is added to the container.
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, so identity is enough to match them.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(pageViews.get(position));
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            // Only the first visit to each tab starts a load; selecting tab 3, for example, loads
            // the pai history once, and later visits show what is already there.
            if (pageLoaded[i]) {
                pageLoaded[i] = false;
                loadHistory(typeKeys[i]);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
