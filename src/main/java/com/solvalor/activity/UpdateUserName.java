/*
 * Lets the signed-in user choose a new nickname. The name is first checked locally (3 to 15
 * characters, no leading digit), then checked by the server, confirmed in a dialog, and finally
 * submitted. Both requests reply with a short string: "1" means accepted, and "-1" to "-4" each
 * map to a specific toast. After a successful change the session is cleared, the new name is
 * stored and passed to the login screen, and a background cache wipe starts when external storage
 * may be written. The screen then closes.
 */
package com.solvalor.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.CacheCleaner;
import com.solvalor.core.CommentApi;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.image.ImageLoader;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;

/**
 * 用户修改昵称
 */
public class UpdateUserName extends BaseActivity {
    /**
     * Holds this activity so the anonymous callbacks and dialog listeners below can use it as
     * their Context and click listener.
     */
    private BaseActivity activity;

    private EditText usernameInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.lay_update_username);
    }

    protected boolean initView() {
        TextView title = (TextView) findViewById(R.id.base_banner_text_title);
        ImageView backButton = (ImageView) findViewById(R.id.base_banner_back_left);
        backButton.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(activity);
        title.setText("修改昵称");

        usernameInput = (EditText) findViewById(R.id.lay_update_username_input);
        usernameInput.setText(UserSession.getUserName());

        // The cursor is moved to the end of the prefilled name only when that name is at most 15
        // characters long; a longer stored name keeps the default selection.
        if (UserSession.getUserName().length() <= 15)
            usernameInput.setSelection(UserSession.getUserName().length());

        return true;
    }

    private void submitUserName() {
        // Both a null Editable and an empty string show the same prompt, so no request is sent
        // without a name.
        if (usernameInput.getText() == null) {
            UiUtils.showToast(activity, "请填写昵称");
            return;
        }
        final String name = usernameInput.getText().toString();
        if (StringUtils.isEmpty(name)) {
            UiUtils.showToast(activity, "请填写昵称");
            return;
        }

        // Example: "ab" (2) and a 16-character name fail here; "abc" passes. This branch only
        // shows a toast, and everything after it lives in the else block.
        if (name.length() < 3 || name.length() > 15) {
            UiUtils.showToast(activity, "昵称长度需在3～15个字符之间");
        } else {
            // A name such as "9chef" is rejected locally before any server request is made.
            if (Character.isDigit(name.charAt(0))) {
                UiUtils.showToast(activity, "昵称不能以数字开头");
                return;
            }

            CommentApi.checkUserName(activity, name, new ResultCallback() {
                @Override
                public void onSuccess(Object obj) {
                    String re = (String) obj;
                    // An empty reply is routed to onFailure(-98), so it shows the same "request
                    // failed" toast as a network error. A reply other than "1" or "-1" to "-4"
                    // shows nothing.
                    if (StringUtils.isEmpty(re))
                        onFailure(-98);
                    else if (re.equals("1"))
                        DialogUtils.showConfirm(activity, "将昵称修改为\"" + name + "\"？", "确定", "取消", new DialogUtils.DialogClickListener() {
                            @Override
                            public void onClick() {
                                // The change is submitted only when the user taps the confirm
                                // button; cancelling leaves the screen open with the typed name.
                                updateUserName(name);
                            }
                        }, null);
                    else if (re.equals("-1"))
                        UiUtils.showToast(activity, "昵称长度需在3～15个字符之间");
                    else if (re.equals("-2"))
                        UiUtils.showToast(activity, "昵称不能以数字开头");
                    else if (re.equals("-3"))
                        UiUtils.showToast(activity, "昵称中包含非法字符");
                    else if (re.equals("-4"))
                        UiUtils.showToast(activity, "昵称已被注册");
                }

                @Override
                public void onFailure(int status) {
                    UiUtils.showToast(activity, "请求失败");
                }
            });
        }
    }

    private void updateUserName(final String name) {
        // The reply codes match those of the check request, because the server validates the name
        // again when it applies the change.
        CommentApi.changeUserName(activity, name, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                String re = (String) obj;
                if (StringUtils.isEmpty(re))
                    onFailure(-98);
                else if (re.equals("1")) {
                    // The stored user is cleared first and the new name is recorded afterwards.
                    // The login screen then receives the name as the "new_name" extra.
                    MSCApp.app.clearUser();
                    MSCApp.app.setUserName(name);
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("new_name", name);
                    startActivity(intent);
                    // From API 23 on, the storage write permission is checked at runtime, and the
                    // cache wipe is skipped if it has not been granted. Earlier versions grant it
                    // at install time, so the wipe runs directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            clearCache();
                        }
                    } else {
                        clearCache();
                    }
                    // The activity closes right after launching login, whether or not the cache
                    // wipe started; the wipe keeps running on its own thread.
                    finish();
                } else if (re.equals("-1"))
                    UiUtils.showToast(activity, "昵称长度需在3～15个字符之间");
                else if (re.equals("-2"))
                    UiUtils.showToast(activity, "昵称不能以数字开头");
                else if (re.equals("-3"))
                    UiUtils.showToast(activity, "昵称中包含非法字符");
                else if (re.equals("-4"))
                    UiUtils.showToast(activity, "昵称已被注册");
            }

            @Override
            public void onFailure(int status) {
                UiUtils.showToast(activity, "请求失败");
            }
        });
    }

    private void clearCache() {
        // The disk work runs on a plain background-priority thread, so it does not block the UI or
        // delay finish(). The image cache, the app cache and the upload directory on external
        // storage are cleared before the cache state is reset.
        new Thread() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                ImageLoader.clearDiskCache(getApplicationContext(), 0L);
                CacheCleaner.clearCache(MSCApp.app, 0L);
                MSCApp.deleteFiles(Environment.getExternalStorageDirectory().getAbsolutePath() + "/valdadex/valdadex/upload/", 0L);
                MSCApp.resetCache();
            }
        }.start();
    }

    @Override
    public void onBack() {
        finish();
    }

    /**
     * This activity is registered as the back button's click listener in initView. Both handled
     * IDs are dispatched from here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_back_left:
                finish();
                break;
            case R.id.lay_update_username_request:
                submitUserName();
                break;
        }
    }
}
