/*
 * Runs the launch screen. On first start, or when a new policy version appears, it shows a consent
 * panel. Otherwise it reads the launch intent, may route straight to a deep link, and may show a
 * splash ad before leaving. Control passes through one Handler keyed by message code: 1 leaves for
 * the push target, the link or the main screen and finishes; 2 shows the SDK splash ad; 3 ticks
 * the skip countdown; 4 fetches the server's open-screen ad. Each network request first queues a
 * delayed fallback message and removes it when its answer arrives, so whichever comes first
 * decides.
 */
package com.valdadex.android.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.StatService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fm.openinstall.OpenInstall;
import com.fm.openinstall.listener.AppWakeUpAdapter;
import com.fm.openinstall.model.AppData;
import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscApp;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.TimeLineModule;
import com.valdadex.android.service.JpushReceiver;
import com.valdadex.android.util.ImageLoader;
import com.valdadex.android.util.MessageHelper;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.UriRouter;
import com.mob.MobSDK;
import com.mob.OperationCallback;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends MscBaseActivity {
	private ImageView splashImage;
	private TextView skipButton;
	private FrameLayout adContainer;
	private String notifyUrl;
	private String umengUrl;
	private float imageHeight;
	
	/**
	 * Milliseconds before message 2 gives up on a slow open-screen request and shows the SDK
	 * splash ad instead.
	 */
	private long adRequestTimeout = 1000;
	/**
	 * Milliseconds before message 1 leaves the screen if requestHuaweiAd gets no answer.
	 */
	private long huaweiRequestTimeout = 2000;
	/**
	 * Milliseconds showAd gives the ad image to load before leaving.
	 */
	private long adDisplayDelay = 2000;
	private int fetchTimeout = 3000;
	/**
	 * Set from the reLoad extra. When true, message 1 finishes without opening MainActivity and
	 * message 4 goes straight to the SDK ad.
	 */
	private boolean reloadFlag = false;
	
	@SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // finished comes from the base class; once it is true, every message is ignored.
            if (finished) return;

            switch (msg.what) {
                case 1:
                	// umengUrl wins over notifyUrl when both are set. With neither set and no
                	// reload, MainActivity opens. finish() runs in every case.
                	if (!StringUtils.isEmpty(notifyUrl) || !StringUtils.isEmpty(umengUrl)){
						if(StringUtils.isEmpty(umengUrl)){
							JpushReceiver.openPushTarget(activity, notifyUrl);
						}else{
							UriRouter.openUrlWithStack(activity, umengUrl, true);
						}
					}else if(!reloadFlag){
						MainActivity.start(activity);
					}
					finish();
                    break;
                case 2:
                	// Setting adTimedOut first makes any late reply from requestOpenScreenAd
                	// return early.
                	adTimedOut = true;
                	showSplashAd();
                    break;
                case 3:
                	tickSkipCountdown();
                    break;
				case 4:
					// A reload skips the server ad request and shows the SDK splash ad right away.
					if(reloadFlag){
						handler.sendEmptyMessage(2);
					}else {
						requestOpenScreenAd();
					}
					break;
            }
        }
    };
	
	
	/**
	 * Serves two purposes. onResume and onPause keep it in step with the foreground state, and
	 * tryProceed also sets it when a countdown or ad ends while paused, so the next onResume
	 * leaves the screen.
	 */
	public boolean hasResumed = false;
	private boolean adTimedOut = false;
	/**
	 * The value counts 3, 2, 1, 0 one second apart. The skip button shows each value before
	 * tryProceed runs at 0.
	 */
	private int skipCountdown = 3;

	@Override
	protected boolean useImmersive() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRootBackground(0);
		StatService.start(this);
		// needsPolicyAgreement reads the cached config before startApp clears it, so this order
		// matters.
		if(needsPolicyAgreement()){
			showPolicyView();
		}else {
			startApp(false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		openInstallCallback = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the back key here keeps Activity's default back handling from running, so the
		// splash cannot be backed out of.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing hasResumed makes tryProceed defer while another screen is in front.
		hasResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// hasResumed can be true here only if tryProceed ran while paused, since onPause clears
		// it. tryProceed then sends message 1 at once; on a first resume nothing happens.
		if(hasResumed) tryProceed();
		hasResumed = true;
	}
	
	private void startApp(boolean showAd) {
		setupShortcuts();
		// Message 1 after 5000 ms is the fallback exit in case openInstallCallback does not send
		// it sooner.
		if (OpenInstall.getWakeUp(getIntent(), openInstallCallback)) {
			//若是OpenInstall拉起，则不处理友盟和个检点的跳转
			handler.sendEmptyMessageDelayed(1,5000);
			return;
		}
		
		umengUrl = this.getIntent().getStringExtra("umeng_url");
		//清除配置表中的启动页数据
		SharedPrefs.putStringToFile(activity, "home_event_getEventShow", "json", "");
		notifyUrl = getIntent().getStringExtra("notify_extras");
		reloadFlag = getIntent().getBooleanExtra("reLoad", false);
		// A reload keeps the stored play positions and ad data.
		if(!reloadFlag) {
			RecipeDetailsActivity.clearPlayPositions();
			SharedPrefs.putStringToFile(activity, "com.valdadex.android.activity.PaiDetails", "ad_data", "");
		}
		//未传递外部链接
		if (StringUtils.isEmpty(notifyUrl) && StringUtils.isEmpty(umengUrl)){
			// A result of 0 from either router call ends the splash here without any ad. The
			// view-intent path also records setFromUrlFlag.
			if(UriRouter.routeViewIntent(activity) == 0){
				SharedPrefs.setFromUrlFlag(activity);
				finish();
				return;
			}

			if(UriRouter.openHiboardIntent(activity) == 0){
				finish();
				return;
			}

			if (!reloadFlag && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
				// Activity was brought to front and not created, so finish & return
				finish();
				return;
			}
		}

		// true is passed only by agreePolicy. It skips the layout and every ad, because message 1
		// leaves at once.
		if (showAd) {
        	handler.sendEmptyMessage(1);
    	} else {
        	setContentView(R.layout.activity_splash);
			splashImage = findViewById(R.id.activity_splash_image);
			skipButton = findViewById(R.id.activity_splash_close);
			adContainer = findViewById(R.id.activity_splash_tencent);
			final int navigationBarHeight = getNavigationBarHeight();
			final int policyHeight = MscTools.dpToPx(activity, 70.0F);
			// Both the image and the ad container stop this far above the bottom. E.g. with
			// navigationBarHeight 126 and policyHeight 210, bottom is 336, and a 2340 px screen
			// leaves imageHeight 2004.
			final int bottom = navigationBarHeight + policyHeight;
			imageHeight = screenHeight - bottom;

			((RelativeLayout.LayoutParams)splashImage.getLayoutParams()).bottomMargin = bottom;
			splashImage.requestLayout();
			((RelativeLayout.LayoutParams)adContainer.getLayoutParams()).bottomMargin = bottom;
			adContainer.requestLayout();
			// This channel first asks requestHuaweiAd whether to continue to the ad flow; every
			// other channel goes straight to message 4.
			if(UserSession.getChannel().equals("huawei")){
				requestHuaweiAd();
			}
			else {
				handler.sendEmptyMessage(4);
			}
    	}
	}

	private TextView policyTitleView;
	private TextView policyMessageView;
	private TextView leftButton;
	private TextView rightButton;
	/**
	 * Static and public. needsPolicyAgreement may overwrite it with the config's version, and
	 * agreePolicy stores whatever value it holds at that moment.
	 */
	public static String policyVersion = "20191213";
	private String policyTitle = "\u6e29\u99a8\u63d0\u793a";
	private String policyNote = "\u4eb2\u7231\u7684\u7528\u6237\uff1a<br>\u611f\u8c22\u60a8\u5bf9\u793a\u4f8b\u5e94\u7528\u4e00\u76f4\u4ee5\u6765\u7684\u4fe1\u4efb\uff01\u6211\u4eec\u4f9d\u636e\u6700\u65b0\u7684\u76d1\u7ba1\u8981\u6c42\u5bf9\u793a\u4f8b\u5e94\u7528\u7684\u9690\u79c1\u653f\u7b56\u8fdb\u884c\u4e86\u66f4\u65b0\u3002<br>\u5728\u4f7f\u7528\u793a\u4f8b\u5e94\u7528\u5404\u9879\u4ea7\u54c1\u548c\u670d\u52a1\u524d\uff0c\u8bf7\u60a8\u52a1\u5fc5\u4ed4\u7ec6\u9605\u8bfb\u5e76\u7406\u89e3\u793a\u4f8b\u5e94\u7528\u7684<a href='https://static.app.example/v6/help/policy.html'>\u300a\u7528\u6237\u534f\u8bae\u300b</a>\u4e0e<a href='https://static.app.example/v6/help/privacy.html'>\u300a\u9690\u79c1\u653f\u7b56\u300b</a>\uff0c\u7279\u522b\u662f\u7c97\u4f53\u6807\u8bc6\u7684\u6761\u6b3e\uff0c\u60a8\u5e94\u91cd\u70b9\u9605\u8bfb\uff0c\u518d\u5145\u5206\u7406\u89e3\u5e76\u540c\u610f\u540e\u5f00\u59cb\u4f7f\u7528\u3002";
	
	private void requestOpenScreenAd() {
		// Timeout guard: if no reply arrives within adRequestTimeout, message 2 marks adTimedOut
		// and switches to the SDK ad.
		handler.sendEmptyMessageDelayed(2, adRequestTimeout);
		
		MscHttp.postKeyed(activity, "https://static.app.example/app/api/openscreenAndroid.json", "adver_getAdFormsList", new ResponseCallback() {
			@Override
			public void onFailure(String failureMessage, int failureType) {
				if (finished) return;

				// Replies that arrive after message 2 has fired are dropped.
				if (adTimedOut) return;

                // Cancels the pending timeout and shows the SDK ad now instead of waiting for it.
                if (handler.hasMessages(2)) handler.removeMessages(2);
                
				handler.sendEmptyMessage(2);
			}

			@Override
			public void onSuccess(String responseDecoded) {
				if (finished) return;
				
				if (adTimedOut) return;

				TimeLineModule ad = JSONObject.parseObject(responseDecoded, TimeLineModule.class);
				// An unparseable body is treated like a network failure.
				if(ad == null){
					onFailure("", -99);
					return;
				}

                if (handler.hasMessages(2)) handler.removeMessages(2);
			
				showAd(ad);
			}
		});
	}

	private void requestHuaweiAd(){
		// If neither a reply nor a failure arrives within huaweiRequestTimeout, message 1 leaves
		// with no ad.
		handler.sendEmptyMessageDelayed(1, huaweiRequestTimeout);
		MscHttp.postKeyed(activity, "https://static.app.example/app/api/openscreenHW.json", "adver_getHuaweiOpenScreen", new ResponseCallback() {
			@Override
			public void onFailure(String failureMessage, int failureType) {
				// A failed request also leaves with no ad; it does not fall back to message 4.
				if (handler.hasMessages(1)) handler.removeMessages(1);
				handler.sendEmptyMessage(1);
			}

			@Override
			public void onSuccess(String responseDecoded) {
				if (finished) return;

				JSONObject jsonObject = JSONObject.parseObject(responseDecoded);
				if(jsonObject == null){
					onFailure("", -99);
					return;
				}
				String ver = jsonObject.getString("ver");
				// A ver containing the current version code as a whole number exits with no ad at
				// all; anything else goes to the normal flow via message 4. Code 12 matches "11,12"
				// but not "120".
				if(ver != null && ver.matches("(?s).*(?<!\\d)" + UserSession.getVersionCode() + "(?!\\d).*")){
					if (handler.hasMessages(1)) handler.removeMessages(1);
					handler.sendEmptyMessage(1);
				}else{
					if (handler.hasMessages(1)) handler.removeMessages(1);
					handler.sendEmptyMessage(4);
				}
			}
		});
	}

    private void showAd(final TimeLineModule ad) {
        if (finished) return;

        splashImage.setVisibility(View.VISIBLE);

        // Picks the image source by aspect ratio. 1080/1400 ≈ 0.77 is above 0.71 and loads ad.pic,
        // while 1080/1600 = 0.675 loads ad.pic640.
        float adAspectRatio = screenWidth / imageHeight;
		// Fallback exit if the image neither loads nor fails within adDisplayDelay; bindAdClick
		// cancels it.
		handler.sendEmptyMessageDelayed(1, adDisplayDelay);
		
        RequestBuilder<Drawable> adRequest = Glide.with(activity)
				.load(adAspectRatio > 0.71 ? ad.pic : ad.pic640)
				.apply(ImageLoader.sizeOverride(screenWidth, (int) imageHeight));
		adRequest.listener(new RequestListener<Drawable>() {
			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
				bindAdClick(ad);
				// Returning false lets Glide still set the image into splashImage.
				return false;
			}

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
				if (finished) return false;

				if (handler.hasMessages(1)) handler.removeMessages(1);
				handler.sendEmptyMessage(1);

				return false;
			}
		});
		adRequest.into(splashImage);
    }

	private void bindAdClick(final TimeLineModule ad){
		if (finished) return;
		// The ad is now on screen, so the load fallback is cancelled and the countdown (message 3)
		// takes over the exit.
		if (handler.hasMessages(1)) handler.removeMessages(1);
		splashImage.setOnClickListener(v -> {
			ad.onItemClick(activity);
		});

		skipButton.setVisibility(View.VISIBLE);
		skipButton.setOnClickListener(v -> {
			// Stopping the countdown first keeps a later tick from calling tryProceed after the
			// user has skipped.
			if (handler.hasMessages(3)) handler.removeMessages(3);

			handler.sendEmptyMessage(1);
		});

		handler.sendEmptyMessage(3);
    }

    private void tickSkipCountdown() {
        try {
            skipButton.setText("\u8df3\u8fc7" + skipCountdown);
            if (skipCountdown <= 0) {
                // At 0, tryProceed leaves now if the activity is in the foreground, or defers to
                // the next onResume.
                tryProceed();
            } else {
                skipCountdown--;
                handler.sendEmptyMessageDelayed(3, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (handler.hasMessages(1)) handler.removeMessages(1);
            handler.sendEmptyMessage(1);
        }
    }

    private void showSplashAd() {
		try {
			// Cancels any pending message 1; from here the SplashAD callbacks decide when to
			// leave.
			if (handler.hasMessages(1)) handler.removeMessages(1);

			adContainer.setVisibility(View.VISIBLE);
			// The SDK ad is shown without the countdown skip button.
			skipButton.setVisibility(View.GONE);

			new SplashAD(activity, "YOUR_SPLASH_POS_ID", new SplashADListener() {
				@Override
				public void onADClicked() {

				}

				@Override
				public void onADDismissed() {
					// Dismissal goes through tryProceed, so it waits for onResume if the user is
					// on another screen.
					tryProceed();
				}

				@Override
				public void onADExposure() {
					if (handler.hasMessages(1)) handler.removeMessages(1);
				}

				@Override
				public void onADLoaded(long l) {

				}

				@Override
				public void onADPresent() {
					if (handler.hasMessages(1)) handler.removeMessages(1);
				}

				@Override
				public void onADTick(long l) {

				}

				@Override
				public void onNoAD(AdError adError) {
					Log.e("msc_ad", "onNoAD:" + adError.getErrorMsg());
					// No ad to show, so leave immediately.
					if (handler.hasMessages(1)) handler.removeMessages(1);
					handler.sendEmptyMessage(1);
				}
			}, fetchTimeout).fetchAndShowIn(adContainer);
		} catch (Exception e) {
			e.printStackTrace();

			if (handler.hasMessages(1)) handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}
    
    private void tryProceed() {
    	// Leaves now when in the foreground. Otherwise it marks hasResumed, so the next onResume
    	// sends message 1.
    	if(hasResumed){
    		handler.sendEmptyMessage(1);
    	}else {
    		hasResumed = true;
    	}
    }
    
    private void showPolicyView() {
		// The consent layout is added on top of the root view; agreePolicy later removes every
		// child of the root.
		View contentView = getLayoutInflater().inflate(R.layout.activity_checkagreement,null);
    	
    	((ViewGroup) getRootView()).addView(contentView);
		policyTitleView = findViewById(R.id.activity_checkagreement_title);
		policyMessageView = findViewById(R.id.activity_checkagreement_message);
		// Caps the message at half the screen height.
		policyMessageView.setMaxHeight(screenHeight / 2);
		leftButton = findViewById(R.id.activity_checkagreement_btn_left);
		rightButton = findViewById(R.id.activity_checkagreement_btn_right);
		rightButton.setSelected(true);
		showPolicyStep(1);
	}

	private void showPolicyStep(int step){
		switch (step) {
			case 1:
				policyTitleView.setText(policyTitle);
				showPolicyNote(policyNote);
				leftButton.setText("\u4e0d\u540c\u610f");
				rightButton.setText("\u540c\u610f");
				// Declining only moves to step 2; the app can be closed only from there.
				leftButton.setOnClickListener(v -> showPolicyStep(2));
				rightButton.setOnClickListener(v -> agreePolicy());
				break;
			case 2:
				policyTitleView.setText("\u6e29\u99a8\u63d0\u793a");
				policyMessageView.setText("\u60a8\u82e5\u4e0d\u540c\u610f\u9690\u79c1\u653f\u7b56\uff0c\u5f88\u62b1\u6b49\u6211\u4eec\u65e0\u6cd5\u4e3a\u60a8\u63d0\u4f9b\u670d\u52a1");
				leftButton.setText("\u9000\u51fa\u5e94\u7528");
				rightButton.setText("\u518d\u6b21\u67e5\u770b");
				// Closes the task's activities, then ends the process.
				leftButton.setOnClickListener(v -> {
					finishAffinity();
					System.exit(0);
				});
				// Step 1 re-renders the note and rebinds both buttons.
				rightButton.setOnClickListener(v -> showPolicyStep(1));
				break;
		}
	}

	private void agreePolicy() {
		// Storing policyVersion makes needsPolicyAgreement return false on later launches, unless
		// the config brings yet another version.
		SharedPrefs.putStringToFile(activity, "CheckAgreement", "agreeVersion", policyVersion);
        MobSDK.submitPolicyGrantResult(true, new OperationCallback<Void>() {
            @Override
            public void onComplete(Void data) {

            }

            @Override
            public void onFailure(Throwable throwable) {

            }
        });
    	((ViewGroup) getRootView()).removeAllViews();
		// startApp(true) only queues message 1, so initSdks below still runs before the handler
		// leaves this screen.
		startApp(true);
		MscApp.instance.initSdks();
    }

    /**
     * Returns true when nothing was ever agreed to, or when the cached config's policy version
     * differs from both policyVersion and the stored agreement. In that case it also adopts the
     * config's version, plus any non-empty subject and note. E.g. with "A" stored and "B" in the
     * config, the panel shows the config's text and agreeing stores "B".
     */
    private boolean needsPolicyAgreement() {
    	String agreeVersion = SharedPrefs.getStringFromFile(activity, "CheckAgreement", "agreeVersion");
		if(StringUtils.isEmpty(agreeVersion)){
			return true;
		}
		String policyStr = SharedPrefs.getStringFromFile(activity, "home_event_getEventShow", "json");
    	// A missing config, unparseable JSON, no policy object or no version each mean there is no
    	// new policy to agree to.
    	if(StringUtils.isEmpty(policyStr)) return false;
			
		JSONObject json = JSONObject.parseObject(policyStr);
		if(json == null) return false;
		
		JSONObject policy = json.getJSONObject("policy");
		if(policy == null) return false;
		
		String version = policy.getString("version");
		if(version == null || version.equals(policyVersion) || version.equals(agreeVersion)) return false;
		
		policyVersion = version;
		String subject = policy.getString("subject");
		if(!StringUtils.isEmpty(subject)) policyTitle = subject;
		String note = policy.getString("note");
		if(!StringUtils.isEmpty(note)) policyNote = note;
    	return true;
    }

	@SuppressLint("NewApi")
	private void showPolicyNote(String note) {
		Spanned sc;
		// FROM_HTML_MODE_COMPACT needs API 24; older devices use the one-argument fromHtml.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			sc = Html.fromHtml(note, Html.FROM_HTML_MODE_COMPACT);
		} else {
			sc = Html.fromHtml(note);
		}
		//内容
		SpannableStringBuilder style = new SpannableStringBuilder(sc);
		//清空原有Span
		int end = sc.length();
		// Each URLSpan is replaced by a ClickableSpan over the same range with the same flags.
		// Taps then open the link in WebActivity rather than through URLSpan's default view
		// intent.
		URLSpan[] spans = style.getSpans(0, end, URLSpan.class);
		for (URLSpan urlSpan : spans) {
			final int start2 = style.getSpanStart(urlSpan);
			final int end2 = style.getSpanEnd(urlSpan);
			final int flag = style.getSpanFlags(urlSpan);
			String url = urlSpan.getURL();
			ClickableSpan clickable = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					WebActivity.openPage(activity,url);
				}
				@Override
				public void updateDrawState(TextPaint ds) {
					super.updateDrawState(ds);
					ds.setColor(0xFFFF6767);//设置字体颜色
					ds.setUnderlineText(false);//设置去除底部的下划线
				}
			};
			style.removeSpan(urlSpan);
			style.setSpan(clickable,start2,end2,flag);
		}
		policyMessageView.setMovementMethod(ScrollingMovementMethod.getInstance());
		// LinkMovementMethod, set last, is the one in effect; it is what lets the ClickableSpans
		// receive taps.
		policyMessageView.setMovementMethod(LinkMovementMethod.getInstance());
		policyMessageView.setText(style, TextView.BufferType.SPANNABLE);
	}
	
	// OpenInstall返回分享参数时使用
	AppWakeUpAdapter openInstallCallback = new AppWakeUpAdapter() {
		@Override
		public void onWakeUp(AppData appData) {
			// A non-empty openurl is URL-decoded, opened with a back stack, and ends the splash.
			// Any other payload falls through to message 1, which also cancels the 5000 ms
			// fallback queued in startApp.
			final String bindData = appData.getData();
			MessageHelper.showMessage("OpenInstall","bindData:" + bindData);
			if (bindData != null) {
				JSONObject data = JSON.parseObject(bindData);
				if (data != null) {
					String url = data.getString("openurl");
					if(!StringUtils.isEmpty(url)){
						MessageHelper.showMessage("OpenInstall","url:" + url);
						// lastLauncherVersion is written only while it is still 0, recording the
						// current version code.
						if(SharedPrefs.getPublicInt(activity, "lastLauncherVersion", 0) == 0) {
							SharedPrefs.putPublicInt(activity, "lastLauncherVersion", UserSession.getVersionCode());
						}
						try {
							UriRouter.openUrlWithStack(activity, URLDecoder.decode(url,"utf-8"), true);
						}catch (UnsupportedEncodingException e){
							e.printStackTrace();
						}
						// Finishes even when decoding failed and nothing was opened.
						finish();
						return;
					}
				}// else 数据解析异常
			}
			if (handler.hasMessages(1)) handler.removeMessages(1);
			handler.sendEmptyMessage(1);

		}
	};

	private void setupShortcuts(){
		// Dynamic shortcuts need API 25 (N_MR1).
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) return;
		ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

		List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
		// Adds the search, video, ingredient and recipe shortcuts in that order until maxCount is
		// used up; e.g. a limit of 3 drops recipe. With a limit of 0, setDynamicShortcuts is never
		// called, so any existing dynamic shortcuts stay.
		int maxCount = shortcutManager.getMaxShortcutCountPerActivity();
		if (maxCount > 0) {
			Intent shortcutSearch = new Intent(this, SearchActivity.class);
			shortcutSearch.setAction(Intent.ACTION_VIEW);
			ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(this,"mscShortcutId_search")
					.setShortLabel("\u641c\u7d22\u83dc\u8c31")
					.setLongLabel("\u641c\u7d22\u83dc\u8c31")
					.setIcon(Icon.createWithResource(activity, R.drawable.shortcut_search_icon))
					.setIntent(shortcutSearch).build();
			shortcutInfoList.add(shortcutInfo);
			maxCount -= 1;
			if (maxCount > 0) {
				Intent shortcutVideo = new Intent(this, MainActivity.class);
				shortcutVideo.putExtra("to_home_page", "main_video");
				shortcutVideo.setAction(Intent.ACTION_VIEW);
				shortcutInfo = new ShortcutInfo.Builder(this,"mscShortcutId_video")
						.setShortLabel("\u89c6\u9891\u83dc\u8c31")
						.setLongLabel("\u89c6\u9891\u83dc\u8c31")
						.setIcon(Icon.createWithResource(activity, R.drawable.shortcut_video_icon))
						.setIntent(shortcutVideo).build();
				shortcutInfoList.add(shortcutInfo);
				maxCount -= 1;
				if (maxCount > 0) {
					Intent shortcutIngredient = new Intent(this, MainActivity.class);
					shortcutIngredient.putExtra("to_home_page", "ingredient");
					shortcutIngredient.setAction(Intent.ACTION_VIEW);
					shortcutInfo = new ShortcutInfo.Builder(this,"mscShortcutId_ingredient")
							.setShortLabel("\u98df\u6750\u5927\u5168")
							.setLongLabel("\u98df\u6750\u5927\u5168")
							.setIcon(Icon.createWithResource(activity, R.drawable.shortcut_ingredient_icon))
							.setIntent(shortcutIngredient).build();
					shortcutInfoList.add(shortcutInfo);
					maxCount -= 1;
					if (maxCount > 0) {
						Intent shortcutRecipe = new Intent(this, MainActivity.class);
						shortcutRecipe.putExtra("to_home_page", "recipe");
						shortcutRecipe.setAction(Intent.ACTION_VIEW);
						shortcutInfo = new ShortcutInfo.Builder(this,"mscShortcutId_recipe")
								.setShortLabel("\u83dc\u8c31\u5206\u7c7b")
								.setLongLabel("\u83dc\u8c31\u5206\u7c7b")
								.setIcon(Icon.createWithResource(activity, R.drawable.shortcut_recipe_icon))
								.setIntent(shortcutRecipe).build();
						shortcutInfoList.add(shortcutInfo);
					}
				}
			}

			shortcutManager.setDynamicShortcuts(shortcutInfoList);
		}
	}

}
