package com.jallafen.tianxiameishi.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.jallafen.tianxiameishi.android.activity.LoginActivity;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;
import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Sign-in helper of a screen: asks a signed-out user to log in, and holds the third-party
 * sign-ins (QQ, Sina Weibo, Tencent Weibo).
 */
public class LoginChecker {

	/** Gets the Weibo SSO result; null while no SSO sign-in was started. */
	public SsoHandler ssoHandler;
	private final Activity activity;
	private static QqConnect qqConnect;

	public LoginChecker(Activity activity) {
		this.activity = activity;
	}

	public static synchronized QqConnect getTencent(Context context) {
		if (qqConnect == null) {
			qqConnect = new QqConnect();
		}
		return qqConnect;
	}

	public static QqConnect getInstance(Context context) {
		return getTencent(context);
	}

	public void loginQq(boolean toHome) {
		cancelled();
	}

	public void loginSina(boolean toHome) {
		cancelled();
	}

	public void loginQqWeibo() {
		cancelled();
	}

	public void onQqWeiboAuthorized(boolean toHome, OAuthV2 oAuth) {
		cancelled();
	}

	public void loginByTencent(boolean toHome, OAuthV2 oAuth) {
		cancelled();
	}

	private void cancelled() {
		ToastUtil.showTextToast(activity, "登录已取消");
	}

	/** Asks to log in; 登录 opens the login screen. */
	public void showLoginDialog() {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("请先登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.startActivity(new Intent(activity, LoginActivity.class));
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/** The Weibo SSO callback. */
	public static class SsoHandler {
		public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		}
	}

	/** Answer of a QQ Open API request. */
	public interface RequestListener {
		void onComplete(String response, Object state);

		void onFailure(Exception e, Object state);
	}

	/** The QQ connection: with no QQ sign-in, its requests fail as unauthorised. */
	public static class QqConnect {
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		}

		public void requestAsync(String url, Bundle params, String method, RequestListener listener, Object state) {
			if (listener != null) {
				listener.onFailure(new Exception("QQ 未登录"), state);
			}
		}
	}
}
