package com.solvalor.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.solvalor.bean.AppInfoBean;
import com.solvalor.sdk.UserSession;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's Application. Its screens keep app-wide state here: the list item last opened
 * (so a list can show a like, favourite or comment made on the detail screen), the screen that a
 * notification launched, unread counts, the account and the update check. Its event-tracking
 * calls all report to the statistics service.
 */
public class MSCApp extends MyApplication {

	public static MSCApp instance;
	public static MSCApp app;
	/** Passed where a like is stored: the application itself. */
	public static MSCApp recipeLikeStore;
	public static Context appContext;

	/** The list item that was opened last and what the detail screen changed on it. */
	public static final ClickState paiDetailState = new ClickState();
	public static final ClickState positionRecorder = paiDetailState;
	public static final ClickState clickRecorder = paiDetailState;
	public static final ClickState listPositions = paiDetailState;
	public static final ClickState dataStore = paiDetailState;

	/** The screen a notification launched. */
	public static final LaunchState tracker = new LaunchState();
	public static final LaunchState pageTracker = tracker;
	public static final LaunchState statistics = tracker;

	public static final Counter messageCounter = new Counter();
	public static final DutyState appState = new DutyState();
	public static UserPrefs userPrefs;

	/** The last answer of checkUpdate. */
	public AppInfoBean updateInfo;
	public boolean pushRegistered = false;
	public boolean configLoaded = false;
	private boolean updateChecked = false;
	private int messageCount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		app = this;
		recipeLikeStore = this;
		appContext = getApplicationContext();
		userPrefs = new UserPrefs(this);
		UserSession.init(this);
		// The screens' broadcasts (login, messages, ...) go through one receiver of this process.
		CenterBroadcastReceiver.instance = null;
		CenterBroadcastReceiver.getInstance(this).registerActions();
	}

	// ---- event tracking -------------------------------------------------------------------

	public static void trackEvent(String id) {
		trackEvent(id, id);
	}

	public static void trackEvent(String id, String label) {
		if (appContext != null)
			StatService.onEvent(appContext, id, label);
	}

	public static void onEvent(String id, String label) {
		trackEvent(id, label);
	}

	public static void trackEventWithLabel(String id, String label) {
		trackEvent(id, label);
	}

	public static void addStatService(String id, String label) {
		trackEvent(id, label);
	}

	public static void trackClick(String id) {
		trackEvent(id, id);
	}

	public static void recordEvent(String id, String label) {
		trackEvent(id, label);
	}

	public static void trackEventLabel(String id, String label) {
		trackEvent(id, label);
	}

	public static void logEvent(String id, String label) {
		trackEvent(id, label);
	}

	public static void trackLabeledEvent(String id, String label) {
		trackEvent(id, label);
	}

	public static void onSimpleEvent(String id) {
		trackEvent(id, id);
	}

	public static void logSingleEvent(String id) {
		trackEvent(id, id);
	}

	/** Names a list for the statistics service's list tracking. */
	public static void tagView(View view, String name) {
		if (view != null)
			view.setTag(name);
	}

	// ---- likes and favourites kept on the device --------------------------------------------

	private static boolean has(Context context, String store, String id) {
		if (context == null || id == null)
			return false;
		return context.getSharedPreferences(store, Context.MODE_PRIVATE).getBoolean(id, false);
	}

	private static void mark(Context context, String store, String id) {
		if (context == null || id == null)
			return;
		context.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putBoolean(id, true).commit();
	}

	public static void markLiked(Context context, String id) {
		mark(context, "msc_like", id);
	}

	public static boolean isLiked(Context context, String id) {
		return has(context, "msc_like", id);
	}

	public static boolean isRecipeLiked(Context context, String id) {
		return isLiked(context, id);
	}

	public static boolean isPaiLiked(Context context, String id) {
		return isLiked(context, id);
	}

	public static boolean getUserListPaiState(Context context, String id) {
		return isLiked(context, id);
	}

	public static void markFavorited(Context context, String id) {
		mark(context, "msc_fav", id);
	}

	public static boolean isRecipeFavorited(Context context, String id) {
		return has(context, "msc_fav", id);
	}

	/** A user whose star plug-in is on; kept so that their avatar can show it. */
	public static void markStarUser(Context context, String uid) {
		mark(context, "msc_star", uid);
	}

	public static void initStarPlugin(Context context, String uid) {
		markStarUser(context, uid);
	}

	public static boolean isStarUser(Context context, String uid) {
		return has(context, "msc_star", uid);
	}

	// ---- caches -------------------------------------------------------------------------------

	/** Deletes the files under path (and its folders) last changed before now - keepMillis. */
	public static void deleteFiles(String path, long keepMillis) {
		deleteOlder(new File(path), System.currentTimeMillis() - keepMillis);
	}

	private static void deleteOlder(File file, long before) {
		File[] children = file.listFiles();
		if (children == null)
			return;
		for (File f : children) {
			if (f.isDirectory()) {
				deleteOlder(f, before);
			} else if (f.lastModified() <= before) {
				f.delete();
			}
		}
	}

	public static void clearCache() {
		if (appContext != null)
			deleteOlder(appContext.getCacheDir(), System.currentTimeMillis());
	}

	public static void clearDataCache() {
		if (appContext != null)
			CacheCleaner.clear(appContext, 0L);
	}

	public static void resetCache() {
		clearCache();
	}

	/** Opens the start page that the welcome screen would have shown after a cold start. */
	public static void openStartPage(Activity activity, String from) {
		Intent intent = new Intent(activity, com.solvalor.activity.StartHelpActivity.class);
		intent.putExtra("from", from);
		activity.startActivity(intent);
	}

	// ---- last opened list item ----------------------------------------------------------------

	public void setClickSource(String source, int position) {
		paiDetailState.record(source, position);
	}

	public void recordClick(String source, int position) {
		paiDetailState.record(source, position);
	}

	public void setLastClickedItem(String source, int position) {
		paiDetailState.record(source, position);
	}

	public String getClickSource() {
		return paiDetailState.getSource();
	}

	public String getChangedPage() {
		return paiDetailState.getSource();
	}

	public String getLastClickedType() {
		return paiDetailState.getSource();
	}

	public int getClickPosition() {
		return paiDetailState.getPosition();
	}

	public int getChangedItem() {
		return paiDetailState.getPosition();
	}

	public int getLastClickedPosition() {
		return paiDetailState.getPosition();
	}

	public void notifyLikeChanged() {
		paiDetailState.liked = 1;
	}

	public void notifyFavChanged() {
		paiDetailState.collected = 1;
	}

	public void refreshFavorites() {
		paiDetailState.collected = 1;
	}

	public int getLikeChange() {
		return paiDetailState.liked;
	}

	public int getLikeFlag() {
		return paiDetailState.liked;
	}

	public int getCollectFlag() {
		return paiDetailState.collected;
	}

	public int getCommentChange() {
		return paiDetailState.commented;
	}

	// ---- the screen a notification launched ----------------------------------------------------

	public void recordLaunchSource(int state, String page) {
		tracker.record(state, page);
	}

	public void setLaunchSource(int state, String page) {
		tracker.record(state, page);
	}

	public void recordEntry(int state, String page) {
		tracker.record(state, page);
	}

	public void setEntrance(int state, String page) {
		tracker.record(state, page);
	}

	public void markLaunch(int state, String page) {
		tracker.record(state, page);
	}

	public void recordPage(int state, String page) {
		tracker.record(state, page);
	}

	public void putNotifyState(int state, String page) {
		tracker.record(state, page);
	}

	public void setNotice(int state, String page) {
		tracker.record(state, page);
	}

	/** 1 when a notification launched this page and nothing cleared it since. */
	public int isNotifyStart(String page) {
		return tracker.state == 1 && page != null && page.equals(tracker.page) ? 1 : 0;
	}

	public void setLaunchChannel(String channel) {
		tracker.setSource(channel);
	}

	// ---- unread counts ------------------------------------------------------------------------

	public int getUnreadCount() {
		return messageCounter.getCount();
	}

	public void setState(int count) {
		messageCounter.setCount(count);
	}

	public void setMessageFlag(int count) {
		messageCounter.setCount(count);
	}

	public void setNewMessageFlag(int count) {
		messageCounter.setCount(count);
	}

	public void putPrivatelyState(int count) {
		messageCounter.setCount(count);
	}

	public int getPrivatelyState() {
		return messageCounter.getCount();
	}

	public void setPrivateMessageCount(int count) {
		messageCounter.setCount(count);
	}

	public int getPrivateMessageCount() {
		return messageCounter.getCount();
	}

	public void setMessageCount(int count) {
		messageCount = count;
	}

	public int getMessageCount() {
		return messageCount;
	}

	/** Private messages and other messages together. */
	public int getMessageTotal() {
		return messageCount + messageCounter.getCount();
	}

	public boolean hasNewDuty() {
		return appState.hasNewDuty;
	}

	// ---- account --------------------------------------------------------------------------------

	public String getAccount() {
		return getSharedPreferences("msc_account", MODE_PRIVATE).getString("account", "");
	}

	public void setAccount(String account) {
		getSharedPreferences("msc_account", MODE_PRIVATE).edit().putString("account", account).commit();
	}

	public void setUserName(String name) {
		userPrefs.setUserName(name);
	}

	public void setUsername(String name) {
		userPrefs.setUserName(name);
	}

	public void putUserName(String name) {
		userPrefs.setUserName(name);
	}

	/** Signs the session out; the account name stays for the next login. */
	public void clearUser() {
		UserSession.logout(this);
		userPrefs.setLoggedIn(false);
	}

	public void exitApp() {
		clearUser();
	}

	public void registerPush() {
		pushRegistered = true;
	}

	public void loadConfig(boolean force) {
		configLoaded = true;
	}

	// ---- push ------------------------------------------------------------------------------------

	/** Sets the push alias of this install to the signed-in user (or clears it). */
	public void set_alias(boolean signedIn) {
		pushRegistered = signedIn;
	}

	/** Tells the server which user this install's pushes go to. */
	public void bind_device_to_server(boolean signedIn) {
		if (signedIn)
			ApiClient.initPush(this);
	}

	public int get_message_total() {
		return getMessageTotal();
	}

	public void set_message_total(int total) {
		setMessageCount(total - messageCounter.getCount());
	}

	// ---- update check ---------------------------------------------------------------------------

	public boolean isUpdateChecked() {
		return updateChecked;
	}

	public void setUpdateChecked() {
		updateChecked = true;
	}

	/**
	 * Asks the server for the newest version; message 1 when it answered (updateInfo holds it),
	 * 0 otherwise.
	 */
	public void checkUpdate(String coding, final Handler handler) {
		ApiClient.checkVersion(this, coding, new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				updateInfo = (AppInfoBean) result;
				if (handler != null)
					handler.sendEmptyMessage(updateInfo != null && updateInfo.coding != null ? 1 : 0);
			}

			@Override
			public void onFailure(int error) {
				if (handler != null)
					handler.sendEmptyMessage(0);
			}
		});
	}

	// ---- state holders ------------------------------------------------------------------------

	/** The list and position last opened, and whether the detail screen liked, collected or commented it. */
	public static class ClickState {
		private String source = "";
		private int position = -1;
		int liked, unliked, collected, commented;

		public void record(String source, int position) {
			this.source = source == null ? "" : source;
			this.position = position;
			liked = unliked = collected = commented = 0;
		}

		public void put(String source, int position) {
			record(source, position);
		}

		public String getSource() {
			return source;
		}

		public int getPosition() {
			return position;
		}

		public int getLikedFlag() {
			return liked;
		}

		public int getUnlikedFlag() {
			return unliked;
		}
	}

	/** The page a notification launched (state 1) and where the app was entered from. */
	public static class LaunchState {
		int state;
		String page = "";
		String source = "";

		public void record(int state, String page) {
			this.state = state;
			this.page = page == null ? "" : page;
		}

		public void markLaunch(int state, String page) {
			record(state, page);
		}

		public void setSource(String source) {
			this.source = source == null ? "" : source;
		}

		public String getSource() {
			return source;
		}
	}

	public static class Counter {
		private int count;

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}
	}

	public static class DutyState {
		boolean hasNewDuty;

		public void setHasNewDuty(boolean hasNewDuty) {
			this.hasNewDuty = hasNewDuty;
		}
	}

	/** The login name and flags kept between starts. */
	public static class UserPrefs {
		private final SharedPreferences prefs;

		UserPrefs(Context context) {
			prefs = context.getSharedPreferences("msc_user", Context.MODE_PRIVATE);
		}

		public String getUserName() {
			return prefs.getString("username", "");
		}

		public void setUserName(String name) {
			prefs.edit().putString("username", name).commit();
		}

		public void setLoggedIn(boolean loggedIn) {
			prefs.edit().putBoolean("logged_in", loggedIn).commit();
		}

		public void setUserInfoUpdated(boolean updated) {
			prefs.edit().putBoolean("info_updated", updated).commit();
		}
	}
}
