/*
 * Shows recipe categories as two linked lists: a left column of group tabs and a right column
 * where each group is a title row followed by rows of up to three tiles. Cached group JSON is
 * parsed on a background thread and handed to the main thread, where rebuildRows flattens
 * tagGroups into rowGroups and records each group's title-row index in groupStartPositions. A
 * network request then prepends a recommended group and rebuilds. Groups start capped at 18 tiles,
 * with an expand tile and, once more than 18 are laid out, a collapse tile; both change
 * maxShownPerGroup and rebuild. Tapping a tab scrolls the content to that group, scrolling the
 * content selects the matching tab, and adapter refreshes requested while hidden or paused are
 * marked pending and replayed later.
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
import com.valdadex.android.modle.MainRecipeClassfyChild;
import com.valdadex.android.modle.MainRecipeClassify;
import com.valdadex.android.modle.MainRecipeClassifyComment;
import com.valdadex.android.util.CacheStore;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.UriRouter;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页分类，使用ListView实现
 */
public class MainRecipeChildClassify extends MscBaseFragment {
	/**
	 * The tab list shows one row per entry of tagGroups plus a trailing blank row; the content
	 * list shows rowGroups plus a trailing blank row.
	 */
	private ListView tabListView;
	private ListView contentListView;
	private TabAdapter tabAdapter;
	private ContentAdapter contentAdapter;

	/**
	 * Lifecycle flags: viewCreated is set once the list views exist, dataRequested records that
	 * loadLocalTags has been started so setUserVisibleHint does not start it again, visibleToUser
	 * mirrors the last visibility hint and resumed follows onResume and onPause.
	 */
	private boolean viewCreated = false;
	private boolean dataRequested = false;
	private boolean visibleToUser = false;
	private boolean resumed = false;
	/**
	 * Set when a refresh was asked for off the main thread or while hidden or paused;
	 * flushPendingRefresh replays them, and each refresh method clears its flag only when it runs
	 * visible and resumed.
	 */
	private boolean pendingTabRefresh = false;
	private boolean pendingContentRefresh = false;

	/**
	 * Created without an explicit Looper, so it uses the looper of the thread that constructs the
	 * fragment; message 1 carries the parsed tag list from loadLocalTags.
	 */
	@SuppressLint("HandlerLeak")
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (msg.obj != null) {
					// Appends rather than replaces; a null list skips the append, and rows are
					// still built from whatever tagGroups already holds.
					tagGroups.addAll((List<MainRecipeClassify>) msg.obj);
					tabAdapter.notifyDataSetChanged();
				}
				hideProgress();
				// init = true appends one maxShownPerGroup entry of 18 per group, so this must be
				// the only rebuild with init set; every later rebuild passes false and reuses
				// those entries.
				rebuildRows(true);
				refreshTabs();
				refreshContent();
				// Requested after rebuildRows(true), so maxShownPerGroup already holds one entry
				// per cached group when the recommended group's entry is inserted at index 0.
				loadRecommendTags();
			}
		}
	};

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_mainrecipe_classify;
	}

	@Override
	protected void onViewReady(View view) {
		// The list views and adapters must exist before viewCreated is set, because
		// setUserVisibleHint may then start loading and refreshes that use them.
		initListViews(view);

		viewCreated = true;
		// If the fragment is already visible when its view is ready, loading starts here;
		// otherwise setUserVisibleHint starts it the first time it becomes visible with a view.
		if (getUserVisibleHint()) {
			dataRequested = true;
			loadLocalTags();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		resumed = true;
		// Replays refreshes that were skipped while paused, but only once loading has begun and
		// the fragment is visible.
		if (visibleToUser && viewCreated && dataRequested) {
			flushPendingRefresh();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		visibleToUser = isVisibleToUser;
		// Becoming visible after loading was requested replays pending refreshes; becoming visible
		// with a view but no request yet starts the cache load instead.
		if (isVisibleToUser && viewCreated && dataRequested) {
			flushPendingRefresh();
		}
		if (isVisibleToUser && viewCreated && !dataRequested) {
			dataRequested = true;
			loadLocalTags();
		}
	}

	/**
	 * Index into tagGroups of the highlighted tab; changed by tab clicks and by scrolling the
	 * content list.
	 */
	private int selectedTab = 0;// 选中的TAG
	/**
	 * Parallel to tagGroups: how many children of each group rebuildRows lays out, 18 by default
	 * and Integer.MAX_VALUE once expanded.
	 */
	private ArrayList<Integer> maxShownPerGroup = new ArrayList<Integer>();
	/**
	 * Parallel to tagGroups; indexOf on this list maps a title row's position back to its group
	 * index.
	 */
	private ArrayList<Integer> groupStartPositions = new ArrayList<Integer>();// 每个大类的内容开始位置
	/**
	 * Flattened rows for the content list: an empty list marks a group's title row, any other
	 * entry holds one to three children in display order.
	 */
	private ArrayList<ArrayList<MainRecipeClassfyChild>> rowGroups = new ArrayList<ArrayList<MainRecipeClassfyChild>>();
	/**
	 * Scratch row used only while rebuildRows runs.
	 */
	private ArrayList<MainRecipeClassfyChild> currentRow = null;
	private ArrayList<MainRecipeClassify> tagGroups = new ArrayList<MainRecipeClassify>();

	// 设计思路
	// 有tab和content 两个listView, 分别用不同的adapter
	// 分别是TabAdapter 和 ContentAdapter

	/**
	 * TabAdapter BaseAdapter
	 */
	private class TabAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (tagGroups == null) {
				return 0;
			}
			// The extra position past the groups renders as an empty tab; the click handler
			// ignores it, and it gives scrollTabIntoView a valid position at selectedTab + 1 even
			// for the last group.
			return tagGroups.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			return tagGroups.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {

			// A fresh row is built on every call and the recycled view is ignored, so selection
			// styling is applied from scratch each time.
			LinearLayout tabItem = new LinearLayout(getActivity());
			tabItem.setOrientation(LinearLayout.HORIZONTAL);
			tabItem.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, MscTools.dpToPx(getActivity(), 50)));

			// 判断有没有选择
			if (selectedTab == i) {
				// The selected tab gets a red bar 5 dp wide on its left, inset 2 dp at top and
				// bottom.
				View line = new View(getActivity());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(MscTools.dpToPx(getActivity(), 5), ViewGroup.LayoutParams.MATCH_PARENT);
				lp.topMargin = lp.bottomMargin = MscTools.dpToPx(getActivity(), 2);
				lp.weight = 1;
				line.setBackgroundColor(0xFFFF6767);
				line.setLayoutParams(lp);
				tabItem.addView(line);
			}

			TextView tabText = new TextView(getActivity());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			lp.weight = 1;
			tabText.setLayoutParams(lp);
			tabText.setTextSize(12);
			if (selectedTab == i) {
				tabText.setTextColor(0xFFFF6767);
				tabItem.setBackgroundResource(R.color.back_color);
				tabText.setPadding(0, 0, 0, 0);
			} else {
				tabText.setTextColor(0xFF111111);
				tabText.setPadding(MscTools.dpToPx(getActivity(), 5), 0, 0, 0);// 左侧 5dp
				tabItem.setBackgroundColor(0xFFF0F0F0);
			}
			tabText.setGravity(Gravity.CENTER);
			// The trailing blank position has no group, so it gets no text.
			if (i != tagGroups.size()) {
				String tagname = tagGroups.get(i).tagname;
				tabText.setText(tagname.replace("\\n", "\n"));// 将字面的\n替换为换行
			}

			tabItem.addView(tabText);
			return tabItem;
		}
	}

	/**
	 * ContentAdapter BaseAdapter
	 */
	private class ContentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			if (rowGroups == null) {
				return 0;
			}
			// 数据最后加一行无间隔
			return rowGroups.size() + 1;
		}

		@Override
		public Object getItem(int i) {
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View v, ViewGroup viewGroup) {
			ItemHolder holder;
			// Rows are recycled through ItemHolder, so each branch below must reset every view a
			// previous row may have changed.
			if (v == null) {
				v = getActivity().getLayoutInflater().inflate(R.layout.item_mainrecipe_classify, null);
				holder = new ItemHolder(v);
				v.setTag(holder);
			} else {
				holder = (ItemHolder) v.getTag();
			}

			// 最后多加一行空白，不影响设计
			if (position == rowGroups.size()) {
				// INVISIBLE rather than GONE, so the blank trailing row still takes up the title
				// section's height.
				holder.titleLayout.setVisibility(View.INVISIBLE);
				holder.contentLayout.setVisibility(View.GONE);
				return v;
			}

			// 长度为0，表示标题行
			if (rowGroups.get(position).isEmpty()) {
				holder.contentLayout.setVisibility(View.GONE);
				if (position == 0) {
					// 第一个空
					holder.titleLayout.setVisibility(View.GONE);
				} else {
					// 显示标题，设置内容
					holder.titleLayout.setVisibility(View.VISIBLE);
					// Example: with group starts [0, 5, 9], position 5 maps to group 1 and shows
					// that group's name.
					holder.titleText.setText(tagGroups.get(groupStartPositions.indexOf(position)).tagname);
				}
				return v;
			}

			holder.contentLayout.setVisibility(View.VISIBLE);
			holder.titleLayout.setVisibility(View.GONE);

			// 先将两个隐藏
			holder.child2Layout.setVisibility(View.INVISIBLE);
			holder.child3Layout.setVisibility(View.INVISIBLE);
			holder.child2ImgLayout.setVisibility(View.GONE);
			holder.child3ImgLayout.setVisibility(View.GONE);
			// Clearing listeners here means a recycled row keeps no click target from the row it
			// showed before.
			holder.child2Layout.setOnClickListener(null);
			holder.child3Layout.setOnClickListener(null);

			// 第一个一定存在
			if (rowGroups.get(position).get(0).isCloseMore) {
                // A collapse tile can land in any of the three slots, because rebuildRows places
                // it right after the group's last child.
                holder.child1ImgLayout.setVisibility(View.GONE);
                holder.child1Text.setBackgroundResource(R.drawable.border_timeline_ad);
                holder.child1Text.setTextColor(0xFF777777);
                holder.child1Text.setText("收起");
				// Collapsing resets the group's limit to 18, jumps the list to the group's title
				// row, then rebuilds 200 ms later through refreshHandler.
				holder.child1Layout.setOnClickListener(v1 -> {
                    maxShownPerGroup.set(rowGroups.get(position).get(0).titleIndex, 18);
                    contentListView.setSelection(groupStartPositions.get(rowGroups.get(position).get(0).titleIndex));
                    refreshHandler.sendEmptyMessageDelayed(1, 200);
                });
			} else {
				// 一定有一个
				if (StringUtils.isEmpty(rowGroups.get(position).get(0).pic)) {
				    // 没有图
                    holder.child1ImgLayout.setVisibility(View.GONE);
                    holder.child1Text.setBackgroundResource(R.drawable.border_timeline_ad);
				} else {
                    // With a picture, the text loses its border background and the image is loaded
                    // into child1Img.
                    holder.child1Text.setBackgroundResource(0);
                    holder.child1ImgLayout.setVisibility(View.VISIBLE);
                    ImageLoader.displayInFragment(fragment, rowGroups.get(position).get(0).pic, holder.child1Img);
				}
				holder.child1Text.setTextColor(0xFF111111);
				holder.child1Text.setText(rowGroups.get(position).get(0).tagname);
				// A new listener is attached on each bind, bound to the child now shown in this
				// slot.
				holder.child1Layout.setOnClickListener(new ChildClickListener(rowGroups.get(position).get(0)));
			}

			if (rowGroups.get(position).size() > 1) {
				// 有两个
				holder.child2Layout.setVisibility(View.VISIBLE);
				// Same collapse handling as the first slot, for a collapse tile that falls second
				// in its row.
				if (rowGroups.get(position).get(1).isCloseMore) {
                    holder.child2ImgLayout.setVisibility(View.GONE);
                    holder.child2Text.setBackgroundResource(R.drawable.border_timeline_ad);
                    holder.child2Text.setTextColor(0xFF777777);
                    holder.child2Text.setText("收起");
                    holder.child2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            maxShownPerGroup.set(rowGroups.get(position).get(1).titleIndex, 18);
                            contentListView.setSelection(groupStartPositions.get(rowGroups.get(position).get(1).titleIndex));
                            refreshHandler.sendEmptyMessageDelayed(1, 200);
                        }
                    });
				} else {
					// Same picture and no-picture styling as the first slot.
					if (StringUtils.isEmpty(rowGroups.get(position).get(1).pic)) {
                        holder.child2ImgLayout.setVisibility(View.GONE);
                        holder.child2Text.setBackgroundResource(R.drawable.border_timeline_ad);
					} else {
                        holder.child2ImgLayout.setVisibility(View.VISIBLE);
                        holder.child2Text.setBackgroundResource(0);
                        ImageLoader.displayInFragment(fragment, rowGroups.get(position).get(1).pic, holder.child2Img);
					}
					holder.child2Text.setTextColor(0xFF111111);
					holder.child2Text.setText(rowGroups.get(position).get(1).tagname);

					holder.child2Layout.setOnClickListener(new ChildClickListener(rowGroups.get(position).get(1)));
				}
			}

			if (rowGroups.get(position).size() > 2) {
				// 有3个
				holder.child3Layout.setVisibility(View.VISIBLE);
				// Third-slot collapse tile; its click repeats the first slot's collapse steps.
				if (rowGroups.get(position).get(2).isCloseMore) {
                    holder.child3ImgLayout.setVisibility(View.GONE);
                    holder.child3Text.setBackgroundResource(R.drawable.border_timeline_ad);
                    holder.child3Text.setTextColor(0xFF777777);
                    holder.child3Text.setText("收起");
					holder.child3Layout.setOnClickListener(v1 -> {
                        maxShownPerGroup.set(rowGroups.get(position).get(2).titleIndex, 18);
                        contentListView.setSelection(groupStartPositions.get(rowGroups.get(position).get(2).titleIndex));
                        refreshHandler.sendEmptyMessageDelayed(1, 200);
						});
				} else if (rowGroups.get(position).get(2).isShowMore) {
                    // Only the third slot checks isShowMore: with the default limit of 18, the
                    // flagged child is index 17, which always falls third in its row (17 % 3 ==
                    // 2), so the expand tile takes that child's place.
                    holder.child3ImgLayout.setVisibility(View.GONE);
                    holder.child3Text.setBackgroundResource(R.drawable.border_timeline_ad);
                    holder.child3Text.setTextColor(0xFF777777);
                    holder.child3Text.setText("展开");
					holder.child3Layout.setOnClickListener(v1 -> {
                        // Expanding lifts the limit and rebuilds at once, without the delayed
                        // handler that collapse uses.
                        maxShownPerGroup.set(rowGroups.get(position).get(2).titleIndex, Integer.MAX_VALUE);
                        rebuildRows(false);
                        notifyDataSetChanged();
						});
				} else {
					// Ordinary third child, styled like the first two.
					if (StringUtils.isEmpty(rowGroups.get(position).get(2).pic)) {
                        holder.child3ImgLayout.setVisibility(View.GONE);
                        holder.child3Text.setBackgroundResource(R.drawable.border_timeline_ad);
					} else {
                        holder.child3ImgLayout.setVisibility(View.VISIBLE);
                        holder.child3Text.setBackgroundResource(0);
                        ImageLoader.displayInFragment(fragment, rowGroups.get(position).get(2).pic, holder.child3Img);
					}
					holder.child3Text.setTextColor(0xFF111111);
					holder.child3Text.setText(rowGroups.get(position).get(2).tagname);

					holder.child3Layout.setOnClickListener(new ChildClickListener(rowGroups.get(position).get(2)));
				}
			}

			// 控制padding
			int rowPositionInCurrentGroup = position - groupStartPositions.get(rowGroups.get(position).get(0).titleIndex) - 1;// 减一因为第一个是标题
			// Within a group, content rows 3, 6, 9 and so on get 30 dp top padding and all others
			// get 20 dp; e.g. with the title at position 4, the row at position 8 has index 8 - 4
			// - 1 = 3, so it gets 30 dp.
			if (rowPositionInCurrentGroup > 2 && rowPositionInCurrentGroup % 3 == 0) {
				holder.contentLayout.setPadding(0, MscTools.dpToPx(getActivity(), 30), 0, 0);
			} else {
				holder.contentLayout.setPadding(0, MscTools.dpToPx(getActivity(), 20), 0, 0);
			}

			return v;
		}

		/**
		 * Holds the views of one item_mainrecipe_classify row: a title section and a content
		 * section with three child slots, each with an image container, an image and a text.
		 */
		class ItemHolder {
			public View titleLayout;
            public TextView titleText;
            public LinearLayout contentLayout;
			public View child1Layout;
			public View child2Layout;
			public View child3Layout;
			public View child1ImgLayout;
			public View child2ImgLayout;
			public View child3ImgLayout;
			public ImageView child1Img;
			public ImageView child2Img;
			public ImageView child3Img;
			public TextView child1Text;
			public TextView child2Text;
			public TextView child3Text;

			public ItemHolder(View v) {
                titleLayout = v.findViewById(R.id.item_mainrecipe_classify_title_lay);
                titleText = (TextView) v.findViewById(R.id.item_mainrecipe_classify_title_textview);
                contentLayout = (LinearLayout) v.findViewById(R.id.item_mainrecipe_classify_content_lay);
                child1Layout = v.findViewById(R.id.item_mainrecipe_classify_content_child01);
                child2Layout = v.findViewById(R.id.item_mainrecipe_classify_content_child02);
                child3Layout = v.findViewById(R.id.item_mainrecipe_classify_content_child03);
                child1ImgLayout = v.findViewById(R.id.item_mainrecipe_classify_content_child01_imglay);
                child2ImgLayout = v.findViewById(R.id.item_mainrecipe_classify_content_child02_imglay);
                child3ImgLayout = v.findViewById(R.id.item_mainrecipe_classify_content_child03_imglay);
                child1Img = (ImageView) v.findViewById(R.id.item_mainrecipe_classify_content_child01_img);
                child2Img = (ImageView) v.findViewById(R.id.item_mainrecipe_classify_content_child02_img);
                child3Img = (ImageView) v.findViewById(R.id.item_mainrecipe_classify_content_child03_img);
                child1Text = (TextView) v.findViewById(R.id.item_mainrecipe_classify_content_child01_text);
                child2Text = (TextView) v.findViewById(R.id.item_mainrecipe_classify_content_child02_text);
                child3Text = (TextView) v.findViewById(R.id.item_mainrecipe_classify_content_child03_text);

				MscTools.dpToPx(getActivity(), 55.0F);
			}
		}

	}

	/**
	 * 每个Item点击监听
	 */
	class ChildClickListener implements View.OnClickListener {
		private MainRecipeClassfyChild child;

		public ChildClickListener(MainRecipeClassfyChild child) {
			this.child = child;
		}

		/**
		 * An empty type opens the child's url; type "101" opens the details screen by id; any
		 * other type opens a recipe list for that type, id and name.
		 */
		@Override
		public void onClick(View view) {
			// 跳转
			if (StringUtils.isEmpty(child.type)) {
				UriRouter.openUrl(getActivity(), child.url);
			} else if (child.type.equals("101")) {
				// 魔方
				MofangDetailsActivity.launch(getActivity(), child.id);
			} else {
				RecipeListByClassifyActivity.start(getActivity(), child.type, child.id, child.tagname);
			}

		}
	}

	/**
	 * 缓存中读取大分类
	 */
	private void loadLocalTags() {
		// Runs once per fragment, the first time the view exists while visible. The cached
		// "recipe_tag" JSON is parsed off the main thread; message 1 appends it to tagGroups on
		// the main thread and then builds the rows.
		showProgress();
		new Thread() {
			@Override
			public void run() {
				super.run();
				// getActivity() is called from the worker thread here; the parsed list may be
				// null, which loadHandler checks before appending.
				List<MainRecipeClassify> tags = JSON.parseArray(CacheStore.getString(getActivity(), "recipe_tag"), MainRecipeClassify.class);

				loadHandler.obtainMessage(1, tags).sendToTarget();
			}
		}.start();
	}

	// 请求推荐失败时的剩余重试次数
	private int recommendRetryCount = 3;

	/**
	 * 请求推荐
	 */
	private void loadRecommendTags() {
		// At most three attempts: each failure decrements recommendRetryCount from 3, retrying at
		// 2 and 1 and stopping at 0; the counter is never reset, so that budget covers the
		// fragment's whole life.
		String uri = "https://static.recipes.example/app/api/bestTag.json";
		MscHttp.postKeyed(getActivity(), uri, "category_tagTuiJian", new ResponseCallback() {
			@Override
			public void onFailure(String json, int flag) {
				recommendRetryCount--;
				if (recommendRetryCount <= 0) {
					// 重试次数用尽，不再请求
					return;
				}
				loadRecommendTags();
			}

			@Override
			public void onSuccess(String json) {
				List<MainRecipeClassifyComment> comments = JSON.parseArray(json, MainRecipeClassifyComment.class);

				// A null or empty reply is treated as a failure and uses up one retry.
				if (comments == null || comments.isEmpty()) {
					onFailure("加载失败", 0);
					return;
				}

				// 按顺序插入
				MainRecipeClassify bestGroup = new MainRecipeClassify();
				bestGroup.tagname = "推荐";
				bestGroup.categorylist = new ArrayList<MainRecipeClassfyChild>();
				// Walking backwards while inserting at 0 keeps the reply's order: replies A, B, C
				// are inserted as C, then B before it, then A, giving A, B, C.
				for (int i = comments.size() - 1; i >= 0; i--) {
					MainRecipeClassfyChild mainRecipeClassfyChild = new MainRecipeClassfyChild();
					mainRecipeClassfyChild.tagname = comments.get(i).title;
					mainRecipeClassfyChild.pic = comments.get(i).pic;
					mainRecipeClassfyChild.url = comments.get(i).url;
					mainRecipeClassfyChild.fix();
					bestGroup.categorylist.add(0, mainRecipeClassfyChild);
				}
				// Both lists get their entry at index 0 together, so maxShownPerGroup stays
				// aligned with tagGroups; the recommended group starts uncapped and gets no expand
				// tile.
				maxShownPerGroup.add(0, Integer.MAX_VALUE);// 推荐全显示
				tagGroups.add(0, bestGroup);

				// rebuildRows(false) recomputes every child's titleIndex and every group start, so
				// the shift caused by the insertion reaches both the rows and the scroll mapping.
				rebuildRows(false);
				refreshTabs();
				refreshContent();
			}
		});
	}

	/**
	 * 刷新数据源，布局重新构建
	 * 
	 * @param init
	 *            是否初始化
	 */
	private void rebuildRows(boolean init) {
		// Rebuilds rowGroups and groupStartPositions from scratch; unless init is true,
		// maxShownPerGroup must already hold one entry per group, because get(i) is read for each
		// group.
		groupStartPositions.clear();
		rowGroups.clear();
		for (int i = 0; i < tagGroups.size(); i++) {
			if (tagGroups.get(i).categorylist == null) {
				tagGroups.get(i).categorylist = new ArrayList<MainRecipeClassfyChild>();
			}
			// The group's title row is the empty list added right after its index is recorded.
			groupStartPositions.add(rowGroups.size());// 当前行
			currentRow = new ArrayList<MainRecipeClassfyChild>();
			rowGroups.add(currentRow);
			// 先处理标题
			if (init) {
				maxShownPerGroup.add(18);
			}
			// Stops at the group's size or its limit, whichever comes first; an empty group yields
			// only its title row.
			for (int j = 0; j < tagGroups.get(i).categorylist.size() && j < maxShownPerGroup.get(i); j++) {
				// 标题行之后或一行满三个时新开一行
				if (currentRow == null || currentRow.isEmpty() || currentRow.size() == 3) {
					// After the title row currentRow is empty, so the first child always opens a
					// new row; that row is added to rowGroups only when it fills, ends the group
					// or takes the expand tile.
					currentRow = new ArrayList<MainRecipeClassfyChild>();
				}
				tagGroups.get(i).categorylist.get(j).fix();
				tagGroups.get(i).categorylist.get(j).titleIndex = i;
				// Each child learns its group index and its parent's id and name on every rebuild,
				// so the values follow any change in group order.
				tagGroups.get(i).categorylist.get(j).parent_tagid = tagGroups.get(i).tagid;
				tagGroups.get(i).categorylist.get(j).parent_tagname = tagGroups.get(i).tagname;

				// 最后一行多添加一个展开
				if (j == maxShownPerGroup.get(i) - 1 && j < tagGroups.get(i).categorylist.size() - 1) {
					// 超过该限制，加一个展开 到 第三个
					tagGroups.get(i).categorylist.get(j).isShowMore = true;

					// Example with limit 18 and 25 children: index 17 is flagged, closes the sixth
					// content row, and the loop ends, leaving children 18 to 24 out.
					currentRow.add(tagGroups.get(i).categorylist.get(j).fix());
					// 加入
					rowGroups.add(currentRow);
					break;
				} else {
					// Clearing the flag matters because the same child objects are reused across
					// rebuilds; after expanding, the child flagged earlier must show normally
					// again.
					tagGroups.get(i).categorylist.get(j).isShowMore = false;

					currentRow.add(tagGroups.get(i).categorylist.get(j).fix());
				}

				// 满三个或是最后一个时加入
				if (currentRow.size() == 3 || j == tagGroups.get(i).categorylist.size() - 1) {
					// j > 17 means more than 18 children were laid out, which happens only when
					// the limit is above 18; a collapse tile, a copy of the last child marked
					// isCloseMore, then follows it.
					if (j == tagGroups.get(i).categorylist.size() - 1 && j > 17) {
						// 是最后一个,要加一个收起
						if (currentRow.size() >= 3) {
							// A full last row is added first so the collapse tile starts a row of
							// its own; e.g. 21 children end with a row of 18 to 20 and then a row
							// with only the tile, while 20 children end with 18, 19 and the tile.
							rowGroups.add(currentRow);
							currentRow = new ArrayList<MainRecipeClassfyChild>();
						}
						MainRecipeClassfyChild mainRecipeClassfyChild = tagGroups.get(i).categorylist.get(j).newInstance();
						mainRecipeClassfyChild.isCloseMore = true;
						mainRecipeClassfyChild.titleIndex = i;
						currentRow.add(mainRecipeClassfyChild.fix());
					}
					rowGroups.add(currentRow);
				}
			}
		}
	}

	/**
	 * Any message rebuilds the rows and refreshes the content list; collapse clicks post message 1
	 * with a 200 ms delay after jumping to the group's title row.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			rebuildRows(false);
			refreshContent();
		}
	};

	/**
	 * 小分类 初始化相关
	 * 
	 * @param view
	 */
	private void initListViews(View view) {
		tabListView = (ListView) view.findViewById(R.id.fragment_mainrecipe_classify_lib);
		contentListView = (ListView) view.findViewById(R.id.fragment_mainrecipe_classify_lab);

		tabAdapter = new TabAdapter();
		contentAdapter = new ContentAdapter();

		tabListView.setAdapter(tabAdapter);
		contentListView.setAdapter(contentAdapter);
		// 点击监听
		tabListView.setOnItemClickListener((parent, view1, position, id) -> {
            if (position == tagGroups.size()) {
                // 多余一个空，不起作用
                return;
            }
            // 切换到对应分类
            selectedTab = position;
            refreshTabs();
            // groupStartPositions is indexed like tagGroups, so a tab's position is its group
            // index.
            contentListView.setSelection(groupStartPositions.get(position));
			});

		contentListView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Empty until the first rebuild, when there are no rows to map.
				if (groupStartPositions.isEmpty()) {
					return;
				}
				// 根据第一个显示判断
				int p = firstVisibleItem;

				// 标题行直接取所属大类
				int titleIndex = rowGroups.get(p).isEmpty() ? groupStartPositions.indexOf(p) : rowGroups.get(p).get(0).titleIndex;

				// Title rows are mapped through groupStartPositions and content rows through their
				// first child's titleIndex; an unchanged group returns early, so the tabs are not
				// redrawn on every scroll event.
				if (selectedTab == titleIndex) {
					return;
				}

				selectedTab = titleIndex;
                refreshTabs();
                // 让左侧tab滚动到可见位置
                scrollTabIntoView();
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});
	}

	/**
	 * Each refresh clears its own flag only when it runs visible and resumed, so a flush while
	 * still paused leaves the flag set.
	 */
	private void flushPendingRefresh() {
		if (pendingContentRefresh)
			refreshContent();
		if (pendingTabRefresh)
			refreshTabs();
	}

	private void refreshContent() {
		// Off the main thread the refresh is only marked pending. While hidden or paused the
		// adapter is still notified and the refresh is also marked pending. flushPendingRefresh
		// replays it.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			pendingContentRefresh = true;
			return;
		}
		if (!visibleToUser || !resumed) {
			pendingContentRefresh = true;
			contentAdapter.notifyDataSetChanged();
			return;
		}
		pendingContentRefresh = false;
		contentAdapter.notifyDataSetChanged();
	}

	private void refreshTabs() {
		// Same pending rules as refreshContent, applied to the tab list.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			pendingTabRefresh = true;
			return;
		}
		if (!visibleToUser || !resumed) {
			pendingTabRefresh = true;
			tabAdapter.notifyDataSetChanged();
			return;
		}
		pendingTabRefresh = false;
		tabAdapter.notifyDataSetChanged();
	}

	/**
	 * Example with tabs 2 to 8 visible: selecting 8 scrolls to 9, selecting 2 scrolls to 0; with 5
	 * as the first visible tab, selecting 5 scrolls to 4; tabs strictly between the first and last
	 * visible ones cause no scroll.
	 */
	private void scrollTabIntoView() {
		// 排除ACTION_DOWN 、 ACTION_MOVE等状态
		if (selectedTab >= tabListView.getLastVisiblePosition()) {
			// 取消tab滚动
			tabListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			tabListView.smoothScrollToPosition(selectedTab + 1);
		} else if (selectedTab <= tabListView.getFirstVisiblePosition()) {
			// 取消tab滚动
			tabListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			if (selectedTab >= 3) {
				tabListView.smoothScrollToPosition(selectedTab - 1);
			} else {
				tabListView.smoothScrollToPosition(0);
			}
		} else {
			// 当前已经在视图内 就不滚动了
		}
	}
}
