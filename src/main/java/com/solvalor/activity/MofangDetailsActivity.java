/*
 * Shows one topic screen. It reads the topic id from the launching intent or from a view link,
 * fetches the topic's detail, then fills a scrolling list. The list's header holds a full-screen
 * cover, a title bar and optional article and blog sections. The detail fetch leads to showCover,
 * which lays out the header, records in states which of the three content kinds exist, picks the
 * main list's adapter and only then requests the first page. Each page passes through appendList,
 * and refresh and load-more re-enter loadPage. Banner buttons share, favorite, like, open the
 * advert page, or open full lists through onClick.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.image.ImageLoadListener;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.BlogItemData;
import com.solvalor.bean.MofangDetailList;
import com.solvalor.bean.MofangDetails;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.widget.CircleImageView;
import com.solvalor.widget.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives refresh, load-more and scroll callbacks from its own RefreshListView. Every button
 * registered with this activity as click listener is handled in onClick.
 */
public class MofangDetailsActivity extends BaseActivity implements
		View.OnTouchListener, RefreshListView.OnRefreshListener,
		RefreshListView.OnListViewScrollListener {

	private ImageView bigImageView = null;
	private RefreshListView listView = null;
	private RelativeLayout headerLayout;
	private TextView titleView;
	private ImageView logoView;
	private TextView summaryView;
	private RelativeLayout topLayout;
	private RelativeLayout titleBar;
	private RelativeLayout titleContainer;
	private ImageView leftDecor;
	private ImageView rightDecor;
	private RelativeLayout articleSection;
	private ListView articleListView;
	private TextView articleMoreButton;
	private RelativeLayout blogSection;
	private ListView blogListView;
	private TextView blogMoreButton;
	private TextView blogSectionTitle;
	private TextView recipeSectionTitle;
	private View contentView;
	/**
	 * The fetched topic stays null until the detail request succeeds, so the click and scroll
	 * handlers check it before reading it.
	 */
	private MofangDetails detail = null;
	private ImageView likeButton = null;
	private ImageView favButton = null;
	private ImageView shareButton = null;
	private Animation imageAnim;
	private Animation titleAnim;
	private TextView buyButton;
	/**
	 * The three backing lists for the adapters only grow in appendList and are emptied only in
	 * onRefresh.
	 */
	private List<MofangDetailList.MofangRecipeList> recipes = new ArrayList<MofangDetailList.MofangRecipeList>();
	private ArrayList<BlogItemData> blogs = new ArrayList<BlogItemData>();
	private ArrayList<MofangDetailList.MofangArticleList> articles = new ArrayList<MofangDetailList.MofangArticleList>();
	private String mofangId;
	private RecipeAdapter recipeAdapter = new RecipeAdapter();
	private BlogAdapter blogAdapter = new BlogAdapter();
	private ArticleAdapter articleAdapter = new ArticleAdapter();
	/**
	 * Set in showCover when the topic has no recipes, and the main list then shows blogs. noBlogs
	 * is set only when noRecipes is also set, and it switches the main list to articles, so the
	 * pair picks one of three modes.
	 */
	private boolean noRecipes = false;
	private boolean noBlogs = false;
	private ImageView scrollAnchor = null;
	private ImageView indicatorView = null;
	/**
	 * True until the first page arrives. Only that page hides the loading view, and only later
	 * pages clear entries of states before appending.
	 */
	private boolean firstLoad = true;
	private boolean touchBlocked = false;
	/**
	 * Becomes true once layoutHeader has sized and placed the anchor, and onScroll shows the buy
	 * button only after that.
	 */
	private boolean headerReady = false;
	/**
	 * Per-kind flags in the order article, blog, recipe, filled from the detail with "0" meaning
	 * none. This same array instance goes to every list request and to appendList, so clearing an
	 * entry after the first page changes what later requests carry and what later pages append.
	 */
	private String[] states = { "0", "0", "0" };
	private MSCApp app;
	private ThirdPlatformUtils shareHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_mofang_details);

		app = (MSCApp) getApplication();
		shareHelper = new ThirdPlatformUtils(this.getApplicationContext());
		initBanner();
		initViews();

	}

	public void initViews() {
		// parseIntent must run before anything else here, because it sets mofangId, which the
		// check at the end of this method and every request read.
		parseIntent();
		// The block with the big picture scrolls with the list as its header.
		headerLayout = (RelativeLayout) findViewById(R.id.mofang_details_header);
		((ViewGroup) headerLayout.getParent()).removeView(headerLayout);
		bigImageView = (ImageView) headerLayout.findViewById(R.id.mofang_details_bigimg);
		contentView = headerLayout.findViewById(R.id.mofang_details_content);
		indicatorView = (ImageView) headerLayout.findViewById(R.id.mofang_details_indicator);
		scrollAnchor = (ImageView) headerLayout.findViewById(R.id.mofang_details_anchor);
		topLayout = (RelativeLayout) headerLayout.findViewById(R.id.mofang_details_top);
		logoView = (ImageView) headerLayout.findViewById(R.id.mofang_details_logo);
		titleBar = (RelativeLayout) headerLayout.findViewById(R.id.mofang_details_titlebar);
		titleContainer = (RelativeLayout) headerLayout.findViewById(R.id.mofang_details_title_lay);
		leftDecor = (ImageView) headerLayout.findViewById(R.id.mofang_details_title_left);
		rightDecor = (ImageView) headerLayout.findViewById(R.id.mofang_details_title_right);
		titleView = (TextView) headerLayout.findViewById(R.id.mofang_details_title);
		summaryView = (TextView) headerLayout.findViewById(R.id.mofang_details_summary);
		articleSection = (RelativeLayout) headerLayout.findViewById(R.id.mofang_details_article_lay);
		articleListView = (ListView) headerLayout.findViewById(R.id.mofang_details_article_listview);
		articleMoreButton = (TextView) headerLayout.findViewById(R.id.mofang_details_head_allarticle);
		blogSection = (RelativeLayout) headerLayout.findViewById(R.id.mofang_details_blog_lay);
		blogSectionTitle = (TextView) headerLayout.findViewById(R.id.mofang_details_blog_title);
		blogListView = (ListView) headerLayout.findViewById(R.id.mofang_details_blog_listview);
		blogMoreButton = (TextView) headerLayout.findViewById(R.id.mofang_details_head_allblog);
		recipeSectionTitle = (TextView) headerLayout.findViewById(R.id.mofang_details_recipe_title);
		// the cover and the title fade in
		imageAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_imagepreview);
		titleAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_imagepreview);
		buyButton = (TextView) findViewById(R.id.mofang_detail_buy);
		// The buy button starts hidden, and only onScroll makes it visible.
		buyButton.setOnClickListener(this);
		buyButton.setVisibility(View.GONE);

		listView = (RefreshListView) findViewById(R.id.mofang_details_listview);
		listView.setOnRefreshListener(this);
		listView.setFootViewBackgroundColor(Color.WHITE);
		listView.addHeaderView(headerLayout);
		listView.setOnListViewScrollListener(this);

		// The recipe adapter is just the starting choice. showCover may swap it, and the click
		// listener, once the detail shows which kinds exist.
		listView.setAdapter(recipeAdapter);

		listView.setOnItemClickListener(new RecipeClickListener(listView));
		// Returning true consumes the touch. touchBlocked stays false from its declaration, so
		// touches on this view are consumed.
		findViewById(R.id.mofang_contentview_focusview).setOnTouchListener(
				new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return !touchBlocked;
					}
				});

		// Without an id nothing is requested, and the list stays empty.
		if (StringUtils.isEmpty(mofangId))
			return;

		loadDetail();
	}

	public void initBanner() {
		// 左侧
		ImageView left = (ImageView) findViewById(R.id.base_banner_back_left);
		left.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.btnback);
		left.setOnClickListener(this);

		// 右侧集
		likeButton = (ImageView) findViewById(R.id.base_banner_image_right3);
		favButton = (ImageView) findViewById(R.id.base_banner_image_right2);
		shareButton = (ImageView) findViewById(R.id.base_banner_image_right);
		// Each right-hand banner icon is passed through the same CollectRecipeActivity helper
		// before its picture and listener are set.
		CollectRecipeActivity.setAvatarLayout(this, likeButton);
		CollectRecipeActivity.setAvatarLayout(this, favButton);
		CollectRecipeActivity.setAvatarLayout(this, shareButton);
		likeButton.setImageResource(R.drawable.mofang_like);
		favButton.setImageResource(R.drawable.mofang_fav);
		shareButton.setImageResource(R.drawable.mofang_share);
		likeButton.setVisibility(View.VISIBLE);
		favButton.setVisibility(View.VISIBLE);
		shareButton.setVisibility(View.VISIBLE);
		likeButton.setOnClickListener(this);
		favButton.setOnClickListener(this);
		shareButton.setOnClickListener(this);
	}

	/**
	 * A topic that carries a wapurl is shown only as a web page: WebActivity opens, this activity
	 * finishes, and none of the rendering below runs.
	 */
	public void showDetail() {
		if (!StringUtils.isEmpty(detail.wapurl)) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("url", detail.wapurl);
			startActivity(intent);
			finish();
			return;
		}

		// fix() runs before any field of detail is read for display.
		detail.fix();
		// A button starts selected when the server reports "1". onClick treats a selected button
		// as already done and only shows a toast.
		likeButton.setSelected("1".equals(detail.islike));
		favButton.setSelected("1".equals(detail.isfav));
		buyButton.setText(detail.adtitle);

		try {
			// The cover loads asynchronously with a bundled placeholder. showCover runs from the
			// listener once a bitmap arrives, so header layout and the first page request wait for
			// the image.
			ImageLoader.displayWithListener(bigImageView, detail.fcover,
					R.drawable.mofang_detail_big, new ImageLoadListener() {

						@Override
						public void onLoaded(ImageView view, Bitmap b, String url,
								boolean isImmediately) {
							showCover(view, b);
						}
					});

		} catch (NullPointerException e) {
			// When starting the load throws, the bundled cover is decoded and passed straight to
			// showCover, so the header layout and the first page still happen.
			e.printStackTrace();
			showCover(
					bigImageView,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.mofang_detail_big));
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			showCover(
					bigImageView,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.mofang_detail_big));
		} catch (Exception e) {
			e.printStackTrace();
			showCover(
					bigImageView,
					BitmapFactory.decodeResource(getResources(),
							R.drawable.mofang_detail_big));
		}
	}

	/**
	 * A null view or bitmap skips only the fitting and the fade. Header layout, mode choice and
	 * the first page request run either way.
	 */
	private void showCover(ImageView view, Bitmap bitmap) {
		if (view != null && bitmap != null) {
			fitBitmap(bitmap, view); // 调整图片大小
			view.clearAnimation();
			view.startAnimation(imageAnim);
		}

		layoutHeader();

		titleBar.clearAnimation();
		titleBar.startAnimation(titleAnim);

		// The quote stands in for the summary when the topic has no articles.
		if (detail.article.state_num.equals("0"))
			summaryView.setText(detail.quote);
		else
			summaryView.setText(detail.summary);

		states[0] = detail.article.state_num;
		states[1] = detail.blog.state_num;
		states[2] = detail.recipe.state_num;

		// Mode choice: no recipes makes blogs the main list with blog clicks, and no blogs as well
		// makes articles the main list. For example, flags article "1", blog "0", recipe "0" end
		// in article mode.
		if (states[2].equals("0")) {
			noRecipes = true;

			listView.setAdapter(null);
			listView.setAdapter(blogAdapter);
			listView.setOnItemClickListener(null);
			listView.setOnItemClickListener(new BlogClickListener(listView));

			if (states[1].equals("0")) {
				noBlogs = true;

				listView.setAdapter(null);
				listView.setAdapter(articleAdapter);
				listView.setOnItemClickListener(null);
				listView.setOnItemClickListener(new ArticleClickListener(
						listView));
			}
		}
		// In recipe mode the recipe title heads the main list, and the blog title heads the
		// header's blog section when blogs exist. In blog mode the recipe title view is reused to
		// head the blog list. In article mode neither title is set here.
		if (!noRecipes) {
			recipeSectionTitle.setVisibility(View.VISIBLE);
			recipeSectionTitle.setText(detail.recipe.title);

			if (states[1].equals("1")) {
				blogSectionTitle.setVisibility(View.VISIBLE);
				blogSectionTitle.setText(detail.blog.title);
			}

		} else {
			if (states[1].equals("1")) {
				recipeSectionTitle.setVisibility(View.VISIBLE);
				recipeSectionTitle.setText(detail.blog.title);
			}
		}

		// The first page always asks for 20 items and starts at page 1.
		loadPage(1, 20);
	}

	/**
	 * Sizes the header to the visible window minus 50 dp, so the cover fills the screen before any
	 * scrolling. For example, a 1920 px frame at density 3 gives 1920 - 150 = 1770 px.
	 */
	public void layoutHeader() {
		// 布局矫正
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int viewHeight = frame.height() - UiUtils.dip2px(this, 50.0F);

		// 箭头
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicatorView.getLayoutParams();
		// The integer division runs first: with screenWidth 1080, 1080/32 = 33 gives a height of
		// 66 px, and 1080/16 = 67 gives a width of 134 px. The top margin puts the arrow's bottom
		// on the header's bottom edge.
		params.height = screenWidth / 32 * 2;
		params.width = screenWidth / 16 * 2;
		params.topMargin = viewHeight - screenWidth / 32 * 2;
		indicatorView.setLayoutParams(params);

		// 锚点
		RelativeLayout.LayoutParams anchorParams = (RelativeLayout.LayoutParams) scrollAnchor.getLayoutParams();
		anchorParams.width = screenWidth / 12;
		anchorParams.height = screenWidth / 12;
		// The anchor is a square of screenWidth/12, for example 90 px, centred on the header's
		// bottom edge. onScroll reads its on-screen position.
		anchorParams.topMargin = viewHeight - screenWidth / 24;

		// 整个顶部header
		params = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
		params.height = viewHeight;
		contentView.setLayoutParams(params);
		topLayout.setPadding(0, screenWidth / 16 + UiUtils.dip2px(this, 30.0F), 0, 0);

		scrollAnchor.setLayoutParams(anchorParams);

		headerReady = true;

		titleView.setText(detail.subject);
		logoView.setImageResource(R.drawable.mofanglogo);

		// 标题栏
		titleView.measure(0, 0);
		int rectWidth = titleView.getMeasuredWidth();
		params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		// The title bar is at least 200 px wide and grows with longer titles.
		params.width = rectWidth < 200 ? 200 : rectWidth;
		titleBar.setLayoutParams(params);

		titleContainer.measure(0, 0);
		int titleHeight = titleContainer.getMeasuredHeight();
		RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftDecor.getLayoutParams();
		RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightDecor.getLayoutParams();
		// Both decor images sit half the title container's height down, for example 60 px for a
		// 120 px container.
		rightParams.topMargin = leftParams.topMargin = titleHeight / 2;
		leftDecor.setLayoutParams(leftParams);
		rightDecor.setLayoutParams(rightParams);

		titleView.setPadding(0, 0, 0, titleHeight / 5);
		titleBar.measure(0, 0);

		params = (RelativeLayout.LayoutParams) titleBar.getLayoutParams();
		// This puts the bar's bottom at one third of the frame height: 1920/3 = 640, so a 120 px
		// bar gets a top margin of 520.
		params.topMargin = frame.height() / 3 - titleBar.getMeasuredHeight();
		titleBar.setLayoutParams(params);
		titleBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Retry re-runs loadDetail, so the whole screen is rebuilt from the detail request rather than
	 * just the list.
	 */
	public void showLoadError() {
		showErrorView(STATE_ERROR, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadDetail();
			}
		});
	}

	/**
	 * Each call shows the loading view again. A null result is handled the same as a failed
	 * request.
	 */
	public void loadDetail() {
		showLoadingView(STATE_LOADING);
		ApiClient.getMofangDetails(this, mofangId, new ResultCallback() {

			@Override
			public void onSuccess(Object inData) {
				detail = (MofangDetails) inData;
				if (detail == null) {
					showLoadError();
					return;
				}

				showDetail();
			}

			@Override
			public void onFailure(int status) {
				showLoadError();
			}

		});
	}

	/**
	 * 加载数据
	 * 
	 * @param pageIndex
	 * @param pageSize
	 */
	public void loadPage(int pageIndex, int pageSize) {
		// Only the first page covers the screen with the loading view, and later pages load behind
		// the list's own footer.
		if (firstLoad)
			showLoadingView(STATE_LOADING);

		// Page index and size travel as strings, and states is passed as the live field array.
		ApiClient.getMofangDetailList(this, mofangId, pageIndex + "", pageSize + "", states,
				new ResultCallback() {

					@Override
					public void onSuccess(Object inData) {
						MofangDetailList data = (MofangDetailList) inData;
						if (data == null) {
							showListError();
							return;
						}
						// After the first page, recipe mode clears both the article and blog
						// flags, and blog mode clears only the article flag. This way the header
						// sections are filled once, and later pages add only to the main list.
						if (firstLoad) {
							hideLoadingView();
							firstLoad = false;
						} else {
							if (!noRecipes) {
								states[1] = "0";
							}

							if (!noBlogs) {
								states[0] = "0";
							}
						}

						appendList(data, states);
					}

					@Override
					public void onFailure(int status) {
						showListError();
					}
				});
	}

	/**
	 * Dispatches on the mode chosen in showCover. In article and blog mode a null main-kind list
	 * marks the end of the data, and setListCount receives the size of the page just received.
	 */
	public void appendList(MofangDetailList list, String[] states) {
		if (list == null)
			return;

		if (noBlogs) {
			if (list.article != null) {
				articles.addAll(list.article);
				articleAdapter.notifyDataSetChanged();
				listView.setListCount(list.article.size());
			} else {
				listView.showNoMoreData();
				articleAdapter.notifyDataSetChanged();
			}

			return;

		} else if (noRecipes) {
			// 美房的blog
			if (list.blog != null) {
				blogs.addAll(list.blog);
				blogAdapter.notifyDataSetChanged();
				listView.setListCount(list.blog.size());
			} else {
				listView.showNoMoreData();
				blogAdapter.notifyDataSetChanged();
			}

			// In blog mode the header's article section is filled only while the article flag is
			// "1", which holds only for the first page.
			if (states[0].equals("1") && list.article != null) {
				// 美房的article
				articleSection.setVisibility(View.VISIBLE);
				// Header sections show at most nine entries. For example, 12 articles give the
				// first 9 plus the all-articles button, which onClick routes to the full list.
				if (list.article.size() > 9) {
					articles.addAll(list.article.subList(0, 9));
					articleMoreButton.setVisibility(View.VISIBLE);
					articleMoreButton.setOnClickListener(this);
				} else
					articles.addAll(list.article);

				articleAdapter.notifyDataSetChanged();
				// articles and articleAdapter also serve article mode, but that mode returns
				// above. So the header section and the main list never use them at the same time.
				articleListView.setAdapter(articleAdapter);
			}
			return;

		} else {
			// 美房的article
			if (states[0].equals("1") && list.article != null) {
				articleSection.setVisibility(View.VISIBLE);
				if (list.article.size() > 9) {
					articles.addAll(list.article.subList(0, 9));
					articleMoreButton.setVisibility(View.VISIBLE);
					articleMoreButton.setOnClickListener(this);
				} else
					articles.addAll(list.article);

				articleAdapter.notifyDataSetChanged();
				articleListView.setAdapter(articleAdapter);
			}

			// 美房的blog
			if (states[1].equals("1") && list.blog != null) {
				blogSection.setVisibility(View.VISIBLE);
				if (list.blog.size() > 9) {
					blogs.addAll(list.blog.subList(0, 9));
					blogMoreButton.setVisibility(View.VISIBLE);
					blogMoreButton.setOnClickListener(this);
				} else
					blogs.addAll(list.blog);

				blogAdapter.notifyDataSetChanged();
				blogListView.setAdapter(blogAdapter);
			}

			// 美房的recipe
			if (states[2].equals("1")) {
				if (list.recipe != null) {
					recipes.addAll(list.recipe);
					recipeAdapter.notifyDataSetChanged();
					listView.setListCount(list.recipe.size());
				} else {
					listView.showNoMoreData();
					recipeAdapter.notifyDataSetChanged();
				}
			}
		}

	}

	/**
	 * Holds one article row's views. It also makes the article part of the shared row layout
	 * visible.
	 */
	class ArticleHolder {
		public ImageView imageView;
		public TextView titleView;
		public TextView msgView;

		public ArticleHolder(View convertView) {
			imageView = (ImageView) convertView
					.findViewById(R.id.item_mofangdetail_article_img);
			titleView = (TextView) convertView
					.findViewById(R.id.item_mofangdetail_article_title);
			msgView = (TextView) convertView
					.findViewById(R.id.item_mofangdetail_article_msg);
			convertView.findViewById(R.id.item_mofangdetail_article_lay)
					.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Backs both the header's article section and the main list in article mode.
	 */
	class ArticleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (articles == null)
				return 0;
			return articles.size();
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
			ArticleHolder itemHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_mofang_detail, null);
				itemHolder = new ArticleHolder(convertView);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ArticleHolder) convertView.getTag();
			}
			// When row 0 is built, the header's article list is sized to 101 dp per article, for
			// example 9 articles give 909 dp, so it is tall enough for all of its rows.
			if (position == 0) {
				int columnHeight = 101 * articles.size();
				
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) articleListView
						.getLayoutParams();
				params.height = UiUtils.dip2px(MofangDetailsActivity.this,
						columnHeight);
				articleListView.setLayoutParams(params);
			}

			ImageLoader.display(itemHolder.imageView, articles.get(position).fcover,
					0);
			itemHolder.titleView.setText(articles.get(position).subject);
			itemHolder.msgView.setText(articles.get(position).message);

			return convertView;
		}

	}

	/**
	 * The given list's header count is subtracted. With the cover header added, raw position 1 is
	 * blog 0, and the header or any footer position falls outside the range and is ignored.
	 */
	class BlogClickListener implements AdapterView.OnItemClickListener {

		public ListView listView;

		public BlogClickListener(ListView listView) {
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			position -= listView.getHeaderViewsCount();

			if (position < 0 || position >= blogs.size())
				return;

			Intent intent = new Intent(MofangDetailsActivity.this,
					BlogDetailsActivity.class);
			intent.putExtra("blog_id", blogs.get(position).blogid);
			startActivity(intent);
		}

	}

	class ArticleClickListener implements AdapterView.OnItemClickListener {

		public ListView listView;

		public ArticleClickListener(ListView listView) {
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			position -= listView.getHeaderViewsCount();

			if (position < 0 || position >= articles.size())
				return;

			Intent intent = new Intent(MofangDetailsActivity.this,
					WebActivity.class);
			// The article opens as a web page whose path is built from its id.
			intent.putExtra("url", "http://appstatic.recipes.example/paper/"
					+ articles.get(position).articleid + "/");
			startActivity(intent);
		}

	}

	class RecipeClickListener implements AdapterView.OnItemClickListener {

		public ListView listView;

		public RecipeClickListener(ListView listView) {
			this.listView = listView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			position -= listView.getHeaderViewsCount();

			if (position < 0 || position >= recipes.size())
				return;

			Intent intent = new Intent(MofangDetailsActivity.this,
					RecipeDetailActivity.class);
			// The recipe id is stored as a string and parsed to an int for the extra.
			intent.putExtra("id",
					Integer.parseInt(recipes.get(position).id));
			intent.putExtra("title", recipes.get(position).subject);
			startActivity(intent);
		}

	}

	/**
	 * Backs both the header's blog section and the main list in blog mode.
	 */
	class BlogAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (blogs == null)
				return 0;
			return blogs.size();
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
			ItemHolder itemHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_mofang_detail, null);
				itemHolder = new ItemHolder(convertView, false);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}

			final BlogItemData blog = blogs.get(position);
			// fix() runs before any field of the blog is read for display.
			blog.fix();

			// Image load exceptions are only logged, and the rest of the row is still filled.
			try {
				ImageLoader.display(itemHolder.imageView, blog.plug_fcover, 0);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			ImageLoader.display(itemHolder.avatarView, blog.avatar,
					R.drawable.noavatar_middle);
			itemHolder.titleView.setText(blog.subject);

			// A remark, when present, replaces the line of author, formatted collect count and
			// read count.
			if (StringUtils.isEmpty(blog.remark))
				itemHolder.msgView.setText(blog.username + "   "
						+ StringUtils.formatNum(blog.collnum) + " 收藏 , "
						+ StringUtils.formatNum(blog.viewnum) + " 阅读");
			else
				itemHolder.msgView.setText(blog.remark);

			// 有recipe时，blog列表按条目高度撑开
			if (!noRecipes && position == 0) {
				// measure(0, 0) yields the row's natural height. For example, 300 px rows and 9
				// blogs give (1 + 300) * 9 = 2709 px.
				convertView.measure(0, 0);

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blogListView
						.getLayoutParams();
				params.height = (1 + convertView.getMeasuredHeight())
						* blogs.size();
				blogListView.setLayoutParams(params);
			}

			// A new listener is attached on every bind, so a recycled row's avatar opens the
			// author of the row now shown.
			itemHolder.avatarView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MofangDetailsActivity.this,
									UserCenterActivity.class);
							intent.putExtra("uid", blog.uid);
							startActivity(intent);
						}
					});

			return convertView;
		}
	}

	/**
	 * Used only as the main list's adapter in recipe mode, and its rows get the offset layout.
	 */
	class RecipeAdapter extends BaseAdapter {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder itemHolder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_mofang_detail, null);
				itemHolder = new ItemHolder(convertView, true);
				convertView.setTag(itemHolder);
			} else {
				itemHolder = (ItemHolder) convertView.getTag();
			}

			final MofangDetailList.MofangRecipeList recipe = recipes
					.get(position);
			recipe.fix();
			try {
				ImageLoader.display(itemHolder.imageView, recipe.fcover, 0);

			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			ImageLoader.display(itemHolder.avatarView, recipe.avatar,
					R.drawable.noavatar_middle);
			itemHolder.titleView.setText(recipe.title);
			if (StringUtils.isEmpty(recipe.remark))
				itemHolder.msgView.setText(recipe.username + "   "
						+ StringUtils.formatNum(recipe.collnum) + " 收藏 , "
						+ StringUtils.formatNum(recipe.viewnum) + " 阅读");
			else
				itemHolder.msgView.setText(recipe.remark);

			itemHolder.avatarView
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									MofangDetailsActivity.this,
									UserCenterActivity.class);
							intent.putExtra("uid", recipe.uid);
							startActivity(intent);
						}
					});

			return convertView;
		}

		@Override
		public int getCount() {
			if (recipes == null)
				return 0;
			return recipes.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	/**
	 * Shared row holder for blogs and recipes, with hasOffset true only for recipes.
	 */
	class ItemHolder {
		public ImageView imageView;
		public CircleImageView avatarView;
		public TextView titleView;
		public TextView msgView;

		public ItemHolder(View convertView, boolean hasOffset) {
			imageView = (ImageView) convertView
					.findViewById(R.id.item_mofangdetail_blog_bigimg);
			avatarView = (CircleImageView) convertView
					.findViewById(R.id.item_mofangdetail_blog_icon);
			titleView = (TextView) convertView
					.findViewById(R.id.item_mofangdetail_blog_title);
			msgView = (TextView) convertView
					.findViewById(R.id.item_mofangdetail_blog_msg);
			convertView.findViewById(R.id.item_mofangdetail_blog_lay)
					.setVisibility(View.VISIBLE);

			// Sizing happens once per inflated row, and recycled rows keep it through the tag.
			layoutItemView(this, hasOffset);
		}
	}

	/**
	 * The row image is full width and six eighths of it tall: 1080 gives 135 * 6 = 810 px. Recipes
	 * also get a negative padding of 135 px at top and bottom. The avatar's top margin is 25 dp
	 * less than three quarters of the width, for example 810 - 75 = 735 px at density 3.
	 */
	public void layoutItemView(ItemHolder holder, boolean hasOffset) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.imageView
				.getLayoutParams();
		int offset = screenWidth / 8;
		params.height = offset * 6;
		params.width = screenWidth;
		holder.imageView.setLayoutParams(params);

		if (hasOffset) {
			// 上下负内边距
			holder.imageView.setPadding(0, -offset, 0, -offset);
		}

		params = (RelativeLayout.LayoutParams) holder.avatarView
				.getLayoutParams();
		params.topMargin = screenWidth / 4 * 3 - UiUtils.dip2px(this, 25.0F);
		holder.avatarView.setLayoutParams(params);

	}

	/**
	 * 图片处理
	 * 
	 * @param bitmap
	 */
	public void fitBitmap(Bitmap bitmap, ImageView imageView) {
		if (bitmap == null)
			return;

		if (imageView == null)
			return;

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int contentHeight = frame.height() - UiUtils.dip2px(this, 50.0F);

		float tHeight = contentHeight; // 设置目标高度
		float tWidth = frame.width(); // 设置目标宽度
		float bWidth = bitmap.getWidth(); // 获取原图的宽度
		float bHeight = bitmap.getHeight(); // 获取原图的高度

		float scaleX = tWidth / bWidth; // 横向比例
		float scaleY = tHeight / bHeight; // 纵向比例
		// The larger ratio makes both scaled sides at least as large as the target.
		float scale = (scaleX > scaleY) ? scaleX : scaleY; // 取大的放大比例

		bWidth *= scale; // 计算出等比放大后的宽度
		bHeight *= scale; // 计算出等比放大后的高度

		// 计算出裁剪的起始点（去掉多余部分的起始点的X和Y）
		float startX = (bWidth - tWidth) / (bWidth * 2) * bitmap.getWidth();
		float startY = (bHeight - tHeight) / (bHeight * 2) * bitmap.getHeight();
		float cropWidth = bitmap.getWidth() - startX * 2; // 剪切出来的宽度
		float cropHeight = bitmap.getHeight() - startY * 2; // 剪切出来的高度

		// 按所取比例的方向保留原图整边
		if (scale == scaleX) {
			cropHeight = cropHeight < bitmap.getHeight() ? (cropHeight + 1)
					: cropHeight;
			cropWidth = bitmap.getWidth();
			startX = 0;
		}
		if (scale == scaleY) {
			cropWidth = cropWidth < bitmap.getWidth() ? (cropWidth + 1)
					: cropWidth;
			cropHeight = bitmap.getHeight();
			startY = 0;
		}

		// 进行缩放
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// 开始剪切图片了
		Bitmap cutBitmap = null;
		try {
			// The matrix scales the cropped region while it is copied. An OutOfMemoryError leaves
			// the loaded cover in the view unchanged.
			cutBitmap = Bitmap.createBitmap(bitmap, (int) startX, (int) startY,
					(int) cropWidth, (int) cropHeight, matrix, true);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		if (cutBitmap != null) {
			imageView.setImageBitmap(null);
			if (!bitmap.isRecycled()) {
			}

			imageView.setImageBitmap(cutBitmap);
		}
	}


	/**
	 * Reports "1" for success or already done and "0" for failure, each with a message for the
	 * user.
	 */
	public static interface ActionCallback {
		public void onResult(String resultCode, String resultMsg);
	}

	/**
	 * Without login the login screen opens and the callback is never called. A topic already
	 * marked "1" reports "1" without a request, and an empty id reports "0".
	 */
	public static void addFavorite(String isFavString, final Context context,
			final String mofangId, final ActionCallback callback) {
		if (!UserSession.isLogin()) {
			context.startActivity(new Intent(context, LoginActivity.class));
			return;
		}

		if (!StringUtils.isEmpty(isFavString) && isFavString.equals("1")) {
			callback.onResult("1", "您已收藏过该专题");
			return;
		}

		if (StringUtils.isEmpty(mofangId)) {
			callback.onResult("0", "添加失败");
			return;
		}

		ApiClient.addMofangFav(context, mofangId,
				UserSession.getUid(), new ResultCallback() {
					@Override
					public void onSuccess(Object inData) {

						try {
							// The response must be a JSON string whose field holds exactly "1" for
							// success. A missing field makes getString throw JSONException, and
							// that, a failed cast or any other exception reports "0".
							String data = (String) inData;
							JSONObject jsonObject = new JSONObject(data);
							String result = jsonObject
									.getString("mofang_addMofangFav");
							if (StringUtils.isEmpty(result)) {
								callback.onResult("0", "添加失败");
								return;
							}

							if (!result.equals("1")) {
								callback.onResult("0", "添加失败");
								return;
							}

							callback.onResult("1", "添加成功");
						} catch (JSONException e) {
							callback.onResult("0", "添加失败");
							e.printStackTrace();
							return;
						} catch (Exception e) {
							callback.onResult("0", "添加失败");
							e.printStackTrace();
							return;
						}
					}

					@Override
					public void onFailure(int status) {
						callback.onResult("0", "添加失败");
					}

				});

	}

	/**
	 * Has no login check, unlike addFavorite, and it parses the response by the same rules under
	 * its own field name.
	 */
	public static void removeFavorite(final Context context,
			String mofangId, final ActionCallback callback) {
		if (StringUtils.isEmpty(mofangId)) {
			callback.onResult("0", "移除失败");
			return;
		}

		ApiClient.delMofangFav(context, mofangId, UserSession.getUid(),
				new ResultCallback() {
					@Override
					public void onSuccess(Object inData) {

						try {
							String data = (String) inData;
							JSONObject jsonObject = new JSONObject(data);
							String result = jsonObject
									.getString("mofang_delMofangFav");
							if (StringUtils.isEmpty(result)) {
								callback.onResult("0", "移除失败");
								return;
							}

							if (!result.equals("1")) {
								callback.onResult("0", "移除失败");
								return;
							}

							callback.onResult("1", "已取消收藏");
						} catch (JSONException e) {
							callback.onResult("0", "移除失败");
							e.printStackTrace();
							return;
						} catch (Exception e) {
							callback.onResult("0", "移除失败");
							e.printStackTrace();
							return;
						}

					}

					@Override
					public void onFailure(int status) {
						callback.onResult("0", "移除失败");
					}

				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.base_banner_image_right:
			if (detail == null)
				return;

			// The share text joins the quote and a topic link built from detail.domain, and the
			// same link is also passed on its own.
			String shareUrl = "http://m.recipes.example/mofang/"
					+ detail.domain + "/";
			shareHelper.show_share_pop(MofangDetailsActivity.this,
					"美食专题： " + detail.subject + "@家常菜馆", detail.quote
							+ shareUrl, detail.fcover, null, shareUrl);
			break;
		case R.id.base_banner_image_right2:
			// A favorite is requested only while the button is unselected. Success selects the
			// button and sets isfav, so later taps only show the toast.
			if (!this.favButton.isSelected() && detail != null) {
				addFavorite(detail.isfav, this, mofangId,
						new ActionCallback() {

							@Override
							public void onResult(String resultCode,
									String resultMsg) {
								if ("1".equals(resultCode)) {
									favButton.setSelected(true);
									detail.isfav = "1";
								}
								UiUtils.showToast(MofangDetailsActivity.this, resultMsg);
							}

						});
				
			} else {
				UiUtils.showToast(this, "已经收藏过该专题");
			}
			break;
		case R.id.base_banner_image_right3:
			if (!this.likeButton.isSelected() && detail != null) {
				// Likes go through MoFangListActivity02's helper with islike, and a "1" result is
				// handled the same way.
				MoFangListActivity02.addFavorite(detail.islike, this, mofangId,
						new MoFangListActivity02.ResultCallback() {

							@Override
							public void onResult(String resultCode,
									String resultMsg) {
								if ("1".equals(resultCode)) {
									likeButton.setSelected(true);
									detail.islike = "1";
								}
								UiUtils.showToast(MofangDetailsActivity.this, resultMsg);
							}

						});
			} else {
				UiUtils.showToast(this, "已经喜欢过该专题");
			}
			break;
		case R.id.mofang_detail_buy:
			Intent intent = new Intent(this, WebActivity.class);
			// The buy button becomes visible only when adurl is non-empty, as onScroll checks.
			intent.putExtra("url", detail.adurl);
			startActivity(intent);
			break;
		case R.id.mofang_details_head_allarticle:
			intent = new Intent(this, MofangArticleListActivity.class);
			// Both full-list screens receive the topic id, the section title and adurl as their
			// wapurl.
			intent.putExtra("mfid", mofangId);
			intent.putExtra("title", detail.article.title);
			intent.putExtra("wapurl", detail.adurl);
			startActivity(intent);
			break;
		case R.id.mofang_details_head_allblog:
			intent = new Intent(this, MofangBlogListActivity.class);
			intent.putExtra("title", detail.blog.title);
			intent.putExtra("mfid", mofangId);
			intent.putExtra("wapurl", detail.adurl);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void onRefresh(int pageNum, int count) {
		// Refresh and load-more both call loadPage, and appendList only adds to the lists. Refresh
		// first clears the main list so page one replaces what is shown.
		if (noBlogs) {
			articles.clear();
			articleAdapter.notifyDataSetChanged();
		} else if (noRecipes) {
			blogs.clear();
			blogAdapter.notifyDataSetChanged();
		} else {
			recipes.clear();
			recipeAdapter.notifyDataSetChanged();
		}
		// The page number and count come straight from the refresh list.
		loadPage(pageNum, count);
	}

	@Override
	public void onLoadMore(int pageNum, int count) {
		loadPage(pageNum, count);
	}

	@Override
	protected void onDestroy() {
		// Clearing the cover drops the view's reference to the fitted bitmap before the activity
		// goes away.
		if (bigImageView != null) {
			bigImageView.setImageBitmap(null);
			bigImageView = null;
		}

		super.onDestroy();
	}

	@Override
	protected boolean useDefaultBanner() {
		return true;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The buy button is shown while the anchor sits in the upper half of the screen. For
		// example, with screenHeight 1920, an anchor at y 900 is below 960, so the button shows.
		if (detail != null && !StringUtils.isEmpty(detail.adurl)) {

			int[] location = new int[2];
			scrollAnchor.getLocationOnScreen(location);
			if (location[1] < (screenHeight / 2) && headerReady)
				buyButton.setVisibility(View.VISIBLE);
			else
				buyButton.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		return false;
	}

	@Override
	public boolean hasMore() {
		// Always false, so this activity never reports more data to the list through this method.
		return false;
	}

	@Override
	public void onScrollStateChanged(int index) {
		
	}

	/**
	 * Takes the id from the "mfid" extra, then lets a view link's "id" query parameter replace it.
	 */
	private void parseIntent() {
		Intent intent = getIntent();
		if (intent == null) {
			finish();
			return;
		}

		mofangId = intent.getStringExtra("mfid");
		String action = intent.getAction();
		if (StringUtils.isEmpty(action)) {
			return;
		}

		if (!Intent.ACTION_VIEW.equals(action)) {
			return;
		}

		Uri data = intent.getData();
		if (data == null)
			return;

		String idString = data.getQueryParameter("id");
		if (StringUtils.isEmpty(idString)) {
			// A view link without an id sends the user to the main screen instead.
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}

		// Records a launch from a link and flags openedByLink before the id is replaced.
		app.markLaunch(1, MofangDetailsActivity.class
				.getSimpleName());
		openedByLink = true;
		this.mofangId = idString;
	}

}
