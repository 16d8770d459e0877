/*
 * Shows five recipe pages in a ViewPager tied to a sliding tab strip, and opens on the second
 * page. The pager adapter creates each child page on first request and keeps it in a field.
 * instantiateItem re-reads the recommend page, so that field tracks the instance the child
 * FragmentManager really shows. The fragment registers with EventBus in onViewReady and
 * unregisters in onDestroy. Two event types refresh the recommend page, but only while it is the
 * current page, and hiding this fragment stops video playback and recycles the recommend adapter.
 */
package com.valdadex.android.fragment;

import android.content.Intent;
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
 * 菜谱首页
 */
public class MainRecipeFragment extends MscBaseFragment {

    private SlidingTabLayout tabLayout;

    private ViewPager viewPager;

    private MainRecipeChildFollow followFragment;

    private MainRecipeChildRecomment recommendFragment;

    private MainRecipeChildClassify classifyFragment;

    private MainRecipeChildMaterial materialFragment;

    private MainRecipeChildVideo videoFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainrecipe;
    }

    @Override
    protected void onViewReady(final View fragmentRootView) {
        EventBus.getDefault().register(this);
        viewPager = (ViewPager) fragmentRootView.findViewById(R.id.fragment_mainrecipe_viewpager);
        tabLayout = (SlidingTabLayout) fragmentRootView.findViewById(R.id.fragment_mainrecipe_tablayout);

        // A limit of 5 covers every other page of the five, so the pager keeps all child pages
        // alive instead of destroying and rebuilding them on tab switches.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(new RecipePagerAdapter(getChildFragmentManager()));

        // The title order must match the positions in getItem: 0 follow, 1 recommend, 2 classify,
        // 3 material, 4 video.
        tabLayout.setViewPager(viewPager, new String[]{"关注", "推荐", "分类", "食材", "视频",});
        // Selects index 1, the recommend page, without a scroll animation, so it is the first page
        // the user sees.
        tabLayout.setCurrentTab(1, false);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for a
     * position, so the cached fields alone do not show which instance is live.
     */
    private class RecipePagerAdapter extends FragmentPagerAdapter {

        RecipePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 5;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a state restore, the FragmentManager can hand back a re-created recommend page
            // without calling getItem. Refreshing the field here keeps onEventbus and
            // onHiddenChanged talking to the displayed instance.
            Object item = super.instantiateItem(container, position);
            if (position == 1 && item instanceof MainRecipeChildRecomment) {
                recommendFragment = (MainRecipeChildRecomment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {
            // Each position reuses its cached instance. Any position outside 0..4 falls back to
            // the follow page, although getCount never allows one.
            Fragment fragment;
            switch (position) {
                case 0: {
                    if (null == followFragment) {
                        followFragment = new MainRecipeChildFollow();
                    }
                    fragment = followFragment;
                }
                break;
                case 1: {
                    if (null == recommendFragment) {
                        recommendFragment = new MainRecipeChildRecomment();
                    }
                    fragment = recommendFragment;
                }
                break;
                case 2: {
                    if (null == classifyFragment) {
                        classifyFragment = new MainRecipeChildClassify();
                    }
                    fragment = classifyFragment;
                }
                break;
                case 3: {
                    if (null == materialFragment) {
                        materialFragment = new MainRecipeChildMaterial();
                    }
                    fragment = materialFragment;
                }
                break;
                case 4: {
                    if (null == videoFragment) {
                        videoFragment = new MainRecipeChildVideo();
                    }
                    fragment = videoFragment;
                }
                break;
                default: {
                    if (null == followFragment) {
                        followFragment = new MainRecipeChildFollow();
                    }
                    fragment = followFragment;
                }
                break;
            }
            return fragment;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onViewReady, so the bus no longer holds this fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventbus(EventMessage message) {
        if (null == message) {
            return;
        }
        // Both branches require the pager to be on index 1. For example, a type 10003 event that
        // arrives while the video tab is showing is ignored.
        if (message.getType() == 10003 && viewPager.getCurrentItem() == 1) {
            recommendFragment.refreshDelayed();
        } else if (message.getType() == 10017 && viewPager.getCurrentItem() == 1) {
            recommendFragment.resetAndRefresh();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Work happens only when the fragment becomes hidden; becoming visible again only reaches
        // super.
        if (hidden) {
            if (null != videoFragment) {
                videoFragment.stopPlaying();
            }
            if (null != recommendFragment) {
                recommendFragment.recycleAdapter();
            }
        }
        super.onHiddenChanged(hidden);
    }

    public void setCurrentTab(int index) {
        // Rejects indices outside 0..4, and calls made before onViewReady has set viewPager. For
        // example, setCurrentTab(5) changes nothing.
        if (index < 0 || index > 4 || null == viewPager) {
            return;
        }
        viewPager.setCurrentItem(index);
    }
}
