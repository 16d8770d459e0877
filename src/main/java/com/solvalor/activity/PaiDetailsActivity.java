/*
 * Shows one topic post, taking its id from the "pai_id" extra or, for a VIEW link, from the link's
 * "id" query parameter. loadDetail fetches the post and posts to refreshHandler, whose bindDetail
 * fills the header views and calls onRefresh. onRefresh goes to refreshStatus, which reads the
 * like, favorite and reply-count state and, when there are replies, loads the first comment page
 * into CommentAdapter through loadComments. The fields sortOrder, commentFilter, hotCommentsHidden
 * and scrollToCommentsPending are shared by loadComments, the sort buttons, the popups and the row
 * binder; a sort or filter change goes back through onRefresh with a pending scroll to the comment
 * header. The static helpers (title spans, topic jumps, like, favorite, follow) also serve other
 * screens and call back into this activity only when the context passed is one.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.ThirdPlatformUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.CommentListItemBean;
import com.solvalor.bean.PaiDetailsInfo;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.image.ImageLoadListener;
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.BrowseRecordUtil;
import com.solvalor.utils.BuyNavigator;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.GlideHelper;
import com.solvalor.utils.PaiTypeHelper;
import com.solvalor.utils.TextViewHelper;
import com.solvalor.widget.NoScrollListView;
import com.solvalor.widget.RefreshListView;
import com.solvalor.widget.TextViewFixTouchConsume;
import com.solvalor.widget.UserAvatarView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The receive-listener side is onAction, which rebinds the vote section. The refresh-listener side
 * is onRefresh, onLoadMore and hasMore, driven by the RefreshListView set up in initViews.
 */
public class PaiDetailsActivity extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener, RefreshListView.OnRefreshListener {

	/**
	 * Holds the same object as this, assigned in onCreate, so anonymous callbacks can pass it as a
	 * Context or BaseActivity.
	 */
	private BaseActivity activity;

	private String paiId;

	/**
	 * Null until loadDetail succeeds, and stays null if the server returns nothing; click
	 * handlers, popups and onAction return early while it is null. refreshStatus, the manager
	 * toggles and deleteComment update its fields in place after their requests.
	 */
	private PaiDetailsInfo paiInfo;

	private RefreshListView listView;

	private CommentAdapter commentAdapter;

	private View bannerLayout;
	private UserAvatarView avatarView;
	private TextView userNameView;
	private TextView timeView;
	private TextView messageView;
	private TextView titleView;
	private TextView classifyView;
	private LinearLayout imageLayout;
	private View goodsLayout;
	private ImageView goodsImage;
	private TextView goodsTitle;
	private TextView goodsFrom;
	private View goodsBuyButton;
	private View likeRootLayout;
	private View likeTextLayout;
	private View commentButton;
	private TextView commentNumView;
	private TextView titleBarView;
	private View commentNumLayout;
	private View collectButton;
	private View deletePai;
	private View headerView;
	private View emptyView;
	private View voteLayout;
	private TextView voteTitle;
	private NoScrollListView voteList;
	private TextView voteSubmit;
	/**
	 * Position in PaiuploadChooseType.CATEGORY_IDS whose id equals paiInfo.classify, found by
	 * bindDetail; -1 means no match, which keeps the category label hidden so its click handler is
	 * not reached.
	 */
	private int categoryIndex = -1;
	private LinearLayout hotCommentTitleLayout = null;
	/**
	 * "0" requests all comments and "1" the author's comments; the value is sent with every
	 * comment request, and while it is "1" the hot-comment block is hidden and the sort items are
	 * not highlighted.
	 */
	private String commentFilter = "0";

	/**
	 * Visit key seen at the last onResume; -1 means the first resume has not happened yet, and a
	 * changed key on a later resume triggers a rebind.
	 */
	private int lastVisitKey = -1;

	private View sortPopupView;
	private TextView manageRecipeItem;
	private View descSortButton;
	private TextView manageDeleteItem;
	private View ascSortButton;
	private TextView manageCancelItem;
	private View emptyCommentView;
	private View authorSortButton;
	private View hotSortButton;
	private TextView managePaiItem;

	private LinearLayout hotCommentLayout = null;

	/**
	 * Backing list of CommentAdapter, replaced for page 1, appended for later pages and shortened
	 * by deleteComment; null until the first page arrives.
	 */
	private List<CommentListItemBean> commentList = null;
	private TranslateAnimation showHeaderAnim;
	private TranslateAnimation hideHeaderAnim;

	/**
	 * True while loadDetail or loadComments has a request outstanding; the manager button ignores
	 * taps while it is set.
	 */
	private boolean loading = false;

	private String sortOrder = "asc"; // "asc", "desc", "hot"

	/**
	 * 评论加载成功后是否将列表滚动到评论位置
	 */
	private boolean scrollToCommentsPending = false;

	/**
	 * 上次收藏成功的时间
	 */
	private long lastCollectTime = 0;

	/**
	 * Header是否显示
	 */
	private boolean headerShown = true;

	/**
	 * A new PopupWindow is built each time the comment popup opens and this reference is cleared
	 * on dismiss; managePopupView, by contrast, is inflated once and reused.
	 */
	private PopupWindow sortPopup;
	private PopupWindow managePopup = null;
	private View managePopupView = null;

	/**
	 * Static, so it is shared by every caller of the follow helpers; set to true on any successful
	 * follow or unfollow, returned by followUser, and never set back to false in this class.
	 */
	static boolean attentionChanged;

	private EventPaiDetailInfo eventInfo;

	/**
	 * Share-sheet helper made in onCreate; setupBottomMenu later gives it the extra menu items,
	 * and the share click cases open it.
	 */
	ThirdPlatformUtils shareUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// parseIntent may set paiId from the extra or from a link; with no usable id the activity
		// finishes before any layout is set, so no view code runs.
		parseIntent();
		if (StringUtils.isEmpty(paiId)) {
			finish();
			return;
		}

		setContentView(R.layout.lay_pai_details);
		activity = this;

		// The share helper gets a tracking prefix and an in-app page path that embeds this post's
		// id.
		shareUtils = new ThirdPlatformUtils(getApplicationContext());
		shareUtils.setTongjiTip("话题_详情_分享_");
		shareUtils.set_wechatAppUrl("pages/pai_info/pai_info?id=" + paiId);

		initViews();

		// Only a user who is logged out when the screen opens is registered for broadcast 0, whose
		// onAction rebinds the vote section; onDestroy removes the listener in either case.
		if (!UserSession.isLogin()) {
			CenterBroadcastReceiver.requireInstance().addListener(0, this);
		}
	}

	public void initViews() {
		listView = (RefreshListView) findViewById(R.id.pai_detail_listview);
		// The 70dp gap reserved above the list contents matches the 70dp offset that scrollHandler
		// uses when it brings the comment header into view.
		int headerTopEmptyViewHeight = UiUtils.dpToPx(activity, 70.0f);
		listView.set_header_top_empty_view_height(headerTopEmptyViewHeight);
		listView.setOnRefreshListener(this);
		// Places the scroll-to-top anchor at the horizontal centre minus 20dp and 120dp above the
		// bottom; on a 1080px-wide screen at density 3 the x position is 540 - 60 = 480px.
		listView.setScrollToTopAnchor(maskView, (screenWidth) / 2 - UiUtils.dpToPx(this, 20.0f), screenHeight - UiUtils.dpToPx(this, 120.0f));

		commentAdapter = new CommentAdapter();
		listView.setAdapter(commentAdapter);

		bannerLayout = findViewById(R.id.pai_detail_banner_lay);

		// Only a long press is wired here, and it goes to onBannerLongClick; returning true
		// consumes the press so it does not also count as a click.
		findViewById(R.id.pai_detail_banner_back_left).setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				onBannerLongClick();
				return true;
			}
		});

		titleBarView = (TextView) findViewById(R.id.pai_detail_banner_title);
		emptyView = findViewById(R.id.pai_detail_empty_text);

		likeTextLayout = findViewById(R.id.pai_details_like_text_lay);
		commentNumLayout = findViewById(R.id.pai_details_commentnum_lay);
		commentNumLayout.setOnClickListener(this);
		commentNumView = (TextView) findViewById(R.id.pai_details_comment_num);
		likeRootLayout = findViewById(R.id.pai_details_like_root_lay);

		collectButton = findViewById(R.id.pai_details_cang_text_lay);
		commentButton = findViewById(R.id.pai_details_ping_text);
		deletePai = findViewById(R.id.pai_details_share_text_lay);
		// The post header is added before the comment header, so the comment header is the last
		// header view; scrollHandler relies on this by scrolling to getHeaderViewsCount() - 1.
		headerView = getLayoutInflater().inflate(R.layout.header_pai_detail, null);
		View commentHeaderView = getLayoutInflater().inflate(R.layout.header_pai_detail02, null);
		listView.addHeaderView(headerView);
		listView.addHeaderView(commentHeaderView);

		hotCommentLayout = (LinearLayout) commentHeaderView.findViewById(R.id.pai_detail_comment_layout_hot);
		hotCommentTitleLayout = (LinearLayout) commentHeaderView.findViewById(R.id.pai_detail_comment_title_layout_hot);

		emptyCommentView = commentHeaderView.findViewById(R.id.pai_detail_comment_shafa_lay);

		hotSortButton = commentHeaderView.findViewById(R.id.pai_details_comment_hot_lay);
		ascSortButton = commentHeaderView.findViewById(R.id.pai_details_comment_asc_lay);
		descSortButton = commentHeaderView.findViewById(R.id.pai_details_comment_desc_lay);
		authorSortButton = commentHeaderView.findViewById(R.id.pai_details_comment_aouther_lay);

		// Each sort button hands its order to sortComments, which ignores the tap when that order
		// is already active and there is no author filter.
		hotSortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sortComments("hot");
			}
		});
		ascSortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sortComments("asc");
			}
		});
		descSortButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sortComments("desc");
			}
		});
		// Starts with the ascending button selected to match the default sortOrder of "asc".
		ascSortButton.setSelected(true);

		avatarView = (UserAvatarView) headerView.findViewById(R.id.pai_user_icon);
		userNameView = (TextView) headerView.findViewById(R.id.pai_user_name);
		timeView = (TextView) headerView.findViewById(R.id.pai_time);
		messageView = (TextView) headerView.findViewById(R.id.pai_details_message_text);
		titleView = (TextView) headerView.findViewById(R.id.pai_details_title_text);
		titleView.setLineSpacing(0.0f, 1.4f);
		messageView.setLineSpacing(0.0f, 1.4f);
		imageLayout = (LinearLayout) headerView.findViewById(R.id.pai_details_img_lay);
		goodsLayout = headerView.findViewById(R.id.pai_details_goods_lay);
		goodsImage = (ImageView) headerView.findViewById(R.id.pai_details_goods_img);
		goodsTitle = (TextView) headerView.findViewById(R.id.pai_details_goods_title);
		goodsFrom = (TextView) headerView.findViewById(R.id.pai_details_goods_from);
		goodsBuyButton = headerView.findViewById(R.id.pai_details_goods_buy);
		classifyView = (TextView) headerView.findViewById(R.id.pai_details_classify_text);
		classifyView.setOnClickListener(this);
		classifyView.setSelected(true);

		// These views have no listeners of their own; their ids are handled by the switch in
		// onClick(View).
		likeTextLayout.setOnClickListener(this);
		authorSortButton.setOnClickListener(this);
		collectButton.setOnClickListener(this);
		commentButton.setOnClickListener(this);
		deletePai.setOnClickListener(this);
		avatarView.setOnClickListener(this);

		voteLayout = headerView.findViewById(R.id.pai_details_vote_lay);
		voteTitle = (TextView) headerView.findViewById(R.id.pai_details_vote_title);
		voteList = (NoScrollListView) headerView.findViewById(R.id.pai_details_vote_list);
		voteSubmit = (TextView) headerView.findViewById(R.id.pai_details_vote_submit);

		// The detail request starts here, and the rest of the screen is filled in when its result
		// reaches bindDetail.
		loadDetail();
	}

	/**
	 * 显示文章详情
	 */
	public void bindDetail() {

		// A null post, which comes from a detail request that succeeds with no data, shows the
		// empty text and hides the right banner icon, and nothing else is bound.
		if (paiInfo == null) {
			findViewById(R.id.pai_detail_banner_image_right).setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			return;
		}

		//刷新状态并加载评论
		onRefresh(1, 20);

		//显示活动入口
		if (paiInfo.hd_id != null && !paiInfo.hd_id.equals("0")) {
			// An hd_id other than null or "0" links the post to an event, so the event entry is
			// fetched and shown by loadEvent.
			loadEvent(paiId);
		}

		// 管理员显示管理按钮
		if (isManager()) {
			// Manager status is checked on every bind, and the button's listener is attached again
			// each time.
			final View managerImageView = findViewById(R.id.pai_detail_banner_manager);
			managerImageView.setVisibility(View.VISIBLE);
			managerImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (loading) {
						return;
					}
					showManagePopup();
				}
			});
		}

		//设置分享弹窗底部菜单
		setupBottomMenu();

		//评论数显示
		if (!StringUtils.isEmpty(paiInfo.replynum)) {
			// Caps the shown count at 999, so "1500" shows as 999; a non-numeric value parses to 0
			// and leaves the count view as it was.
			int replyNum = StringUtils.toInt(paiInfo.replynum, 0);
			if (replyNum > 0) {
				if (replyNum > 999) {
					replyNum = 999;
				}
				commentNumView.setVisibility(View.VISIBLE);
				commentNumView.setText(String.valueOf(replyNum));
			}
		}

		int classifyId = StringUtils.toInt(paiInfo.classify, -1);
		// Linear search for the category id; if CATEGORY_IDS[2] equals the post's classify value,
		// categoryIndex becomes 2, and with no match it keeps its earlier value.
		for (int i = 0; i < PaiuploadChooseType.CATEGORY_IDS.length; i++) {
			int cid = PaiuploadChooseType.CATEGORY_IDS[i];
			if (cid == classifyId) {
				categoryIndex = i;
				break;
			}
		}

		// The category label appears only when the index is inside the names array and the server
		// sent a non-empty category name.
		if (categoryIndex >= 0 && categoryIndex < PaiuploadChooseType.CATEGORY_NAMES.length && !StringUtils.isEmpty(paiInfo.classifyname)) {
			classifyView.setVisibility(View.VISIBLE);
			classifyView.setText(paiInfo.classifyname);
		} else {
			classifyView.setVisibility(View.GONE);
		}

		// Category id 99 uses the category name as the banner title and hides the like row.
		if (StringUtils.toInt(paiInfo.classify, -1) == 99) {
			titleBarView.setText(PaiuploadChooseType.CATEGORY_NAMES[categoryIndex]);
			likeRootLayout.setVisibility(View.GONE);
		}

		userNameView.setText("" + paiInfo.username);

		// With a city the line reads "city, date"; without one it is just the formatted date.
		String paiTimeAndCity = "";

		String time = UiUtils.formatDate(paiInfo.dateline);
		paiTimeAndCity = time;

		if (!StringUtils.isEmpty(paiInfo.city)) {
			paiTimeAndCity = paiInfo.city + ", " + time;
		}

		timeView.setText(paiTimeAndCity);

		// Both text views are reset first and then get the same digest, stick and type prefix;
		// hasTitle makes the body take the prefix only when there is no title. If span building
		// throws, the body falls back to the plain subject.
		try {

			TextViewHelper.resetTextView(titleView);
			TextViewHelper.resetTextView(messageView);

			setTitleText(activity, titleView, paiInfo.title, paiInfo.digest, paiInfo.stick, paiInfo.typeName(), true, !StringUtils.isEmpty(paiInfo.title));
			setTitleText(activity, messageView, paiInfo.subject, paiInfo.digest, paiInfo.stick, paiInfo.typeName(), false, !StringUtils.isEmpty(paiInfo.title));

		} catch (Exception e) {
			e.printStackTrace();
			messageView.setText(StringUtils.valueOrEmpty(paiInfo.subject));
		}

		avatarView.setUser(activity, paiInfo.avatar, paiInfo.uid);
		// 添加图片
		imageLayout.removeAllViews();
		if (paiInfo.photo != null) {
			addImages(paiInfo.photo.p800);
		}
		// 添加推荐商品
		if (paiInfo.ginfo != null) {
			goodsLayout.setVisibility(View.VISIBLE);
			ImageLoader.load(goodsImage, paiInfo.ginfo.cpicurl, 0);
			goodsTitle.setText(paiInfo.ginfo.cname);

			if (!StringUtils.isEmpty(paiInfo.ginfo.sitename)) {
				goodsFrom.setText(paiInfo.ginfo.sitename + " ");
			}
			// An empty mobile link is replaced by the plain link before the buy handler reads it.
			if (StringUtils.isEmpty(paiInfo.ginfo.cwapurl)) {
				paiInfo.ginfo.cwapurl = paiInfo.ginfo.curl;
			}

			goodsBuyButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					BuyNavigator.navigate(PaiDetailsActivity.this, paiInfo.ginfo.cid, paiInfo.ginfo.taobaokeid, paiInfo.ginfo.cwapurl, "",
							paiInfo.ginfo.sitename, "feed_buy", null);
				}
			});

			goodsLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(PaiDetailsActivity.this, ShoppingGoodsDetailsActivity.class);
					intent.putExtra("id", paiInfo.ginfo.cid);
					startActivity(intent);
				}
			});
		}

		// A post already liked shows as selected and loses its click listener, so it cannot be
		// liked again from this screen.
		if (paiInfo.isLike(activity)) {
			likeTextLayout.setSelected(true);
			likeTextLayout.setOnClickListener(null);
		}
		if (paiInfo.isFav()) {
			collectButton.setSelected(true);
		}

		// The vote section is rebuilt from the post type on every bind and again from onAction.
		PaiTypeHelper.getInstance().bind(activity, paiInfo.type, paiId, voteLayout, voteTitle, voteList, voteSubmit);

	}

	/*
	 * 刷新评论数、点赞状态和收藏状态
	 */
	private void refreshStatus() {
		// The reply is expected to be a map of "isfav", "islike" and "replynum" strings; the
		// values are copied into paiInfo before the buttons are updated, and any exception in the
		// handler is only logged.
		CommentApi.getPaiStatus(activity, paiId, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				try {
					HashMap<String, String> map = (HashMap<String, String>) object;
					if (map == null || map.isEmpty()) {
						return;
					}
					String isFav = map.get("isfav");
					String isLike = map.get("islike");
					String replyNum = map.get("replynum");
					paiInfo.isfav = isFav;
					paiInfo.islike = isLike;
					paiInfo.replynum = replyNum;

					collectButton.setSelected(isFav != null && isFav.equals("1"));

					if (isLike != null && isLike.equals("1")) {
						likeTextLayout.setSelected(true);
						likeTextLayout.setOnClickListener(null);
					} else {
						likeTextLayout.setSelected(false);
					}

					int shownReplyNum = StringUtils.toInt(replyNum, 0);
					if (shownReplyNum > 0) {
						if (shownReplyNum > 999) {
							shownReplyNum = 999;
						}
						// The raw reply count string goes to loadComments as its "from" argument;
						// with zero replies no comment request is made, the count view is hidden
						// and the list keeps whatever it showed before.
						loadComments(1, 20, replyNum);
						commentNumView.setVisibility(View.VISIBLE);
						commentNumView.setText(String.valueOf(shownReplyNum));
					} else {
						commentNumView.setVisibility(View.GONE);
						commentNumView.setText("");
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (ClassCastException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// On failure the list is redrawn and the pull-to-refresh state is ended without
				// any new data.
				commentAdapter.notifyDataSetChanged();
				listView.refreshComplete();
			}
		});
	}

	/**
	 * @param activity
	 * @param textView 需要设置文本的TextView
	 * @param title 文本
	 * @param digest 为"2"时加“精”
	 * @param stick 为"1"时加“顶”
	 * @param type 加在前缀末尾的类型名
	 * @param isTitle 标题还是内容
	 * @param hasTitle 是否有标题
	 */
	public static void setTitleText(final Activity activity, TextView textView, final CharSequence title, String digest, String stick, String type,
			boolean isTitle, boolean hasTitle) {
		// Clears the old text first, so the earlier content and its spans are gone even when the
		// method returns early below.
		if (textView != null) {
			textView.setText("");
		}

		//文本为空时，标题隐藏并退出
		if (title == null || title.length() < 1) {
			// With empty text only a title view is hidden; a body view keeps its visibility and is
			// simply left empty.
			if (isTitle) {
				textView.setVisibility(View.GONE);
			}
			return;
		} else {
			textView.setVisibility(View.VISIBLE);
		}

		String prefix = "";
		CharSequence copyTitle = title;
		// The prefix goes on the title, or on the body when there is no title; with stick "1",
		// digest "2" and type "T", a title "Hello" becomes "顶・精・THello".
		if (isTitle || !hasTitle) {
			if (!StringUtils.isEmpty(stick) && stick.equals("1")) {
				prefix += "顶・";
			}
			if (!StringUtils.isEmpty(digest) && digest.equals("2")) {
				prefix += "精・";
			}
			prefix += type;
			copyTitle = prefix + title;
		}

		final SpannableString spannable = new SpannableString(copyTitle);

		// Colors only the prefix characters, from index 0 to the prefix length.
		if (prefix.length() > 0) {
			spannable.setSpan(new ForegroundColorSpan(0xFFFF6767), 0, prefix.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		ArrayList<HashMap<String, Integer>> tips = new ArrayList<HashMap<String, Integer>>();

		//查找文本中的话题列表
		int lastStart = -1;
		char c;
		for (int i = 0; i < spannable.length(); i++) {
			c = spannable.charAt(i);
			if (c != '#') {
				continue;
			}
			if (lastStart < 0 || lastStart == i - 1) {
				lastStart = i;
			} else {
				HashMap<String, Integer> range = new HashMap<String, Integer>();
				range.put("startIndex", lastStart);
				range.put("endIndex", i);
				tips.add(range);
				lastStart = -1;
			}
		}

		//没有找到话题
		if (tips.size() < 1) {
			textView.setText(spannable);
			return;
		}

		//找到了至少1个话题（要显示为彩色）
		SpannableString span = new SpannableString(spannable);
		for (final HashMap<String, Integer> tip : tips) {
			span.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					// The topic name is the text between the two '#' marks, so for range 1..3 in
					// "a#b#c" it is "b"; the span itself covers both marks.
					String tipTitle = spannable.subSequence(tip.get("startIndex") + 1, tip.get("endIndex")).toString();
					openTopic(activity, tipTitle);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(0xFFFF6767);
					ds.setUnderlineText(false);
				}
			}, tip.get("startIndex"), tip.get("endIndex") + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// The link movement method from TextViewFixTouchConsume lets the clickable topic spans
		// receive taps.
		textView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		textView.setText(span, TextView.BufferType.SPANNABLE);
	}

	public static void openTopic(Activity activity, String tipTitle) {
		// Passes needChannel false, so if the tag cannot be resolved nothing is opened.
		jumpToTopic(activity, tipTitle, false, null, false);
	}

	public static void jumpToTopic(final Activity activity, final String tipTitle, final boolean needChannel, final String channel, final boolean forceNewTask) {
		MSCApp.trackEvent("话题_标签");
		// The server resolves the tag title. "0" opens the tag list, and any other value opens
		// MofangDetailsActivity02 with that value as "mfid". A null result or an exception while
		// building the intent goes to onFailure with -89.
		CommentApi.getTipTarget(activity, tipTitle, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				try {
					String tipTarget = (String) object;
					if (tipTarget == null) {
						this.onFailure(0 - 89);
						return;
					}
					Intent intent = new Intent();
					if (tipTarget.equals("0")) {
						intent.setClass(activity, PaiListByTipsActivity.class);
						intent.putExtra("title", tipTitle);
						intent.putExtra("tipId", "fromType");
						intent.putExtra("_is_from_recom", true);
					} else {
						intent.setClass(activity, MofangDetailsActivity02.class);
						intent.putExtra("mfid", tipTarget);
						intent.putExtra("fromTip", true);
					}
					// With both needChannel and forceNewTask set, the channel is recorded. One
					// specific channel value starts the screen at once in the current task;
					// otherwise the launch source is recorded and NEW_TASK is set.
					if (needChannel && forceNewTask) {
						if (!StringUtils.isEmpty(channel)) {
							MSCApp.instance.setLaunchChannel(channel);
							if (channel.equals("xiaomi")) {
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								return;
							}
						}
						MSCApp.instance.recordLaunchSource(1, PaiListByTipsActivity.class.getSimpleName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} catch (NullPointerException e) {
					e.printStackTrace();
					this.onFailure(0 - 89);
				} catch (Exception e) {
					e.printStackTrace();
					this.onFailure(0 - 89);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// The fallback opens the tag list only when a channel was requested; otherwise a
				// failed lookup just ends here.
				if (needChannel) {
					Intent intent = new Intent(activity, PaiListByTipsActivity.class);
					intent.putExtra("title", tipTitle);
					intent.putExtra("tipId", "fromType");
					intent.putExtra("_is_from_recom", true);
					if (forceNewTask) {
						if (!StringUtils.isEmpty(channel)) {
							MSCApp.instance.setLaunchChannel(channel);
							if (channel.equals("xiaomi")) {
								activity.startActivity(intent);
								activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
								return;
							}
						}
						MSCApp.instance.recordLaunchSource(1, PaiListByTipsActivity.class.getSimpleName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			}
		});
	}

	/*
	 * 添加图片
	 */
	private void addImages(ArrayList<String> picUrlList) {
		if (picUrlList == null || picUrlList.size() < 1) {
			return;
		}

		// Image width is the screen width minus 16dp on each side; each placeholder starts at half
		// the screen width in height until its bitmap arrives.
		final float imageWidth = (screenWidth) - UiUtils.dpToPx(this, 16 * 2);

		for (final String url : picUrlList) {
			final ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Each image view is tagged with its own URL.
			imageView.setTag(url);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) imageWidth, (screenWidth) / 2);
			params.topMargin = UiUtils.dpToPx(this, 10);
			imageView.setLayoutParams(params);
			imageView.setBackgroundColor(0xfff2f2f2);

			GlideHelper.loadBitmap(activity, url, new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> glideAnimation) {
					if (bitmap == null) {
						return;
					}
					if (imageView == null) {
						return;
					}
					// Keeps the aspect ratio at the fixed width: with an image width of 984px and
					// an 800x600 bitmap, the scale is 1.23 and the height becomes 738px.
					float bmpWidth = bitmap.getWidth();
					float bmpHeight = bitmap.getHeight();
					float scale = imageWidth / bmpWidth;
					imageView.getLayoutParams().height = (int) (scale * bmpHeight);
					imageView.requestLayout();
					imageView.setImageBitmap(bitmap);
				}
			});

			// Views are appended in list order. bindDetail clears the old ones before calling this.
			imageLayout.addView(imageView);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first resume only records the visit key, because the initial bind comes from
		// loadDetail. Later resumes rebind only when the key has changed, for example 5 before
		// leaving and 6 after returning.
		if (lastVisitKey == -1) {
			lastVisitKey = TextViewHelper.getVisitKey();
			return;
		}
		if (lastVisitKey == TextViewHelper.getVisitKey()) {
			return;
		}
		lastVisitKey = TextViewHelper.getVisitKey();
		// The rebind runs 200ms later through refreshHandler.
		refreshHandler.sendEmptyMessageDelayed(1, 200);
	}

	/**
	 * Any message runs a full bindDetail. The handler belongs to the thread that builds the
	 * activity, so the bind happens there rather than on a request callback's thread.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			bindDetail();
		}
	};

	Handler scrollHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A synthetic cancel event stops any touch or fling in progress, so the list does not
			// fight the programmatic scroll to the last header, which is the comment header, 70dp
			// from the top.
			listView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
			listView.smoothScrollToPositionFromTop(listView.getHeaderViewsCount() - 1, UiUtils.dpToPx(activity, 70));
			listView.setSelection(listView.getHeaderViewsCount() - 1);
		}
	};

	private void loadDetail() {
		// The loading view is shown until the post arrives. On failure an error view offers a
		// retry that runs this method again.
		showLoading(STATE_LOADING);

		loading = true;
		ApiClient.getPaiDetail(activity, UserSession.getUid(), paiId, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				paiInfo = (PaiDetailsInfo) object;

				if (paiInfo != null) {
					// Only a non-null post is saved to the browse history; a null post still
					// reaches bindDetail, which shows the empty view.
					BrowseRecordUtil.getInstance().addPaiRecord(paiInfo);
				}

				loading = false;
				refreshHandler.sendEmptyMessage(1);
				hideLoading();
			}

			@Override
			public void onFailure(int errorCode) {
				loading = false;
				showErrorView(STATE_ERROR, new OnClickListener() {
					@Override
					public void onClick(View view) {
						loadDetail();
					}
				});
			}
		});
	}

	/**
	 * Once true, whether from the author filter or from any sort change, the hot-comment block
	 * stays hidden and loadHotComments returns at once; nothing in this class sets it back to
	 * false.
	 */
	private boolean hotCommentsHidden = false;

	@SuppressWarnings("unchecked")
	public void loadComments(final int page, int limit, final String from) {

		loading = true;

		// Page and limit are sent as strings together with the current sortOrder and
		// commentFilter, so a caller must set those fields before asking for page 1.
		ApiClient.getPaiComments(this, paiId, String.valueOf(page), String.valueOf(limit), UserSession.getUid(), sortOrder, commentFilter, from, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {

				loading = false;

				// Under the author filter the hot-comment block is hidden and marked hidden for
				// the rest of the screen's life.
				if (commentFilter.equals("1")) {
					hotCommentTitleLayout.setVisibility(View.GONE);
					hotCommentLayout.setVisibility(View.GONE);
					hotCommentsHidden = true;
				}

				ArrayList<CommentListItemBean> list = (ArrayList<CommentListItemBean>) object;
				// An empty page reports a count of 0. On page 1 the author filter clears the
				// adapter, while the unfiltered view shows the empty-comment view. Either way all
				// three sort buttons are deselected.
				if (list == null || list.isEmpty()) {
					listView.setListCount(0);
					if (page == 1) {
						if (commentFilter.equals("1")) {
							commentAdapter.replaceData(list);
							listView.setListCount(0);
						} else {
							emptyCommentView.setVisibility(View.VISIBLE);
						}
						hotSortButton.setSelected(false);
						ascSortButton.setSelected(false);
						descSortButton.setSelected(false);
					}
					return;
				}

				// Page 1 replaces the rows and also fetches the hot comments; later pages are
				// appended.
				if (page == 1) {
					emptyCommentView.setVisibility(View.GONE);
					loadHotComments();
					commentAdapter.replaceData(list);
				} else {
					commentAdapter.appendData(list);
				}

				listView.setListCount(list.size());

				// A scroll requested by a sort or filter change runs once, 100ms after the data
				// arrives, so the new rows are laid out first.
				if (scrollToCommentsPending) {
					// 延迟滚动到评论区
					scrollHandler.sendEmptyMessageDelayed(1, 100);
					scrollToCommentsPending = false;
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// Failure clears the loading flag, redraws the current rows and ends the refresh
				// indicator.
				loading = false;
				commentAdapter.notifyDataSetChanged();
				listView.refreshComplete();
			}
		});
	}

	/*
	 * 加载热点评论
	 */
	private void loadHotComments() {

		if (hotCommentsHidden) {
			return;
		}
		CommentApi.getHotComments(activity, paiId, "paiid", new ResultCallback() {
			@Override
			public void onSuccess(Object object) {

				ArrayList<CommentListItemBean> list = (ArrayList<CommentListItemBean>) object;
				if (list == null || list.isEmpty()) {
					return;
				}
				// At most three hot comments are shown: five results give 3 rows and two results
				// give 2.
				int number = 3;
				if (list.size() <= 3) {
					number = list.size();
				}

				hotCommentLayout.removeAllViews();
				for (int i = 0; i < number; i++) {

					final CommentListItemBean comment = list.get(i);
					// Hot rows are inflated straight into hotCommentLayout and are not in
					// commentList, so the adapter positions do not cover them.
					final RelativeLayout layout = (RelativeLayout) PaiDetailsActivity.this.getLayoutInflater().inflate(R.layout.item_comment_list, null);
					final UserAvatarView avatar = (UserAvatarView) layout.findViewById(R.id.item_comment_list_photo);
					final TextView nameTextView = (TextView) layout.findViewById(R.id.item_comment_list_name);
					final ImageView replyImage = (ImageView) layout.findViewById(R.id.item_comment_list_reply_image);
					final TextView replyMessageTextView = (TextView) layout.findViewById(R.id.item_comment_list_reply_msg);
					final TextView dateTextView = (TextView) layout.findViewById(R.id.item_comment_list_date);
					final TextView contentTextView = (TextView) layout.findViewById(R.id.item_comment_list_reference_control);
					contentTextView.setVisibility(View.GONE);

					avatar.setUser(activity, comment.avatar, comment.authorid);
					avatar.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity, UserCenterActivity.class);
							intent.putExtra("uid", comment.authorid);
							startActivity(intent);
						}
					});

					if (comment.pic != null && !"".equals(comment.pic)) {
						replyImage.setVisibility(View.VISIBLE);
						ImageLoader.load(replyImage, comment.pic, 0, 250, true);
						final String picUrl = comment.pic;
						replyImage.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								ImagePreviewActivity.openSingle(activity, picUrl);
							}
						});
					} else {
						replyImage.setVisibility(View.GONE);
						replyImage.setOnClickListener(null);
					}

					nameTextView.setText(comment.author);

					// A literal "null" floor value counts as missing; floor "12" shows as "12#，"
					// followed by the date.
					if (StringUtils.isEmpty(comment.floors) || comment.floors.equals("null")) {
						dateTextView.setText(comment.dateline);
					} else {
						dateTextView.setText(comment.floors + "#" + "，" + comment.dateline);
					}

					setCommentContent(comment, replyMessageTextView);

					// A quoted earlier comment is shown only when both its id and its author name
					// are present.
					if (comment.ccid == null || "".equals(comment.ccid) || comment.cuname == null || "".equals(comment.cuname)) {
						contentTextView.setVisibility(View.GONE);
					} else {
						SpannableString reference = UiUtils.buildEmojiText(activity, comment.cuname + ": " + comment.cmessage);
						contentTextView.setText(reference);
						contentTextView.setVisibility(View.VISIBLE);
					}

					// Taps from logged-out users are ignored. Your own hot comment opens the popup
					// with -101, so deleting it reloads the list rather than removing an adapter
					// row; other authors' comments open it with -1 for reply.
					layout.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!UserSession.isLogin()) {
								return;
							}
							if (comment.authorid.equals(UserSession.getUid())) {
								showCommentPopup(comment, -101);
							} else {
								showCommentPopup(comment, -1);
							}
						}
					});

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					hotCommentLayout.addView(layout, params);
				}

				hotCommentLayout.setVisibility(View.VISIBLE);
				hotCommentTitleLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});
	}

	/**
	 * 点赞
	 *
	 * @param context
	 * @param paiId
	 */
	public static boolean likePai(final Context context, String paiId) {
		// The true return comes before the request completes. The toast, and on this page the
		// liked state, follow the request's result.
		if (UserSession.isLogin() && paiId != null) {
			ApiClient.likePai(context, UserSession.getUid(), paiId, new ResultCallback() {
				@Override
				public void onSuccess(Object object) {
					UiUtils.showToast(context, "添加成功！");
					if (context instanceof PaiDetailsActivity) {
						((PaiDetailsActivity) context).onLikeResult(true);
					}
				}

				@Override
				public void onFailure(int errorCode) {
					UiUtils.showToast(context, "添加失败！");
					if (context instanceof PaiDetailsActivity) {
						((PaiDetailsActivity) context).onLikeResult(false);
					}
				}
			});
		} else if (!UserSession.isLogin()) {
			// A logged-out user is sent to login and gets false; a logged-in user with a null id
			// also gets false with no request.
			context.startActivity(new Intent(context, LoginActivity.class));
			return false;
		} else {
			if (paiId == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 收藏
	 *
	 * @param context
	 * @param paiId
	 */
	public static boolean favPai(final Context context, String paiId) {
		// Returns false only when it redirects to login. With a logged-in user and a null id no
		// request is sent, yet it still returns true.
		if (UserSession.isLogin() && paiId != null) {
			ApiClient.favPai(context, UserSession.getUid(), paiId, new ResultCallback() {
				@Override
				public void onSuccess(Object object) {
					UiUtils.showToast(context, "添加成功！");
					if (context instanceof PaiDetailsActivity) {
						((PaiDetailsActivity) context).onFavResult(true);
					}
				}

				@Override
				public void onFailure(int errorCode) {
					UiUtils.showToast(context, "添加失败！");
					if (context instanceof PaiDetailsActivity) {
						((PaiDetailsActivity) context).onFavResult(false);
					}
				}
			});
		} else if (!UserSession.isLogin()) {
			context.startActivity(new Intent(context, LoginActivity.class));
			return false;
		}
		return true;
	}

	/** Follows the user shown on another screen, with its follow button. */
	public static boolean changeFollowState(BaseActivity activity, MSCApp mscApp, String followID, TextView textView) {
		return followUser(activity, mscApp, followID, textView);
	}

	/** Opens the topics of a tag (from a link); from and track are the link's source and whether it is counted. */
	public static void startWithTag(Activity activity, String tag, boolean newTask, String from, boolean track) {
		Intent intent = new Intent(activity, PaiListByTipsActivity.class);
		intent.putExtra("title", tag);
		intent.putExtra("tagid", tag);
		if (newTask)
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (track)
			MSCApp.tracker.setSource(from);
		activity.startActivity(intent);
	}

	public static boolean followUser(final BaseActivity activity, MSCApp mscApp, final String followID, final TextView textView) {
		return followUser(activity, mscApp, followID, textView, false);
	}

	/**
	 * 添加关注
	 *
	 * @FunctionName followUser
	 */
	public static boolean followUser(final BaseActivity activity, MSCApp mscApp, final String followID, final TextView textView, final boolean isWelcome) {

		// The current label decides the action: a label equal to R.string.attention sends a follow
		// request, and any other label opens the unfollow confirmation.
		if (textView != null) {
			final String textString = textView.getText().toString();
			final String attentionString = activity.getResources().getString(R.string.attention);
			final String attentionedString = activity.getResources().getString(R.string.attentioned);
			if (attentionString.equals(textString)) {
				if (UserSession.isLogin() && UserSession.getUid() != null && followID != null) {
					ApiClient.followUser(activity, UserSession.getUid(), followID, new ResultCallback() {
						@Override
						public void onSuccess(Object object) {
							// Success needs the reply "1"; then the icon is removed, the label
							// changes to the followed text and the shared flag is set.
							if ("1".equals(object)) {
								textView.setCompoundDrawables(null, null, null, null);
								textView.setText(attentionedString);
								UiUtils.showToast(activity, "添加成功！");
								attentionChanged = true;
							} else {
								UiUtils.showToast(activity, "添加失败！");
							}
						}

						@Override
						public void onFailure(int errorCode) {
							UiUtils.showToast(activity, "添加失败！");
						}
					});
				} else if (!UserSession.isLogin()) {
					activity.startActivity(new Intent(activity, LoginActivity.class));
				} else {
					UiUtils.showToast(activity, "添加失败！");
				}
			} else {
				unfollowUser(activity, mscApp, followID, textView, isWelcome);
			}
			// The request is asynchronous, so the value returned reflects earlier completed calls,
			// not this one.
			return attentionChanged;
		}
		// Without a label to read or update no request is made; only a failure toast is shown.
		UiUtils.showToast(activity, "操作失败！");
		return attentionChanged;
	}

	/**
	 * @FunctionName unfollowUser
	 */
	private static void unfollowUser(final BaseActivity activity, MSCApp mscApp, final String followID, final TextView textView, final boolean isWelcome) {
		// Nothing is sent until the user confirms; a reply of "1" resets the label and sets the
		// shared flag.
		DialogUtils.showConfirm(activity, "确定不再关注了？", "确定", "取消", new DialogUtils.DialogClickListener() {
			@Override
			public void onClick() {
				ApiClient.unfollowUser(activity, UserSession.getUid(), followID, new ResultCallback() {
					@Override
					public void onSuccess(Object object) {
						if ("1".equals(object.toString())) {
							textView.setText("+ 关注");
							UiUtils.showToast(activity, "取消成功！");
							attentionChanged = true;
						} else {
							UiUtils.showToast(activity, "取消失败！");
						}
					}

					@Override
					public void onFailure(int errorCode) {
						UiUtils.showToast(activity, "取消失败！");
					}
				});
			}
		}, null);
	}

	public static void checkFollowStatus(final Context context, String uid, String targetUid, final TextView textView) {
		checkFollowStatus(context, uid, targetUid, textView, false);
	}

	/**
	 * 关注状态检测
	 */
	public static void checkFollowStatus(final Context context, String uid, String targetUid, final TextView textView, final boolean isWelcome) {
		// Any empty id, missing label or missing context skips the request and leaves the label as
		// it is.
		if (StringUtils.isEmpty(uid) || StringUtils.isEmpty(targetUid) || textView == null || context == null) {
			return;
		}

		ApiClient.getFollowStatus(context, uid, targetUid, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				// "1" means a mutual follow and "2" a one-way follow, and both remove the icon;
				// any other reply restores the follow label. A failed request leaves the label
				// unchanged.
				if ("1".equals(object.toString())) {
					textView.setCompoundDrawables(null, null, null, null);
					textView.setText("相互关注");
				} else if ("2".equals(object.toString())) {
					textView.setCompoundDrawables(null, null, null, null);
					textView.setText(context.getResources().getString(R.string.attentioned));
				} else {
					textView.setText(context.getResources().getString(R.string.attention));
				}
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});
	}

	@Override
	protected boolean isSwipeEnabled() {
		return false;
	}

	public void showEvent(EventPaiDetailInfo info) {
		if (info == null) {
			return;
		}

		RelativeLayout eventLayout = (RelativeLayout) findViewById(R.id.pai_details_event_lay);
		eventLayout.setVisibility(View.VISIBLE);

		TextView eventText = (TextView) findViewById(R.id.pai_details_event_text);
		eventText.setText("已参加\"" + info.psubject + "\"");

		View lineView = findViewById(R.id.pai_details_event_line);
		lineView.setVisibility(View.VISIBLE);
		final EventPaiDetailInfo info_copy = info;
		eventLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// An event without an app URL opens the native event screen with its pid;
				// otherwise the URL opens in the web screen.
				if (StringUtils.isEmpty(info_copy.appurl)) {
					intent.setClass(PaiDetailsActivity.this, ActivityDetailsNew.class);
					intent.putExtra("id", info_copy.pid);
				} else {
					intent.setClass(PaiDetailsActivity.this, WebActivity.class);
					intent.putExtra("url", info_copy.appurl);
				}
				startActivity(intent);
			}
		});
	}

	public void loadEvent(final String paiId) {
		ApiClient.getEventInfo(PaiDetailsActivity.this, paiId, "2", new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				try {
					// The reply is read as JSON and its "event_getActivityInfo" field is mapped to
					// EventPaiDetailInfo; if parsing fails the entry stays hidden and eventInfo is
					// cleared.
					JSONObject json = new JSONObject(object.toString());
					eventInfo = (EventPaiDetailInfo) JsonUtils.fromJson(json.getString("event_getActivityInfo"), EventPaiDetailInfo.class);
					showEvent(eventInfo);
				} catch (Exception e) {
					e.printStackTrace();
					eventInfo = null;
				}
			}

			@Override
			public void onFailure(int errorCode) {
			}
		});
	}

	@Override
	public void onAction(int action, Intent intent) {
		// Broadcasts that arrive before the post has loaded are ignored; afterwards only the vote
		// section is rebuilt.
		if (paiInfo == null) {
			return;
		}
		PaiTypeHelper.getInstance().bind(activity, paiInfo.type, paiId, voteLayout, voteTitle, voteList, voteSubmit);
	}

	@Override
	protected void onDestroy() {
		CenterBroadcastReceiver.requireInstance().removeListener(this);
		super.onDestroy();
	}

	/**
	 * 设置评论内容（里面有@的要对@用户名打标识
	 */
	private void setCommentContent(final CommentListItemBean comment, TextView textView) {
		// With no mentioned users the message is shown as emoji text with no links.
		if (comment.aboutusers == null || comment.aboutusers.isEmpty()) {
			SpannableString content = UiUtils.buildEmojiText(activity, comment.message);
			textView.setText(content);
			return;
		}

		ArrayList<HashMap<String, Integer>> aboutusers = new ArrayList<HashMap<String, Integer>>();

		// Each mentioned user adds " @name" to the end of the text, and the span covers the
		// leading space too: "hi" plus user "Ann" gives "hi @Ann" with a range of 2..7. A
		// non-numeric uid is stored as 0.
		String messageString = comment.message;
		for (CommentListItemBean.AboutuserDeta user : comment.aboutusers) {
			HashMap<String, Integer> range = new HashMap<String, Integer>();
			range.put("uid", StringUtils.toInt(user.uid, 0));
			range.put("start_index", messageString.length());
			messageString += " @" + user.username;
			range.put("end_index", messageString.length());
			aboutusers.add(range);
		}

		// The ranges were measured on the plain string before buildEmojiText, and the spans are
		// placed on the text it returns.
		SpannableString spannable = UiUtils.buildEmojiText(activity, messageString);
		for (final HashMap<String, Integer> tagMap : aboutusers) {
			spannable.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(activity, UserCenterActivity.class);
					intent.putExtra("uid", String.valueOf(tagMap.get("uid")));
					startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(0xFFFF6767);
					ds.setUnderlineText(false);
				}
			}, tagMap.get("start_index"), tagMap.get("end_index"), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		// The standard link movement method is what makes the mention spans respond to taps.
		textView.setMovementMethod(LinkMovementMethod.getInstance());
		textView.setText(spannable, TextView.BufferType.SPANNABLE);
	}

	private void setupBottomMenu() {
		// The four shared items map to switch cases 0 to 3; the post's author gets a fifth
		// "delete" item, so case 4 can only be reached by the author.
		String[] names = new String[] {"浏览历史", "字体大小", "话题首页", "帮助反馈"};
		Integer[] resIds = new Integer[] {R.drawable.recipe_detail_bottom_pop_icon_history, R.drawable.recipe_detail_bottom_pop_icon_textsize,
				R.drawable.pai_details_bottom_pop_paihome, R.drawable.recipe_detail_bottom_pop_icon_help,};

		if (paiInfo.uid.equals(UserSession.getUid())) {
			names = new String[] {"浏览历史", "字体大小", "话题首页", "帮助反馈", "删除"};
			resIds = new Integer[] {R.drawable.recipe_detail_bottom_pop_icon_history, R.drawable.recipe_detail_bottom_pop_icon_textsize,
					R.drawable.pai_details_bottom_pop_paihome, R.drawable.recipe_detail_bottom_pop_icon_help, R.drawable.pai_details_bottom_pop_delete};

		}

		shareUtils.setBottomLayoutData(names, resIds, new ThirdPlatformUtils.SharePopFactoryClickListener() {
			@Override
			public void onClick(int position) {
				switch (position) {
				case 0:
					MSCApp.trackEvent("话题_详情_分享_浏览历史");
					Intent intent = new Intent(activity, BrowseRecordActivity.class);
					intent.putExtra("index", 4);
					startActivity(intent);
					break;
				case 1:
					MSCApp.trackEvent("话题_详情_分享_字体大小");
					startActivity(new Intent(activity, FontChooseActivity.class));
					break;
				case 2:
					MSCApp.trackEvent("话题_详情_分享_话题首页");
					Intent toHomeIntent = new Intent(activity, MainActivity.class);
					toHomeIntent.putExtra("to_home_pai", true);
					startActivity(toHomeIntent);
					PaiDetailsActivity.this.finish();
					break;
				case 3:
					MSCApp.trackEvent("话题_详情_分享_帮助与反馈");
					startActivity(new Intent(activity, LuckyHelpActivity.class));
					break;
				case 4:
					MSCApp.trackEvent("话题_详情_分享_删除");
					// Deletion goes through a confirmation helper; on success the caller gets
					// RESULT_OK with "is_delete_successed" so it can drop the post from its list.
					UserResourcesActivity.confirmDeleteTopic(PaiDetailsActivity.this, paiId, new UserResourcesActivity.ActionCallback() {

						@Override
						public void onSuccess() {
							UiUtils.showToast(MSCApp.instance, "删除成功");
							Intent intent = new Intent();
							intent.putExtra("is_delete_successed", true);
							setResult(Activity.RESULT_OK, intent);
							PaiDetailsActivity.this.finish();
						}

						@Override
						public void onFailure() {
							UiUtils.showToast(MSCApp.instance, "操作失败");
						}
					});

					break;
				}
			}
		});
	}

	private void onLikeResult(boolean success) {
		// A failed like restores the click listener that onClick removed; a success raises the
		// local count, so an empty or non-numeric count becomes "1".
		if (!success) {
			likeTextLayout.setOnClickListener(this);
			return;
		}
		//点赞成功
		likeTextLayout.setSelected(true);
		paiInfo.likenum = String.valueOf(StringUtils.toInt(paiInfo.likenum, 0) + 1);
		if (MSCApp.instance != null) {
			MSCApp.instance.notifyLikeChanged();
		}
	}

	private void onFavResult(boolean success) {
		// A failed favorite clears the throttle time so the user can try again at once.
		if (!success) {
			lastCollectTime = 0;
			return;
		}
		collectButton.setSelected(true);
		if (MSCApp.instance != null) {
			MSCApp.instance.notifyFavChanged();
		}
	}

	@Override
	public void onNavigateBack() {
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pai_detail_banner_back_left:
			// Closes the screen only while the banner is shown on screen.
			if (bannerLayout.isShown()) {
				finish();
			}
			break;
		case R.id.pai_detail_banner_image_right:
			MSCApp.trackEvent("话题_详情_更多");

			// The share sheet uses the first 800px image when there is one, the title as the
			// description with the subject as fallback, and a link built from the post id.
			String moreImageUrl = "";
			if (paiInfo != null) {
				// 取第一张图
				if (paiInfo.photo != null && paiInfo.photo.p800 != null && !paiInfo.photo.p800.isEmpty()) {
					moreImageUrl = paiInfo.photo.p800.get(0);
				}

				final String surl = "http://m.recipes.example/pai/" + paiId + "/#hmsr=app&hmpl=msc_android&hmcu=share&hmkw=pai&hmci=" + paiId;
				final String sdesc = StringUtils.isEmpty(paiInfo.title) ? paiInfo.subject : paiInfo.title;
				final String stitle = paiInfo.subject + " @好味道";

				shareUtils.show_share_pop(activity, sdesc, stitle, moreImageUrl, null, surl);

			}
			break;
		case R.id.pai_details_like_text_lay:
			if (UserSession.isLogin()) {
				MSCApp.trackEventWithLabel("话题_详情_喜欢_已登录", "话题_详情_喜欢_已登录");
			} else {
				MSCApp.trackEventWithLabel("话题_详情_喜欢_未登录", "话题_详情_喜欢_未登录");
			}

			if (paiInfo == null) {
				return;
			}

			// On a true return, taps are blocked while the request runs. A successful reply shows
			// the like and raises the local count by one, e.g. "7" becomes "8".
			if (likePai(this, paiId)) {
				likeTextLayout.setOnClickListener(null);
			}

			break;
		case R.id.pai_details_ping_text:

			if (UserSession.isLogin()) {
				MSCApp.trackEventWithLabel("话题_详情_评论_已登录", "话题_详情_评论_已登录");
			} else {
				MSCApp.trackEventWithLabel("话题_详情_评论_未登录", "话题_详情_评论_未登录");
			}

			if (paiInfo == null) {
				return;
			}

			if (!UserSession.isLogin()) {
				startActivity(new Intent(this, LoginActivity.class));
				return;
			}

			openCommentEditor(null);
			break;
		case R.id.pai_details_share_text_lay:
			MSCApp.trackEvent("话题_详情_分享");

			String shareImageUrl = "";
			if (paiInfo != null) {
				// 取第一张图
				if (paiInfo.photo != null && paiInfo.photo.p800 != null && !paiInfo.photo.p800.isEmpty()) {
					shareImageUrl = paiInfo.photo.p800.get(0);
				}

				final String surl = "http://m.recipes.example/pai/" + paiId + "/#hmsr=app&hmpl=msc_android&hmcu=share&hmkw=pai&hmci=" + paiId;
				final String sdesc = StringUtils.isEmpty(paiInfo.title) ? paiInfo.subject : paiInfo.title;
				String stitle = paiInfo.subject + " @好味道";
				shareUtils.show_share_pop(activity, sdesc, stitle, shareImageUrl, null, surl);

			}
			break;
		case R.id.pai_details_cang_text_lay:
			// Five-second throttle: after a collect request at time t, any tap before t + 5000ms
			// only shows a toast.
			if (lastCollectTime + 5 * 1000L > System.currentTimeMillis()) {
				UiUtils.showToast(this, "您点的太快了！");
				return;
			}

			if (paiInfo == null) {
				return;
			}

			// 如果已经收藏，则取消
			if (collectButton.isSelected()) {

				UserResourcesActivity.confirmRemoveFavorite(this, paiId, MSCApp.instance, new UserResourcesActivity.ActionCallback() {
					@Override
					public void onSuccess() {
						UiUtils.showToast(PaiDetailsActivity.this, "取消收藏成功！");
						collectButton.setSelected(false);
					}

					@Override
					public void onFailure() {
						UiUtils.showToast(PaiDetailsActivity.this, "取消收藏失败！");
					}
				});
			} else {
				// 收藏
				if (favPai(this, paiId)) {
					// Only a collect request actually sent starts the throttle window. A redirect
					// to login returns false and leaves it alone. A failed request clears it again.
					lastCollectTime = System.currentTimeMillis();
				}
			}
			break;

		case R.id.pai_user_icon: {

			if (paiInfo == null) {
				return;
			}

			MSCApp.trackEventWithLabel("话题_详情_作者头像", "话题_详情_作者头像");

			Intent intent = new Intent(this, UserCenterActivity.class);
			intent.putExtra("uid", paiInfo.uid);
			startActivity(intent);
		}
		break;
		case R.id.pai_details_classify_text: {

			// The last category opens the help screen instead of a category list.
			if (categoryIndex == PaiuploadChooseType.CATEGORY_IDS.length - 1) {
				startActivity(new Intent(activity, LuckyHelpActivity.class));
				return;
			}

			MSCApp.trackEventWithLabel("话题_详情_小组", "话题_详情_小组");

			// The category list gets the id, index and name, all taken from the same categoryIndex
			// position.
			Intent intent = new Intent(this, HotPaiListActivity.class);
			intent.putExtra("type", 0);
			intent.putExtra("cid", PaiuploadChooseType.CATEGORY_IDS[categoryIndex]);
			intent.putExtra("index", categoryIndex);
			intent.putExtra("title", PaiuploadChooseType.CATEGORY_NAMES[categoryIndex]);
			startActivity(intent);
		}
		break;

		case R.id.pai_details_comment_aouther_lay:
			// Toggles the author filter and clears the sort highlights, then reloads page 1 with a
			// scroll to the comments once it arrives.
			listView.showLoadingFooter();
			scrollToCommentsPending = true;
			hotSortButton.setSelected(false);
			ascSortButton.setSelected(false);
			descSortButton.setSelected(false);

			if (commentFilter.equals("1")) {
				commentFilter = "0";
				authorSortButton.setSelected(false);
			} else {
				commentFilter = "1";
				authorSortButton.setSelected(true);
			}
			onRefresh(1, 20);
			break;

		case R.id.pai_details_commentnum_lay:
			MSCApp.trackEvent("话题_详情_评论跳转");
			// Tapping the comment count only scrolls to the comment header and loads nothing.
			scrollHandler.sendEmptyMessageDelayed(1, 100);
			break;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 10001 is the request code used by openCommentEditor; the list reloads only when the
		// editor reports "_isSuccessed".
		if (resultCode == Activity.RESULT_OK && requestCode == 10001) {
			if (data != null && data.getBooleanExtra("_isSuccessed", false)) {
				listView.showLoadingFooter();
				onRefresh(1, 20);
			}
		}
	}

	/**
	 * The page and limit are ignored: a refresh always fetches the status again, and that reply
	 * reloads page 1 when there are replies.
	 */
	@Override
	public void onRefresh(int page, int limit) {
		refreshStatus();
	}

	@Override
	public void onLoadMore(int page, int limit) {
		// Later pages pass "0" as the "from" value, where page 1 passes the reply count.
		loadComments(page, limit, "0");
	}

	@Override
	public boolean hasMore() {
		// Always false, so RefreshListView is told there are no further pages.
		return false;
	}

	@Override
	public void onFlingGesture(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
		super.onFlingGesture(start, end, velocityX, velocityY);
		final float y1 = start.getY();
		final float y2 = end.getY();
		final float distanceY = y1 - y2;
		// A vertical move over 50px with any nonzero velocity toggles the banner: a start at y 800
		// and an end at y 600 is 200px upward and hides it, and the reverse shows it.
		if (distanceY > 50.0f && Math.abs(velocityY) > 0.0f) {
			hideHeader();
		} else if ((y2 - y1) > 50.0f && Math.abs(velocityY) > 0.0f) {
			showHeader();
		}
	}

	private void showHeader() {
		if (headerShown) {
			return;
		}

		// Built on first use: it slides the banner from one full height above its place down to it
		// over 200ms. fillAfter keeps the end position, and headerShown stops a second start.
		if (showHeaderAnim == null) {
			showHeaderAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			showHeaderAnim.setDuration(200);
			showHeaderAnim.setFillAfter(true);
			showHeaderAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}

		bannerLayout.startAnimation(showHeaderAnim);
		headerShown = true;
	}

	private void hideHeader() {
		if (!headerShown) {
			return;
		}

		// The mirror of the show animation, sliding up by one full height and staying there,
		// because the banner's layout position itself does not move.
		if (hideHeaderAnim == null) {
			hideHeaderAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f);
			hideHeaderAnim.setDuration(200);
			hideHeaderAnim.setFillAfter(true);
			hideHeaderAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
		}
		bannerLayout.startAnimation(hideHeaderAnim);
		headerShown = false;
	}

	/**
	 * Rows are built from commentList by position; getItem returns null, so row data is read
	 * directly from the list.
	 */
	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (commentList == null) {
				return 0;
			}
			return commentList.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			CommentViewHolder holder;

			if (convertView == null) {
				ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(R.layout.item_comment_list, null);
				holder = new CommentViewHolder(rootView);
				convertView = rootView;
				rootView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}

			holder.bind(commentList.get(position), position, this);

			//点击评论内容
			holder.replyMsgView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onCommentClick(position);
				}
			});

			//点击评论项
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onCommentClick(position);
				}
			});

			return convertView;
		}

		public boolean replaceData(List<CommentListItemBean> dataList) {

			// The old list is emptied before the new one takes its place, and
			// notifyDataSetInvalidated makes the list rebuild from the new data.
			if (commentList != null) {
				commentList.clear();
			}
			commentList = dataList;

			notifyDataSetInvalidated();

			return true;
		}

		public boolean appendData(List<CommentListItemBean> dataList) {
			// A null page is ignored; otherwise the rows are copied onto the end of the existing
			// list, creating it if needed.
			if (dataList == null) {
				return false;
			}

			if (commentList == null) {
				commentList = new ArrayList<CommentListItemBean>();
			}

			for (int i = 0; i < dataList.size(); i++) {
				CommentListItemBean item = dataList.get(i);
				commentList.add(item);
			}

			notifyDataSetChanged();

			return true;
		}

	}

	public void onCommentClick(int position) {
		// Taps from logged-out users and out-of-range positions are ignored. Your own comment
		// opens the delete popup with its real position so it can be removed in place; other
		// comments open the reply popup.
		if (!UserSession.isLogin()) {
			return;
		}
		if (commentList == null || commentList.isEmpty()) {
			return;
		}

		if (position < 0 || position >= commentList.size()) {
			return;
		}

		CommentListItemBean comment = commentList.get(position);
		String myUid = UserSession.getUid();

		if (comment.authorid.equals(myUid)) {
			showCommentPopup(comment, position);
		} else if (UserSession.isLogin()) {
			if (paiInfo == null) {
				return;
			}
			showCommentPopup(comment, -1);
		}
	}

	private void deleteComment(final String uid, final String cid, final int position) {

		// The reply is parsed as an integer: 1 means deleted and 0 means refused. A non-numeric
		// reply becomes -1 and is shown in the timeout toast.
		showProgress(this, null, "正在删除评论,请稍后...");

		ApiClient.deleteComment(this, cid, uid, "paiid", paiId, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				hideDeleteLoading();
				int commentCount = 0;
				try {
					commentCount = Integer.valueOf(object.toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
					commentCount = -1;
				}
				if (commentCount == 1) {
					UiUtils.showToast(PaiDetailsActivity.this, "删除成功");
					// -101 marks a hot-comment row, which is not in commentList, so the whole list
					// is reloaded.
					if (position == -101) {
						onRefresh(1, 20);
					} else {
						// Otherwise the local count goes down by one without going below zero ("5"
						// becomes "4", "0" stays "0"), and the row is removed at its position.
						int number = StringUtils.toInt(paiInfo.replynum, 0);
						number = number - 1;
						paiInfo.replynum = String.valueOf(number < 0 ? 0 : number);
						commentList.remove(position);
						commentAdapter.notifyDataSetChanged();
					}
				} else if (commentCount == 0) {
					UiUtils.showToast(PaiDetailsActivity.this, "删除失败");
				} else {
					UiUtils.showToast(PaiDetailsActivity.this, "网络超时，请稍后再试..." + commentCount);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				UiUtils.showToast(PaiDetailsActivity.this, "网络超时，请稍后再试...");
				hideDeleteLoading();
			}
		});
	}

	@Override
	public void onItemPress(int position) {
	}

	/**
	 * Holds the views of one inflated item_comment_list row; the constructor sets 1.4 line spacing
	 * on both text views and hides the quote until bind decides.
	 */
	public class CommentViewHolder {
		View rootView;
		UserAvatarView avatarView;
		TextView nameView;
		TextView dateView;
		TextView referenceView;
		ImageView replyImageView;
		TextView replyMsgView;
		RelativeLayout replyImageLayout;

		public CommentViewHolder(ViewGroup rootView) {
			this.rootView = rootView;
			avatarView = (UserAvatarView) rootView.findViewById(R.id.item_comment_list_photo);
			nameView = (TextView) rootView.findViewById(R.id.item_comment_list_name);
			dateView = (TextView) rootView.findViewById(R.id.item_comment_list_date);
			referenceView = (TextView) rootView.findViewById(R.id.item_comment_list_reference_control);

			referenceView.setLineSpacing(0.0f, 1.4f);

			replyImageView = (ImageView) rootView.findViewById(R.id.item_comment_list_reply_image);
			replyMsgView = (TextView) rootView.findViewById(R.id.item_comment_list_reply_msg);

			replyMsgView.setLineSpacing(0.0f, 1.4f);

			replyImageLayout = (RelativeLayout) rootView.findViewById(R.id.item_comment_list_reply_image_lay);
			referenceView.setVisibility(View.GONE);
		}

		public void bind(final CommentListItemBean comment, final int position, BaseAdapter adapter) {

			avatarView.setUser(activity, comment.avatar, comment.authorid);
			avatarView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), UserCenterActivity.class);
					intent.putExtra("uid", "" + comment.authorid);
					startActivity(intent);

				}
			});

			if (!StringUtils.isEmpty(comment.pic)) {
				// The picture starts as a 125dp square. Once loaded, it is resized to the screen
				// width minus 99dp, keeping the aspect ratio: with 783px and a 400x300 bitmap the
				// height is 587px.
				final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) replyImageView.getLayoutParams();
				layoutParams.height = UiUtils.dpToPx(PaiDetailsActivity.this, 125);
				layoutParams.width = UiUtils.dpToPx(PaiDetailsActivity.this, 125);
				replyImageView.setLayoutParams(layoutParams);
				replyImageView.setVisibility(View.VISIBLE);

				final int imageWidth = screenWidth - UiUtils.dpToPx(PaiDetailsActivity.this, 99);
				ImageLoader.load(replyImageView, comment.pic, 0, new ImageLoadListener() {
					@Override
					public void onImageLoaded(ImageView view, Bitmap bitmap, String url, boolean loadedFromCache) {
						if (bitmap == null) {
							return;
						}
						if (view == null) {
							return;
						}
						float bmpWidth = bitmap.getWidth();
						float bmpHeight = bitmap.getHeight();
						float scale = imageWidth / bmpWidth;
						layoutParams.height = (int) (scale * bmpHeight);
						layoutParams.width = imageWidth;

						view.setLayoutParams(layoutParams);
					}
				});

				replyImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ImagePreviewActivity.openSingle(activity, comment.pic);
					}
				});
			} else {
				replyImageView.setVisibility(View.GONE);
				replyImageView.setOnClickListener(null);
			}

			nameView.setText(comment.author);

			// Floor numbers are left out under the "hot" order, as well as when the floor value is
			// missing.
			if (sortOrder.equals("hot") || StringUtils.isEmpty(comment.floors) || comment.floors.equals("null")) {
				dateView.setText(comment.dateline);
			} else {
				dateView.setText(comment.floors + "#" + "，" + comment.dateline);
			}

			setCommentContent(comment, replyMsgView);

			if (StringUtils.isEmpty(comment.ccid) || StringUtils.isEmpty(comment.cuname)) {
				referenceView.setVisibility(View.GONE);
			} else {
				SpannableString content = UiUtils.buildEmojiText(activity, comment.cuname + ": " + comment.cmessage);
				referenceView.setText(content);
				referenceView.setVisibility(View.VISIBLE);
			}

		}
	}

	private void showCommentPopup(final CommentListItemBean comment, final int position) {

		if (paiInfo == null) {
			return;
		}

		// The popup layout is inflated once and reused; any previous window is dismissed before a
		// new PopupWindow is built around it.
		if (sortPopupView == null) {
			sortPopupView = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
		}

		dismissSortPopup();

		TextView primaryItem = (TextView) sortPopupView.findViewById(R.id.pop_upload_pai);
		TextView manageItem = (TextView) sortPopupView.findViewById(R.id.pop_upload_recipe);
		TextView cancelItem = (TextView) sortPopupView.findViewById(R.id.pop_upload_cancel);
		TextView deleteTopicItem = (TextView) sortPopupView.findViewById(R.id.pop_upload_expand);

		TextView hotSortItem = (TextView) sortPopupView.findViewById(R.id.pop_upload_btn001);
		TextView ascSortItem = (TextView) sortPopupView.findViewById(R.id.pop_upload_btn002);
		TextView descSortItem = (TextView) sortPopupView.findViewById(R.id.pop_upload_new_btn);
		hotSortItem.setText("热度查看评论");
		ascSortItem.setText("正序查看评论");
		descSortItem.setText("倒序查看评论");

		sortPopup = new PopupWindow(sortPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		sortPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		sortPopup.setAnimationStyle(R.style.AnimationPop);
		sortPopup.showAtLocation(getContentRoot(), Gravity.BOTTOM, 0, 0);
		sortPopup.setFocusable(true);
		sortPopup.setOutsideTouchable(true);
		sortPopup.setTouchable(true);

		// Under the author filter none of the sort items is highlighted; otherwise the active
		// order is shown in the accent color.
		boolean byAuthor = commentFilter.equals("1");
		maskView.setVisibility(View.VISIBLE);
		sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});

		// Every optional item is hidden first, so only the mode chosen below shows items: -101 or
		// a row position means delete, -1 with a comment means reply, and a null comment means the
		// topic menu.
		manageItem.setVisibility(View.GONE);
		deleteTopicItem.setVisibility(View.GONE);
		ascSortItem.setVisibility(View.GONE);
		hotSortItem.setVisibility(View.GONE);
		descSortItem.setVisibility(View.GONE);

		if (position == -101 || position >= 0) {
			primaryItem.setText("删除");
		} else {
			if (comment != null) // 对他人评论进行回复
			{
				primaryItem.setText("回复");
			} else {
				if (isManager()) {
					// 管理员显示管理入口
					manageItem.setVisibility(View.VISIBLE);
					manageItem.setText("管理…");
				}

				primaryItem.setText("回话题首页");
				primaryItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("to_home_pai", true);
						startActivity(intent);
						PaiDetailsActivity.this.finish();
					}
				});

				ascSortItem.setVisibility(View.VISIBLE);
				hotSortItem.setVisibility(View.VISIBLE);
				descSortItem.setVisibility(View.VISIBLE);
				if (byAuthor) {
					hotSortItem.setTextColor(0xFF111111);
					descSortItem.setTextColor(0xFF111111);
					ascSortItem.setTextColor(0xFF111111);
				} else {
					ascSortItem.setTextColor(sortOrder.equals("asc") ? 0xFFFF6767 : 0xFF111111);
					descSortItem.setTextColor(sortOrder.equals("desc") ? 0xFFFF6767 : 0xFF111111);
					hotSortItem.setTextColor(sortOrder.equals("hot") ? 0xFFFF6767 : 0xFF111111);
				}

				ascSortItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissSortPopup();
						sortComments("asc");
					}
				});

				descSortItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissSortPopup();
						sortComments("desc");
					}
				});

				hotSortItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissSortPopup();
						sortComments("hot");
					}
				});

				// The topic menu also offers to delete the topic, but only to its logged-in
				// author.
				if (UserSession.isLogin() && UserSession.getUid().equals(paiInfo.uid)) {
					deleteTopicItem.setVisibility(View.VISIBLE);
					deleteTopicItem.setText("删除本话题");
				}
			}
		}

		// Set after the branch above, so this listener replaces the one set in the topic-menu
		// branch and decides the primary action for every mode.
		primaryItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissSortPopup();

				if (position == -101 || position >= 0) {
					deleteComment(UserSession.getUid(), comment.cid, position);
				} else {
					if (comment != null) {
						openCommentEditor(comment);
					} else {
						Intent intent = new Intent(activity, MainActivity.class);
						intent.putExtra("to_home_pai", true);
						startActivity(intent);
						PaiDetailsActivity.this.finish();
					}
				}
			}
		});

		manageItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissSortPopup();

				if (isManager()) {
					dismissSortPopup();
					showManagePopup();
					return;
				}
			}
		});

		deleteTopicItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissSortPopup();
				// Topic deletion only goes ahead from the topic-menu mode, where there is no
				// comment and the position is negative.
				if (position < 0 && comment == null) {
					UserResourcesActivity.confirmDeleteTopic(PaiDetailsActivity.this, paiId, new UserResourcesActivity.ActionCallback() {

						@Override
						public void onSuccess() {
							UiUtils.showToast(MSCApp.instance, "删除成功");
							Intent intent = new Intent();
							intent.putExtra("is_delete_successed", true);
							setResult(Activity.RESULT_OK, intent);
							PaiDetailsActivity.this.finish();
						}

						@Override
						public void onFailure() {
							UiUtils.showToast(MSCApp.instance, "操作失败");
						}
					});
				}
			}
		});

		cancelItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissSortPopup();
			}
		});
	}

	private void sortComments(final String sort) {

		// Any sort change hides the hot-comment block for good.
		if (!hotCommentsHidden) {
			hotCommentsHidden = true;
			hotCommentLayout.setVisibility(View.GONE);
			hotCommentTitleLayout.setVisibility(View.GONE);
		}

		// Under the author filter a sort choice turns the filter off and always reloads, even for
		// the current order. Without the filter, the current order is ignored, and with fewer than
		// two comments the order is only stored, with no reload or button update.
		if (commentFilter.equals("1")) {
			commentFilter = "0";
			sortOrder = sort;
			authorSortButton.setSelected(false);
		} else {
			if (sortOrder.equals(sort)) {
				return;
			}
			sortOrder = sort;

			if (commentList == null || commentList.size() < 2) {
				return;
			}

		}

		// For example, switching from "asc" to "desc" with ten comments highlights descending,
		// shows the loading footer, marks a scroll as pending and reloads page 1.
		hotSortButton.setSelected(sortOrder.equals("hot"));
		ascSortButton.setSelected(sortOrder.equals("asc"));
		descSortButton.setSelected(sortOrder.equals("desc"));

		listView.showLoadingFooter();

		scrollToCommentsPending = true;

		onRefresh(1, 20);

	}

	private void openCommentEditor(CommentListItemBean comment) {
		if (paiInfo == null) {
			return;
		}

		Intent intent = new Intent(this, PaiCommentActivity.class);
		Bundle bundle = new Bundle();
		// The reply target is added only when replying; the post is always sent, and the editor's
		// result returns through request code 10001.
		if (comment != null) {
			bundle.putSerializable("_comment_item", comment);
		}
		bundle.putSerializable("_pai_info", paiInfo);
		intent.putExtras(bundle);
		startActivityForResult(intent, 10001);
	}

	private void dismissSortPopup() {
		if (sortPopup != null) {
			if (sortPopup.isShowing()) {
				sortPopup.dismiss();
			}
			// The reference is cleared even when the window was already closed, so the next show
			// builds a new window.
			sortPopup = null;
		}
	}

	private boolean isManager() {
		// The uid is parsed with a default of 21, so a non-numeric uid fails the "below 21" test;
		// apart from ids below 21, only one fixed uid qualifies, and logged-out users never do.
		return UserSession.isLogin() && (StringUtils.toInt(UserSession.getUid(), 21) < 21 || StringUtils.toInt(UserSession.getUid(), 21) == 8341388);
	}

	private void showManagePopup() {
		if (paiInfo == null) {
			return;
		}

		// The manage layout and its item views are created once and kept in fields; later calls
		// only rebuild the window and refresh the labels.
		if (managePopupView == null) {
			managePopupView = getLayoutInflater().inflate(R.layout.lay_pop_upload, null);
			managePaiItem = (TextView) managePopupView.findViewById(R.id.pop_upload_pai);
			manageRecipeItem = (TextView) managePopupView.findViewById(R.id.pop_upload_recipe);
			manageDeleteItem = (TextView) managePopupView.findViewById(R.id.pop_upload_expand);

			manageDeleteItem.setVisibility(View.VISIBLE);
			manageDeleteItem.setTextColor(0xFFFF6767);
			manageCancelItem = (TextView) managePopupView.findViewById(R.id.pop_upload_cancel);
		}

		dismissManagePopup();

		managePopup = new PopupWindow(managePopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		managePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
		managePopup.setAnimationStyle(R.style.AnimationPop);
		managePopup.showAtLocation(getContentRoot(), Gravity.BOTTOM, 0, 0);
		managePopup.setFocusable(true);
		managePopup.setOutsideTouchable(true);
		managePopup.setTouchable(true);
		maskView.setVisibility(View.VISIBLE);
		managePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				maskView.setVisibility(View.GONE);
			}
		});

		// Labels follow the local state: digest "2" offers to cancel the digest, and state "-2"
		// offers to lift the shield.
		managePaiItem.setText(StringUtils.isEmpty(paiInfo.digest) || !paiInfo.digest.equals("2") ? "设置精华" : "取消精华");
		manageRecipeItem.setText(StringUtils.isEmpty(paiInfo.state) || !paiInfo.state.equals("-2") ? "屏蔽话题" : "取消屏蔽");
		manageDeleteItem.setText("删除本话题");

		managePaiItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissManagePopup();
				toggleDigest();
			}
		});

		manageRecipeItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissManagePopup();
				toggleShield();
			}
		});

		manageDeleteItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissManagePopup();
				deletePaiRequest();
			}
		});

		manageCancelItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissManagePopup();
			}
		});
	}

	private void dismissManagePopup() {
		if (managePopup != null) {
			if (managePopup.isShowing()) {
				managePopup.dismiss();
			}
			managePopup = null;
		}
	}

	private void toggleShield() {

		showLoading(STATE_LOADING);
		// Sends "2" when the post is currently shielded ("-2") and "-2" otherwise; on success the
		// local state flips by the same test, with no rebind.
		String opt = !StringUtils.isEmpty(paiInfo.state) && paiInfo.state.equals("-2") ? "2" : "-2";
		ApiClient.setPaiShield(activity, paiId, opt, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				hideLoading();
				if (!StringUtils.isEmpty(paiInfo.state) && paiInfo.state.equals("-2")) {
					UiUtils.showToast(activity, "已取消屏蔽");
					paiInfo.state = "2";
				} else {
					UiUtils.showToast(activity, "已屏蔽");
					paiInfo.state = "-2";
				}
			}

			@Override
			public void onFailure(int errorCode) {
				hideLoading();
				UiUtils.showToast(activity, "操作失败，请重试！");
			}
		});
	}

	private void toggleDigest() {

		showLoading(STATE_LOADING);

		// Digest "2" means the post already has it, so the cancel request is sent; either success
		// rebinds so the "精・" prefix appears or disappears.
		if (!StringUtils.isEmpty(paiInfo.digest) && paiInfo.digest.equals("2")) {
			ApiClient.cancelPaiDigest(activity, paiId, new ResultCallback() {
				@Override
				public void onSuccess(Object object) {
					hideLoading();
					paiInfo.digest = "0";
					UiUtils.showToast(activity, "已取消！");
					bindDetail();
				}

				@Override
				public void onFailure(int errorCode) {
					hideLoading();
					UiUtils.showToast(activity, "取消失败，请重试！");
				}
			});
		} else {
			ApiClient.setPaiDigest(activity, paiId, new ResultCallback() {
				@Override
				public void onSuccess(Object object) {
					hideLoading();
					paiInfo.digest = "2";
					UiUtils.showToast(activity, "设置成功！");
					bindDetail();
				}

				@Override
				public void onFailure(int errorCode) {
					hideLoading();
					UiUtils.showToast(activity, "设置失败，请重试！");
				}
			});
		}
	}

	private void deletePaiRequest() {

		showLoading(STATE_LOADING);
		// On success the screen closes without setting a result.
		ApiClient.deletePai(activity, paiId, new ResultCallback() {
			@Override
			public void onSuccess(Object object) {
				hideLoading();
				dismissManagePopup();
				UiUtils.showToast(activity, "已删除");
				finish();
			}

			@Override
			public void onFailure(int errorCode) {
				hideLoading();
				UiUtils.showToast(activity, "删除失败，请重试！");
			}
		});
	}

	private void parseIntent() {

		Intent intent = getIntent();
		// The extra is read first; a VIEW link with data then replaces it with the link's "id"
		// parameter, and a link without one opens the main screen and closes this one.
		if (intent == null) {
			finish();
			return;
		}

		paiId = intent.getStringExtra("pai_id");

		String action = intent.getAction();

		if (StringUtils.isEmpty(action)) {
			return;
		}
		if (!Intent.ACTION_VIEW.equals(action)) {
			return;
		}

		Uri uri = intent.getData();
		if (uri == null) {
			return;
		}

		String id = uri.getQueryParameter("id");
		if (StringUtils.isEmpty(id)) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}

		// A link launch records its source and sets launchedFromLink before the id is taken.
		MSCApp.instance.recordLaunchSource(1, PaiDetailsActivity.class.getSimpleName());
		launchedFromLink = true;

		paiId = id;

	}

	/**
	 * Filled by JsonUtils.fromJson in loadEvent: psubject is the text shown on the entry, pid
	 * opens the native event screen and appurl, when present, opens a web page instead.
	 */
	class EventPaiDetailInfo implements Serializable {
		public String pid;
		public String cid;
		public String psubject;
		public String csubject;
		public String appurl;
	}

}
