/*
 * Edits the signed-in user's email. The current address arrives as the "emil" extra and fills the
 * input field. The confirm button and the Enter key run the same checks: an unchanged address just
 * closes the screen, while an empty or badly formed one shows a toast. A valid new address goes to
 * the server through updateEmail(). On success it is stored in the user session and saved user
 * info, and a broadcast is sent. A clear button shows only while the field has text.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.core.UserInfoStore;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;

public class UpdateUserEmilActivity  extends BaseActivity {

    private MSCApp app;

    private EditText emailInput;
    private ImageView clearButton;

    private String originalEmail;

    /**
     * Text from the latest onTextChanged call, read in afterTextChanged to decide whether the
     * clear button shows.
     */
    private CharSequence lastText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_update_emil);
        app = (MSCApp) getApplicationContext();

        initBanner();

        emailInput = (EditText) findViewById(R.id.update_emil_input);
        clearButton = (ImageView) findViewById(R.id.update_emil_input_clear);
        clearButton.setOnClickListener(this);

        // The clear button shows only when an address is prefilled; the watcher below takes over
        // once the user types.
        originalEmail = getIntent().getStringExtra("emil");

        if (!StringUtils.isEmpty(originalEmail)) {
            clearButton.setVisibility(View.VISIBLE);
            emailInput.setText(originalEmail);
        }

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                lastText = charSequence;
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (lastText.length() < 1) {
                    clearButton.setVisibility(View.GONE);
                }
                else {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }
        });

        emailInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent event) {
                // 回车确定。
                if (event.getAction() == KeyEvent.ACTION_UP && i == KeyEvent.KEYCODE_ENTER) {
                    // Acts on key release only, so one Enter press does not validate and send
                    // twice.
                    String email = emailInput.getText().toString().trim();
                    if (!StringUtils.isEmpty(originalEmail) && originalEmail.equals(email)) {
                        finish();
                    }
                    else if (StringUtils.isEmpty(email)) {
                        UiUtils.showToast(UpdateUserEmilActivity.this, "请输入你的邮箱");
                    }
                    else if (!email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
                        UiUtils.showToast(UpdateUserEmilActivity.this, "邮箱格式不正确");
                    }
                    else {
                        // 联网保存。
                        updateEmail(email);
                    }
                }
                // Returning false leaves the key event unconsumed, so the field still handles it
                // normally.
                return false;
            }
        });

    }

    /**
     * Sends the new address for the current user id. The local session is updated only when the
     * server answers "1".
     */
    public void updateEmail (final String email) {
        ApiClient.updateEmail(this, UserSession.getUserId(), email, new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                // Any other result is treated as a failed save, like a network failure, and the
                // screen stays open.
                if ("1".equals(result.toString())) {
                    UiUtils.showToast(UpdateUserEmilActivity.this, "修改成功");
                    UserSession.put("email", email);
                    UserInfoStore.saveUserInfo(getApplicationContext(), (UserInfoData) UserSession.getUserInfo());
                    // Broadcasts the receiver's intent for code 4 so other screens can pick up the
                    // change.
                    sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(4));
                    finish();
                }
                else  {
                    UiUtils.showToast(UpdateUserEmilActivity.this, "保存失败");
                }
            }
            @Override
            public void onFailure(int statusCode) {
                UiUtils.showToast(UpdateUserEmilActivity.this, "保存失败");
            }
        });
    }

    public void initBanner() {
        TextView title = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView left = (ImageView) findViewById(R.id.base_banner_back_left);
        TextView btnConfirm = (TextView) findViewById(R.id.base_banner_text_right);

        btnConfirm.setVisibility(View.VISIBLE);
        btnConfirm.setText("确定");

        left.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        title.setText("修改邮箱");

        left.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
    }

    @Override
    public void onBackAction() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.base_banner_back_left:
                finish();
                break;
            case R.id.base_banner_text_right:
                // Compares against the trimmed input, so surrounding spaces alone do not count as
                // a change.
                String email = emailInput.getText().toString().trim();
                if (!StringUtils.isEmpty(originalEmail) && originalEmail.equals(email)) {
                    finish();
                }
                else if (StringUtils.isEmpty(email)) {
                    UiUtils.showToast(this, "请输入你的邮箱");
                }
                else if (!email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
                    UiUtils.showToast(this, "邮箱格式不正确");
                }
                else {
                    // 联网保存。
                    updateEmail(email);
                }
                break;
            case R.id.update_emil_input_clear:
                // Clearing the text also hides the clear button through the text watcher.
                emailInput.setText("");
                break;
        }
    }
    @Override
    protected boolean isBannerVisible() {
        return true;
    }
}
