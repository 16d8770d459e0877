/*
 * Shows the blog list for the "mfid" extra, fetched through ApiClient.getMofangDetail with the
 * flag array {"0","1","0"}, in the same flow as the article list. onCreate loads page 1 of 20,
 * RefreshListView's refresh and load-more callbacks call loadBlogs, and results build up in the
 * blogs list rendered by BlogAdapter. Each row shows a cover sized from the screen width, an
 * author avatar that opens UserCenterActivity, and a heat icon that sends a like through
 * BlogDetailsActivity.likeBlog. Tapping a row opens BlogDetailsActivity with its blog id, and the
 * buy button opens the "wapurl" extra in WebActivity.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.BlogItemData;
import com.solvalor.bean.MofangDetailList;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.CircleImageView;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class MofangBlogListActivity extends BaseActivity implements
		RefreshListView.OnListViewScrollListener, RefreshListView.OnRefreshListener {
	private String mfid, title, wapUrl;
	private MSCApp app;
	private RefreshListView listView;
	private TextView buyButton;
	/**
	 * Stays true until the first successful load. It picks the full loading view and the retry
	 * view over the list's own footer handling.
	 */
	private boolean firstPage = true;
	private ArrayList<BlogItemData> blogs;
	private BlogAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_mofang_details);
		app = (MSCApp)getApplication();
		blogs = new ArrayList<BlogItemData>();
		adapter = new BlogAdapter();

		mfid = getIntent().getStringExtra("mfid");
		title = getIntent().getStringExtra("title");
		wapUrl = getIntent().getStringExtra("wapurl");

		initTitleBar();
		initViews();
		// Without an id no request is made, and the screen stays as an empty list under the title
		// bar.
		if (StringUtils.isEmpty(mfid)) {
			return;
		}
		loadBlogs(1, 20);
	}

	public void initViews() {
		findViewById(R.id.mofang_details_bigimg).setVisibility(View.GONE);
		findViewById(R.id.mofang_contentview_focusview).setVisibility(View.GONE);

		listView = (RefreshListView) findViewById(R.id.mofang_details_listview);
		buyButton = (TextView) findViewById(R.id.mofang_detail_buy);
		buyButton.setOnClickListener(this);

		listView.setOnRefreshListener(this);
		listView.setOnListViewScrollListener(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include header rows; with one header, position 1 is blogs[0]. Header
				// and footer taps land out of range and are ignored.
				int realPosition = position - listView.getHeaderViewsCount();
				if (realPosition < 0 || realPosition >= blogs.size()) {
					return;
				}
				Intent intent = new Intent(MofangBlogListActivity.this,
						BlogDetailsActivity.class);
				intent.putExtra("blog_id", blogs.get(realPosition).blogid);
				startActivity(intent);
			}
		});
	}

	public void initTitleBar() {
		TextView titleText = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backView = (ImageView) findViewById(R.id.base_banner_back_left);
		backView.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setTextSize(18);
		titleText.setText(StringUtils.isEmpty(title) ? "日志详情" : title);
		backView.setOnClickListener(this);
	}

	public void showRetry() {
		showErrorView(STATE_ERROR, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadBlogs(1, 20);
			}
		});
	}

	/**
	 * Holds the row's child views and shows the blog section of the shared item layout. Sizes are
	 * set once here, at inflation, because they depend only on screenWidth and not on the row's
	 * data.
	 */
	class BlogHolder {
		public BlogHolder(View convertView) {
			cover = (ImageView) convertView
					.findViewById(R.id.item_mofangdetail_blog_bigimg);
			heatIcon = (ImageView) convertView
					.findViewById(R.id.item_mofangdetail_blog_heat);
			avatar = (CircleImageView) convertView
					.findViewById(R.id.item_mofangdetail_blog_icon);
			title = (TextView) convertView
					.findViewById(R.id.item_mofangdetail_blog_title);
			summary = (TextView) convertView
					.findViewById(R.id.item_mofangdetail_blog_msg);

			convertView.findViewById(R.id.item_mofangdetail_blog_lay)
					.setVisibility(View.VISIBLE);
			adjustHolderLayout(this);
		}

		public ImageView cover, heatIcon;
		public CircleImageView avatar;
		public TextView title;
		public TextView summary;
	}

	// The cover spans the screen width at 4:3; the avatar overlaps its lower edge
	public void adjustHolderLayout(BlogHolder holder) {
		// Integer division runs first: a width of 1080 gives 135 * 6 = 810, while 1079 gives 134 *
		// 6 = 804.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
		params.height = screenWidth / 8 * 6;
		params.width = screenWidth;
		holder.cover.setLayoutParams(params);

		params = (RelativeLayout.LayoutParams) holder.avatar.getLayoutParams();
		// This computes the same three quarters as /4*3, which truncates differently: at 1080 both
		// give 810, but at 1079 this gives 807 against the cover's 804. So the 25dp offset from
		// the cover height is exact only for widths divisible by 8.
		params.topMargin = screenWidth / 4 * 3 - UiUtils.dip2px(this, 25);
		holder.avatar.setLayoutParams(params);
	}

	class BlogAdapter extends BaseAdapter {
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BlogHolder holder = null;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_mofang_detail, null);
				holder = new BlogHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (BlogHolder) convertView.getTag();
			}
			// fix() runs on every bind, before any field below is read.
			final BlogItemData blogItem = blogs.get(position);
			blogItem.fix();
			// The else branch must set VISIBLE again, because a recycled row may have been hidden
			// for a blog with no cover.
			if (StringUtils.isEmpty(blogItem.plug_fcover)) {
				holder.cover.setVisibility(View.GONE);
			} else {
				holder.cover.setVisibility(View.VISIBLE);
				ImageLoader.displayImage(holder.cover, blogItem.plug_fcover, 0);
			}
			ImageLoader.displayImage(holder.avatar, blogItem.avatar,
					R.drawable.noavatar_middle);
			holder.title.setText(blogItem.subject);
			// Without a remark, the summary falls back to the author name plus the formatted
			// collect and view counts.
			if (StringUtils.isEmpty(blogItem.remark)) {
				holder.summary.setText(blogItem.username + "   "
						+ StringUtils.formatCount(blogItem.collnum) + " 收藏 , "
						+ StringUtils.formatCount(blogItem.viewnum) + " 阅读");
			} else {
				holder.summary.setText(blogItem.remark);
			}
			// Set on every bind so a recycled row does not keep the like state of the blog it
			// showed before.
			holder.heatIcon.setSelected("1".equals(blogItem.islike));
			// Listeners are replaced on every bind so they capture this row's blogItem and
			// position, not those of the row the view last showed.
			holder.avatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MofangBlogListActivity.this, UserCenterActivity.class);
					intent.putExtra("uid", blogItem.uid);
					startActivity(intent);
				}
			});
			holder.heatIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A selected icon means the blog is already liked, so a second tap sends
					// nothing.
					if(v.isSelected()){
						return;
					}
					
					// Only a true result from likeBlog marks the icon. islike is also written into
					// the list item, so the next bind of this position keeps the icon selected.
					if(BlogDetailsActivity.likeBlog(MofangBlogListActivity.this, blogItem.blogid)){
						v.setSelected(true);
						blogs.get(position).islike = "1";
					}
				}
			});
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			if (blogs == null) {
				return 0;
			} else {
				return blogs.size();
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Same paging rule as loadArticles: the first success appends into the empty list, a later
	 * page-1 load clears old rows first, and other pages append.
	 */
	public void loadBlogs(final int page, int pageSize) {
		if (firstPage) {
			showLoading(STATE_LOADING);
		}
		ApiClient.getMofangDetail(this, mfid, "" + page, "" + pageSize, new String[]{"0", "1", "0"}, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				dismissLoading();
				MofangDetailList tmpList = (MofangDetailList) result;
				// A null body or a null blog list shows the retry view even after earlier pages
				// loaded.
				if (tmpList == null) {
					showRetry();
				} else {
					ArrayList<BlogItemData> tmpBlogs = tmpList.blog;
					if (tmpBlogs == null) {
						showRetry();
					} else {
						if (firstPage) {
							firstPage = false;
						} else if(page == 1){
							blogs.clear();
						}
						blogs.addAll(tmpBlogs);
						adapter.notifyDataSetChanged();
						// Passes the size of this page only, not the running total.
						listView.setListCount(tmpBlogs.size());
					}
				}
			}

			@Override
			public void onFailure(int statusCode) {
				dismissLoading();
				if (firstPage) {
					showRetry();
				} else {
					// After the first page, a failure keeps the shown rows and only hides the list
					// footer.
					listView.hideFooter();
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.mofang_detail_buy:
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", wapUrl);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean isTitleBarEnabled() {
		return true;
	}

	@Override
	public void onBackAction() {
		finish();
	}

	@Override
	public void onRefresh(int page, int pageSize) {
		loadBlogs(page, pageSize);
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onLoadMore(int page, int pageSize) {
		loadBlogs(page, pageSize);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With no wapUrl the button's visibility is never changed here.
		if (buyButton == null || StringUtils.isEmpty(wapUrl)) {
			return;
		}
		// The threshold is lower than the article list's: the button appears once the first
		// visible index, headers included, is 2 or more.
		if (firstVisibleItem > 1) {
			buyButton.setVisibility(View.VISIBLE);
		} else {
			buyButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemPress(int action) {
	}
}
