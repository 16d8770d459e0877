/*
 * Renames the current user. The input starts with the session user name, MscTools.limitInputLength
 * caps it at 15 characters, and the new name is checked and then posted to "user_updateUsername"
 * with both the old and new names. On success the session's user info is updated and saved, and an
 * EventMessage with code 10004 is posted on the default EventBus for subscribers elsewhere. The
 * screen is started without a result, so the EventBus message is how other screens hear about the
 * change.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.modle.EventMessage;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class UpdateUsrname extends MscBaseActivity {
    private EditText nameInput;

    private HashMap<String, Object> params = new HashMap<>();

    public static boolean launch(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(activity, UpdateUsrname.class);
        activity.startActivity(intent);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateusername);

        setBannerTitle(null, false);

        nameInput = (EditText) findViewById(R.id.activity_updateusername_input);

        // Used for the input limiter and its message. The range check in saveUsername has its own
        // literal 15, so changing this value alone changes only the input limit.
        final int limitCount = 15;

        MscTools.limitInputLength(activity, nameInput, limitCount, "用户名最多" + limitCount + "个字符");

        nameInput.setText(UserSession.getUsername());

        // setSelection needs an index no greater than the text's length; the cursor is moved to
        // the end only when the stored name is within limitCount.
        if (UserSession.getUsername().length() <= limitCount) {
            nameInput.setSelection(UserSession.getUsername().length());
        }
        findViewById(R.id.lay_update_username_request).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUsername();
            }
        });
    }

    private void saveUsername() {
        if (nameInput.getText() == null) {
            ToastUtil.showToast(activity, "请填写昵称");
            return;
        }
        // The name is not trimmed, so spaces count toward the length check and may be the first
        // character.
        final String username = nameInput.getText().toString();
        if (StringUtils.isEmpty(username)) {
            ToastUtil.showToast(activity, "请填写昵称");
            return;
        }

        // Example: "a" (1) is rejected, "ab" (2) is accepted, and 16 characters are rejected.
        if (username.length() < 2 || username.length() > 15) {
            ToastUtil.showToast(activity, "昵称长度需在2～15个字符之间");
            return;
        }
        // Only the first character is tested, so "3abc" is rejected while "abc3" passes.
        if (Character.isDigit(username.charAt(0))) {
            ToastUtil.showToast(activity, "昵称不能以数字开头");
            return;
        }

        showLoading();

        params.clear();
        // The old name is read from the session here, before onSuccess overwrites it with the new
        // one.
        params.put("username", UserSession.getUsername());//旧用户名
        params.put("newusername", username);
        MscHttp.postMap(activity, "user_updateUsername", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                hideProgress();
                ToastUtil.showToast(activity, "修改成功");
                // The session is changed only after the server accepts the new name, and then
                // saved so the change persists.
                UserSession.getUserInfo().username = username;
                UserSession.saveUserInfo(UserSession.getUserInfo());
                // Subscribers receive code 10004 after the session already holds the new name.
                EventBus.getDefault().post(new EventMessage(10004));
                finish();
            }

            @Override
            public void onFailure(String errString, int errCode) {
                hideProgress();
                ToastUtil.showToast(activity, errString);
            }
        });
    }

}
