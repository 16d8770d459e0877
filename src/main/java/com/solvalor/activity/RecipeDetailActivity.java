/*
 * Shows one recipe's detail page and drives every action on it. onCreate reads the recipe id, then
 * loadRecipe fetches the recipe; its success path renders header, ingredients and steps, then
 * starts the collections request. Rendering starts further chained requests for likes, comments,
 * tags, related items, events, a footer ad and a lazily loaded native ad. Most methods share
 * activity fields, such as recipeBean, tagNames, paiList, the collection popup views and several
 * flags, so their call order matters. A bottom sheet lets the user add the recipe to their own
 * collections, and onActivityResult refreshes state after child screens return.
 */
package com.solvalor.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.adapter.RecipeAdapter;
import com.solvalor.image.ImageLoader;
import com.solvalor.bean.Admagic_home;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.bean.PaiItemData;
import com.solvalor.bean.RecipeDetailBean;
import com.solvalor.bean.RecipeDetailBeanIngredientgroups;
import com.solvalor.bean.RecipeDetailOtherInfo;
import com.solvalor.bean.RecipeItemData;
import com.solvalor.bean.UserFavCollectInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.fragment.AdNavigator;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.BuyNavigator;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.ItemCallback;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.widget.HorizontalScrollEx;
import com.solvalor.widget.MyScrollView;
import com.solvalor.widget.NoScrollGridView;
import com.solvalor.widget.NoScrollListView;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.UserAvatarView;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜谱详情
 *
 */
public class RecipeDetailActivity extends BaseActivity {
	/**
	 * Set by parseIntent from the "id" extra or a VIEW link's query; onCreate finishes the page
	 * when it is below 1.
	 */
	private int recipeId = -1;//菜谱ID
	/**
	 * Parsed from recipe.uid in renderRecipe and passed as "uid" when the header avatar is tapped;
	 * stays -1 until the recipe loads.
	 */
	private int authorId = -1;//作者ID
	private ImageView titleImage = null;
	private TextView collectTitle = null, collectNum = null,messageText = null;
	private View messageShowAllLay = null;
	private UserAvatarView avatarView = null;
	private TextView usernameText = null;
	private TextView nanduText, timeText, tasteText, techText;
	private View nanduLay,timeLay,tasteLay,techLay;
	private LinearLayout
			materialLayout = null,//主料辅料
			stepsLayout = null,//步骤
			tipsLayout = null;//小贴士
	private TextView tipsText = null;
	private LinearLayout commentLayout = null,//普通评论
						 commentTitleLayout = null;//评论标题
	private TextView commentButton = null;//查看所有评论
	private LinearLayout hotCommentLayout = null,//热门评论
						 hotCommentTitleLayout = null;//热门评论标题
	private TextView bannerTitle = null;
	private View likeTextLay,
				 collectLay,
				 shareLay,
				 joinLay,
				 pingText,
				 shafaLay,//沙发
				bannerLay;
	private TextView commentNumText;//评论数量
	private TextView
			collectTag;//独家标签，首发标签
	private MyScrollView scrollView;
	private TextView copyrightText;
	/**
	 * Last event response parsed in loadEventPai; null until that request succeeds.
	 */
	private EventPaiDetailInfo eventInfo;
	private RelativeLayout eventLay;
	private TextView eventText;
	/**
	 * Set to this in onCreate so anonymous listeners can pass the activity as a Context without
	 * qualifying it.
	 */
	private BaseActivity activity;

	/**
	 * Time of the last collect or uncollect action; the collect button ignores taps within 3000 ms
	 * of it.
	 */
	private long lastCollectTime = 0;
	/**
	 * Looked up lazily on the first showCollectToast call and reused afterwards.
	 */
	private View collectToastLay;
	private TextView titleImageNum;

	// 横向收藏列表被触摸后，返回手势不关闭页面
	private boolean fromCollectPage = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		parseIntent();//解析Intent
        // parseIntent may already have called finish(), for example when a link has no id; this
        // check also covers a missing or non-positive extra and stops setup before any view is
        // touched.
        if(recipeId <1){
            finish();
            return;
        }
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//当前window保持点亮
		setContentView(R.layout.lay_recipe_detail);
		activity = this;
		//一键分享
		sharePlatform = new ThirdPlatformUtils(getApplicationContext());
		sharePlatform.setTongjiTip("菜谱_详情_分享_");//设置行为统计
		// The empty string concatenation turns recipeId into text inside the path, so id 42 gives
		// a path ending in "?id=42".
		sharePlatform.set_wechatAppUrl("pages/recipe_info/recipe_info?id="+""+recipeId);
		footerAdImage = (ImageView)findViewById(R.id.recipe_detail_footer_ad_image);
		collectScroll = (HorizontalScrollEx)findViewById(R.id.recipe_detail_footer_collect_scroll);
		collectContainer = (LinearLayout)findViewById(R.id.recipe_detail_footer_collect_linearlayout);
		collectRootLay = findViewById(R.id.recipe_detail_footer_collect_root_lay);

		// Any touch on the horizontal collection strip sets fromCollectPage, which makes
		// onBackAction swallow the next back gesture instead of closing the page.
		collectScroll.set_listener(new HorizontalScrollEx.OnScrollTouchListener() {
			@Override
			public void onScrollTouch(MotionEvent event) {
				fromCollectPage = true;
			}
		});
		paiContainer = (LinearLayout)findViewById(R.id.recipe_detail_footer_pai_lay);

		relatedLay = findViewById(R.id.recipe_detail_footer_recipe_listview_rootlay);
		relatedListView =(NoScrollListView)findViewById(R.id.recipe_detail_footer_recipe_listview);

		// The footer ad takes the width minus 32dp and is half that tall; on a 1080 px screen at
		// density 3 that is (1080 - 96) / 2 = 492 px.
		footerAdImage.getLayoutParams().height = (screenWidth-UiUtils.dpToPx(activity,32))/2;
		footerAdImage.requestLayout();
		initViews();//初始化界面元素
		loadRecipe();//读取菜谱
		// The visit is recorded when the page is created, before the recipe request returns.
		ApiClient.recordVisit(this,recipeId+"","recipe","","","","","","");
	}

	/**
	 * Builds the bottom action list of the share sheet; it reads recipeBean.uid, so it is only
	 * called after loadRecipe has stored a recipe.
	 */
	private void initSharePop(){
		String[] items = {"烹饪模式", "浏览历史", "字体大小", "回首页", "帮助反馈"};
		Integer[] icons = {R.drawable.recipe_detail_bottom_pop_icon_pengren, R.drawable.recipe_detail_bottom_pop_icon_history, R.drawable.recipe_detail_bottom_pop_icon_textsize,R.drawable.recipe_detail_bottom_pop_icon_home,R.drawable.recipe_detail_bottom_pop_icon_help};
		// The recipe's author gets a sixth entry at index 4 for editing the recipe, which moves
		// help to index 5; other users see five entries with help at index 4.
		if(recipeBean.uid.equals(UserSession.getUid())){
			items = new String[]{"烹饪模式", "浏览历史", "字体大小", "回首页", "修改菜谱", "帮助反馈"};
			icons = new Integer[]{R.drawable.recipe_detail_bottom_pop_icon_pengren, R.drawable.recipe_detail_bottom_pop_icon_history, R.drawable.recipe_detail_bottom_pop_icon_textsize,R.drawable.recipe_detail_bottom_pop_icon_home,R.drawable.recipe_detail_bottom_pop_icon_updaterecipe,R.drawable.recipe_detail_bottom_pop_icon_help};

		}
		sharePlatform.setBottomLayoutData(items, icons, new ThirdPlatformUtils.SharePopFactoryClickListener() {
			@Override
			public void onClick(int position) {
				// Positions are indexes into whichever items array was chosen above, so case 4
				// must check ownership again to know whether it is "edit recipe" or "help".
				switch (position) {
					case 0:
						MSCApp.trackEvent("菜谱_详情_分享_烹饪模式");
						Intent intent = new Intent(activity,RecipePengRenActivity.class);
						intent.putExtra("info",recipeBean);
						startActivity(intent);
						break;
					case 1:
						MSCApp.trackEvent("菜谱_详情_分享_浏览历史");
						startActivity(new Intent(activity,BrowseRecordActivity.class));
						break;
					case 2:
						MSCApp.trackEvent("菜谱_详情_分享_字体大小");
						startActivity(new Intent(activity,FontChooseActivity.class));
						break;
					case 3:
						MSCApp.trackEvent("菜谱_详情_分享_回首页");
						// Going home also sends the receiver's intent 12 and closes this page, the
						// same as the long-press on the back button in initViews.
						startActivity(new Intent(RecipeDetailActivity.this,MainActivity.class));
						sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(12));
						finish();
						break;
					case 4:
						if (recipeBean.uid.equals(UserSession.getUid())){
							MSCApp.trackEvent("菜谱_详情_分享_修改菜谱");
							Intent intent1 = new Intent(activity, PaiUpLoad.class);
							intent1.putExtra("recipe_title", recipeBean.subject);
							intent1.putExtra("recipe_id", recipeBean.id);
							// The value 7 is passed as paiTypeIndex; PaiUpLoad also gets the
							// recipe id and title.
							intent1.putExtra("paiTypeIndex", 7);
							startActivity(intent1);
						}else {
							MSCApp.trackEvent("菜谱_详情_分享_帮助与反馈");
							startActivity(new Intent(activity,LuckyHelpActivity.class));
						}
						break;
					case 5:
						MSCApp.trackEvent("菜谱_详情_分享_帮助与反馈");
						startActivity(new Intent(activity,LuckyHelpActivity.class));
						break;
				}
			}
		});
	}
	/**
	 * 返回
	 */
	@Override
	public void onBackAction() {
		// When the collection strip has been touched, one back action only clears the flag, so the
		// page closes on the next back.
		if(fromCollectPage){
			fromCollectPage = false;
		}else {
			finish();
		}
	}

	/**
	 * Finds and sizes the static views and wires their listeners. It must run after setContentView
	 * and before any render method, because contentWidth and all the view fields are set here.
	 */
	public void initViews(){
		// Step images and descriptions are this wide; on a 1080 px screen at density 3 it is 1080
		// - 300 = 780 px.
		contentWidth = screenWidth-UiUtils.dpToPx(activity,100);
		eventLay = (RelativeLayout)findViewById(R.id.recipe_details_event_lay);
		eventText = (TextView)findViewById(R.id.recipe_details_event_text);
		bannerLay = findViewById(R.id.recipe_details_banner_lay);
		// This long-press listener is replaced a few lines down, where the same back button gets
		// another OnLongClickListener; the later one is the one that runs.
		findViewById(R.id.recipe_details_banner_back_left).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				onBackLongClick();
				return true;
			}
		});
		bannerTitle = (TextView)findViewById(R.id.recipe_details_banner_title);
		ImageView backbutton = (ImageView)findViewById(R.id.recipe_details_banner_back_left);
		// Clicks go to this activity's onClick, where the back button id finishes the page.
		backbutton.setOnClickListener(this);
		backbutton.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				startActivity(new Intent(activity,MainActivity.class));
				sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(12));
				finish();
				return true;
			}
		});
		scrollView = (MyScrollView)findViewById(R.id.recipe_details_scrollview);
		likeTextLay = findViewById(R.id.recipe_details_like_text_lay );
		commentNumText = (TextView)findViewById(R.id.recipe_details_comment_num);
		centerLikeLay = findViewById(R.id.recipe_detail_center_like_lay);
		centerLikeText = (TextView)findViewById(R.id.recipe_detail_center_like_text);
		collectLay = findViewById(R.id.recipe_details_cang_text_lay);
		shareLay = findViewById(R.id.recipe_details_share_text_lay );
		joinLay = findViewById(R.id.recipe_details_join_text_lay);
		pingText = findViewById(R.id.recipe_details_ping_text);
		likeTextLay.setOnClickListener(this);
		collectLay.setOnClickListener(this);
		shareLay.setOnClickListener(this);
		joinLay.setOnClickListener(this);
		pingText.setOnClickListener(this);

		titleImage = (ImageView)findViewById(R.id.recipe_detail_title_image);
		titleImageNum = (TextView)findViewById(R.id.recipe_detail_title_image_num);
		titleImageNum.setSelected(true);
		collectTitle = (TextView)findViewById(R.id.header_collect_title);
		collectNum = (TextView)findViewById(R.id.header_collect_collnum);
		collectTag = (TextView)findViewById(R.id.header_collect_dujia);

		messageText = (TextView)findViewById(R.id.header_collect_message);
		messageText.setVisibility(View.INVISIBLE);
		TextViewHelper.applyFontSize(messageText);
		messageShowAllLay = findViewById(R.id.header_collect_message_showall_lay);
		findViewById(R.id.header_collect_message_showall).setOnClickListener(this);
		avatarView = (UserAvatarView)findViewById(R.id.header_collect_icon);
		usernameText = (TextView)findViewById(R.id.header_collect_username);
		copyrightText = (TextView)findViewById(R.id.recipe_detail_copyright);
		nanduRootLay = findViewById(R.id.recipe_detail_nandu_root_lay);
		nanduLay = findViewById(R.id.recipe_detail_nandu_lay);
		nanduText = (TextView)findViewById(R.id.recipe_detail_nandu);
		timeLay = findViewById(R.id.recipe_detail_shijian_lay);
		timeText = (TextView)findViewById(R.id.recipe_detail_shijian);
		tasteLay = findViewById(R.id.recipe_detail_kouwei_lay);
		tasteText = (TextView)findViewById(R.id.recipe_detail_kouwei);
		techLay = findViewById(R.id.recipe_detail_gongyi_lay);
		techText = (TextView)findViewById(R.id.recipe_detail_gongyi);

		materialLayout = (LinearLayout)findViewById(R.id.recipe_detail_material);
		stepsLayout = (LinearLayout)findViewById(R.id.recipe_detail_cooking_steps);
		tipsLayout = (LinearLayout)findViewById(R.id.recipe_detail_tips_layout);
		tipsText = (TextView)findViewById(R.id.recipe_detail_tips_data);
		tipsText.setLineSpacing(1.0f, 1.4f);
		TextViewHelper.applyFontSize(tipsText);
		tencentAdLay = (RelativeLayout)findViewById(R.id.recipe_detail_footer_ad_tencent_lay);
		int adWidth = screenWidth -UiUtils.dpToPx(activity,32);
		// The ad container is kept one pixel tall and invisible; its top edge is the scroll target
		// used when the bottom comment button jumps to the comment area.
		tencentAdLay.getLayoutParams().height = 1;
		tencentAdLay.requestLayout();
		tencentAdLay.setVisibility(View.INVISIBLE);
		stepsAdFrame = (FrameLayout)findViewById(R.id.recipe_detail_steps_footer_ad_tencent_lay);
		stepsAdFrame.getLayoutParams().width = adWidth;
		stepsAdFrame.requestLayout();
		// The native ad below the steps loads lazily, the first time its frame scrolls into view.
		scrollView.setScrollChangedListener(new MyScrollView.OnScrollChangedListener() {
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Once both flags are set, the visibility checks are skipped entirely for later
				// scroll events.
				if(adShown && paiLoaded){
					return;
				}
				Rect rect = new Rect();
				scrollView.getHitRect(rect);

				// getLocalVisibleRect fills rect and returns true only while part of the frame is
				// on screen, so the ad request waits until the user actually reaches it.
				if(!adShown && stepsAdFrame.getLocalVisibleRect(rect)){
					// A scroll started by the comment jump sets lastScrollTime; for 500 ms
					// afterwards, passing the ad frame does not trigger a load, so the ad is not
					// requested just because the jump scrolled past it.
					if(lastScrollTime > System.currentTimeMillis() - 500){
						return;
					}
					adShown = true;
					loadAd();
				}
			}

			@Override
			public void onScrollIdle() {

			}
		});
		commentLayout = (LinearLayout)findViewById(R.id.recipe_detail_comment_layout);
		commentTitleLayout = (LinearLayout)findViewById(R.id.recipe_detail_comment_title_layout);
		commentButton = (TextView)findViewById(R.id.recipe_detail_comment_button);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)commentButton.getLayoutParams() ;
		// The "all comments" button takes three quarters of the screen width, for example 810 px
		// on a 1080 px screen.
		params.width = (int)(screenWidth*0.75);
		commentButton.setLayoutParams(params);
		commentButton.setOnClickListener(this);

		hotCommentLayout = (LinearLayout)findViewById(R.id.recipe_detail_comment_layout_hot);
		hotCommentTitleLayout = (LinearLayout)findViewById(R.id.recipe_detail_comment_title_layout_hot);


		shafaLay = findViewById(R.id.recipe_detail_comment_shafa_lay);
		shafaLay.setOnClickListener(this);
		avatarView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MSCApp.trackEventWithLabel("菜谱_详情_作者头像","菜谱_详情_作者头像");
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),UserCenterActivity.class);
				intent.putExtra("uid", ""+authorId);
				startActivity(intent);
			}
		});
		// The cover image is square and as wide as the screen.
		titleImage.getLayoutParams().height = screenWidth;
		titleImage.requestLayout();

		goodsLay = findViewById(R.id.recipe_detail_goods_lay);
		goodsImage = (ImageView)findViewById(R.id.recipe_detail_goods_img);
		goodsTitle = (TextView)findViewById(R.id.recipe_detail_goods_title);
		goodsFrom = (TextView)findViewById(R.id.recipe_detail_goods_from);
		goodsBuy = findViewById(R.id.recipe_detail_goods_buy);
	}
	/**
	 * Despite its name, this holds a font size, as the comment in onResume explains.
	 */
	private int lastLoginState = -1;
	@Override
	protected void onResume() {
		super.onResume();
		if(recipeBean==null){return;}
		// lastLoginState holds the font size the page was last rendered with; it is recorded when
		// the recipe loads, and -1 means none recorded yet. Resumes re-render only when the
		// size changed, e.g. after returning from FontChooseActivity.
		if(lastLoginState == -1){
			lastLoginState = TextViewHelper.currentFontSize();
			return;
		}else if(lastLoginState == TextViewHelper.currentFontSize()) {
			return;
		} else {
			lastLoginState = TextViewHelper.currentFontSize();
		}
		// The message only delays the re-render by 200 ms; handleMessage ignores its what value.
		handler.sendEmptyMessageDelayed(1, 200);
	}
	/**
	 * Re-renders the font-sensitive parts of the page after a font size change: the author
	 * message, ingredients, steps and, if any were loaded, the related pai list. It relies on
	 * recipeBean being set, which onResume checks before sending.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TextViewHelper.applyFontSize(messageText);
			refreshIngredients(recipeBean);
			renderSteps(recipeBean);
			if(paiList!=null&&!paiList.isEmpty()){
				renderPaiList(paiList);
			}
		}
	};

	/**
	 * Decides how loading and failure are shown: full-page status with retry on the first load, a
	 * toast on later ones.
	 */
	private boolean firstLoad = true;//标记是否第一次加载
	/**
	 * 加载菜谱
	 */
	public void loadRecipe() {
		// Only the first request covers the page with a loading state; onSuccess hides it once, on
		// the first success.
		if(firstLoad){
			showStatus(STATE_LOADING);
		}
		ApiClient.fetchRecipeDetail(this, recipeId+"",UserSession.getUid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				if(firstLoad){
					firstLoad = false;
					hideStatus();
				}
				final RecipeDetailBean temp = (RecipeDetailBean)result;
				// A null result is shown as an empty page with a message instead of being
				// rendered.
				if(temp == null){
					RecipeDetailActivity.this.showStatus(STATE_EMPTY);
					RecipeDetailActivity.this.showStatusMessage("居然有人，把这页面都给吃了！");
					return;
				}
				// Pages opened from the browse history pass fromHistroy, so revisiting from there
				// does not add a duplicate history entry.
				if(!getIntent().getBooleanExtra("fromHistroy", false)){
					BrowseRecordUtil.getInstance().addRecipeRecord(temp);
				}
				// recipeBean has to be set before initSharePop, which reads its uid, and before
				// renderRecipe, whose step click listeners and handler re-render use it.
				recipeBean = temp;
				// Records the font size the page is rendered with, so onResume can tell later
				// whether it changed.
				lastLoginState = TextViewHelper.currentFontSize();
				initSharePop();
				sharePlatform.addReipeCard(activity, recipeBean);
				renderRecipe(temp);
				// Collections are requested only after the recipe itself has rendered.
				loadCollections();
			}

			@Override
			public void onFailure(int statusCode) {
				if(firstLoad){
					// Retry calls loadRecipe again; firstLoad is still true at that point, so the
					// loading state is shown again.
					RecipeDetailActivity.this.showStatusWithRetry(STATE_ERROR, new OnClickListener() {
						@Override
						public void onClick(View v) {
							RecipeDetailActivity.this.loadRecipe();
						}
					});
				}else {
					UiUtils.showToast(RecipeDetailActivity.this,"载入数据失败!");
				}
			}
		});
	}

	/**
	 * 加载活动拍
	 */
	public void loadEventPai(){
		ApiClient.fetchEventPai(this, recipeId + "", UserSession.getUid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				// The result is turned back into text and parsed as EventPaiDetailInfo; a failed
				// request is ignored, so neither the event row nor the footer ad appears.
				eventInfo = (EventPaiDetailInfo) JsonUtils.fromJson(result.toString(),EventPaiDetailInfo.class);
				renderEvent(eventInfo);
			}

			@Override
			public void onFailure(int statusCode) {

			}
		});
	}
	/**
	 * 加载收藏夹
	 */
	public void loadCollections(){
		ApiClient.fetchCollections(this, recipeId+"", UserSession.getUid(), new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				@SuppressWarnings("unchecked")
				final ArrayList<UserFavCollectInfo> list = (ArrayList<UserFavCollectInfo>)result;
				if(list==null||list.isEmpty()){return;}
				renderCollections(list);
			}

			@Override
			public void onFailure(int statusCode) {

			}
		});
	}
	/**
	 * Horizontal strip of collections; its touch listener sets fromCollectPage.
	 */
	private HorizontalScrollEx collectScroll;
	private LinearLayout collectContainer;
	private View collectRootLay;
	/**
	 * 渲染收藏夹
	 * @param collections
	 */
	private void renderCollections(final ArrayList<UserFavCollectInfo> collections){
		collectRootLay.setVisibility(View.VISIBLE);
		// Clearing first keeps repeated calls from stacking duplicate tiles.
		collectContainer.removeAllViews();
		// Three tiles share the width minus 62dp; on a 1080 px screen at density 3 each is (1080 -
		// 186) / 3 = 298 px.
		int w = (screenWidth-UiUtils.dpToPx(activity, 62))/3;
		LinearLayout v = (LinearLayout)findViewById(R.id.recipe_detail_footer_collect_lastview);
		// The trailing tile is sized to match the collection tiles.
		v.getLayoutParams().height = w;v.getLayoutParams().width = w;v.requestLayout();
		v.setOnClickListener(this);
		for (int i = 0; i < collections.size(); i++) {
			View item = getLayoutInflater().inflate(R.layout.item_recipe_detail_collect, null);
			final ImageView image = (ImageView)item.findViewById(R.id.item_recipe_detail_collect_img);
			final TextView title = (TextView)item.findViewById(R.id.item_recipe_detail_collect_title);
			LinearLayout.LayoutParams imgp = (LinearLayout.LayoutParams)image.getLayoutParams();
			imgp.width = w; imgp.height = w;
			image.setLayoutParams(imgp);
			title.getLayoutParams().width = w;title.requestLayout();
			title.setLineSpacing(1, 1.2f);
			GlideHelper.loadImageCropped(activity, collections.get(i).cover, image, w, w, GlideHelper.CropType.centerCrop);
			title.setText(collections.get(i).subject+"");
			// The loop index is copied to a final local so each click listener opens its own
			// collection.
			final int position = i;
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MSCApp.trackEvent("菜谱_详情_被加入菜单_菜单");
					Intent intent = new Intent(activity, CollectRecipeActivity.class);
					intent.putExtra("collection_id", collections.get(position).id);
					startActivity(intent);
				}
			});
			collectContainer.addView(item);
		}
	}
	private View nanduRootLay;

	/**
	 * 加载底部广告
	 * @param paiId
	 */
	private void loadFooterAd(String paiId){
		ApiClient.fetchFooterAd(activity, recipeId + "", paiId, new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				ArrayList<Admagic_home> list = (ArrayList<Admagic_home>)result;
				// An empty or null list leaves the footer ad image hidden.
				if(list == null || list.isEmpty()){return;}
				renderAd(list.get(0));
			}

			@Override
			public void onFailure(int statusCode) {

			}
		});
	}

	private NoScrollListView relatedListView;
	private int contentWidth;//步骤图片宽度
	/**
	 * Once true it stays true for the life of the page, so later re-renders keep all steps shown.
	 */
	private boolean stepsExpanded = false;//标记步骤是否展开
	/**
	 * With more steps than this, only the first 4 are drawn plus an expand button.
	 */
	private static final int STEP_MAX_SIZE = 4;//收起状态，步骤的显示数量

	/**
	 * Fills the header and body from a loaded recipe and starts the follow-up requests.
	 * Ingredients are rendered before tags, because renderIngredients stores the first ingredient
	 * pinyin that loadRelated, started from renderTags, sends.
	 */
	public void renderRecipe(final RecipeDetailBean recipe) {
		// A response that arrives after the page has started finishing or been destroyed is
		// dropped.
		if(isFinishing()||destroyed){return;}
		if(recipe==null){return;}
		// recipe.fix() runs before any field is read, so the rendering below works on its
		// normalised values.
		recipe.fix();
		//显示视频按钮
		if(recipe.hasVideo()){
			findViewById(R.id.recipe_detail_title_image_video_start_icon).setVisibility(View.VISIBLE);
			findViewById(R.id.recipe_detail_title_image_video_button).setVisibility(View.VISIBLE);
		}
		bannerTitle.setText(recipe.title);
		// A non-numeric uid makes Integer.parseInt throw NumberFormatException here.
		authorId = Integer.parseInt(recipe.uid);
		GlideHelper.loadImageCroppedScaled(activity, recipe.c640, titleImage, screenWidth, screenWidth, GlideHelper.CropType.centerCrop,0.1f);
		// The image count appears only when there is more than one finished-dish photo; for
		// example 3 photos give "成品图(3)".
		if (recipe.photoallpic != null && recipe.photoallpic.size() > 1) {
			titleImageNum.setText(String.format("成品图(%d)", recipe.photoallpic.size()));
		} else {
			titleImageNum.setText("成品图");
		}
		titleImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MSCApp.trackEventWithLabel("菜谱_详情_封面图","菜谱_详情_封面图");
				Intent intent = new Intent(RecipeDetailActivity.this, RecipeStepBigPicActivity.class);
				intent.putExtra("recipeinfo", recipe);
				intent.putExtra("index", 0);
				intent.putExtra("isTitleImage",true);
				startActivity(intent);
			}
		});
		avatarView.setUser(activity, recipe.avatar, recipe.uid);
		collectTitle.setText(recipe.subject);
		if(StringUtils.isEmpty(recipe.message)){
			messageText.setVisibility(View.GONE);
		}else {
			messageText.setVisibility(View.VISIBLE);
			// Two leading spaces are added, and an image span then replaces the first of them with
			// a quote-mark drawable 15dp wide and 22dp tall (15 * 3 / 2, rounded down).
			SpannableString s = new SpannableString("  "+recipe.message);
			Drawable d = getResources().getDrawable(R.drawable.yinhao);
			int size = UiUtils.dpToPx(activity, 15);d.setBounds(0, 0, size, size*3/2);
			ImageSpan imageSpan = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
			s.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// append adds to the text already in the view rather than replacing it.
			messageText.append(s);

			// The line count is only known after layout, so the check waits 500 ms; more than 5
			// lines collapses the text to 5 and shows the "show all" control.
			messageText.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(messageText.getLineCount()>5){
						messageText.setMaxLines(5);
						messageShowAllLay.setVisibility(View.VISIBLE);
					}else{
						messageShowAllLay.setVisibility(View.GONE);
					}

					messageText.setVisibility(View.VISIBLE);
				}
			}, 500);
		}
		usernameText.setText(recipe.username);
		renderMeta(recipe);

		renderIngredients(recipe);//加载食材步骤
		renderSteps(recipe);
		// Counts, like state and favourite state come from a separate request handled by
		// bindOtherInfo.
		loadOtherInfo();//加载其它信息
		//只有有标签的时候才渲染
		if(recipe.tags != null && !recipe.tags.isEmpty()){
			renderTags(recipe);
		}
	}
	/**
	 * 其它相关信息
	 */
	private RecipeDetailOtherInfo otherInfo;
	private TextView centerLikeText;
	private View centerLikeLay;//中间点赞
	/**
	 * Fetches the like, favourite, collection and reply counts; it runs on each render and again
	 * when a comment screen reports success.
	 */
	private void loadOtherInfo(){
		CommentApi.fetchOtherInfo(activity,String.valueOf(recipeId),new ResultCallback(){
			@Override
			public void onSuccess(Object result) {

				otherInfo=(RecipeDetailOtherInfo)result;
				bindOtherInfo();

			}
			@Override
			public void onFailure(int statusCode) {

			}});}

	/**
	 * 根据返回的RecipeDetailOtherInfo类，更新界面
	 */
	private void bindOtherInfo() {

		if (otherInfo == null)
			return;
		otherInfo.fix();
		collectNum.setText(StringUtils.formatCount(otherInfo.collnum)+"收藏");

		if (!StringUtils.isEmpty(otherInfo.replynum) ) {
			// replynum is parsed with fallback 0, so a non-numeric value counts as no comments and
			// neither comment request is made.
			int num_int = StringUtils.toInt(otherInfo.replynum,0);

			if(num_int>0){
				loadComments();
				loadHotComments();
				// The badge is capped at 999; 1500 replies display as "999".
				if(num_int>999){
					num_int=999;
				}
				commentNumText.setVisibility(View.VISIBLE);
				commentNumText.setText(String.valueOf(num_int));
				// The latest-comments list is expected to show up to 5 entries here, so the "all
				// comments" button only appears with 6 or more replies.
				commentButton.setVisibility(num_int<=5?View.GONE:View.VISIBLE);
			}
		}
		// When the user already likes the recipe, the like area is marked selected and its
		// listener removed so it cannot be liked again.
		if ("1".equals(otherInfo.islike)) {//islike用来判断是否点赞
			centerLikeLay.setSelected(true);
			centerLikeText.setText("谢谢鼓励～");
			centerLikeLay.setOnClickListener(null);

		}
		if ("1".equals(otherInfo.isfav))
			collectLay.setSelected(true);

	}

	/**
	 * Shows the footer ad image and opens the ad through AdNavigator when tapped.
	 */
	private void renderAd(final Admagic_home ad){

		GlideHelper.loadImageCroppedScaled(activity,ad.cover, footerAdImage, screenWidth-UiUtils.dpToPx(activity, 20), screenWidth/2, GlideHelper.CropType.centerCrop,0.1f);
		footerAdImage.setVisibility(View.VISIBLE);
		footerAdImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MSCApp.trackEventWithLabel("菜谱_详情_底部广告","菜谱_详情");
				AdNavigator.openAd(activity, ad);
			}
		});
	}

	/**
	 * 菜谱的难度等其它信息
	 */
	@SuppressWarnings("deprecation")
	public void renderMeta(final RecipeDetailBean recipe) {
		if(recipe==null){return;}
		// The whole row is hidden only when all four ids are empty; if any one is set, all four
		// cells are shown and filled.
		if(StringUtils.isEmpty(recipe.cuisineid)&&StringUtils.isEmpty(recipe.technicsid)&&StringUtils.isEmpty(recipe.levelid)&&StringUtils.isEmpty(recipe.during)){
			nanduRootLay.setVisibility(View.GONE);
		}else {
			nanduRootLay.setVisibility(View.VISIBLE);
			nanduText.setText(recipe.level);
			timeText.setText(recipe.during);
			tasteText.setText(recipe.cuisine);
			techText.setText(recipe.technics);

			nanduLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ids are parsed with fallback 0, and a missing or non-positive id makes the
					// tap do nothing.
					int id = StringUtils.toInt(recipe.levelid, 0);
					if(id<1){return;}
					MSCApp.trackEventWithLabel("菜谱_详情_难度","菜谱_详情_难度");
					Intent intent = new Intent(RecipeDetailActivity.this,RecipeListActivity.class);
					intent.putExtra("id",id);
					// Each attribute passes its own list type code (14, 8, 6, 7) together with the
					// parsed id and the label as title.
					intent.putExtra("type", 14);
					intent.putExtra("title", recipe.level);
					startActivity(intent);
				}
			});
			timeLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = StringUtils.toInt(recipe.duringid, 0);
					if(id<1){return;}
					MSCApp.trackEventWithLabel("菜谱_详情_时长","菜谱_详情_时长");
					Intent intent = new Intent(RecipeDetailActivity.this,RecipeListActivity.class);
					intent.putExtra("id",id);
					intent.putExtra("type", 8);
					intent.putExtra("title", recipe.during);
					startActivity(intent);
				}
			});
			tasteLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = StringUtils.toInt(recipe.cuisineid, 0);
					if(id<1){return;}
					MSCApp.trackEventWithLabel("菜谱_详情_口味","菜谱_详情_口味");
					Intent intent = new Intent(RecipeDetailActivity.this,RecipeListActivity.class);
					intent.putExtra("id",id);
					intent.putExtra("type", 6);
					intent.putExtra("title", recipe.cuisine);
					startActivity(intent);
				}
			});
			techLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int id = StringUtils.toInt(recipe.technicsid, 0);
					if(id<1){return;}
					MSCApp.trackEventWithLabel("菜谱_详情_工艺","菜谱_详情_工艺");
					Intent intent = new Intent(RecipeDetailActivity.this,RecipeListActivity.class);
					intent.putExtra("id",id);
					intent.putExtra("type", 7);
					intent.putExtra("title", recipe.technics);
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Pinyin of the first linked ingredient found by renderIngredients; sent to loadRelated, and
	 * stays empty if no ingredient has one.
	 */
	private String pinyin = "";
	/**
	 * Step images are limited to width/height ratios between 0.68 and 1.78 by calcImageHeight.
	 */
	private float minRatio = 0.68f;
	private float maxRatio = 1.78f;
	private boolean paiLoaded = false;//标识推荐话题是否加载完成
	/**
	 * Starts true so the first opening of the collection popup loads page 1; successful loads
	 * clear it, and adds or creations set it again.
	 */
	private boolean needReload = true;//收藏夹弹窗列表的刷新标志
	public void refreshIngredients(final RecipeDetailBean recipe){
		this.renderIngredients(recipe);
	}
	/**
	 * Rebuilds the ingredient list: one row per ingredient, with the group title shown only on a
	 * group's first row. Groups that are null or report isUnable are skipped.
	 */
	private void renderIngredients(final RecipeDetailBean recipe){
		materialLayout.removeAllViews();
		for(RecipeDetailBeanIngredientgroups.RecipeDetailBeanIngredientgroupsItem ii:recipe.ingredientgroups.ingredient_groups){
			if(ii==null||ii.isUnable()){continue;}
			boolean title = true;
			for(HashMap<String, String>i:ii.ingredients){
				// Each ingredient map is read through its first entry only, with the name as key
				// and the amount as value; an empty map would make next() throw
				// NoSuchElementException.
				Map.Entry<String, String> entry = i.entrySet().iterator().next();
				View v = getLayoutInflater().inflate(R.layout.item_recipe_ancillary, null);
				TextView title_text = (TextView)v.findViewById(R.id.recipe_ancillary_item_title);//食材分组标题
				View title_line = v.findViewById(R.id.recipe_ancillary_item_title_line);
				if(title){
					title = false;
					title_text.setVisibility(View.VISIBLE);
					title_line.setVisibility(View.VISIBLE);
					title_text.setText(ii.group_name);
				}else {
					title_text.setVisibility(View.GONE);
					title_line.setVisibility(View.GONE);
				}
				TextView
						left_text = (TextView)v.findViewById(R.id.recipe_ancillary_item_titel_left),//食材名
						left_data = (TextView)v.findViewById(R.id.recipe_ancillary_item_data_left);//食材重量
				ImageView img = (ImageView)v.findViewById(R.id.recipe_ancillary_item_left_go);
				final String key = entry.getKey();
				String temp = entry.getValue();
				// A missing amount is shown as "适量" (to taste) and drawn in lighter grey than
				// measured amounts.
				if(StringUtils.isEmpty(temp))
					temp="适量";
				if(temp.equals("适量")){
					left_data.setTextColor(0xffbbbbbb); // 适量颜色
				}else {
					left_data.setTextColor(0xff666666);
				}

				TextViewHelper.applyFontSize(left_text);
				left_text.setText(key);
				left_data.setText(temp);
				// Only ingredients with a pinyin entry get the arrow icon and a click opening
				// recipes for that ingredient; the first one found also becomes the pinyin used
				// for related recipes.
				if(ii.pinyin!=null){
					if(ii.pinyin.containsKey(entry.getKey())){
						String temp1 = ii.pinyin.get(key);
						if(StringUtils.isEmpty(pinyin)){
							pinyin=temp1;
						}
						img.setVisibility(View.VISIBLE);
						final String str = temp1;
						v.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								MSCApp.trackEventWithLabel("菜谱_详情_食材与明细","菜谱_详情_食材与明细");
								Intent intent = new Intent(RecipeDetailActivity.this, RecipeListActivity.class);
								intent.putExtra("_id_String",str);
								intent.putExtra("type", 5);
								intent.putExtra("title", key);
								intent.putExtra("is_pinyin",true);
								startActivity(intent);
							}
						});
					}
				}
				materialLayout.addView(v);
			}
		}

	}

	/**
	 * 计算菜谱图片的高度
	 * @param w
	 * @param h
	 * @return
	 */
	private int calcImageHeight(String w, String h) {
		int temp = StringUtils.toInt(h, 0);
		float height = (float)temp;
		float width = StringUtils.toInt(w, 0);
		if(height<10||width<10){
			return contentWidth;
		}
		float ratio = width/height;
		if(ratio>maxRatio){ratio = maxRatio;}else if(ratio<minRatio){ratio = minRatio;}
		return (int)((float)contentWidth/ratio);
	}

	/**
	 * 显示实际的步骤图片
	 * @param recipe 菜谱
	 */
	@SuppressLint("RtlHardcoded")
    private void renderSteps(final RecipeDetailBean recipe) {
		// A recipe with no steps renders its tips, goods and event and returns here, before the
		// layout is cleared.
		if(recipe.steps==null||recipe.steps.isEmpty()){renderExtras(recipe);return;}
        // Clearing before the loop lets this method be called again, by the expand button and by
        // the font re-render, without duplicating steps.
        stepsLayout.removeAllViews();

        int dp5 = UiUtils.dpToPx(activity,5);
        LinearLayout.LayoutParams stepImageLayoutParams = new LinearLayout.LayoutParams(contentWidth,LinearLayout.LayoutParams.WRAP_CONTENT);
        RelativeLayout.LayoutParams gifButtonp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        gifButtonp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);gifButtonp.rightMargin = dp5;gifButtonp.topMargin = dp5;
        LinearLayout.LayoutParams gifIconp = new LinearLayout.LayoutParams(UiUtils.dpToPx(activity, 8),UiUtils.dpToPx(activity, 13));

        // With 4 or fewer steps there is nothing to collapse, so the page is treated as expanded
        // from the start.
        if(recipe.steps.size()<=STEP_MAX_SIZE){stepsExpanded = true;}
        // With 6 steps while collapsed, the loop draws steps 0 to 3 and the expand button below
        // reports the 2 remaining.
        for (int k = 0; k < (stepsExpanded?recipe.steps.size():STEP_MAX_SIZE); k++) {
            final HashMap<String, String> item = recipe.steps.get(k);
            final LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            final TextView
                    serealnum = new TextView(activity),
                    describe = new TextView(activity);
            // Captured so each step opens the big-picture viewer at its own index.
            final int clickItem = k;
            OnClickListener itemClick = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // clickLocked, read at click time, makes step taps do nothing while it is set.
                    if(clickLocked) {
						return;
					}
                    MSCApp.trackEventWithLabel("菜谱_详情_步骤", "菜谱_详情_步骤");
                    Intent intent = new Intent(RecipeDetailActivity.this, RecipeStepBigPicActivity.class);
                    intent.putExtra("recipeinfo", recipe);
                    intent.putExtra("index", clickItem);
                    startActivity(intent);
                }
            };

            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(UiUtils.dpToPx(activity, 50), LinearLayout.LayoutParams.WRAP_CONTENT);

            serealnum.setTextSize(19);
            serealnum.setGravity(Gravity.RIGHT);
            serealnum.setTextColor(0xff999999);
            serealnum.setPadding(0, 0, UiUtils.dpToPx(activity, 10), 0);
            serealnum.setText(String.valueOf(k+1));
            LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(contentWidth, LinearLayout.LayoutParams.WRAP_CONTENT);

            TextViewHelper.applyFontSize(describe);
            describe.setLineSpacing(UiUtils.dpToPx(activity, 7), 1);//行距
            describe.setTextColor(0xff111111);
            describe.setText(StringUtils.toText(item.get("note")));

            final String bigPic = item.get("bigpic");
            // An empty bigpic, or one equal to this fixed address, is drawn like a step without a
            // picture: number and text side by side.
            if (!StringUtils.isEmpty(bigPic) && !bigPic.equals("http://static.recipes.example/v6/img/recipepicnull.png")) {//*******步骤图******
                final LinearLayout gl = new LinearLayout(activity);
                gl.setOrientation(LinearLayout.VERTICAL);

                LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                final ImageView stepImage = new ImageView(activity);
                // The image's height is computed up front from pic_w and pic_h, so the row keeps
                // its final size before Glide finishes.
                int height = calcImageHeight(item.get("pic_w"), item.get("pic_h"));
                stepImage.setLayoutParams(new LinearLayout.LayoutParams(contentWidth, height));
                stepImage.setTag(R.id.image_tag, serealnum);
                stepImage.setScaleType(ImageView.ScaleType.FIT_XY);
                stepImage.setBackgroundColor(0xfff2f2f2);
                l1.gravity = Gravity.CENTER_VERTICAL;
                layout.addView(serealnum, l1);//步骤数

                String state = item.get("state");
                // A state of "1" marks an animated step: only a static frame loads at first, and
                // the overlay button loads the animation on demand.
                if (!StringUtils.isEmpty(state) && state.equals("1")) {//加载GIF
                    Glide.with(activity).asBitmap().load(bigPic).override(contentWidth, height).centerCrop().into(stepImage);//gif先显示静态图
                    RelativeLayout gifLayout = new RelativeLayout(activity);
                    gifLayout.setLayoutParams(stepImageLayoutParams);
                    gifLayout.addView(stepImage);

                    final LinearLayout gifButtonRef;
                    LinearLayout gifButton = new LinearLayout(activity);
                    gifButton.setOrientation(LinearLayout.HORIZONTAL);
                    gifButton.setLayoutParams(gifButtonp);
                    gifButton.setGravity(Gravity.CENTER_VERTICAL);
                    gifButton.setBackgroundResource(R.drawable.back_recipe_step_gifbtn);
                    gifButton.setPadding(dp5, dp5/2, dp5, dp5/2);

                    final ImageView gifIcon = new ImageView(activity);
                    gifIcon.setScaleType(ImageView.ScaleType.FIT_XY);
                    gifIcon.setLayoutParams(gifIconp);
                    gifIcon.setImageResource(R.drawable.recipe_step_step_gifstarticon);
                    gifButton.addView(gifIcon);
                    final TextView gifText = new TextView(activity);
                    gifText.setTextSize(12);
                    gifText.setTextColor(0xffffffff);
                    gifText.setText(" 动图");
                    gifButton.addView(gifText);
                    gifButtonRef = gifButton;

                    gifButtonRef.setOnClickListener(new OnClickListener() {//点击加载动图
                        @Override
                        public void onClick(View v) {
                            String btnTag = gifText.getText().toString();
                            // While the label reads "加载中" a load is already running, so extra taps
                            // are ignored.
                            if(btnTag.equals("加载中")){
                            	return;
							}
                            gifIcon.setVisibility(View.GONE);
                            gifText.setText("加载中");
                            GlideHelper.loadImageWithListener(activity, bigPic, stepImage, new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> glideTarget, boolean first) {//加载失败
                                    gifIcon.setVisibility(View.VISIBLE);
                                    gifText.setText(" 动图");
                                    return false;
                                }
                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource isFromMemoryCache, boolean isFirstResource) {//加载成功
                                    // Once the animated image is ready, the button is hidden for
                                    // good.
                                    gifButtonRef.setVisibility(View.GONE);
                                    return false;
                                }
                            });
                        }
                    });
                    gifLayout.addView(gifButtonRef);
                    layout.addView(gifLayout);
                } else {
                    Glide.with(activity).load(bigPic).override(contentWidth, height).centerCrop().into(stepImage);//加载普通成图
                    layout.addView(stepImage);
                }
                l.bottomMargin = UiUtils.dpToPx(activity, 10);

                // The description is indented 50dp to line up under the image, past the 50dp
                // step-number column.
                l2.leftMargin = UiUtils.dpToPx(activity, 50);
                gl.addView(layout, l);
                gl.addView(describe, l2);

                p2.topMargin = UiUtils.dpToPx(activity, 20);
                gl.setOnClickListener(itemClick);
                stepsLayout.addView(gl,p2);
            } else {//*******无步骤图******
                layout.addView(serealnum, l1);
                describe.setPadding(0, 0, UiUtils.dpToPx(activity, 16), 0);
                layout.addView(describe);

                layout.setOnClickListener(itemClick);
                l.topMargin = UiUtils.dpToPx(activity, 20);
                stepsLayout.addView(layout,l);
            }
        }
        // In the collapsed state the expand button is added and the method returns before
        // renderExtras, so tips, goods and the event request wait until all steps are shown.
        if(!stepsExpanded){
            TextView expand = new TextView(activity);//显示全文
            // The label shows how many steps are hidden, steps.size() - 4.
            expand.setText("展开全文（还有" + (recipe.steps.size()-STEP_MAX_SIZE) + "步）");
            Drawable img = ResourcesCompat.getDrawable(this.getResources(), R.drawable.recipedetail_showallstep, null);
            int size = UiUtils.dpToPx(activity, 20);img.setBounds(0, 0, size, size);
            expand.setCompoundDrawables(null, img, null, null);
            expand.setCompoundDrawablePadding(size/2);
            expand.setPadding(0, size, 0, 0);
            LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The negative top margin pulls the button up over the last visible step by the icon
            // size, with matching top padding so the text stays below that overlap.
            p2.topMargin = -size;
            expand.setLayoutParams(p2);
            expand.setGravity(Gravity.CENTER);
            expand.setTextColor(0xffff6767);
            TextViewHelper.applyFontSize(expand);
            expand.setBackgroundResource(R.drawable.alpha_bg_recipedetail_showallstep);
            expand.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    MSCApp.trackEvent("菜谱_详情_展开全文");
                    // Setting the flag before calling renderSteps again makes the rebuild show
                    // every step and then render the extras.
                    stepsExpanded = true;
                    renderSteps(recipe);
                }
            });
            stepsLayout.addView(expand);
        }
        if(!stepsExpanded){
        	return;
		}
        // Runs on each expanded render, so a font-size re-render calls it again and repeats the
        // event request.
        renderExtras(recipe);
    }

	private View goodsLay,goodsBuy;
	private ImageView goodsImage;
	private TextView goodsTitle;
	private TextView goodsFrom;
	/**
	 * 渲染其它活动、小贴士等信息
	 * @param recipe
	 */
	private void renderExtras(final RecipeDetailBean recipe){
		//活动
		if(recipe.eventid != null && !recipe.eventid.equals("0"))
			loadEventPai();
		//小贴士
		if(StringUtils.isEmpty(recipe.tips)){
			tipsLayout.setVisibility(View.GONE);
		}else {
			tipsLayout.setVisibility(View.VISIBLE);
			tipsText.setText(StringUtils.toText(recipe.tips));
		}
		if(!StringUtils.isEmpty(recipe.copyright)){
			if(recipe.copyright.equals("5")){
				collectTag.setVisibility(View.VISIBLE);
				collectTag.setText("独家 ∙ ");
				//版权信息
				copyrightText.setVisibility(View.VISIBLE);
			}else if(recipe.copyright.equals("3")){
				collectTag.setVisibility(View.VISIBLE);
				collectTag.setText("首发 ∙ ");
			}
		}
		if(recipe.ginfo!=null){
			goodsLay.setVisibility(View.VISIBLE);
			GlideHelper.loadImage(activity, recipe.ginfo.cpicurl, goodsImage);
			goodsTitle.setText(recipe.ginfo.cname);
			if(!StringUtils.isEmpty(recipe.ginfo.sitename)){
				goodsFrom.setText(recipe.ginfo.sitename+" ");
			}
			// When the goods item has no mobile address, the general one is copied into cwapurl,
			// which the buy button passes on.
			if(StringUtils.isEmpty(recipe.ginfo.cwapurl)){
				recipe.ginfo.cwapurl = recipe.ginfo.curl;
			}
			goodsBuy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					BuyNavigator.openBuyPage(activity, recipe.ginfo.cid, recipe.ginfo.taobaokeid,recipe.ginfo.cwapurl, "", recipe.ginfo.sitename, "feed_buy", null);
				}
			});
			goodsLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,ShoppingGoodsDetailsActivity.class);
					intent.putExtra("id",recipe.ginfo.cid);

					startActivity(intent);
				}
			});
		}
	}

	/**
	 * 去GIF
	 */
	public static String stripGifSuffix(String url) {
		if (url == null)
			return "";
		if (url.startsWith("http")) {
			if (url.endsWith("gif") || url.endsWith("GIF")) {
				url = url.substring(0, url.length() - 3);
			}
		}
		return url;
	}

	/**
	 * 加载最新评论
	 */
	public void loadComments() {

		ApiClient.fetchComments(this,""+recipeId,otherInfo.replynum,new ResultCallback(){

			@Override
			public void onSuccess(Object result) {
				if(result==null){
					
					// A null result goes through the failure path and shows the "failed to load
					// comments" toast.
					onFailure(-99);
					return;

				}

				@SuppressWarnings("unchecked")
				List<CommentListItemBean>list=(List<CommentListItemBean>)result;
				// With no comments both the section and its title are hidden and the "sofa" prompt
				// for the first comment is shown.
				if(list==null||list.isEmpty()){
					
					RecipeDetailActivity.this.commentLayout.setVisibility(View.GONE);
					RecipeDetailActivity.this.commentTitleLayout.setVisibility(View.GONE);
					RecipeDetailActivity.this.shafaLay.setVisibility(View.VISIBLE);
					return;
				}
				RecipeDetailActivity.this.commentLayout.removeAllViews();

				for (int i = 0; i < list.size(); i++) {
					final CommentListItemBean info = list.get(i);
					RelativeLayout mView = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_comment_list, null);

					final UserAvatarView imageView=(UserAvatarView)mView.findViewById(R.id.item_comment_list_photo);
					TextView name=(TextView)mView.findViewById(R.id.item_comment_list_name);
					ImageView pic_reply=(ImageView)mView.findViewById(R.id.item_comment_list_reply_image);
					TextView message=(TextView)mView.findViewById(R.id.item_comment_list_reply_msg);
					TextView time=(TextView)mView.findViewById(R.id.item_comment_list_date);
					TextView reference=(TextView)mView.findViewById(R.id.item_comment_list_reference_control);

					reference.setVisibility(View.GONE);
					imageView.setUser(activity, info.avatar, info.authorid);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RecipeDetailActivity.this,UserCenterActivity.class);
							intent.putExtra("uid", info.authorid);
							startActivity(intent);
						}
					});
					// 是否存在图片
					if (info.pic != null && !"".equals(info.pic)) {
						pic_reply.setVisibility(View.VISIBLE);
						ImageLoader.display(pic_reply, info.pic, 0, 250, true);
						final String pic = info.pic;
						pic_reply.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ImagePreviewActivity.openSingle(activity, pic);
							}
						});
					} else {
						pic_reply.setVisibility(View.GONE);
						pic_reply.setOnClickListener(null);
					}
					name.setText(info.author);
					// The floor number is put before the date only when it is present and not the
					// literal text "null", for example "3#，" followed by the date.
					if (StringUtils.isEmpty(info.floors) || info.floors.equals("null")) {
						time.setText(info.dateline);
					} else {
						time.setText(info.floors + "#，" + info.dateline);
					}
					RecipeDetailActivity.this.setCommentText(message, info);
					// 显示评论的评论
					if (info.ccid == null || "".equals(info.ccid) || info.cuname == null || "".equals(info.cuname)){
						reference.setVisibility(View.GONE);
					}else {
						SpannableString commentHot = UiUtils.emojiText(RecipeDetailActivity.this, info.cuname + ": "
								+ info.cmessage);
						reference.setText(commentHot);
						reference.setVisibility(View.VISIBLE);
					}
					mView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MSCApp.trackEventWithLabel("菜谱_详情_最新评论","菜谱_详情_最新评论");
							// Tapping a comment does the same as the "all comments" button.
							commentButton.performClick();
						}
					});

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					RecipeDetailActivity.this.commentLayout.addView(mView, params);
				}
				RecipeDetailActivity.this.commentLayout.setVisibility(View.VISIBLE);
				RecipeDetailActivity.this.commentTitleLayout.setVisibility(View.VISIBLE);


			}

			@Override
			public void onFailure(int statusCode) {
				UiUtils.showToast(RecipeDetailActivity.this.getApplicationContext(), "载入评论失败!");
			}});
	}

	/**
	 * 加载热门评论
	 */
	public void loadHotComments() {
		hotCommentLayout.setVisibility(View.GONE);
		hotCommentTitleLayout.setVisibility(View.GONE);
		CommentApi.fetchHotComments(activity, ""+recipeId, "recipeid", new ResultCallback(){

			@Override
			public void onSuccess(Object result) {
				if(result==null){
					// onFailure is empty here, so a null result just leaves the section hidden.
					onFailure(-99);
					return;
				}

				@SuppressWarnings("unchecked")
				ArrayList<CommentListItemBean> list=(ArrayList<CommentListItemBean>)result;
				if(list==null||list.isEmpty()){
					return;
				}
				int count = 3;//最多显示3条
				if(list.size()<=3){
					count = list.size();
				}
				RecipeDetailActivity.this.hotCommentLayout.removeAllViews();

				for (int i = 0; i < count; i++) {
					final CommentListItemBean info = list.get(i);
					RelativeLayout mView = (RelativeLayout)getLayoutInflater().inflate(R.layout.item_comment_list, null);

					final UserAvatarView imageView=(UserAvatarView)mView.findViewById(R.id.item_comment_list_photo);
					TextView name=(TextView)mView.findViewById(R.id.item_comment_list_name);
					ImageView pic_reply=(ImageView)mView.findViewById(R.id.item_comment_list_reply_image);
					TextView message=(TextView)mView.findViewById(R.id.item_comment_list_reply_msg);
					TextView time=(TextView)mView.findViewById(R.id.item_comment_list_date);
					TextView reference=(TextView)mView.findViewById(R.id.item_comment_list_reference_control);

					reference.setVisibility(View.GONE);
					imageView.setUser(activity, info.avatar, info.authorid);
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(RecipeDetailActivity.this,UserCenterActivity.class);
							intent.putExtra("uid", info.authorid);
							startActivity(intent);
						}
					});
					// 是否存在图片
					if (info.pic != null && !"".equals(info.pic)) {
						pic_reply.setVisibility(View.VISIBLE);
						ImageLoader.display(pic_reply, info.pic, 0, 250, true);
						final String pic = info.pic;
						pic_reply.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ImagePreviewActivity.openSingle(activity, pic);
							}
						});
					} else {
						pic_reply.setVisibility(View.GONE);
						pic_reply.setOnClickListener(null);
					}
					name.setText(info.author);
					time.setText(info.dateline);
					RecipeDetailActivity.this.setCommentText(message, info);
					// 显示评论的评论
					if (info.ccid == null || "".equals(info.ccid) || info.cuname == null || "".equals(info.cuname)){
						reference.setVisibility(View.GONE);
					}else {
						SpannableString commentHot = UiUtils.emojiText(RecipeDetailActivity.this, info.cuname + ": "
								+ info.cmessage);
						reference.setText(commentHot);
						reference.setVisibility(View.VISIBLE);
					}
					mView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							MSCApp.trackEventWithLabel("菜谱_详情_热门评论","菜谱_详情_热门评论");
							Intent intent = new Intent(activity, RecipeCommentListActivity.class);
							intent.putExtra("recipe_id", String.valueOf(recipeId));
							intent.putExtra("isHot", true);
							// Opened for a result with code 10001, which onActivityResult uses to
							// reload counts when comments changed.
							startActivityForResult(intent, 10001);
						}
					});

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					RecipeDetailActivity.this.hotCommentLayout.addView(mView, params);
				}
				RecipeDetailActivity.this.hotCommentLayout.setVisibility(View.VISIBLE);
				RecipeDetailActivity.this.hotCommentTitleLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int statusCode) {
			}});
	}

	/**
	 * 设置评论内容，被@的用户可点击
	 */
	private void setCommentText(TextView view, CommentListItemBean bean) {
		if (bean.aboutusers != null && !bean.aboutusers.isEmpty()) {
			ArrayList<HashMap<String, Integer>> spans = new ArrayList<>();
			String message = bean.message;
			for (CommentListItemBean.AboutuserDeta user : bean.aboutusers) {
				HashMap<String, Integer> span = new HashMap<>();
				span.put("uid", StringUtils.toInt(user.uid, 0));
				span.put("start_index", message.length());
				message = message + " @" + user.username;
				span.put("end_index", message.length());
				spans.add(span);
			}
			SpannableString text = UiUtils.emojiText(activity, message);
			for (final HashMap<String, Integer> span : spans) {
				text.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						Intent intent = new Intent(activity, UserCenterActivity.class);
						intent.putExtra("uid", String.valueOf(span.get("uid")));
						startActivity(intent);
					}

					@Override
					public void updateDrawState(TextPaint paint) {
						super.updateDrawState(paint);
						paint.setColor(0xffff6767);
						paint.setUnderlineText(false);
					}
				}, span.get("start_index"), span.get("end_index"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// LinkMovementMethod is needed for the ClickableSpans to receive taps.
			view.setMovementMethod(LinkMovementMethod.getInstance());
			view.setText(text, TextView.BufferType.SPANNABLE);
			return;
		}
		// Without mentions the text is set with emoji conversion only, and the movement method is
		// left unchanged.
		view.setText(UiUtils.emojiText(activity, bean.message));
	}

	private View collectPopupView;
	private PopupWindow collectPopup;
	private ArrayList<UserFavCollectInfo> collectList;
	private TextView createCollectBtn,cancelCollectBtn;
	private RefreshListView collectListView;
	private TextView collectEmptyText;
	private View collectEmptyLay;
	/**
	 * 显示加入收藏夹弹窗
	 */
	private void showCollectPopup() {
		UiUtils.hideKeyboard(getWindow().getDecorView(), RecipeDetailActivity.this);
		/*------------------------弹窗实例化------------------------*/
		if (collectPopupView == null) {
			initPopupViews();
		}

		if (collectPopup == null) {
			// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; focusable so the sheet's
			// text fields can take input.
			collectPopup = new PopupWindow(collectPopupView, -1, -2, true);
			collectPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
			collectPopup. setOutsideTouchable(true);
			collectPopup.setFocusable(true);
			collectPopup.setAnimationStyle(R.style.upload_popupAnimation);
			collectPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					noteCountText.setText("0/500");
					noteInput.setText("");
					collectMainLay.setVisibility(View.VISIBLE);
					collectChildLay.setVisibility(View.GONE);
					createLay.setVisibility(View.GONE);
					selectedCollect = -1;
					maskView.setVisibility(View.GONE);
				}
			});
		}
		/*-----------------------显示弹窗-------------------------*/
		collectPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		// maskView is made visible along with the popup and hidden again by the dismiss listener.
		maskView.setVisibility(View.VISIBLE);

		/*-----------------------加载列表-------------------------*/
		if (needReload)
			loadCollectPage(1,10);
	}

	CollectAdapter collectAdapter;
	/**
	 * Adapter for the popup's collection list, backed by collectList, which initPopupViews creates
	 * before setting the adapter. Entries built from recipe tags show "加入" (join) instead of a
	 * recipe count.
	 */
	class CollectAdapter extends BaseAdapter{
		@Override
		public int getCount() {			
			return collectList.size();
		}

		@Override
		public Object getItem(int position) {			
			return collectList.get(position);
		}

		@Override
		public long getItemId(int position) {			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CollectItemHolder holder;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_add_collect_list, null);
				holder = new CollectItemHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CollectItemHolder) convertView.getTag();
			}
			holder.title.setText(collectList.get(position).subject);
			if(collectList.get(position).isTags){
				holder.count.setText("加入");
			}else {				
				holder.count.setText(collectList.get(position).innum+"篇");
				}
			return convertView;
		}
		class CollectItemHolder {
			public TextView title,count;
			public CollectItemHolder(View v) {
				title = (TextView)v.findViewById(R.id.item_add_collect_list_title);
				count = (TextView)v.findViewById(R.id.item_add_collect_list_innum);
			}
		}
	}
	private View createLay, collectMainLay, collectChildLay;
	private EditText noteInput,createInput;
	private TextView noteCountText, noteSubmit, createSubmit;
	private int selectedCollect = -1;
	private ArrayList<String> tagNames = new ArrayList<>();
	/**
	 * Inflates the sheet with its three panels: the collection list, the note panel and the
	 * create-collection panel. It wires their inputs and buttons and creates collectList and the
	 * adapter; showCollectPopup calls it once, before the PopupWindow is created.
	 */
	private void initPopupViews(){
		collectList = new ArrayList<>();
		collectAdapter= new CollectAdapter();
		collectPopupView = getLayoutInflater().inflate(R.layout.pop_join_collect, null);
		collectListView = (RefreshListView)collectPopupView.findViewById(R.id.pop_join_collect_listview);
		collectEmptyText = (TextView)collectPopupView.findViewById(R.id.pop_join_collect_emptytext);
		collectEmptyLay = collectPopupView.findViewById(R.id.pop_join_collect_emptylay);
		createCollectBtn = (TextView)collectPopupView.findViewById(R.id.pop_join_collect_create);
		cancelCollectBtn = (TextView)collectPopupView.findViewById(R.id.pop_join_collect_cancel);



		collectMainLay=collectPopupView.findViewById(R.id.pop_join_collect_main_lay);
		collectChildLay = collectPopupView.findViewById(R.id.pop_join_collect_child_lay);
		noteInput = (EditText)collectPopupView.findViewById(R.id.pop_join_collect_child_msg_input);
		noteCountText = (TextView)collectPopupView.findViewById(R.id.pop_join_collect_child_msg_count);
		noteSubmit = (TextView)collectPopupView.findViewById(R.id.pop_join_collect_child_submit);
		noteSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a selected collection the note is submitted, with each ASCII apostrophe
				// replaced by a typographic one first; with none selected, submit just closes the
				// sheet.
				if (selectedCollect>=0) {
					addToCollect(
							collectList.get(selectedCollect).id,
							noteInput.getText().toString().replace("'", "‘")
					);
				} else {
					collectPopup.dismiss();
				}

			}
		});
		collectPopupView.findViewById(R.id.pop_join_collect_child_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				collectPopup.dismiss();
			}
		});

		noteInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the note length against 500, for example "12/500".
				noteCountText.setText(s.length()+"/500");
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

		//创建菜单
		createCollectBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MSCApp.trackEvent("菜谱_详情_底部_加入菜单_创建菜单");
				collectMainLay.setVisibility(View.GONE);
				collectChildLay.setVisibility(View.GONE);
				createLay.setVisibility(View.VISIBLE);
				// The create panel is pre-filled with the first tag name, and the cursor placed at
				// its end.
				if (tagNames != null && tagNames.size()>0) {
					createInput.setText(tagNames.get(0));
					createInput.setSelection(tagNames.get(0).length());//从末尾开始显示
				} else {
					createInput.setText("");
				}
				// Focus and the keyboard are requested 200 ms later, after the panel switch has
				// been laid out.
				createInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						createInput.requestFocus();
						UiUtils.showKeyboard(createInput, activity);
					}
				}, 200);
			}
		});
		cancelCollectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				collectPopup.dismiss();
			}
		});
		collectListView.setPagerSize(10);
		collectListView.setHasScrollToTopView(false);
		collectListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh(int page, int pageSize) {
				loadCollectPage(page,pageSize);
			}

			@Override
			public void onLoadMore(int page, int pageSize) {
				loadCollectPage(page,pageSize);
			}

			@Override
			public void onItemPress(int position) {

			}

			@Override
			public boolean hasMore() {
				// Reporting no further pages means only the first page loaded by loadCollectPage
				// is ever listed.
				return false;
			}
		});

		collectListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
				// The list can have header rows, so they are subtracted and out-of-range positions
				// are ignored.
				int position = arg2 - collectListView.getHeaderViewsCount();
				if (position<0 || position >= collectList.size()) {
					return;
				}
				// A tag entry is not a real collection yet; tapping it creates a collection with
				// that name.
				if(collectList.get(position).isTags){
					MSCApp.trackEvent("菜谱_详情_底部_加入菜单_默认菜单");
					createCollect(collectList.get(position).subject);
					return;
				}
				selectedCollect = position;
				// The settings flag chooses the route: the folder request, whose failure path
				// opens the note panel, or an immediate add with an empty note.
				if(SettingActivity.isCollectEnabled(activity)){
					addToCollectFolder(collectList.get(selectedCollect).id);
				}else {
					addToCollect(
							collectList.get(selectedCollect).id,""
					);
				}				
			}
		});
		collectListView.setAdapter(collectAdapter);

		createLay = collectPopupView.findViewById(R.id.pop_join_collect_create_lay);
			createInput = (EditText)collectPopupView.findViewById(R.id.pop_join_collect_create_input);
			createInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int id, KeyEvent event) {
					// On the keyboard's done action an empty title shows a toast, anything else
					// creates the collection; returning false leaves the default IME handling in
					// place.
					if (id == EditorInfo.IME_ACTION_DONE) {
						String subject = createInput.getText().toString();
						if (StringUtils.isEmpty(subject)) {
							UiUtils.showToast(activity, "菜单标题不可为空");
						} else {
							createCollect(subject);
						}
					}
					return false;
				}
			});
			createInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void afterTextChanged(Editable s) {
					if (s != null && s.length() > 0) {
						// The submit text darkens only while the title field has text;
						// createSubmit is looked up just below, before any text can change.
						createSubmit.setTextColor(0xff111111);
					} else {
						createSubmit.setTextColor(0xff999999);
					}
				}
			});
			createSubmit = (TextView)collectPopupView.findViewById(R.id.pop_join_collect_create_submit);
			createSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					MSCApp.trackEvent("菜谱_详情_底部_加入菜单_创建菜单_确定");
					String subject = createInput.getText().toString();
					if (StringUtils.isEmpty(subject)) {
						return;
					}
					createCollect(subject);
				}
			});
			collectPopupView.findViewById(R.id.pop_join_collect_create_cancel).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					collectPopup.dismiss();
				}
			});

	}
	// 创建收藏夹请求是否正在提交
	private boolean collecting = false;
	/**
	 * Creates a new collection with the given title containing this recipe. The sheet is dismissed
	 * first, and needReload is set on success so the next opening shows the new collection.
	 */
	private void createCollect(String title) {
		collectPopup.dismiss();
		if (collecting) {return;}
		showStatus(STATE_LOADING);collecting = true;
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("id", recipeBean.id);
		args.put("subject", title);
		args.put("uid", UserSession.getUid());
		args.put("username", UserSession.getUserName());
		args.put("idtype", "recipe");
		args.put("collectid", "");
		String json = JsonUtils.toJson(args);
		ApiClient.createCollectFolder(activity, json, (File)null, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					onFailure(-999);
					return;
				}
				String r = (String)result;
				// Only "1" counts as success; any other text and a null result both report "添加失败"
				// through onFailure(-999).
				if (r.equals("1")) {
					hideStatus();
					collecting = false;
					needReload = true;
					UiUtils.showToast(activity, "添加成功");
				} else {
					onFailure(-999);
				}
			}

			@Override
			public void onFailure(int code) {
				collecting = false;
				hideStatus();
				if (code == -999) {
					UiUtils.showToast(activity, "添加失败");
				} else {
					UiUtils.showToast(activity, "网络请求失败");
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		if(arg1 == RESULT_OK && arg0==10002){
			if(arg2!=null){
				collectLay.setSelected(arg2.getBooleanExtra("isfav", false));
			}
			return;
		}
		if(arg1==RESULT_OK&&arg0==1001){
			needReload=true;
			
		}
		if(arg1==RESULT_OK&&arg0==10001){
			if(arg2!=null&&arg2.getBooleanExtra("_isSuccessed", false)){
				loadOtherInfo();
			}
		}
		super.onActivityResult(arg0, arg1, arg2);
	}

	/**
	 * 读取分页
	 * @param page
	 * @param page_size
	 */
	private void loadCollectPage(final int page, final int page_size) {
		showStatus(STATE_LOADING);
		collectEmptyText.setText("正在加载…");
		collectEmptyText.setVisibility(View.VISIBLE);
		ApiClient.fetchCollectList(RecipeDetailActivity.this, String.valueOf(page), String.valueOf(page_size) , new ResultCallback() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				collectEmptyText.setVisibility(View.GONE);
				// Cleared on every successful load, including an empty one, so reopening the sheet
				// reuses the list until an add or create sets it again.
				needReload = false;
				hideStatus();
				ArrayList<UserFavCollectInfo> list = (ArrayList<UserFavCollectInfo>)result;
				if (list == null) {
					list = new ArrayList<>();
				}
				if (page == 1) {
					if (list.isEmpty()) {
						if (tagNames.isEmpty()) {
							collectList.clear();
							collectAdapter.notifyDataSetChanged();
							collectEmptyLay.setVisibility(View.VISIBLE);
							return;
						} else {
							// The last name in tagNames is always "更多做法", appended by renderTags,
							// so the loop stops one short; tags ["家常菜", "更多做法"] give a single join
							// entry.
							for (int i=0; i<tagNames.size()-1; i++) {
								UserFavCollectInfo newTag = new UserFavCollectInfo();
								newTag.subject = tagNames.get(i);
								newTag.isTags = true;
								list.add(newTag);
							}
						}
					}
					// Page 1 replaces the list, while later pages append to it.
					collectList.clear();
				}

				collectEmptyLay.setVisibility(View.GONE);
				collectList.addAll(list);
				collectAdapter.notifyDataSetChanged();
				// Tells the list how many items this page returned, for its own paging state.
				collectListView.setListCount(list.size());
			}

			@Override
			public void onFailure(int code) {
				collectEmptyText.setText("加载失败");
				hideStatus();
				UiUtils.showToast(RecipeDetailActivity.this, "加载数据失败");
			}
		});
	}


	/**
	 * Adds this recipe to an existing collection with an optional note. The server text "1" means
	 * added, "-1" means it was already there, and anything else or null reports "添加失败".
	 */
	private void addToCollect(String collectId, String note) {
		showStatus(STATE_LOADING);
		HashMap<String, String> args = new HashMap<>();
		args.put("id", String.valueOf(recipeId));
		args.put("collectid", collectId);
		args.put("unote", note);
		args.put("idtype", "recipe");
		String param = JsonUtils.toJson(args);
		ApiClient.addRecipeToCollect(this, param, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				if (result == null) {
					onFailure(-999);
					return;
				}
				String r = (String)result;
				if (r.equals("1")) {
					hideStatus();
					UiUtils.showToast(activity, "添加成功");
					collectPopup.dismiss();
					// Flags the sheet for reload so the collection's count is refreshed the next
					// time it opens.
					needReload = true;
					collectListView.showLoadingFooter();
				} else if (r.equals("-1")) {
					hideStatus();
					UiUtils.showToast(activity, "已添加过此菜谱");
					collectPopup.dismiss();
				} else {
					onFailure(-999);
				}
			}

			@Override
			public void onFailure(int code) {
				hideStatus();
				if (code == -999) {
					UiUtils.showToast(activity, "添加失败");
				} else {
					UiUtils.showToast(activity, "网络请求失败");
				}
			}
		});
	}
	/**
	 * Asks the server to put the recipe in the given folder. A successful response shows the
	 * "already added" toast, while a failure switches the sheet to the note panel, whose submit
	 * then calls addToCollect for the selected collection.
	 */
	private void addToCollectFolder(String id){
		showStatus(STATE_LOADING);
		ApiClient.addRecipeToFolder(activity,recipeId + "",id,new ResultCallback(){

			@Override
			public void onSuccess(Object result) {
				hideStatus();
				UiUtils.showToast(activity, "已添加过此菜谱");
			}

			@Override
			public void onFailure(int statusCode) {
				hideStatus();
				collectMainLay.setVisibility(View.GONE);
				collectChildLay.setVisibility(View.VISIBLE);
				noteInput.postDelayed(new Runnable() {
					@Override
					public void run() {
						noteInput.requestFocus();
						UiUtils.showKeyboard(noteInput, activity);
					}
				}, 200);

			}});

	}
	/**
	 * 标签网格
	 */
	private NoScrollGridView tagsGrid;
	private RecipeAdapter relatedAdapter;
	private LinearLayout tagsRootLay;
	private LinearLayout paiContainer;
	private View relatedLay;

	/**
	 * Likes an item for the current user. Without a login it opens LoginActivity and returns
	 * false; a null id returns false. Otherwise it shows success, marks the item liked locally and
	 * sends the request without waiting, ignoring its outcome, so true means the like was sent,
	 * not confirmed.
	 */
	public static boolean likeRecipe(Context context, MSCApp app, String itemid) {
		if (!UserSession.isLoggedIn() || itemid == null) {
			if (UserSession.isLoggedIn() == false) {
				context.startActivity(new Intent(context, LoginActivity.class));
				return false;
			} else if (itemid == null) {
				return false;
			}
		}

		UiUtils.showToast(context, "添加成功！");
		MSCApp.markLiked(context, itemid);
		ApiClient.likeRecipe(context, UserSession.getUid(), itemid, new ResultCallback(){

			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onFailure(int statusCode) {
			}
		});
		return true;
	}

	/**
	 * Same flow as likeRecipe for favourites: login and null checks return false, then the item is
	 * marked favourited locally and the request is sent in the background, with any failure
	 * ignored.
	 */
	public static boolean favoriteRecipe(Context context, String itemid) {
		if (!UserSession.isLoggedIn() || itemid == null) {
			if (UserSession.isLoggedIn() == false) {
				context.startActivity(new Intent(context, LoginActivity.class));
				return false;
			} else if (itemid == null) {
				return false;
			}
		}

		UiUtils.showToast(context, "添加成功！");
		MSCApp.markFavorited(context, itemid);
		ApiClient.favoriteRecipe(context, UserSession.getUid(), itemid, new ResultCallback(){

			@Override
			public void onSuccess(Object result) {
			}

			@Override
			public void onFailure(int statusCode) {
			}
		});
		return true;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.recipe_detail_title_image_video_button:
			case R.id.recipe_detail_title_image_video_start_icon: {
				MSCApp.trackEvent("菜谱_详情_视频播放");
				Intent intent = new Intent(activity, RecipeDetailsVideoPlayer.class);
				// The favourite flag is taken from the button state before it is passed on, so the
				// player starts with the current state and returns it under request code 10002.
				recipeBean.isfav = collectLay.isSelected() ? "1" : "0";
				intent.putExtra("info", recipeBean);
				startActivityForResult(intent,10002);
				return;
			}
			case R.id.header_collect_message_showall:
				// Lifts the 5-line limit set in renderRecipe by allowing up to 1000 lines.
				messageText.setMaxLines(1000);
				messageShowAllLay.setVisibility(View.GONE);
				return;
			case R.id.recipe_detail_center_like_lay://中间点赞
				MSCApp.trackEventWithLabel("菜谱_详情_内容_喜欢", "菜谱_详情_内容_喜欢");
				// On a successful like the centre button is disabled in the same way bindOtherInfo
				// does it for an already-liked recipe.
				if (likeRecipe(this, MSCApp.instance, "" + recipeId)) {
					centerLikeLay.setSelected(true);
					centerLikeText.setText("谢谢鼓励～");
					centerLikeLay.setOnClickListener(null);
				}
				return;
			case R.id.recipe_details_banner_back_left:
				finish();
				return;
			case R.id.recipe_details_banner_right_img:
				if(recipeBean==null){return;}
				MSCApp.trackEvent("菜谱_详情_更多");
				String recipeUrl = "http://m.recipes.example/recipe/"+recipeBean.id+"/#hmsr=app&hmpl=app_android&hmcu=share&hmkw=recipe&hmci="+recipeBean.id;
				sharePlatform.show_share_pop(activity,recipeBean.title+"@示例厨房",recipeBean.mainingredient,recipeBean.c640,null,recipeUrl);
				return;
			case R.id.recipe_details_cang_text_lay://收藏行为
			{
				if(UserSession.isLoggedIn()){
					MSCApp.trackEventWithLabel("菜谱_详情_底部_收藏_已登录", "菜谱_详情_底部_收藏_已登录");
				} else {
					MSCApp.trackEventWithLabel("菜谱_详情_底部_收藏_未登录", "菜谱_详情_底部_收藏_未登录");
				}
				if (!UserSession.isLoggedIn()) {
					startActivity(new Intent(this, LoginActivity.class));
					return;
				} else {
					// Taps within 3 seconds of the last collect or confirmed uncollect only show a
					// "too fast" toast.
					if (lastCollectTime + 3000 > System.currentTimeMillis()) {
						UiUtils.showToast(RecipeDetailActivity.this, "您点的太快了！");
						return;
					}
					// A selected button means the recipe is already a favourite, so the tap asks
					// to remove it; otherwise it is favourited at once and the toast offering to
					// add it to a collection appears.
					if (collectLay.isSelected()) {
						removeFavorite(this, ""+recipeId);
					} else {
						collectRecipe();
						lastCollectTime = System.currentTimeMillis();
						collectLay.setSelected(true);
						showCollectToast();
					}
				}
				return;
			}
			case R.id.recipe_details_share_text_lay://分享
				if(recipeBean==null){return;}
				MSCApp.trackEventWithLabel("菜谱_详情_分享", "菜谱_详情_分享");
				String url = "https://m.recipes.example/recipe/"+recipeBean.id+"/#hmsr=app&hmpl=app_android&hmcu=share&hmkw=recipe&hmci="+recipeBean.id;
				sharePlatform.show_share_pop(activity,recipeBean.title + "@示例厨房", recipeBean.mainingredient, recipeBean.c640, null, url);
				return;
			case R.id.recipe_details_join_text_lay: //加入
				if(UserSession.isLoggedIn()){
					MSCApp.trackEventWithLabel("菜谱_详情_底部_加入菜单_已登录", "菜谱_详情_底部_加入菜单_已登录");
				} else {
					MSCApp.trackEventWithLabel("菜谱_详情_底部_加入菜单_未登录", "菜谱_详情_底部_加入菜单_未登录");
				}
				if (!UserSession.isLoggedIn()) {
					startActivity(new Intent(this, LoginActivity.class));
					return;
				} else {
					if(recipeBean!=null)
						showCollectPopup();
				}
				return;
			case R.id.recipe_details_like_text_lay: //底部评论跳转
				MSCApp.trackEvent("菜谱_详情_底部_评论跳转");
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						// The jump lands 70dp above the comment area while the top bar is shown,
						// so the bar does not cover it.
						int offset = banner_visible ? UiUtils.dpToPx(activity, 70):0;
						// Recording the time makes the scroll listener skip loading the native ad
						// during this programmatic scroll.
						lastScrollTime = System.currentTimeMillis();
						scrollView.smoothScrollTo(0, tencentAdLay.getTop()-offset);
					}
				});
				return;
			case R.id.recipe_details_ping_text://底部评论
				if(UserSession.isLoggedIn()){
					MSCApp.trackEventWithLabel("菜谱_详情_底部_评论_已登录", "菜谱_详情_底部_评论_已登录");
				} else {
					MSCApp.trackEventWithLabel("菜谱_详情_底部_评论_未登录", "菜谱_详情_底部_评论_未登录");
				}
				break;
			case R.id.recipe_detail_comment_shafa_lay://沙发
				break;
			case R.id.recipe_detail_comment_button: {
				//查看所有评论
				MSCApp.trackEventWithLabel("菜谱_详情_查看所有评论", "菜谱_详情_查看所有评论");
				Intent intent = new Intent(this, RecipeCommentListActivity.class);
				intent.putExtra("recipe_id", String.valueOf(recipeId));
				startActivityForResult(intent, 10001);
				return;
			}
			case R.id.recipe_detail_footer_collect_all://加入菜谱全部
			case R.id.recipe_detail_footer_collect_all_icon:{
				MSCApp.trackEvent("菜谱_详情_被加入菜单_全部");
				Intent intent = new Intent(activity, RecipeFootorRecommentCollect.class);
				intent.putExtra("recipeid",String.valueOf(recipeId));
				startActivity(intent);
				return;
			}
			case R.id.recipe_detail_footer_collect_lastview:
				MSCApp.trackEvent("菜谱_详情_被加入菜单_加入菜单");
				if(!UserSession.isLoggedIn()){
					startActivity(new Intent(this, LoginActivity.class));
					return;
				}else {
					if(recipeBean!=null)
						showCollectPopup();
				}

				return;
			default:
				return;
		}
		//发表评论
		if (!UserSession.isLoggedIn()) {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}
		Intent intent = new Intent(activity, RecipeCommentActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("recipe_id", String.valueOf(recipeId));
		// recipeBean.uid is read here, so this path relies on the recipe having loaded.
		bundle.putString("create_uid", recipeBean.uid);
		intent.putExtras(bundle);
		startActivityForResult(intent, 10001);
	}
	/**
	 * 收藏菜谱方法
	 */
	private void collectRecipe() {
		if (UserSession.isLoggedIn()) {
			MSCApp.markFavorited(activity,String.valueOf(recipeId));
			ApiClient.favoriteRecipe(activity, UserSession.getUid(), String.valueOf(recipeId), new ResultCallback() {
				@Override
				public void onSuccess(Object result) {
				}

				@Override
				public void onFailure(int statusCode) {
					UiUtils.showToast(activity,"请求失败");
				}
			});
		}else if(!UserSession.isLoggedIn()) {
			startActivity(new Intent(activity, LoginActivity.class));
		}
	}

	/**
	 * 显示收藏提示
	 */
	private void showCollectToast() {
		if (collectToastLay == null) {
			collectToastLay = findViewById(R.id.recipe_details_taost_join_collect_lay);
			collectToastLay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					collectToastLay.setVisibility(View.GONE);
					showCollectPopup();
				}
			});
		}
		collectToastLay.setVisibility(View.VISIBLE);
		// Each call posts its own hide, so a prompt shown again within 3 seconds is hidden by the
		// earlier callback.
		collectToastLay.postDelayed(new Runnable() {
			@Override
			public void run() {
				collectToastLay.setVisibility(View.GONE);
			}
		}, 3000);
	}

	/**
	 * Removes a favourite after the user confirms a dialog, for callers outside this page. An
	 * empty id or no logged-in uid fails right away; only a server result of "1" counts as removed
	 * and triggers callback.onItemRemoved with the id.
	 */
	public static void removeFromCollect(final Context context, final String news_id,final ItemCallback callback){
		if (StringUtils.isEmpty(news_id) || StringUtils.isEmpty(UserSession.getUid())) {
			UiUtils.showToast(context, "取消收藏失败！");
			return;
		}
		DialogUtils.showConfirm(context, "确定移除收藏？", "移除", "取消", new DialogUtils.DialogClickListener(){
			@Override
			public void onClick() {
				ApiClient.deleteFavorite(context, UserSession.getUid(),news_id, new ResultCallback(){

					@Override
					public void onSuccess(Object result) {
						
						if(result==null){
							UiUtils.showToast(context, "取消收藏失败！");
							return;
						}
						if ("1".equals(result.toString())) {
							UiUtils.showToast(context, "取消收藏成功");
							if(callback!=null)
								callback.onItemRemoved(news_id);
							
						}else {
							UiUtils.showToast(context, "取消收藏失败！");
						}
						
						
					}

					@Override
					public void onFailure(int statusCode) {
						UiUtils.showToast(context, "取消收藏失败！");
					}});
			}
		}, null);
	}
	/**
	 * Removes this page's favourite after confirmation and clears the collect button only when the
	 * server answers "1"; every other outcome shows a failure toast and leaves the button
	 * selected.
	 */
	public void removeFavorite(final Context context, final String recipeId){
		if (StringUtils.isEmpty(recipeId) || StringUtils.isEmpty(UserSession.getUid())) {
			UiUtils.showToast(context, "取消收藏失败！");
			return;
		}
		DialogUtils.showConfirm(context, "确定移除收藏？", "移除", "取消", new DialogUtils.DialogClickListener(){
			@Override
			public void onClick() {
				// The throttle time is set once the user confirms, so the collect button ignores
				// taps for 3 seconds while the request runs.
				lastCollectTime = System.currentTimeMillis();
				ApiClient.deleteFavorite(RecipeDetailActivity.this, UserSession.getUid(),recipeId, new ResultCallback(){

					@Override
					public void onSuccess(Object result) {
						
						if(result==null){
							UiUtils.showToast(context, "取消收藏失败！");
							return;
						}
						if ("1".equals(result.toString())) {
							collectLay.setSelected(false);
							UiUtils.showToast(context, "取消收藏成功");
						}else {
							UiUtils.showToast(context, "取消收藏失败！");
						}						
					}

					@Override
					public void onFailure(int statusCode) {
						UiUtils.showToast(context, "取消收藏失败！");
					}});
			}
		}, null);
	}

	/**
	 * 参加活动拍
	 * @param info
	 */
	public void renderEvent(final EventPaiDetailInfo info){
		loadFooterAd(info==null?null:info.pid);
		if(info == null){return;}
		eventLay.setVisibility(View.VISIBLE);
		if(StringUtils.isEmpty(info.csubject)){
			eventText.setText(info.psubject);
		}else {
			// With a category subject the row reads "category-event"; otherwise it shows only the
			// event subject.
			eventText.setText(info.csubject+"-"+info.psubject);
		}
		eventLay.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				if(StringUtils.isEmpty(info.appurl)){
					intent.setClass(RecipeDetailActivity.this, ActivityDetailsNew.class);
					intent.putExtra("id", info.pid);
				}else {
					intent.setClass(RecipeDetailActivity.this, WebActivity.class);
					intent.putExtra("url", info.appurl);
					intent.putExtra("title", info.csubject);
				}
				startActivity(intent);
			}
		});
	}

	private long lastSwipeTime = 0;//最后一次滑动时间
	@Override
	public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		super.onFling(e1, e2, velocityX, velocityY);
		if(lastSwipeTime > System.currentTimeMillis()-400){return;}
		lastSwipeTime = System.currentTimeMillis();
		float motion1 = e1.getY();
		float motion2 = e2.getY();
		if (motion1-motion2>50 && Math.abs(velocityY)>0) {
			hideBanner();
		} else if(motion2-motion1>50 && Math.abs(velocityY)>0){
			showBanner();
		}
	}
	/**
	 * 渲染标签
	 */

	private void renderTags(final RecipeDetailBean recipe) {
		if(tagsRootLay == null){
			tagsRootLay = (LinearLayout)findViewById(R.id.recipe_detail_tags_rootlay);
			tagsGrid = (NoScrollGridView)findViewById(R.id.recipe_detail_tags_gridview);
		}
		RecipeDetailBean.RecipeTags find = null;
		for(RecipeDetailBean.RecipeTags t:recipe.tags){
			// A tag whose id is "315" is taken out of recipe.tags before anything is built, so
			// grid positions and recipe.tags indexes stay aligned.
			if(t.id.equals("315")){
				find = t;
				break;
			}
		}
		if(find!=null){
			recipe.tags.remove(find);
		}
		tagsRootLay.setVisibility(View.VISIBLE);
		final int p = UiUtils.dpToPx(activity, 5);
		//遍历标签
		boolean relatedLoaded = false;

		for (RecipeDetailBean.RecipeTags t:recipe.tags) {
			// Only the first remaining tag drives loadRelated; an empty id falls back to "59".
			if(!relatedLoaded){ //只请求第一个标签的相关菜谱
				relatedLoaded = true;
				//加载相似菜谱
				loadRelated(StringUtils.isEmpty(t.id) ? "59" : t.id);
			}
			tagNames.add(t.tagname);
		}
		// The appended cell sits at index tags.size(), which the click handler uses to tell it
		// apart from real tags.
		tagNames.add("更多做法");
		tagsGrid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return tagNames.size();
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
			public View getView(int arg0, View arg1, ViewGroup arg2) {
				TextView text = new TextView(activity);
				text.setTextSize(12);
				text.setTextColor(0xff111111);
				text.setPadding(p*2, p*2, p*2, p*2);
				text.setBackgroundResource(R.drawable.bg_search_result_top_item);
				text.setGravity(Gravity.CENTER);
				text.setText(tagNames.get(arg0));
				return text;
			}
		});
		tagsGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int index = arg2;
				// The last cell searches recipes by this recipe's title; any other cell opens the
				// list for its tag with type 4, parsing the id with fallback 59.
				if(index == recipe.tags.size()){
					MSCApp.trackEventWithLabel("菜谱_详情_更多做法", "菜谱_详情_更多做法");
					Intent intent = new Intent(RecipeDetailActivity.this, SearchResultActivity.class);
					intent.putExtra("type", "recipe");
					intent.putExtra("name", recipeBean.title);
					startActivity(intent);
					return;
				}else {
					MSCApp.trackEventWithLabel("菜谱_详情_分类标签", "菜谱_详情_分类标签");
					Intent intent = new Intent(RecipeDetailActivity.this, RecipeListActivity.class);
					intent.putExtra("id",StringUtils.toInt(recipe.tags.get(index).id,59));
					intent.putExtra("title", recipe.tags.get(index).tagname);
					intent.putExtra("type",4);
					startActivity(intent);
				}
			}
		});
	}

	private ArrayList<RecipeItemData> recipeList = new ArrayList<>();
	/**
	 * Related pai items are kept so the font-size re-render in the handler can draw them again.
	 */
	private List<PaiItemData>paiList = new ArrayList<>();
	/**
	 * Fetches related content for the tag and the stored ingredient pinyin. The response map holds
	 * a pai list and a recipe list under fixed keys, and each part shows its own section when
	 * non-empty.
	 */
	private void loadRelated(String tagid){
		ApiClient.fetchRelated(activity,recipeId+"",pinyin,tagid,new ResultCallback(){

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object result) {
				HashMap<String, List<?>> content = (HashMap<String, List<?>>)result;
				if(content==null||content.isEmpty()){
					// onFailure is empty, so an empty or null response just leaves both related
					// sections hidden.
					onFailure(-99);
					return;
				}
				List<PaiItemData> temp_paiList= (List<PaiItemData>)content.get("recipe_getRecipeRelated");
				if(temp_paiList==null||temp_paiList.isEmpty()){
					paiContainer.setVisibility(View.GONE);
				}else {
					paiContainer.setVisibility(View.VISIBLE);
					RecipeDetailActivity.this.renderPaiList(temp_paiList);
					// The list is added to paiList, not swapped in, so each successful call grows
					// the list that the handler re-renders.
					paiList.addAll(temp_paiList);
				}
				ArrayList<RecipeItemData> temp_recipeList=(ArrayList<RecipeItemData>)content.get("recipe_getRecipeTagList");
				if(temp_recipeList==null||temp_recipeList.isEmpty()){return;}
				recipeList.clear();
				recipeList.addAll(temp_recipeList);
				relatedAdapter = new RecipeAdapter(activity, recipeList);

				relatedAdapter.setCompact(true);

				relatedLay.setVisibility(View.VISIBLE);

				relatedListView.setAdapter(relatedAdapter);
				relatedListView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
											long arg3) {
						int index = arg2;
						// Rows with tencentAdAddTime set are ad rows and do not open a recipe.
						if(recipeList.get(index).tencentAdAddTime != null){
							return;
						}
						MSCApp.trackEvent("菜谱_详情_推荐菜谱_1");
						Intent intent=new Intent(activity,RecipeDetailActivity.class);
						// The id is parsed to int because this page reads its "id" extra with
						// getIntExtra; a non-numeric id throws NumberFormatException.
						intent.putExtra("id",Integer.parseInt(recipeList.get(index).id));
						intent.putExtra("title", recipeList.get(index).title);
						startActivity(intent);
					}});
			}

			@Override
			public void onFailure(int statusCode) {

			}});
	}

	/**
	 * Set once the native ad below the steps has been requested, so the scroll listener requests
	 * it at most once.
	 */
	private boolean adShown = false;//标记自渲染原生广告是否显示
	/**
	 * Tracks whether the top bar is on screen; showBanner and hideBanner use it to skip repeated
	 * animations, and the comment jump uses it for its offset.
	 */
	private boolean banner_visible = true;
	/**
	 * Rebuilds the related-pai section, one row per item. Rows without a photo rearrange their
	 * layout rules so the text takes the image's place.
	 */
	private void renderPaiList(final List<PaiItemData>list){
		paiContainer.removeAllViews();
		for(int i = 0;i<list.size();i++){
			final PaiItemData temp = list.get(i);
			View itemLay = getLayoutInflater().inflate(R.layout.item_recipe_footor_pai,null);
			PaiItemHolder itemHolder = new PaiItemHolder(itemLay);

			// Without a first c180 photo, the image is hidden, the title loses its left margin,
			// and the reply count and divider are placed under the text instead of beside the
			// picture.
			if(temp.photo==null
					||temp.photo.c180==null
					||temp.photo.c180.isEmpty()){
				itemHolder.image.setVisibility(View.GONE);
				RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams)itemHolder.name.getLayoutParams();
				p2.leftMargin = 0;
				itemHolder.name.setLayoutParams(p2);

				p2 = (RelativeLayout.LayoutParams)itemHolder.replyText.getLayoutParams();
				p2.addRule(RelativeLayout.BELOW,R.id.item_recipe_footor_pai_message);
				p2.topMargin = UiUtils.dpToPx(activity, 10);
				itemHolder.replyText.setLayoutParams(p2);

				p2 = (RelativeLayout.LayoutParams)itemHolder.divider.getLayoutParams();
				p2.addRule(RelativeLayout.BELOW, R.id.item_recipe_footor_pai_num);
				itemHolder.divider.setLayoutParams(p2);
			}else {
				GlideHelper.loadImageCropped(activity, temp.photo.c180.get(0), itemHolder.image, itemHolder.size, itemHolder.size, GlideHelper.CropType.centerCrop);
				RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams)itemHolder.replyText.getLayoutParams();
				p2.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.item_recipe_footor_pai_img);
				itemHolder.replyText.setLayoutParams(p2);

				p2 = (RelativeLayout.LayoutParams)itemHolder.divider.getLayoutParams();
				p2.addRule(RelativeLayout.BELOW,R.id.item_recipe_footor_pai_img);
				itemHolder.divider.setLayoutParams(p2);
			}
			// Without a title the subject becomes the heading and the message line stays empty;
			// with one, the subject moves to the message line.
			if(StringUtils.isEmpty(temp.title)){itemHolder.name.setText(temp.subject);
			}else {itemHolder.name.setText(temp.title);itemHolder.message.setText(temp.subject);}
			//通用title样式
			TextViewHelper.applyTitleStyle(itemHolder.name);
			//通用正文样式
			TextViewHelper.applyBodyStyle(itemHolder.message);

			String type = temp.typeName();
			if(!StringUtils.isEmpty(type)){
				// A type name, when present, is put before the count in the accent colour, for
				// example a type label followed by "12 评论".
				itemHolder.replyText.setText(Html.fromHtml("<font color=#ff6767>"+type+"</font>"+StringUtils.formatCount(temp.replynum)+" 评论"));
			}else {
				itemHolder.replyText.setText(StringUtils.formatCount(temp.replynum)+" 评论");
			}
			final int position = i;
			itemLay.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					MSCApp.trackEventWithLabel("菜谱_详情_推荐话题_"+(position+1),"菜谱_详情_推荐话题_"+(position+1));
					Intent intent = new Intent(activity,PaiDetailsActivity.class);
					intent.putExtra("pai_id",temp.id);
					startActivity(intent);
				}
			});
			paiContainer.addView(itemLay);

		}
	}

	private FrameLayout stepsAdFrame;
	private ImageView footerAdImage;
	private RelativeLayout tencentAdLay;
	private NativeExpressAD nativeAd;
	private NativeExpressADView nativeAdView;
	private long lastScrollTime;
	/**
	 * Requests one native express ad sized to the content width at a 16:9 ratio and shows it in
	 * the frame below the steps. A width of 360 gives a height of 360 * 9 / 16 = 202.
	 */
	private void loadAd(){
		int width = UiUtils.adWidth(activity,screenWidth -UiUtils.dpToPx(activity,32));
		nativeAd = new NativeExpressAD(activity, new ADSize(width, width*9/16), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", new NativeExpressAD.NativeExpressADListener() {
			@Override
			public void onADLoaded(List<NativeExpressADView> list) {
				// Any earlier ad view is destroyed before the new one replaces it in the frame.
				if(nativeAdView!=null){nativeAdView.destroy();}
				// The frame's height switches to WRAP_CONTENT so it grows to fit the rendered ad.
				stepsAdFrame.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				stepsAdFrame.requestLayout();
				nativeAdView = list.get(0);
				nativeAdView.render();
				if(stepsAdFrame.getChildCount()>0){
					stepsAdFrame.removeAllViews();
				}
				stepsAdFrame.addView(nativeAdView);
			}

			@Override
			public void onNoAD(AdError adError) {

			}

			@Override
			public void onADClicked(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADExposure(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADClosed(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADLeftApplication(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

			}

			@Override
			public void onRenderFail(NativeExpressADView nativeExpressADView) {

			}
		});
		// Video ads use the SDK's auto-play policy 0 and start muted.
		nativeAd.setVideoOption(new VideoOption.Builder()
				.setAutoPlayPolicy(0)
				.setAutoPlayMuted(true)//视频播放是否静音
				.build());
		nativeAd.loadAD(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The last ad view is destroyed with the page; it is the only one still held after
		// onADLoaded replaced earlier ones.
		if(nativeAdView!=null){nativeAdView.destroy();}
	}

	private ThirdPlatformUtils sharePlatform;

	private RecipeDetailBean recipeBean;
    /**
     * Reads the recipe id from the "id" extra, default -1; a VIEW intent with a data URI overrides
     * it with the URI's "id" query parameter. A link without that parameter opens the main screen
     * and finishes.
     */
    private void parseIntent(){

    	Intent intent = getIntent();
    	if(intent==null){finish();return;}
		recipeId = intent.getIntExtra("id",-1);
    	String action = intent.getAction();
    	// Intents without an action, or with an action other than VIEW, keep the extra's id.
    	if(StringUtils.isEmpty(action)){return;}
    	if(!Intent.ACTION_VIEW.equals(action)){return;}
    	Uri uri = intent.getData();
    	if(uri==null){return;}
    	String id = uri.getQueryParameter("id");
    	if(StringUtils.isEmpty(id)){
			startActivity(new Intent(this,MainActivity.class));
			finish();return;
		}
    	// Records that the app was opened through a link to this page before the id is applied.
    	MSCApp.instance.recordLaunchSource(1, RecipeDetailActivity.class.getSimpleName());

    	openedFromLink = true;
    	// A non-numeric id in the link makes Integer.parseInt throw NumberFormatException here.
    	recipeId = Integer.parseInt(id);
    }

	private TranslateAnimation bannerShowAnim;
	private TranslateAnimation bannerHideAnim;
	/**
	 * 显示顶部栏
	 */
	private void showBanner() {
		if(banner_visible){return;}
		if(bannerShowAnim == null){
			bannerShowAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
			bannerShowAnim.setDuration(300);
			bannerShowAnim.setFillAfter(true);
		}
		bannerLay.startAnimation(bannerShowAnim);
		banner_visible = true;
	}

	/**
	 * 隐藏顶部栏
	 */
	private void hideBanner() {
		if(!banner_visible){return;}
		if(bannerHideAnim == null){
			bannerHideAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
			bannerHideAnim.setDuration(300);
			bannerHideAnim.setFillAfter(true);
		}
		bannerLay.startAnimation(bannerHideAnim);
		banner_visible = false;
	}

    @Override
	protected boolean isSwipeBackEnabled() {
		// The swipe-back gesture is turned off for this page, so back is handled through
		// onBackAction, which can swallow one back after the collection strip was touched.
		return false;
	}

	/**
	 * Views of one related-pai row, with its image forced square. The size is a third of the width
	 * minus 42dp: on a 1080 px screen at density 3, (1080 - 126) / 3 = 318 px.
	 */
	private class PaiItemHolder {
		public int size = (RecipeDetailActivity.this.screenWidth - UiUtils.dpToPx(RecipeDetailActivity.this.activity, 42)) / 3;
		public ImageView image;
		public TextView name;
		public TextView message;
		public TextView replyText;
		public View divider;

		PaiItemHolder(View view) {
			image = (ImageView) view.findViewById(R.id.item_recipe_footor_pai_img);
			image.getLayoutParams().height = size;
			image.getLayoutParams().width = size;
			image.requestLayout();
			name = (TextView) view.findViewById(R.id.item_recipe_footor_pai_name);
			message = (TextView) view.findViewById(R.id.item_recipe_footor_pai_message);
			replyText = (TextView) view.findViewById(R.id.item_recipe_footor_pai_num);
			divider = view.findViewById(R.id.item_recipe_footor_pai_line);
		}
	}

	/**
	 * Event data parsed from JSON in loadEventPai: pid and appurl choose where a tap goes, and
	 * csubject and psubject make up the row text.
	 */
	class EventPaiDetailInfo implements Serializable {
		public String appurl;
		public String cid;
		public String csubject;
		public String pid;
		public String psubject;
	}
}
