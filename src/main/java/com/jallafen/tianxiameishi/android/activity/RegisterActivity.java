/*
 * Collects username, password and email, validates them in order and posts a registration request
 * whose URL also carries the URL-encoded device model. The response goes to a
 * RegisterResponseHandler built with this activity and the entered credentials. The package-level
 * static helpers give outside code the failure toast and the private parseRegisterResult. On
 * success that method stores the returned session and profile in the application's userInfo,
 * records a native login type, broadcasts a login intent and opens TjGuanzhuActivity.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.http.AsyncHttpClient;
import com.jallafen.tianxiameishi.android.http.RequestParams;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends TempletActivity {

	EditText usernameInput, passwordInput, emailInput;
	MyApplication app3;

	static void showRegisterFailedToast(RegisterActivity activity) {
		ToastUtil.showTextToast(activity, "注册失败，请重试！");
	}

	/**
	 * Returns true only when parseRegisterResult treats the response as a successful registration.
	 */
	static boolean handleRegisterResult(RegisterActivity activity, String response) {
		return activity.parseRegisterResult(response);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app3 = (MyApplication) getApplication();
		setContentView(R.layout.register);
		setTitle("注册");
		usernameInput = (EditText) findViewById(R.id.register_username);
		passwordInput = (EditText) findViewById(R.id.register_password);
		emailInput = (EditText) findViewById(R.id.register_email);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "完成").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each input is trimmed first, so whitespace-only counts as empty; checks stop at the
		// first failure: username, password, email, then email format.
		if (item.getItemId() == 0) {
			String username = "", password = "", email = "";
			if (usernameInput.getText() != null) {
				username = usernameInput.getText().toString().trim();
			}
			if (passwordInput.getText() != null) {
				password = passwordInput.getText().toString().trim();
			}
			if (emailInput.getText() != null) {
				email = emailInput.getText().toString().trim();
			}
			if (username.length() <= 0) {
				ToastUtil.showTextToast(this, "用户名为空");
			} else if (password.length() <= 0) {
				ToastUtil.showTextToast(this, "密码为空");
			} else if (email.length() <= 0) {
				ToastUtil.showTextToast(this, "邮箱为空");
			} else if (!StringUtil.isValidEmail(email)) {
				ToastUtil.showTextToast(this, "邮箱格式不正确");
			} else {
				Map<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("username", username);
				requestMap.put("password", password);
				requestMap.put("email", email);
				// Fixed source tag sent with every registration.
				requestMap.put("befrom", "msc_android");
				RequestParams params = new RequestParams(requestMap);
				// Shown before the request is sent.
				showProgressDialog();
				String model = "";
				try {
					// If encoding throws, device is sent as an empty string.
					model = URLEncoder.encode(Build.MODEL, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				HashMap<String, String> extraParams = new HashMap<String, String>();
				extraParams.put("device", model);
				String url = ApiClient.buildUrl(this, "?ac=user&op=reg",
						extraParams);
				new AsyncHttpClient().post(url, params,
						new RegisterResponseHandler(this, username, password));
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A null parse result is a failure. A missing or unparsable error_code stays 0; only a
	 * positive error_code counts as success, so "3" registers the user while "0" or "-1" shows
	 * error_descr.
	 */
	private boolean parseRegisterResult(String response) {
		HashMap<String, String> result = StringUtil
				.parserXml(
						response,
						new String[] { "sid", "id", "name", "avatar_mid",
								"avatar_big", "error_code", "error_descr" });
		if (result == null) {
			ToastUtil.showTextToast(this, "注册失败，请重试！");
			return false;
		}
		int error_code = 0;
		try {
			error_code = Integer.valueOf(result.get("error_code"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (error_code > 0) {
			ToastUtil.showTextToast(this, "注册成功");
			app3.userInfo.setSid(result.get("sid"));
			app3.userInfo.setuId(result.get("id"));
			app3.userInfo.setAvatarBig(result.get("avatar_big"));
			app3.userInfo.setAvatarMid(result.get("avatar_mid"));
			app3.userInfo.setUserName(result.get("name"));
			// 保存登录类型
			app3.saveLoginType("com.jallafen.tianxiameishi.android.logintype.native");
			// Receivers of this action are notified of the login before the next screen opens and
			// this one finishes.
			sendBroadcast(new Intent("com.jallafen.tianxiameishi.android.home.login.receiver"));
			startActivity(new Intent(this, TjGuanzhuActivity.class));
			finish();
			return true;
		} else {
			ToastUtil.showTextToast(this, result.get("error_descr"));
			return false;
		}
	}
}
