/*
 * Builds an overlay with three stacked parts: a rounded play or replay button labelled with the
 * trial length, an empty spacer, and a coloured banner. The banner's text and colour follow
 * whether an app package is absent, downloaded as an APK, or installed. A top bar with a back
 * button is also built, and it is visible only in landscape. buildView recreates the whole
 * hierarchy from the current fields, so replay, duration, state and the three click listeners must
 * be set before it runs. onSizeChanged syncs full-screen mode with orientation and posts a
 * rebuild, and onMeasure re-reads the install state after a banner tap and rebuilds when that
 * state has moved.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.limitPlayController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils;
import com.tencent.qqlive.mediaplayer.uicontroller.limitPlayController.view.ViewAttachable;

import java.io.File;

/**
 * Attaching and detaching through ViewAttachable only adds this view to, or removes it from, the
 * target parent.
 */
public class LimitPlayView extends FrameLayout implements ViewAttachable{
	private LinearLayout rootLayout;
	private LinearLayout bannerLayout;
	private LinearLayout.LayoutParams layoutParams;
	/**
	 * Trial length in seconds. buildView splits it into minutes and seconds for the play-button
	 * label, and zero selects the not-supported label.
	 */
	private int duration;
	private TextView progressText;
	private ProgressBar progressBar;
	private Context context;
	private UIControllerListener controllerListener;
	/**
	 * Boxed flag that buildView reads to choose the replay icon and label over the play icon and
	 * trial-length label. It is unboxed in each if, so it must not be null.
	 */
	private Boolean replay = false;
	private LinearLayout topBar;
	/**
	 * Set by a banner tap, or by the install check once it reaches INSTALLED. While it is set,
	 * every onMeasure re-runs updateState and rebuilds once the state differs from previousState.
	 */
	private boolean stateChanged;
	/**
	 * Set by a banner tap and cleared only when updateState reports INSTALLED.
	 */
	private boolean checkInstall;
	/**
	 * Drives the banner colour and wording in buildView. It starts as NODOWNLOAD, and updateState
	 * overwrites it from the package manager and the file system.
	 */
	private BannarState state = BannarState.NODOWNLOAD;
	/**
	 * Snapshot of state taken at the start of each onMeasure. The rebuild check compares against
	 * it after updateState.
	 */
	private BannarState previousState;
	private ImageView backButton;
	/**
	 * Remembers which full-screen request was last sent to the listener. onSizeChanged therefore
	 * calls exitFullScreen or fullScreenOnClick only when the orientation flips, not on every
	 * resize.
	 */
	private boolean fullScreen;
	/**播放按钮函数*/
	View.OnClickListener playClickListener;
	/**banner点击函数*/
	View.OnClickListener bannerClickListener;
	/**顶部退出按钮函数*/
	View.OnClickListener closeClickListener;

	
	/**获取文字大小**/
	private int getTextSize() {
		// Size in dip: 15 in portrait, 20 otherwise. Every label in buildView uses it, so a
		// rebuild after rotation picks up the new size.
		return Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT ? 15 : 20;
	}
	
	private void buildView() {
		int width;
		int height;
		
		// Removes the root left by the previous build so that repeated rebuilds do not stack
		// copies inside this frame.
		this.removeView(this.rootLayout);
		
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		
		/*-----------重新播放视图---------------*/
		LinearLayout replayLayout = new LinearLayout(context);
		replayLayout.setOrientation(LinearLayout.HORIZONTAL);
		replayLayout.setGravity(Gravity.CENTER);
		
		// Rounded pill with a 50dp radius. An alpha of 242 out of 255 leaves it nearly opaque.
		GradientDrawable bannerBg = new GradientDrawable();
		bannerBg.setCornerRadius((int)(50 * Utils.density));
		bannerBg.setColor(Color.rgb(34, 35, 36));
		bannerBg.setAlpha(242);
		replayLayout.setBackgroundDrawable(bannerBg);
		
		ImageView replayImage = new ImageView(context);
		// Icon scale depends on orientation: density/2 in portrait and 2*density/3 in landscape.
		// At density 3 that gives 1.5 versus 2.
		if (replay) {
			if (Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
				replayImage.setImageDrawable(Utils.loadDrawable(
						"icon_replay.png", Utils.DIRECTORY.RECOMMOND, context, Utils.density/2));
			} else {
				replayImage.setImageDrawable(Utils.loadDrawable(
						"icon_replay.png", Utils.DIRECTORY.RECOMMOND, context, 2 * Utils.density / 3));
			}
		}else {
			if (Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
				replayImage.setImageDrawable(Utils.loadDrawable(
						"icon_play.png", Utils.DIRECTORY.RECOMMOND, context, Utils.density / 2));
			} else {
				replayImage.setImageDrawable(Utils.loadDrawable(
						"icon_play.png", Utils.DIRECTORY.RECOMMOND, context, 2 * Utils.density/3));
			}
		}
		
		TextView replayText = new TextView(context);
		if (replay) {
			replayText.setText("重新播放");
		}else {
			// Example: duration 95 gives minute 1 and second 35, so the minute-and-second label is
			// used. A duration of 120 gives the minutes-only label, 45 gives the seconds-only
			// label, and 0 falls through to the not-supported text.
			int minute = duration / 60;
			int second = duration % 60;
			if (minute == 0 && second != 0) {
				replayText.setText(String.format("试看%d秒", second));
			}else if (minute != 0 && second == 0){
				replayText.setText(String.format("试看%d分", minute));
			}else if ((minute != 0 && second != 0)){
				replayText.setText(String.format("试看%d分%d秒", minute, second));
			}else {
				replayText.setText("暂不支持试看");
			}
		}

		replayText.setTextColor(Color.WHITE);
		replayText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
		replayText.setGravity(Gravity.CENTER);

		// The icon and text share one params object: wrap width, the full height of the pill, and
		// centred.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		replayLayout.addView(replayImage, layoutParams);
		replayLayout.addView(replayText, layoutParams);
		
		// Weights 0.45, 0.1 and 0.45 split the root's fixed height among the button, the spacer
		// and the banner.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.45f);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		
		/*增加监听函数*/
		replayLayout.setOnClickListener(this.playClickListener);
		
		rootLayout.addView(replayLayout, layoutParams);
		/*-----------重新播放视图---------------*/
		
		/*----------------文本------------------*/
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f);
		// An empty TextView whose only job is to act as the weighted gap between the button and
		// the banner.
		TextView textView = new TextView(context);
		rootLayout.addView(textView, layoutParams);
		/*----------------文本------------------*/
		
		/*-----------banner视图-----------*/
		this.bannerLayout = new LinearLayout(context);
		this.bannerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		
		/*如果状态是下载中*/
		if (this.state == BannarState.DOWNLOADING) {
			//将布局方式修改
			this.bannerLayout.setOrientation(LinearLayout.VERTICAL);
			// The downloading banner becomes a vertical stack. It holds a row with the downloading
			// label and a percentage, then a thin progress bar below it.
			this.bannerLayout.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout linearLayout = new LinearLayout(context);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			/*下载中文本*/
			TextView content = new TextView(context);
			content.setText("下载中...");
			content.setTextColor(Color.WHITE);
			content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			
			/*下载进度文本*/
			this.progressText = new TextView(context);
			// The percentage restarts at 00% on every rebuild. progressText and progressBar are
			// reassigned each time, so later updates must go through these fields after the latest
			// build.
			this.progressText.setText("00%");
			this.progressText.setTextColor(Color.WHITE);
			this.progressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			linearLayout.addView(content);
			linearLayout.addView(this.progressText);
			//创建进度条部分
			this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
			this.progressBar.setIndeterminate(false);

			//设置进度条
			this.progressBar.setBackgroundDrawable(Utils.loadDrawable("progress_bg.9.png", Utils.DIRECTORY.RECOMMOND, context, Utils.density));
			this.progressBar.setMax(100);
			this.progressBar.setProgress(0);
			this.progressBar.setMinimumHeight(1);
			
			// Each layer of the horizontal style's progress drawable is swapped, matched by id,
			// for a loaded nine-patch. The progress layer is wrapped in a left-anchored horizontal
			// ClipDrawable, so its level reveals it in proportion to the progress. It starts from
			// the original layer's level.
			LayerDrawable layerDrawable = (LayerDrawable) this.progressBar.getProgressDrawable();
			Drawable [] drawables = new Drawable[layerDrawable.getNumberOfLayers()];
			
			for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
				int id = layerDrawable.getId(i);
				switch (id) {
				case android.R.id.background:
					drawables[i] = Utils.loadDrawable(
							"setting_bright_seekbar_background_1.9.png", Utils.DIRECTORY.COMMON,  context,  3 * Utils.density/2);
					break;
				case android.R.id.progress:
					Drawable original = layerDrawable.getDrawable(i);
					Drawable progressImage = Utils.loadDrawable(
							"setting_bright_seekbar_progress.9.png", Utils.DIRECTORY.COMMON,  context,  3 * Utils.density/2);
					ClipDrawable clipDrawable = new ClipDrawable(progressImage, Gravity.LEFT, ClipDrawable.HORIZONTAL);
					clipDrawable.setLevel(original.getLevel());
					drawables[i] = clipDrawable;
					break;
				case android.R.id.secondaryProgress:
					drawables[i] = Utils.loadDrawable(
							"setting_bright_seekbar_background_1.9.png", Utils.DIRECTORY.COMMON,  context,  3 * Utils.density/2);
					break;
				}
			}
			
			// A new LayerDrawable is assembled from the replacement array instead of editing the
			// old layers in place.
			layerDrawable = new LayerDrawable(drawables);
			this.progressBar.setProgressDrawable(layerDrawable);
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.bottomMargin = (int) (2 * Utils.density);
			this.bannerLayout.addView(linearLayout, layoutParams);
			
			// The bar height is a fixed 8 pixels, not scaled by density, with 30dp side margins
			// and a 2dp gap under the text row.
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 8);
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.leftMargin = (int) (30*Utils.density);
			layoutParams.rightMargin = (int) (30*Utils.density);
			layoutParams.topMargin = (int) (2*Utils.density);
			this.bannerLayout.addView(this.progressBar, layoutParams);
			
			//设置下载中颜色
			GradientDrawable bannerBg_1 = new GradientDrawable();
			// Orange background for the downloading banner, with the same 50dp shape as the other
			// banners.
			bannerBg_1.setCornerRadius((int)(50 * Utils.density));
			bannerBg_1.setColor(Color.rgb(255, 112, 0));
			bannerBg_1.setAlpha(242);
			this.bannerLayout.setBackgroundDrawable(bannerBg_1);	
		}else {
			/*写上观看文字*/
			String watchString = null;
			// Builds the watch prefix from the listener's video duration, using the same minute
			// and second split as the trial label. A missing listener, missing video info or zero
			// duration gives the plain watch word.
			if (controllerListener != null && controllerListener.getVideoInfoUI() != null 
					&& controllerListener.getVideoInfoUI().getDuration() != 0) {
				int minute = controllerListener.getVideoInfoUI().getDuration() / 60;
				int second = controllerListener.getVideoInfoUI().getDuration() % 60;
				if (minute == 0 && second != 0) {
					watchString = String.format("看%d秒", second);
				}else if (minute != 0 && second == 0){
					watchString = String.format("看%d分", minute);
				}else if ((minute != 0 && second != 0)){
					watchString = String.format("看%d分%d秒", minute, second);
				}else {
					watchString = "观看";
				}
			}else {
				watchString = "观看";
			}
			
			String bannerText = null;
			//如果已经安装
			if (this.state == BannarState.INSTALLED) { 
				//竖屏
				if (Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
					// Pay type 8 selects the members-only wording in either orientation. Otherwise
					// portrait uses a fixed sentence and landscape prefixes it with watchString.
					if (controllerListener != null && controllerListener.getVideoInfoUI() != null 
							&& controllerListener.getVideoInfoUI().getPayType() == 8)
					{
						bannerText = "打开腾讯视频，会员专享完整版";
					}else {
						bannerText = "观看完整版，打开腾讯视频";
					}
				//横屏
				}else {
					if (controllerListener != null && controllerListener.getVideoInfoUI() != null 
							&& controllerListener.getVideoInfoUI().getPayType() == 8)
					{
						bannerText = "打开腾讯视频，会员专享完整版";
					}else {
						bannerText = watchString + "完整版，打开腾讯视频";
					}
				}
				
				// Green background marks the installed state.
				GradientDrawable bannerBg_1 = new GradientDrawable();
				bannerBg_1.setCornerRadius((int)(50 * Utils.density));
				bannerBg_1.setColor(Color.rgb(90, 186, 74));
				bannerBg_1.setAlpha(242);
				this.bannerLayout.setBackgroundDrawable(bannerBg_1);
			//如果状态是已下载，没安装
			}else if (this.state == BannarState.DOWNLOADED) {
				//竖屏
				if (Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
					if (controllerListener != null && controllerListener.getVideoInfoUI() != null 
							&& controllerListener.getVideoInfoUI().getPayType() == 8)
					{
						bannerText = "安装腾讯视频，会员专享完整版";
					}else {
						bannerText = "观看完整版，安装腾讯视频";
					}
				//横屏
				}else {
					if (controllerListener != null && controllerListener.getVideoInfoUI() != null 
							&& controllerListener.getVideoInfoUI().getPayType() == 8)
					{
						bannerText = "安装腾讯视频，会员专享完整版";
					}else {
						bannerText = watchString + "完整版，安装腾讯视频";
					}
				}

				
				// Blue background marks an APK that is downloaded but not installed.
				GradientDrawable bannerBg_1 = new GradientDrawable();
				bannerBg_1.setCornerRadius((int)(50 * Utils.density));
				bannerBg_1.setColor(Color.rgb(80, 177, 233));
				bannerBg_1.setAlpha(242);
				this.bannerLayout.setBackgroundDrawable(bannerBg_1);
			//没下载的状态
			}else {
				// The remaining state, NODOWNLOAD, gets the download wording, following the same
				// pay-type and orientation rules as above.
				if (Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
					
					if (controllerListener != null && controllerListener.getVideoInfoUI() != null 
							&& controllerListener.getVideoInfoUI().getPayType() == 8)
					{
						bannerText = "下载腾讯视频，会员专享完整版";
					}else {
						bannerText = "观看完整版，下载腾讯视频";
					}
				}else {
					
					if (controllerListener != null && controllerListener.getVideoInfoUI() != null 
							&& controllerListener.getVideoInfoUI().getPayType() == 8) 
					{
						bannerText = "下载腾讯视频，会员专享完整版";
					}else {
						bannerText = watchString + "完整版，下载腾讯视频";
					}
				}
				
				// Orange, the same colour as the downloading banner.
				GradientDrawable bannerBg_1 = new GradientDrawable();
				bannerBg_1.setCornerRadius((int)(50 * Utils.density));
				bannerBg_1.setColor(Color.rgb(255, 112, 0));
				bannerBg_1.setAlpha(242);
				this.bannerLayout.setBackgroundDrawable(bannerBg_1);
			}
			
			// All non-downloading states show a single centred line of text.
			TextView content = new TextView(context);
			content.setGravity(Gravity.CENTER);
			content.setText(bannerText);
			content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSize());
			content.setTextColor(Color.WHITE);
			layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.CENTER;
			this.bannerLayout.addView(content, layoutParams);
		}
		
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.45f);
		layoutParams.gravity = Gravity.CENTER;
		rootLayout.addView(bannerLayout, layoutParams);
		/*-----------banner视图-----------*/
		
		// A tap downloads, installs or opens the app, so the measure passes after it watch for the
		// state it leads to.
		this.bannerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both flags are set before the optional outer listener runs, and that listener is
				// skipped when it is null.
				stateChanged = true;
				checkInstall = true;
				if (bannerClickListener != null) {
					bannerClickListener.onClick(v);
				}
			}
		});
				
		//横竖屏改变不同的大小
		width = (Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) ? (int)(250 * Utils.density) :(int)(350 * Utils.density);
		// The root box is 250x100dp in portrait and 350x130dp in landscape, centred in this frame.
		height = (Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) ? (int)(100 * Utils.density) :(int)(130 * Utils.density);
		
		FrameLayout.LayoutParams _cfg = new FrameLayout.LayoutParams(width, height);
		_cfg.gravity = Gravity.CENTER;
		
		this.addView(this.rootLayout, _cfg);	
	
		//创建试看topBar 
		this.removeView(topBar);
		// The top bar is rebuilt on every call as well, after the previous one has been removed.
		topBar = new LinearLayout(context);
		topBar.setGravity(Gravity.TOP);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setBackgroundColor(Color.TRANSPARENT);
		
		//返回键
		backButton = new ImageView(context);
		// A 16dp left padding keeps the back icon off the edge. The bar is 40dp tall in portrait
		// and 52dp in landscape.
		backButton.setPadding((int) (16*Utils.density), 0, 0, 0);
		backButton.setImageDrawable(
				Utils.loadDrawable("ic_back_bg_player.png", Utils.DIRECTORY.COMMON, context,  Utils.density / 2));
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
		backButton.setScaleType(ImageView.ScaleType.CENTER);
		topBar.addView(backButton, backParams);
		
		//增加监听事件
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this.closeClickListener);
		
		//创建topBar参数
		FrameLayout.LayoutParams topbar_args = 
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, (Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) ? (int)(40 * Utils.density):(int)(52 * Utils.density));
		topbar_args.gravity = Gravity.TOP;
		
		this.addView(this.topBar, topbar_args);
		
		// Portrait hides the bar, so the back button can only be reached in landscape.
		if (Utils.getOrientation(context)==Configuration.ORIENTATION_PORTRAIT) {
			this.topBar.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Portrait leaves full screen and any other orientation enters it. Each happens only when
		// fullScreen disagrees and a listener is present.
		if (Utils.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
			if (this.fullScreen && this.controllerListener != null) {
				this.fullScreen = false;
				this.controllerListener.exitFullScreen();
			}	
		}else {
			if (!this.fullScreen && this.controllerListener != null) {
				this.fullScreen = true;
				this.controllerListener.fullScreenOnClick();
			}
		}
		
		
		// The rebuild is posted rather than run inline, so children are swapped outside the
		// size-change callback. Every size change, even one without rotation, queues one rebuild.
		handler.sendEmptyMessage(1);
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**消息1时重建视图*/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		// The no-argument Handler binds to the looper of the thread that constructs this view.
		// Message 1 is the only one it acts on.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				buildView();
				break;

			default:
				break;
			}
		}
};
	
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The state before this pass, taken before either check below updates it.
		previousState = state;
		// Only the INSTALLED result ends install checking. When it is reached, the flag is cleared,
		// the banner is marked for a rebuild and the leftover APK at the fixed download path is
		// deleted, so the file check in updateState no longer sees it.
		if (checkInstall) {
			// The install check runs first, so the stateChanged it sets is seen by the rebuild
			// check in the same pass.
			updateState();
			
			//已安装
			if (this.state == BannarState.INSTALLED) {
				checkInstall = false;
				stateChanged = true;
				//删除APK文件
				String apkPath = Environment.getExternalStorageDirectory() + "/Download/TencentVideo.apk";
				// This path matches the one updateState checks. Once the file is deleted, a later
				// uninstall reads as NODOWNLOAD rather than DOWNLOADED.
				File file = new File(apkPath);
				if (file.exists()) {
					file.delete();
				}
			}
		}
		
		// stateChanged stays set until updateState reports a state different from the one before
		// this pass. Until then, every measure pass queries the package manager and the file system
		// again. Once the state differs, the view is rebuilt and the flag is cleared.
		if (stateChanged) {
			updateState();
			
			// previousState was taken at the top of onMeasure, so a change produced by the install
			// check above also counts here.
			if (previousState != this.state) {
				buildView();
				stateChanged = false;
			}	
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/**
	 * Reports INSTALLED when the package manager knows the package. Otherwise it reports
	 * DOWNLOADED if the APK exists under the external Download directory, and NODOWNLOAD if it
	 * does not. A missing package only prints a stack trace and continues to the file check.
	 */
	private void updateState() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context.getPackageManager().getPackageInfo("com.tencent.qqlive", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		//安装状态
		if (packageInfo != null) {
			state = BannarState.INSTALLED;
		}else {
			//是否下载
			String apkPath = Environment.getExternalStorageDirectory() + "/Download/TencentVideo.apk";
			if (new File(apkPath).exists()) {
				state = BannarState.DOWNLOADED;
			}else {
				state = BannarState.NODOWNLOAD;
			}
		}
	}
	
	@Override
	public void attachTo(ViewGroup target) {
		// Only adds this view as a child of the target; no listener, flag or state is reset.
		target.addView(this);
	}
	
	@Override
	public void detachFrom(ViewGroup target) {
		// Only removes this view from the target. The pending handler messages and fields stay as
		// they are.
		target.removeView(this);
	}

	protected LimitPlayView() {
		super(null);
	}

	/**
	 * States the banner renders. DOWNLOADING shows the progress row, and the other three each pick
	 * a text and a background colour.
	 */
	public enum BannarState {
		/**没有下载,没有安装*/
		NODOWNLOAD,
		/**下载中*/
		DOWNLOADING,
		/**下载完成*/
		DOWNLOADED,
		/**安装完成*/
		INSTALLED,
	}
}
