/*
 * Shows a tab strip above a pager inside a nested scroll view, filled with recipe list pages.
 * onCreate finds the three views and hands a TabPagerAdapter to the pager, then binds the tab
 * strip to that pager. Tab count and labels therefore come from the adapter. Each page is a new
 * MyFragment that builds its own RecyclerView, and RecipeListAdapter draws one padded TextView per
 * string in the list.
 */
package com.solvalor.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.sdk.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class WebTest extends AppCompatActivity {

    String[] tabTitles = new String[]{"最新","最热","推荐"};

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private NestedScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_tab_test);
        viewPager = (ViewPager) findViewById(R.id.viewPager_web_tab);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_web_tab);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView_web_tab);
        // Stretches the scroll view's child to the viewport height when its content is shorter, so
        // the pager area is not left short.
        scrollView.setFillViewport(true);
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(this,getSupportFragmentManager());
        viewPager.setAdapter(tabPagerAdapter);
        // Tabs are built from the adapter's getCount and getPageTitle, so this gives two tabs that
        // both carry the recipe_content_falls text.
        tabLayout.setupWithViewPager(viewPager);
    }

    public static class MyFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            String recipeTitle = getString(R.string.recipe_content_falls);
            List<String> titles = new ArrayList<>();
            // Three copies of the same string, so every page shows three identical rows.
            for (int i=0;i<3;i++) {
                titles.add(recipeTitle);
            }
            // The list is built in code with the activity context rather than inflated, and
            // container is not used as a parent.
            RecyclerView recyclerView = new RecyclerView(getActivity());
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(new RecipeListAdapter(this,titles));
            return recyclerView;
        }
    }

    /** Two pages of MyFragment, titled by the recipe tabs. */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        /**
         * Its length sets the page count (two), and index i holds the label for page i.
         */
        private final String[] titles;

        TabPagerAdapter(Context context, FragmentManager manager) {
            super(manager);
            titles = new String[] { context.getString(R.string.recipe_content_falls), context.getString(R.string.recipe_content_falls) };
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when its manager has no fragment for the
            // position yet. No arguments are passed, so every page looks the same.
            return new MyFragment();
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position runs from 0 to getCount() - 1; any other value would throw
            // ArrayIndexOutOfBoundsException.
            return titles[position];
        }
    }

    /** One text row per title. */
    static class RecipeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Fragment fragment;
        private final List<String> titles;

        RecipeListAdapter(Fragment fragment, List<String> titles) {
            this.fragment = fragment;
            this.titles = titles;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            // Uses the same padding from UiUtils.dip2px(context, 16) on all four sides.
            int pad = UiUtils.dip2px(parent.getContext(), 16);
            text.setPadding(pad, pad, pad, pad);
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass wraps the
            // TextView.
            return new RecyclerView.ViewHolder(text) {
            };
        }

        /**
         * The cast holds because onCreateViewHolder makes every itemView a TextView.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(titles.get(position));
        }

        @Override
        public int getItemCount() {
            // The row count follows the list passed in, which is three from MyFragment.
            return titles.size();
        }
    }
}
