/*
 * Lets the user edit their personal signature. The field is prefilled from the launching intent
 * and shows a live character count, and the text is submitted from the banner's right text or the
 * Enter key. Submission trims the text, swaps straight apostrophes for a typographic quote,
 * rejects empty input, runs the optional keyword-filter module, then calls
 * ApiClient.updateSignature behind a progress dialog. On a server reply of 1 the new value is
 * written to the session, the user info is saved through UserInfoStore, a broadcast is sent and
 * the activity finishes; any other reply shows a failure toast.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.module.core.XModuleInterface;
import com.module.core.XModuleManager;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.core.UserInfoStore;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

public class UserSignatureUpdateActivity extends BaseActivity {
    private EditText signatureEdit;
    private TextView lengthText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_update_usersignature);

        setupBanner();

        signatureEdit = (EditText) findViewById(R.id.userInfo_update_Signature_edit);
        String sign = getIntent().getStringExtra("Sign");
        int state = getIntent().getIntExtra("state", 0);
        // The old signature is shown only when state is 1; with state 0 or a missing extra the
        // field starts empty.
        if (state == 1) {
            if (!StringUtils.isEmpty(sign)) {
                signatureEdit.setText(sign);

            }
        }
        lengthText = (TextView) findViewById(R.id.userInfo_update_Signature_length);
        // Mirrors the prefill rule above so the counter matches the field, e.g. state 1 with
        // "hello" gives 5/30.
        if (state == 0 || StringUtils.isEmpty(sign)) {
            lengthText.setText("0/30");
        } else {
            int length = sign.length();
            lengthText.setText(length + "/30");
        }
        signatureEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Recomputed from the whole text on every change, so pastes and deletions are
                // counted too.
                lengthText.setText(s.length() + "/30");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        signatureEdit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacting only to ACTION_UP submits once per Enter press rather than on both down
                // and up; returning false lets the EditText still handle the key.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
                    submitSignature();
                }
                return false;
            }
        });

    }

    /**
     * 过滤个性签名中的敏感词汇
     */
    public int filterKeyword(String sign) {
        // When no KeywordFilter module is registered the check is skipped and the signature is
        // accepted.
        XModuleInterface face = XModuleManager.find_module("KeywordFilter");
        if (face != null) {
            // Argument slots are positional; the module may write a message back into slot 0,
            // which is why it starts as null and is read after execute.
            Object[] args = new Object[6];
            args[0] = null;
            args[1] = UserSession.getUserName();
            args[2] = UserSession.getValue("plug_sign");
            args[3] = UserSession.getUid();
            args[4] = this;
            args[5] = sign;
            int result = face.execute(args);
            // Any non-zero result rejects the input; an empty or missing message falls back to a
            // generic retry prompt.
            if (result != 0) {
                String message = (String) args[0];
                UiUtils.showToast(this, (message == null || message.equals("")) ? "您的输入有误,请重新输入!" : message);
                return -1;
            }
        }
        return 0;
    }

    private void submitSignature() {
        // 获取到输入的签名
        String sign = signatureEdit.getText().toString().trim();
        // Straight apostrophes are swapped for a typographic quote before validation and upload,
        // and the success path repeats the same replacement.
        sign = sign.replace("'", "‘");
        // Checked after trimming, so whitespace-only input counts as empty.
        if (StringUtils.isEmpty(sign)) {
            UiUtils.showToast(this, "请填写您的个性签名");
            return;
        }
        if (filterKeyword(sign) != 0) {
            return;
        }
        // The dialog is dismissed in both callbacks, so every completed request clears it.
        showProgressDialog(this, null, null);
        ApiClient.updateSignature(getApplicationContext(), UserSession.getUid(), sign, new ResultCallback() {

            @Override
            public void onSuccess(Object result) {
                dismissProgressDialog();
                // ret stays 0 if the reply is not an integer, e.g. "ok" fails to parse and is
                // treated like a server 0, showing the failure toast.
                int ret = 0;
                try {
                    ret = Integer.valueOf(result.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (ret == 1) {
                    // The session value is rebuilt from the field with the same trim and
                    // replacement, so it equals the sent text unless the field changed during the
                    // request; the session's user info is then saved.
                    UiUtils.showToast(getApplicationContext(), "修改成功");

                    //更新[我的]信息中的sign字段

                    UserSession.setValue("plug_sign", signatureEdit.getText().toString().trim().replace("'", "‘"));
                    //保存更新后的用户信息
                    UserInfoStore.saveUserInfo(getApplicationContext(), (UserInfoData) UserSession.getUserInfo());
                    // Other screens are notified through the shared receiver's prebuilt intent
                    // before the activity closes.
                    Intent intent = CenterBroadcastReceiver.requireInstance().getIntent(4);
                    sendBroadcast(intent);
                    finish();
                } else {
                    UiUtils.showToast(getApplicationContext(), "修改失败");
                }
            }

            @Override
            public void onFailure(int dat) {
                UiUtils.showToast(getApplicationContext(), "网络超时，请稍后重试...");
                dismissProgressDialog();
            }
        });
    }

    /**
     * Shows the title, back arrow and right text; both tappable views route to this activity's
     * onClick.
     */
    public void setupBanner() {
        TextView bannerText = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView bannerBack = (ImageView) findViewById(R.id.base_banner_back_left);
        TextView bannerRightText = (TextView) findViewById(R.id.base_banner_text_right);
        bannerRightText.setVisibility(View.VISIBLE);
        bannerBack.setVisibility(View.VISIBLE);
        bannerText.setVisibility(View.VISIBLE);
        bannerText.setText("更改签名");
        bannerRightText.setOnClickListener(this);
        bannerBack.setOnClickListener(this);
    }

    @Override
    public void onBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The back arrow closes without saving; the right banner text takes the same submit path
        // as Enter.
        switch (v.getId()) {
            case R.id.base_banner_back_left:
                finish();
                break;
            case R.id.base_banner_text_right:
                submitSignature();
                break;

        }

    }

    @Override
    protected boolean useBanner() {
        return true;
    }
}
