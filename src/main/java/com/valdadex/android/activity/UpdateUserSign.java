/*
 * Edits the user's signature. The field starts with the session's plug_sign, a live "n/30" counter
 * sits beside it, and the text is saved through "user_editSpaceField". Saving starts from the
 * banner's 保存 button or from releasing Enter, and both call the same saveSign. On success the
 * trimmed text goes back under "plug_sign" with RESULT_OK for request code 12.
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
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.util.HashMap;

public class UpdateUserSign extends MscBaseActivity {

    private EditText signInput;
    private TextView lengthLabel;

    private HashMap<String, Object> params = new HashMap<>();

    public static boolean launch(Activity activity) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(activity, UpdateUserSign.class);
        // Request code 12 is the value the caller matches in onActivityResult.
        activity.startActivityForResult(intent, 12);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateusersign);

        setBannerTitle(null, false);

        TextView submit_text = (TextView) findViewById(R.id.base_banner_righttext);
        submit_text.setText("保存");
        submit_text.setVisibility(View.VISIBLE);
        submit_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveSign();
            }
        });

        signInput = (EditText) findViewById(R.id.userInfo_update_Signature_edit);
        lengthLabel = (TextView) findViewById(R.id.userInfo_update_Signature_length);

        // The counter is set by hand here because the TextWatcher is only added below, so the
        // setText on the existing signature does not fire it. With a 7-character signature it
        // shows "7/30" and the cursor sits at the end.
        String plugsign = UserSession.getUserInfo().getPlug_sign();
        if (StringUtils.isEmpty(plugsign)) {
            lengthLabel.setText("0/30");
        } else {
            signInput.setText(plugsign);
            signInput.setSelection(plugsign.length());
            lengthLabel.setText(plugsign.length() + "/30");
        }
        signInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the raw length, including spaces; 30 appears only in the label and is not
                // enforced in this screen.
                lengthLabel.setText(s.length() + "/30");
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        signInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the ACTION_UP of Enter saves, so a single key press, which sends both a
                // down and an up event, calls saveSign once.
                if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    saveSign();
                    return true;
                }
                return false;
            }
        });
    }

    private void saveSign() {
        // Trimming makes a signature of only spaces count as empty. The value is final so the
        // success callback can return it.
        final String txt = signInput.getText().toString().trim();
        if (StringUtils.isEmpty(txt)) {
            ToastUtil.showToast(activity, "请填写您的个性签名");
            return;
        }
        params.clear();
        // Only the plug_sign key is sent, so params holds nothing else for this request.
        params.put("plug_sign", txt);

        showLoading();

        MscHttp.postMap(activity, "user_editSpaceField", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {

                hideProgress();
                ToastUtil.showToast(activity, "修改成功");

                Intent intent = new Intent();
                // The returned value is the trimmed text, which can differ from what is still
                // shown in the field.
                intent.putExtra("plug_sign", txt);
                setResult(RESULT_OK, intent);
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
