/*
 * Collects a username and password, posts them to the login endpoint, and applies the XML reply to
 * the application-wide user state. The menu item with id 0 checks that both fields are non-empty,
 * shows a progress dialog and sends an async POST that passes the device model in the URL, with a
 * LoginResponseHandler for the reply. handleLoginResponse parses the reply fields. On success it
 * stores the session and profile on app2.userInfo, saves the login type, broadcasts a login intent
 * and closes the screen. The forgot-password link opens ResetPasswordPhone.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.valdadex.android.activity.ResetPasswordPhone;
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

public class LoginActivity extends TempletActivity implements View.OnClickListener{
    EditText usernameInput;
    EditText passwordInput;
    TextView forgetPasswordView;
    /**
     * Assigned in onCreate, and handleLoginResponse writes the user fields through it.
     */
    MyApplication app2;

    /**
     * Returns true only when error_code parses to a positive number, e.g. "1" succeeds while "0"
     * or "-2" fails. A null parse result fails at once. A missing or non-numeric error_code only
     * logs the exception and leaves errorCode at 0, so it also shows the failure toast and returns
     * false.
     */
    final boolean handleLoginResponse(String xmlStr) {
        int errorCode = 0;

        String elements[] = {"sid", "id", "name", "avatar_mid", "avatar_big", "error_code", "error_descr"};
        HashMap<String, String> result = StringUtil.parserXml(xmlStr, elements);

        if (result == null) {
            ToastUtil.showTextToast(this, "登录失败，请重试！");
            return false;
        } else {
            try {
                errorCode = Integer.valueOf(result.get("error_code"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (errorCode > 0) {
            ToastUtil.showTextToast(this, "登录成功");
            app2.userInfo.setSid(result.get("sid"));
            app2.userInfo.setuId(result.get("id"));
            app2.userInfo.setAvatarBig(result.get("avatar_big"));
            app2.userInfo.setAvatarMid(result.get("avatar_mid"));
            app2.userInfo.setUserName(result.get("name"));

            // The user info and login type are stored before the broadcast, so anything reacting
            // to the broadcast sees the new session.
            app2.saveLoginType("com.jallafen.tianxiameishi.android.logintype.native");
            sendBroadcast(new Intent("com.jallafen.tianxiameishi.android.home.login.receiver"));
            finish();
            return true;
        } else {
            ToastUtil.showTextToast(this, "登录失败，请重试！");
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_forget_password:
                ResetPasswordPhone.start(this, 1);
                break;
            default:
                    break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app2 = (MyApplication) getApplication();

        setContentView(R.layout.login);

        setTitle("登录");

        usernameInput = (EditText) findViewById(R.id.login_username);
        passwordInput = (EditText) findViewById(R.id.login_password);
        forgetPasswordView=(TextView)findViewById(R.id.login_forget_password);
        forgetPasswordView.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem menu0 = menu.add(0, 0, 0, "完成");
        menu0.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {

            String userName = "";

            // Both values are trimmed, so whitespace-only input counts as empty in the checks
            // below.
            if (usernameInput.getText() != null) {
                userName = usernameInput.getText().toString().trim();
            }

            String password = "";
            if (passwordInput.getText() != null) {
                password = passwordInput.getText().toString().trim();
            }

            // Only one message is shown at a time: an empty username is reported before the
            // password is checked.
            if (userName.length() <= 0) {
                ToastUtil.showTextToast(this, "用户名为空");
            } else if (password.length() <= 0) {
                ToastUtil.showTextToast(this, "密码为空");
            } else {
                Map<String, String> postParamsMap = new HashMap<String, String>();
                postParamsMap.put("username", userName);
                postParamsMap.put("password", password);
                RequestParams params = new RequestParams(postParamsMap);
                // The dialog is shown here, and nothing in this class dismisses it.
                showProgressDialog();

                String phoneModel = "";
                // Build.MODEL is URL-encoded so spaces and other characters can go in a query
                // parameter; if encoding fails the device value stays an empty string.
                try {
                    phoneModel = URLEncoder.encode(Build.MODEL, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                HashMap<String, String> opt = new HashMap<String, String>();
                opt.put("device", phoneModel);
                String requestUrl = ApiClient.buildUrl(this, "?ac=user&op=login", opt);
                AsyncHttpClient httpclient = new AsyncHttpClient();
                // The raw username and password are passed to the handler along with the activity.
                httpclient.post(requestUrl, params, new LoginResponseHandler(this, userName, password));
            }
        }
        return super.onOptionsItemSelected(item);
    }
}
