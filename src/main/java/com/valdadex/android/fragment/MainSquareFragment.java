/*
 * Hosts five square tabs in a ViewPager bound to a SlidingTabLayout and keeps a reference to each
 * child fragment, so a bus event can refresh whichever tab is showing. Positions map to children
 * as 0 ChildThree, 1 ChildTwo, 2 ChildFour, 3 ChildNew and 4 ChildOne, in getItem, instantiateItem
 * and the event switch alike, and these must stay in step with the five tab titles. The fragment
 * registers on the default EventBus when its view is ready and unregisters in onDestroy.
 */
package com.valdadex.android.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.modle.EventMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 广场
 */
public class MainSquareFragment extends MscBaseFragment {
    /**
     * Each child field is filled by getItem or, for restored fragments, by instantiateItem, and
     * stays null until its page is instantiated.
     */
    private MainSquareChildOne childOne;
    private MainSquareChildTwo childTwo;
    private MainSquareChildThree childThree;
    private MainSquareChildFour childFour;
    private MainSquareChildNew childNew;

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainsquare;
    }

    @Override
    protected void onViewReady(View savedInstanceState) {
        // Pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);

        viewPager = (ViewPager) savedInstanceState.findViewById(R.id.fragment_mainsquare_viewpager);
        tabLayout = (SlidingTabLayout) savedInstanceState.findViewById(R.id.fragment_mainsquare_tablayout);

        // A limit of 5 covers all four other pages, so each tab fragment stays alive once created
        // and the stored references stay current.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new SquarePagerAdapter(getChildFragmentManager()));
        tabLayout.setViewPager(viewPager, new String[]{"精华", "广场", "热门", "最新", "话题"});
        // Opens on position 1 without animation, the tab backed by MainSquareChildTwo.
        tabLayout.setCurrentTab(1, false);
    }

    private class SquarePagerAdapter extends FragmentPagerAdapter {

        SquarePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter can return a fragment the FragmentManager already holds without
         * calling getItem, so the fields are reassigned here to the instance actually shown.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 1:
                    childTwo = (MainSquareChildTwo) fragment;
                    break;
                case 2:
                    childFour = (MainSquareChildFour) fragment;
                    break;
                case 3:
                    childNew = (MainSquareChildNew) fragment;
                    break;
                case 4:
                    childOne = (MainSquareChildOne) fragment;
                    break;
                // The default branch covers position 0.
                default:
                    childThree = (MainSquareChildThree) fragment;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the five tab titles and the switch cases.
            return 5;
        }

        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case 1:
                    if (childTwo == null) {
                        childTwo = new MainSquareChildTwo();
                    }
                    return childTwo;
                case 2:
                    if (childFour == null) {
                        childFour = new MainSquareChildFour();
                    }
                    return childFour;
                case 3:
                    if (childNew == null) {
                        childNew = new MainSquareChildNew();
                    }
                    return childNew;
                case 4:
                    if (childOne == null) {
                        childOne = new MainSquareChildOne();
                    }
                    return childOne;

                default:
                    if (childThree == null) {
                        childThree = new MainSquareChildThree();
                    }
                    return childThree;
            }
        }

    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    /**
     * Runs on the main thread because the handler touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(EventMessage eventMessage) {
        if (eventMessage == null) {
            return;
        }
        // Only type 10013 is handled; other types are ignored.
        switch (eventMessage.getType()) {
            case 10013:
                //刷新广场页面数据
                int currentItem = viewPager.getCurrentItem();

                // A child whose page has not been instantiated yet is skipped; ChildTwo uses
                // refreshData while the others use scrollToTopAndRefresh.
                switch (currentItem) {
                    case 0:
                        if (childThree != null) {
                            childThree.scrollToTopAndRefresh();
                        }
                        break;
                    case 1:
                        if (childTwo != null) {
                            childTwo.refreshData();
                        }
                        break;
                    case 2:
                        if (childFour != null) {
                            childFour.scrollToTopAndRefresh();
                        }
                        break;
                    case 3:
                        if (childNew != null) {
                            childNew.scrollToTopAndRefresh();
                        }
                        break;
                    case 4:
                        if (childOne != null) {
                            childOne.scrollToTopAndRefresh();
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * 设置选中的tab页面
     * 0 精华  1广场 2热门 3最新 4话题
     */
    public void setCurrentTab(int index) {
        // Out-of-range indexes and calls made before the view exists are ignored instead of
        // failing.
        if (index < 0 || index > 4) {
            return;
        }
        if (viewPager == null) {
            return;
        }
        viewPager.setCurrentItem(index);
    }
}
