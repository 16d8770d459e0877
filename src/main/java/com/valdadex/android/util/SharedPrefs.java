/*
 * Static and instance helpers that read and write small values in several private
 * SharedPreferences files, each named by a fixed string. Most writers commit synchronously; the
 * launcher time, login phone, message counts and version-check clear use apply instead. The user
 * and recipe report lists are loaded once from JSON into static lists and then served from memory.
 * Some helpers pair a write with a later read, such as the from-URL flag, which is consumed on
 * read, and the version-check day, which is saved and later compared.
 */
package com.valdadex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.alibaba.fastjson.JSON;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.MsgNumberModle;

import java.sql.Date;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * MSC SharePreferences操作类
 */
public class SharedPrefs {
    /**
     * Created on the first getInstance call. The instance holds no fields, so instance methods
     * depend only on their arguments and the stored files.
     */
    private static SharedPrefs instance;

    private SharedPrefs() {
    }

    /**
     * 实现单例
     *
     */
    public static SharedPrefs getInstance() {
        if (instance == null) {
            instance = new SharedPrefs();
        }
        return instance;
    }

    /**
     * The putPublic and getPublic methods share the "msc_public_save" file. commit writes to
     * storage before returning.
     */
    public static void putPublicInt(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences("msc_public_save", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putPublicLong(Context context, String key, long value) {
        SharedPreferences pref = context.getSharedPreferences("msc_public_save", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static void putPublicBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences("msc_public_save", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static void putPublicString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("msc_public_save", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static int getPublicInt(Context context, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences("msc_public_save", Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    /**
     * Returns 0 when the key is absent. There is no caller-supplied default, unlike getPublicInt.
     */
    public static long getPublicLong(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("msc_public_save", Context.MODE_PRIVATE);
        return pref.getLong(key, 0);
    }

    /**
     * An absent key reads as an empty string, not null, so a stored empty value looks the same as
     * a missing one.
     */
    public static String getPublicString(Context context, String key) {
        SharedPreferences pref = context.getSharedPreferences("msc_public_save", Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public static boolean getPublicBoolean(Context context, String key) {
        // Delegates to the general file reader with false as the default.
        return getBooleanFromFile(context, "msc_public_save", key, false);
    }

    public static void putIntToFile(Context context, String fName, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(fName, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getIntFromFile(Context context, String fName, String key, int defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(fName, Context.MODE_PRIVATE);
        return pref.getInt(key, defaultValue);
    }

    public static boolean getBooleanFromFile(Context context, String fName, String key, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(fName, Context.MODE_PRIVATE);
        return pref.getBoolean(key, defaultValue);
    }

    public static void putStringToFile(Context context, String fName, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(fName, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringFromFile(Context context, String fName, String key) {
        SharedPreferences pref = context.getSharedPreferences(fName, Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }


    public static void putRecommendString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences("com.valdadex.android.fragment.MainRecipeChildRecomment", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getRecommendString(Context context, String key) {
        // A null context, or a key that StringUtils.isEmpty rejects, yields null without touching
        // storage. An absent key also reads as null here, unlike the other string getters.
        if (context == null || StringUtils.isEmpty(key)) {
            return null;
        }
        SharedPreferences pref = context.getSharedPreferences("com.valdadex.android.fragment.MainRecipeChildRecomment", Context.MODE_PRIVATE);
        return pref.getString(key, null);
    }

    /**
     * Clears the same "checkAppVersion" file that VERSION_CHECK names, so isVersionCheckedToday
     * then reads time 0 and returns false. The method always returns true.
     */
    public boolean clearVersionCheck(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("checkAppVersion", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
        return true;
    }

    public static void setFromUrlFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.valdadex.android.activity.WelcomeActivity", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putBoolean("fromurl", true);
        editor.commit();
    }

    /**
     * One-shot read: a true flag is reset to false before returning, so only the first call after
     * setFromUrlFlag sees true.
     */
    public static boolean consumeFromUrlFlag(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com.valdadex.android.activity.WelcomeActivity", Context.MODE_PRIVATE);
        boolean flag = preferences.getBoolean("fromurl", false);
        if (flag) {
            Editor editor = preferences.edit();
            editor.putBoolean("fromurl", false);
            editor.commit();
        }
        return flag;
    }


    /**
     * 用来记录用户举报的用户和菜谱
     * 格式：
     * 用户：user
     * 菜谱：pai  [用json字符串记录id的List]
     */
    private static List<String> userReportList = null;
    /**
     * Both lists stay null until first queried and then live for the rest of the process. They are
     * not reread from the file afterwards.
     */
    private static List<String> paiReportList = null;

    public static boolean isInUserReport(Context context, String userid) {
        if (userReportList == null) {
            SharedPreferences pref = context.getSharedPreferences("paiReport", Context.MODE_PRIVATE);
            String users = pref.getString("user", null);
            // When parsing yields null, for example when no "user" entry is stored, an empty list
            // is used so that contains never runs on null.
            userReportList = JSON.parseArray(users, String.class);

            if (userReportList == null) {
                userReportList = new ArrayList<String>();
            }
        }
        return userReportList.contains(userid);
    }

    public static boolean isInPaiReport(Context context, String paiid) {
        if (paiReportList == null) {
            SharedPreferences pref = context.getSharedPreferences("paiReport", Context.MODE_PRIVATE);
            String pais = pref.getString("pai", null);
            paiReportList = JSON.parseArray(pais, String.class);

            if (paiReportList == null) {
                paiReportList = new ArrayList<String>();
            }
        }

        return paiReportList.contains(paiid);
    }

    public static void addToPaiReport(Context context,String paiId){
        // Works only after isInPaiReport has loaded the list; otherwise the id is dropped. The id
        // is appended without a contains check, so a repeated id is stored twice.
        if (paiReportList == null) return;
        paiReportList.add(paiId);
        SharedPreferences pref = context.getSharedPreferences("paiReport", Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        // The whole list is re-serialised and replaces the stored "pai" value.
        editor.putString("pai", JSON.toJSONString(paiReportList));
        editor.commit();
    }


    /**
     * 此方法缺陷，只能保持一份state为true
     */
    public int getJpushStateFor(Context context, String name) {
        // Returns 1 only when the stored state is exactly 1 and the stored class name equals name.
        // For example, after saveJpushState(ctx, 1, "A"), name "A" gives 1 and "B" gives 0.
        if (StringUtils.isEmpty(name)) {
            return 0;
        }

        int jpushState = 0;
        String className;
        SharedPreferences preferences = context.getSharedPreferences("com.valdadex.android.service.JpushReceiver", Context.MODE_PRIVATE);
        jpushState = preferences.getInt("state", 0);
        className = preferences.getString("className", "");

        if (jpushState == 1) {
            if (name.equals(className)) {
                return 1;
            } else {
                return 0;
            }

        } else {
            return 0;
        }
    }

    public void saveJpushState(Context context, int state, String name) {
        SharedPreferences preferences = context.getSharedPreferences("com.valdadex.android.service.JpushReceiver", Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putInt("state", state);
        // A zero state blanks the stored name and any other state stores name, but
        // getJpushStateFor reports only state 1.
        if (state == 0) {
            editor.putString("className", "");
        } else {
            editor.putString("className", name);
        }
        editor.commit();
    }

    private static final String LOGIN_PHONE_SAVE = "lastLoginPhone";
    public void saveLoginPhone(Context context,String phone){
        SharedPreferences preferences = context.getSharedPreferences(LOGIN_PHONE_SAVE, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putString("phone", phone);
        // Phone and time go into one edit, so they are stored together.
        editor.putLong("time", System.currentTimeMillis());
        editor.apply();
    }

    public String getLoginPhone(Context context){
        SharedPreferences preferences = context.getSharedPreferences(LOGIN_PHONE_SAVE, Context.MODE_PRIVATE);
        return preferences.getString("phone","");
    }

    public long getLoginTime(Context context){
        SharedPreferences preferences = context.getSharedPreferences(LOGIN_PHONE_SAVE, Context.MODE_PRIVATE);
        return preferences.getLong("time",0);
    }




    private static final String LAUNCHER_KEY_SAVE = "lastLauncherKey";
    /**
     * 获取上次启动的时间，并更新最后的启动时间
     */
    public long getLauncherTimeAndUpdate(Context context){
        SharedPreferences preferences = context.getSharedPreferences(LAUNCHER_KEY_SAVE, Context.MODE_PRIVATE);
        // Yields 0 on the first launch. apply updates the in-memory values at once, so a second
        // call in the same process returns this call's timestamp.
        long spareTime = preferences.getLong("time",0);

        Editor editor = preferences.edit();
        editor.putLong("time", System.currentTimeMillis());
        editor.apply();

        return spareTime;
    }








    /**
     * 保存未读通知数量
     */
    public void saveMsgNumber(Activity activity, MsgNumberModle msgNumberModle) {
        SharedPreferences pre = activity.getSharedPreferences("msg_number", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // Five counters, each under its own key in "msg_number".
        editor.putInt("aboutusers", msgNumberModle.aboutusers);
        editor.putInt("comment", msgNumberModle.comment);
        editor.putInt("other", msgNumberModle.other);
        editor.putInt("privately", msgNumberModle.privately);
        editor.putInt("system", msgNumberModle.system);
        editor.apply();
    }

    /**
     * 读取未读通知数量，未登录时返回空数据
     */
    public MsgNumberModle loadMsgNumber(Activity activity) {
        MsgNumberModle msgNumberModle = new MsgNumberModle();

        // When the user is logged out, the fresh model is returned as constructed and no stored
        // counts are read.
        if (!UserSession.isLoggedIn()) {
            return msgNumberModle;
        }

        SharedPreferences pre = activity.getSharedPreferences("msg_number", Context.MODE_PRIVATE);
        msgNumberModle.aboutusers = pre.getInt("aboutusers", 0);
        msgNumberModle.comment = pre.getInt("comment", 0);
        msgNumberModle.other = pre.getInt("other", 0);
        msgNumberModle.privately = pre.getInt("privately", 0);
        msgNumberModle.system = pre.getInt("system", 0);

        return msgNumberModle;
    }


    /**
     * 记录当天是否已检查过版本
     */
    private static final String VERSION_CHECK = "checkAppVersion";
    public boolean isVersionCheckedToday(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences(VERSION_CHECK, Context.MODE_PRIVATE);
        long time = preferences.getLong("time", 0);

        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);
        // This method and saveVersionCheckTime derive the day value in the same way from the
        // calendar fields. A save followed by a check on the same day therefore compares equal and
        // returns true; on a later day the derived value is larger and the check returns false.
        Date today = new Date(year, month, date);

        return time >= today.getTime();
    }

    public void saveVersionCheckTime(Activity activity) {
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int date = c.get(Calendar.DATE);
        Date today = new Date(year, month, date);

        SharedPreferences preferences = activity.getSharedPreferences(VERSION_CHECK, Context.MODE_PRIVATE);
        Editor editor = preferences.edit();
        editor.putLong("time", today.getTime());
        editor.commit();
    }
}
