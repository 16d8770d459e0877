/*
 * Shows guest users a two-column grid of recipe cards taken from the adver_getRefreshTimeLineList
 * timeline, with pull-to-refresh, load-more and a ten-page limit. onCreate builds the views and
 * calls loadData(0); the refresh listener resets paging and calls loadData(1); the load-more
 * listener advances page and calls loadData(2). Every response passes through filterRecipes, which
 * keeps only "recipe" items for display, and through updateTimeRange, which moves the
 * maxActionTime/minEndTime cursors that later requests send back. The loading flag lets only one
 * request run at a time. Closing by button or back returns RESULT_OK to the caller.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.TimelineRecipeAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.modle.TimeLineModule;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 游客模式浏览页
 */
public class GuestBrowseActivity extends MscBaseActivity {

	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private StaggeredGridLayoutManager layoutManager;
	private TimelineRecipeAdapter adapter;

	// 双列卡片宽度
	private int cardWidth;

	// 首次加载标记
	private boolean firstLoad = true;
	// 加载中标记
	private boolean loading = false;
	private boolean noMoreData = false;

	// 页码
	private int page = 1;

	// 分页时间戳
	private long maxActionTime = 0L;   // 下拉刷新用
	/**
	 * Both cursors use 0 to mean unset, and loadData leaves out the matching parameter while it is
	 * 0.
	 */
	private long minEndTime = 0L;       // 上拉加载用

	// 请求参数
	private final HashMap requestParams = new HashMap();

	// 接口地址：adver_getRefreshTimeLineList
	// 请求参数：type, actiontime, endtime, ver=2

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_browse);

		initViews();
		loadData(0);
	}

	private void initViews() {
		// refresh
		refreshLayout = this.findViewById(R.id.activity_guest_browse_refresh);
		refreshLayout.setRefreshHeader(new ClassicsHeader(activity));
		ClassicsFooter footer = new ClassicsFooter(activity);
		footer.setAccentColor(0xFF999999);
		footer.setTextSizeTitle(12.0F);
		refreshLayout.setRefreshFooter(footer);
		refreshLayout.setOnRefreshListener(refreshlayout -> onRefresh(refreshlayout));
		refreshLayout.setOnLoadMoreListener(refreshlayout -> onLoadMore(refreshlayout));

		// RecyclerView
		recyclerView = this.findViewById(R.id.activity_guest_browse_recyclerview);
		// Two vertical spans; GAP_HANDLING_NONE keeps the layout manager from moving items between
		// columns to fill gaps after layout.
		layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
		recyclerView.setLayoutManager(layoutManager);

		// 计算卡片宽度: (屏幕宽度 - 边距*2 - 间距*2) / 2
		int horizontalPadding = MscTools.dp2px(activity, 4.0F);
		int spacing = MscTools.dp2px(activity, 4.0F);
		// Worked example: screenWidth 1080 and 4dp = 12px give (1080 - 24 - 24) / 2 = 516px per
		// card, which the adapter receives.
		cardWidth = (screenWidth - horizontalPadding * 2 - spacing * 2) / 2;

		adapter = new TimelineRecipeAdapter(activity, cardWidth);
		recyclerView.setAdapter(adapter);

		// 关闭按钮
		findViewById(R.id.activity_guest_browse_full_btn).setOnClickListener(view -> onCloseClick(view));
	}

	/**
	 * Because the cursors are zeroed before loadData(1) runs, the refresh request carries only
	 * type and ver, and updateTimeRange rebuilds the range from the fresh response.
	 */
	private void onRefresh(RefreshLayout refreshlayout) {
		page = 1;
		maxActionTime = 0L;
		minEndTime = 0L;
		loadData(1);
	}

	/**
	 * page is raised before the call so that loadData's cap check sees the page being requested;
	 * the eleventh load-more is refused.
	 */
	private void onLoadMore(RefreshLayout refreshlayout) {
		page++;
		loadData(2);
	}

	private void onCloseClick(View view) {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	/**
	 * type is 0 for the first load, 1 for refresh and 2 for load-more; a call made while a request
	 * is in flight is dropped.
	 */
	private void loadData(int type) {
		if (loading) {
			return;
		}

		// 游客模式下，最多加载10页
		if (type == 2 && page > 10) {
			refreshLayout.finishLoadMore(0, true, true);
			return;
		}

		if (firstLoad) {
			showDefView(MscBaseActivity.BaseDefView.list_timeline);
		}

		loading = true;

		// The shared map is cleared first so a cursor from an earlier request type is not carried
		// into this one.
		requestParams.clear();
		requestParams.put("type", type);
		if (type == 1 && maxActionTime > 0L) {
			requestParams.put("actiontime", maxActionTime);
		}
		if (type == 2 && minEndTime > 0L) {
			requestParams.put("endtime", minEndTime);
		}
		requestParams.put("ver", 2);

		MscHttp.request(activity, "adver_getRefreshTimeLineList", requestParams, new ResponseCallback() {
			@Override
			public void onSuccess(String result) {
				loading = false;
				if (firstLoad) {
					firstLoad = false;
					hideDefView();
				}
				List<TimeLineModule> parseObject = JSON.parseArray(result, TimeLineModule.class);
				// filterRecipes returns null for an empty response, so noMore is true both then
				// and when a page holds only non-recipe items.
				List<TimeLineModule> recipeList = filterRecipes(parseObject);
				// 更新时间戳
				updateTimeRange(parseObject);
				boolean noMore = (recipeList == null || recipeList.isEmpty());

				if (type == 1) {
					refreshLayout.finishRefresh(true);
				} else if (type == 2) {
					refreshLayout.finishLoadMore(true);
				}

				// First load and refresh replace the adapter contents; an empty result clears the
				// grid.
				if (type == 0 || type == 1) {
					adapter.setData(noMore ? new ArrayList<>() : recipeList);
					noMoreData = noMore;
				} else {
					if (noMore) {
						noMoreData = true;
					} else {
						adapter.addData(recipeList);
					}
					refreshLayout.finishLoadMore(0, true, noMore);
				}
			}

			@Override
			public void onFailure(String msg, int code) {
				loading = false;
				if (firstLoad) {
					firstLoad = false;
					// Only a first-load failure shows the reload view, and retrying starts again
					// as a type 0 load.
					showReload(view -> reload(view));
				}

				if (type == 1) {
					refreshLayout.finishRefresh(false);
				} else if (type == 2) {
					refreshLayout.finishLoadMore(false);
				}

				ToastUtil.show(activity, msg);
			}

			private void reload(View v) {
				loadData(0);
			}
		});
	}

	/**
	 * A negative requestCode starts the activity without expecting a result.
	 */
	public static void start(Activity context, int requestCode) {
		if (context == null) {
			return;
		}

		Intent intent = new Intent(context, GuestBrowseActivity.class);
		if (requestCode >= 0) {
			context.startActivityForResult(intent, requestCode);
		} else {
			context.startActivity(intent);
		}
	}

	/**
	 * 从解析后的列表中更新时间戳范围
	 */
	private void updateTimeRange(List<TimeLineModule> list) {
		// The cursors only widen: max only grows and min only shrinks until onRefresh resets them.
		// Example: from 0/0, sendtimes 500, 300, 400 give max 500 and min 300; a next page of 200
		// and 100 moves min to 100 and leaves max at 500.
		if (list == null || list.isEmpty()) {
			return;
		}

		boolean hasWeight = false;

		// 优先用 weight 为 1 的项计算时间范围
		for (TimeLineModule module : list) {
			String typeStr = module.weight;
			if (typeStr == null || !typeStr.equals("1")) {
				continue;
			}

			hasWeight = true;
			// A missing or unparsable sendtime falls back to 1, and values of 1 or less are
			// skipped.
			long sendTime = StringUtil.parseLong(module.sendtime, 1l);
			if (sendTime <= 1) {
				continue;
			}

			// maxActionTime = 当前页 sendtime 最大值（用于下拉刷新）
			if (maxActionTime == 0 || sendTime > maxActionTime) {
				maxActionTime = sendTime;
			}
			// minEndTime = 当前页 sendtime 最小值（用于上拉加载）
			if (minEndTime == 0 || sendTime < minEndTime) {
				minEndTime = sendTime;
			}
		}

		// 无weight等级时用全部卡片
		if (!hasWeight) {
			for (TimeLineModule module : list) {
				long sendTime = StringUtil.parseLong(module.sendtime, 1l);
				if (sendTime <= 1) {
					continue;
				}

				if (maxActionTime == 0 || sendTime > maxActionTime) {
					maxActionTime = sendTime;
				}
				if (minEndTime == 0 || sendTime < minEndTime) {
					minEndTime = sendTime;
				}
			}
		}
	}

	/**
	 * 从完整列表中过滤出 recipe 类型的项
	 */
	private List<TimeLineModule> filterRecipes(List<TimeLineModule> list) {
		// Null rather than an empty list is returned for empty input; the caller treats both as no
		// data.
		if (list == null || list.isEmpty()) {
			return null;
		}

		List<TimeLineModule> recipeList = new ArrayList<>();
		for (TimeLineModule module : list) {
			if ("recipe".equals(module.type)) {
				recipeList.add(module);
			}
		}
		return recipeList;
	}
}
