/*
 * Lets the user pick one of three sex codes, "0", "1" or "2", from three text views that act as a
 * radio group, and saves the choice through "user_editSpaceField". The starting code comes from
 * the "sex" extra that launch sets. Each tap stores its code in the sex field, and showSelectedSex
 * then repaints the selection. On success the chosen code goes back to the caller under "sex" with
 * RESULT_OK.
 */
package com.valdadex.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.MscHttp;
import com.valdadex.android.core.ResponseCallback;
import com.valdadex.android.util.StringUtils;
import com.valdadex.android.util.ToastUtil;

import java.util.HashMap;

public class UpdateUserSex extends MscBaseActivity {

    private TextView radioSex0, radioSex1, radioSex2;

    /**
     * The current code. Only the three tap handlers and the intent extra in onCreate write it, and
     * it must be non-null before showSelectedSex runs.
     */
    private String sex;

    private HashMap<String, Object> params = new HashMap<>();

    public static boolean launch(Activity activity, String sex) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent(activity, UpdateUserSex.class);
        intent.putExtra("sex", sex);
        // Request code 11 identifies this screen's result for the caller.
        activity.startActivityForResult(intent, 11);
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updateusersex);

        setBannerTitle("更改性别", false);

        TextView submit_radio = (TextView) findViewById(R.id.base_banner_righttext);
        submit_radio.setText("提交");
        submit_radio.setVisibility(View.VISIBLE);
        submit_radio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                saveSex();
            }
        });

        radioSex0 = (TextView) findViewById(R.id.activity_updateusersex_radio0);
        radioSex1 = (TextView) findViewById(R.id.activity_updateusersex_radio1);
        radioSex2 = (TextView) findViewById(R.id.activity_updateusersex_radio2);

        // Each view writes its own code, then the selection highlight of all three views is
        // refreshed.
        radioSex0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "0";
                showSelectedSex();
            }
        });
        radioSex1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "1";
                showSelectedSex();
            }
        });
        radioSex2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "2";
                showSelectedSex();
            }
        });

        // A missing or empty extra falls back to "0". This must run before showSelectedSex, because
        // sex.equals would throw on null.
        sex = getIntent().getStringExtra("sex");
        if (StringUtils.isEmpty(sex)) {
            sex = "0";
        }

        showSelectedSex();
    }

    private void saveSex() {
        // No check is made here; whatever sex holds is sent, including a non-empty extra outside
        // "0" to "2" that the user never changed.
        showLoading();

        params.clear();
        // Only the "sex" key is sent, with no user name.
        params.put("sex", sex);
        MscHttp.postMap(activity, "user_editSpaceField", params, new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                hideProgress();
                ToastUtil.showToast(activity, "修改成功");
                // The new code is returned in the result intent so the caller can read it.
                Intent intent = new Intent();
                intent.putExtra("sex", sex);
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

    private void showSelectedSex() {
        // When sex is "0", "1" or "2", exactly one view is selected; any other value, such as "5",
        // leaves all three unselected.
        radioSex0.setSelected(sex.equals("0"));
        radioSex1.setSelected(sex.equals("1"));
        radioSex2.setSelected(sex.equals("2"));
    }
}
