/*
 * Shows one tab of the square screen: a paged post list in a RecyclerViewEx, whose adapter gets a
 * single header holding a recommendation strip and a pinned-post list. Data loads lazily: the
 * first forced refresh fires only once the view exists and the fragment is visible, from
 * onViewReady or setUserVisibleHint, whichever comes second. Each refresh requests the tips, the
 * pinned posts and the list page; load-more requests only further list pages. The header is built
 * by whichever tip or pinned response arrives first, and requestParams is one map shared by the
 * list and pinned requests.
 */
package com.valdadex.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.activity.ActivityDetailsActivity;
import com.valdadex.android.activity.DutyListActivity;
import com.valdadex.android.activity.MofangDetailsActivity;
import com.valdadex.android.activity.PaiDetailsActivity;
import com.valdadex.android.activity.PaiListByClassidActivity;
import com.valdadex.android.activity.PaiListByTag;
import com.valdadex.android.activity.SearchActivity;
import com.valdadex.android.activity.WebActivity;
import com.valdadex.android.adapter.PaiListAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.base.MscBaseFragment;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.PaiTipListModle;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.view.RecyclerViewEx;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainSquareChildTwo extends MscBaseFragment {
    private RecyclerViewEx recyclerView;
    private PaiListAdapter adapter;
    /**
     * Set at the end of onViewReady; together with dataRequested it lets the first forced refresh
     * happen at most once.
     */
    private boolean viewCreated = false;
    private boolean dataRequested = false;
    /**
     * True until the first list page succeeds; while true, loading shows the default placeholder
     * view and a failure shows a reload button instead of just ending the refresh.
     */
    private boolean firstPage = true;
    /**
     * Reused by loadPage, which clears it, and by loadTopList, which only overwrites pageindex, so
     * the pinned request carries whatever other keys the last list request left in it.
     */
    private HashMap<String, Object> requestParams = new HashMap();
    /**
     * Set only on a successful pinned response, even an empty one, so pinned posts are fetched at
     * most once per fragment instance after that; a failed request is tried again on the next
     * refresh.
     */
    private boolean topLoaded = false;
    /**
     * Guards addHeader so the header view is inflated and attached once, whichever response calls
     * it first.
     */
    private boolean headerAdded = false;

    private LinearLayout topLayout;
    private LinearLayout recommendLayout;
    private View recommendSection;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mainsquare_two;
    }

    @Override
    protected void onViewReady(View savedInstanceState) {
        // The parameter is the fragment's root view despite its name; every view here is looked up
        // from it.
        recyclerView = (RecyclerViewEx) savedInstanceState.findViewById(R.id.fragment_mainsquare_two_recyclerviewex);
        adapter = new PaiListAdapter(fragment);
        adapter.setShowDateLine(false);
        savedInstanceState.findViewById(R.id.fragment_mainsquare_two_search).setOnClickListener(view -> SearchActivity.startAtTab(getActivity(), 2));
        savedInstanceState.findViewById(R.id.fragment_mainsquare_two_sign).setOnClickListener(view -> DutyListActivity.launch(getActivity()));
        recyclerView.setAdapter(adapter);

        recyclerView.setOnRefreshListener(new RecyclerViewEx.RefreshListener() {
            @Override
            public void loadMore(final int pageIndex) {
                loadPage(pageIndex);
            }

            @Override
            public void refresh(int pageIndex) {
                // The three requests run independently and their callbacks can finish in any
                // order, which is why header creation is guarded rather than ordered.
                loadTips();
                loadTopList();
                loadPage(pageIndex);
            }
        });
        viewCreated = true;

        // Covers the case where the fragment is already visible when its view is built; otherwise
        // setUserVisibleHint starts the first load later.
        if (getUserVisibleHint()) {
            dataRequested = true;
            recyclerView.forceRefresh();
        }
    }

    /**
     * 加载一页数据
     *
     * @param page 页数
     */
    private void loadPage(final int page) {
        // The placeholder appears only before any page has loaded, so later refreshes and
        // load-more keep the current list on screen.
        if (firstPage) {
            showDefView(MscBaseActivity.BaseDefView.list_pai);
        }

        requestParams.clear();
        requestParams.put("type", "all");
        requestParams.put("show", "active");
        requestParams.put("pageindex", page);

        MscHttp.postMap(getActivity(), "pai_getPaiList", requestParams,
                new ResponseCallback() {
                    @Override
                    public void onFailure(String msg, int code) {

                        // Before the first success there is no list to fall back on, so the reload
                        // button retries the same page number; afterwards the recycler view is
                        // only told the load failed.
                        if (firstPage) {
                            showReload(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadPage(page);
                                }
                            });
                        } else {
                            recyclerView.finishRefreshAndLoad(false, false);
                        }
                    }

                    @Override
                    public void onSuccess(String response) {
                        List<PaiListModle> list = JSON.parseArray(response, PaiListModle.class);

                        // A null parse result is handled as an empty page.
                        if (list == null) {
                            list = new ArrayList<>();
                        }

                        if (firstPage) {
                            firstPage = false;

                            hideDefView();
                        }

                        // noMore comes from the raw response before duplicate filtering, so a page
                        // made only of duplicates still counts as having more data; only an empty
                        // response ends paging.
                        boolean noMore = list.isEmpty();
                        // Page 1 replaces the whole list, which drops stale items on
                        // pull-to-refresh.
                        if (page == 1) {
                            adapter.replaceData(list);
                        } else {
                            //过滤重复数据
                            MainSquareChildFour.removeDuplicates(adapter.getData(), list);

                            adapter.addData(list);
                        }

                        recyclerView.finishRefreshAndLoad(true, noMore);
                    }
                });
    }

    private void showTips(List<PaiTipListModle> list) {
        // Makes sure the header and its inner layouts exist before they are used.
        addHeader();

        // Clearing first means each refresh rebuilds the strip instead of appending a second copy
        // of the tips.
        recommendLayout.removeAllViews();
        recommendSection.setVisibility(View.VISIBLE);

        for (PaiTipListModle item : list) {
            View view = createTipView(getActivity(), screenWidth, item.tipname, item.pic);

            view.setOnClickListener(view1 -> {
                // A null type makes the tile do nothing; the four known types open their detail or
                // web screens, the url type reading its address from description, and any other
                // type opens the tag list by tip name.
                if (item.type != null) {
                    if (item.type.equals("event")) {
                        ActivityDetailsActivity.start(getActivity(), item.id);
                    } else if (item.type.equals("paiclass")) {
                        PaiListByClassidActivity.launch(getActivity(), item.id,
                                item.tipname);
                    } else if (item.type.equals("mofang")) {
                        MofangDetailsActivity.launch(getActivity(), item.id);
                    } else if (item.type.equals("url")) {
                        WebActivity.openPage(getActivity(), item.description);
                    } else {
                        PaiListByTag.launch(getActivity(), item.tipname);
                    }
                }
            });

            recommendLayout.addView(view);
        }
    }

    private void showTopPosts(List<PaiListModle> list) {
        addHeader();

        // Unlike the tips, topLayout is never cleared here; the topLoaded guard keeps this from
        // running twice.
        topLayout.setVisibility(View.VISIBLE);

        // lineLp gives a 0.5 dp divider and lp gives each row the banner height with a 16 dp right
        // margin; both objects are shared by every row built in the loop.
        LinearLayout.LayoutParams lineLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, MscTools.dpToPx(getActivity(), 0.5f));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (getResources().getDimension(R.dimen.msc_banner_height)));
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.rightMargin = MscTools.dpToPx(getActivity(), 16);

        for (final PaiListModle item : list) {
            LinearLayout topItemLayout = new LinearLayout(getActivity());
            topItemLayout.setLayoutParams(lp);
            topItemLayout.setGravity(Gravity.CENTER_VERTICAL);
            topItemLayout.setOrientation(LinearLayout.HORIZONTAL);

            TextView topTag = new TextView(getActivity());

            topTag.setTextSize(10);
            topTag.setIncludeFontPadding(false);
            topTag.setTextColor(0xFFFF6767);
            topTag.setBackgroundResource(R.drawable.border_radius_8d_3);
            topTag.setPadding(10, 5, 10, 5);

            topTag.setText("置顶");

            topItemLayout.addView(topTag);

            TextView topSubject = new TextView(getActivity());

            topSubject.setTextSize(16);
            topSubject.setMaxLines(1);
            topSubject.setEllipsize(TruncateAt.END);
            topSubject.setIncludeFontPadding(false);
            topSubject.setTextColor(0xFF111111);

            // Uses title when it has text and falls back to subject otherwise; the leading space
            // separates it from the tag.
            topSubject.setText(" " + (StringUtils.isEmpty(item.title) ? item.subject : item.title));
            topItemLayout.addView(topSubject);

            topItemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PaiDetailsActivity.startPaiDetails(getActivity(), item.id);
                }
            });

            topLayout.addView(topItemLayout);

            // A divider follows every row, including the last one.
            View lineView = new View(getActivity());
            lineView.setLayoutParams(lineLp);
            lineView.setBackgroundColor(0xFFDDDDDD);
            topLayout.addView(lineView);
        }
    }

    private void addHeader() {
        if (headerAdded) {
            return;
        }

        headerAdded = true;
        LayoutInflater mLayoutInflater = getActivity().getLayoutInflater();

        // Inflated with a null parent, so no container layout params are applied; the adapter
        // holds it once added.
        View headerView = mLayoutInflater.inflate(R.layout.header_mainpai_fragmenttwo, null);
        //推荐
        recommendLayout = (LinearLayout) headerView.findViewById(R.id.header_mainpai_fragmenttwo_recomment);
        recommendSection = headerView.findViewById(R.id.header_mainpai_fragmenttwo_recomment_layout);
        //置顶
        topLayout = (LinearLayout) headerView.findViewById(R.id.header_mainpai_fragmenttwo_top);
        //添加头布局
        adapter.addHeaderView(headerView);
    }

    private void loadTips() {
        // Failures are ignored, so the recommendation section simply stays as it was.
        MscHttp.postKeyed(getActivity(),
                "https://static.foodsite.example/app/api/bestPai.json", "pai_getEliteTipList",
                new ResponseCallback() {
                    @Override
                    public void onFailure(String msg, int code) {

                    }

                    @Override
                    public void onSuccess(String response) {
                        List<PaiTipListModle> children = JSON.parseArray(
                                response, PaiTipListModle.class);

                        // An empty or null list leaves the section unchanged.
                        if (children != null && !children.isEmpty()) {
                            showTips(children);
                        }
                    }
                });
    }

    private void loadTopList() {
        if (topLoaded) {
            return;
        }

        // Pinned posts are always requested as page 1.
        requestParams.put("pageindex", 1);

        MscHttp.postMap(getActivity(), "pai_getTopPaiList", requestParams,
                new ResponseCallback() {
                    @Override
                    public void onFailure(String msg, int code) {
                    }

                    @Override
                    public void onSuccess(String response) {
                        topLoaded = true;

                        List<PaiListModle> topList = JSON.parseArray(
                                response, PaiListModle.class);

                        if (topList != null && !topList.isEmpty()) {
                            showTopPosts(topList);
                        }
                    }
                });
    }

    /**
     * 创建推荐item：上方图片，下方标题
     */
    public View createTipView(Context context, int screenWidth, String text,
                              String url) {
        // Four tiles share the width left after 56 dp is taken off the screen width. Example: with
        // screenWidth 1080 and 56 dp converting to 168 px, (1080 - 168) / 4 = 228 px per tile,
        // used for both image sides and the text width.
        int width = (int) ((screenWidth - MscTools.dpToPx(context, 56)) / 4.0f);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
                LayoutParams.WRAP_CONTENT);
        lp.rightMargin = MscTools.dpToPx(context, 5);

        LinearLayout tipLayout = new LinearLayout(context);
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        tipLayout.setLayoutParams(lp);

        LinearLayout.LayoutParams imageLp = new LinearLayout.LayoutParams(
                width, width);

        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(imageLp);

        // The image is requested at the tile size, square.
        ImageLoader.display(context, url, imageView, width, width);

        LinearLayout.LayoutParams textLp = new LinearLayout.LayoutParams(width,
                LayoutParams.WRAP_CONTENT);
        textLp.topMargin = MscTools.dpToPx(context, 5);

        TextView textView = new TextView(context);
        textView.setIncludeFontPadding(false);
        textView.setLayoutParams(textLp);
        textView.setTextSize(14);
        textView.setGravity(Gravity.CENTER);
        // Titles wrap to at most two lines, then end with an ellipsis.
        textView.setMaxLines(2);
        textView.setEllipsize(TruncateAt.END);
        textView.setTextColor(0xFF111111);

        textView.setText(text);

        tipLayout.addView(imageView);
        tipLayout.addView(textView);

        return tipLayout;
    }

    /**
     * 回到顶部并自动刷新
     */
    public void refreshData() {
        // Called from the parent's refresh event; it scrolls first, then posts the refresh
        // layout's auto refresh to run 200 ms later.
        recyclerView.scrollToTop();
        recyclerView.postDelayed(() -> recyclerView.get_refreshLayout().autoRefresh(), 200);
    }


    /**
     * @param requestCode 请求code
     * @param resultCode  返回码
     * @param data        数据
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // adapter is null until onViewReady runs, so results arriving earlier reach only the
        // superclass.
        if (adapter != null) {
            adapter.onActivityResult(requestCode, resultCode, data);
        }
    }

    //判断当前页面是否是可见页面
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The three checks make the lazy first load fire only when visible, only after the views
        // exist, and never again once requested.
        if (isVisibleToUser && viewCreated && !dataRequested) {
            dataRequested = true;
            recyclerView.forceRefresh();
        }
    }
}
