/*
 * Handles an account-deletion request. The user must tick an agreement check and then confirm a
 * dialog, and only then is the request posted to "pai_uploadPai" with a fixed title, content and
 * classify 98. If the check is not ticked, a tap on the button only flashes the checkbox. After a
 * successful request the session is logged out and the screen closes.
 */
package com.valdadex.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckedTextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.ToastUtil;

import java.util.HashMap;

public class UserDestroy extends MscBaseActivity {

    /**
     * Accepts any Context and returns false without starting anything when it is null.
     */
    public static boolean launch(Context context) {
        if (context == null) {
            return false;
        }

        Intent intent = new Intent(context, UserDestroy.class);
        context.startActivity(intent);
        return true;
    }

    /**
     * Never cleared; every submission puts the same three keys, so a repeat request overwrites
     * them with the same values.
     */
    private HashMap<String, Object> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userdestroy);
        setBannerTitle(null);

        Button destroyButton = (Button) findViewById(R.id.activity_userdestroy_submit);
        final CheckedTextView checktext = (CheckedTextView) findViewById(R.id.activity_userdestroy_checktext);

        checktext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After each toggle, the selected state is set to match the checked state.
                checktext.toggle();
                checktext.setSelected(checktext.isChecked());
            }
        });

        destroyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tick is checked on every tap, so unticking it stops the dialog from
                // appearing again.
                if (!checktext.isChecked()) {
                    // blink the agreement checkbox to point the user at it
                    AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                    // A 100 ms linear fade from opaque to transparent. With fillAfter false the
                    // view returns to full opacity when the animation ends.
                    anim.setDuration(100);
                    anim.setInterpolator(new LinearInterpolator());
                    anim.setFillAfter(false);
                    checktext.startAnimation(anim);
                } else {
                    DialogUtil.showDialog(activity, "注销账号", "账号注销后无法恢复，您确定要注销账号吗？", "确认申请", "再想想", new DialogUtil.DialogClickListener() {
                        @Override
                        public void onClick() {
                            // The request is sent only from the dialog's confirm button.
                            submitDestroyRequest();
                        }
                    }, null, null);
                }
            }
        });
    }

    private void submitDestroyRequest() {
        showLoading();

        params.put("title", "账号注销");
        params.put("content", "账号注销");
        params.put("classify", 98);
        MscHttp.postMap(activity, "pai_uploadPai", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                ToastUtil.showToast(activity, "申请完成");
                // Logging out happens before finish, so the session is already cleared when the
                // screen closes.
                UserSession.logout();
                finish();
            }

            @Override
            public void onFailure(String errString, int errCode) {
                // On failure the loading indicator is hidden and the error shown, and the screen
                // stays open so the user can try again.
                hideProgress();
                ToastUtil.showToast(activity, errString);
            }
        });
    }
}
