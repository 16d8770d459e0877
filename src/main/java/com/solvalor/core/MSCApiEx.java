package com.solvalor.core;

import android.content.Context;

/**
 * Requests of events, sign-in with other platforms' accounts, follows, profiles and messages, over
 * ApiClient; each listener gets the answer in the form its caller reads, or an error code.
 */
public class MSCApiEx {

	static ResultCallback wrap(final MyUIRequestListener listener) {
		return new ResultCallback() {
			@Override
			public void onSuccess(Object result) {
				listener.onSuccess(result);
			}

			@Override
			public void onFailure(int error) {
				listener.onFailer(error);
			}
		};
	}

	public static void event_getActivityDetail(Context context, String activityId, MyUIRequestListener listener) {
		ApiClient.getEventDetail(context, activityId, "event_getActivityDetail", wrap(listener));
	}

	public static void event_getChildActivityList(Context context, String classId, String activityId, String page, String pageSize,
			String uid, MyUIRequestListener listener) {
		ApiClient.getChildActivityList(context, classId, activityId, page, pageSize, uid, wrap(listener));
	}

	public static void event_getProductionList(Context context, String classId, String activityId, MyUIRequestListener listener) {
		ApiClient.getEventProductionList(context, classId, activityId, wrap(listener));
	}

	public static void addUserFolleing(Context context, String uid, String followUid, MyUIRequestListener listener) {
		ApiClient.followUser(context, uid, followUid, wrap(listener));
	}

	public static void device_getClientIp(Context context, MyUIRequestListener listener) {
		ApiClient.getClientIp(context, wrap(listener));
	}

	public static void event_getRecipeActivityList(Context context, MyUIRequestListener listener) {
		ApiClient.getRecipeActivityList(context, wrap(listener));
	}

	public static void get_my_mesage_total(Context context, String uid, MyUIRequestListener listener) {
		ApiClient.post(context, "notification_getNotificationNumByOs", new Object[] { "uid", uid }, ApiClient.DATA, null, wrap(listener));
	}

	public static void get_user_info(Context context, String uid, MyUIRequestListener listener) {
		ApiClient.getUserInfo(context, uid, wrap(listener));
	}

	public static void qq_login(Context context, String openid, String token, String expires, String nickname, String befrom,
			MyUIRequestListener listener) {
		appLogin(context, "app_qqAppLogin", openid, token, expires, nickname, befrom, listener);
	}

	public static void qq_weibo_login(Context context, String openid, String token, String expires, String nickname, String befrom,
			MyUIRequestListener listener) {
		appLogin(context, "app_qqweiboAppLogin", openid, token, expires, nickname, befrom, listener);
	}

	public static void sina_weibo_login(Context context, String openid, String token, String expires, String nickname, String befrom,
			MyUIRequestListener listener) {
		appLogin(context, "app_sinaAppLogin", openid, token, expires, nickname, befrom, listener);
	}

	/**
	 * Signs in the account that holds the openid of a platform's account (api names the platform),
	 * or registers one named nickname for it. The listener gets its uid, or the server's refusal:
	 * -1 a name not allowed, -3 a taken name.
	 */
	private static void appLogin(Context context, String api, String openid, String token, String expires, String nickname, String befrom,
			MyUIRequestListener listener) {
		ApiClient.post(context, api, new Object[] { "openid", openid, "token", token, "expires", expires, "nickname", nickname, "befrom",
				befrom }, ApiClient.MAP, null, ApiClient.signedIn(wrap(listener)));
	}

	public static void unUserFolleing(Context context, String uid, String followUid, MyUIRequestListener listener) {
		ApiClient.unfollowUser(context, uid, followUid, wrap(listener));
	}

	/** Hands the server the answer of a recipe zip's upload (result); the listener gets the answer's data as JSON text (error_code). */
	public static void upload_uy_upload(Context context, String result, MyUIRequestListener listener) {
		ApiClient.post(context, "upload_uyupload", new Object[] { "result", result }, ApiClient.DATA, null, wrap(listener));
	}
}
