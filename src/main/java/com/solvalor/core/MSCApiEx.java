package com.solvalor.core;

import android.content.Context;

/**
 * The middle tree's older requests (event lists, sign-in with other accounts, follows), over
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

	public static void event_getActivityDetail(Context p0, String p1, MyUIRequestListener p2) {
		ApiClient.post(p0, "event_getActivityCount", new Object[] { "id", p1 }, ApiClient.RAW, null, wrap(p2));
	}

	public static void event_getChildActivityList(Context p0, String p1, String p2, String p3, String p4, String p5, MyUIRequestListener p6) {
		ApiClient.post(p0, "event_getChildActivityList", new Object[] { "classid", p1, "activityid", p2, "arg3", p3, "arg4", p4, "uid", p5 }, ApiClient.RAW, null, wrap(p6));
	}

	public static void event_getProductionList(Context p0, String p1, String p2, MyUIRequestListener p3) {
		ApiClient.post(p0, "event_getProductionList", new Object[] { "classid", p1, "activityid", p2 }, ApiClient.RAW, null, wrap(p3));
	}

	public static void addUserFolleing(Context p0, String p1, String p2, MyUIRequestListener p3) {
		ApiClient.post(p0, "follow_followUser", new Object[] { "uid", p1, "followuid", p2 }, ApiClient.DATA, null, wrap(p3));
	}

	public static void device_getClientIp(Context p0, MyUIRequestListener p1) {
		ApiClient.post(p0, "device_getClientIp", new Object[] {  }, ApiClient.RAW, null, wrap(p1));
	}

	public static void event_getRecipeActivityList(Context context, MyUIRequestListener listener) {
		ApiClient.getRecipeActivityList(context, wrap(listener));
	}

	public static void get_my_mesage_total(Context p0, String p1, MyUIRequestListener p2) {
		ApiClient.post(p0, "notification_getNotificationNumByOs", new Object[] { "uid", p1 }, ApiClient.DATA, null, wrap(p2));
	}

	public static void get_user_info(Context p0, String p1, MyUIRequestListener p2) {
		ApiClient.post(p0, "user_getUserInfo", new Object[] { "uid", p1 }, ApiClient.OBJ, com.solvalor.bean.UserInfoData.class, wrap(p2));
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

	public static void unUserFolleing(Context p0, String p1, String p2, MyUIRequestListener p3) {
		ApiClient.post(p0, "follow_unFollowUser", new Object[] { "uid", p1, "followuid", p2 }, ApiClient.DATA, null, wrap(p3));
	}

	public static void upload_uy_upload(Context p0, String p1, MyUIRequestListener p2) {
		ApiClient.post(p0, "upload_uyupload", new Object[] { "result", p1 }, ApiClient.RAW, null, wrap(p2));
	}
}
