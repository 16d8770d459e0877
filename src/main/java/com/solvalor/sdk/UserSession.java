package com.solvalor.sdk;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.solvalor.bean.UserInfoData;
import com.solvalor.core.UserInfoStore;

/**
 * The signed-in user and the facts about this install that requests carry.
 * The user lives in MSCEnvironment's login info (a UserInfoData); it is kept on the device by
 * UserInfoStore and read back on start.
 */
public class UserSession {

	private static Application app;

	public static void init(Application application) {
		app = application;
		MSCEnvironment.initialize(application, 1, false);
		SharedPreferences prefs = prefs();
		String udid = prefs.getString("udid", "");
		if (udid.length() == 0) {
			udid = java.util.UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("udid", udid).commit();
		}
		MSCEnvironment.setUDID(udid);
		MSCEnvironment.setRegID(prefs.getString("regid", ""));
		UserInfoData info = UserInfoStore.load(application);
		if (info != null && info.uid != null && info.uid.length() > 0)
			MSCEnvironment.setLoginInfo(info, info.uid, info.username);
	}

	private static SharedPreferences prefs() {
		return app.getSharedPreferences("msc_session", Context.MODE_PRIVATE);
	}

	// ---- the user ----------------------------------------------------------------------------

	public static boolean isLogin() {
		return MSCEnvironment.getUID().length() > 0;
	}

	public static boolean isLoggedIn() {
		return isLogin();
	}

	public static String getUid() {
		return MSCEnvironment.getUID();
	}

	public static String getUserId() {
		return getUid();
	}

	public static String getLoginUid() {
		return getUid();
	}

	public static String getUserName() {
		return MSCEnvironment.getUName();
	}

	public static String getUsername() {
		return getUserName();
	}

	public static String getAccount() {
		return getUserName();
	}

	public static Object getUserInfo() {
		return MSCEnvironment.getLoginInfo();
	}

	/**
	 * Signs the user in: the session, then the copy on the device. A profile without a session id
	 * keeps the one of the same user signed in now.
	 */
	public static void save(UserInfoData info, String uid, String username) {
		if (info != null && info.sid == null && uid != null && uid.equals(getUid()))
			info.sid = getToken();
		MSCEnvironment.setLoginInfo(info, uid, username);
		if (app != null && info != null)
			UserInfoStore.save(app, info);
	}

	public static void saveUser(UserInfoData info, String uid, String username) {
		save(info, uid, username);
	}

	public static void setUser(UserInfoData info, String uid, String username) {
		save(info, uid, username);
	}

	public static void logout(Context context) {
		MSCEnvironment.setLoginInfo(null, "", "");
		UserInfoStore.clear(context);
	}

	/** A field of the signed-in user (UserInfoData's field names); null when signed out. */
	public static Object getValue(String field) {
		return MSCEnvironment.getLoginField(field);
	}

	public static Object getUserValue(String field) {
		return getValue(field);
	}

	public static Object get(String field) {
		return getValue(field);
	}

	public static Object getField(String field) {
		return getValue(field);
	}

	public static Object getParam(String field) {
		return getValue(field);
	}

	public static Object getSetting(String field) {
		return getValue(field);
	}

	public static boolean setValue(String field, Object value) {
		return MSCEnvironment.setLoginField(field, value);
	}

	public static boolean putValue(String field, Object value) {
		return setValue(field, value);
	}

	public static boolean put(String field, Object value) {
		return setValue(field, value);
	}

	public static boolean setField(String field, Object value) {
		return setValue(field, value);
	}

	/** The session id the server gave at login. */
	public static String getToken() {
		Object sid = getValue("sid");
		return sid == null ? "" : sid.toString();
	}

	public static String getSessionId() {
		return getToken();
	}

	public static String getCookie() {
		return getToken();
	}

	public static String getUserHash() {
		return com.solvalor.sdk.common.util.StringUtils.getMD5String(getUid() + getToken());
	}

	// ---- this install ----------------------------------------------------------------------------

	public static String getClientId() {
		return MSCEnvironment.getUDID();
	}

	public static String getIdentity() {
		return MSCEnvironment.getUDID();
	}

	public static String getAppIdentifier() {
		return MSCEnvironment.getAppPackageName();
	}

	public static void setRegistrationId(String regid) {
		MSCEnvironment.setRegID(regid);
		if (app != null && regid != null)
			prefs().edit().putString("regid", regid).commit();
	}

	public static int getVersionCode() {
		return MSCEnvironment.getAppVersionCode();
	}

	public static String getVersionName() {
		return MSCEnvironment.getAppVersionName();
	}

	public static String getAppVersion() {
		return getVersionName();
	}

	public static String getVersion() {
		return getVersionName();
	}

	public static String getClientVersion() {
		return getVersionName();
	}

	/** The connection type; negative when there is no usable network. */
	public static int getNetworkType() {
		return MSCEnvironment.getCurrentNetworkType();
	}

	public static int getState() {
		return getNetworkType();
	}
}
