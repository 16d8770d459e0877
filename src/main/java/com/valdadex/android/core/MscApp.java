/*
 * Application class that gates SDK start-up behind the user's policy agreement and tracks when the
 * app leaves and returns to the foreground. onCreate stores the static instance and then runs
 * initSdks, which does nothing but switch statistics off until needsAgreement turns false. In the
 * main process it starts session, HTTP, statistics, push and ad SDKs and registers the activity
 * callbacks. Those callbacks and onTrimMemory share appState, backgroundTime, resumeTime and two
 * flags, and resuming after a long absence restarts WelcomeActivity with a reload extra.
 */
package com.valdadex.android.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mobstat.MtjConfig;
import com.baidu.mobstat.StatService;
import com.valdadex.android.activity.WelcomeActivity;
import com.valdadex.android.service.PushHelper;
import com.valdadex.android.util.ComponentUtils;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;
import com.mob.MobSDK;
import com.qq.e.comm.managers.GDTAdSdk;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.utils.UMUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class MscApp extends com.solvalor.core.MSCApp {

	public static MscApp instance;

	/**
	 * Reads only the frontmost task from getRunningTasks(1) and returns true only when both its
	 * top and its base activity belong to this package; a null context or an empty task list gives
	 * false.
	 */
	public static boolean isAppOnTop(Context context) {
		if (context == null) {
			return false;
		}
		String packageName = context.getPackageName();

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);

		if (taskList != null && taskList.size() > 0) {
			ActivityManager.RunningTaskInfo runningTaskInfo = taskList.get(0);
			String topName = runningTaskInfo.topActivity.getPackageName();
			String baseName = runningTaskInfo.baseActivity.getPackageName();
			if (topName.equals(packageName) && baseName.equals(packageName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Set by onTrimMemory and cleared by the next onActivityResumed.
	 */
	private boolean isTrimmedToBackground;
	/**
	 * Set by onActivityStopped when another package is in front, and cleared by the next
	 * onActivityResumed.
	 */
	private boolean isStoppedInBackground;
	private static long backgroundTime;
	private static long resumeTime;
	private static int appState; // 0 前台；1、后台恢复到前台；2、后台；

	// 后台返回时间大于5分钟，刷新当前页面
	public static boolean shouldReloadOnResume() {
		// consumeFromUrlFlag is evaluated first on every call. Example: background at t, resume at
		// t + 360000 ms gives 360000 > 300000, so a reload happens if appState is 1 and the flag
		// call returns false.
		return !SharedPrefs.consumeFromUrlFlag(instance) && appState == 1 && resumeTime - backgroundTime > 5 * 60 * 1000;
	}

	public static void doNothing() {
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs after super so that classes in secondary dex files can be loaded before onCreate.
		MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before initSdks, because needsAgreement and the SDK setup read the static
		// instance.
		instance = this;
		initSdks();
	}

	private void disableFinalizerWatchdog() {
		try {
			// Only API 22 and 23 on a device model string containing "oppo" or "OPPO" get here.
			// Reflection stops the finalizer watchdog daemon through the stop method of its
			// superclass, and any Throwable is printed and ignored.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
				String versionRelease = UserSession.getDeviceModel();
				if (StringUtils.isEmpty(versionRelease)) {
					return;
				}
				if (!versionRelease.contains("oppo") && !versionRelease.contains("OPPO")) {
					return;
				}
				Class<?> clazz = Class.forName("java.lang.Daemons$FinalizerWatchdogDaemon");
				Method method = clazz.getSuperclass().getDeclaredMethod("stop");
				method.setAccessible(true);
				Field field = clazz.getDeclaredField("INSTANCE");
				field.setAccessible(true);
				Object fieldObject = field.get(null);
				method.invoke(fieldObject);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	public static boolean needsAgreement() {
		// No stored agreed version means the user never agreed, so agreement is required.
		String policyVersion = SharedPrefs.getStringFromFile(instance, "CheckAgreement", "agreeVersion");
		if (StringUtils.isEmpty(policyVersion)) {
			return true;
		}
		String json = SharedPrefs.getStringFromFile(instance, "home_event_getEventShow", "json");
		if (StringUtils.isEmpty(json)) {
			return false;
		}
		JSONObject jsonObject = JSON.parseObject(json);
		if (jsonObject == null) {
			return false;
		}
		JSONObject policy = jsonObject.getJSONObject("policy");
		if (policy == null) {
			return false;
		}
		String version = policy.getString("version");
		if (version == null) {
			return false;
		}
		// Example: stored agreed version "2", cached server version "3",
		// WelcomeActivity.policyVersion "2" gives true. When the cache, its policy object or its
		// version is missing, the result is false.
		return !version.equals(WelcomeActivity.policyVersion) && !version.equals(policyVersion);
	}

	private void setupStatistics() {
		// 授权
		StatService.setAuthorizedState(this, true);
		// activity 统计模式
		StatService.setFeedTrack(MtjConfig.FeedTrackStrategy.TRACK_SINGLE);
		// 自动开启activity页面统计功能
		StatService.autoTrace(this, true, false);
	}

	private void initUmeng() {
		// 友盟SDK
		UMConfigure.setLogEnabled(UserSession.isDebugMode());
		// preInit runs on the calling thread. In the main process init moves to a new thread so
		// onCreate is not held up, while other processes call it inline.
		PushHelper.preInit(this);
		if (UMUtils.isMainProgress(this)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					PushHelper.init(getApplicationContext());
				}
			}).start();
		} else {
			PushHelper.init(getApplicationContext());
		}
	}

	private void registerActivityCallbacks() {
		// 后台返回
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			// 对于onStop后台的处理
			@Override
			public void onActivityStopped(Activity activity) {
				// If another package's activity is now in front, the app is treated as
				// backgrounded and the time is recorded for the five-minute check.
				if (!isAppOnTop(activity)) {
					MscApp.appState = 2;
					backgroundTime = System.currentTimeMillis();
					isStoppedInBackground = true;
				} else {
					MscApp.appState = 0;
				}
			}

			@Override
			public void onActivityResumed(Activity activity) {
				// Either flag means this resume is a return from the background. resumeTime must
				// be set before shouldReloadOnResume reads it.
				if (isTrimmedToBackground || isStoppedInBackground) {
					isTrimmedToBackground = false;
					isStoppedInBackground = false;
					MscApp.appState = 1;
					resumeTime = System.currentTimeMillis();
					if (shouldReloadOnResume()) {
						Intent intent = new Intent(activity, WelcomeActivity.class);
						intent.putExtra("reLoad", true);
						activity.startActivity(intent);
					}
				} else {
					MscApp.appState = 0;
				}
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}

		});
	}

	public void initSdks() {
		// Until the policy is agreed, none of the SDKs below start.
		if (needsAgreement()) {
			// 不授权
			StatService.setAuthorizedState(this, false);
			return;
		}
		UserSession.initialize();
		initUmeng();
		// 启动任务
		ComponentUtils.setComponentEnabled("com.jallafen.tianxiameishi.android", "com.valdadex.android.activity.WelcomeActivity", instance);
		// 当前进程名称
		String processName = MscTools.getCurrentProcessName(this);
		// An empty name or the package name counts as the main process, and only the main process
		// gets the full start-up and the lifecycle callbacks.
		if (StringUtils.isEmpty(processName) || processName.equals("com.jallafen.tianxiameishi.android")) {
			UserSession.checkSession(instance);
			// 安装参数
			com.fm.openinstall.OpenInstall.init(getApplicationContext());
			disableFinalizerWatchdog();
			MscHttp.initHttpClient(this);
			this.setupStatistics();
			MobSDK.init(this);
			this.registerActivityCallbacks();
			// 广点通
			GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
		} else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
			// From Android P, processes cannot share one WebView data directory, so each secondary
			// process gets a suffix derived from its name.
			WebView.setDataDirectorySuffix(StringUtils.toDirSuffix(processName));
		}
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Only these three levels change the flag. Any other level keeps the previous value, so a
		// flag that is still set refreshes backgroundTime again below.
		switch (level) {
			case TRIM_MEMORY_UI_HIDDEN:
			case TRIM_MEMORY_BACKGROUND:
				isTrimmedToBackground = true;
				break;
			case TRIM_MEMORY_COMPLETE:
				isTrimmedToBackground = !isAppOnTop(this);
				break;
		}
		if (isTrimmedToBackground) {
			backgroundTime = System.currentTimeMillis();
			MscApp.appState = 2;
		} else {
			MscApp.appState = 0;
		}
	}
}
