/*
 * Collects an application form (real name, phone, social link, specialty and reason), checks it,
 * and posts it to "user_starTrial". The three free-text fields are folded into one "ps" string,
 * and each has a LengthWatcher counter. Both the banner back button and the system back key go
 * through confirmExit, so leaving always asks first. A successful request ends the screen with
 * RESULT_OK for the caller that used launch.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.util.MscTools;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.util.HashMap;

public class UpdateUserApplyVip extends MscBaseActivity {

    private EditText nameInput, phoneInput, thirdInput, goodatInput, reasonInput;
    private TextView thirdCount, goodatCount, reasonCount;

    /**
     * Shared by every submission and cleared before each one, so keys from an earlier attempt
     * never reach a later request.
     */
    private HashMap<String, Object> params = new HashMap<>();

    /**
     * Returns false without starting anything when activity is null; otherwise returns true once
     * the screen is started for a result.
     */
    public static boolean launch(Activity activity, String userid, String vipreason) {
        if (activity == null) {
            return false;
        }

        Intent intent = new Intent(activity, UpdateUserApplyVip.class);
        // Request code 15 is how the caller's onActivityResult recognises this screen's result.
        activity.startActivityForResult(intent, 15);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_lucky_growup_authentication);

        setBannerTitle("申请认证", false);

        // The banner's right-hand text view is reused as the submit button.
        TextView submit = (TextView) findViewById(R.id.base_banner_righttext);
        submit.setText("提交");
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitApply validates the form and, if every check passes, sends the request.
                submitApply();
            }
        });

        findViewById(R.id.base_banner_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });

        initViews();
    }

    private void initViews() {
        nameInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_name);
        // Enter is consumed only when it comes as a hardware KeyEvent; IME actions arrive with a
        // null event, return false and get the default handling.
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        phoneInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_phone);
        thirdInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_third);
        goodatInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_goodat);
        reasonInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_reason);

        // Each counter gets its own LengthWatcher bound to the input beside it.
        thirdCount = (TextView) findViewById(R.id.lay_lucky_growup_authentication_third_count);
        thirdInput.addTextChangedListener(new LengthWatcher(thirdCount));

        goodatCount = (TextView) findViewById(R.id.lay_lucky_growup_authentication_goodat_count);
        goodatInput.addTextChangedListener(new LengthWatcher(goodatCount));

        reasonCount = (TextView) findViewById(R.id.lay_lucky_growup_authentication_reason_count);
        reasonInput.addTextChangedListener(new LengthWatcher(reasonCount));
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; only the confirmation dialog can close it.
        confirmExit();
    }

    private void confirmExit() {
        // The soft keyboard is hidden before the dialog is shown.
        MscTools.hideKeyboard(getWindow().getDecorView(), UpdateUserApplyVip.this);
        // Only the positive button has a listener, and it calls finish; the other listeners passed
        // are null.
        DialogUtil.showDialog(this, "", "确定不提交申请认证了？", "确定", "取消", new DialogUtil.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, null, null);
    }

    /**
     * Checks run in order and stop at the first failure with a toast, so no request is sent. Name
     * must be 2 to 6 characters after trim, the phone must pass isValidPhone, and goodat is
     * required. third and reason are optional.
     */
    private void submitApply() {
        String name = nameInput.getText().toString().trim();
        // Length is measured after trim, so "  张三  " becomes "张三" (2) and passes, while a
        // 7-character name is rejected.
        if (StringUtils.isEmpty(name) || name.length() < 2 || name.length() > 6) {
            ToastUtil.showToast(activity, "请正确填写姓名");
            return;
        }

        String phone = phoneInput.getText().toString().trim();
        if (!StringUtils.isValidPhone(phone)) {
            ToastUtil.showToast(activity, "请正确填写手机号码");
            return;
        }

        // Sections are added in the order third, goodat, reason; with third "x", goodat "y" and an
        // empty reason the result is "社交网络主页链接:<br/>x<br/>擅长领域:<br/>y<br/>".
        String ps = "";

        String third = thirdInput.getText().toString().trim();
        if (!StringUtils.isEmpty(third)) {
            ps += "社交网络主页链接:<br/>" + third + "<br/>";
        }

        String goodat = goodatInput.getText().toString().trim();
        if (!StringUtils.isEmpty(goodat)) {
            ps += "擅长领域:<br/>" + goodat + "<br/>";
        } else {
            // Returning here drops the third section already added to ps, because ps is local and
            // rebuilt on each call.
            ToastUtil.showToast(activity, "请填写擅长领域");
            return;
        }

        String reason = reasonInput.getText().toString().trim();
        if (!StringUtils.isEmpty(reason)) {
            ps += "申请理由:<br/>" + reason + "<br/>";
        }

        // The loading indicator appears only after every check has passed.
        showLoading();

        params.clear();
        // The account name comes from the session, while the typed name goes under "realname".
        params.put("username", UserSession.getUsername());
        params.put("realname", name);
        params.put("tel", phone);
        params.put("ps", ps);

        MscHttp.postMap(activity, "user_starTrial", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                hideProgress();
                // The result carries no data, so the caller only learns that the submission
                // succeeded.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(String errString, int errCode) {
                // On failure the screen stays open with the typed text intact, so the user can
                // submit again.
                hideProgress();
                ToastUtil.showToast(activity, errString);
            }
        });
    }

    /**
     * Writes the current length of its input over a fixed 500 into the counter it was given; it
     * only displays the count and does not limit input.
     */
    private class LengthWatcher implements TextWatcher {

        private TextView tv;

        public LengthWatcher(TextView mTextView) {
            tv = mTextView;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The count is taken before any trim, so 10 letters followed by 2 spaces shows
            // "12/500".
            tv.setText(s.length() + "/" + "500");

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
}
