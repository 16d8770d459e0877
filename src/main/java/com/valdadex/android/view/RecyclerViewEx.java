/*
 * Wraps a vertical RecyclerView in a SmartRefreshLayout and turns pull-to-refresh and load-more
 * gestures into page-numbered calls on a RefreshListener. The page field tracks the last requested
 * page: refresh resets it to 1 and load-more advances it. finishRefreshAndLoad, which the caller
 * invokes when each request ends, steps it back on failure, so the next load-more asks for the
 * same page again. Empty-view texts are stored here and applied to the adapter's empty view
 * through EmptyViewHelper.
 */
package com.valdadex.android.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.valdadex.android.adapter.EmptyViewHelper;
import com.valdadex.android.util.MscTools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class RecyclerViewEx extends RelativeLayout
{
	private Context context;
	private RecyclerView recyclerView;
	private SmartRefreshLayout refreshLayout;
	private BaseQuickAdapter adapter;
	private RefreshListener refreshListener;
	/**
	 * Last page requested; starts at 1 for the first refresh.
	 */
	private int page = 1;
	private String emptyText = "暂无内容", emptyHint;

	/****
	 * 初始化区
	 ****/
	public RecyclerViewEx(Context context)
	{
		this(context, null, 0);
	}

	public RecyclerViewEx(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public RecyclerViewEx(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context)
	{
		this.context = context;

		this.refreshLayout = new SmartRefreshLayout(this.context);
		RelativeLayout.LayoutParams refreshLayoutLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(refreshLayout, refreshLayoutLP);

		RelativeLayout.LayoutParams recyclerViewLP = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		recyclerView = new RecyclerView(context);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		refreshLayout.addView(recyclerView, recyclerViewLP);

		refreshLayout.setHeaderHeight(50.0F);
		refreshLayout.setFooterHeight(40.0F);

		ClassicsHeader classicsHeader = new ClassicsHeader(context);
		classicsHeader.setTextSizeTime(12.0F);
		classicsHeader.setTextSizeTitle(14.0F);
		refreshLayout.setRefreshHeader(classicsHeader);

		ClassicsFooter classicsFooter = new ClassicsFooter(context);
		classicsFooter.setTextSizeTitle(12.0F);
		classicsFooter.setFinishDuration(300);
		refreshLayout.setRefreshFooter(classicsFooter);

		// Gestures do nothing without a listener, and page stays unchanged.
		refreshLayout.setOnRefreshListener(refreshlayout -> {
			if (refreshListener != null)
			{
				page = 1;
				refreshListener.refresh(1);
			}
		});

		refreshLayout.setOnLoadMoreListener(refreshlayout -> {
			if (refreshListener != null)
			{
				// A failed first-page refresh leaves page at 0; clamping first means the next
				// load-more still asks for page 2.
				if (page < 1)
				{
					page = 1;
				}
				page++;
				refreshListener.loadMore(page);
			}
		});
	}

	/**
	 * Builds the empty view only when the adapter has none or it has no children, so it is set up
	 * once.
	 */
	private void updateEmptyView()
	{
		if (adapter == null)
		{
			return;
		}

		FrameLayout emptyView = (FrameLayout)adapter.getEmptyView();
		if (emptyView == null || emptyView.getChildCount() == 0)
		{
			EmptyViewHelper.setupEmptyView(context, adapter, emptyText, emptyHint);
		}
	}

	public void scrollToTop()
	{
		scrollToPosition(0);
	}

	public void scrollToPosition(int position)
	{
		MscTools.scrollToItem((LinearLayoutManager)recyclerView.getLayoutManager(), recyclerView, position);
	}

	/**
	 * Stores the texts. They are applied now only if an empty view already has content; otherwise
	 * updateEmptyView picks them up at the next finish.
	 */
	public void setEmptyView(String emptyText, String emptyHint)
	{
		this.emptyText = emptyText;
		this.emptyHint = emptyHint;
		if (adapter == null)
		{
			return;
		}

		FrameLayout emptyView = (FrameLayout)adapter.getEmptyView();
		if (emptyView != null && emptyView.getChildCount() > 0)
		{
			EmptyViewHelper.setupEmptyView(context, adapter, this.emptyText, this.emptyHint);
		}
	}

	public void finishRefresh(boolean noMoreData)
	{
		finishRefreshAndLoad(true, noMoreData);
	}

	public void finishRefreshAndLoad(boolean refreshSuccess, boolean noMoreData)
	{
		updateEmptyView();

		// The refresh header is closed only for first-page requests.
		if (page == 1)
		{
			refreshLayout.finishRefresh(refreshSuccess);
		}

		if (!refreshSuccess)
		{
			// 因为加载下一页的方式是：如果上次成功，这次可以继续加载下一页；如果上次失败，只能重试；
			// 所以如果此次加载失败，将页面索引恢复为上一页，这样就可以继续尝试加载此页
			page--;
		}

		// Closes the footer with no delay on every finish, including refreshes; noMoreData
		// controls whether further loading is offered.
		refreshLayout.finishLoadMore(0, refreshSuccess, noMoreData);
	}

	/*** 强制刷新 ***/
	public void forceRefresh()
	{
		// Same as a pull-to-refresh, but started from code.
		if (refreshListener != null)
		{
			page = 1;
			refreshListener.refresh(1);
		}
	}

	/*** 获取/设置 ***/
	public RecyclerView get_recyclerview()
	{
		return recyclerView;
	}

	public SmartRefreshLayout get_refreshLayout()
	{
		return refreshLayout;
	}

	/**
	 * Kept here too, so the empty-view helpers can reach the adapter's empty view.
	 */
	public void setAdapter(BaseQuickAdapter adapter)
	{
		this.adapter = adapter;
		recyclerView.setAdapter(adapter);
	}

	public void setOnRefreshListener(RefreshListener refreshListener)
	{
		this.refreshListener = refreshListener;
	}

	public interface RefreshListener
	{
		void refresh(int page);

		void loadMore(int page);
	}
}
