package com.solvalor.core;

import android.content.Context;

/**
 * The older requests (event lists, sign-in with other accounts, follows), over
 * ApiClient; their listeners get the answer as {"<api>": data} text, or an error code.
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

	public static void get_my_mesage_total(Context p0, String p1, MyUIRequestListener p2) {
		ApiClient.post(p0, "notification_getNotificationNumByOs", new Object[] { "uid", p1 }, ApiClient.DATA, null, wrap(p2));
	}

	public static void get_user_info(Context context, String uid, MyUIRequestListener listener) {
		ApiClient.getUserInfo(context, uid, wrap(listener));
	}

	public static void qq_login(Context p0, String p1, String p2, String p3, String p4, String p5, MyUIRequestListener p6) {
		ApiClient.post(p0, "app_qqAppLogin", new Object[] { "openid", p1, "token", p2, "expires", p3, "nickname", p4, "befrom", p5 }, ApiClient.DATA, null, wrap(p6));
	}

	public static void qq_weibo_login(Context p0, String p1, String p2, String p3, String p4, String p5, MyUIRequestListener p6) {
		ApiClient.post(p0, "app_qqweiboAppLogin", new Object[] { "openid", p1, "token", p2, "expires", p3, "nickname", p4, "befrom", p5 }, ApiClient.DATA, null, wrap(p6));
	}

	public static void sina_weibo_login(Context p0, String p1, String p2, String p3, String p4, String p5, MyUIRequestListener p6) {
		ApiClient.post(p0, "app_sinaAppLogin", new Object[] { "openid", p1, "token", p2, "expires", p3, "nickname", p4, "befrom", p5 }, ApiClient.DATA, null, wrap(p6));
	}

	public static void unUserFolleing(Context context, String uid, String followUid, MyUIRequestListener listener) {
		ApiClient.unfollowUser(context, uid, followUid, wrap(listener));
	}

	/** Hands the server the answer of a recipe zip's upload (result); the listener gets the answer's data as JSON text (error_code). */
	public static void upload_uy_upload(Context context, String result, MyUIRequestListener listener) {
		ApiClient.post(context, "upload_uyupload", new Object[] { "result", result }, ApiClient.DATA, null, wrap(listener));
	}
}
