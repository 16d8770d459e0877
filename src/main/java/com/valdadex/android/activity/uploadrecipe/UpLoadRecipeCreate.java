/*
 * Collects a new recipe's name and creates the recipe on the server. onCreate swaps the banner's
 * back arrow for a "取消" text button and keeps the "eventinfo" extra. submitRecipe cleans and
 * checks the name, posts it with the username, and on a non-empty reply opens UpLoadRecipeMain
 * with that reply and eventInfo, then closes. The cancel text and the system back button both go
 * through confirmDiscard, which asks for confirmation only when something has been typed.
 */
package com.valdadex.android.activity.uploadrecipe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.valdadex.android.base.MscBaseActivity;
import com.valdadex.android.core.ApiCallback;
import com.valdadex.android.core.ApiClient;
import com.valdadex.android.core.UserSession;
import com.valdadex.android.util.DensityUtil;
import com.valdadex.android.util.DialogUtil;
import com.valdadex.android.util.StringUtil;
import com.valdadex.android.util.ToastUtil;

import java.util.HashMap;

public class UpLoadRecipeCreate extends MscBaseActivity {

    private String eventInfo;
    private EditText subjectInput;

    public static boolean start(MscBaseActivity context, String eventInfo) {
        // Opens RecipeUploadActivity's editor with null and does not launch this screen. Both the
        // passed eventInfo and this class's "eventinfo" extra go unused on this path.
        return RecipeUploadActivity.openEditor((Activity) context, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_upload_recipe_create);
        setBannerTitle("发布菜谱");
        findViewById(R.id.base_banner_back).setVisibility(View.GONE);
        TextView backText = (TextView) findViewById(R.id.base_banner_lefttext);
        backText.setText("取消");
        backText.setTextSize(16);
        backText.setVisibility(View.VISIBLE);
        // This activity is the listener, so the tap reaches onClick's base_banner_lefttext case
        // and confirmDiscard.
        backText.setOnClickListener(this);

        eventInfo = getIntent().getStringExtra("eventinfo");
        subjectInput = (EditText) findViewById(R.id.lay_upload_recipe_create_input);
    }

    private HashMap<String, Object> params = new HashMap<>();

    private void submitRecipe() {
        // Trims the name and replaces each ASCII apostrophe with ‘. For example, " Mom's pie "
        // becomes "Mom‘s pie".
        String sendSubject = subjectInput.getText().toString().trim().replace("'", "‘");
        if (StringUtil.isEmpty(sendSubject)) {
            ToastUtil.show(this, "请填写菜谱名字");
            return;
        }
        // The params map is a field reused per call, so it is cleared before refilling.
        params.clear();
        params.put("subject", sendSubject);
        params.put("username", UserSession.getUserName());

        showLoading();
        ApiClient.request(activity, "uploadrecipe_uploadRecipeBySubject", params, new ApiCallback() {
            @Override
            public void onSuccess(String result) {
                hideProgress();
                // An empty reply goes to onError with code 99, which hides the progress again and
                // shows the retry toast.
                if (StringUtil.isEmpty(result)) {
                    onError("请求失败，请重试！", 99);
                    return;
                }

                ToastUtil.show(activity, "创建成功！");
                // The reply string is passed straight to the upload screen along with eventInfo,
                // and then this screen closes.
                UpLoadRecipeMain.openRecipeUpload(activity, result, eventInfo);
                finish();
            }


            @Override
            public void onError(String message, int errorCode) {
                hideProgress();
                ToastUtil.show(activity, message);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_upload_recipe_create_submit:
                submitRecipe();
                break;
            case R.id.base_banner_lefttext:
                confirmDiscard();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        confirmDiscard();
    }

    private void confirmDiscard() {
        // The check uses the untrimmed text, so whitespace-only input still triggers the
        // confirmation dialog.
        if (StringUtil.isEmpty(subjectInput.getText().toString())) {
            finish();
            return;
        }
        // The soft keyboard is hidden before the dialog opens. Only the "确定" button finishes; no
        // handler is given for "取消".
        DensityUtil.hideSoftInput(getWindow().getDecorView(), this);
        DialogUtil.showDialog(this, "", "确定不上传菜谱了？",
                "确定", "取消", new DialogUtil.DialogClickListener() {

                    @Override
                    public void onClick() {
                        finish();
                    }
                }, null, null);
    }

}
