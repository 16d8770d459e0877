package com.valdadex.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.modle.UserInfoModle;
import com.valdadex.android.util.SharedPrefs;
import com.valdadex.android.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.UUID;

/**
 * The signed-in user and the device facts that every request carries. The user is kept as JSON in
 * the "msc_user_session" preferences of the Application, so a login survives a restart.
 */
public class UserSession {

    private static final String PREFS = "msc_user_session";

    private static UserInfoModle userInfo;
    private static boolean loaded;
    private static String udid;

    private static Context context() {
        return MscApp.instance;
    }

    private static SharedPreferences prefs() {
        return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Loads the stored user and the device id. */
    public static synchronized void initialize() {
        loaded = false;
        load();
        getUdid();
    }

    private static synchronized void load() {
        if (loaded) return;
        loaded = true;
        String json = prefs().getString("userinfo", null);
        userInfo = StringUtils.isEmpty(json) ? null : JSON.parseObject(json, UserInfoModle.class);
    }

    /** A user counts as logged in with a uid, a username and a session. */
    public static boolean isLoggedIn() {
        load();
        return userInfo != null && userInfo.isValid() && !StringUtils.isEmpty(userInfo.session);
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /** The signed-in user; an empty one when logged out, so readers need no null check. */
    public static UserInfoModle getUserInfo() {
        load();
        return isLoggedIn() ? userInfo : new UserInfoModle();
    }

    public static String getUid() {
        return isLoggedIn() ? userInfo.uid : "";
    }

    public static String getSession() {
        return isLoggedIn() ? userInfo.session : "";
    }

    public static String getUsername() {
        return isLoggedIn() ? userInfo.username : "";
    }

    public static String getUserName() {
        return getUsername();
    }

    /** Stores the user; a user without a session keeps the stored session of the same uid. */
    public static synchronized void saveUserInfo(UserInfoModle info) {
        if (info == null) return;
        load();
        if (StringUtils.isEmpty(info.session) && userInfo != null && info != userInfo
                && info.uid != null && info.uid.equals(userInfo.uid)) {
            info.session = userInfo.session;
        }
        userInfo = info;
        prefs().edit().putString("userinfo", JSON.toJSONString(info))
                .putInt("session_version", getVersionCode()).commit();
    }

    /** Stores the user and tells the screens that a login happened. */
    public static void login(UserInfoModle info) {
        if (info == null) return;
        saveUserInfo(info);
        EventBus.getDefault().post(new EventMessage(EventMessage.LOGIN));
    }

    public static synchronized void logout() {
        load();
        userInfo = null;
        prefs().edit().remove("userinfo").commit();
        EventBus.getDefault().post(new EventMessage(EventMessage.LOGOUT));
    }

    /**
     * At start: a session stored by another app version is marked for renewal ("session_versionInit"
     * "0"), which MainActivity runs through checkAndRenew.
     */
    public static void checkSession(Context ctx) {
        if (!isLoggedIn()) return;
        if (prefs().getInt("session_version", 0) != getVersionCode()) {
            SharedPrefs.putPublicString(ctx, "session_versionInit", "0");
        }
    }

    /** Asks the server to renew the session; a refused session (-1, -2) logs the user out. */
    public static void checkAndRenew(final Context ctx) {
        if (!isLoggedIn()) return;
        MscHttp.postMap(ctx, "session_versionInit", new HashMap<String, Object>(), new ResponseCallback() {
            @Override
            public void onFailure(String msg, int code) {
                if (code == -1 || code == -2) {
                    logout();
                }
            }

            @Override
            public void onSuccess(String result) {
                UserInfoModle info = JSON.parseObject(result, UserInfoModle.class);
                if (info != null && info.isValid()) {
                    saveUserInfo(info);
                }
                SharedPrefs.putPublicString(ctx, "session_versionInit", "1");
            }
        });
    }

    /** A random id made once per install. */
    public static synchronized String getUdid() {
        if (udid == null) {
            udid = prefs().getString("udid", null);
            if (StringUtils.isEmpty(udid)) {
                udid = UUID.randomUUID().toString().replace("-", "");
                prefs().edit().putString("udid", udid).commit();
            }
        }
        return udid;
    }

    private static PackageInfo packageInfo() {
        try {
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getDeviceModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE == null ? "" : Build.VERSION.RELEASE;
    }

    public static String getClientType() {
        return "android";
    }

    /** The install channel from the manifest's UMENG_CHANNEL meta-data; "" when none. */
    public static String getChannel() {
        try {
            ApplicationInfo ai = context().getPackageManager().getApplicationInfo(context().getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = ai.metaData;
            Object channel = meta == null ? null : meta.get("UMENG_CHANNEL");
            return channel == null ? "" : channel.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDebugMode() {
        Context ctx = context();
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static NetworkInfo activeNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected()) return "none";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** The first non-loopback IPv4 address of this device; "" when none. */
    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static int getScreenHeight() {
        return context().getResources().getDisplayMetrics().heightPixels;
    }

    private static String dir(File base, String name) {
        File dir = new File(base, name);
        if (!dir.exists()) dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** The app's own file folder (cleared by the cache cleaning). */
    public static String getMscDir() {
        File base = context().getExternalFilesDir(null);
        return dir(base == null ? context().getFilesDir() : base, "msc");
    }

    public static String getPicDir() {
        return dir(new File(getMscDir()), "pic");
    }

    public static String getCameraDir() {
        return dir(new File(getMscDir()), "camera");
    }
}
