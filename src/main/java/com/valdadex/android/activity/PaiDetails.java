/*
 * Shows one note's detail page inside a vertically pageable scroll view, and lets the user swipe
 * to the author's previous or next note. onCreate seeds paiList with the id from the intent and
 * calls initViews. initViews binds the views once, creates a new PaiDetailFragment and starts
 * loadPaiInfo; on success, bindPaiData fills the banner and fetches the neighbour id lists,
 * comments, counts and ads. Paging runs resetState, moves paiIndex and calls initViews again, so
 * paiId is the key that network callbacks compare against to drop responses for a note no longer
 * shown. eventHandler runs follow-up work on the main thread, and finish reports a delete, a
 * shield or count changes back to the caller.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.ColorUtils;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.adapter.CommentAdapter;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.db.CommentDraftDB;
import com.valdadex.android.db.UserLocalCache;
import com.valdadex.android.fragment.PaiDetailFragment;
import com.valdadex.android.modle.AboutuserData;
import com.valdadex.android.modle.CommentListModle;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.PaiDetailModle;
import com.valdadex.android.modle.PaiDetailOtherNumbers;
import com.valdadex.android.modle.PaiListModle;
import com.valdadex.android.modle.TimeLineModule;
import com.valdadex.android.util.ActionCallback;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.OptionPopupWindow;
import com.valdadex.android.util.PaiReportDialog;
import com.valdadex.android.util.RecipeFavoriteHelper;
import com.valdadex.android.util.ShareDialog;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.TapOnlyTouchUtil;
import com.valdadex.android.view.CloudEditText;
import com.valdadex.android.view.CloudTextView;
import com.valdadex.android.view.NestedScrollPageEx;
import com.valdadex.android.view.UserAvatarView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * One activity instance serves every note the user pages through: resetState clears the per-note
 * fields before each switch, while the views, paiList and ad data persist.
 */
public class PaiDetails extends MscBaseActivity {
	private String paiId;
	private PaiDetailModle paiDetail;
	private PaiDetailFragment paiDetailFragment;
	private View floatingBarLay, collectionLay, zanLay;
	private TextView collectionNumber, zanNumber, commentNumber;
	private CloudTextView floatingText;
	private NestedScrollPageEx scrollPage;
	private TextView bannerTitle, bannerFavUser;
	private View bannerFrame;
	private UserAvatarView bannerAvatar;
	private TextView shareText, allCommentTitle, sortText;
	private ShareDialog shareHelper;
	private ImageView bannerBack, bannerSearch, bannerMenu, adImage;
	private View loadMoreLay;
	private LinearLayout scrollChild;
	private RecyclerView allCommentRecycler;

	// 可上下切换的笔记列表，paiIndex为当前笔记的位置
	private List<PaiListModle> paiList;
	private List<TimeLineModule> adList;
	/**
	 * Author uid and post time of the bound note; the neighbour id requests use them as the query
	 * anchor, so they must be set before those requests run.
	 */
	private String paiUid, paiPostTime;
	/**
	 * adIndex cycles through adList. commentOffset is the screen Y that comment scrolling aligns
	 * its target to. scrollRange and scrollRangeEnd bound the top-bar icon fade and stay 0 when
	 * the note has no picture.
	 */
	private int paiIndex, adIndex, commentOffset, adWidth, adHeight, scrollRange, scrollRangeEnd;
	/**
	 * isDarkIcons is true while the white banner icon set is showing; the gray set replaces it on
	 * pages without a picture, on the empty page, or once the banner fades in over a picture.
	 */
	private boolean hasNextPai, hasPrevPai, isDarkIcons, hasPicBanner, commentsLoading, hasMoreComments, floatingBarShown;

	private int commentPage;
	private String commentSort;
	private CommentAdapter commentAdapter;
	private HashMap<String, Object> requestParams;

	/**
	 * Package-private, so code outside this class can set it, and finish reports it ahead of every
	 * other outcome.
	 */
	boolean paiDeleted;
	private boolean paiShielded, collectPending, followPending;
	/**
	 * The two deltas count changes made on this page and are returned in finish. bannerAlpha and
	 * topBarAlpha of -1 mean no value yet, which forces the next update to apply.
	 */
	private int commentCountDelta, bannerAlpha, topBarAlpha, zanCountDelta, commentScrollThreshold, bottomPadding;

	/**
	 * Defaults start at comment page 1 in ascending order, which matches the 全部评论 title, with no
	 * known neighbours until the id lists arrive.
	 */
	public PaiDetails() {
		paiList = new ArrayList<>();
		adList = new ArrayList<>();
		adIndex = 0;
		paiIndex = 0;
		hasNextPai = false;
		hasPrevPai = false;
		isDarkIcons = true;
		bannerAlpha = -1;
		topBarAlpha = -1;
		hasPicBanner = false;

		commentsLoading = false;
		hasMoreComments = false;
		requestParams = new HashMap<>();
		commentPage = 1;
		commentSort = "asc";

		followPending = false;
		paiDeleted = false;
		paiShielded = false;
		commentCountDelta = 0;
		zanCountDelta = 0;
		collectPending = false;
		floatingBarShown = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidetails2);
		// Registered before any request so that upload-state events can reach the comment adapter;
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		paiId = getIntent().getStringExtra("id");
		// The list holds this entry before any neighbour ids load, so paiIndex 0 is valid from the
		// start.
		PaiListModle first = new PaiListModle();
		first.id = paiId;
		paiList.add(first);
		// false marks the first entry: views are looked up once here, and the neighbour lists are
		// requested after the note loads.
		initViews(false, null);
	}

	@Override
	protected boolean useImmersive() {
		return false;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(EventMessage e) {
		if (e == null) return;
		// A login event drops the cached share dialog, so showShareMenu rebuilds it and can offer
		// the owner-only delete item.
		if (e.isLoginEvent()) {
			shareHelper = null;
			return;
		}
		// Type 10019 events are passed on only once the adapter exists, which is after the first
		// comment page has arrived.
		if (e.getType() == 10019 && commentAdapter != null) {
			commentAdapter.updateUploadState(e);
		}
	}

	@Override
	public void finish() {
		Intent i = new Intent(); // 回传删除、屏蔽或计数变化
		// Only one outcome is reported: delete wins over shield, and counts are sent only if one
		// of them changed. The result code is RESULT_OK even when no extras are added.
		if (paiDeleted) {
			i.putExtra("delete", true);
			i.putExtra("id", paiId);
		} else if (paiShielded) {
			i.putExtra("shield", true);
			i.putExtra("id", paiId);
		} else if (commentCountDelta != 0 || zanCountDelta != 0) {
			i.putExtra("count", commentCountDelta);
			i.putExtra("zan_count", zanCountDelta);
			i.putExtra("id", paiId);
		}
		setResult(RESULT_OK, i);
		super.finish();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.activity_paidetails2_bottom_floating_text:
		case R.id.activity_paidetails2_bottom_floating_img:
			// Opening the comment editor needs paiDetail to be loaded, because its uid is passed
			// along.
			if (!UserSession.isLoggedIn()) {
				LoginActivityWithVerificationCode.startIfAllowed(activity);
				return;
			}
			// 进入评论编辑，点图片时为true
			CommentActivity.start(activity, "paiid", paiId, paiDetail.uid, "", "", "", "", "", view.getId() == R.id.activity_paidetails2_bottom_floating_img);
			break;
		case R.id.activity_paidetails2_bottom_collection_lay: {
			// collectPending blocks repeated taps until the add or remove request reports success,
			// failure or cancel.
			if (collectPending) return;
			collectPending = true;
			ActionCallback cb = new ActionCallback() {
				@Override
				public boolean onSuccess(String id) {
					// A success callback for another note returns early and leaves collectPending
					// set; resetState clears the flag on the next switch.
					if (!paiId.equals(id)) return false;
					commentCountDelta--;
					eventHandler.sendEmptyMessage(3);
					collectionLay.setSelected(false);
					collectPending = false;
					return false;
				}

				@Override
				public boolean onFailed() {
					collectPending = false;
					return super.onFailed();
				}

				@Override
				public boolean onCanceled() {
					collectPending = false;
					return super.onCanceled();
				}
			};
			// The selected state decides the direction: a selected button removes the favourite
			// through cb, and an unselected one adds it through the inline callback.
			if (collectionLay.isSelected()) {
				RecipeFavoriteHelper.removePaiFav(activity, paiId, cb);
				break;
			}
			RecipeFavoriteHelper.addPaiFav(activity, paiId, new ActionCallback() {
				@Override
				public boolean onSuccess(String id) {
					if (!paiId.equals(id)) return false;
					commentCountDelta++;
					eventHandler.sendEmptyMessage(3);
					collectionLay.setSelected(true);
					collectPending = false;
					return false;
				}

				@Override
				public boolean onFailed() {
					collectPending = false;
					return super.onFailed();
				}

				@Override
				public boolean onCanceled() {
					collectPending = false;
					return super.onCanceled();
				}
			});

			break;
		}
		case R.id.activity_paidetails2_bottom_comment_lay:
			// 滚动到评论区
			if (commentOffset < 10) commentOffset = MscTools.dpToPx(activity, 44) + getStatusBarHeight();
			int[] src = new int[2];
			allCommentTitle.getLocationOnScreen(src);
			// getLocationOnScreen gives the title's current screen Y, so scrolling by its
			// difference from commentOffset places the title just below that offset.
			scrollPage.scrollBy(0, src[1] - commentOffset);
			// 到了评论栏就提前把悬浮栏显示好
			floatingBarShown = true;
			floatingBarLay.setVisibility(View.VISIBLE);
			scrollChild.setPadding(0, 0, 0, bottomPadding);
			break;
		case R.id.activity_paidetails2_bottom_share_lay:
			showShareMenu(false);
			break;
		case R.id.activity_paidetails2_bottom_zan_lay:
			// Likes go one way only: a selected like button ignores taps, and no unlike request is
			// made here.
			if (zanLay.isSelected()) return;
			RecipeFavoriteHelper.likePai(activity, paiId, new ActionCallback() {
				@Override
				public boolean onSuccess(String id) {
					if (!paiId.equals(id)) return false;
					zanCountDelta++;
					zanLay.setSelected(true);
					eventHandler.sendEmptyMessage(3);
					return super.onComplete();
				}
			});
			break;
		default:
			break;
		}
	}

	// 根据paiId加载笔记信息
	private void loadPaiInfo(boolean isNewPai, String direction) {
		// The loading view covers the page until hideDefView runs in onSuccess, or until the empty
		// or reload view replaces it on failure.
		showDefView(BaseDefView.PaiDetail); // 显示加载中的默认页面
		requestParams.clear();
		requestParams.put("id", paiId);
		// direction is null on first entry and prev or next when paging.
		if (!StringUtils.isEmpty(direction)) requestParams.put("zShowFrom", direction); // 通知服务器这次切换是上一篇或下一篇
		MscHttp.postMap(activity, "pai_getPaiInfo", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String failureMessage, int failureCode) {
				// Code -1 shows the empty page with no retry; any other failure offers a reload
				// that repeats this call with the same arguments.
				if (failureCode == -1) {
					showEmpty();
					return;
				}
				showReload(v -> loadPaiInfo(isNewPai, direction));
			}

			@Override
			public void onSuccess(String response) {
				paiDetail = JSON.parseObject(response, PaiDetailModle.class);
				if (paiDetail == null) {
					onFailure("请求失败", 0);
				} else if ((paiDetail.state != null && paiDetail.state.equals("-9")) || (paiDetail.classify != null && paiDetail.classify.equals("99") && !paiDetail.uid.equals(UserSession.getUid()))) {
					onFailure("", -1); // 状态为-9，或分类为99且不是自己的笔记：显示空页面
				} else {
					// fix runs before the history entry is saved and before bindPaiData reads the
					// model.
					paiDetail.fix();
					HistoryActivity.savePaiHistory(paiDetail); // 历史记录
					hideDefView(); // 加载成功：关闭加载页面
					bindPaiData(isNewPai);
				}
			}
		});
	}

	// 更新赞、收藏、评论的数量
	private void updateCounts(PaiDetailOtherNumbers update) {
		// formatCount appends a dot and the number only when the number is positive, so zero
		// counts show just the label.
		zanNumber.setText("赞" + formatCount(update.likenum));
		collectionNumber.setText("收藏" + formatCount(update.favnum));
		commentNumber.setText("评论" + formatCount(update.commentnum));
	}

	@Override
	protected void showEmpty(boolean isBackCountEnabled) {
		super.showEmpty(isBackCountEnabled);
		if (isDarkIcons) {
			// 切换为灰色图标
			isDarkIcons = false;
			bannerBack.setImageResource(R.drawable.back_icon_mini_gray);
			bannerSearch.setImageResource(R.drawable.banner_search_icon_gray);
			bannerMenu.setImageResource(R.drawable.banner_menu_black);
		}
	}

	// 滚动到评论：isAutoCalcHeight为true则按评论标题位置计算，false则把t作为目标Y
	private void scrollToComments(boolean isAutoCalcHeight, int t) {
		// This uses the same lazily set offset as the bottom comment tap, so both paths share
		// commentOffset.
		if (commentOffset < 10) commentOffset = MscTools.dpToPx(activity, 44) + getStatusBarHeight();
		int dis;
		if (isAutoCalcHeight) {
			int[] src = new int[2];
			allCommentTitle.getLocationOnScreen(src);
			// Auto mode aligns the comment title; the other mode aligns a clicked comment whose
			// screen Y arrives as t.
			dis = src[1] - commentOffset;
		} else {
			dis = t - commentOffset;
		}
		// A zero distance skips the scroll call.
		if (dis != 0) scrollPage.scrollBy(0, dis);
	}

	private void loadComments(String pid, final int page) {
		// commentsLoading stops the scroll listener and the sort toggle from starting a second
		// request until this one ends.
		commentsLoading = true;
		// A first page re-enables paging, so the bottom-of-scroll trigger can fire again.
		if (page == 1) hasMoreComments = true;
		requestParams.clear();
		requestParams.put("id", paiId);
		requestParams.put("type", "pai");
		requestParams.put("show", commentSort);
		// The page size of 10 must match the size < 10 check below that ends paging.
		requestParams.put("pagesize", 10);
		requestParams.put("pageindex", page);
		MscHttp.postMap(activity, "comment_getCommentList", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String failureMessage, int failureCode) {
				if (!pid.equals(paiId)) return; // 已切换到其他笔记则忽略
				hideLoading(); // 先隐藏正在加载
				// The scroll listener increments commentPage before calling, so a failed page is
				// undone and retried on the next scroll to the bottom. Example: page 3 fails,
				// commentPage goes back to 2, and the next trigger requests 3 again.
				if (commentPage > 1) commentPage--; // 回退提前加上的页码
				commentsLoading = false;
			}

			@Override
			public void onSuccess(String response) {
				if (!pid.equals(paiId)) return; // 已切换到其他笔记则忽略
				commentsLoading = false;
				hideLoading();// 先隐藏正在加载
				List<CommentListModle> array = JSON.parseArray(response, CommentListModle.class);
				if (array == null) array = new ArrayList<>();
				// The adapter is created here on first success because it needs paiDetail.uid;
				// creating it also installs the paging scroll listener.
				if (commentAdapter == null) initCommentAdapter();
				// Page 1 replaces the list, which a sort change or reload needs; later pages
				// append.
				if (page == 1) commentAdapter.replaceData(array);
				else commentAdapter.addData(array);
				if (array.size() < 10) {
					hideLoadMore(); // 数据不足10条：没有更多了
					hasMoreComments = false;
				}
				scrollPage.updateScrollRange(); // 添加了评论，需要更新
			}
		});
	}

	// 显示加载更多
	private void showLoadMore() {
		loadMoreLay.setVisibility(View.VISIBLE);
	}

	private void hideLoadMore() {
		// hideLoadMore and hideLoading both make the footer INVISIBLE, which keeps its space in
		// the layout.
		loadMoreLay.setVisibility(View.INVISIBLE);
	}

	// 隐藏加载更多
	private void hideLoading() {
		loadMoreLay.setVisibility(View.INVISIBLE);
	}

	// 在评论接口成功获取一次数据后执行
	private void initCommentAdapter() {
		// Runs once per note, because resetState sets commentAdapter back to null.
		commentAdapter = new CommentAdapter(activity, paiDetail.uid);
		allCommentRecycler.setAdapter(commentAdapter);
		commentAdapter.setCommentActionListener(new CommentAdapter.OnCommentActionListener() {
			@Override
			public void onCommentClick(int realIndex, int t) {
				// 滚动到被点的评论并进入回复
				scrollToComments(false, t);
				// realIndex indexes the adapter's items, and the clicked comment's author, cid,
				// message and pic become the reply target.
				CommentListModle m = (CommentListModle) commentAdapter.getItem(realIndex);
				CommentActivity.start(activity, "paiid", paiId, paiDetail.uid, m.authorid, m.author, m.cid, m.message, m.pic, false);
			}

			@Override
			public void onCommentDeleted(int realIndex) {

			}
		});
		// This listener only drives comment paging and is set again each time an adapter is built.
		scrollPage.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
			@Override
			public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				if (!hasMoreComments) return; // 没有更多评论
				if (commentsLoading) return; // 正在请求，避免重复加载
				int contentHeight = v.getChildAt(0).getMeasuredHeight();
				int scrollViewHeight = v.getMeasuredHeight();
				// Loading triggers only when scrollY equals the exact bottom offset, content
				// height minus viewport height. Example: content of 3000 px in an 1800 px view
				// loads the next page at scrollY 1200.
				if (scrollY == contentHeight - scrollViewHeight) { // 滚动到底部加载下一页评论
					showLoadMore();
					commentPage++;
					loadComments(paiId, commentPage);
				}
			}
		});
	}

	private void initCommentList() {
		loadMoreLay = findViewById(R.id.activity_paidetails2_loadmore_parent);
		allCommentRecycler = (RecyclerView) findViewById(R.id.activity_paidetails2_allcomment_recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
		allCommentRecycler.setLayoutManager(layoutManager);
		// With nested scrolling off, the outer scroll page handles all scrolling and the list lays
		// out in full inside it.
		allCommentRecycler.setNestedScrollingEnabled(false);
		allCommentTitle = (TextView) findViewById(R.id.activity_paidetails2_allcomment_title);
		sortText = (TextView) findViewById(R.id.activity_paidetails2_allcomment_sorttext);
		// The title text must be set before updateSortText, because that method reads the title to
		// choose the highlight.
		updateSortText();

		TapOnlyTouchUtil.setTapOnlyTouchListener(sortText);
		sortText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Ignored while a request runs, so two sort changes cannot overlap.
				if (commentsLoading) return;
				if (commentSort.equals("desc")) {
					commentSort = "asc";
					allCommentTitle.setText("全部评论");
				} else {
					commentSort = "desc";
					allCommentTitle.setText("最新评论");
				}
				updateSortText();
				// Switching the order restarts at page 1, and loadComments then replaces the list
				// and re-enables paging.
				commentPage = 1;
				loadComments(paiId, commentPage);
			}
		});
		loadComments(paiId, commentPage); // 数据初始化：第一页
	}

	private void updateSortText() {
		// 高亮当前的排序方式
		int index = 0;
		// Offsets refer to 全部 · 最新, where characters 0 to 1 are 全部 and 5 to 6 are 最新, so the span
		// covers index to index + 2 with an exclusive end.
		if (allCommentTitle.getText().toString().equals("最新评论")) index = 5;
		String sortDescription = "全部 · 最新";
		SpannableString spannable = new SpannableString(sortDescription);
		spannable.setSpan(new ForegroundColorSpan(0xffff8d8d), index, index + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sortText.setText(spannable);
	}

	// 轮换显示下一条广告
	private void showNextAd() {
		if (adImage.getVisibility() != View.VISIBLE) adImage.setVisibility(View.VISIBLE);
		// adIndex wraps after the last ad. Example: with three ads, index 2 goes to 0 and index 0
		// goes to 1.
		if (adIndex >= adList.size() - 1) adIndex = 0; // 到末尾后从头循环
		else adIndex++;
		ImageLoader.displayInActivity(activity, adList.get(adIndex).pic, adImage, adWidth, adHeight);
		TapOnlyTouchUtil.setTapOnlyTouchListener(adImage);
		// The listener reads adIndex when tapped, so it opens the ad shown last.
		adImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				adList.get(adIndex).onItemClick(activity);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) return;
		// Only request code 423 is handled, and an empty returned id is taken as belonging to this
		// note.
		if (requestCode == 423) {
			String pid = data.getStringExtra("id");
			if (!StringUtils.isEmpty(pid) && !paiId.equals(pid)) return; // 不是当前笔记的评论结果则忽略
			boolean success = data.getBooleanExtra("successed", false);
			if (success) {
				// 评论发送成功：恢复提示文字
				floatingText.setText("有爱评论，说点儿好听的～");
				// 把新评论加入列表
				CommentListModle comment = (CommentListModle) data.getSerializableExtra("modle");
				if (comment != null && commentAdapter != null) {
					// Descending order shows the newest comments first, so the new comment goes on
					// top; ascending order appends it at the end.
					if (commentSort.equals("desc")) commentAdapter.addData(0, comment);
					else commentAdapter.addData(comment);
					// Counts are fetched again from the server rather than adjusted locally.
					loadCounts(paiId);
				} else {
					// 重新加载评论列表
					eventHandler.sendEmptyMessage(2);
				}
			} else {
				// 评论未发送：回显草稿
				String draft = data.getStringExtra("msg");
				// An empty draft restores the hint; otherwise the draft is shown with its mentions
				// rendered as image spans.
				if (StringUtils.isEmpty(draft)) floatingText.setText("有爱评论，说点儿好听的～");
				else setContentWithMentions(false, draft, data.getStringExtra("aboutusers"));
			}
		}
	}

	private void showShareMenu(boolean isVertical) {
		if (paiDetail == null) return;
		// The dialog is built once and kept until resetState or a login event clears it, because
		// its items depend on who is logged in.
		if (shareHelper == null) {
			// 初始化相关
			shareHelper = new ShareDialog();
			shareHelper.setMiniProgramPath("pages/pai_info/pai_info?id=" + paiId);
			String[] menuTexts = {"屏蔽此笔记", "举报"};
			int[] menuIcons = {R.drawable.shield_icon, R.drawable.report_icon};

			// The note owner gets a third item, delete, so position 2 in the click handler is
			// reachable only then.
			if (UserSession.isLoggedIn() && UserSession.getUid().equals(paiDetail.uid)) {
				menuTexts = new String[]{"屏蔽", "举报", "删除笔记"};
				menuIcons = new int[]{R.drawable.shield_icon, R.drawable.report_icon, R.drawable.share_delete_icon};
			}

			shareHelper.setItems(menuTexts, menuIcons, pos -> {
				switch (pos) {
				case 0: // 屏蔽
					DialogUtil.showConfirmDialog(activity, "提示", "确定屏蔽此笔记？", "确定", "取消", () -> {
						// The id is stored locally, which also makes the neighbour loaders skip
						// it; finish then reports the shield to the caller.
						SharedPrefs.addToPaiReport(activity, paiId);
						paiShielded = true;
						finish();
					}, null, null);
					break;
				case 1: // 举报
					OptionPopupWindow o = new OptionPopupWindow(PaiDetails.this, PaiReportDialog.reportReasons, position -> {
						// Only positions before the last entry of reportReasons launch a report;
						// the last entry and negative positions do nothing.
						if (position >= 0 && position < PaiReportDialog.reportReasons.length - 1) {
							PaiUpLoadActivity.launchReport(activity, paiId, PaiReportDialog.reportReasons[position]);
						}
					});
					o.showPopup();
					break;
				case 2: // 删除笔记
					confirmDelete();
					break;
				default:
					break;
				}
			});
		}
		// 刷新相关
		String title = StringUtils.isEmpty(paiDetail.title) ? paiDetail.subject : paiDetail.title;
		String content = StringUtils.isEmpty(paiDetail.title) ? null : paiDetail.subject;
		String url = "https://m.recipes.example/pai/" + paiId + "/#hmsr=app&hmpl=msc_android&hmcu=share&hmkw=pai&hmci=" + paiId;
		// The first p800 entry supplies the share picture when the note has one.
		String pic = (paiDetail.p800 == null || paiDetail.p800.isEmpty()) ? null : paiDetail.p800.get(0).get("pic");
		// This runs on every call, so the title, text and picture always follow the note on
		// screen.
		shareHelper.showWithFlags(activity, title, content, pic, url, false, isVertical);
	}

	private void confirmDelete() {
		DialogUtil.showConfirmDialog(activity, "", "确定删除话题？", "删除", "取消", () -> {
			// 用户确定删除：
			requestParams.clear();
			requestParams.put("id", paiId);
			// The delete callback is built with this activity.
			MscHttp.postMap(activity, "pai_delPaiById", requestParams, new PaiDeleteCallback(PaiDetails.this));
		}, null, null);
	}

	private void loadCounts(String pid) {
		// Uses its own map instead of requestParams, so it does not clear the parameters of
		// another request in flight.
		HashMap<String, Object> temp = new HashMap<String, Object>();
		temp.put("id", paiId);
		MscHttp.postMap(activity, "pai_getPaiNumer", temp, new ResponseCallback() {

			@Override
			public void onSuccess(String response) {
				// pid is the note id at call time; a response arriving after a switch, or while
				// resetState has set paiId to null, is dropped.
				if (!pid.equals(paiId)) return;
				PaiDetailOtherNumbers update = JSON.parseObject(response, PaiDetailOtherNumbers.class);
				if (update != null) updateCounts(update);
			}

			@Override
			public void onFailure(String failureMessage, int failureCode) {
			}
		});

	}

	/**
	 * Ads load once per activity: later notes reuse adList and only step to the next ad. Otherwise
	 * the saved copy from an earlier session is tried before the network.
	 */
	private void loadAds() {
		// 已有广告数据则直接轮换展示
		if (adList != null && adList.size() > 0) {
			showNextAd();
			return;
		} else {
			String data = SharedPrefs.getStringFromFile(activity, "com.valdadex.android.activity.PaiDetails", "ad_data");
			if (!StringUtils.isEmpty(data)) {
				List<TimeLineModule> modleList = JSON.parseArray(data, TimeLineModule.class);
				if (modleList != null && !modleList.isEmpty()) {
					adList.clear();
					adList.addAll(modleList);
					// A random start is picked and showNextAd then advances it, so notes open on
					// varying ads.
					adIndex = MscTools.randomInt(0, adList.size());
					showNextAd();
					return;
				}
			}
		}
		// Reached only when neither memory nor the saved copy yields ads; a non-empty response is
		// saved before use so a later launch can skip this request.
		MscHttp.postKeyed(activity, "https://static.recipes.example/app/api/detailPai.json", "adver_getAdFormsList", new ResponseCallback() {
			@Override
			public void onFailure(String failureMessage, int failureCode) {
			}

			@Override
			public void onSuccess(String response) {
				List<TimeLineModule> array = JSON.parseArray(response, TimeLineModule.class);
				if (array == null || array.isEmpty()) return;
				SharedPrefs.putStringToFile(activity, "com.valdadex.android.activity.PaiDetails", "ad_data", response);
				adList.clear();
				adList.addAll(array);
				adIndex = MscTools.randomInt(0, adList.size());
				showNextAd();
			}
		});
	}

	private void bindPaiData(boolean isNewPai) {
		// Both neighbour loaders read these two fields, so they are set first.
		paiUid = paiDetail.uid;
		paiPostTime = paiDetail.posttime;
		// isNewPai is false only on first entry, so the neighbour id lists are fetched once.
		// Paging loads more from goPrevPai, and from here once the last known next note is bound.
		if (!isNewPai) {
			// 首次进入时加载前后的笔记列表
			loadNextPaiIds();
			loadPrevPaiIds();
		} else if (paiIndex == paiList.size() - 1 && hasNextPai) {
			loadNextPaiIds(); // 还有更多笔记时继续加载
		}

		// Without pictures, gray icons are used and hasPicBanner stays false, which turns off the
		// top-bar icon fade.
		if (paiDetail.p800 == null || paiDetail.p800.isEmpty()) {
			// 没有图片时使用灰色图标
			if (isDarkIcons) {
				isDarkIcons = false;
				bannerBack.setImageResource(R.drawable.back_icon_mini_gray);
				bannerSearch.setImageResource(R.drawable.banner_search_icon_gray);
				bannerMenu.setImageResource(R.drawable.banner_menu_black);
			}
		} else hasPicBanner = true;

		// Own notes hide the follow button and label share as share and settings. For other
		// authors the button shows 私信 when already followed, and otherwise follows on tap.
		if (paiDetail.uid.equals(UserSession.getUid())) {
			bannerFavUser.setVisibility(View.GONE);
			shareText.setText("分享 · 设置");
		} else {
			if (UserLocalCache.isUserIsFav(paiDetail.uid)) bannerFavUser.setText("私信");
			bannerFavUser.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bannerFavUser.getText().toString().equals("私信")) PrivatelyListActivity.start(activity, paiDetail.uid, paiDetail.username);
					else toggleFollow();
				}
			});
		}
		bannerTitle.setText(paiDetail.username);
		bannerAvatar.setAvatar(activity, paiDetail.avatar, paiDetail.uid);
		bannerTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterActivity.start(activity, paiDetail.uid);
			}
		});
		bannerAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserCenterActivity.start(activity, paiDetail.uid);
			}
		});
		// The fragment receives the model before the comment list is built.
		paiDetailFragment.bindDetail(paiDetail);
		// Favourite and like states come from the local cache, not from the note response.
		collectionLay.setSelected(UserLocalCache.isPaiFav(paiId));
		zanLay.setSelected(UserLocalCache.isPaiLiked(paiId));
		eventHandler.sendEmptyMessage(3); // 更新计数
		// Each bind builds the comment list again; resetState has already reset paging and sort.
		initCommentList();
		loadAds();

		// Every bound note starts at the top, and the guide dialog appears only on first entry.
		scrollPage.scrollTo(0, 0);
		if (!isNewPai) showGuideDialogOnce();
	}

	// 首次进入时显示一次操作提示
	private void showGuideDialogOnce() {
		// The count is written only when OK is pressed, so the guide keeps appearing until the
		// user confirms it.
		int count = SharedPrefs.getIntFromFile(activity, "pai_detail_once_dialog", "count", 0);
		if (count > 0) return;
		//点开一次后，count设置为1。
		final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.msc_dialog_transparent).create();
		dialog.setCanceledOnTouchOutside(false);
		// setContentView is called after show, when the dialog's window exists.
		dialog.show();
		dialog.setContentView(R.layout.lay_detail_show_once_dialog);
		TextView t1 = (TextView) dialog.findViewById(R.id.lay_detail_show_once_dialog_text01);
		TextView t2 = (TextView) dialog.findViewById(R.id.lay_detail_show_once_dialog_text02);
		t1.setText("上下滑动切换笔记");
		t2.setText("滑动到底部切换下一篇笔记");
		TextView ok = (TextView) dialog.findViewById(R.id.lay_detail_show_once_dialog_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				SharedPrefs.putIntToFile(activity, "pai_detail_once_dialog", "count", 1);
			}
		});
	}

	private void loadPrevPaiIds() {
		requestParams.clear();
		// Requests up to 10 of the author's ids on the prev side of the current note, anchored on
		// uid and post time.
		requestParams.put("uid", paiUid);
		requestParams.put("dateline", paiPostTime);
		requestParams.put("pagesize", 10);
		requestParams.put("show", "prev");
		MscHttp.postMap(activity, "user_getUserPaiIdList", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String failureMessage, int failureCode) {
				hasPrevPai = false;
				scrollPage.setEnableLast(false);
			}

			@Override
			public void onSuccess(String response) {
				List<PaiListModle> array = JSON.parseArray(response, PaiListModle.class);
				if (array == null || array.isEmpty()) {
					hasPrevPai = false;
					scrollPage.setEnableLast(false);
					return;
				}
				// Only a full page of 10 marks that more may exist; goPrevPai asks again when it
				// reaches index 0.
				hasPrevPai = array.size() >= 10;
				scrollPage.setEnableLast(true);
				for (PaiListModle modle : array) {
					if (SharedPrefs.isInPaiReport(activity, modle.id)) continue;
					// Each kept id goes to the front and paiIndex moves with it, so paiIndex still
					// points at the shown note. Example: [A] at index 0 receiving B then C becomes
					// [C, B, A] at index 2.
					paiList.add(0, modle);
					paiIndex++;
				}
			}
		});

	}

	private void loadNextPaiIds() {
		requestParams.clear();
		requestParams.put("uid", paiUid);
		requestParams.put("dateline", paiPostTime);
		requestParams.put("pagesize", 10);
		// Without a show value, the same endpoint is used for the next side.
		MscHttp.postMap(activity, "user_getUserPaiIdList", requestParams, new ResponseCallback() {
			@Override
			public void onFailure(String failureMessage, int failureCode) {
				hasNextPai = false;
				scrollPage.setEnableNext(false);
			}

			@Override
			public void onSuccess(String response) {
				List<PaiListModle> array = JSON.parseArray(response, PaiListModle.class);
				if (array == null || array.isEmpty()) {
					hasNextPai = false;
					scrollPage.setEnableNext(false);
					return;
				}
				hasNextPai = array.size() >= 10;
				scrollPage.setEnableNext(true);
				for (PaiListModle modle : array) {
					// Reported ids are skipped, and kept ids are appended, which leaves paiIndex
					// unchanged.
					if (SharedPrefs.isInPaiReport(activity, modle.id)) continue;
					paiList.add(modle);
				}
			}
		});

	}

	private void goPrevPai() {
		// paiId changes before initViews, so loadPaiInfo and every callback id check use the new
		// note.
		paiId = paiList.get(--paiIndex).id;
		initViews(true, "prev");
		// 切到上一篇后总能再切回下一篇
		scrollPage.setEnableNext(true);
		// At the first entry, paging back is turned off until loadPrevPaiIds adds older ids.
		if (paiIndex == 0) {
			scrollPage.setEnableLast(false);
			// 还有更早的笔记时继续加载
			if (hasPrevPai) loadPrevPaiIds();
		}
	}

	private void goNextPai() {
		paiId = paiList.get(++paiIndex).id;
		initViews(true, "next");
		// 切到下一篇后总能再切回上一篇
		scrollPage.setEnableLast(true);
		// At the last known entry, paging forward is turned off; bindPaiData asks for more ids
		// once this note loads and hasNextPai is true.
		if (paiIndex == paiList.size() - 1) {
			scrollPage.setEnableNext(false);
		}
	}

	private void initViews(final boolean isNewPai, final String direction) {
		if (!isNewPai) { // 首次进入时初始化控件
			View statusBar = findViewById(R.id.activity_paidetails2_banner_statusbar);
			statusBar.getLayoutParams().height = getStatusBarHeight(); // 状态栏占位高度
			statusBar.requestLayout();
			// The ad box spans the screen width minus 32dp with a 64 to 15 ratio. Example: 1080 px
			// at density 3 gives 984 wide and 984 * 15 / 64 = 230 high after integer division.
			adWidth = screenWidth - MscTools.dpToPx(activity, 32);
			adHeight = adWidth * 15 / 64;
			adImage = (ImageView) findViewById(R.id.activity_paidetails2_adimageview);
			adImage.getLayoutParams().height = adHeight;
			adImage.requestLayout();

			shareText = (TextView) findViewById(R.id.activity_paidetails2_bottom_share_text);

			bannerFrame = findViewById(R.id.activity_paidetails2_banner_frame);
			bannerTitle = (TextView) findViewById(R.id.activity_paidetails2_banner_title);
			bannerTitle.setMaxWidth(screenWidth - MscTools.dpToPx(activity, 220));
			bannerAvatar = (UserAvatarView) findViewById(R.id.activity_paidetails2_banner_avatar);
			bannerFavUser = (TextView) findViewById(R.id.activity_paidetails2_banner_favuser);
			bannerBack = (ImageView) findViewById(R.id.activity_paidetails2_banner_back);
			bannerBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			bannerSearch = (ImageView) findViewById(R.id.activity_paidetails2_banner_search);
			bannerSearch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SearchActivity.startAtTab(activity, 2);
				}
			});
			bannerMenu = (ImageView) findViewById(R.id.activity_paidetails2_banner_menu);
			bannerMenu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showShareMenu(true);
				}
			});
			setBackLongClick(findViewById(R.id.activity_paidetails2_banner_back));

			collectionLay = findViewById(R.id.activity_paidetails2_bottom_collection_lay);
			zanLay = findViewById(R.id.activity_paidetails2_bottom_zan_lay);
			zanNumber = (TextView) findViewById(R.id.activity_paidetails2_bottom_zan_number);
			collectionNumber = (TextView) findViewById(R.id.activity_paidetails2_bottom_collection_number);
			commentNumber = (TextView) findViewById(R.id.activity_paidetails2_bottom_comment_number);

			floatingBarLay = findViewById(R.id.activity_paidetails2_bottom_floating_lay);
			floatingText = (CloudTextView) findViewById(R.id.activity_paidetails2_bottom_floating_text);
			TapOnlyTouchUtil.setTapOnlyTouchListener(floatingText);
			floatingText.setOnClickListener(this);
			// 50dp becomes the scroll child's bottom padding while the floating bar shows, so the
			// bar does not cover the last comments.
			bottomPadding = MscTools.dpToPx(activity, 50);
			scrollChild = (LinearLayout) findViewById(R.id.activity_paidetails2_scrollview_child);
			findViewById(R.id.activity_paidetails2_scrollview_child02).setMinimumHeight(screenHeight - bottomPadding); // 底部悬浮栏高度是50dp

			scrollPage = (NestedScrollPageEx) findViewById(R.id.activity_paidetails2_scrollview);
		}
		// Reset mode applies alpha 0 and restores the white icons, so each note starts with a
		// transparent banner.
		updateBannerAlpha(0, true);
		updateTopBarAlpha(true);

		// A new fragment is created for each note; resetState has removed the previous one before
		// a switch reaches here.
		paiDetailFragment = new PaiDetailFragment();
		scrollPage.setup(findViewById(R.id.activity_paidetails2_header_include), findViewById(R.id.activity_paidetails2_footer_include),
				getStatusBarHeight(), new NestedScrollPageEx.OnPageScrollListener() {
					@Override
					public void onAlphaChanged(int alpha) {
						updateBannerAlpha(alpha, false);
					}

					@Override
					public void onPrevPage() {
						// The page slides down one screen height in 200 ms, and the switch happens
						// when the slide ends, so the old content stays visible during the slide.
						TranslateAnimation ta = new TranslateAnimation(0, 0, 0, screenHeight);
						ta.setDuration(200);
						ta.setFillAfter(false);
						ta.setFillBefore(true);
						ta.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								resetState(); // 重置页面后切到上一篇
								goPrevPai();
							}
						});
						scrollPage.startAnimation(ta);
					}

					@Override
					public void onPageScrolled(int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
						// 滚动时更新顶栏图标透明度
						updateTopBarAlpha(false);
						// The floating comment bar shows once scrollY reaches
						// commentScrollThreshold and hides below it; floatingBarShown limits each
						// change to one call.
						if (scrollY >= commentScrollThreshold && !floatingBarShown) {
							// 评论栏浮窗打开
							floatingBarShown = true;
							floatingBarLay.setVisibility(View.VISIBLE);
							scrollChild.setPadding(0, 0, 0, bottomPadding);
						} else if (scrollY < commentScrollThreshold && floatingBarShown) {
							// 评论栏浮窗关闭
							floatingBarShown = false;
							floatingBarLay.setVisibility(View.GONE);
							scrollChild.setPadding(0, 0, 0, 0);
						}
					}

					@Override
					public void onNextPage() {
						TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -screenHeight);
						ta.setDuration(200);
						ta.setFillAfter(false);
						ta.setFillBefore(true);
						ta.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								resetState(); // 重置页面后切到下一篇
								goNextPai();
							}
						});
						scrollPage.startAnimation(ta);

					}
				});
		// Fragment events: type 0 comes with layout data, types 1 and 2 enable and disable page
		// scrolling, and type 3 shields the note and closes the page.
		paiDetailFragment.setListener((type, extra) -> {
			if (type == 0) {
				if (extra != null) {
					Object range = extra.get("range");
					if (range != null && range instanceof int[]) {
						int[] imgRange = (int[]) range;
						if (imgRange != null && imgRange.length == 3) {
							// 根据图片位置计算顶栏图标的渐变范围
							if (imgRange[2] > 0) {
								// The fade starts where the picture's bottom edge meets the 64dp
								// bar under the status bar and ends 30dp later. Example: an edge
								// at 1200 px, 64dp = 192 and a 72 px status bar give 936 to 1026.
								scrollRange = imgRange[2] - MscTools.dpToPx(activity, 64) - getStatusBarHeight();
								scrollRangeEnd = scrollRange + MscTools.dpToPx(activity, 30);
								updateTopBarAlpha(false);
							} else { // 无图片：不需要渐变范围
								scrollRange = 0;
								scrollRangeEnd = 0;
							}
							scrollPage.setAlphaRange(imgRange[0], imgRange[1]);
						}
					}
				}
				// The 200 ms delay lets the layout settle before message 1 measures the comment
				// title.
				eventHandler.sendEmptyMessageDelayed(1, 200);
			} else if (type == 1) {
				scrollPage.setEnable(true);
			} else if (type == 2) {
				scrollPage.setEnable(false);
			} else if (type == 3) {
				paiShielded = true;
				finish();
			}
		});

		getSupportFragmentManager().beginTransaction().add(R.id.activity_paidetails2_fragmentview, paiDetailFragment).commit();
		loadPaiInfo(isNewPai, direction);
		loadDraft();
	}

	private void updateBannerAlpha(int scrollAlpha, boolean isReset) {
		// An unchanged alpha skips the work; reset mode always applies.
		if (!isReset && bannerAlpha == scrollAlpha) return; // 透明度未变化
		bannerAlpha = scrollAlpha;
		bannerFrame.setBackgroundColor(ColorUtils.setAlphaComponent(0xfffafafa, bannerAlpha));
		// Alpha from 0 to 255 maps to view alpha by dividing by 255. Example: 128 gives about 0.5.
		bannerTitle.setAlpha(bannerAlpha == 0 ? 0 : (float) bannerAlpha / 255);
		bannerFavUser.setAlpha(bannerAlpha == 0 ? 0 : (float) bannerAlpha / 255);
		bannerAvatar.setAlpha(bannerAlpha == 0 ? 0 : (float) bannerAlpha / 255);

		// 有大图时，图标切换为灰色并随顶栏一起渐显
		if (!isReset && hasPicBanner) {
			// Reached only on picture pages outside reset: the icons turn gray once and then fade
			// in with the banner.
			if (isDarkIcons) {
				isDarkIcons = false;
				bannerBack.setImageResource(R.drawable.back_icon_mini_gray);
				bannerSearch.setImageResource(R.drawable.banner_search_icon_gray);
				bannerMenu.setImageResource(R.drawable.banner_menu_black);
			}
			bannerBack.setAlpha(bannerAlpha == 0 ? 0 : (float) bannerAlpha / 255);
			bannerSearch.setAlpha(bannerAlpha == 0 ? 0 : (float) bannerAlpha / 255);
			bannerMenu.setAlpha(bannerAlpha == 0 ? 0 : (float) bannerAlpha / 255);
		}
	}

	// 切换笔记前重置页面状态
	private void resetState() {
		// A null paiId makes pending callbacks that compare ids drop their responses until
		// goPrevPai or goNextPai sets the next id.
		paiId = null;
		// 1. 隐藏悬浮栏
		floatingBarLay.setVisibility(View.GONE);
		floatingBarShown = false;

		// 2.1 收藏赞标志清空
		zanLay.setSelected(false);
		collectionLay.setSelected(false);

		// 2.2 计数清空
		zanNumber.setText("赞");
		collectionNumber.setText("收藏");
		commentNumber.setText("评论");
		floatingText.setText("有爱评论，说点儿好听的～");

		// 3. 透明度
		bannerAlpha = -1;
		topBarAlpha = -1;
		hasPicBanner = false;

		// 4. 评论状态
		scrollChild.setPadding(0, 0, 0, 0);
		hasMoreComments = false;
		commentsLoading = false;
		loadMoreLay.setVisibility(View.INVISIBLE);
		// Without an adapter, the next comment load creates a new one with the next note's author.
		commentAdapter = null;
		commentPage = 1;
		commentSort = "asc";

		allCommentTitle.setText("全部评论");
		adImage.setImageBitmap(null);
		allCommentRecycler.setAdapter(null);
		updateSortText();

		scrollRange = 0;
		scrollRangeEnd = 0;
		followPending = false;
		collectPending = false;
		paiDeleted = false;
		shareHelper = null;
		commentCountDelta = 0;
		zanCountDelta = 0;
		// paiDetail stays null until the next note loads. The old fragment is then removed with
		// commitAllowingStateLoss, so removal proceeds even after state was saved, and the
		// container's views are cleared directly.
		paiDetail = null;
		// 移除旧的详情Fragment
		getSupportFragmentManager().beginTransaction().remove(paiDetailFragment).commitAllowingStateLoss();
		((FrameLayout) findViewById(R.id.activity_paidetails2_fragmentview)).removeAllViews();
	}

	private void loadDraft() {
		// The draft lookup runs off the main thread, and the result goes through eventHandler
		// message 4 so that the view is updated on the main thread.
		new Thread() {
			@Override
			public void run() {
				super.run();
				// paiId is read when the thread runs, which can differ from the id at start if the
				// note changes in between.
				CommentDraftDB draft = UserLocalCache.findCommentDraft(paiId, "paiid", null);
				if (draft != null) {
					Message msg = eventHandler.obtainMessage(4);
					msg.obj = draft;
					eventHandler.sendMessage(msg);
				}
			}
		}.start();
	}

	private void setContentWithMentions(boolean hasImage, String draft, String aboutusers) {
		// With an image, the [图片] prefix is added; without one, an empty draft returns early and
		// leaves the view as it is.
		if (hasImage) draft = "[图片]" + draft;
		else if (StringUtils.isEmpty(draft)) return;

		SpannableString spannable = StringUtils.toSpannable(activity, draft);
		// 处理@标记
		if (!StringUtils.isEmpty(aboutusers)) {
			List<AboutuserData> list = JSON.parseArray(aboutusers, AboutuserData.class);
			if (list != null && !list.isEmpty()) {
				ArrayList<HashMap<String, Object>> atList = new ArrayList<HashMap<String, Object>>();
				for (AboutuserData users : list) {
					// Positions are found in the final draft string, prefix included, so they
					// match the spannable built from it.
					int i = draft.indexOf("@" + users.username);
					if (i < 0) continue;
					HashMap<String, Object> temp = new HashMap<String, Object>();
					temp.put("uid", users.uid);
					temp.put("username", users.username);
					temp.put("start", i);
					temp.put("end", Math.min(i + ("@" + users.username + " ").length(), draft.length()));
					atList.add(temp);
				}
				if (!atList.isEmpty()) {
					for (HashMap<String, Object> map : atList) {
						int start = (Integer) map.get("start");
						int end = (Integer) map.get("end");
						String text = draft.substring(start, end);
						HashMap<String, String> temp2 = new HashMap<String, String>();
						temp2.put("uid", map.get("uid").toString());
						temp2.put("username", map.get("username").toString());
						// The span covers "@name" plus one trailing space when the text has one. For
						// example, "@abc" found at index 3 gives start 3 and end 3 + 5 = 8. Only the
						// first occurrence of each name is marked.
						CloudTextView.ImageSpanInfo info = floatingText.createMentionSpan(start, end, text, temp2);
						// Each mention is drawn to a bitmap sized to its intrinsic bounds and set
						// over its text range as an image span.
						BitmapDrawable bitmapDrawable = (BitmapDrawable) CloudEditText.toDrawable(floatingText.loadEmoji(activity, info.text.toString()));
						bitmapDrawable.setBounds(0, 0, bitmapDrawable.getIntrinsicWidth(), bitmapDrawable.getIntrinsicHeight());
						// 用@用户的图片替换对应文字
						spannable.setSpan(floatingText.createImageSpan(bitmapDrawable, info.text.toString(), info.index), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
		floatingText.setText(spannable);
	}

	private void updateTopBarAlpha(boolean reset) {
		// Outside reset, only picture pages fade the top-bar icons.
		if (!reset && !hasPicBanner) return;
		if (reset) {
			// 恢复白色图标
			if (!isDarkIcons) {
				isDarkIcons = true;
				bannerBack.setImageResource(R.drawable.alivc_iv_back);
				bannerSearch.setImageResource(R.drawable.banner_search_icon_white);
				bannerMenu.setImageResource(R.drawable.banner_menu_white);
			}
			bannerBack.setAlpha(1f);
			bannerSearch.setAlpha(1f);
			bannerMenu.setAlpha(1f);
			return;
		}
		// A positive fade range is also needed; type 0 fragment events set it for pages with
		// pictures.
		if (!hasPicBanner || scrollRange <= 0 || scrollRangeEnd <= 0) return;
		//获取动态alpha（0~255）
		int a = scrollPage.calcAlpha(scrollRange, scrollRangeEnd);
		// An alpha equal to the last one applied does nothing.
		if (a == topBarAlpha) return;
		if (!isDarkIcons) {
			isDarkIcons = true;
			bannerBack.setImageResource(R.drawable.alivc_iv_back);
			bannerSearch.setImageResource(R.drawable.banner_search_icon_white);
			bannerMenu.setImageResource(R.drawable.banner_menu_white);
		}
		// 白色图标随滚动渐隐
		bannerBack.setAlpha(a == 255 ? 0 : (255 - a) / 255f);
		bannerSearch.setAlpha(a == 255 ? 0 : (255 - a) / 255f);
		bannerMenu.setAlpha(a == 255 ? 0 : (255 - a) / 255f);
		topBarAlpha = a;
	}

	private void toggleFollow() {// 关注作者，成功后按钮变为“私信”
		// followPending blocks duplicate follow requests until the request completes, fails or is
		// canceled.
		if (followPending) return;
		followPending = true;
		ActionCallback cb = new ActionCallback() {
			@Override
			public boolean onComplete() {
				followPending = false;
				// After a follow, the label becomes 私信, which the banner click handler reads to
				// open a private chat instead of following again.
				bannerFavUser.setText("私信");
				if (paiDetailFragment != null) paiDetailFragment.markFollowed(true);
				return false;
			}

			@Override
			public boolean onFailed() {
				followPending = false;
				return super.onFailed();
			}

			@Override
			public boolean onCanceled() {
				followPending = false;
				return super.onCanceled();
			}
		};
		RecipeFavoriteHelper.followUser(activity, paiDetail.uid, cb);
	}

	@SuppressLint("HandlerLeak")
	Handler eventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// 内容高度变化后更新滚动范围
				scrollPage.updateScrollRange();
				// 根据评论标题的位置计算显示悬浮栏的滚动距离
				int[] src = new int[2];
				allCommentTitle.getLocationOnScreen(src);
				// The bar appears once the comment title comes within 100dp of the screen bottom.
				// Example: a title at 2500 px, a 2000 px screen and 100dp = 300 px give a
				// threshold of 800.
				commentScrollThreshold = src[1] - screenHeight + MscTools.dpToPx(activity, 100);
			} else if (msg.what == 2) {
				// 重新加载评论列表并刷新计数
				commentPage = 1;
				loadComments(paiId, commentPage);
				loadCounts(paiId);
			} else if (msg.what == 3) {
				loadCounts(paiId);
			} else if (msg.what == 4) {
				CommentDraftDB draft = (CommentDraftDB) msg.obj;
				if (draft != null) setContentWithMentions(!StringUtils.isEmpty(draft.getImagePath()), draft.getMessage(), draft.getAboutusers());
			}
		}
	};

	public static String formatCount(String src) {
		// Returns ·12 for 12; a value that toInt turns into 0 or less gives an empty string.
		return StringUtils.toInt(src, 0) > 0 ? "·" + StringUtils.defaultIfEmpty(src, "0") : "";
	}
}
