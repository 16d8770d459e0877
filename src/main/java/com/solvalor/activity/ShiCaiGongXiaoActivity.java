/*
 * Shows an ingredient's details on two tabs: an HTML page of effects in a WebView, and a list of
 * nutrient names and values. onCreate reads the "id" extra, builds both pages inside the tab
 * factory, sets up the WebView and then calls loadIngredient. loadIngredient makes one request and
 * fills both tabs from the object under "ingredient_getIngredientUseful". Links tapped in the page
 * are sent to the app-scheme handler, the dialer, a mail chooser or WebActivity. Any failure shows
 * a toast and an error view, and tapping that view runs the whole load again.
 */
package com.solvalor.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.ViewPagerWithTabTabChangeFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShiCaiGongXiaoActivity extends BaseActivity {
	@SuppressLint("SetJavaScriptEnabled")
	private WebView webView;

	private ListView listView;
	/**
	 * Created in onCreate, where it supplies the content view and holds the pages in the order
	 * they are added (web page first, list second); handleBack reads its current tab index.
	 */
	private ViewPagerWithTabTabChangeFactory viewPagerFactory = null;
	private Activity activity;
	/**
	 * Read from the "id" intent extra; onCreate finishes the activity before building any view if
	 * StringUtils.isEmpty reports it empty, so loadIngredient always has a value to send.
	 */
	private String ingredientId;

	@Override
	protected boolean hasBanner() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ingredientId = getIntent().getStringExtra("id");
		if (StringUtils.isEmpty(ingredientId)) {
			finish();
			return;
		}

		// Kept so the anonymous WebViewClient and callbacks can reach the activity, since inside
		// them `this` refers to the inner class.
		activity = this;

		viewPagerFactory = new ViewPagerWithTabTabChangeFactory(activity, screenWidth);
		// setupBanner has to run after setContentView, because it finds the banner views with
		// findViewById in the container set here.
		setContentView(viewPagerFactory.getContainerView());
		setupBanner();
		viewPagerFactory.validateTabIndex(1);
		viewPagerFactory.setTabTitles(new String[] { "功效", "营养成分" });

		webView = new WebView(activity);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		param.leftMargin = UiUtils.dip2px(activity, 10.0F);
		param.rightMargin = UiUtils.dip2px(activity, 10.0F);
		webView.setLayoutParams(param);
		// Pages are added in the same order as the tab titles, so the web page is tab 0 and the
		// nutrient list is tab 1.
		viewPagerFactory.addPage(webView);

		listView = new ListView(activity);
		listView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		listView.setDivider(null);
		listView.setFooterDividersEnabled(false);
		listView.setHeaderDividersEnabled(false);
		listView.setSelector(android.R.color.transparent);
		listView.setPadding(UiUtils.dip2px(activity, 16.0F), 0, 0, 0);
		viewPagerFactory.addPage(listView);

		setupWebView();

		// Opens on the effects tab while the data is still loading.
		viewPagerFactory.showPage(0);

		loadIngredient();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);

		String ua = webView.getSettings().getUserAgentString();
		String version = UserSession.getVersionName();
		ua = ua + "/MSC_Android_" + version;
		webView.getSettings().setUserAgentString(ua);

		webView.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("beautifulfoods://com.solvalor.com/open")) {
					return WebActivity.handleAppScheme(
							ShiCaiGongXiaoActivity.this, url);
				} else if (url.startsWith("tel:")) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse(url));
					startActivity(intent);

				} else if (url.startsWith("mailto:")) {
					String email = url.replace("mailto:", "");
					Intent data = new Intent(Intent.ACTION_SEND);
					data.setType("message/rfc822");
					data.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
					startActivity(Intent.createChooser(data, "send"));
				} else {
					Intent intent = new Intent(activity, WebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}
		});
	}

	private void setupBanner() {
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backLeft = (ImageView) findViewById(R.id.base_banner_back_left);
		title.setVisibility(View.VISIBLE);
		backLeft.setVisibility(View.VISIBLE);
		title.setText("营养与功效");

		backLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Backs the nutrient tab by binding each entry's name and value to one row; a null list gives
	 * zero rows.
	 */
	class NutrientAdapter extends BaseAdapter {
		private ArrayList<ShiCaiGongXiao> items;

		public NutrientAdapter(ArrayList<ShiCaiGongXiao> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			if (items != null) {
				return items.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder;
			// Inflates a row only when there is no view to reuse, and stores its ViewHolder in the
			// tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_shicai_gongxiao, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			ShiCaiGongXiao item = items.get(position);
			viewHolder.nameView.setText(item.name);
			viewHolder.valueView.setText(item.value);
			return convertView;
		}

		private class ViewHolder {
			private TextView nameView;
			private TextView valueView;

			public ViewHolder(View view) {
				nameView = (TextView) view
						.findViewById(R.id.item_shicai_gongxiao_name);
				valueView = (TextView) view
						.findViewById(R.id.item_shicai_gongxiao_num);
			}
		}
	}

	/**
	 * One nutrient entry, built from the "nutrient" JSON string; the adapter shows only name and
	 * value.
	 */
	class ShiCaiGongXiao implements Serializable {
		private static final long serialVersionUID = 1L;
		public String id;
		public String ingid;
		public String nid;
		public String name;
		public String value;
		public String elementname;
		public String company;

	}

	private void loadIngredient() {
		// The loading view stays up until parsing starts; the retry in onFailure comes back
		// through here.
		showLoadingView(STATE_LOADING);
		ApiClient.getIngredientUseful(this, String.valueOf(ingredientId),
				new ResultCallback() {
					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object result) {
						try {
							String resultStr = (String) result;
							// An empty body is handled like any other failure, using -99, the same
							// code that every failure path in this callback passes.
							if (StringUtils.isEmpty(resultStr)) {
								onFailure(-99);
								return;
							}
							// The loading view is hidden before parsing starts; if parsing then
							// throws, the catch blocks call onFailure, which shows the error view
							// instead.
							hideLoadingView();
							JSONObject jsonObject = new JSONObject(resultStr);
							// css, ingeffect and nutrient all come from this object; a missing key
							// makes getString throw JSONException, which ends in onFailure.
							JSONObject jsonObject2 = jsonObject.getJSONObject("ingredient_getIngredientUseful");
							// "$kongge$" stands for a space in the served markup
							String css = jsonObject2.getString("css");
							css = css.replace("$kongge$", " ");
							String html = jsonObject2.getString("ingeffect");
							html = html.replace("$kongge$", " ");

							// Builds a complete page: the css goes into a style tag and the
							// fragment into the body, with a viewport fixed at scale 1.0 and
							// phone-number detection turned off.
							String bodyHtml = "<html><head>"
									+ "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />"
									+ "<meta name=\"apple-touch-fullscreen\" content=\"yes\">"
									+ "<meta name=\"apple-mobile-web-app-capable\" content=\"yes\">"
									+ "<meta name=\"format-detection\" content=\"telephone=no\">"
									+ "<meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0;\" name=\"viewport\">"
									+ "<meta name=\"apple-itunes-app\" content=\"app-id=APP_STORE_ID, app-argument=\">"
									+ "<style>" + css + "</style></head><body>"
									+ html + "</body></html>";
							// The base URL lets relative links and images in the fragment resolve
							// against that host; passing null for the history URL leaves no
							// history entry.
							webView.loadDataWithBaseURL(
									"http://static.recipes.example/", bodyHtml,
									"text/html", "utf-8", null);

							// The TypeToken keeps the generic element type, so the JSON array
							// becomes a list of ShiCaiGongXiao and not a list of untyped maps.
							Type INGREDIENT_EFFECT_LIST_TYPE = new TypeToken<ArrayList<ShiCaiGongXiao>>() {
							}.getType();
							String jsonNutrient = jsonObject2
									.getString("nutrient");
							ArrayList<ShiCaiGongXiao> nutrients = (ArrayList<ShiCaiGongXiao>) JsonUtils
									.fromJson(jsonNutrient,
											INGREDIENT_EFFECT_LIST_TYPE);
							// By this point the effects page has already been loaded, but a null
							// list still takes the failure path.
							if (nutrients == null) {
								onFailure(-99);
								return;
							}
							listView.setAdapter(new NutrientAdapter(nutrients));
						} catch (JSONException e) {
							e.printStackTrace();
							onFailure(-99);
						} catch (Exception e) {
							e.printStackTrace();
							onFailure(-99);
						}

					}

					@Override
					public void onFailure(int error) {
						UiUtils.showToast(activity, "加载失败");
						showErrorView(STATE_ERROR,
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										loadIngredient();
									}
								});
					}
				});

	}

	@Override
	public void handleBack() {
		int tabIndex = viewPagerFactory.getCurrentItemOnDown();
		if (tabIndex == 0) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {

	}
}
