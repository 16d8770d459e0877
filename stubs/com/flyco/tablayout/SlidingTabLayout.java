// Stand-in for FlycoTabLayout's com.flyco.tablayout.SlidingTabLayout: a HorizontalScrollView holding one
// tab per ViewPager page (title TextView plus a MsgView badge), an underline under the current tab, and
// two-way syncing with the pager.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flyco.tablayout.widget.MsgView;

import java.util.ArrayList;
import java.util.List;

public class SlidingTabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private static final int SELECTED_COLOR = 0xFFE94F4F;
    private static final int UNSELECTED_COLOR = 0xFF666666;

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> titles = new ArrayList<String>();
    private ViewPager viewPager;
    private int currentTab;
    private float currentOffset;
    private float tabPadding;
    private int titleId;
    private int msgId;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        // The attrs are only handed to HorizontalScrollView, so colours, padding and indicator
        // settings are fixed here, while the library reads them from its tl_ attributes.
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(SELECTED_COLOR);
        tabPadding = dp(20);
        titleId = idNamed("tv_tab_title");
        msgId = idNamed("rtv_msg_tip");
    }

    /** Titles come from the adapter's getPageTitle. */
    public void setViewPager(ViewPager vp) {
        if (vp == null || vp.getAdapter() == null) throw new IllegalStateException("ViewPager or its adapter is null");
        PagerAdapter adapter = vp.getAdapter();
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            CharSequence t = adapter.getPageTitle(i);
            list.add(t == null ? "" : t.toString());
        }
        bind(vp, list);
    }

    public void setViewPager(ViewPager vp, String[] titles) {
        if (vp == null || vp.getAdapter() == null) throw new IllegalStateException("ViewPager or its adapter is null");
        // Unlike the library, this stub does not throw when the number of titles differs from the
        // adapter's page count.
        if (titles == null || titles.length == 0) throw new IllegalStateException("Titles can not be empty");
        List<String> list = new ArrayList<String>();
        for (String t : titles) list.add(t);
        bind(vp, list);
    }

    private void bind(ViewPager vp, List<String> list) {
        if (viewPager != null) viewPager.removeOnPageChangeListener(this);
        viewPager = vp;
        titles.clear();
        titles.addAll(list);
        vp.removeOnPageChangeListener(this);
        vp.addOnPageChangeListener(this);
        currentTab = vp.getCurrentItem();
        currentOffset = 0;
        notifyDataSetChanged();
    }

    /** Rebuilds the tab views from the titles. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Every tab gets weight 1 here, so spare width is shared out among the tabs; the
            // library weights tabs only when tl_tab_space_equal is set.
            tabsContainer.addView(createTab(i, titles.get(i)),
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    private View createTab(final int position, String title) {
        RelativeLayout tab = new RelativeLayout(getContext());
        tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
        TextView tv = new TextView(getContext());
        tv.setId(titleId);
        tv.setText(title);
        tv.setSingleLine();
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tab.addView(tv, tlp);

        MsgView msg = new MsgView(getContext());
        msg.setId(msgId);
        msg.setGravity(Gravity.CENTER);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        msg.setVisibility(View.GONE);
        RelativeLayout.LayoutParams mlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mlp.addRule(RelativeLayout.RIGHT_OF, titleId);
        mlp.addRule(RelativeLayout.ALIGN_TOP, titleId);
        tab.addView(msg, mlp);

        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No OnTabSelectListener hears of the click here; the library reports onTabSelect,
                // or onTabReselect when the tapped tab is already current.
                if (viewPager != null && viewPager.getCurrentItem() != position) {
                    viewPager.setCurrentItem(position);
                }
            }
        });
        return tab;
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding((int) tabPadding, 0, (int) tabPadding, 0);
            TextView tv = (TextView) tab.findViewById(titleId);
            if (tv != null) tv.setTextColor(i == currentTab ? SELECTED_COLOR : UNSELECTED_COLOR);
        }
        invalidate();
    }

    public int getCurrentTab() {
        return currentTab;
    }

    public void setCurrentTab(int currentTab) {
        setCurrentTab(currentTab, true);
    }

    public void setCurrentTab(int currentTab, boolean smoothScroll) {
        this.currentTab = currentTab;
        if (viewPager != null) viewPager.setCurrentItem(currentTab, smoothScroll);
        updateTabStyles();
    }

    /** Horizontal padding of each tab, in dp. */
    public void setTabPadding(float tabPadding) {
        this.tabPadding = dp(tabPadding);
        updateTabStyles();
    }

    public MsgView getMsgView(int position) {
        if (position >= tabsContainer.getChildCount()) position = tabsContainer.getChildCount() - 1;
        View tab = tabsContainer.getChildAt(position);
        return tab == null ? null : (MsgView) tab.findViewById(msgId);
    }

    public void hideMsg(int position) {
        MsgView msg = getMsgView(position);
        if (msg != null) msg.setVisibility(View.GONE);
    }

    /** Moves the badge of this tab right of the title by leftPadding dp and up by bottomPadding dp. */
    public void setMsgMargin(int position, float leftPadding, float bottomPadding) {
        MsgView msg = getMsgView(position);
        if (msg == null) return;
        // The library computes these margins from the tab and title widths and the layout height;
        // here the badge sits right of the title, and leftPadding and bottomPadding alone make up
        // the margins.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) msg.getLayoutParams();
        lp.leftMargin = dp(leftPadding);
        lp.topMargin = -dp(bottomPadding);
        msg.setLayoutParams(lp);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentTab = position;
        currentOffset = positionOffset;
        scrollToCurrentTab();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        currentTab = position;
        updateTabStyles();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    private void scrollToCurrentTab() {
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) return;
        int offset = (int) (currentOffset * tab.getWidth());
        int x = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(0, x), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentTab);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentTab + 1);
        if (next != null && currentOffset > 0) {
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        float inset = (right - left) / 4;
        float h = dp(2);
        canvas.drawRect(left + inset, getHeight() - h, right - inset, getHeight(), indicatorPaint);
    }

    private int idNamed(String name) {
        int id = getResources().getIdentifier(name, "id", getContext().getPackageName());
        return id != 0 ? id : View.generateViewId();
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
