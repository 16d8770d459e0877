/*
 * Shows the panel that appears when playback finishes: a paged recommendation gallery, a top title
 * bar, a replay button and, in news style, an info strip whose text asks the user to download,
 * install or open an external client app. mBannarState is the shared state behind this;
 * getBannarState derives it from the package manager and from where an apk file exists, and
 * dealDownload acts on it by launching the app, starting a download or opening the apk installer.
 * Messages posted to mHandler by the gallery, the download helpers, the install-poll timer and
 * onSizeChanged all run on the looper thread that built the view. Download progress comes back as
 * UPDATEBANNAR_DOWNLOAD percentages. After the installer opens, a 200 ms timer polls until the
 * package appears, then deletes the apk and refreshes the text.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.recommendController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqlive.mediaplayer.common.AppConfig;
import com.tencent.qqlive.mediaplayer.config.MediaPlayerConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.storage.FileUtils;
import com.tencent.qqlive.mediaplayer.info.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.report.ReportUtils;
import com.tencent.qqlive.mediaplayer.uicontroller.DownloadObserver;
import com.tencent.qqlive.mediaplayer.uicontroller.DownloadTask;
import com.tencent.qqlive.mediaplayer.uicontroller.Downloader;
import com.tencent.qqlive.mediaplayer.uicontroller.PowerImageView;
import com.tencent.qqlive.mediaplayer.uicontroller.PowerTextView;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils;
import com.tencent.qqlive.mediaplayer.uicontroller.recommendController.panel.PanelView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Full-size overlay panel; as a PanelView it adds itself to a parent through addViewTo, and its
 * dealTouch hook reports every touch as unhandled.
 */
public class VideoCompleteViewNew extends FrameLayout implements PanelView {

	// 多少个item 视图在一个ViewPater中
	public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_PORTRAIT = 4;
	public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_LADNSCAPE = 6;
	public static final int DEFAULT_VIEWPAGER_NUM = 3;// ViewPager(Gallery)中
														// 一屏同时显示多个ViewPager(的个数)

	// 更新UI
	private static final int UPDATEUI = 1;
	// 更新download
	private static final int UPDATEBANNAR_DOWNLOAD = 7;
	private static final int UPDATEMORE = 3;
	/**
	 * Acts on the selection recorded by a GETRECOMMANDVID message, so that message must arrive
	 * first; while mCurrentId is still -1 the click is ignored.
	 */
	private static final int RECOMMAND_CLICK = 10;
	private static final int GETRECOMMANDVID = 11;
	private static final int UPDATEINFO = 15;

	// ui面板及其控件
	private ImageView mBack;
	/* package */TextView mDanmu;
	private LinearLayout mTitleLayout;
	private ImageView mMore;
	private PowerImageView mPower;
	private LinearLayout mPowerLayout;
	/* package */TextView mInfo;
	private LinearLayout mInfoLayout;
	private LinearLayout mFinishedShowLayout;
	private LinearLayout mMainLayout;
	private TextView mTitle;
	private LinearLayout mViewPaperLayout;
	private RecommendGallery mGallery;
	private ProgressBar mProgressBar;
	private TextView mProcessText;
	private LinearLayout mRePlayLayout;
	/* package */Context mContext;
	private LinearLayout mFillTitle;
	/**
	 * 0 until the first onSizeChanged and 1 afterwards, so only size changes after the initial
	 * layout rebuild the UI.
	 */
	private int mstate = 0;
	/**
	 * Index into the cover list of the last selected recommendation; -1 means nothing is selected
	 * yet.
	 */
	int mCurrentId = -1;
	/**
	 * Install-poll timer; startInstallTimer replaces it, and dealStartApp, detach and child-detach
	 * cancel it and null it out.
	 */
	private Timer mTimer;
	private final String[] mLabelArray_news = new String[] { "View1", "View2",
			"View3" };
	/**
	 * Four adapter labels used by both gallery layouts.
	 */
	private final String[] mLabelArray = new String[] { "View1", "View2",
			"View3", "View4" };
	RecommendInfo mRecommendInfo;
	/**
	 * Recomputed by getBannarState, set to DOWNLOADING when a download starts (also from the
	 * download thread), and to DOWNLOADED by a 100% progress message.
	 */
	VideoCompleteViewNew.BannarState mBannarState = BannarState.NODOWNLOAD;
	UIControllerListener mLis;
	/**
	 * A no-argument Handler binds to the looper of the thread that constructs the view, so the UI
	 * work triggered from the timer and download threads runs there.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}
			switch (msg.what) {
			case UPDATEUI: {
				updateUI();
				break;
			}
			case UPDATEBANNAR_DOWNLOAD: {
				updateBANNARDownload(msg.arg1);
				break;
			}
			case RECOMMAND_CLICK: {
				String rlist = "";
				// A negative index means no GETRECOMMANDVID has been seen, so neither a report nor
				// a download/launch happens.
				if (mCurrentId >= 0) {
					// Guards against a missing info object, an index past the end of the cover
					// list and a null item; in any of these cases the reported rlist stays empty.
					if (mRecommendInfo != null
							&& mCurrentId < mRecommendInfo.getCoverItemsList().size()
							&& mRecommendInfo.getCoverItemsList().get(mCurrentId) != null) {
						rlist = mRecommendInfo.getCoverItemsList().get(mCurrentId).getCoverId();
					}
					if (mRecommendInfo != null)
						ReportUtils.report("finish_recommend_click", "vid",
								mRecommendInfo.getRequestVid(), "rlist", rlist, "rtype",
								mRecommendInfo.getRtype());

					// The clicked item's vid and title only matter when the app is installed; in
					// the other states dealDownload starts a download or opens the installer
					// instead.
					dealDownload(mCurrentClickVid.getVid(),mCurrentClickVid.getTitle(),mCurrentClickVid.isStartPlay());
				}
				break;
			}
			case GETRECOMMANDVID: {
				// arg1 carries the item index and obj the item itself; both are kept for the later
				// click message.
				mCurrentId = msg.arg1;
				mCurrentClickVid = (RecommendInfo.CoverItem) msg.obj;
				break;
			}
			case UPDATEINFO: {
				// No break follows, so control falls into default, which only breaks.
				updateInfo();
			}
			default:
				break;
			}
		}
	};

	
	/**
	 * Order matters: the context and info are stored before getBannarState and the builders use
	 * them, and createInfoUI runs before createViewUI_news because the latter adds mInfoLayout.
	 * The replay and title views are added last, so as later FrameLayout children they draw above
	 * the content.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public VideoCompleteViewNew(Context context, RecommendInfo recommendInfo,
			UIControllerListener lis) {
		super(context);
		mLis = lis;
		mContext = context;
		mRecommendInfo = recommendInfo;
		getBannarState();
		if (UIconfig.isNewsStyle) {
			createInfoUI();
			createViewUI_news();
		} else {
			createViewUI();
		}
		CreateRePlayUI();
		createTitleUI();
		mstate = 0; // 初始化为没有更新过
		// A 1x1 SurfaceView is added only for its callback: each time its surface is created the
		// state is rechecked, and once the app is installed the apk in the public Download folder
		// is deleted.
		SurfaceView sv = new SurfaceView(mContext);
		sv.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				getBannarState();
				if (mBannarState == BannarState.INSTALLED) {
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/Download/TencentVideo.apk");
					if (file.exists()) {
						file.delete();
					}
				}
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {

			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		});
		LayoutParams lp = new LayoutParams(1, 1);
		addView(sv, lp);
	}

	/**
	 * Builds a vertical stack of a title-height spacer, the info strip and the gallery block.
	 * Because the last two are MATCH_PARENT with weights, LinearLayout shares out the overflow by
	 * weight, so the larger weight ends up smaller: ignoring the spacer, with height H each starts
	 * at H, and the overflow of H leaves the info strip H−0.85H = 0.15H and the gallery H−0.15H =
	 * 0.85H.
	 */
	private void createViewUI_news() {
		mMainLayout = new LinearLayout(mContext);
		mMainLayout.setOrientation(LinearLayout.VERTICAL);
		mFinishedShowLayout = new LinearLayout(mContext);
		mFinishedShowLayout.setGravity(Gravity.TOP);
		mFinishedShowLayout.setOrientation(LinearLayout.VERTICAL);
		mFinishedShowLayout.setBackgroundDrawable(Utils.loadDrawable(
				"ic_player_controller_bg_new.9.png", Utils.DIRECTORY.COMMON,
				mContext, Utils.density / 2.0f));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mFillTitle = new LinearLayout(mContext);

		LinearLayout.LayoutParams lpFull = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getCurrentHeigth());
		// Setting any click listener makes the view clickable, so taps on it are consumed by this
		// panel even though the listener does nothing.
		mFillTitle.setOnClickListener(mLisTodo);
		mMainLayout.addView(mFillTitle, lpFull);

		mViewPaperLayout = new LinearLayout(mContext);
		mViewPaperLayout.setOrientation(LinearLayout.VERTICAL);

		// The gallery gets mHandler so it can post selection and click messages back to this view.
		mGallery = new RecommendGallery(mContext, mHandler, mRecommendInfo);
		mGallery.setPageCount(5);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_list_item_1, mLabelArray);
		mGallery.setAdapter(adapter);

		LinearLayout galleryLayout = new LinearLayout(mContext);
		galleryLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		galleryLayout.addView(mGallery, params);

		LinearLayout DotLayout = new LinearLayout(mContext);
		PageIndicator PageIndicator = new PageIndicator(mContext);

		mGallery.setPageIndicator(PageIndicator);
		DotLayout.setGravity(Gravity.CENTER);
		DotLayout.addView(PageIndicator);
		DotLayout.setOnClickListener(mLisTodo);
		// Same inverse weighting: with both children MATCH_PARENT, the gallery (0.2) takes about
		// 80% of the block and the dot indicator (0.8) about 20%.
		LinearLayout.LayoutParams lpGallery = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.2f);
		mViewPaperLayout.addView(galleryLayout, lpGallery);
		LinearLayout.LayoutParams lppageLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.8f);
		lppageLayout.gravity = Gravity.CENTER;
		mViewPaperLayout.addView(DotLayout, lppageLayout);
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mFillTitle.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams lpGallerys = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mFinishedShowLayout.addView(mViewPaperLayout, lpGallerys);
		LinearLayout.LayoutParams lpGalleys = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.85f);

		mMainLayout.addView(mInfoLayout, lpGalleys);
		LinearLayout.LayoutParams lpGallery4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.15f);
		lpGallery4.gravity = Gravity.TOP;
		mMainLayout.addView(mFinishedShowLayout, lpGallery4);
		addView(mMainLayout);
	}

	/**
	 * Non-news layout with the same spacer, gallery and dot indicator, but without an info strip;
	 * the whole block is added straight to this FrameLayout at the top.
	 */
	private void createViewUI() {
		mFinishedShowLayout = new LinearLayout(mContext);
		mFinishedShowLayout.setGravity(Gravity.TOP);
		mFinishedShowLayout.setOrientation(LinearLayout.VERTICAL);
		mFinishedShowLayout.setBackgroundDrawable(Utils.loadDrawable(
				"ic_player_controller_bg_new.9.png", Utils.DIRECTORY.COMMON,
				mContext, Utils.density / 2.0f));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mFillTitle = new LinearLayout(mContext);

		LinearLayout.LayoutParams lpFull = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, getCurrentHeigth());
		mFillTitle.setOnClickListener(mLisTodo);
		mFinishedShowLayout.addView(mFillTitle, lpFull);

		mViewPaperLayout = new LinearLayout(mContext);
		mViewPaperLayout.setOrientation(LinearLayout.VERTICAL);

		mGallery = new RecommendGallery(mContext, mHandler, mRecommendInfo);
		mGallery.setPageCount(5);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				mContext, android.R.layout.simple_list_item_1, mLabelArray);
		mGallery.setAdapter(adapter);

		LinearLayout galleryLayout = new LinearLayout(mContext);
		galleryLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		galleryLayout.addView(mGallery, params);

		LinearLayout DotLayout = new LinearLayout(mContext);
		PageIndicator PageIndicator = new PageIndicator(mContext);

		mGallery.setPageIndicator(PageIndicator);
		DotLayout.setGravity(Gravity.CENTER);
		DotLayout.addView(PageIndicator);
		DotLayout.setOnClickListener(mLisTodo);
		LinearLayout.LayoutParams lpGallery = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.2f);
		mViewPaperLayout.addView(galleryLayout, lpGallery);
		LinearLayout.LayoutParams lppageLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.8f);
		lppageLayout.gravity = Gravity.CENTER;
		mViewPaperLayout.addView(DotLayout, lppageLayout);
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mFillTitle.setVisibility(View.GONE);
		}

		LinearLayout.LayoutParams lpGallerys = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mFinishedShowLayout.addView(mViewPaperLayout, lpGallerys);
		FrameLayout.LayoutParams lpGallerysInfo = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		lpGallerysInfo.gravity = Gravity.TOP;
		addView(mFinishedShowLayout, lpGallerysInfo);
	}

	/**
	 * Priority order: an installed client package gives INSTALLED; otherwise an apk in the app's
	 * download folder or in the public Download folder gives DOWNLOADED; otherwise NODOWNLOAD. It
	 * never returns DOWNLOADING, so a call during a download overwrites that value; mDownloadState
	 * is what keeps dealDownload from starting a second download.
	 */
	final void getBannarState() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = mContext.getPackageManager().getPackageInfo(
					"com.tencent.qqlive", 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packageInfo != null) {
			mBannarState = BannarState.INSTALLED;
		} else {

			File file = FileUtils.getFile(TencentVideo.getApplicationContext(),
					"download", "TencentVideo.apk");
			if (file.exists()) {
				mBannarState = BannarState.DOWNLOADED;
			} else {
				String path = Environment.getExternalStorageDirectory()
						+ "/Download/TencentVideo.apk";
				File GoogleFile = new File(path);
				if (GoogleFile.exists()) {
					mBannarState = BannarState.DOWNLOADED;
				} else {
					mBannarState = BannarState.NODOWNLOAD;
				}
			}
		}
	}

	/**
	 * Only the text has a click listener (it calls mLis.replay); the icon beside it does not react
	 * to taps. Icon scale example at density 2: portrait 9*2/20 = 0.9, landscape 2/2 = 1.0.
	 */
	@SuppressLint("NewApi")
	private void CreateRePlayUI() {
		mRePlayLayout = new LinearLayout(mContext);
		mRePlayLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView replayBtn = new ImageView(mContext);
		float fontSize;
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			fontSize = 9.0f * Utils.density / 20.0f;
		} else {
			fontSize = 1.0f * Utils.density / 2.0f;
		}

		replayBtn.setImageDrawable(Utils.loadDrawable("icon_replay.png",
				Utils.DIRECTORY.RECOMMOND, mContext, fontSize));
		replayBtn.setScaleType(ScaleType.CENTER);
		LinearLayout.LayoutParams replayLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		replayLp.gravity = Gravity.CENTER;
		mRePlayLayout.addView(replayBtn, replayLp);
		TextView replayBtnText = new TextView(mContext);
		replayBtnText.setText(" 重新播放");
		replayBtnText.setTextColor(0xffffffff);
		replayBtnText.setGravity(Gravity.CENTER);
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			replayBtnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		} else {
			replayBtnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			replayBtnText.setAlpha(255.0f);
		}

		replayBtnText.setBackgroundColor(0x00000000);
		LinearLayout.LayoutParams replayTextlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mRePlayLayout.addView(replayBtnText, replayTextlp);

		replayBtnText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mLis.replay();
			}
		});
		int MARGIN_BTNPLAY = 20;
		FrameLayout.LayoutParams replayLiContainer = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Pinned bottom-right; example at density 2 in news-style portrait: right 30 px and bottom
		// 20*2/2 = 20 px; in landscape right 40 px and bottom 44 px.
		replayLiContainer.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		if (UIconfig.isNewsStyle) {
			if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
				replayLiContainer.rightMargin = (int) (15.0f * Utils.density);
				replayLiContainer.bottomMargin = (int) (MARGIN_BTNPLAY * 1.0f
						* Utils.density / 2.0f);
			} else {
				replayLiContainer.rightMargin = (int) (MARGIN_BTNPLAY * 1.0f
						* Utils.density);
				replayLiContainer.bottomMargin = (int) (22.0f * Utils.density);
			}
		} else {
			if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
				replayLiContainer.rightMargin = (int) (15.0f * Utils.density);
				replayLiContainer.bottomMargin = (int) (12.0f * Utils.density);
			} else {
				replayLiContainer.rightMargin = (int) (MARGIN_BTNPLAY * 1.0f
						* Utils.density);
				replayLiContainer.bottomMargin = (int) (24.0f * Utils.density);
			}
		}
		addView(mRePlayLayout, replayLiContainer);
	}

	/**
	 * Builds the info strip: a logo plus mInfo, whose text is picked from the banner state right
	 * after a fresh getBannarState. The strip is clickable through mLisTodo, so taps stop here.
	 */
	@SuppressLint("NewApi")
	private void createInfoUI() {
		mInfoLayout = new LinearLayout(mContext);
		mInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
		mInfoLayout.setOnClickListener(mLisTodo);
		mInfoLayout.setBackgroundDrawable(Utils.loadDrawable(
				"ic_player_controller_bg_new.9.png", Utils.DIRECTORY.COMMON,
				mContext, Utils.density / 2.0f));
		LinearLayout infoLi = new LinearLayout(mContext);
		ImageView logoImage = new ImageView(mContext);
		float fontSize;
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			fontSize = 11.0f * Utils.density / 20.0f;
		} else {
			fontSize = 12.0f * Utils.density / 20.0f;
		}
		logoImage.setImageDrawable(Utils.loadDrawable("details_page_icon_logo.png",
				Utils.DIRECTORY.RECOMMOND, mContext, fontSize));
		logoImage.setScaleType(ScaleType.CENTER);
		logoImage.setOnClickListener(null);
		LinearLayout.LayoutParams logoLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		logoLp.gravity = Gravity.CENTER;
		infoLi.addView(logoImage, logoLp);
		mInfo = new TextView(mContext);
		getBannarState();
		if (mBannarState == BannarState.DOWNLOADED) {
			mInfo.setText("安装腾讯视频客户端，看以下视频");
		} else if (mBannarState == BannarState.INSTALLED) {
			mInfo.setText("打开腾讯视频客户端，看以下视频");
		} else if (mBannarState == BannarState.NODOWNLOAD) {
			mInfo.setText("下载腾讯视频客户端，看以下视频");
		} else {
			mInfo.setText("以下视频将跳转腾讯视频播放");
		}
		mInfo.setTextColor(0xffffffff);
		mInfo.setGravity(Gravity.CENTER);
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		} else {
			mInfo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			mInfo.setAlpha(255.0f);
		}

		mInfo.setBackgroundColor(0x00000000);
		LinearLayout.LayoutParams infolp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		infolp.gravity = Gravity.CENTER;
		infolp.leftMargin = (int) (15.0f * Utils.density);

		infoLi.addView(mInfo);
		mInfoLayout.addView(infoLi, infolp);
	}

	/**
	 * Runs from UPDATEUI after a size change, such as a rotation. It removes and recreates every
	 * block so the fields point at fresh views sized for the new orientation, and it re-adds
	 * replay and title last to keep them on top.
	 */
	final void updateUI() {
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mTitleLayout.setVisibility(View.GONE);
			mFillTitle.setVisibility(View.GONE);
		} else {
			mTitleLayout.setVisibility(View.VISIBLE);
			mBack.setVisibility(View.INVISIBLE);
			mFillTitle.setVisibility(View.INVISIBLE);
		}
		if (UIconfig.isNewsStyle) {
			removeView(mMainLayout);
			createInfoUI();
			createViewUI_news();
		} else {
			removeView(mFinishedShowLayout);
			createViewUI();
		}
		removeView(mRePlayLayout);
		CreateRePlayUI();
		removeView(mTitleLayout);
		createTitleUI();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// onSizeChanged runs during layout, so the rebuild is posted to mHandler instead of adding
		// and removing views inside the current pass; the first call only arms mstate.
		if (0 != mstate) {
			mHandler.sendEmptyMessage(UPDATEUI);
		} else {
			mstate = 1;
		}
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Refreshes the strip text only in news style and only while mInfo is visible, recomputing the
	 * state first so the text matches the file system and package manager.
	 */
	final void updateInfo() {
		if (UIconfig.isNewsStyle) {
			getBannarState();
			if (mInfo != null && mInfo.getVisibility() == View.VISIBLE) {
				if (mBannarState == BannarState.DOWNLOADED) {
					mInfo.setText("安装腾讯视频客户端，看以下视频");
				} else if (mBannarState == BannarState.INSTALLED) {
					mInfo.setText("打开腾讯视频客户端，看以下视频");
				} else if (mBannarState == BannarState.NODOWNLOAD) {
					mInfo.setText("下载腾讯视频客户端，看以下视频");
				} else {
					mInfo.setText("以下视频将跳转腾讯视频播放");
				}
			}
		}
	}

	@SuppressLint("DefaultLocale")
	final void updateBANNARDownload(int arg1) {
		if (arg1 == 100) {
			mBannarState = BannarState.DOWNLOADED;
			mDownloadState = false;
			dealDownload(null, null, false);
			updateInfo();
		} else if (arg1 == -1) {
			mDownloadState = false;
			File file = FileUtils.getFile(
					TencentVideo.getApplicationContext(), "download",
					"TencentVideo.apk");
			if (file.exists()) {
				file.delete();
			}
			getBannarState();
			updateInfo();
		} else {
			String downloadstring = "00";
			if (arg1 < 10 && arg1 > 0) {
				downloadstring = String.format("0%d", arg1);
			} else if (arg1 >= 10) {
				downloadstring = String.format("%d", arg1);
			}
			// The bar and label are only updated when both exist.
			if (mProcessText != null && mProgressBar != null) {
				mProgressBar.setProgress(arg1);
				mProcessText.setText(downloadstring + "%");
			}
		}
	}

	/**
	 * Builds the top bar: back button, title, a bullet toggle and a more button (both INVISIBLE
	 * but still taking space), and a power indicator. It is added at title height and hidden in
	 * portrait.
	 */
	private void createTitleUI() {
		mTitleLayout = new LinearLayout(mContext);
		mTitleLayout.setGravity(Gravity.TOP);
		mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);
		mTitleLayout.setBackgroundDrawable(Utils.loadDrawable(
				"ic_player_controller_bg_new.9.png", Utils.DIRECTORY.COMMON,
				mContext, Utils.density / 2.0f));
		mBack = new ImageView(mContext);
		int backPadding = (int) (16.0f * Utils.density);
		mBack.setPadding(backPadding, 0, 0, 0);
		mBack.setImageDrawable(Utils.loadDrawable("ic_back_bg_player.png",
				Utils.DIRECTORY.COMMON, mContext, Utils.density / 2.0f));
		LinearLayout.LayoutParams backLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mBack.setScaleType(ScaleType.CENTER);

		mTitleLayout.addView(mBack, backLp);
		mBack.setVisibility(View.VISIBLE);
		mBack.setOnClickListener(mBackListener);

		mTitle = new TextView(mContext);
		// Uses the current video's title from the listener when one is available, otherwise an
		// empty title.
		if ((mLis != null) && (mLis.getVideoInfoUI() != null)
				&& (mLis.getVideoInfoUI().getTitle() != null)) {
			mTitle.setText(mLis.getVideoInfoUI().getTitle());
		} else {
			mTitle.setText("");
		}
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		} else {
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
		}
		mTitle.setOnClickListener(mLisTodo);
		mTitle.setTextColor(0xffffffff);
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TruncateAt.END);
		mTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		// The title is the only weighted child and no weightSum is set, so its 0.5 weight gives it
		// all leftover width, which pushes the remaining items to the right edge.
		LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT, 0.5f);
		mTitleLayout.addView(mTitle, titleLp);
		mDanmu = new TextView(mContext);
		LinearLayout.LayoutParams lpDanmu = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lpDanmu.leftMargin = (int) (12.0f * Utils.density);
		lpDanmu.rightMargin = (int) (12.0f * Utils.density);
		lpDanmu.gravity = Gravity.CENTER;
		mDanmu.setGravity(Gravity.CENTER);
		// The "on" text carries leading spaces and the "off" text none; mDanmuListener swaps text,
		// colour and background together.
		mDanmu.setText("     弹幕");
		mDanmu.setTextSize(14.0f);
		mDanmu.setTextColor(Color.rgb(0xff, 0x70, 0x00));
		mDanmu.setBackgroundDrawable(Utils.loadDrawable("bullet_on.png",
				Utils.DIRECTORY.COMMON, mContext, Utils.density * 4.0f / 5.0f));
		mTitleLayout.addView(mDanmu, lpDanmu);
		mDanmu.setOnClickListener(mDanmuListener);
		mDanmu.setVisibility(View.INVISIBLE);
		mMore = new ImageView(mContext);
		mMore.setScaleType(ScaleType.CENTER);
		mMore.setImageDrawable(Utils.loadDrawable("player_morebt_normal.png",
				Utils.DIRECTORY.COMMON, mContext, Utils.density * 2.0f / 3.0f));
		LinearLayout.LayoutParams moreLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		moreLp.leftMargin = (int) (12.0f * Utils.density);
		moreLp.rightMargin = (int) (12.0f * Utils.density);

		mTitleLayout.addView(mMore, moreLp);
		mMore.setVisibility(View.INVISIBLE);
		mMore.setOnClickListener(mShowMoreListener);

		mPowerLayout = new LinearLayout(mContext);
		mPowerLayout.setGravity(Gravity.CENTER);
		mPowerLayout.setOrientation(LinearLayout.VERTICAL);
		mPower = new PowerImageView(mContext);
		mPower.setScaleType(ScaleType.CENTER);
		LinearLayout.LayoutParams mPowerLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		mPowerLayout.setGravity(Gravity.CENTER);
		mPowerLayout.addView(mPower, mPowerLp);
		LinearLayout.LayoutParams mPowerTextLp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
		PowerTextView powerText = new PowerTextView(mContext);
		powerText.setGravity(Gravity.CENTER);
		powerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
		powerText.setTextColor(0xffb3b3b3);
		mPowerLayout.addView(powerText, mPowerTextLp);
		mPowerLayout.setOnClickListener(mLisTodo);

		LinearLayout.LayoutParams mPowerLayoutlp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mPowerLayoutlp.leftMargin = (int) (12.0f * Utils.density);
		mPowerLayoutlp.rightMargin = (int) (16.0f * Utils.density);
		mPowerLayoutlp.gravity = Gravity.CENTER;
		mTitleLayout.addView(mPowerLayout, mPowerLayoutlp);

		FrameLayout.LayoutParams titleLiContainer = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getCurrentHeigth());
		titleLiContainer.gravity = Gravity.TOP;
		addView(mTitleLayout, titleLiContainer);
		if (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			mTitleLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Bar height: portrait 40 dp, landscape 42 dp in news style and 52 dp otherwise; e.g. density
	 * 3 gives 120, 126 or 156 px.
	 */
	private int getCurrentHeigth() {
		return (Utils.getOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) ? (int) (40.0f * Utils.density)
				: (UIconfig.isNewsStyle ? (int) (42.0f * Utils.density) : (int) (52.0f * Utils.density));
	}

	/**
	 * Checked in order: a running download only shows a toast; INSTALLED launches the app;
	 * NODOWNLOAD starts a download; DOWNLOADED opens the apk installer. A DOWNLOADING state with
	 * mDownloadState false matches no branch and does nothing.
	 */
	final void dealDownload(String vid, String strTitle, boolean startPlay) {
		if (mDownloadState) {
			Toast.makeText(mContext.getApplicationContext(), "正在下载腾讯视频", Toast.LENGTH_LONG).show();
		} else if (mBannarState == BannarState.INSTALLED) {// 已下载并且已安装
			Utils.startApp(
					"",
					"com.tencent.qqlive",
					mContext,
					(mLis != null) && (mLis.getVideoInfoUI() != null) && TextUtils.isEmpty(vid) && TextUtils
							.isEmpty(strTitle) ? mLis.getVideoInfoUI().getVid() : vid, strTitle, startPlay);
		} else if (mBannarState == BannarState.NODOWNLOAD) {// 未下载
			// Set before any download path runs, so repeated taps only toast until
			// updateBANNARDownload clears it on 100 or -1.
			mDownloadState = true;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("confid", AppConfig.getConfid());
			Uri.Builder builder = Uri
					.parse("https://download.example/commdatav2?cmd=4&platform=aphone")
					.buildUpon();
			for (String key : params.keySet()) {
				builder.appendQueryParameter(key, params.get(key));
			}
			final String url = builder.toString();
			int mEnabledStateDownloadUI;
			// getApplicationEnabledSetting throws when the downloads provider package is absent;
			// that case is treated as disabled.
			try {
				mEnabledStateDownloadUI = mContext.getPackageManager()
						.getApplicationEnabledSetting(
								"com.android.providers.downloads");
			} catch (Exception e) {
				e.printStackTrace();
				mEnabledStateDownloadUI = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
			}
			// Without a usable system download manager, which first exists at API 9, the download
			// runs on a plain thread through Downloader instead.
			if ((mEnabledStateDownloadUI == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
					|| mEnabledStateDownloadUI == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
					|| mEnabledStateDownloadUI == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) // 无系统下载器或者系统下载器被禁用
					|| Build.VERSION.SDK_INT < 9){

				try {
					new Thread(mDownloadRunnable).start();
					Toast.makeText(mContext.getApplicationContext(), "开始下载腾讯视频",
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext.getApplicationContext(), "跳转失败",
							Toast.LENGTH_LONG).show();
				}
			} else {

				DownloadTask task = null;
				try {
					// If the task cannot be created, the code falls back to the thread download
					// and returns before the observer is registered.
					task = new DownloadTask(mContext, url, mHandler);
				} catch (Exception e) {
					e.printStackTrace();
					new Thread(mDownloadRunnable).start();
					Toast.makeText(mContext.getApplicationContext(),
							"开始下载腾讯视频", Toast.LENGTH_LONG).show();
					return;
				}
				task.start();
				Toast.makeText(mContext.getApplicationContext(), "开始下载腾讯视频",
						Toast.LENGTH_LONG).show();
				mBannarState = BannarState.DOWNLOADING;
				mHandler.sendEmptyMessage(UPDATEMORE);
				// The observer watches the downloads content URI, including descendants, for this
				// task's id and reports to mHandler.
				DownloadObserver observer = new DownloadObserver(mHandler,
						mContext, task.getDownloadId());
				mContext.getContentResolver().registerContentObserver(
						Uri.parse("content://downloads/"), true, observer);
			}
		} else if (mBannarState == BannarState.DOWNLOADED) {// 下载完成
			// The apk is looked for in the app's download folder, then the public Download folder,
			// and finally the app's external files folder.
			String path = Environment.getExternalStorageDirectory()
					+ "/Download/TencentVideo.apk";
			File localFile = null;
			try {
				localFile = FileUtils.getFile(
						TencentVideo.getApplicationContext(), "download",
						"TencentVideo.apk");
				if (!localFile.exists()) {
					localFile = new File(path);
					if (!localFile.exists()) {
						localFile = new File(mContext.getExternalFilesDir(null), "TencentVideo.apk");
					}
				}
			} catch (Exception e) {
				if (!localFile.exists()) {
					localFile = new File(path);
					if (!localFile.exists()) {
						localFile = new File(mContext.getExternalFilesDir(null), "TencentVideo.apk");
					}
				}
			}
			// VIEW with the package-archive MIME type opens the system installer; NEW_TASK is
			// needed because mContext need not be an Activity.
			Intent localIntent = new Intent("android.intent.action.VIEW");
			localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			localIntent.setDataAndType(Uri.fromFile(localFile),
					"application/vnd.android.package-archive");
			try {
				mContext.startActivity(localIntent);
			} catch (Exception e) {
				Toast.makeText(mContext.getApplicationContext(), "跳转失败",
						Toast.LENGTH_LONG).show();
				return;
			}
			// Marks an install as pending; only after the installer opened does the poll timer
			// start, and only in news style with the config flag set.
			mIsNeedDelete = true;
			if (UIconfig.isNewsStyle && MediaPlayerConfig.PlayerConfig.is_updata_install_info) {
				startInstallTimer();
			}
		}
	}

	/**
	 * Cancels any earlier timer so only one polls. The task runs on the timer's own thread after
	 * 200 ms and then every 200 ms, so it posts to mHandler and dealStartApp touches views on the
	 * handler thread.
	 */
	private void startInstallTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						dealStartApp();
					}
				});
			}
		}, 200, 200);
	}

	/**
	 * Each tick does nothing while mInfo is missing or hidden or the config flag is off, so the
	 * timer keeps running. Once the package is installed it clears the pending flag, deletes the
	 * app-folder apk, posts UPDATEINFO and stops the timer; with nothing pending it only stops the
	 * timer.
	 */
	final void dealStartApp() {
		if (mInfo != null && mInfo.getVisibility() == View.VISIBLE) {
			if (MediaPlayerConfig.PlayerConfig.is_updata_install_info) {
				if (mIsNeedDelete) {
					getBannarState();
					if (mBannarState == BannarState.INSTALLED) {
						mIsNeedDelete = false;
						File file = FileUtils.getFile(
								TencentVideo.getApplicationContext(),
								"download", "TencentVideo.apk");
						if (file.exists()) {
							file.delete();
						}
						mHandler.sendEmptyMessage(UPDATEINFO);
						if (mTimer != null) {
							mTimer.cancel();
							mTimer = null;
						}
					}
				} else {
					if (mTimer != null) {
						mTimer.cancel();
						mTimer = null;
					}
				}
			}
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (mIsNeedDelete && mTimer == null && UIconfig.isNewsStyle
				&& MediaPlayerConfig.PlayerConfig.is_updata_install_info) {
			startInstallTimer();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops polling while off screen; mIsNeedDelete is kept so re-attaching resumes it.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void detachViewFromParent(int index) {
		if (MediaPlayerConfig.PlayerConfig.is_updata_install_info) {
			if (mTimer != null) {
				mTimer.cancel();
				mTimer = null;
			}
		}
		super.detachViewFromParent(index);
	}

	/**
	 * Closing is posted rather than done inline, so mLis.closePanel runs after the current click
	 * dispatch finishes.
	 */
	OnClickListener mBackListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mLis.closePanel();

				}
			});
		}

	};
	/**
	 * True while the bullet toggle shows its "on" look; flipped by each tap on mDanmu.
	 */
	boolean mIsBullet = true;

	OnClickListener mDanmuListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mDanmu != null) {
				if (mIsBullet) {

					mDanmu.setText("弹幕");
					mDanmu.setTextColor(0xffffffff);
					mDanmu.setBackgroundDrawable(Utils
							.loadDrawable("bullet_off.png", Utils.DIRECTORY.COMMON,
									mContext, Utils.density * 4.0f / 5.0f));
					mIsBullet = false;
				} else {
					mDanmu.setText("     弹幕");
					mDanmu.setTextColor(Color.rgb(0xff, 0x70, 0x00));
					mDanmu.setBackgroundDrawable(Utils
							.loadDrawable("bullet_on.png", Utils.DIRECTORY.COMMON,
									mContext, Utils.density * 4.0f / 5.0f));
					mIsBullet = true;
				}
			}
		}
	};
	/**
	 * True from the start of a download in dealDownload until a 100 or -1 progress message.
	 */
	private boolean mDownloadState = false;
	/**
	 * While DOWNLOADING it only shows a toast; otherwise null arguments make an installed app open
	 * with the current video's vid.
	 */
	OnClickListener mDownloadOrLauch = new OnClickListener() {
		@Override
		public void onClick(View view) {
			if (mBannarState == BannarState.DOWNLOADING) {
				Toast.makeText(mContext.getApplicationContext(), "正在下载腾讯视频",
						Toast.LENGTH_LONG).show();
			} else {
				dealDownload(null, null, false);
			}
		}
	};
	/**
	 * Set once the installer opens; cleared by dealStartApp when the install is detected.
	 */
	private boolean mIsNeedDelete = false;
	/**
	 * Item stored by GETRECOMMANDVID and read by RECOMMAND_CLICK.
	 */
	RecommendInfo.CoverItem mCurrentClickVid = null;
	OnClickListener mShowMoreListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};

	/**
	 * Empty handler; giving it to a view makes that view clickable so its taps are consumed here.
	 */
	OnClickListener mLisTodo = new OnClickListener() {
		@Override
		public void onClick(View view) {
			
		}
	};
	/**
	 * Runs on a background thread and builds the same URL as dealDownload. A 0 result from
	 * Downloader ends the run; any other result deletes the partial apk and posts a -1 progress
	 * message so the reset happens on the handler thread.
	 */
	private Runnable mDownloadRunnable = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("confid", AppConfig.getConfid());
			Uri.Builder builder = Uri
					.parse("https://download.example/commdatav2?cmd=4&platform=aphone")
					.buildUpon();
			for (String key : params.keySet()) {
				builder.appendQueryParameter(key, params.get(key));
			}
			String test = builder.toString();
			Downloader downloader = new Downloader();
			mBannarState = BannarState.DOWNLOADING;
			mHandler.sendEmptyMessage(UPDATEMORE);
			if (downloader.download(mContext, test, mHandler) == 0) {
				return;
			}
			File file = FileUtils.getFile(TencentVideo.getApplicationContext(),
					"download", "TencentVideo.apk");
			if (file.exists()) {
				file.delete();
			}
			mHandler.obtainMessage(UPDATEBANNAR_DOWNLOAD, -1, 0).sendToTarget();
		}

	};

	/**
	 * Banner states; getBannarState sets only NODOWNLOAD, DOWNLOADED and INSTALLED, while
	 * DOWNLOADING is set only when a download starts.
	 */
	public static enum BannarState {
		NODOWNLOAD, DOWNLOADING, DOWNLOADED, INSTALLED
	}

	/**
	 * Last touch position used as the reference for the next MOVE; each move replaces it, so every
	 * comparison uses the step since the previous event.
	 */
	private Point downPoint = new Point();
	private Point movePoint = new Point();
	/**
	 * Set once a move is treated as horizontal and kept until ACTION_UP, so later vertical steps
	 * in the same gesture stay on the horizontal path.
	 */
	private boolean mChangeView = false;
	/**
	 * Returned by onInterceptTouchEvent in news style; reset on each DOWN and set on a horizontal
	 * move.
	 */
	private boolean mIntercept = false;

	/**
	 * In news style interception follows mIntercept; once it returns true, the normal ViewGroup
	 * dispatch cancels the children's touch and sends the rest of the gesture here.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		if (UIconfig.isNewsStyle) {
			return mIntercept;
		}

		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * Every DOWN, MOVE and UP is handed to the gallery directly as well as dispatched normally;
	 * other actions are neither forwarded nor dispatched. Example: down at (100,100), move to
	 * (130,110) has dy 10 < dx 30, so it is horizontal; a later step to (132,130) has dy 20 ≥ dx 2
	 * but still takes the horizontal path because mChangeView is set.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mIntercept = false;
			downPoint.x = (int) ev.getX();
			downPoint.y = (int) ev.getY();
			mGallery.handleTouchEvent(ev);
			super.dispatchTouchEvent(ev);
			// Returning true on DOWN keeps the rest of the gesture coming to this view.
			return true;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			movePoint.x = (int) ev.getX();
			movePoint.y = (int) ev.getY();

			// A step with vertical distance at least equal to the horizontal counts as vertical,
			// and as long as no horizontal step has happened it is passed through with false.
			if (Math.abs(downPoint.y - movePoint.y) >= Math.abs(downPoint.x
					- movePoint.x)) {
				// 上下间距相差大而且没有颠倒则直接传由Gallery处理
				if (!mChangeView) {
					downPoint.x = movePoint.x;
					downPoint.y = movePoint.y;
					mGallery.handleTouchEvent(ev);
					super.dispatchTouchEvent(ev);
					return false;
				}
			}

			mGallery.handleTouchEvent(ev);
			downPoint.x = movePoint.x;
			downPoint.y = movePoint.y;

			mChangeView = true;
			// In non-news style the horizontal move goes only to the gallery and is not dispatched
			// to children.
			if (UIconfig.isNewsStyle) {
				mIntercept = true;
				super.dispatchTouchEvent(ev);
				return true;
			}
			return true;
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			mGallery.handleTouchEvent(ev);
			super.dispatchTouchEvent(ev);
			mChangeView = false;
			return false;
		}

		return false;
	}

	/**
	 * PanelView hook; it does no handling and always returns false.
	 */
	@Override
	public boolean dealTouch(MotionEvent event) {

		return false;
	}

	@Override
	public void addViewTo(ViewGroup viewA) {
		viewA.addView(this);
	}
}
