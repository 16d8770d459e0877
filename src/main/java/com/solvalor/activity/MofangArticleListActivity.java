/*
 * Shows the article list for the id passed as the "mfid" extra, fetched page by page through
 * ApiClient.getMofangDetail with the flag array {"1","0","0"}. onCreate reads the extras, sets up
 * the title bar and list, then loads page 1 of 20. RefreshListView's refresh and load-more
 * callbacks go through the same loadArticles. Results build up in the shared articles list that
 * ArticleAdapter renders, and firstPage decides both whether the full loading view is shown and
 * how failures are reported. Tapping a row opens WebActivity on a URL built from the article id,
 * and the buy button opens the "wapurl" extra.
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
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.MofangDetailList;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;

public class MofangArticleListActivity extends BaseActivity implements
		RefreshListView.OnListViewScrollListener, RefreshListView.OnRefreshListener {
	/**
	 * These are read once in onCreate; wapUrl also decides whether onScroll ever shows the buy
	 * button, and it is the page that button opens.
	 */
	private String mfid, title, wapUrl;
	private RefreshListView listView;
	private TextView buyButton;
	/**
	 * Stays true until the first successful load. While true, loads show the full loading state
	 * and failures show the retry view rather than just hiding the list footer.
	 */
	private boolean firstPage = true;
	private ArrayList<MofangDetailList.MofangArticleList> articles;
	private ArticleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_mofang_details);
		articles = new ArrayList<MofangDetailList.MofangArticleList>();
		adapter = new ArticleAdapter();

		mfid = getIntent().getStringExtra("mfid");
		title = getIntent().getStringExtra("title");
		wapUrl = getIntent().getStringExtra("wapurl");
		initTitleBar();
		initViews();
		// Without an id nothing is requested: the title bar and the empty list are still set up,
		// but no loading or error view appears.
		if (StringUtils.isEmpty(mfid)) {
			return;
		}
		loadArticles(1, 20);
	}

	public void initViews() {
		findViewById(R.id.mofang_details_bigimg).setVisibility(View.GONE);
		findViewById(R.id.mofang_contentview_focusview).setVisibility(
				View.GONE);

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
				// List positions include header rows, so they are shifted back into articles
				// indices; with one header, position 1 maps to articles[0]. Taps on headers or
				// past the last article, such as a footer, fall out of range and are ignored.
				int realPosition = position - listView.getHeaderViewsCount();
				if (realPosition < 0 || realPosition >= articles.size()) {
					return;
				}
				Intent intent = new Intent(MofangArticleListActivity.this,
						WebActivity.class);
				intent.putExtra("url", "http://appstatic.recipes.example/paper/"
						+ articles.get(realPosition).articleid + "/");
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
		titleText
				.setText(StringUtils.isEmpty(title) ? "推荐阅读" : title);
		backView.setOnClickListener(this);
	}

	public void showRetry() {
		showErrorView(STATE_ERROR, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadArticles(1, 20);
			}
		});
	}

	/**
	 * Caches the row's child views so recycled rows skip findViewById, and makes the article
	 * section of the shared item layout visible.
	 */
	class ArticleHolder {
		public ArticleHolder(View convertView) {
			cover = (ImageView) convertView
					.findViewById(R.id.item_mofangdetail_article_img);
			title = (TextView) convertView
					.findViewById(R.id.item_mofangdetail_article_title);
			summary = (TextView) convertView
					.findViewById(R.id.item_mofangdetail_article_msg);

			convertView.findViewById(R.id.item_mofangdetail_article_lay)
					.setVisibility(View.VISIBLE);
		}

		public ImageView cover;
		public TextView title;
		public TextView summary;
	}

	class ArticleAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ArticleHolder holder = null;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_mofang_detail, null);
				holder = new ArticleHolder(convertView);
				convertView.setTag(holder);
			} else {
				// A recycled row carries the holder that was set as its tag when it was inflated.
				holder = (ArticleHolder) convertView.getTag();
			}
			ImageLoader.displayImage(holder.cover, articles.get(position).fcover, 0);
			holder.title.setText(articles.get(position).subject);
			holder.summary.setText(articles.get(position).message);
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public int getCount() {
			if (articles == null) {
				return 0;
			} else {
				return articles.size();
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * page is sent as a string and also decides, on success, whether old rows are dropped. The
	 * first success only appends, since the list is still empty; a later page-1 load clears the
	 * list first; any other page appends.
	 */
	public void loadArticles(final int page, int pageSize) {
		if (firstPage) {
			showLoading(STATE_LOADING);
		}
		ApiClient.getMofangDetail(this, mfid, "" + page, "" + pageSize, new String[]{"1", "0", "0"}, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				dismissLoading();
				MofangDetailList tmpList = (MofangDetailList) result;
				// A null body or a null article list shows the retry view whatever firstPage is,
				// unlike a failed request.
				if (tmpList == null) {
					showRetry();
				} else {
					ArrayList<MofangDetailList.MofangArticleList> tmpArticles = tmpList.article;
					if (tmpArticles == null) {
						showRetry();
					} else {
						if (firstPage) {
							firstPage = false;
						} else if(page == 1){
							articles.clear();
						}
						articles.addAll(tmpArticles);
						adapter.notifyDataSetChanged();
						// Passes the size of this page only, not the running total in articles.
						listView.setListCount(tmpArticles.size());
					}
				}
			}

			@Override
			public void onFailure(int statusCode) {
				dismissLoading();
				// Once a page has loaded, a failed request keeps the rows already shown and only
				// hides the list footer.
				if (firstPage) {
					showRetry();
				} else {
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
		loadArticles(page, pageSize);
	}

	@Override
	public boolean hasMore() {
		return false;
	}

	@Override
	public void onLoadMore(int page, int pageSize) {
		loadArticles(page, pageSize);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With no wapUrl this method never changes the button's visibility.
		if (buyButton == null || StringUtils.isEmpty(wapUrl)) {
			return;
		}
		// firstVisibleItem counts header rows too. The button shows from index 4 on and hides
		// again when scrolled back to index 3 or less.
		if (firstVisibleItem > 3) {
			buyButton.setVisibility(View.VISIBLE);
		} else {
			buyButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onItemPress(int action) {
	}

}
