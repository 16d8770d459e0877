/*
 * Shows a scrolling list of recipe groups, each row holding up to four recipes. The row data comes
 * from one of two paged services, chosen by the current category title: the default title "一日三餐"
 * reads detail pages, and any other title reads category recipes. A filter popup switches the
 * category. Before the switch, the rows already loaded are saved per title, so switching back
 * restores them without a request. The loading and firstPage flags are shared by both loaders, and
 * a kid passed in the intent makes the first detail page scroll to the matching row.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.MofangDetailInfoNew;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.widget.RefreshListView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class YirisancnaListActivity extends BaseActivity implements RefreshListView.OnRefreshListener
{
	private RefreshListView listView;
	private ItemAdapter adapter;

	private PopupWindow sortPop;
	private View sortView;
	private TextView sortItem1, sortItem2, sortItem3, sortItem4, sortItem5, sortItem6;
	private TextView titleView;

	/**
	 * Rows already loaded, keyed by category title. switchCategory fills an entry with a copy of
	 * items each time the user leaves that category.
	 */
	private HashMap<String, ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item>> listCacheByTitle = new HashMap<String, ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item>>();
	/**
	 * Intent-supplied kid. Only the first page-1 response of the detail source reads it, and it is
	 * then cleared.
	 */
	private String targetKid;
	/**
	 * Adapter position waiting to be scrolled to, or -1 when none is pending; loadDetailPage sets
	 * it and scrollHandler resets it.
	 */
	private int pendingScrollPos = -1;

	private BaseActivity hostActivity;
	private ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item> items = new ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item>();
	/**
	 * Also selects the data source: exactly "一日三餐" uses loadDetailPage, and any other title uses
	 * loadRecipes with the title as the category.
	 */
	private String currentTitle = "一日三餐";
	/**
	 * True while a request is in flight; showSortPopup refuses to open then, so the category
	 * cannot change before a response lands in the shared items list.
	 */
	private boolean loading = false;
	/**
	 * True until the current category's first successful load; only then is the full-screen
	 * loading state shown and a failure reported as a failed page.
	 */
	private boolean firstPage = true;

	/**
	 * Created without a Looper, so it runs on the thread that builds the activity. It adds the
	 * header count because setSelection counts header rows: pendingScrollPos 3 with one header
	 * selects list position 4.
	 */
	Handler scrollHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			listView.setSelection(pendingScrollPos+listView.getHeaderViewsCount());
			pendingScrollPos = -1;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_listview_home);
		hostActivity = this;
		// A missing or empty title falls back to the default category; kid may stay null, which
		// disables the initial scroll.
		currentTitle = getIntent().getStringExtra("title");
		targetKid = getIntent().getStringExtra("kid");
		if(StringUtils.isEmpty(currentTitle))
			currentTitle = "一日三餐";
		isDefaultCategory = currentTitle.equals("一日三餐");
		// setupList uses titleView, so initBanner must already have assigned it by this point.
		setupList();
	}

	private void setupList() {
		listView = (RefreshListView) findViewById(R.id.home_listview_id);
		adapter = this.new ItemAdapter();
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(YirisancnaListActivity.this);
		titleView.setText(currentTitle);
		// Loads page 1 of whichever source the title selects; the count argument is not used by
		// the loaders.
		onRefresh(1, 20);
	}

	/**
	 * Shows the title and back button and puts the filter icon on the right; both buttons are
	 * routed to onClick below.
	 */
	protected boolean initBanner()
	{
		titleView = (TextView) findViewById(R.id.base_banner_text_title);
		titleView.setVisibility(View.VISIBLE);

		ImageView back = (ImageView) findViewById(R.id.base_banner_back_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		// 右侧筛选
		ImageView level = (ImageView) findViewById(R.id.base_banner_image_right);
		level.setVisibility(View.VISIBLE);
		Picasso.with(this).load(R.drawable.yirisancan_sort_menuicon).into(level);
		ShoppingListDetailsActivity.setIconSize(this, level, 25, 10);
		level.setOnClickListener(this);

		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.base_banner_back_left:
				finish();
				break;
			case R.id.base_banner_image_right:
				MSCApp.trackEvent("菜谱_一日三餐列表_筛选");
				showSortPopup();
				break;
		}
	}

	// 弹出筛选菜单(自定义的弹出视图)
	@SuppressWarnings("deprecation")
	private void showSortPopup() {
		if(loading)
			return;
		// Any earlier window is dismissed and dropped, while the inflated sortView and its
		// listeners are built once and reused by every new window.
		dismissSortPopup();
		if (sortView == null) {
			sortView = getLayoutInflater().inflate(R.layout.pop_yirisancan_list_sort, null);
			sortItem1 = (TextView) sortView.findViewById(R.id.pop_yirisancan_list_sort01);
			sortItem2 = (TextView) sortView.findViewById(R.id.pop_yirisancan_list_sort02);
			sortItem3 = (TextView) sortView.findViewById(R.id.pop_yirisancan_list_sort03);
			sortItem4 = (TextView) sortView.findViewById(R.id.pop_yirisancan_list_sort04);
			sortItem5 = (TextView) sortView.findViewById(R.id.pop_yirisancan_list_sort05);
			sortItem6 = (TextView) sortView.findViewById(R.id.pop_yirisancan_list_sort06);

			// Each listener captures its option's displayed text, and that text then serves as
			// category title, request parameter and cache key.
			sortItem1.setOnClickListener(new SortClickListener(sortItem1.getText().toString()));
			sortItem2.setOnClickListener(new SortClickListener(sortItem2.getText().toString()));
			sortItem3.setOnClickListener(new SortClickListener(sortItem3.getText().toString()));
			sortItem4.setOnClickListener(new SortClickListener(sortItem4.getText().toString()));
			sortItem5.setOnClickListener(new SortClickListener(sortItem5.getText().toString()));
			sortItem6.setOnClickListener(new SortClickListener(sortItem6.getText().toString()));
		}

		// Popup width is four fifths of screenWidth, e.g. 864 px on a 1080 px screen; the final
		// true makes it focusable.
		sortPop = new PopupWindow(sortView, screenWidth * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A transparent background drawable is set because PopupWindow needs one on older platform
		// versions for outside touches to dismiss it.
		sortPop.setBackgroundDrawable(new ColorDrawable(0));
		sortPop.setOutsideTouchable(true);
		sortPop.setFocusable(true);
		sortPop.setAnimationStyle(R.style.AnimationPop_scale);
		// The mask is hidden on every dismissal, whether from an option click, dismissSortPopup or
		// an outside touch.
		sortPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});

		sortPop.showAtLocation(listView, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, UiUtils.dip2px(hostActivity, 70));
		maskView.setVisibility(View.VISIBLE);
	}

	private class SortClickListener implements View.OnClickListener {
		private String sortName;

		public SortClickListener(String sortName) {
			this.sortName = sortName;
		}

		@Override
		public void onClick(View v) {
			MSCApp.trackEvent("菜谱_一日三餐列表_筛选_"+sortName);
			dismissSortPopup();
			// Picking the category already shown only closes the popup; nothing is reloaded.
			if(sortName.equals(currentTitle))
				return;
			isDefaultCategory = sortName.equals("一日三餐");
			switchCategory(currentTitle, sortName);
		}
	}

	/**
	 * Nulls the reference even when the popup is already hidden, so showSortPopup always builds a
	 * fresh window.
	 */
	private void dismissSortPopup() {
		if (sortPop != null) {
			if (sortPop.isShowing()) {
				sortPop.dismiss();
			}
			sortPop = null;
		}
	}

	private void switchCategory(String oldTitle, String newTitle) {
		listView.showLoadingFooter();
		currentTitle = newTitle;
		titleView.setText(currentTitle);
		// ArrayList.clone is shallow, so the cache holds the same row objects in a new list that
		// survives the clear below.
		ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item> listCache = (ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item>)items.clone();
		listCacheByTitle.put(oldTitle, listCache);
		items.clear();
		// A cached category is restored and scrolled to the top without any request, and firstPage
		// keeps its value. An empty cached list simply shows no rows.
		if (listCacheByTitle.containsKey(newTitle)) {
			listCache = listCacheByTitle.get(currentTitle);
			if (listCache != null && !listCache.isEmpty()) {
				items.addAll(listCache);
			}
			adapter.notifyDataSetChanged();
			listView.setSelection(0);
		} else {
			// 新分类
			firstPage = true;
			// The new title is already in currentTitle, so onRefresh picks the matching source.
			onRefresh(1, 20);
		}
	}

	/**
	 * Requests one page of the current category, sent as a string. A null or empty result goes
	 * through onFailure with -98, so firstPage stays true until some page returns rows.
	 */
	private void loadRecipes(final int page) {
		loading = true;
		if(firstPage)
			showLoading(STATE_LOADING);
		CommentApi.loadCategoryRecipes(hostActivity, currentTitle, String.valueOf(page), new ResultCallback()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				ArrayList<Object> objects = (ArrayList<Object>) result;
				if (objects == null || objects.isEmpty()) {
					onFailure(-98);
					return;
				}
				if(firstPage)
				{
					firstPage = false;
					hideLoading();
				}
				loading = false;
				// Page 1 replaces the rows and later pages append, e.g. page 2 of 20 recipes grows
				// items from 20 to 40.
				if(page == 1)
					items.clear();
				items.addAll((ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item>) result);
				adapter.notifyDataSetChanged();
				listView.setListCount(objects.size());
			}

			@Override
			public void onFailure(int errno) {
				// Only a failure on a category's first load marks the whole page as failed; later
				// failures just mark the load as failed.
				loading = false;
				if(firstPage)
				{
					hideLoading();
					listView.setPageResult(0, "加载失败");
					listView.loadFailed();
				}
				else
					listView.loadFailed();
			}
		});
	}

	/**
	 * Requests one detail page and turns only its first element into rows via toListItems. A null
	 * result counts as a failure, while an empty list ends loading without touching items.
	 */
	private void loadDetailPage(final int page)
	{
		loading = true;
		if(firstPage)
			showLoading(STATE_LOADING);
		CommentApi.loadMofangDetails(hostActivity, String.valueOf(page), new ResultCallback()
		{
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result)
			{
				ArrayList<MofangDetailInfoNew> mdins = (ArrayList<MofangDetailInfoNew>) result;
				if(mdins == null)
				{
					onFailure(-98);
					return;
				}

				loading = false;
				if(firstPage)
				{
					firstPage = false;
					hideLoading();
				}
				if(mdins.isEmpty())
				{
					// An empty page still reports a count of 1 to the list and leaves the current
					// rows as they are.
					listView.setListCount(1);
					return;
				}
				if(page == 1)
					items.clear();
				items.addAll(toListItems(mdins.get(0)));
				adapter.notifyDataSetChanged();
				// The count reported is fixed at 20, whatever number of rows this page added.
				int count = 20;
				listView.setListCount(count);
				// 如果是一日三餐分类，并且传入的kid和最前面的item不对应，那么就要找到对应的kid，刷新界面之后滚动到它所在的位置
				// 如果换了分类就不滚了
				if (page == 1 && !StringUtils.isEmpty(targetKid)) {
					// The search runs only when there are at least two rows and stops at the first
					// row whose kid matches. With no match, pendingScrollPos stays -1.
					for (int i = 0; i < items.size() && items.size() > 1; i++) {
						if (targetKid.equals(items.get(i).info.kid)) {
							pendingScrollPos = i;
							break;
						}
					}
					// Cleared so later page-1 refreshes or category returns do not scroll again. A
					// match at position 0 is already on screen, so only positions above 0 post the
					// delayed scroll.
					targetKid = null;
					if (pendingScrollPos > 0)
						scrollHandler.sendEmptyMessageDelayed(1, 200);
				}
			}

			@Override
			public void onFailure(int errno)
			{
				loading = false;
				if(firstPage)
				{
					hideLoading();
					listView.setPageResult(0, "加载失败");
					listView.loadFailed();
				}
				else
					listView.loadFailed();
			}
		});
	}

	/**
	 * Mutates the kinfo entries in place and returns them in a new list. The first entry is
	 * flagged as the title row, and all entries copy the parent's quote, subject and dateline,
	 * e.g. three entries become rows flagged true, false, false.
	 */
	private ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item> toListItems(MofangDetailInfoNew mdin)
	{
		ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item> mifs = new ArrayList<MofangDetailInfoNew.MofangInfo_kinfo_item>();
		for(int i = 0; i < mdin.kinfo.size(); ++i)
		{
			mdin.kinfo.get(i).isTitle = i == 0;
			mdin.kinfo.get(i).parent_quote = mdin.quote;
			mdin.kinfo.get(i).parent_subject = mdin.subject;
			mdin.kinfo.get(i).parent_dateline = mdin.dateline;
			mifs.add(mdin.kinfo.get(i));
		}
		return mifs;
	}

	/**
	 * Read by ItemHolder.bind to show the tip header; it is set in onCreate and on each category
	 * change from the popup.
	 */
	private boolean isDefaultCategory = false;

	/**
	 * getItem and getItemId both return the position; row data is read directly from items in
	 * getView.
	 */
	private class ItemAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ItemHolder holder;
			View v = convertView;
			if(v == null)
			{
				v = getLayoutInflater().inflate(R.layout.item_yirisancan_list, null);
				holder = new ItemHolder(v);
				v.setTag(holder);
			}
			else
				holder = (ItemHolder) v.getTag();
			holder.bind(items.get(position));
			// Outside the default category, only the first row shows the top spacer; every other
			// row hides it, including recycled views.
			if(!currentTitle.equals("一日三餐") && position == 0)
				holder.topEmptyView.setVisibility(View.VISIBLE);
			else
				holder.topEmptyView.setVisibility(View.GONE);
			return v;
		}
	}

	/**
	 * Caches one row's views and its pixel sizes, computed once when the row layout is inflated.
	 */
	private class ItemHolder
	{
		private View tipLayout, titleLayout;
		private View lay01, lay02, lay03, lay04;
		private View videoIcon01, videoIcon02, videoIcon03, videoIcon04, topEmptyView;
		private TextView tipText, tipDateline, titleText, messageText, datelineText;
		private TextView name01, name02, name03, name04;
		private ImageView img01, img02, img03, img04;
		private int contentWidth, coverHeight, smallPicSize;

		public ItemHolder(View root)
		{
			tipLayout = root.findViewById(R.id.item_yirisancan_list_tip_lay);
			tipText = (TextView) root.findViewById(R.id.item_yirisancan_list_tip);
			tipDateline = (TextView) root.findViewById(R.id.item_yirisancan_list_tip_dateline);
			name01 = (TextView) root.findViewById(R.id.item_yirisancan_list_name01);
			name02 = (TextView) root.findViewById(R.id.item_yirisancan_list_name02);
			name03 = (TextView) root.findViewById(R.id.item_yirisancan_list_name03);
			name04 = (TextView) root.findViewById(R.id.item_yirisancan_list_name04);
			img01 = (ImageView) root.findViewById(R.id.item_yirisancan_list_img01);
			img02 = (ImageView) root.findViewById(R.id.item_yirisancan_list_img02);
			img03 = (ImageView) root.findViewById(R.id.item_yirisancan_list_img03);
			img04 = (ImageView) root.findViewById(R.id.item_yirisancan_list_img04);
			videoIcon01 = root.findViewById(R.id.item_yirisancan_list_videoicon01);
			videoIcon02 = root.findViewById(R.id.item_yirisancan_list_videoicon02);
			videoIcon03 = root.findViewById(R.id.item_yirisancan_list_videoicon03);
			videoIcon04 = root.findViewById(R.id.item_yirisancan_list_videoicon04);
			topEmptyView = root.findViewById(R.id.item_yirisancan_list_top_empty_view);
			lay01 = root.findViewById(R.id.item_yirisancan_list_lay01);
			lay02 = root.findViewById(R.id.item_yirisancan_list_lay02);
			lay03 = root.findViewById(R.id.item_yirisancan_list_lay03);
			lay04 = root.findViewById(R.id.item_yirisancan_list_lay04);
			titleLayout = root.findViewById(R.id.item_yirisancan_list_title_lay);
			titleText = (TextView) root.findViewById(R.id.item_yirisancan_list_title);
			messageText = (TextView) root.findViewById(R.id.item_yirisancan_list_message);
			datelineText = (TextView) root.findViewById(R.id.item_yirisancan_list_dateline);
			TextViewHelper.applyStyle(messageText);

			// Sizes derive from the screen width minus 32 dp. On a 1080 px screen at density 3
			// that gives 984 px content, a 656 px cover height, and small squares of (984 − 36) /
			// 3 = 316 px.
			contentWidth = screenWidth - UiUtils.dip2px(hostActivity, 32);
			ViewGroup.LayoutParams lp01 = lay01.getLayoutParams();
			lp01.height = coverHeight = contentWidth*2/3;
			lay01.requestLayout();

			LinearLayout smallPicLay = (LinearLayout) root.findViewById(R.id.item_yirisancan_list_smallpic_lay);
			lp01 = smallPicLay.getLayoutParams();
			lp01.height = smallPicSize = (contentWidth - UiUtils.dip2px(hostActivity, 12))/3;
			smallPicLay.requestLayout();
		}

		private void bind(final MofangDetailInfoNew.MofangInfo_kinfo_item item)
		{
			// Only the first row of each detail page carries the header with the parent's date,
			// subject and optional quote.
			if(item.isTitle)
			{
				titleLayout.setVisibility(View.VISIBLE);
				datelineText.setText(item.parent_dateline);
				titleText.setText(item.parent_subject);
				if(!StringUtils.isEmpty(item.parent_quote))
				{
					messageText.setVisibility(View.VISIBLE);
					// The first of the two leading spaces is replaced by the quote-mark image, 15
					// dp wide and 1.5 times as tall. The second space separates the image from the
					// text.
					SpannableString ss = new SpannableString("  " + item.parent_quote);
					Drawable d = getResources().getDrawable(R.drawable.yinhao);
					int s = UiUtils.dip2px(hostActivity, 15);
					d.setBounds(0, 0, s, s * 3 / 2);
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					messageText.setText("");
					messageText.append(ss);
				}
				else
					messageText.setVisibility(View.GONE);
			}
			else
				titleLayout.setVisibility(View.GONE);

			// The tip header with the row's own subject appears only in the default category;
			// other categories hide it on every bind.
			if (isDefaultCategory) { // 只有一日三餐分类显示
				tipLayout.setVisibility(View.VISIBLE);
				tipText.setText(item.info.subject);
				tipDateline.setText(item.parent_dateline);
			} else {
				tipLayout.setVisibility(View.GONE);
			}

			// Texts, images and click targets are cleared first so a recycled row keeps nothing
			// from its previous item; with no infoin that is all.
			name01.setText("");
			name02.setText("");
			name03.setText("");
			name04.setText("");
			img01.setImageBitmap(null);
			img02.setImageBitmap(null);
			img03.setImageBitmap(null);
			img04.setImageBitmap(null);
			videoIcon01.setVisibility(View.GONE);
			videoIcon02.setVisibility(View.GONE);
			videoIcon03.setVisibility(View.GONE);
			videoIcon04.setVisibility(View.GONE);
			lay01.setOnClickListener(null);
			lay02.setOnClickListener(null);
			lay03.setOnClickListener(null);
			lay04.setOnClickListener(null);
			if(item.infoin == null || item.infoin.isEmpty())
				return;
			// The first recipe fills the large cover at contentWidth × coverHeight. The second to
			// fourth fill the small squares, each guarded by a size check, and entries past the
			// fourth are ignored.
			name01.setText(item.infoin.get(0).get_yirisancan_title());
			GlideHelper.loadImageCropped(hostActivity, item.infoin.get(0).fcover, img01, contentWidth, coverHeight, GlideHelper.CropType.centerCrop);
			videoIcon01.setVisibility(item.infoin.get(0).hasVideo() ? View.VISIBLE : View.GONE);
			lay01.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					Intent it = new Intent();
					it.setClass(hostActivity, RecipeDetailActivity.class);
					// The recipe id is parsed to an int, falling back to 0 when it cannot be
					// parsed; the title is passed through unchanged.
					it.putExtra("id", StringUtils.toInt(item.infoin.get(0).id, 0));
					it.putExtra("title",  item.infoin.get(0).title);
					startActivity(it);
				}
			});
			if(item.infoin.size() > 1)
			{
				name02.setText(item.infoin.get(1).get_yirisancan_title());
				GlideHelper.loadImageCropped(hostActivity, item.infoin.get(1).fcover, img02, smallPicSize, smallPicSize, GlideHelper.CropType.centerCrop);
				videoIcon02.setVisibility(item.infoin.get(1).hasVideo() ? View.VISIBLE : View.GONE);
				lay02.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						Intent it = new Intent();
						it.setClass(hostActivity, RecipeDetailActivity.class);
						it.putExtra("id", StringUtils.toInt(item.infoin.get(1).id, 0));
						it.putExtra("title", item.infoin.get(1).title);
						startActivity(it);
					}
				});
				if(item.infoin.size() > 2)
				{
					name03.setText(item.infoin.get(2).get_yirisancan_title());
					GlideHelper.loadImageCropped(hostActivity, item.infoin.get(2).fcover, img03, smallPicSize, smallPicSize, GlideHelper.CropType.centerCrop);
					videoIcon03.setVisibility(item.infoin.get(2).hasVideo() ? View.VISIBLE : View.GONE);
					lay03.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View view)
						{
							Intent it = new Intent();
							it.setClass(hostActivity, RecipeDetailActivity.class);
							it.putExtra("id", StringUtils.toInt(item.infoin.get(2).id, 0));
							it.putExtra("title", item.infoin.get(2).title);
							startActivity(it);
						}
					});
					if(item.infoin.size() > 3)
					{
						name04.setText(item.infoin.get(3).get_yirisancan_title());
						GlideHelper.loadImageCropped(hostActivity, item.infoin.get(3).fcover, img04, smallPicSize, smallPicSize, GlideHelper.CropType.centerCrop);
						videoIcon04.setVisibility(item.infoin.get(3).hasVideo() ? View.VISIBLE : View.GONE);
						lay04.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								Intent it = new Intent();
								it.setClass(hostActivity, RecipeDetailActivity.class);
								it.putExtra("id", StringUtils.toInt(item.infoin.get(3).id, 0));
								it.putExtra("title", item.infoin.get(3).title);
								startActivity(it);
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Pull-to-refresh and the initial load both arrive here, and from is passed on as the page
	 * number.
	 */
	@Override
	public void onRefresh(int from, int count)
	{
		if(currentTitle.equals("一日三餐"))
			loadDetailPage(from);
		else
			loadRecipes(from);
	}

	@Override
	public void onLoadMore(int from, int count)
	{
		if(currentTitle.equals("一日三餐"))
			loadDetailPage(from);
		else
			loadRecipes(from);
	}

	@Override public void onItemPress(int position)
	{

	}

	/**
	 * Always reports that no further pages remain, whatever the last page returned.
	 */
	@Override
	public boolean hasMore() {
		return false;
	}

	/**
	 * Lets the list view close the screen by finishing the activity.
	 */
	@Override
	public void closePage() {
		finish();
	}
}
