/*
 * Keeps the app's process-wide login session and small persisted settings, and starts the app's
 * libraries when the process launches. onCreate sets up decryption, maps, push and storage
 * folders, then calls autoLogin without a handler to restore the session quietly. autoLogin reuses
 * a cached user file, or else signs in again from saved username and password or a stored
 * third-party token. logout reverses this state. Preferences hold the login type, encrypted
 * credentials, third-party tokens, the message count and the version-check time; the signed-in
 * user is kept as JSON in a private file.
 */
package com.jallafen.tianxiameishi.android;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.BMapManager;
import com.google.gson.Gson;
import com.jallafen.tianxiameishi.android.activity.LoginActivity;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.common.JsonUtil;
import com.jallafen.tianxiameishi.android.domain.UserInfo;
import com.jallafen.tianxiameishi.android.http.AsyncHttpClient;
import com.jallafen.tianxiameishi.android.http.RequestParams;
import com.jallafen.tianxiameishi.android.cache.EventTracker;
import com.jallafen.tianxiameishi.android.utils.Decryption;
import com.jallafen.tianxiameishi.android.utils.FileUtils;
import com.jallafen.tianxiameishi.android.utils.HttpUtils;
import com.jallafen.tianxiameishi.android.utils.MyEnvironment;
import com.jallafen.tianxiameishi.android.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class MyApplication extends Application {

	/**
	 * Current session user; autoLogin replaces it from the cached file and logout swaps in an
	 * empty instance, so callers should re-read this field rather than keep a reference.
	 */
	public UserInfo userInfo = new UserInfo();
	public BMapManager mapManager = null;
	public NotificationManager notificationManager;
	public HashMap<String, String> userParams = null;
	/**
	 * setExtras stores the caller's map itself, not a copy, so later changes the caller makes show
	 * up through getExtras.
	 */
	HashMap<String, String> extras = new HashMap<String, String>();

	/**
	 * Deletes only regular files directly inside the directory, without descending into
	 * subdirectories; it does nothing if the path is missing or listFiles returns null.
	 */
	public static void cleanOldFiles(String path) {
		File file = new File(path);
		if (file.exists()) {
			File[]files = new File(path).listFiles();
			if (files!=null) {
				for (File cacheFile : files) {
					if (cacheFile.isFile()) {
						if (cacheFile.exists()) {//如果文件存在
							if (System.currentTimeMillis() > 0 + cacheFile.lastModified()) {// 缓存时间
								cacheFile.delete();
							}
						}
					}
				}
			}
		}
	}

	public final void saveVersionCheckTime(long time) {
		SharedPreferences preferences = getSharedPreferences(
				"com.jallafen.tianxiameishi.android.check.version.time", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putLong("time", time);
		editor.commit();
	}

	/**
	 * Returns 0 when no check time has been saved yet.
	 */
	public final long getVersionCheckTime() {
		SharedPreferences preferences = getSharedPreferences(
				"com.jallafen.tianxiameishi.android.check.version.time", MODE_PRIVATE);
		return preferences.getLong("time", 0);
	}

	public final void saveNewMsgNum(int num) {
		SharedPreferences preferences = getSharedPreferences(
				"com.jallafen.tianxiameishi.android.new.msg.num", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("newmsgnum", num);
		editor.commit();
	}

	/**
	 * Defaults to 0 when saveNewMsgNum has never been called.
	 */
	public final int getNewMsgNum() {
		SharedPreferences preferences = getSharedPreferences(
				"com.jallafen.tianxiameishi.android.new.msg.num", MODE_PRIVATE);
		return preferences.getInt("newmsgnum", 0);
	}

	/**
	 * Builds the user-center URL from the current sid and uid, then passes that URL to
	 * EventTracker.report.
	 */
	public final void checkNewVersion() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", userInfo.getSid());
		params.put("uid", userInfo.getuId());

		String url = ApiClient.request(this.getApplicationContext(),
				"?ac=newversion&op=usercenter", params);

		EventTracker.report(this.getApplicationContext(), url);
	}

	/**
	 * The result reaches the caller only through VersionCheckHandler, which receives both this
	 * application and the caller's handler.
	 */
	public final void checkMsVersion(Handler handler) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("from", "android");

		ApiClient.request(this.getApplicationContext(),
				"?ac=app&op=msversion", params, false,
				new VersionCheckHandler(this, handler));
	}

	public final void saveThirdPartyInfo(String tableName, String token,
			String secret, String expires, String openId, String nickName) {
		SharedPreferences preferences = getSharedPreferences(tableName, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("token", token);
		editor.putString("secret", secret);
		editor.putString("expires", expires);
		editor.putString("openid", openId);
		editor.putString("nickname", nickName);
		editor.commit();
	}

	/**
	 * Returns null whenever the stored token is empty; logout blanks these entries, so a
	 * signed-out account reads as absent rather than as a map of empty strings.
	 */
	public final HashMap<String, String> loadThirdPartyInfo(String tableName) {
		HashMap<String, String> info = null;
		SharedPreferences preferences = getSharedPreferences(tableName, MODE_PRIVATE);
		if (preferences != null) {
			String token = preferences.getString("token", "");
			String secret = preferences.getString("secret", "");
			String expires = preferences.getString("expires", "");
			String openid = preferences.getString("openid", "");
			String nickname = preferences.getString("nickname", "");
			if (!token.equals("")) {
				info = new HashMap<String, String>();
				info.put("token", token);
				info.put("secret", secret);
				info.put("expires", expires);
				info.put("openid", openid);
				info.put("nickname", nickname);
			}
		}
		return info;
	}

	/**
	 * Sends the request only when a non-empty sid exists; otherwise it returns without notifying
	 * the handler.
	 */
	public final void requestUserCenter(String uid, Handler handler) {
		if (this.userInfo.getSid() != null) {
			if (!this.userInfo.getSid().equals("")) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("sid", userInfo.getSid());
				params.put("uid", uid);
				ApiClient.request(this.getApplicationContext(),
						"?ac=newversion&op=usercenter", params,
						new UserCenterHandler(this, handler));
			}
		}
	}

	/**
	 * Resetting userInfo first means the saveUserInfo call below writes an empty user to the cache
	 * file, so the next autoLogin(null) cannot restore the old session from it.
	 */
	public final void logout() {
		userInfo = new UserInfo();
		// saveCredentials declares crypto exceptions; if it or the notification cancel throws, the
		// remaining steps in this block are skipped, but the third-party tokens and login type
		// below are still cleared.
		try {
			saveCredentials("", "");
			JPushInterface.setAliasAndTags(this, "nil", null);
			notificationManager.cancel(999);
		} catch (Exception e) {
			e.printStackTrace();
		}

		saveThirdPartyInfo("com.jallafen.tianxiameishi.android.qqweibo", "", "", "", "", "");
		saveThirdPartyInfo("com.jallafen.tianxiameishi.android.qqinfo", "", "", "", "", "");
		saveThirdPartyInfo("com.jallafen.tianxiameishi.android.sinainfo", "", "", "", "", "");
		saveLoginType("");
		saveUserInfo();
		// Tells receivers listening on this action that the login state changed.
		Intent intent = new Intent("com.jallafen.tianxiameishi.android.home.login.receiver");
		sendBroadcast(intent);
		// Cache clearing runs on a background thread and only when external storage is mounted.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			Thread cacheClearTask = new Thread(new LogoutRunnable(this));
			cacheClearTask.start();
		}
	}

	/**
	 * Depends only on the stored login type, not on whether userInfo holds a sid.
	 */
	public final boolean isLoggedIn() {
		if (getLoginType() == null)
			return false;
		if (getLoginType().equals(""))
			return false;
		return true;
	}

	public final String getLoginType() {
		SharedPreferences preferences = getSharedPreferences(
				"com.jallafen.tianxiameishi.android.logintype", MODE_PRIVATE);
		return preferences.getString("type", "");
	}

	public final void saveLoginType(String type) {
		SharedPreferences preferences = getSharedPreferences(
				"com.jallafen.tianxiameishi.android.logintype", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("type", type);
		editor.commit();
	}

	public final void setExtras(HashMap<String, String> params) {
		extras = params;
	}

	public final HashMap<String, String> getExtras() {
		return extras;
	}

	/**
	 * A null handler marks a silent start: the cached user file is tried first, and the login
	 * screen is never opened. With a handler, a full login is always attempted.
	 */
	public final void autoLogin(Handler handler) {
		if (handler == null) {
			UserInfo tmp = loadUserInfoFromFile();
			if (tmp != null && tmp.getSid() != null && tmp.getSid().length() > 0) {
				userInfo = tmp;
				return;
			}
		}
		HashMap<String, String> credentials = getSavedLoginCredentials();
		String type = getLoginType();

		// With nothing saved and a handler present, the login screen is opened; NEW_TASK is needed
		// because an Application context has no activity task.
		if (credentials == null && type.equals("") && handler != null) {
			try {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// The silent case with nothing saved simply stops here.
		if (credentials == null && type.equals(""))
			return;
		String username = "";
		String password = "";
		String apiUrl = "";
		Map<String, String> authParameters = new HashMap<String, String>();

		if (credentials != null) {
			username = credentials.get("username");
			password = credentials.get("password");
			if ((username == null || username.equals("")) && type.equals("")
					&& handler != null) {
				try {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}
		}

		String devicemodel = Build.MODEL;
		try {
			devicemodel = URLEncoder.encode(devicemodel, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// Saved credentials take priority over the login type. For example, username "bob" with
		// type qq posts to the password login, while an empty username with type qq posts to the
		// third-party login.
		if (username != null && !username.equals("")) {
			authParameters.put("username", username);
			authParameters.put("password", password);

			apiUrl = ApiClient.request(this.getApplicationContext(),
					"?ac=user&op=login", "");
		} else if (!type.equals("")
				&& type.equals("com.jallafen.tianxiameishi.android.logintype.qq")) {// 以QQ登录
			HashMap<String, String> qqProfile = loadThirdPartyInfo("com.jallafen.tianxiameishi.android.qqinfo");
			if (qqProfile != null) {
				authParameters.put("apptype", "qq");
				authParameters.put("openid", qqProfile.get("openid"));
				authParameters.put("token", qqProfile.get("token"));
				authParameters.put("expires", qqProfile.get("expires"));
				authParameters.put("nickname", qqProfile.get("nickname"));
				authParameters.put("befrom", "msc_android");
			}
			apiUrl = ApiClient.request(this.getApplicationContext(),
					"?ac=user&op=newapplogin", "");
		} else if (!type.equals("")
				&& type.equals("com.jallafen.tianxiameishi.android.logintype.sina")) {// 以新浪登录
			HashMap<String, String> sinaProfile = loadThirdPartyInfo("com.jallafen.tianxiameishi.android.sinainfo");
			if (sinaProfile != null) {
				authParameters.put("apptype", "sina");
				authParameters.put("openid", sinaProfile.get("openid"));
				authParameters.put("token", sinaProfile.get("token"));
				authParameters.put("expires", sinaProfile.get("expires"));
				authParameters.put("nickname", sinaProfile.get("nickname"));
				authParameters.put("befrom", "msc_android");
			}
			apiUrl = ApiClient.request(this.getApplicationContext(),
					"?ac=user&op=newapplogin", "");
		} else if (!type.equals("")
				&& type.equals("com.jallafen.tianxiameishi.android.logintype.qqweibo")) {// 以腾讯微博登录
			HashMap<String, String> qqweiboProfile = loadThirdPartyInfo("com.jallafen.tianxiameishi.android.qqweibo");
			if (qqweiboProfile != null) {
				authParameters.put("apptype", "qqweibo");
				authParameters.put("openid", qqweiboProfile.get("openid"));
				authParameters.put("token", qqweiboProfile.get("token"));
				authParameters.put("expires", qqweiboProfile.get("expires"));
				authParameters.put("nickname", qqweiboProfile.get("nickname"));
				authParameters.put("befrom", "msc_android");
			}
			apiUrl = ApiClient.request(this.getApplicationContext(),
					"?ac=user&op=newapplogin", "");
		} else {
			return;
		}

		// LoginResponseHandler receives the same auth map that was posted, along with the caller's
		// handler.
		RequestParams params = new RequestParams(authParameters);
		AsyncHttpClient client = new AsyncHttpClient();
		LoginResponseHandler loginResponseHandler = new LoginResponseHandler(
				this, handler, authParameters);
		client.post(apiUrl, params, loginResponseHandler);
	}

	/**
	 * Empty values are stored as empty strings rather than encrypted, which lets
	 * getSavedLoginCredentials treat an empty username as "no saved login".
	 */
	public final void saveCredentials(String username, String password)
			throws InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SharedPreferences preferences = getSharedPreferences(
				"com.jallafen.tianxiameishi.android.user", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(
				"username",
				"".equals(username) ? "" : Decryption.encrypt(StringUtil.md5("username"), username));
		editor.putString(
				"password",
				"".equals(password) ? "" : Decryption.encrypt(StringUtil.md5("password"), password));
		editor.commit();
		// An empty username also clears the login type, so isLoggedIn returns false after this
		// call.
		if ("".equals(username)) {
			saveLoginType("");
		}
	}

	/**
	 * Returns null when no username is stored or when decrypting either field throws, so callers
	 * handle an unreadable store the same as an empty one.
	 */
	private HashMap<String, String> getSavedLoginCredentials() {
		SharedPreferences preferences = getSharedPreferences(
				"com.jallafen.tianxiameishi.android.user", MODE_PRIVATE);
		String username = preferences.getString(
				"username", "");
		String password = preferences.getString(
				"password", "");
		HashMap<String, String> credentials = null;
		if (username != null && !username.equals("")) {
			credentials = new HashMap<String, String>();
			try {
				credentials.put("username", Decryption.decrypt(
						StringUtil.md5("username"), username));
				credentials.put("password", Decryption.decrypt(
						StringUtil.md5("password"), password));
			} catch (Exception e) {
				e.printStackTrace();
				credentials = null;
			}
		}
		return credentials;
	}

	/**
	 * Serialises the whole userInfo to JSON in app-private storage; a write failure is only
	 * printed, so the cached copy may be stale.
	 */
	public final void saveUserInfo() {
		String json = new Gson().toJson(userInfo);
		String path = this.getFilesDir().getAbsolutePath() + "/msc_userinfo";
		File file = new File(path);
		try {
			FileUtils.writeTextFile(file, json);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * When reading fails, jsonText stays null and is still passed to JsonUtil.fromJson; autoLogin
	 * checks the result for null and for an empty sid.
	 */
	private UserInfo loadUserInfoFromFile() {
		String path = this.getFilesDir().getAbsolutePath() + "/msc_userinfo";
		File file = new File(path);
		String jsonText = null;
		try {
			jsonText = FileUtils.readTextFile(file);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return (UserInfo) JsonUtil.fromJson(jsonText, UserInfo.class);
	}

	/**
	 * Decryption.init runs before autoLogin at the end, which may decrypt the saved credentials.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		Decryption.init(this);
		mapManager = new BMapManager(this);
		mapManager.init("YOUR_BAIDU_MAP_KEY", null);
		// Guarded so an existing manager is not replaced; logout and onTerminate both use it to
		// cancel notifications.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) this
					.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		}

		// 极光推送
		JPushInterface.init(this);
		JPushInterface.setDebugMode(true);
		JPushInterface.setLatestNotifactionNumber(getApplicationContext(), 1);
		// Uses the same "nil" alias that logout sets when it resets the push alias.
		JPushInterface.setAliasAndTags(this, "nil", null);

		MyEnvironment.checkNetWorkStatus(this);
		MyEnvironment.checkSdcardStatus();

    	// 创建本地备份文件夹和缓存文件夹
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
        	// mkdirs also creates the missing parent folders; both folders are created only when
        	// external storage is mounted.
        	File datafile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/valdadex/valdadex/backup/");
        	if(!datafile.exists()){
        		datafile.mkdirs();
        	}
        	File cachefile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/valdadex/valdadex/cache/");
        	if(!cachefile.exists()){
        		cachefile.mkdirs();
        	}
        }

		ClientConfig.clientCid = HttpUtils.clientCID(this.getApplicationContext());
		// Passes null so that startup never opens the login screen.
		autoLogin(null);
	}

	@Override
	public void onTerminate() {
		// Removes the app's notification as the process shuts down, using the same id that logout
		// cancels.
		notificationManager.cancel(999);
		super.onTerminate();
	}
}
