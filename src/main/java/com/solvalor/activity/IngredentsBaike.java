/*
 * Shows a four-tab reference screen for one ingredient, identified by the "id" extra, using
 * ViewPagerWithTabTabChangeFactory for the tab strip and pages. Pages are added in a fixed order:
 * a WebView for tab 0, a pinned-header list for tab 1, a layout for tab 2 and a nutrient list for
 * tab 3. The tab listener starts the matching ApiClient request. Tabs 2 and 3 share one request
 * that fills both pages. Every request follows the same pattern: show loading, ignore the callback
 * once the activity is destroyed, treat empty or unparsable data as failure code -99, and on
 * failure show a toast and an error view whose retry repeats the same load.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;
import com.solvalor.widget.PinnedHeaderListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 食材百科
 * 
 * */
public class IngredentsBaike extends BaseActivity {

	/**
	 * Ingredient key from the intent. onCreate finishes the activity when it is empty, so every
	 * loader can assume it is set.
	 */
	private String ingredientId;
	/**
	 * Display name from the intent, defaulting to "食材". Used in the title bar and as the prefix of
	 * every native section heading.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing else is built when the id is missing; the early return skips all view setup
		// after the toast and finish().
		ingredientId = getIntent().getStringExtra("id");
		if (StringUtils.isEmpty(ingredientId)) {
			UiUtils.showToast(this, "未知错误");
			finish();
			return;
		}
		title = getIntent().getStringExtra("title");
		if(StringUtils.isEmpty(title)) {
			title = "食材";
		}
		// Must be set before any init method runs, because they all construct views with activity
		// as the Context.
		activity = this;
		tabFactory = new ViewPagerWithTabTabChangeFactory(this,
				screenWidth);
		setContentView(tabFactory.getContainerView());
		tabFactory
				.setTabChangeListener(new ViewPagerWithTabTabChangeFactory.TabChangeListener() {

					@Override
					public void onPageChecked(int position,
							boolean isCurrentPageChecked,
							int prevCheckedPosition) {
						// Loading runs only when the listener reports isCurrentPageChecked as
						// true; any other call is ignored.
						if (!isCurrentPageChecked) {
							return;
						}
						// Positions map to the page order set by the init calls below. Tab 0 loads
						// HTML, tab 1 loads pairings, and tabs 2 and 3 share one load.
						switch (position) {
						case 0:
							loadContent();
							break;
						case 1:
							loadYiJi();
							break;
						case 2:
						case 3:
							// loadGongXiao fills both the tab-2 layout and the tab-3 list, so both
							// pages' flags are set to false together before that single request.
							tabFactory.setPageChecked(2, false);
							tabFactory.setPageChecked(3, false);
							loadGongXiao();
							break;
						}
					}
				});
		tabFactory.setTabTitles(new String[] { "认识选购", "食用宜忌", "食材功效", "营养成分" });
		// The call order fixes the page index of each view. initWebView adds page 0,
		// initYiJiListView adds page 1, and initContentViews adds pages 2 and 3; reordering these
		// calls would detach the tabs from their loaders.
		initWebView();
		initYiJiListView();
		initContentViews();
		// Any index outside 0..3 falls back to the first tab. For example, 5 shows "认识选购".
		int index = getIntent().getIntExtra("index", 0);
		if(index<0 || index>3) {
			index = 0;
		}
		// Called only after all four pages and the views the loaders write to exist.
		tabFactory.showPage(index);
	}
	private WebView webView;
	/**
	 * Builds the tab-0 WebView and routes every link tap away from it. shouldOverrideUrlLoading
	 * returns true for all other URLs, so this view only ever shows the HTML passed to
	 * loadDataWithBaseURL.
	 */
	private void initWebView() {
		webView = new WebView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);
		tabFactory.addPage(webView);// 添加到内容区
		webView.getSettings().setJavaScriptEnabled(true);
		// The platform user agent is kept and the app marker plus version name is appended, so
		// pages can detect the app client.
		String ua = webView.getSettings().getUserAgentString();
		webView.getSettings().setUserAgentString(
				ua
						+ "/MSC_Android_"
						+ UserSession.getVersionName());
		webView.setWebViewClient(new android.webkit.WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Checks run in order: the app's own scheme goes to WebActivity.handleAppScheme,
				// whose boolean becomes the return value. Then tel: opens the dialer, mailto:
				// opens a send chooser, and anything else opens in WebActivity.
				if (url.contains("beautifulfoods://com.solvalor.com/open")) {
					return WebActivity.handleAppScheme(activity, url);
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
					startActivity(intent);
					return true;
				} else if (url.startsWith("mailto:")) {
					// replace strips every "mailto:" occurrence, leaving the remainder as the
					// single recipient in EXTRA_EMAIL.
					String toAddress = url.replace("mailto:", "");
					Intent email = new Intent(Intent.ACTION_SEND);
					email.setType("message/rfc822");
					email.putExtra(Intent.EXTRA_EMAIL,
							new String[] { toAddress });
					startActivity(Intent.createChooser(email, "send"));
					return true;
				}
				Intent intent = new Intent(activity,
						WebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}
		});
	}

	
	/**
	 * Fetches the tab-0 article as a map. Its "content" value is wrapped in a full HTML page with
	 * the map's "css" value as the stylesheet. Empty content yields a centred "没有相关内容" placeholder
	 * page instead.
	 */
	private void loadContent() {
		showLoading(STATE_LOADING);
		ApiClient.loadIngredientContent(this, String.valueOf(ingredientId),
				new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object result) {
						// The callback can arrive after the screen is closed; touching views or
						// dialogs then is skipped.
						if(activity==null || activity.destroyed) {
							return;
						}
						HashMap<String, String> map = (HashMap<String, String>) result;
						// A null or empty map is routed to onFailure(-99), so the user sees the
						// same retry view as for a network failure.
						if(map==null || map.isEmpty()) {
							onFailure(-99);
							return;
						}
						hideLoading();
						String bodyString = map.get("content");
						String html;
						if(StringUtils.isEmpty(bodyString)) {
							html = "<html style='height:100%'><body style='height:100%;background:#fafafa;margin:0'><div style='text-align:center;font-size:11px;color:#999;padding-top:15px'>没有相关内容</div></body></html>";
						} else {
							// The marker "$kongge$" in both css and body is turned into a plain
							// space before the HTML is assembled.
							String css = map.get("css").replace("$kongge$", " ");
							html = "<html><head>" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
									+ "<meta name=\"apple-touch-fullscreen\" content=\"yes\">" + "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
									+ "<meta name=\"format-detection\" content=\"telephone=no\">" + "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\" name=\"viewport\">"
									+ "<meta name=\"apple-itunes-app\" content=\"app-id=APP_STORE_ID, app-argument=\">" + "<style>" + css + "</style>" + "</head>" 
									+ "<body style='padding:0 10px'> " + bodyString.replace("$kongge$", " ")
									+ "</body></html>";
						}
						// The fixed base URL lets relative links and resources inside the injected
						// HTML resolve against that host.
						webView.loadDataWithBaseURL("http://static.recipes.example/", html, "text/html", "utf-8", null);
					}

					@Override
					public void onFailure(int reason) {
						if(activity==null || activity.destroyed) {
							return;
						}
						UiUtils.showToast(activity, "加载失败");
						// The retry listener calls loadContent again, which shows the loading
						// state again before the new request.
						showError(STATE_ERROR, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadContent();
							}
						});
					}
				});
	}


	private BaseActivity activity = null;
	/**
	 * Footer of the tab-3 list. It stays blank until a load finds no nutrients, then shows
	 * "没有相关内容".
	 */
	private TextView emptyText;
	private ListView listView;

	/**
	 * Adds contentLayout as page 2 and listView as page 3. Both stay empty until loadGongXiao
	 * renders into them.
	 */
	private void initContentViews() {
		contentLayout = new LinearLayout(activity);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		tabFactory.addPage(contentLayout);
		listView = new ListView(activity);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(null);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setSelector(android.R.color.transparent);
		// Only a 16dp left inset is applied; rows run to the right edge.
		listView.setPadding(UiUtils.dp2px(activity, 16.0F), 0, 0, 0);
		tabFactory.addPage(listView);

		emptyText = new TextView(activity);
		
		// Footer views live inside a ListView, so they need AbsListView.LayoutParams rather than
		// LinearLayout ones.
		AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		emptyText.setLayoutParams(footerParams);
		emptyText.setTextColor(0xff999999);
		emptyText.setTextSize(11);
		emptyText.setGravity(Gravity.CENTER);
		emptyText.setPadding(0, UiUtils.dp2px(activity, 16.0F), 0, 0);
		listView.addFooterView(emptyText);
	}
	
	/**
	 * Fetches a JSON string whose "ingredient_getIngredientUseful" field holds another JSON
	 * string. That inner string is mapped to GongXiaoInfo, which then drives both renderGongXiao
	 * on page 2 and the nutrient adapter on page 3.
	 */
	private void loadGongXiao() {
		showLoading(STATE_LOADING);
		ApiClient.loadIngredientUseful(this, String.valueOf(ingredientId), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				if(activity==null || activity.destroyed) {
					return;
				}
				try {
					String json = (String) result;
					if(StringUtils.isEmpty(json)) {
						onFailure(-99);
						return;
					}
					// Loading is hidden before parsing. If parsing then fails, onFailure still
					// replaces it with the error view.
					hideLoading();
					JSONObject obj = new JSONObject(json);
					GongXiaoInfo info = (GongXiaoInfo) JsonUtils.fromJson(obj.getString("ingredient_getIngredientUseful"), GongXiaoInfo.class);
					if(info==null) {
						onFailure(-99);
						return;
					}
					renderGongXiao(info);
					// GongXiaoAdapter accepts a null list and treats it as empty, so the adapter
					// is always set. The footer text below marks the empty case.
					listView.setAdapter(new GongXiaoAdapter(info.nutrient));
					if(info.nutrient==null || info.nutrient.isEmpty()) {
						emptyText.setText("没有相关内容");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(-99);
				} catch (Exception e) {
					e.printStackTrace();
					onFailure(-99);
				}
			}
			
			@Override
			public void onFailure(int reason) {
				if(activity==null || activity.destroyed) {
					return;
				}
				UiUtils.showToast(activity, "加载失败");
				showError(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadGongXiao();
					}
				});
			}
		});
	}
	
	/**
	 * Chooses how page 2 shows the data. If any of the four core text fields is empty, it loads
	 * the server HTML from getHTML into a new WebView. Otherwise it builds native headed sections
	 * inside a ScrollView. The chosen view is added to contentLayout.
	 */
	private void renderGongXiao(GongXiaoInfo info) {
		if(info.isShowHTML()) {
			WebView webView = new WebView(activity);
			webView.getSettings().setJavaScriptEnabled(true);
			String ua = webView.getSettings().getUserAgentString();
			webView.getSettings().setUserAgentString(
					ua
							+ "/MSC_Android_"
							+ UserSession.getVersionName());
			webView.setWebViewClient(new android.webkit.WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (url.contains("beautifulfoods://com.solvalor.com/open")) {
						return WebActivity.handleAppScheme(activity, url);
					} else if (url.startsWith("tel:")) {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						return true;
					} else if (url.startsWith("mailto:")) {
						String toAddress = url.replace("mailto:", "");
						Intent email = new Intent(Intent.ACTION_SEND);
						email.setType("message/rfc822");
						email.putExtra(Intent.EXTRA_EMAIL,
								new String[] { toAddress });
						startActivity(Intent.createChooser(email, "send"));
						return true;
					}
					Intent intent = new Intent(activity,
							WebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
					return true;
				}
			});
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			// The 10dp side margins sit on the WebView itself, since getHTML's body has no
			// padding.
			params.leftMargin = UiUtils.dp2px(activity, 10.0F);
			params.rightMargin = UiUtils.dp2px(activity, 10.0F);
			webView.setLayoutParams(params);
			contentLayout.addView(webView);// 添加到内容区
			String html = info.getHTML();
			webView.loadDataWithBaseURL("http://static.recipes.example/", html, "text/html", "utf-8", null);
		}else {
			// Native layout: a vertical container with 16dp padding on every side inside a scroll
			// view without a scrollbar.
			ScrollView scrollView = new ScrollView(activity);
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			LinearLayout scrollViewContainer = new LinearLayout(activity);
			scrollViewContainer.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int pad = UiUtils.dp2px(activity, 16.0F);
			scrollViewContainer.setPadding(pad,pad,pad,pad);
			scrollViewContainer.setLayoutParams(lineParams);
			scrollView.addView(scrollViewContainer);
			contentLayout.addView(scrollView);
			
			// The four core sections are always shown, because this branch runs only when all four
			// strings are non-empty. Each heading is the ingredient title plus a fixed suffix,
			// e.g. "番茄" gives "番茄的营养价值".
			scrollViewContainer.addView(createTitleView(title+"的营养价值"));
			scrollViewContainer.addView(createBodyView(info.nutritive));
			scrollViewContainer.addView(createTitleView(title+"的食用功效"));
			scrollViewContainer.addView(createBodyView(info.usedeffect));
			scrollViewContainer.addView(createTitleView(title+"的适宜人群"));
			scrollViewContainer.addView(createBodyView(info.fitperson));
			scrollViewContainer.addView(createTitleView(title+"的禁忌人群"));
			scrollViewContainer.addView(createBodyView(info.tabooperson));
			// The last three sections are optional and appear only when their text is non-empty.
			if(!StringUtils.isEmpty(info.shoppingtips)) {
				scrollViewContainer.addView(createTitleView(title+"的选购技巧"));
				scrollViewContainer.addView(createBodyView(info.shoppingtips));
			}
			if(!StringUtils.isEmpty(info.warning)) {
				scrollViewContainer.addView(createTitleView(title+"的储存简述"));
				scrollViewContainer.addView(createBodyView(info.warning));
			}
			if(!StringUtils.isEmpty(info.otherraleated)) {
				scrollViewContainer.addView(createTitleView(title+"的其他相关说明"));
				scrollViewContainer.addView(createBodyView(info.otherraleated));
			}
		}
	}
	/**
	 * The parameter shadows the activity's title field, so the heading shows exactly the string
	 * passed in.
	 */
	private TextView createTitleView(String title) {
		TextView textView = new TextView(activity);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(p);
		textView.setTextColor(0xff111111);
		textView.setTextSize(20);
		textView.setText(title);
		return textView;
	}
	private TextView createBodyView(String body) {
		TextView textView = new TextView(activity);
		int pad = UiUtils.dp2px(activity, 10.0F);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The top margin is 10dp and the bottom margin is 20dp, so a body sits closer to its own
		// heading than to the next one.
		p.bottomMargin = pad*2;
		p.topMargin = pad;
		textView.setLayoutParams(p);
		textView.setTextColor(0xff111111);
		textView.setTextSize(16);
		textView.setLineSpacing(0, 1.4f);
		textView.setText(body);
		return textView;
	}
	
	private PinnedHeaderListView pinnedListView;
	/**
	 * Adds the tab-1 pinned-header list as page 1, with a footer that later shows "没有相关内容" when no
	 * pairings come back.
	 */
	private void initYiJiListView() {
		pinnedListView = new PinnedHeaderListView(activity);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		pinnedListView.setLayoutParams(params);
		pinnedListView.setDivider(null);
		pinnedListView.setSelector(android.R.color.transparent);
		pinnedListView.setHeaderDividersEnabled(false);
		pinnedListView.setFooterDividersEnabled(false);
		tabFactory.addPage(pinnedListView);

		yiJiEmptyText = new TextView(activity);
		AbsListView.LayoutParams footerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		yiJiEmptyText.setLayoutParams(footerParams);
		yiJiEmptyText.setTextColor(0xff999999);
		yiJiEmptyText.setTextSize(11);
		yiJiEmptyText.setGravity(Gravity.CENTER);
		yiJiEmptyText.setPadding(0, UiUtils.dp2px(activity, 16.0F), 0, 0);
		pinnedListView.addFooterView(yiJiEmptyText);
	}

	private TextView yiJiEmptyText;
	/**
	 * Fetches the pairing data for tab 1. The "ingredient_getIngredientYiJi" field is parsed into
	 * separate "good with" and "avoid with" lists. These are flattened into one list with a
	 * section title per item, then shown with a pinned section header.
	 */
	private void loadYiJi() {
		showLoading(STATE_LOADING);
		ApiClient.loadIngredientYiJi(this, ingredientId, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				if(activity==null || activity.destroyed) {
					return;
				}
				String json = (String) result;
				if(StringUtils.isEmpty(json)) {
					onFailure(-99);
					return;
				}
				try {
					JSONObject obj = new JSONObject(json);
					ShiCaiYiJiData data = (ShiCaiYiJiData) JsonUtils.fromJson(obj.getString("ingredient_getIngredientYiJi"), ShiCaiYiJiData.class);
					if(data==null) {
						onFailure(-99);
						return;
					}
					hideLoading();
					// Good pairings come first and avoid pairings after, so every good section
					// precedes every avoid section in the list.
					List<ShiCaiYiJiItem> realData = new ArrayList<ShiCaiYiJiItem>();
					if(data.arYiList!=null) {
						for(int i=0; i<data.arYiList.size(); i++) {
							ShiCaiYiJiItem itemData = new ShiCaiYiJiItem();
							itemData.item = data.arYiList.get(i);
							itemData.item.hasArrow = true;
							// The section title is derived from the trimmed major name.
							// Consecutive items with the same major share a title and form one
							// section. For example, majors A, A, B give sections starting at
							// positions 0 and 2.
							itemData.title = "宜与"+itemData.item.major.trim()+"搭配的食材";
							realData.add(itemData);
						}
					}
					if(data.arJiList!=null) {
						for(int i=0; i<data.arJiList.size(); i++) {
							ShiCaiYiJiItem itemData = new ShiCaiYiJiItem();
							itemData.item = data.arJiList.get(i);
							// Avoid rows get no arrow, so the adapter gives them no click target.
							itemData.item.hasArrow = false;
							itemData.title = "忌与"+itemData.item.major.trim()+"搭配的食材";
							realData.add(itemData);
						}
					}
					
					if(realData.isEmpty()) {
						yiJiEmptyText.setText("没有相关内容");
					}
					// Inflating with the list as parent but not attached gives the header the
					// list's layout params without adding it as a child.
					View header = getLayoutInflater().inflate(R.layout.head_shicai_yiji, pinnedListView, false);
					pinnedListView.setPinnedHeader(header);
					YiJiAdapter adapter = new YiJiAdapter(activity, realData);
				    pinnedListView.setAdapter(adapter);
				    // The adapter doubles as the scroll listener so the pinned header follows the
				    // first visible item.
				    pinnedListView.setOnScrollListener(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
					onFailure(-99);
				}
			}
			@Override
			public void onFailure(int reason) {
				if(activity==null || activity.destroyed) {
					return;
				}
				UiUtils.showToast(activity, "加载失败");
				showError(STATE_ERROR, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						loadYiJi();
					}
				});
			}
		});
	}
	
	/**
	 * Binds the flattened pairing items to rows. It also supplies PinnedHeaderListView with the
	 * header state and text for a position. Section boundaries come solely from comparing titles
	 * of neighbouring items.
	 */
	class YiJiAdapter extends BaseAdapter implements AbsListView.OnScrollListener,PinnedHeaderListView.PinnedHeaderAdapter{
		private Context context;
		private LayoutInflater inflater;
		private List<ShiCaiYiJiItem> items;

		/**
		 * A null list is replaced by an empty one, so getCount and getItem never see null items.
		 */
		public YiJiAdapter(Context context, List<ShiCaiYiJiItem> items) {
			this.context = context;
			this.items = items;
			if(this.items==null) {
				this.items = new ArrayList<ShiCaiYiJiItem>();
			}
			inflater = LayoutInflater.from(this.context);
		}
		@Override
		public int getCount() {
			if(items != null){
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if(items != null && position < getCount()){
				return items.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are reused through the holder stored in the view tag. So every branch below sets
		 * both visibility and click listener explicitly, preventing a recycled row from keeping
		 * the previous item's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			YiJiHolder holder = null;
			if(convertView == null){
				convertView = inflater.inflate(R.layout.item_shicai_yiji, null);
				holder = new YiJiHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (YiJiHolder) convertView.getTag();
			}
			final ShiCaiYiJiItem entry = (ShiCaiYiJiItem) getItem(position);
			holder.contentTitle.setText(entry.item.major + " + " + entry.item.secondary);
			holder.contentMsg.setText(entry.item.influence);
			// Only good pairings are clickable. A tap opens a recipe search for "major secondary".
			if(entry.item.hasArrow) {
				holder.arrowView.setVisibility(View.VISIBLE);
				holder.contentMsgLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, SearchResultActivity.class);
						intent.putExtra("name", entry.item.major + " " + entry.item.secondary);
						intent.putExtra("type", "recipe");
						startActivity(intent);
					}
				});
			}else {
				// The listener is cleared as well as the arrow hidden, because a reused row may
				// still carry one from a good-pairing item.
				holder.contentMsgLayout.setOnClickListener(null);
				holder.arrowView.setVisibility(View.GONE);
			}
			// The inline section title is shown only on the first row of each section. The pinned
			// header covers the rest.
			if(isSectionStart(position)){
				holder.titleView.setText(entry.title);
				holder.titleLayout.setVisibility(View.VISIBLE);
			} else {
				holder.titleLayout.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * Passes the first visible position to the list, which asks this adapter for header state
		 * and content.
		 */
		@Override
	    public void onScroll(AbsListView view, int firstVisibleItem,
	            int visibleItemCount, int totalItemCount) {
	        if (view instanceof PinnedHeaderListView) {
	            ((PinnedHeaderListView) view).updateHeader(firstVisibleItem);
	        }
	    }

	    @Override
	    public void onScrollStateChanged(AbsListView view, int scrollState) {
	    }
	    /**
	     * Returns 0 for an empty list or negative position, and 2 when the position is the last of
	     * its section. Otherwise it returns 1. For titles X, X, Y, position 1 gives 2, while
	     * positions 0 and 2 give 1, since the final item has no next item to compare.
	     */
	    @Override
	    public int getPinnedHeaderState(int position) {
	    	if(getCount() == 0 || position<0) {
	    		return 0;
	    	}
	    	if (isSectionEnd(position)) {
	            return 2;
	        }
	        return 1;
	    }
	    /**
	     * Copies the section title of the given position into the pinned header. An empty title
	     * leaves the header text unchanged, and the alpha argument is not used.
	     */
	    @Override
		public void configurePinnedHeader(View header, int position, int alpha) {
	    	ShiCaiYiJiItem entry = (ShiCaiYiJiItem) getItem(position);
	        String title = entry.title;
	        if (!TextUtils.isEmpty(title)) {
	        	TextView titleView = (TextView) header
	                    .findViewById(R.id.head_shicai_yiji_title);
	        	titleView.setText(title);
	        }
	    }
	    
	    /**
	     * Position 0 always starts a section. A later position starts one only when both it and
	     * its predecessor exist with non-null titles that differ.
	     */
	    private boolean isSectionStart(int position) {
			if(position == 0) {
				return true;
			}
			if(position < 0) {
				return false;
			}
			ShiCaiYiJiItem current = (ShiCaiYiJiItem) getItem(position);
			ShiCaiYiJiItem last = (ShiCaiYiJiItem) getItem(position-1);
			if (current == null || last == null) {
				return false;
			}
			String thisTitle = current.title;
			String lastTitle = last.title;
			if (lastTitle == null || thisTitle == null) {
				return false;
			}
			return !thisTitle.equals(lastTitle);
		}
		
		/**
		 * True only when a next item exists and its title differs from this one. The last item of
		 * the whole list therefore returns false.
		 */
		private boolean isSectionEnd(int position) {
			ShiCaiYiJiItem current = (ShiCaiYiJiItem) getItem(position);
			ShiCaiYiJiItem next = (ShiCaiYiJiItem) getItem(position+1);
			if (current == null || next == null) {return false;}
			String thisTitle = current.title;
			String nextTitle = next.title;
			if (thisTitle == null || nextTitle == null) {return false;}
			return !thisTitle.equals(nextTitle);
		}
	    
		private class YiJiHolder{
			View titleLayout;
			TextView titleView;
			
			TextView contentTitle;
			TextView contentMsg;
			View contentMsgLayout;
			View arrowView;
			public YiJiHolder(View view) {
				titleLayout = view.findViewById(R.id.item_shicai_yiji_title_lay);
				titleView = (TextView) view.findViewById(R.id.item_shicai_yiji_title);
				contentTitle = (TextView) view.findViewById(R.id.item_shicai_yiji_content_title);
				contentMsg = (TextView) view.findViewById(R.id.item_shicai_yiji_content_msg);
				contentMsgLayout = view.findViewById(R.id.item_shicai_yiji_content_msg_lay);
				arrowView = view.findViewById(R.id.item_shicai_yiji_content_msg_arrow);
			}
		}
	    
	}
	
	/**
	 * Flattened row: one pairing record plus the section title it belongs to.
	 */
	class ShiCaiYiJiItem implements Serializable {
		private static final long serialVersionUID = 1L;
		public ShiCaiYiJiData_Yi item;
		public String title;
	}
	/**
	 * Pairing record filled by JsonUtils from the response fields. The adapter shows major,
	 * secondary and influence.
	 */
	class ShiCaiYiJiData_Yi implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String major;
		public String majorename;
		public String secondary;
		public String secondaryename;
		public String influence;
		public String flag;
		public String createtime;
		
		/**
		 * Not part of the response. loadYiJi sets it to true for good pairings and false for avoid
		 * ones, and it controls the arrow and click.
		 */
		public boolean hasArrow;
	}
	/**
	 * Parsed response body with the good list and the avoid list. Either may be null, and loadYiJi
	 * checks both.
	 */
	class ShiCaiYiJiData implements Serializable {
		private static final long serialVersionUID = 1L;
		public ArrayList<ShiCaiYiJiData_Yi> arYiList;
		public ArrayList<ShiCaiYiJiData_Yi> arJiList;
	}
	
	
	/**
	 * Builds the intent read by onCreate. An empty id makes the screen close at once, and an index
	 * outside 0..3 opens tab 0.
	 */
	public static void start(Activity mContext, String ingredientId , int index, String title) {
		Intent intent = new Intent(mContext, IngredentsBaike.class);
		intent.putExtra("id", ingredientId);
		intent.putExtra("index", index);
		intent.putExtra("title", title);
		mContext.startActivity(intent);
	}

	private ViewPagerWithTabTabChangeFactory tabFactory = null;
	/**
	 * Page-2 container. renderGongXiao adds either a WebView or a ScrollView to it.
	 */
	private LinearLayout contentLayout = null;
	/**
	 * Shows the title text and back button in the base banner. The heading is the ingredient title
	 * plus "百科", and the back button finishes the activity.
	 */
	protected boolean initTitleBar() {
		TextView titleTv = (TextView) this
				.findViewById(R.id.base_banner_text_title);
		ImageView returnBtn = (ImageView) findViewById(R.id.base_banner_back_left);
		titleTv.setVisibility(View.VISIBLE);
		returnBtn.setVisibility(View.VISIBLE);
		
		titleTv.setText(title+"百科");
		returnBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		return true;
	}
	
	/**
	 * Finishes only when the factory reports item 0 for getCurrentItemOnDown(); any other value
	 * leaves the activity open.
	 */
	@Override
	public void handleBack() {
		if(tabFactory.getCurrentItemOnDown() == 0) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Effects data parsed from the response. The four core text fields decide between native
	 * sections and the ingeffect HTML, and nutrient feeds the tab-3 list.
	 */
	public class GongXiaoInfo implements Serializable {
		public String ingeffect;
		public ArrayList<ShiCaiGongXiao> nutrient;
		public String nutritive;
		public String usedeffect;
		public String fitperson;
		public String tabooperson;
		public String warning;
		public String shoppingtips;
		public String otherraleated;
		public String css;
		
		/**
		 * True if any of nutritive, usedeffect, fitperson or tabooperson is empty. In that case
		 * the native layout is skipped entirely, even if the other three are present.
		 */
		public boolean isShowHTML() {
			return StringUtils.isEmpty(nutritive) || StringUtils.isEmpty(usedeffect) || StringUtils.isEmpty(fitperson) || StringUtils.isEmpty(tabooperson);
		}
		
		/**
		 * Returns a placeholder page when ingeffect is empty. Otherwise it returns a full page
		 * with css as the stylesheet and ingeffect as the body, with every "$kongge$" turned into
		 * a space.
		 */
		public String getHTML() {
			if(StringUtils.isEmpty(ingeffect)) {
				return "<html style='height:100%'><body style='height:100%;background:#fafafa;margin:0'><div style='text-align:center;font-size:11px;color:#999;padding-top:15px'>没有相关内容</div></body></html>";
			}
			return "<html><head>" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
					+ "<meta name=\"apple-touch-fullscreen\" content=\"yes\">" + "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
					+ "<meta name=\"format-detection\" content=\"telephone=no\">" + "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\" name=\"viewport\">"
					+ "<meta name=\"apple-itunes-app\" content=\"app-id=APP_STORE_ID, app-argument=\">" + "<style>" + css.replace("$kongge$", " ") + "</style>" + "</head>" 
					+ "<body>" + ingeffect.replace("$kongge$", " ")
					+ "</body></html>";
		}
	}
	
	/**
	 * Lists nutrient name and value rows for tab 3. getItem and getItemId return fixed values, and
	 * getView reads the list directly.
	 */
	class GongXiaoAdapter extends BaseAdapter {
		private ArrayList<ShiCaiGongXiao> nutrients;
		
		public GongXiaoAdapter(ArrayList<ShiCaiGongXiao> nutrients) {
			this.nutrients = nutrients;
			if(this.nutrients==null) {
				this.nutrients = new ArrayList<IngredentsBaike.ShiCaiGongXiao>();
			}
		}
		
		@Override
		public int getCount() {
			if(nutrients != null){
				return nutrients.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			GongXiaoHolder holder = null;
			if(convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.item_shicai_gongxiao, null);
				holder = new GongXiaoHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (GongXiaoHolder) convertView.getTag();
			}
			// The position comes from the list and is below getCount, so indexing the list here
			// stays in range.
			ShiCaiGongXiao item = nutrients.get(position);
			holder.nameView.setText(item.name);
			holder.numView.setText(item.value);
			return convertView;
		}
		private class GongXiaoHolder{
			private TextView nameView;
			private TextView numView;
			public GongXiaoHolder(View view) {
				this.nameView = (TextView) view.findViewById(R.id.item_shicai_gongxiao_name);
				this.numView = (TextView) view.findViewById(R.id.item_shicai_gongxiao_num);
			}
		}
	}
	/**
	 * Nutrient row filled by JsonUtils; the adapter shows name and value.
	 */
	class ShiCaiGongXiao implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String nid;
		public String elementname;
		public String name;
		public String ingid;
		public String company;
		public String value;
	}
}
