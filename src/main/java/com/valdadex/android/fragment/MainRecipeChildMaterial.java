/*
 * Shows ingredient categories as a two-pane picker. The left list has one row per category plus a
 * blank last row. The right list shows each category as a title row followed by rows of up to
 * three items. Data comes from a cached JSON string that is parsed on a background thread and
 * handed back through a Handler; after that, a network request prepends a recommended category.
 * The panes stay in sync both ways: tapping a category jumps the right list to its title, and
 * scrolling the right list moves the left selection. Adapter refreshes are put off while the
 * fragment is hidden or paused, then done on resume or when it becomes visible.
 */
package com.valdadex.android.fragment;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.RecipeListByClassifyActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.MainRecipeClassifyComment;
import com.valdadex.android.modle.MainRecipeMaterialModle;
import com.valdadex.android.modle.MainRecipeMaterialModleChild;
import com.valdadex.android.modle.MainRecipeMaterialModleGrandson;
import com.valdadex.android.util.CacheStore;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.UriRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页食材Fragment
 */
public class MainRecipeChildMaterial extends MscBaseFragment {

    /**
     * libList is the left category column and labList is the right grouped column; each is bound
     * to its adapter in initViews.
     */
    private ListView libList, labList;
    private CategoryAdapter libAdapter;
    private GroupAdapter labAdapter;

    /**
     * viewCreated is set once the views are bound, and dataRequested once the cache load has
     * started, so that load runs only once. userVisible mirrors the visibility hint, and resumed
     * is true between onResume and onPause.
     */
    private boolean viewCreated = false;
    private boolean dataRequested = false;
    private boolean userVisible = false;
    private boolean resumed = false;
    /**
     * These are set when a refresh is asked for off the main thread, or while the fragment is
     * hidden or paused; onViewReadyHelper later makes the missed notifyDataSetChanged call.
     */
    private boolean pendingLibRefresh = false;
    private boolean pendingLabRefresh = false;

    /**
     * This Handler uses the no-argument constructor, so it runs on the looper of the thread that
     * creates the fragment. Message 2 carries the parsed cache list. Message 1, sent 200 ms after
     * a collapse tap, rebuilds the groups with the current limits. Messages 3 and 4 only refresh
     * one list.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                // Order matters here: categories and groups are built before the adapters are
                // notified, and recommendations are requested last, so their category is prepended
                // to lists that already exist.
                loadCategories((List<MainRecipeMaterialModle>) msg.obj);
                hideProgress();
                refreshLibList();
                refreshLabList();
                loadRecommendations();
            } else if (msg.what == 1) {
                rebuildGroups(false);
                refreshLabList();
            } else if (msg.what == 3) {
                refreshLibList();
            } else if (msg.what == 4) {
                refreshLabList();
            }
        }
    };
    /**
     * Index into categories of the highlighted left row; left taps and right-list scrolling both
     * change it.
     */
    private int selectedIndex = 0;
    private ArrayList<MainRecipeMaterialModleChild> categories = new ArrayList<MainRecipeMaterialModleChild>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainrecipe_classify;
    }

    @Override
    protected void onViewReady(View view) {
        // The views and adapters are bound first, so any later refresh coming through the handler
        // has adapters to notify.
        initViews(view);
        viewCreated = true;
        // Data loads here only if the fragment is already visible; otherwise
        // setUserVisibleHint(true) starts the load, which it can do once viewCreated is true.
        if (getUserVisibleHint()) {
            dataRequested = true;
            loadCachedData();
        }
    }

    private void initViews(View view) {
        libList = (ListView) view.findViewById(R.id.fragment_mainrecipe_classify_lib);
        labList = (ListView) view.findViewById(R.id.fragment_mainrecipe_classify_lab);

        libAdapter = new CategoryAdapter();
        labAdapter = new GroupAdapter();
        libList.setAdapter(libAdapter);
        labList.setAdapter(labAdapter);
        libList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The left adapter adds one extra row with no category, so taps on that row are
                // ignored.
                if (position == categories.size()) {
                    return;
                }
                selectedIndex = position;
                refreshLibList();
                // groupStarts maps a category index to its title row, so the right list jumps
                // straight to that category's heading.
                labList.setSelection(groupStarts.get(position));
            }
        });
        labList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // There is nothing to sync before rebuildGroups has filled groupStarts.
                if (groupStarts.isEmpty()) {
                    return;
                }
                // A title row is an empty list, so the next row, from the same category, supplies
                // titleIndex. Example: if row 7 is category 2's title, row 8 is read and
                // selectedIndex becomes 2.
                if (groups.get(firstVisibleItem).isEmpty()) {
                    firstVisibleItem++;
                }
                // Returning early when the category is unchanged avoids refreshing and scrolling
                // the left list on every scroll callback.
                if (selectedIndex == groups.get(firstVisibleItem).get(0).titleIndex) {
                    return;
                }

                selectedIndex = groups.get(firstVisibleItem).get(0).titleIndex;
                refreshLibList();
                scrollLibToSelected();
            }
        });
    }

    /**
     * Does only the refreshes that were put off earlier; onResume and setUserVisibleHint call it
     * once the view exists, data has been requested and the fragment is visible.
     */
    private void onViewReadyHelper() {
        if (pendingLabRefresh) {
            refreshLabList();
        }
        if (pendingLibRefresh) {
            refreshLibList();
        }
    }

    /**
     * This request budget is shared across the whole fragment and is never reset. Each failure
     * decrements it and retries while it stays above zero, so failures take it 3→2→1→0 and stop
     * after the third request.
     */
    private int retryCount = 3;

    private void loadRecommendations() {
        MscHttp.postKeyed(getActivity(), "https://static.recipes.example/app/api/bestIngredient.json", "category_ingredientTuiJian", new ResponseCallback() {
            @Override
            public void onFailure(String msg, int errorCode) {
                retryCount--;
                if (retryCount <= 0) {
                    return;
                }
                loadRecommendations();
            }

            @Override
            public void onSuccess(String result) {
                List<MainRecipeClassifyComment> comments = null;

                // fastjson parses the body into a list. A null or empty result is treated as a
                // failure and draws on the same retry budget.
                comments = JSON.parseArray(result, MainRecipeClassifyComment.class);

                if (comments == null || comments.isEmpty()) {
                    onFailure("加载失败", 0);
                    return;
                }


                MainRecipeMaterialModleChild category = new MainRecipeMaterialModleChild();
                category.category = "推荐";
                category.childs = new ArrayList<MainRecipeMaterialModleGrandson>();
                // Walking backwards and inserting each item at index 0 keeps the server order in
                // the final list.
                for (int i = comments.size() - 1; i >= 0; i--) {
                    MainRecipeMaterialModleGrandson item = new MainRecipeMaterialModleGrandson();
                    item.name = comments.get(i).title;
                    item.url = comments.get(i).url;
                    item.cover = comments.get(i).pic;
                    item.category = "推荐";
                    item.fix();
                    category.childs.add(0, item);
                }
                // groupLimits is indexed like categories, so the new limit goes in at the same
                // index 0. With Integer.MAX_VALUE, the index limit − 1 is never reached, so the
                // recommended category never gets a show-more cell.
                groupLimits.add(0, Integer.MAX_VALUE);
                categories.add(0, category);
                // needFix is false, so no further limits are appended; the entry inserted above
                // already matches the new category.
                rebuildGroups(false);
                refreshLibList();
                refreshLabList();

            }
        });
    }

    /**
     * Flattens the children of every non-null top-level model into one category list, skipping
     * models whose child list is null or empty.
     */
    private void loadCategories(List<MainRecipeMaterialModle> modles) {
        categories.clear();
        for (MainRecipeMaterialModle item : modles) {
            if (item == null) {
                continue;
            }
            if (item.childs == null || item.childs.isEmpty()) {
                continue;
            }
            categories.addAll(item.childs);
        }
        // needFix = true appends a default limit of 18 per category and calls fix() on each item
        // that is laid out.
        rebuildGroups(true);
    }

    /**
     * Scratch reference to the row being filled, used only inside rebuildGroups.
     */
    private ArrayList<MainRecipeMaterialModleGrandson> currentGroup = null;
    /**
     * Rows of the right list. An empty list marks a category's title row; a non-empty list holds
     * one to three items of a single category.
     */
    private ArrayList<ArrayList<MainRecipeMaterialModleGrandson>> groups = new ArrayList<ArrayList<MainRecipeMaterialModleGrandson>>();
    /**
     * Per-category cap on the items shown, indexed like categories: 18 by default and
     * Integer.MAX_VALUE once expanded.
     */
    private ArrayList<Integer> groupLimits = new ArrayList<Integer>();
    /**
     * For each category index, the position in groups of that category's title row.
     */
    private ArrayList<Integer> groupStarts = new ArrayList<Integer>();

    // Each category gets an empty list as its title row, followed by rows of up to three items.
    private void rebuildGroups(boolean needFix) {
        // With needFix, one limit is appended per category, so the indexes match categories only
        // when groupLimits starts empty. Example with limit 18 and 20 children: rows hold items
        // 0-2 through 15-17, item 17 becomes the show-more cell and the loop breaks, giving a
        // title plus six rows.
        groupStarts.clear();
        groups.clear();
        for (int i = 0; i < categories.size(); i++) {
            groupStarts.add(groups.size());
            currentGroup = new ArrayList<MainRecipeMaterialModleGrandson>();
            groups.add(currentGroup);
            if (needFix) {
                groupLimits.add(18);
            }
            for (int j = 0; j < categories.get(i).childs.size(); j++) {
                if (j >= groupLimits.get(i)) {
                    break;
                }
                // The title list is never filled, so each category's first item opens a new row; a
                // row that already has three items also opens a new one.
                if (currentGroup == null
                        || currentGroup.isEmpty()
                        || currentGroup.size() == 3) {
                    currentGroup = new ArrayList<MainRecipeMaterialModleGrandson>();
                }
                if (needFix) {
                    categories.get(i).childs.get(j).fix();
                }
                categories.get(i).childs.get(j).titleIndex = i;
                // The limit is reached with children still left, so this item becomes the
                // show-more cell. With limit 18 it is j = 17, the third slot of the sixth row,
                // which is the only slot GroupAdapter checks for isShowMore.
                if (j == groupLimits.get(i) - 1 && j < categories.get(i).childs.size() - 1) {
                    categories.get(i).childs.get(j).isShowMore = true;
                    currentGroup.add(categories.get(i).childs.get(j).fix());
                    groups.add(currentGroup);
                    break;
                } else {
                    categories.get(i).childs.get(j).isShowMore = false;
                    currentGroup.add(categories.get(i).childs.get(j).fix());
                    // A row is closed once it holds three items or the category's last child has
                    // been added.
                    if (currentGroup.size() == 3 || j == categories.get(i).childs.size() - 1) {
                        // j > 17 happens only when more than 18 children are shown, so a collapse
                        // cell is appended. Example: 20 children end with the row [18, 19,
                        // collapse]; 21 children store the full row [18, 19, 20] and put the
                        // collapse cell alone in a new row.
                        if (j == categories.get(i).childs.size() - 1 && j > 17) {
                            if (currentGroup.size() >= 3) {
                                groups.add(currentGroup);
                                currentGroup = new ArrayList<MainRecipeMaterialModleGrandson>();
                            }
                            // The collapse cell comes from newInstance() and gets isCloseMore and
                            // the category index, so tapping it can reset that category's limit.
                            MainRecipeMaterialModleGrandson item = categories.get(i).childs.get(j).newInstance();
                            item.isCloseMore = true;
                            item.titleIndex = i;
                            currentGroup.add(item.fix());
                        }
                        groups.add(currentGroup);
                    }
                }
            }
        }
    }

    /**
     * Left column adapter. It builds each row's views fresh on every call and ignores convertView.
     */
    private class CategoryAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (categories == null) {
                return 0;
            }
            // The +1 adds the trailing blank row, which getView leaves without text and item
            // clicks ignore.
            return categories.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = new LinearLayout(getActivity());
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MscTools.dpToPx(getActivity(), 50)));

            // The selected row gets a 5 dp wide red bar with 2 dp top and bottom margins before
            // its text.
            if (selectedIndex == position) {
                View divider = new View(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MscTools.dpToPx(getActivity(), 5), ViewGroup.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                lp.topMargin = lp.bottomMargin = MscTools.dpToPx(getActivity(), 2);
                divider.setBackgroundColor(0xFFFF6767);
                divider.setLayoutParams(lp);
                layout.addView(divider);
            }

            TextView tv = new TextView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.weight = 1;
            tv.setLayoutParams(lp);
            tv.setTextSize(12);

            // Selected rows get red text on back_color with no padding; other rows get dark text
            // on light gray with 5 dp of left padding.
            if (selectedIndex == position) {
                tv.setTextColor(0xFFFF6767);
                layout.setBackgroundResource(R.color.back_color);
                tv.setPadding(0, 0, 0, 0);
            } else {
                tv.setTextColor(0xFF111111);
                layout.setBackgroundColor(0xFFF0F0F0);
                tv.setPadding(MscTools.dpToPx(getActivity(), 5), 0, 0, 0);
            }

            tv.setGravity(Gravity.CENTER);
            // The trailing row gets no text. A literal backslash followed by n in a category name
            // becomes a real line break.
            if (position != categories.size())
                tv.setText(categories.get(position).category.replace("\\n", "\n"));

            layout.addView(tv);
            return layout;
        }
    }

    /**
     * Right column adapter. Each position renders as a title row or as a content row of up to
     * three cells, plus one trailing row; recycled views are reused through ItemHolder.
     */
    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (groups == null) {
                return 0;
            }
            // The +1 adds a trailing row that shows neither title nor content.
            return groups.size() + 1;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemHolder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.item_mainrecipe_classify, null);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            // The trailing row keeps its title space with INVISIBLE, unlike GONE, and drops its
            // content.
            if (position == groups.size()) {
                holder.titleLayout.setVisibility(View.INVISIBLE);
                holder.contentLayout.setVisibility(View.GONE);
            } else if (groups.get(position).isEmpty()) {
                holder.contentLayout.setVisibility(View.GONE);
                // The first title row is removed with GONE. Other titles take the category name
                // from the first item of the next row, which is the first content row of the same
                // category.
                if (position == 0) {
                    holder.titleLayout.setVisibility(View.GONE);
                } else {
                    holder.titleLayout.setVisibility(View.VISIBLE);
                    holder.titleText.setText(groups.get(position + 1).get(0).category);
                }
            } else {
                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.titleLayout.setVisibility(View.GONE);

                // Cells 2 and 3 are reset before binding because the view may come from a fuller
                // row; in a row with fewer items they stay INVISIBLE and keep their space.
                holder.child2Layout.setVisibility(View.INVISIBLE);
                holder.child3Layout.setVisibility(View.INVISIBLE);
                holder.child2ImgLayout.setVisibility(View.GONE);
                holder.child3ImgLayout.setVisibility(View.GONE);
                holder.child2Layout.setOnClickListener(null);
                holder.child3Layout.setOnClickListener(null);
                // Collapse cell with the label 收起: it resets the category's limit to 18, jumps the
                // list to the category's title, and posts message 1 after 200 ms to rebuild and
                // refresh.
                if (groups.get(position).get(0).isCloseMore) {
                    holder.child1ImgLayout.setVisibility(View.GONE);
                    holder.child1Text.setBackgroundResource(R.drawable.border_timeline_ad);
                    holder.child1Text.setTextColor(0xFF777777);
                    holder.child1Text.setText("收起");
                    holder.child1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            groupLimits.set(groups.get(position).get(0).titleIndex, 18);
                            labList.setSelection(groupStarts.get(groups.get(position).get(0).titleIndex));
                            messageHandler.sendEmptyMessageDelayed(1, 200);
                        }
                    });
                } else {
                    // An item with no cover hides the image area and shows a bordered text cell
                    // instead.
                    if (StringUtils.isEmpty(groups.get(position).get(0).cover)) {
                        holder.child1ImgLayout.setVisibility(View.GONE);
                        holder.child1Text.setBackgroundResource(R.drawable.border_timeline_ad);
                    } else {
                        holder.child1Text.setBackgroundResource(0);
                        holder.child1ImgLayout.setVisibility(View.VISIBLE);
                        ImageLoader.displayInFragment(fragment, groups.get(position).get(0).cover, holder.child1Img);
                    }
                    holder.child1Text.setTextColor(0xFF111111);
                    holder.child1Text.setText(groups.get(position).get(0).name);
                    holder.child1Layout.setOnClickListener(new ItemClickListener(groups.get(position).get(0)));
                }

                if (groups.get(position).size() > 1) {
                    holder.child2Layout.setVisibility(View.VISIBLE);
                    if (groups.get(position).get(1).isCloseMore) {
                        holder.child2ImgLayout.setVisibility(View.GONE);
                        holder.child2Text.setBackgroundResource(R.drawable.border_timeline_ad);
                        holder.child2Text.setTextColor(0xFF777777);
                        holder.child2Text.setText("收起");
                        holder.child2Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupLimits.set(groups.get(position).get(1).titleIndex, 18);
                                // Every cell in a row belongs to one category, so slot 0's
                                // titleIndex gives the same title position as slot 1's.
                                labList.setSelection(groupStarts.get(groups.get(position).get(0).titleIndex));
                                messageHandler.sendEmptyMessageDelayed(1, 200);
                            }
                        });
                    } else {
                        if (StringUtils.isEmpty(groups.get(position).get(1).cover)) {
                            holder.child2ImgLayout.setVisibility(View.GONE);
                            holder.child2Text.setBackgroundResource(R.drawable.border_timeline_ad);
                        } else {
                            holder.child2ImgLayout.setVisibility(View.VISIBLE);
                            holder.child2Text.setBackgroundResource(0);
                            ImageLoader.displayInFragment(fragment, groups.get(position).get(1).cover, holder.child2Img);
                        }
                        holder.child2Text.setTextColor(0xFF111111);
                        holder.child2Text.setText(groups.get(position).get(1).name);
                        holder.child2Layout.setOnClickListener(new ItemClickListener(groups.get(position).get(1)));
                    }
                }

                if (groups.get(position).size() > 2) {
                    holder.child3Layout.setVisibility(View.VISIBLE);
                    // Only slot 3 can be a show-more cell, because rebuildGroups flags the item at
                    // index 17, and each category's rows start fresh, so that item always lands
                    // third in its row.
                    if (groups.get(position).get(2).isCloseMore) {
                        holder.child3ImgLayout.setVisibility(View.GONE);
                        holder.child3Text.setBackgroundResource(R.drawable.border_timeline_ad);
                        holder.child3Text.setTextColor(0xFF777777);
                        holder.child3Text.setText("收起");
                        holder.child3Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupLimits.set(groups.get(position).get(2).titleIndex, 18);
                                labList.setSelection(groupStarts.get(groups.get(position).get(0).titleIndex));
                                messageHandler.sendEmptyMessageDelayed(1, 200);
                            }
                        });
                    } else if (groups.get(position).get(2).isShowMore) {
                        holder.child3ImgLayout.setVisibility(View.GONE);
                        holder.child3Text.setBackgroundResource(R.drawable.border_timeline_ad);
                        holder.child3Text.setTextColor(0xFF777777);
                        holder.child3Text.setText("展开");
                        // Expanding rebuilds at once and notifies this adapter directly, without
                        // the visible/resumed check that refreshLabList applies.
                        holder.child3Layout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                groupLimits.set(groups.get(position).get(2).titleIndex, Integer.MAX_VALUE);
                                rebuildGroups(false);
                                notifyDataSetChanged();
                            }
                        });
                    } else {
                        if (StringUtils.isEmpty(groups.get(position).get(2).cover)) {
                            holder.child3ImgLayout.setVisibility(View.GONE);
                            holder.child3Text.setBackgroundResource(R.drawable.border_timeline_ad);
                        } else {
                            holder.child3ImgLayout.setVisibility(View.VISIBLE);
                            holder.child3Text.setBackgroundResource(0);
                            ImageLoader.displayInFragment(fragment, groups.get(position).get(2).cover, holder.child3Img);
                        }
                        holder.child3Text.setTextColor(0xFF111111);
                        holder.child3Text.setText(groups.get(position).get(2).name);
                        holder.child3Layout.setOnClickListener(new ItemClickListener(groups.get(position).get(2)));
                    }
                }

                // p is the row's index within its category: position minus the title position
                // minus one. Example: with the title at 10, the row at 14 has p = 3 and gets 30 dp
                // of top padding; rows with p 0, 1, 2, 4 or 5 get 10 dp.
                int p = position - groupStarts.get(groups.get(position).get(0).titleIndex) - 1;
                if (p > 2 && p % 3 == 0) {
                    holder.contentLayout.setPadding(0, MscTools.dpToPx(getActivity(), 30), 0, 0);
                } else {
                    holder.contentLayout.setPadding(0, MscTools.dpToPx(getActivity(), 10), 0, 0);
                }
            }

            return convertView;
        }

        /**
         * Holds the views of one inflated item_mainrecipe_classify row, so a recycled row skips
         * the findViewById lookups.
         */
        class ItemHolder {
            public LinearLayout contentLayout;
            public View titleLayout;
            public View child1Layout, child2Layout, child3Layout;
            public View child1ImgLayout, child2ImgLayout, child3ImgLayout;
            public TextView titleText;
            public ImageView child1Img, child2Img, child3Img;
            public TextView child1Text, child2Text, child3Text;

            public ItemHolder(View convertView) {
                titleLayout = convertView.findViewById(R.id.item_mainrecipe_classify_title_lay);
                titleText = (TextView) convertView.findViewById(R.id.item_mainrecipe_classify_title_textview);
                contentLayout = (LinearLayout) convertView.findViewById(R.id.item_mainrecipe_classify_content_lay);
                child1Layout = convertView.findViewById(R.id.item_mainrecipe_classify_content_child01);
                child2Layout = convertView.findViewById(R.id.item_mainrecipe_classify_content_child02);
                child3Layout = convertView.findViewById(R.id.item_mainrecipe_classify_content_child03);
                child1ImgLayout = convertView.findViewById(R.id.item_mainrecipe_classify_content_child01_imglay);
                child2ImgLayout = convertView.findViewById(R.id.item_mainrecipe_classify_content_child02_imglay);
                child3ImgLayout = convertView.findViewById(R.id.item_mainrecipe_classify_content_child03_imglay);
                child1Img = (ImageView) convertView.findViewById(R.id.item_mainrecipe_classify_content_child01_img);
                child2Img = (ImageView) convertView.findViewById(R.id.item_mainrecipe_classify_content_child02_img);
                child3Img = (ImageView) convertView.findViewById(R.id.item_mainrecipe_classify_content_child03_img);
                child1Text = (TextView) convertView.findViewById(R.id.item_mainrecipe_classify_content_child01_text);
                child2Text = (TextView) convertView.findViewById(R.id.item_mainrecipe_classify_content_child02_text);
                child3Text = (TextView) convertView.findViewById(R.id.item_mainrecipe_classify_content_child03_text);
                MscTools.dpToPx(getActivity(), 55);
            }
        }

        /**
         * Routes a tap by item.type: an empty type opens item.url through UriRouter, "101" opens
         * MofangDetailsActivity by id, and any other type opens RecipeListByClassifyActivity with
         * type, id and name.
         */
        class ItemClickListener implements View.OnClickListener {

            private MainRecipeMaterialModleGrandson item;

            public ItemClickListener(MainRecipeMaterialModleGrandson item) {
                this.item = item;
            }

            @Override
            public void onClick(View v) {
                if (StringUtils.isEmpty(item.type)) {
                    UriRouter.openUrl(getActivity(), item.url);
                } else {
                    if (item.type.equals("101")) {
                        MofangDetailsActivity.launch(getActivity(), item.id);
                    } else {
                        RecipeListByClassifyActivity.start(getActivity(), item.type, item.id, item.name);
                    }
                }
            }

        }
    }

    /**
     * Off the main thread this only marks the refresh as pending. On the main thread it notifies
     * the adapter only while the fragment is visible and resumed; otherwise it marks the refresh
     * pending for onViewReadyHelper.
     */
    private void refreshLabList() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            pendingLabRefresh = true;
            return;
        }
        if (userVisible && resumed) {
            pendingLabRefresh = false;
            labAdapter.notifyDataSetChanged();
        } else {
            pendingLabRefresh = true;
        }
    }

    /**
     * Follows the same rules as refreshLabList, but for the left adapter and its own pending flag.
     */
    private void refreshLibList() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            pendingLibRefresh = true;
            return;
        }
        if (userVisible && resumed) {
            pendingLibRefresh = false;
            libAdapter.notifyDataSetChanged();
        } else {
            pendingLibRefresh = true;
        }
    }

    /**
     * Scrolls the left list only when the selection is at or past a visible edge. Past the bottom
     * it targets selectedIndex + 1. At or above the top it targets selectedIndex − 1, or 0 when
     * selectedIndex is below 3.
     */
    private void scrollLibToSelected() {
        if (selectedIndex >= libList.getLastVisiblePosition()) {
            // A synthetic ACTION_CANCEL is sent first to end any touch gesture the list is
            // tracking before the smooth scroll starts.
            libList.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            libList.smoothScrollToPosition(selectedIndex + 1);
        } else if (selectedIndex <= libList.getFirstVisiblePosition()) {
            libList.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
            if (selectedIndex >= 3) {
                libList.smoothScrollToPosition(selectedIndex - 1);
            } else {
                libList.smoothScrollToPosition(0);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing this makes any refresh requested while paused wait in the pending flags.
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Does refreshes that were put off while paused, but only once the view exists and the
        // data load has started.
        if (userVisible && viewCreated && dataRequested) {
            onViewReadyHelper();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs only-pending refreshes when the fragment becomes visible again after data was
        // requested. The first time it becomes visible after the view exists, the cache load
        // starts instead.
        userVisible = isVisibleToUser;
        if (isVisibleToUser && viewCreated && dataRequested) {
            onViewReadyHelper();
        }
        if (isVisibleToUser && viewCreated && !dataRequested) {
            dataRequested = true;
            loadCachedData();
        }
    }

    private void loadCachedData() {
        // The handler's message 2 branch hides this progress indicator after the parsed list
        // arrives.
        showProgress();
        // The cache is read and parsed off the main thread, and message 2 brings the parsed list
        // back to the handler, which builds the lists the adapters read on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // The parsed list goes out unchecked as msg.obj, and the handler casts it back to
                // List<MainRecipeMaterialModle>.
                List<MainRecipeMaterialModle> modles = JSON.parseArray(CacheStore.read(getActivity(), "recipe_ingredents"), MainRecipeMaterialModle.class);
                messageHandler.obtainMessage(2, modles).sendToTarget();
            }
        }.start();
    }

}
