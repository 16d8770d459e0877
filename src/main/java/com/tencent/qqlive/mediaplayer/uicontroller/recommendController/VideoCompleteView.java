/*
 * Builds the end-of-playback overlay shown over the player: a title bar, a recommendation gallery
 * with a page indicator, a replay control, and a banner that opens, installs or downloads an
 * external package depending on what is found on the device. The constructor reads the banner
 * state first and then builds three layers in order: the main recommendation layer, the replay
 * control and the title bar. FrameLayout stacks them in that order, so the title bar is drawn on
 * top. UI changes funnel through mHandler: the gallery, the download helpers and the worker thread
 * are all given it, and handleMessage rebuilds the banner, shows progress or acts on a
 * recommendation click. mBannarState is the shared state that selects both the banner's look and
 * the action a click takes, and a Timer polls after an installer launch until the package shows as
 * installed.
 */
package com.tencent.qqlive.mediaplayer.uicontroller.recommendController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qqlive.mediaplayer.common.AppConfig;
import com.tencent.qqlive.mediaplayer.config.TencentVideo;
import com.tencent.qqlive.mediaplayer.config.UIconfig;
import com.tencent.qqlive.mediaplayer.utils.FileUtils;
import com.tencent.qqlive.mediaplayer.info.recommend.RecommendInfo;
import com.tencent.qqlive.mediaplayer.info.recommend.RecommendInfo.CoverItem;
import com.tencent.qqlive.mediaplayer.report.ReportUtils;
import com.tencent.qqlive.mediaplayer.uicontroller.DownloadObserver;
import com.tencent.qqlive.mediaplayer.uicontroller.DownloadTask;
import com.tencent.qqlive.mediaplayer.uicontroller.Downloader;
import com.tencent.qqlive.mediaplayer.uicontroller.PowerImageView;
import com.tencent.qqlive.mediaplayer.uicontroller.PowerTextView;
import com.tencent.qqlive.mediaplayer.uicontroller.UIControllerListener;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils;
import com.tencent.qqlive.mediaplayer.uicontroller.Utils.DIRECTORY;
import com.tencent.qqlive.mediaplayer.uicontroller.VodUIController;
import com.tencent.qqlive.mediaplayer.uicontroller.recommendController.view.RecommendView;

import java.io.File;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VideoCompleteView extends FrameLayout implements RecommendView {
	/**
	 * Link to the surrounding player; every use is null-checked. It supplies the controller
	 * (replay, back, exit), the current video's title and vid, and reOpen.
	 */
	UIControllerListener mLis;
	/**
	 * Index of the recommended item last reported through GETRECOMMANDVID. It is -1 until such a
	 * message arrives, and RECOMMAND_CLICK reports only for indexes 0 to 30.
	 */
	int mCurrentId = -1 ;
	private LinearLayout mMoreLayout;
	TextView mDanmu;
	private LinearLayout mPowerLayout;
	private LinearLayout mFinishedShowLayout;
	private ImageView mBack;
	private TextView mTitle;
	private LinearLayout mTitleLayout;
	private ImageView mMore;
	private LinearLayout mRePlayLayout;
	private LinearLayout mViewPaperLayout;
	private PowerImageView mPower;
	private LinearLayout mFillTitle;	
	private ProgressBar mProgressBar;
	private TextView mProcessText;
	/**
	 * Polling timer started after an installer is launched. It is cancelled and replaced on each
	 * new launch, cancelled by dealStartApp once the install is seen, and cancelled when the view
	 * is detached.
	 */
	private Timer mTimer;
	/**
	 * Message carrying a chosen item: arg1 is its index in the cover list and obj is the CoverItem
	 * itself.
	 */
	private final static int GETRECOMMANDVID=11;
	/**
	 * 控制器当前状态
	 */
	private int mstate=0;
	/**
	 * Recommendation pager. It is handed mHandler at construction, the same handler that receives
	 * the GETRECOMMANDVID and RECOMMAND_CLICK messages.
	 */
	RecommendGallery mGallery;	
	RecommendInfo mRecommendInfo;
	/**
	 * Posted from onSizeChanged so that updateUI rebuilds all three layers on the handler's
	 * thread.
	 */
	private final static int UPDATEUI			= 1;//更新UI
	private final static int RECOMMAND_CLICK	= 10;//推荐视频被点击
	/**
	 * Lets worker threads and the polling timer get a banner rebuild onto the handler's thread,
	 * since updateMore touches views.
	 */
	private final static int UPDATEMORE	=3;//更新广告条
	/**
	 * Progress message whose arg1 is the percent done, 100 on completion or -1 on failure; it is
	 * handled by updateBANNARDownload.
	 */
	private final static int UPDATEBANNAR_DOWNLOAD =7;//更新广告条 下载状态

	/**
	 * Four labels handed to the gallery adapter. Its onBindView is empty, so they only give the
	 * adapter its item list.
	 */
	private final String mLabelArray[] = { "View1", "View2", "View3", "View4" };
	private BannarState mLastState;

/**
 * 广告条状态
 */
public	enum BannarState{NODOWNLOAD,DOWNLOADED,DOWNLOADING,INSTALLED} ;
	
	Context mContext;
	
	public static final int DEFAULT_VIEWPAGER_NUM 							= 3;											// 默认三个viewpager
	public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_PORTRAIT 		= 4;											// 竖屏默认4个图标
	public static final int DEFAULT_ITEM_NUM_PER_VIEWPATER_LADNSCAPE 		= 6;											// 横屏默认6个图标

	/**
	 * Starts as NODOWNLOAD and is overwritten by getBannarState in the constructor. It then
	 * changes through download progress, the download paths and the install-polling timer.
	 * createViewUI and updateMore pick the banner's look from it, and dealDownload picks its
	 * action from it. Worker threads write it too, so their changes reach the UI by posting
	 * UPDATEMORE.
	 */
	BannarState mBannarState	= BannarState.NODOWNLOAD;
	

	/**
	 * Order matters here. The context and recommendation info must be stored before the build
	 * methods read them. getBannarState must run before createViewUI because the banner variant
	 * depends on it. The three build calls add children in the stacking order that updateUI later
	 * repeats. mstate is set to 0 so that the first onSizeChanged does not trigger a rebuild.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public VideoCompleteView(Context context, RecommendInfo info, UIControllerListener lis) { 
		super(context);
		this.mLis=lis;
		setOnTouchListener(touLis);
		this.mContext 		= context;
		this.mRecommendInfo = info;
		getBannarState();
		createViewUI();
		CreateRePlayUI();
		createTitleUI();
		mstate=0;
		// Landscape counts as full screen and portrait does not; the flag is read once here at
		// construction.
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			mIsfullScreen = false;
		}
		else{
			mIsfullScreen = true;			
		}
		setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
			}
			
		});
	}




	/**
	 * 建立重新播放相关控件ui
	 */
	@SuppressLint("NewApi")
	private void CreateRePlayUI() {
		mRePlayLayout=new LinearLayout(mContext); 	
		mRePlayLayout.setOrientation(LinearLayout.HORIZONTAL);
		ImageView image=new ImageView(mContext);   	
		// Icon scale is 0.45 × density in portrait and 0.5 × density in landscape; with density 2
		// that gives 0.9 and 1.0.
		float scale;
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			scale = 9*Utils.density/20;
		}
		else{
			scale = Utils.density/2;
		}
		image.setImageDrawable(Utils.getDrawable("icon_replay.png",DIRECTORY.RECOMMOND,mContext,scale));		
		image.setScaleType(ScaleType.CENTER);
		LinearLayout.LayoutParams imgParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT); 	    		   	
		imgParam.gravity=Gravity.CENTER;
		mRePlayLayout.addView(image,imgParam);
		
		
		/** 建立重新播放文字控件 */
		TextView text=new TextView(mContext);
		text.setText(" 重新播放");
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,15);
		}
		else{
			text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		}
		if (Build.VERSION.SDK_INT >= 14) {
			text.setAlpha(255);
		}
		text.setBackgroundColor(0);
		LinearLayout.LayoutParams textParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		mRePlayLayout.addView(text,textParam);
		// Only the text is clickable. Replay goes through the controller view when the whole
		// listener chain is present; otherwise the tap does nothing.
		text.setOnClickListener(new OnClickListener(){ 

			@Override
			public void onClick(View v) {
				if(mLis!=null &&mLis.getUIController()!=null && mLis.getUIController().getVodUIControllerView() != null) {
					mLis.getUIController().getVodUIControllerView().RePlay();			
				}
			}			
		});

		// The bottom margin is the title-bar height plus an extra gap, which lifts the control
		// above the footer band built in createViewUI. With density 2 in portrait normal mode the
		// margin is 80 + 36 = 116 px against a footer of 20 + 80 = 100 px. In landscape it is 104
		// + 44 = 148 px against 124 px.
		FrameLayout.LayoutParams mLayout=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		mLayout.gravity=Gravity.RIGHT|Gravity.BOTTOM;
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){	
			mLayout.rightMargin=(int) (15*Utils.density);			 						
			mLayout.bottomMargin=getCurrentHeigth()+ (UIconfig.settings.simpleMode? ((int)(12*Utils.density)):((int) (18*Utils.density)));		
		}
		else{    
			mLayout.rightMargin=(int) (20*Utils.density);			 				
			mLayout.bottomMargin=getCurrentHeigth()+((int) (22*Utils.density));
		}
		addView(mRePlayLayout,mLayout);		
	}

	
	/**
	 * @Description:  
	 * 获取广告条状态
	 */
	final void getBannarState() {
		// Derives the state from the device in priority order. An installed package wins, then an
		// APK in the app's private download folder, then one in the shared Download folder, and
		// otherwise the state is NODOWNLOAD. It never yields DOWNLOADING, so calling it
		// mid-download overwrites that state. A missing package surfaces as NameNotFoundException,
		// which is mapped to null.
		PackageInfo pinfo;
		try {
			pinfo = mContext.getPackageManager().getPackageInfo("com.tencent.qqlive", 0);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
			pinfo = null;
		}
		if (pinfo != null) {
			mBannarState = BannarState.INSTALLED;
		} else {
			File file = FileUtils.getFile(TencentVideo.getApplicationContext(),"download", "TencentVideo.apk");
			if (file.exists()) {
				mBannarState = BannarState.DOWNLOADED;
			} else {
				String path=Environment.getExternalStorageDirectory()+"/Download/TencentVideo.apk";
				File mFile=new File(path);

				if(mFile.exists()){
					mBannarState=BannarState.DOWNLOADED;
				}
				else {
					mBannarState = BannarState.NODOWNLOAD;
				}
			}
		}
	}

	/**
	 * Builds the full-size main layer as a vertical stack. From top to bottom it holds a spacer as
	 * tall as the title bar, the gallery with its indicator, a divider line, and a footer holding
	 * the banner. Blank areas get mLisTodo so a tap on them goes back, while the banner itself
	 * gets mDownloadOrLauch. updateMore rebuilds the same four banner variants later, so a change
	 * to one branch here usually needs the same change there.
	 */
	private void createViewUI() {
		mFinishedShowLayout = new LinearLayout(mContext);
		mFinishedShowLayout.setGravity(Gravity.TOP);
		mFinishedShowLayout.setOrientation(LinearLayout.VERTICAL);
		mFinishedShowLayout.setBackgroundDrawable(Utils.getDrawable("ic_player_controller_bg_new.9.png",DIRECTORY.COMMON,mContext, Utils.density/2));
		LinearLayout.LayoutParams mLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		mFillTitle = new LinearLayout(mContext);
		// The spacer's height comes from getCurrentHeigth, so the gallery starts below the title
		// bar that createTitleUI lays over this layer.
		LinearLayout.LayoutParams mLayout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,getCurrentHeigth());
		mFillTitle.setOnClickListener(mLisTodo);
		mFinishedShowLayout.addView(mFillTitle,mLayout1);		
		mViewPaperLayout=new LinearLayout(mContext);
		mViewPaperLayout.setOrientation(LinearLayout.VERTICAL);

				
		/**	初始化ViewPager*/
		mGallery = new RecommendGallery(mContext,mHandler, mRecommendInfo);			
		mGallery.setItemSpacing(5);		
		mGallery.setGalleryAdapter(new AbstractGalleryAdapter(mContext, android.R.layout.simple_list_item_1, mLabelArray) {

			@Override
			public void onBindView(int position, View targetView) {
			}
		});
		LinearLayout mGalleryLayout=new LinearLayout(mContext);
		
		mGalleryLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams mLayoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);        		
		mGalleryLayout.addView(mGallery,mLayoutParams);

		LinearLayout linear=new LinearLayout(mContext);		
		IndicatorView image2=new IndicatorView(mContext);
		// The gallery receives the indicator so it can drive the page dots; the indicator row
		// itself only handles the back tap.
		mGallery.setIndicator(image2);
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT&&UIconfig.settings.simpleMode){
			linear.setGravity(Gravity.CENTER);
		}
		else{
			linear.setGravity(Gravity.BOTTOM|Gravity.CENTER);
		}
		
		linear.addView(image2);	
		linear.setOnClickListener(mLisTodo);		
		LinearLayout.LayoutParams param1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams param2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);			
		param1.weight=0.15f;
		param2.weight=0.85f;
		mViewPaperLayout.addView(mGalleryLayout,param1);
		
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT&&UIconfig.settings.simpleMode){
			param2.gravity=Gravity.CENTER;
		}
		else{
			param2.gravity=Gravity.CENTER|Gravity.BOTTOM;	
		}
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			param2.bottomMargin=(int) (2*Utils.density);		
		}
		else{
			param2.bottomMargin=(int) (5*Utils.density);	
			
		}
		mViewPaperLayout.addView(linear,param2);		
		
		mMoreLayout=new LinearLayout(mContext); 	
		
		mMoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mMoreLayout.setBackgroundDrawable(Utils.getDrawable("button_over.9.png",DIRECTORY.RECOMMOND,mContext,Utils.density));		
		
		// DOWNLOADING shows a label, a percentage and a thin progress bar stacked vertically. The
		// other three states show an icon plus text on a rounded, coloured fill: orange to
		// download, green when installed and blue when downloaded.
		if(mBannarState== BannarState.DOWNLOADING){
			mMoreLayout.setOrientation(LinearLayout.VERTICAL);
			mMoreLayout.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout proLayout=new LinearLayout(mContext);
			proLayout.setOrientation(LinearLayout.HORIZONTAL);
			TextView downLoadText=new TextView(mContext);
			downLoadText.setText("下载中...");
			downLoadText.setTextColor(Color.WHITE);
			downLoadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mProcessText = new TextView(mContext);
			mProcessText.setText("00%");
			mProcessText.setTextColor(Color.WHITE);
			mProcessText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			proLayout.addView(downLoadText);
			proLayout.addView(mProcessText);
			// A determinate bar on 0 to 100, so a percent can be passed straight to setProgress.
			// Its default progress drawable is a LayerDrawable whose layers are swapped by id
			// below.
			mProgressBar = new ProgressBar(mContext,null,android.R.attr.progressBarStyleHorizontal);
			
			mProgressBar.setIndeterminate(false);			
			mProgressBar.setBackgroundDrawable(Utils.getDrawable("progress_bg.9.png", DIRECTORY.RECOMMOND, mContext, Utils.density));			
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);

			mProgressBar.setMinimumHeight(1);
			// The replacement array has one slot per existing layer. The platform background,
			// progress and secondaryProgress ids get new images, and a layer with any other id is
			// left null.
			LayerDrawable ld = (LayerDrawable) mProgressBar.getProgressDrawable();
			Drawable draw[] = new Drawable[ld.getNumberOfLayers()];

			for (int i = 0; i < ld.getNumberOfLayers(); i++) {
				switch (ld.getId(i)) {
				case android.R.id.background:
					draw[i] = Utils.getDrawable("setting_bright_seekbar_background_1.9.png", DIRECTORY.COMMON, mContext, Utils.density*3/2);
					break;
				case android.R.id.progress:
					Drawable pro = ld.getDrawable(i);
					Drawable pro1 = Utils.getDrawable("setting_bright_seekbar_progress.9.png", DIRECTORY.COMMON, mContext, Utils.density*3/2);
					// The ClipDrawable draws only a level-proportional slice of the progress image
					// horizontally. It copies the level of the layer it replaces, so the fill is
					// unchanged by the swap.
					ClipDrawable c = new ClipDrawable(pro1, 3, ClipDrawable.HORIZONTAL);
					c.setLevel(pro.getLevel());
					draw[i] = c;
					break;
				case android.R.id.secondaryProgress:
					draw[i] = Utils.getDrawable("setting_bright_seekbar_background_1.9.png", DIRECTORY.COMMON, mContext, Utils.density*3/2);					
					break;
				default:
					break;
				}				
			}
			LayerDrawable ldrawable = new LayerDrawable(draw);
			mProgressBar.setProgressDrawable(ldrawable);
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			param.gravity=Gravity.CENTER;
			mMoreLayout.addView(proLayout,param);	
			// The bar is a fixed 8 px high at any density, with 30 dp side margins and 2 dp above
			// it.
			LinearLayout.LayoutParams pogress=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,8);			
			pogress.gravity=Gravity.CENTER;
			pogress.leftMargin=(int) (30*Utils.density);
			pogress.rightMargin=(int) (30*Utils.density);
			pogress.topMargin=(int) (2*Utils.density);
			mMoreLayout.addView(mProgressBar,pogress);

	        //实例化一个对象  
	        GradientDrawable gd=new GradientDrawable();
	        //设置圆角  
	        gd.setCornerRadius((int) (50*Utils.density));  
	        //设置颜色  
	        gd.setColor(Color.rgb(255, 112, 0));  		
	        //设置透明度  
	        gd.setAlpha(0xF2);  
			// The rounded fill replaces the 9-patch background set a few lines above. An alpha of
			// 0xF2 leaves it slightly translucent.
			mMoreLayout.setBackgroundDrawable(gd); 			
		}
		else if(mBannarState == BannarState.INSTALLED){					
			float scale= Utils.density/2;			
			Drawable drawable1 =Utils.getDrawable("icon_open.png",DIRECTORY.COMMON,mContext,scale);
			LinearLayout.LayoutParams mLayout3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		 
			mLayout3.gravity=Gravity.CENTER;
			 //实例化一个对象  
	        GradientDrawable gd=new GradientDrawable();
	        //设置圆角  
	        gd.setCornerRadius((int) (50*Utils.density));  
	        //设置颜色  
	        gd.setColor(Color.rgb(90, 186, 74));  		
	        //设置透明度  
	        gd.setAlpha(0xF2);  
			mMoreLayout.setBackgroundDrawable(gd); 		
			
			mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);						
			ImageView icon=new ImageView(mContext);
			icon.setImageDrawable(drawable1);			
			icon.setScaleType(ScaleType.CENTER);
			TextView text=new TextView(mContext);
			text.setGravity(Gravity.CENTER);			
			text.setText(" 看更多相关推荐，打开星河影视");
			if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			}
			else{
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			}			
			text.setTextColor(Color.WHITE);			
			mMoreLayout.addView(icon,mLayout3);		
			mLayout3.leftMargin=(int) (1*Utils.density);					
			mMoreLayout.addView(text,mLayout3);		
		}
		else if(mBannarState == BannarState.DOWNLOADED){						
			Drawable drawable1 =Utils.getDrawable("icon_ok.png",DIRECTORY.COMMON,mContext, Utils.density/2);			
			LinearLayout.LayoutParams mLayout3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);		 
			mLayout3.gravity=Gravity.CENTER;
			mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);						
			ImageView image3=new ImageView(mContext);
			image3.setImageDrawable(drawable1);
			image3.setScaleType(ScaleType.CENTER);
			TextView text=new TextView(mContext);
			text.setGravity(Gravity.CENTER);			
			text.setText(" 看更多相关推荐，安装星河影视");
			text.setTextColor(Color.WHITE);
			
			GradientDrawable gd=new GradientDrawable();
	        //设置圆角  
	        gd.setCornerRadius((int) (50*Utils.density));  
	        gd.setAlpha(0xF2);  
	        //设置颜色  
	        gd.setColor(Color.rgb(80, 177, 233));
			mMoreLayout.setBackgroundDrawable(gd); 				
			if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			}
			else{
				text.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			}			
			
			mMoreLayout.addView(image3,mLayout3);		
			mLayout3.leftMargin=(int) (1*Utils.density);			
			mMoreLayout.addView(text,mLayout3);		
		}
		else{			
			float scale;
			if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
				scale =Utils.density/2;
			}
			else{
				scale=Utils.density/2;
			}
			Drawable drawable1=Utils.getDrawable("icon_download.png",DIRECTORY.COMMON,mContext,scale);
			String text=" 看更多相关推荐，下载星河影视";

			mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);			
			LinearLayout.LayoutParams mLayout3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 	    		   	
			mLayout3.gravity=Gravity.CENTER;
			ImageView icon=new ImageView(mContext);
			icon.setImageDrawable(drawable1);			
			icon.setScaleType(ScaleType.CENTER);
			TextView text1=new TextView(mContext);
			text1.setGravity(Gravity.CENTER);
			text1.setText(text);
			if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
				text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			}
			else{
				text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			}			
			text1.setTextColor(Color.WHITE);	

			 //实例化一个对象  
	        GradientDrawable gd=new GradientDrawable();
	        //设置圆角  
	        gd.setCornerRadius((int) (50*Utils.density));  
	        //设置颜色  
	        gd.setColor(Color.rgb(255, 112, 0));  		
	        //设置透明度  
	        gd.setAlpha(0xF2);  
			mMoreLayout.setBackgroundDrawable(gd); 				
			mMoreLayout.addView(icon,mLayout3);		
			mLayout3.leftMargin=(int) (1*Utils.density);					
			mMoreLayout.addView(text1,mLayout3);
		}		
		// In portrait the title spacer is hidden. In simple mode it is INVISIBLE, which keeps its
		// height because the title bar still shows there. Otherwise it is GONE, matching
		// createTitleUI, which hides the whole bar in portrait normal mode.
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			if(UIconfig.settings.simpleMode){
				mFillTitle.setVisibility(View.INVISIBLE);
			}
			else{
				mFillTitle.setVisibility(View.GONE);
			}
		}
		LinearLayout.LayoutParams mLayout6=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);  	
		// The gallery section is the only weighted child, so it takes whatever height the
		// fixed-height spacer, line and footer leave.
		mLayout6.weight=0.4f;
		mFinishedShowLayout.addView(mViewPaperLayout, mLayout6);
		
		LinearLayout line =new LinearLayout(mContext);
		// In portrait the divider is two images sharing the width 65/35; in landscape it is a
		// single image at a smaller scale.
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			TextView text3=new TextView(mContext);
			TextView text2=new TextView(mContext);			
			text3.setBackgroundDrawable(Utils.getDrawable("line_center.9.png",DIRECTORY.RECOMMOND,mContext, Utils.density/2));
			text2.setBackgroundDrawable(Utils.getDrawable("line_new3.9.png",DIRECTORY.RECOMMOND,mContext, Utils.density/2));
			
			line.setOnClickListener(mLisTodo);
			LinearLayout.LayoutParams param3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			LinearLayout.LayoutParams param4=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);				
			param3.weight=0.65f;
			param4.weight=0.35f;
			line.addView(text3,param3);
			line.addView(text2,param4);
		}
		else{
			TextView text=new TextView(mContext);
			text.setBackgroundDrawable(Utils.getDrawable("line_center.9.png",DIRECTORY.RECOMMOND,mContext, Utils.density/3));
			line.setOnClickListener(mLisTodo);
			LinearLayout.LayoutParams param3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
			line.addView(text,param3);
		}

		LinearLayout.LayoutParams param5=null;

		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			param5=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int) (10*Utils.density)); 	    		   	
			param5.leftMargin=(int) (15*Utils.density);
			param5.rightMargin=(int) (15*Utils.density);
		}
		else{				
			param5=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int) (13*Utils.density)); 	    		   	
			param5.leftMargin=(int) (20*Utils.density);	
			param5.rightMargin=(int) (20*Utils.density);
		}		
		mFinishedShowLayout.addView(line,param5);
		
		// Simple portrait mode drops the divider so its height goes to the gallery.
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT&& UIconfig.settings.simpleMode){
			line.setVisibility(View.GONE);			
		}
		
		LinearLayout linear3=new LinearLayout(mContext);		
		LinearLayout.LayoutParams param7=null;
		int linearHeigth=0;
		
		int largerHeigth=0;

		// Banner height is 33 dp in portrait and 40 dp in landscape. The extra 10 dp added to the
		// footer below is the same in both orientations.
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			largerHeigth = (int) (33*Utils.density);
			linearHeigth = (int) (10*Utils.density);
		}
		else{
			largerHeigth = (int) (40*Utils.density);
			linearHeigth = (int) (10*Utils.density);
		}
		// The banner has a fixed width from getCurrentWidth; with density 2 it is 560 × 66 px in
		// portrait and 700 × 80 px in landscape.
		param7=new LinearLayout.LayoutParams(getCurrentWidth(),largerHeigth);
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT && UIconfig.settings.simpleMode ){
			param7.gravity=Gravity.TOP|Gravity.CENTER_HORIZONTAL;
		}
		else{
			param7.gravity=Gravity.CENTER;
		}
		

		linear3.setGravity(Gravity.CENTER);		
		linear3.addView(mMoreLayout,param7);
		
		// Footer height is 10 dp plus the title-bar height. With density 2 in portrait normal mode
		// that is 20 + 80 = 100 px, which holds the 66 px banner.
		LinearLayout.LayoutParams param6=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,linearHeigth+getCurrentHeigth());	    		   	
		mFinishedShowLayout.addView(linear3,param6); 					
		linear3.setOnClickListener(mLisTodo);
		mMoreLayout.setOnClickListener(mDownloadOrLauch);				
		FrameLayout.LayoutParams mLayout5=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);        
		mLayout5.gravity=Gravity.TOP;
		// Added first, so it is the bottom layer; the replay control and title bar are drawn over
		// it.
		addView(mFinishedShowLayout,mLayout5);
	}

	// 建立titleView
	private void createTitleUI() {
		// Builds the top layer. Left to right it holds the back icon, the title, the mDanmu
		// toggle, the more button, and a PowerImageView with a PowerTextView beneath it. Its
		// height matches the spacer reserved in createViewUI.
		mTitleLayout = new LinearLayout(mContext);
		mTitleLayout.setGravity(Gravity.TOP);
		mTitleLayout.setOrientation(LinearLayout.HORIZONTAL);		
		mTitleLayout.setBackgroundDrawable(Utils.getDrawable("ic_player_controller_bg_new.9.png",DIRECTORY.COMMON,mContext, Utils.density/2));
		mBack = new ImageView(mContext);
		mBack.setPadding((int)(16*Utils.density), 0, 0, 0);		
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT&&UIconfig.settings.simpleMode){
			mBack.setImageDrawable(Utils.getDrawable("ic_back_bg_player.png",DIRECTORY.COMMON,mContext, Utils.density/2));
		}
		else{
			mBack.setImageDrawable(Utils.getDrawable("ic_back_bg_player.png",DIRECTORY.COMMON,mContext, Utils.density/2));
		}
		
		LinearLayout.LayoutParams mLayout2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
		
		mBack.setScaleType(ScaleType.CENTER);
		mTitleLayout.addView(mBack, mLayout2);
		mBack.setVisibility(VISIBLE);
		mBack.setOnClickListener(mBackListener);
		mTitle = new TextView(mContext);
		
		// In portrait simple mode the title shows a fixed back label and a tap on it exits like
		// the back icon. Elsewhere it shows the current video's title, or an empty string when
		// none is available, and a tap runs mLisTodo.
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT&&UIconfig.settings.simpleMode){
			
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
			mTitle.setText("返回");
			
			mTitle.setOnClickListener(mBackListener);
		}
		else{
			if(mLis !=null && mLis.getVideoInfoUI()!=null&&mLis.getVideoInfoUI().getTitle()!=null){
				mTitle.setText(mLis.getVideoInfoUI().getTitle());
			}
			else{
				mTitle.setText("");
			}
			
			mTitle.setOnClickListener(mLisTodo);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
		}	
		mTitle.setTextColor(Color.WHITE);
		// The title is kept to one line and ellipsized at the end; its 0.5 weight lets it take the
		// width the fixed-size icons leave.
		mTitle.setSingleLine(true);
		mTitle.setEllipsize(TruncateAt.END);
		mTitle.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		LinearLayout.LayoutParams mLayout1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
		mLayout1.weight=0.5f;
		mTitleLayout.addView(mTitle, mLayout1);
		mDanmu=new TextView(mContext);
		 
		LinearLayout.LayoutParams danmuParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		danmuParam.leftMargin= (int) (12*Utils.density);
		danmuParam.rightMargin= (int) (12*Utils.density);
		danmuParam.gravity=Gravity.CENTER;
		mDanmu.setGravity(Gravity.CENTER);
		mDanmu.setText("     弹幕");
		mDanmu.setTextSize(14);
		mDanmu.setTextColor(Color.rgb(255, 112, 0));
		mDanmu.setBackgroundDrawable(Utils.getDrawable("bullet_on.png",DIRECTORY.COMMON,mContext,Utils.density*4/5));	
		mTitleLayout.addView(mDanmu,danmuParam);
		mDanmu.setOnClickListener(mDanmuListener);		
		// INVISIBLE keeps the toggle's space in the row even while it is not shown.
		mDanmu.setVisibility(View.INVISIBLE);
		
		mMore = new ImageView(mContext);
		mMore.setScaleType(ScaleType.CENTER);
	
		mMore.setImageDrawable(Utils.getDrawable("player_morebt_normal.png",DIRECTORY.COMMON,mContext, Utils.density*2/3));
		LinearLayout.LayoutParams mLayout4=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.FILL_PARENT);
		mLayout4.leftMargin= (int) (12*Utils.density);
		mLayout4.rightMargin= (int) (12*Utils.density);
		
	
		mTitleLayout.addView(mMore, mLayout4);
		
		// The more button keeps its space but stays hidden, and its listener does nothing.
		mMore.setVisibility(View.INVISIBLE);
		mMore.setOnClickListener(mShowMoreListener);
		
		mPowerLayout=new LinearLayout(mContext);
		mPowerLayout.setGravity(Gravity.CENTER);
		mPowerLayout.setOrientation(LinearLayout.VERTICAL);				
		mPower = new PowerImageView(mContext);		
		mPower.setScaleType(ScaleType.CENTER);	
		
    	LinearLayout.LayoutParams powerParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	powerParam.weight=0.5f;
    	mPowerLayout.setGravity(Gravity.CENTER);
    	mPowerLayout.addView(mPower,powerParam);
    	LinearLayout.LayoutParams powerParam1=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	powerParam1.weight=0.5f;
    	PowerTextView powerText=new PowerTextView(mContext);
    	powerText.setGravity(Gravity.CENTER);
    	powerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,10);
    	powerText.setTextColor(Color.rgb(179, 179, 179));
    	mPowerLayout.addView(powerText,powerParam1);	
    	mPowerLayout.setOnClickListener(mLisTodo);
    	LinearLayout.LayoutParams powerParam2=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
    	powerParam2.leftMargin=(int) (12*Utils.density);
    	powerParam2.rightMargin=(int) (16*Utils.density);
    	powerParam2.gravity=Gravity.CENTER;
    	mTitleLayout.addView(mPowerLayout,powerParam2);
    	
		FrameLayout.LayoutParams mLayout3=new FrameLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, getCurrentHeigth());
		mLayout3.gravity=Gravity.TOP;
		addView(mTitleLayout,mLayout3);	
		// Portrait simple mode keeps only the back icon and title. Portrait normal mode hides the
		// whole bar, and landscape shows everything that is visible above.
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			if(UIconfig.settings.simpleMode){
				
				mDanmu.setVisibility(View.GONE);
				mPowerLayout.setVisibility(GONE);
				mMore.setVisibility(GONE);
			}
			else{
				mTitleLayout.setVisibility(GONE);
			}
		}
	}

	/**
	 * Title-bar height in pixels, also used for the spacer and the footer offsets. With density 2
	 * it is 60 px in portrait simple mode, 80 px in portrait normal mode and 104 px in landscape.
	 * The int cast truncates, so density 1.5 in landscape gives 78 px.
	 */
	private int getCurrentHeigth(){
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			return  UIconfig.settings.simpleMode ? (int) (30*Utils.density):(int) (40*Utils.density);
		}
		else{
			return (int) (52*Utils.density);
		}
	}
	/**
	 * Banner width in pixels; with density 2 it is 560 px in portrait and 700 px in landscape.
	 */
	private int getCurrentWidth(){
		if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
			return (int) (280*Utils.density);
		}
		else{
			return (int) (350*Utils.density);
		}
	}
	
	/**
	 * @Description: 
	 * 完成页更新UI
	 */
	final void updateUI() {
		// Removes each layer and runs its build method in the constructor's order. The new views
		// are appended in the same stacking order and pick up the current orientation and sizes.
		// Fields such as mMoreLayout, mDanmu, mProgressBar and mProcessText end up pointing at the
		// new views. mBannarState survives, so a DOWNLOADING banner comes back showing 00% until
		// the next progress message.
		removeView(mFinishedShowLayout);
		createViewUI();

		removeView(mRePlayLayout);
		CreateRePlayUI();

		removeView(mTitleLayout); 
		createTitleUI();
		
	}

	/**
	 * @Description:
	 * 
	 *                完成页 onsizechanged动态调整
	 * @param w             Current width of this view.
	 * @param h             Current height of this view.
	 * @param oldw          Old width of this view.
	 * @param oldh          Old height of this view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The first size change comes from the initial layout and only sets mstate to 1. Each
		// later change, such as a rotation, posts UPDATEUI rather than rebuilding inside the
		// layout pass. The super call runs in both cases.
		if(mstate==0){
			mstate=1;
		}
		else
			mHandler.sendEmptyMessage(UPDATEUI);
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * @Description: 
	 * 处理下载状态改变的消息
	 */
	final void updateMore() {
		// Clears and refills the existing mMoreLayout instead of replacing it, so the layout keeps
		// its click listener and its place in the footer. Background code posts UPDATEMORE instead
		// of calling this directly.
		mMoreLayout.removeAllViews();		
		mMoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		if(mBannarState== BannarState.DOWNLOADING){
			mMoreLayout.setOrientation(LinearLayout.VERTICAL);
			mMoreLayout.setGravity(Gravity.CENTER_VERTICAL);
			LinearLayout proLayout=new LinearLayout(mContext);
			proLayout.setOrientation(LinearLayout.HORIZONTAL);
			TextView downLoadText=new TextView(mContext);
			downLoadText.setText("下载中...");
			downLoadText.setTextColor(Color.WHITE);
			downLoadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			mProcessText = new TextView(mContext);
			mProcessText.setText("00%");
			mProcessText.setTextColor(Color.WHITE);
			mProcessText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
			proLayout.addView(downLoadText);
			proLayout.addView(mProcessText); 

			mProgressBar = new ProgressBar(mContext,null,android.R.attr.progressBarStyleHorizontal);
			
			mProgressBar.setIndeterminate(false);			
			mProgressBar.setBackgroundDrawable(Utils.getDrawable("progress_bg.9.png", DIRECTORY.RECOMMOND, mContext, Utils.density));			
			mProgressBar.setMax(100);
			mProgressBar.setProgress(0);

			mProgressBar.setMinimumHeight(1);
			LayerDrawable ld = (LayerDrawable) mProgressBar.getProgressDrawable();
			Drawable draw[] = new Drawable[ld.getNumberOfLayers()];

			for (int i = 0; i < ld.getNumberOfLayers(); i++) {
				switch (ld.getId(i)) {
				case android.R.id.background:
					draw[i] = Utils.getDrawable("setting_bright_seekbar_background_1.9.png", DIRECTORY.COMMON, mContext, Utils.density*3/2);
					break;
				case android.R.id.progress:
					Drawable pro = ld.getDrawable(i);
					Drawable pro1 = Utils.getDrawable("setting_bright_seekbar_progress.9.png", DIRECTORY.COMMON, mContext, Utils.density*3/2);
					ClipDrawable c = new ClipDrawable(pro1, 3, ClipDrawable.HORIZONTAL);
					c.setLevel(pro.getLevel());
					draw[i] = c;
					break;
				case android.R.id.secondaryProgress:
					draw[i] = Utils.getDrawable("setting_bright_seekbar_background_1.9.png", DIRECTORY.COMMON, mContext, Utils.density*3/2);					
					break;
				default:
					break;
				}				
			}
			LayerDrawable ldrawable = new LayerDrawable(draw);
			
			
			
			mProgressBar.setProgressDrawable(ldrawable);
			LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);			
			param.gravity=Gravity.CENTER;
			mMoreLayout.addView(proLayout,param);	
			LinearLayout.LayoutParams pogress=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,8);			
			pogress.gravity=Gravity.CENTER;
			pogress.leftMargin=(int) (30*Utils.density);
			pogress.rightMargin=(int) (30*Utils.density);
			pogress.topMargin=(int) (2*Utils.density); 
			mMoreLayout.addView(mProgressBar,pogress);
			// This 9-patch background is replaced a few lines below by the rounded orange fill.
			mMoreLayout.setBackgroundDrawable(Utils.getDrawable("button_orange.9.png",DIRECTORY.RECOMMOND,mContext,Utils.density));		

	        //实例化一个对象  
	        GradientDrawable gd=new GradientDrawable();
	        //设置圆角  
	        gd.setCornerRadius((int) (50*Utils.density));  
	        //设置颜色  
	        gd.setColor(Color.rgb(255, 112, 0));  		
	        //设置透明度  
	        gd.setAlpha(0xF2);  
			mMoreLayout.setBackgroundDrawable(gd); 				
		}
		else if(mBannarState == BannarState.INSTALLED){		
			float scale;	
			scale=Utils.density/2;			
			Drawable drawable1=Utils.getDrawable("icon_open.png",DIRECTORY.COMMON,mContext,scale);
			String text="看更多相关推荐，打开星河影视";
			LinearLayout.LayoutParams mLayout3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 	    		   	
			mLayout3.gravity=Gravity.CENTER;
			
			 //实例化一个对象  
	        GradientDrawable gd=new GradientDrawable();
	        //设置圆角  
	        gd.setCornerRadius((int) (50*Utils.density));  
	        //设置颜色  
	        gd.setColor(Color.rgb(90, 186, 74));  		
	        //设置透明度  
	        gd.setAlpha(0xF2);  
			mMoreLayout.setBackgroundDrawable(gd); 			
			
			mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);						
			ImageView image2=new ImageView(mContext);
			image2.setImageDrawable(drawable1);
			
			image2.setScaleType(ScaleType.CENTER);
			TextView text1=new TextView(mContext);
			text1.setGravity(Gravity.CENTER);			
			text1.setText(text);			
			if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
				text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			}
			else{
				text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			}

			text1.setTextColor(Color.WHITE);			
			mMoreLayout.addView(image2,mLayout3);		
			mLayout3.leftMargin=(int) (1*Utils.density);			
			mMoreLayout.addView(text1,mLayout3);		
		}
		else if(mBannarState == BannarState.DOWNLOADED){					
			Drawable drawable1=Utils.getDrawable("icon_ok.png",DIRECTORY.COMMON,mContext, Utils.density/2);
			String text="看更多相关推荐，安装星河影视";			
			LinearLayout.LayoutParams mLayout3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 	    		   	
			mLayout3.gravity=Gravity.CENTER;
			mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);						
			ImageView image3=new ImageView(mContext);
			image3.setImageDrawable(drawable1);			
			image3.setScaleType(ScaleType.CENTER);
			TextView text1=new TextView(mContext);			
			text1.setGravity(Gravity.CENTER);
			text1.setText(text);
			text1.setTextColor(Color.WHITE);
			
			 //实例化一个对象  
	        GradientDrawable gd=new GradientDrawable();
	        //设置圆角  
	        gd.setCornerRadius((int) (50*Utils.density));  
	        //设置颜色  
	        gd.setColor(Color.rgb(80, 177, 233));  		
	        //设置透明度  
	        gd.setAlpha(0xF2);  
			mMoreLayout.setBackgroundDrawable(gd); 			
			if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
				text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			}
			else{
				text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			}
			
			mMoreLayout.addView(image3,mLayout3);		
			mLayout3.leftMargin=(int) (1*Utils.density);
			mMoreLayout.addView(text1,mLayout3);		
		}
		else{		
			float scale;
			if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
				scale =Utils.density/2;
			}
			else{
				scale=Utils.density/2;
			}
			Drawable drawable1=Utils.getDrawable("icon_download.png",DIRECTORY.COMMON,mContext,scale);
			String text="看更多相关推荐，下载星河影视";			
	
			
			mMoreLayout.setOrientation(LinearLayout.HORIZONTAL);			
			LinearLayout.LayoutParams mLayout3=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT); 	    		   	
			mLayout3.gravity=Gravity.CENTER;
			ImageView image2=new ImageView(mContext);
			image2.setImageDrawable(drawable1);			
			image2.setScaleType(ScaleType.CENTER);
			TextView text1=new TextView(mContext);
			text1.setGravity(Gravity.CENTER);
			text1.setText(text);
			if(Utils.getOrientation(mContext)==Configuration.ORIENTATION_PORTRAIT){
				text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
			}
			else{
				text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
			}			
			text1.setTextColor(Color.WHITE);		
	        			
			 //实例化一个对象  
	        GradientDrawable gd=new GradientDrawable();
	        //设置圆角  
	        gd.setCornerRadius((int) (50*Utils.density));  
	        //设置颜色  
	        gd.setColor(Color.rgb(255, 112, 0));  		
	        //设置透明度  
	        gd.setAlpha(0xF2);  
			mMoreLayout.setBackgroundDrawable(gd); 				
			mMoreLayout.addView(image2,mLayout3);					
			mLayout3.leftMargin=(int) (1*Utils.density);
			mMoreLayout.addView(text1,mLayout3);		
		}		
	}
	
	/**
	 * @Description:
	 * 下载进度变化
	 * @param i
	 *            安装包当前下载进度，100为完成，-1为失败
	 */
	@SuppressLint("DefaultLocale")
	final void updateBANNARDownload(int i) {
		// 100 marks the package as downloaded. -1 deletes the private APK and re-derives the
		// state. Any other value is treated as progress. Both terminal cases clear mDownloadState
		// so clicks are accepted again, and then rebuild the banner.
		if (i == 100) {
			mBannarState = BannarState.DOWNLOADED;
			mDownloadState = false;
			updateMore();
		}
		else if(i==-1){
			// After the delete, getBannarState can still report DOWNLOADED when an APK sits in the
			// shared Download folder, or INSTALLED if the package is present.
			File file = FileUtils.getFile(TencentVideo.getApplicationContext(),"download", "TencentVideo.apk");
			if (file.exists()) {
				file.delete();
			}
			getBannarState();
			mDownloadState = false;
			updateMore();
		}
		else {
			// Two-digit formatting: 7 gives "07%", 42 gives "42%", 0 or a negative other than -1
			// gives "00%", and a value above 100 such as 150 prints as "150%".
			String out;
			if (i < 10 && i > 0) {
				out = String.format("0%d", i);

			} else if (i >= 10) {
				out = String.format("%d", i);
			} else {
				out = "00";
			}
			// The check skips the update when no progress views have been built yet.
			if(mProcessText!=null&&mProgressBar!=null){
				mProgressBar.setProgress(i);
				mProcessText.setText(out + "%");
			}
		}
	}

	
	/////////////////////////////////////////////////////////
	
	@SuppressLint("HandlerLeak")
	Handler mHandler =new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg!=null){
				switch (msg.what) {
				// Only records the item; a later RECOMMAND_CLICK acts on it.
				case GETRECOMMANDVID://获取到被点击的推荐视频
					mCurrentId =msg.arg1;
					mCurrentClickVid =(CoverItem) msg.obj;
					break;
				case UPDATEUI:
					updateUI();
					break;
				case RECOMMAND_CLICK://打开推荐视频的消息发送						
						// Reporting needs an index from 0 to 30 and a non-null list; the report
						// sends the request vid, the item's report id and the rtype.
						if(mCurrentId>=0 && mCurrentId <=30){
							if(mRecommendInfo!=null&&mRecommendInfo.getCoverItemsList()!=null){
								ReportUtils.report("finish_recommend_click", "vid", mRecommendInfo.getRequestVid(),"rlist",((CoverItem) (mRecommendInfo.getCoverItemsList().get(mCurrentId))).getReportId(),"rtype",mRecommendInfo.getRtype());
							}
						}
					// Acts on the item stored by the last GETRECOMMANDVID message, so that message
					// must be handled before this one.
					dealDownloadForBaiduVideo(mCurrentClickVid.getVid(),mCurrentClickVid.getTitle(),mCurrentClickVid.isOpenFlag());	
					break;
				case UPDATEMORE:
					updateMore();
					break;			
				case UPDATEBANNAR_DOWNLOAD:
					updateBANNARDownload(msg.arg1);
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Asks the controller to exit through its handler, whereas mLisTodo calls back() on the
	 * controller view.
	 */
	View.OnClickListener mBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mLis !=null && mLis.getUIController()!=null) {
				mLis.getUIController().getHandler().sendEmptyMessage(VodUIController.EXIT);
			}
		}
	};
	
	/**
	 * Starts true to match the "on" look that createTitleUI gives mDanmu.
	 */
	boolean mIsBullet=true;
	/**
	 * Each tap flips mIsBullet and swaps the text, colour and background between the off and on
	 * looks.
	 */
	OnClickListener mDanmuListener= new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(mDanmu!=null){
				if(mIsBullet){
					mDanmu.setText("弹幕");
					mDanmu.setTextColor(Color.WHITE);
					mDanmu.setBackgroundDrawable(Utils.getDrawable("bullet_off.png",DIRECTORY.COMMON,mContext,Utils.density*4/5));
					mIsBullet =false;
				}
				else{
					mDanmu.setText("     弹幕");
					mDanmu.setTextColor(Color.rgb(255, 112, 0));
					mDanmu.setBackgroundDrawable(Utils.getDrawable("bullet_on.png", DIRECTORY.COMMON, mContext, Utils.density*4/5));										
					mIsBullet =true;
				}
			}
		}
	};

	/**
	 * True while a download started from dealDownload is in flight. It makes both click handlers
	 * return early, and updateBANNARDownload clears it at 100 or -1.
	 */
	private boolean mDownloadState = false;

	// 广告条点击：打开、下载或安装
	View.OnClickListener mDownloadOrLauch = new OnClickListener() {
		// Passes a null vid and title, so the INSTALLED branch falls back to the current video's
		// vid.
		@Override
		public void onClick(View v) {
			dealDownload(null, null, false);
		}
	};
	
	/**
	 * @Description:
	 * 点击下载的处理消息
	 */
	final void dealDownload(String baiduVid,String opentitle,boolean isrevc) {		
		// Acts on the banner state. INSTALLED opens the package with a vid. NODOWNLOAD starts a
		// download through the system download manager or a private thread. DOWNLOADED launches
		// the package installer on the saved APK and starts polling for the install. DOWNLOADING
		// has no branch, so clicks during a download do nothing.
		if(mDownloadState){
			return;
		}
		if (mBannarState == BannarState.INSTALLED) {
			
			String vidString=baiduVid;
			// The current video's vid is used only when both the vid and the title are empty, as
			// with the banner click's null and null.
			if(mLis!=null&&mLis.getVideoInfoUI()!=null &&TextUtils.isEmpty(baiduVid)&&TextUtils.isEmpty(opentitle)){				
				vidString=mLis.getVideoInfoUI().getVid();
			}			
			Utils.openApp("", "com.tencent.qqlive", mContext,vidString, opentitle, isrevc);						
			mIsNeedUpdate =true;
		} 
		else if (mBannarState == BannarState.NODOWNLOAD) {
			// Set before anything starts, so a second tap returns at the guard above.
			mDownloadState =true;
			
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("confid", AppConfig.getConfId());
			Uri.Builder builder = Uri.parse("https://mcgi.videoapp.example/commdatav2?cmd=4&platform=aphone").buildUpon();
			for (String key : map.keySet()) {
				builder = builder.appendQueryParameter(key, map.get(key));
			}
			String url = builder.toString();

			// status defaults to 2, the platform's disabled value, so a failed lookup also leads
			// to the private thread. The values 2, 3 and 4 are the disabled, disabled-by-user and
			// disabled-until-used settings. Below API 9 the system download manager does not
			// exist.
			int status=2;
			try {
				status = mContext.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// 系统下载管理不可用时使用自带的下载线程
			if (status == 2 || status == 3 || status == 4||Build.VERSION.SDK_INT<9) {
				try {
					new Thread(mDownloadRunnable).start();	
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {		
				
				DownloadTask task;
				try {
					// If the task cannot be created, the private thread takes over and this method
					// returns before any state change here.
					task = new DownloadTask(mContext, url, mHandler);
				} catch (Exception e) {
					e.printStackTrace();
					new Thread(mDownloadRunnable).start();						
					return;
				}
				task.startDownload();

				
				// On this path the state is set here; on the thread path mDownloadRunnable sets it
				// itself. Posting UPDATEMORE defers the banner rebuild until after this click
				// returns.
				mBannarState = BannarState.DOWNLOADING;
				mHandler.sendEmptyMessage(UPDATEMORE);
				DownloadObserver observer = new DownloadObserver(mHandler, mContext, task.getDownloadId());				
				// The observer watches the downloads provider and its descendant URIs, and is
				// given the task's download id and mHandler.
				mContext.getContentResolver().registerContentObserver(Uri.parse("content://downloads/"), true,observer);
			}
		} else if (mBannarState == BannarState.DOWNLOADED) {	
			
			// The APK is looked for in the private download folder, then the shared Download
			// folder. The app's external files directory is the last fallback and is used without
			// an exists check.
			String path=Environment.getExternalStorageDirectory()+"/Download/TencentVideo.apk";
			Intent intent;
			File file = null;
			try {
				file=FileUtils.getFile(TencentVideo.getApplicationContext(),"download", "TencentVideo.apk");
				if(!file.exists()){
					file=new File(path);
						if(!file.exists()){			
						file=new File(mContext.getExternalFilesDir(null),"TencentVideo.apk");								
					}
				
				}
					
			} catch (Exception e) {
				if(!file.exists()){
				file=new File(path);
				if(!file.exists()){
					file=new File(mContext.getExternalFilesDir(null),"TencentVideo.apk");								
				}				
			}
				
			}				
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			// If no activity takes the intent, the method returns before the flags are set and
			// before polling starts.
			try {
				mContext.startActivity(intent);								
			} catch (Exception e) { 				
				return;
			}			
			mIsNeedUpdate = true;
			mIsNeedDelete = true;
			if(mTimer!=null){
				mTimer.cancel();
			}
			mTimer=new Timer();
			// The first poll runs after 200 ms and then every 200 ms until dealStartApp or
			// detaching cancels it.
			mTimer.schedule(new TimerTask(){

				@Override
				public void run() {
					dealStartApp();
				}
				
			}, 200,200);
		}
	}
	
	/**
	 * Handles a tapped recommendation with the same guard and INSTALLED handling as dealDownload,
	 * but differs in the other states. With nothing downloaded it plays the item in this player
	 * instead of downloading. For a downloaded APK it checks two locations and starts polling at
	 * once. DOWNLOADING again has no branch.
	 */
	final void dealDownloadForBaiduVideo(String baiduVid,String opentitle,boolean isrevc) {		
		if(mDownloadState){
			return;
		}
		if (mBannarState == BannarState.INSTALLED) {
			
			String vidString=baiduVid;
			if(mLis!=null&&mLis.getVideoInfoUI()!=null &&TextUtils.isEmpty(baiduVid)&&TextUtils.isEmpty(opentitle)){				
				vidString=mLis.getVideoInfoUI().getVid();
			}		
			
			Utils.openApp("", "com.tencent.qqlive", mContext,vidString, opentitle, isrevc);						
			mIsNeedUpdate =true;
		} 
		else if (mBannarState == BannarState.NODOWNLOAD) {
			// The overlay clears its children and leaves its parent before reOpen is called with 0
			// and the item's vid, so it no longer covers the player.
			if(getParent()!=null){
				removeAllViews();
				((ViewGroup)getParent()).removeView(this);
			}			
			if(mLis!=null){
				mLis.reOpen(0,baiduVid, null,null);
			}
			
		} else if (mBannarState == BannarState.DOWNLOADED) {		
			String path=Environment.getExternalStorageDirectory()+"/Download/TencentVideo.apk";
			Intent intent;
			
			intent = new Intent(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			File file = FileUtils.getFile(TencentVideo.getApplicationContext(),"download", "TencentVideo.apk");
			if(!file.exists()){
				file=new File(path);
			}
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
			mIsNeedUpdate = true;
			mIsNeedDelete = true;
			if(mTimer!=null){
				mTimer.cancel();
			}
			mTimer=new Timer();
			// Unlike dealDownload, the first poll runs immediately and then every 200 ms.
			mTimer.schedule(new TimerTask(){ 

				@Override
				public void run() {					
					dealStartApp();									
				}
				
			}, 0,200);
		}
	}

	//是该点击标志
	private boolean mIsNeedUpdate = false;
	//是需要删除安装包
	private boolean mIsNeedDelete = false;
	/**
	 * @Description:
	 *                保证进入状态改变后，下载安装包删除
	 */
	final void dealStartApp() {
		// Runs on the Timer thread on each tick. While the banner is visible and an installer
		// launch is pending, it re-reads the state. Once the package is installed it deletes the
		// private APK, posts UPDATEMORE for the UI thread and stops the timer. With no delete
		// pending it just stops the timer. While the banner is not visible it does nothing, and
		// the timer keeps running.
		if(mMoreLayout!=null){
			if(mMoreLayout.getVisibility()==View.VISIBLE){
				if(mIsNeedDelete){
					getBannarState(); 
					if(mBannarState == BannarState.INSTALLED){
						mIsNeedDelete =false;
						File file = FileUtils.getFile(TencentVideo.getApplicationContext(),"download", "TencentVideo.apk");
						if (file.exists()) {
							file.delete();
						}	
						
						mHandler.sendEmptyMessage(UPDATEMORE);
						mTimer.cancel();
					}
				}				
				else{
					mTimer.cancel();
				}
			}
		}		
	}

	boolean mIsfullScreen =false;
	/**
	 * Attaches this overlay to the given group using the group's default layout params.
	 */
	@Override
	public void addViewTo(ViewGroup group) {
		group.addView(this);
	}

	/**
	 * Attached to the hidden more button; taps do nothing.
	 */
	OnClickListener mShowMoreListener =new OnClickListener() {
		@Override
		public void onClick(View v) {	
		}
	};

	// 拦截落在完成页上的触摸事件
	OnTouchListener touLis =new OnTouchListener() {
		// Returns true for every event, consuming touches that no child handled, so they do not
		// reach views beneath the overlay.
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Written by GETRECOMMANDVID and read by RECOMMAND_CLICK.
	 */
	CoverItem mCurrentClickVid=null;//当前点击
			
	/**
	 * Shared by the spacer, the indicator row, the divider, the footer, the title and the
	 * PowerImageView group, so a tap on any of them returns through the controller view's back().
	 */
	OnClickListener mLisTodo =new OnClickListener() {
		@Override
		public void onClick(View v) {	
			if(mLis!=null&&mLis.getUIController()!=null)
				mLis.getUIController().getVodUIControllerView().back();
		}
	};
	/**
	 * Stops the polling timer so dealStartApp no longer runs once the overlay leaves the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if(mTimer!=null){
			mTimer.cancel();
		}		
		super.onDetachedFromWindow();
	}

	/**
	 * Reports every touch as not handled and does nothing else.
	 */
	public boolean dealTouch(MotionEvent ev) {
		return false;
	}
	
	/**
	 * Runs on its own Thread when the system download manager is not used. It builds the same
	 * request URL as dealDownload, sets DOWNLOADING and posts UPDATEMORE so the banner switches to
	 * the progress look on the UI thread. It then downloads with mHandler passed in. A nonzero
	 * result deletes the partial private APK and posts -1 so updateBANNARDownload resets the
	 * state; a zero result posts nothing here.
	 */
	@SuppressLint("DrawAllocation")
	private Runnable mDownloadRunnable = new Runnable() {

		@Override
		public void run() {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("confid", AppConfig.getConfId());
			Uri.Builder builder = Uri.parse("https://mcgi.videoapp.example/commdatav2?cmd=4&platform=aphone").buildUpon();
			for (String key : map.keySet()) {
				builder = builder.appendQueryParameter(key, map.get(key));
			}
			String url = builder.toString();

			Downloader download = new Downloader();
			mBannarState = BannarState.DOWNLOADING;
			mHandler.sendEmptyMessage(UPDATEMORE);
			
			int bl=download.download(mContext,url, mHandler);
			if (bl != 0) {
				File file = FileUtils.getFile(TencentVideo.getApplicationContext(),"download", "TencentVideo.apk");
				if (file.exists()) {
					file.delete();
				}
				mHandler.obtainMessage(UPDATEBANNAR_DOWNLOAD, -1, 0).sendToTarget();
			}
		}
	};

}
