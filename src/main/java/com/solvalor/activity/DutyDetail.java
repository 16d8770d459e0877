/*
 * Shows one task, fetched by the "id" extra, with its title, note, date range, reward rows and
 * HTML body, and lets the user ignore it, cancel the ignore, or submit it as done. loadDetail
 * fetches the bean into dutyDetail and showDetail renders it. Each successful ignore or cancel,
 * each OK return from DutySubmit, each pending-review dismissal and each broadcast action calls
 * loadDetail again. Submitting requests storage permission, and a grant leads to exportBackup,
 * which writes a JSON manifest into a fresh folder, zips it and uploads it. The requesting flag is
 * shared by ignore, cancel-ignore and export, so only one of those requests is in flight at a
 * time.
 */
package com.solvalor.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ScrollView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.DutyDetailBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.MSCApp;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.FileUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * 任务详情
 */
public class DutyDetail extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener {

    /**
     * Holds this activity so the anonymous callbacks and listeners below can pass it as a context.
     */
    private BaseActivity activity;

    private ScrollView rootScrollView;
    /**
     * Null until the first successful detail load, and replaced by each later reload.
     */
    private DutyDetailBean dutyDetail;
    /**
     * Task id from the "id" intent extra; onCreate finishes the activity when it is empty, so
     * later code runs only with a non-empty id.
     */
    private String taskId;

    private TextView titleView;
    private TextView noteView;
    private TextView datelineView;

    private TextView creditView;
    private TextView luckdrawView;
    private TextView goldView;

    private View creditLayout;
    private View luckdrawLayout;
    private View goldLayout;

    private WebView webView;

    private TextView submitView;
    /**
     * Assigned only in initBanner, so that must have run before showDetail, which changes its text
     * and visibility by logstate.
     */
    private TextView bannerRightText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        taskId = getIntent().getStringExtra("id");
        // An empty or missing id ends the screen before the layout is set or the broadcast
        // listener is registered.
        if (StringUtils.isEmpty(taskId)) {
            finish();
            return;
        }

        activity = this;
        setContentView(R.layout.lay_duty_detail);
        initViews();
        loadDetail();

        // Registers under key 0 for central broadcasts; onAction reloads on any delivery, and
        // onDestroy unregisters.
        CenterBroadcastReceiver.getInstance().register(0, this);
    }

    /**
     * Looks up the views in lay_duty_detail and configures the WebView, so it must run after
     * setContentView.
     */
    private void initViews() {
        rootScrollView = (ScrollView) findViewById(R.id.lay_duty_detail_root_scrollview);

        titleView = (TextView) findViewById(R.id.lay_duty_detail_title);
        datelineView = (TextView) findViewById(R.id.lay_duty_detail_dateline);
        noteView = (TextView) findViewById(R.id.lay_duty_detail_message);

        creditView = (TextView) findViewById(R.id.lay_duty_detail_creditNum);
        luckdrawView = (TextView) findViewById(R.id.lay_duty_detail_cloverNum);
        goldView = (TextView) findViewById(R.id.lay_duty_detail_meiliNum);

        creditLayout = findViewById(R.id.lay_duty_detail_creditNum_lay);
        luckdrawLayout = findViewById(R.id.lay_duty_detail_cloverNum_lay);
        goldLayout = findViewById(R.id.lay_duty_detail_meiliNum_lay);

        webView = (WebView) findViewById(R.id.lay_duty_detail_web);
        submitView = (TextView) findViewById(R.id.lay_duty_detail_submit);

        // JavaScript is enabled for the task body, and "/MSC_Android_" plus the app version is
        // appended to the user agent, so loaded pages can read the app version.
        webView.getSettings().setJavaScriptEnabled(true);
        String agent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(agent + "/MSC_Android_" + UserSession.getAppVersion());
        // Every link is intercepted and the method returns true, so the WebView itself never
        // navigates away from the task body.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // App-scheme links go to WebActivity's handler, tel opens the dialer, mailto opens
                // a mail chooser, and any other URL opens in a new WebActivity.
                if (url.startsWith("beautifulfoods:")) {
                    WebActivity.handleAppScheme(activity, url);
                } else if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    // Strips the scheme so only the recipient part is put into EXTRA_EMAIL.
                    String email = url.replace("mailto:", "");
                    Intent data = new Intent(Intent.ACTION_SEND);
                    data.setType("message/rfc822");
                    data.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    startActivity(Intent.createChooser(data, "send"));
                } else {
                    Intent intent = new Intent(activity, WebActivity.class);
                    intent.putExtra("url", url);
                    startActivity(intent);
                }

                return true;
            }
        });
    }

    /**
     * Dates count as valid only when both start and end are non-empty and not the string "0";
     * otherwise showDetail leaves the date line untouched.
     */
    private boolean hasValidDates(DutyDetailBean info) {
        if (StringUtils.isEmpty(info.starttime) || info.starttime.equals("0")) return false;
        if (StringUtils.isEmpty(info.endtime) || info.endtime.equals("0")) return false;
        return true;
    }

    private void showDetail() {
        titleView.setText(dutyDetail.subject);
        noteView.setText(dutyDetail.note);

        // Both times are formatted with the year before 年; when the two year prefixes match, the
        // end date drops its year and 年, so the line shows the full start date, a dash, then only
        // the month and day of the end.
        if (hasValidDates(dutyDetail)) {
            datelineView.setVisibility(View.VISIBLE);
            String startDate = UiUtils.formatTime(dutyDetail.starttime, "yyyy年MM月dd日");
            String endDate = UiUtils.formatTime(dutyDetail.endtime, "yyyy年MM月dd日");
            String startYear = startDate.substring(0, startDate.indexOf("年"));
            String endYear = endDate.substring(0, endDate.indexOf("年"));
            if (startYear.equals(endYear)) {
                String startNewDate = startDate;
                String endNewDate = endDate.substring(endDate.indexOf("年") + 1);
                datelineView.setText("任务时间：" + startNewDate + " - " + endNewDate);
            } else {
                datelineView.setText("任务时间：" + startDate + " - " + endDate);
            }
        }

        // Each reward row is shown with its raw string only when toInt, with default 0, yields a
        // positive value; otherwise the whole row is hidden.
        if (StringUtils.toInt(dutyDetail.credit, 0) > 0) {
            creditLayout.setVisibility(View.VISIBLE);
            creditView.setText(dutyDetail.credit);
        } else {
            creditLayout.setVisibility(View.GONE);
        }

        if (StringUtils.toInt(dutyDetail.luckdraw, 0) > 0) {
            luckdrawLayout.setVisibility(View.VISIBLE);
            luckdrawView.setText(dutyDetail.luckdraw);
        } else {
            luckdrawLayout.setVisibility(View.GONE);
        }

        if (StringUtils.toInt(dutyDetail.gold, 0) > 0) {
            goldLayout.setVisibility(View.VISIBLE);
            goldView.setText(dutyDetail.gold);
        } else {
            goldLayout.setVisibility(View.GONE);
        }

        // The $kongge$ placeholder in the content becomes a space before the HTML is loaded, and
        // the static base URL resolves relative links and assets in it.
        webView.loadDataWithBaseURL("http://static.recipes.example/", dutyDetail.content.replace("$kongge$", " "), "text/html", "utf-8", null);

        // The label and background of the button come from the bean's own mapping of logstate.
        submitView.setText(dutyDetail.getLogStateName());
        submitView.setBackgroundResource(dutyDetail.getLogStateBackgroud());

        // logstate "1" labels the banner action as ignored, "2" and "5" hide it, and any other
        // value offers ignore; refreshRightButton makes it visible again only for a logged-in
        // user.
        if (dutyDetail.logstate.equals("1")) {
            bannerRightText.setText("已忽略");
            refreshRightButton();
        } else if (dutyDetail.logstate.equals("2")) {
            bannerRightText.setVisibility(View.GONE);
        } else if (dutyDetail.logstate.equals("5")) {
            bannerRightText.setVisibility(View.GONE);
        } else {
            bannerRightText.setText("忽略");
            refreshRightButton();
        }

    }

    /**
     * Shows the loading state, fetches the task by taskId and renders it; a null bean is routed
     * into onFailure, so both failure paths end at the error view, whose click calls loadDetail
     * again.
     */
    private void loadDetail() {
        showLoading(STATE_LOADING);
        ApiClient.getDutyDetail(activity, taskId, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                dutyDetail = (DutyDetailBean) data;

                if (dutyDetail == null) {
                    onFailure(-98);
                    return;
                }

                hideLoading();
                showDetail();
            }

            @Override
            public void onFailure(int errorCode) {
                showErrorView(1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadDetail();
                    }
                });
            }
        });
    }

    /**
     * Shared in-flight flag for ignoreTask, the cancel-ignore confirmation and exportBackup; each
     * sets it before its request and clears it in both callbacks, and a second tap meanwhile only
     * shows a wait toast.
     */
    private boolean requesting = false;

    private void ignoreTask() {
        if (requesting) {
            UiUtils.showToast(activity, "请稍后……");
            return;
        }

        requesting = true;
        // The JSON body is built by concatenation from username, taskid and the loaded task's
        // type, so dutyDetail must already be loaded.
        String param = "{\"username\":\"" + UserSession.getUsername() + "\",\"taskid\":\"" + taskId + "\",\"type\":\"" + dutyDetail.type + "\"}";
        ApiClient.ignoreDuty(activity, param, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                requesting = false;
                UiUtils.showToast(activity, "已忽略这个任务");
                // Reloading refreshes logstate, the submit button and the banner action after the
                // ignore.
                loadDetail();
            }

            @Override
            public void onFailure(int errorCode) {
                requesting = false;
                UiUtils.showToast(activity, "请求失败，请重试");
            }
        });
    }

    private void showCancelIgnoreDialog() {
        // The guard and the flag are checked only when the confirm button is pressed, not when the
        // dialog opens.
        DialogUtils.showConfirmDialog(activity, "是否取消忽略任务", "取消忽略", "取消", new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                if (requesting) {
                    UiUtils.showToast(activity, "请稍后……");
                    return;
                }

                requesting = true;
                ApiClient.cancelIgnoreDuty(activity, taskId, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        requesting = false;
                        loadDetail();
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        requesting = false;
                        UiUtils.showToast(activity, "请求失败，请重试");
                    }
                });
            }
        }, null);
    }

    /**
     * Per-export paths set by exportBackup, a random UUID folder and a random UUID zip inside it;
     * each export replaces both.
     */
    private String backupPath = null;
    private File zipFile = null;

    private void exportBackup() {
        if (requesting) {
            UiUtils.showToast(activity, "请稍后……");
            return;
        }

        // The flag is set first and cleared again on each early exit below.
        requesting = true;
        UiUtils.hideSoftInput(getWindow().getDecorView(), this);
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            UiUtils.showToast(this, "内存卡不存在!");
            requesting = false;
            return;
        }
        // Each export creates a new folder under backup/ named by a random UUID, so repeated
        // submissions never share files.
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/recipes/recipes/backup/";
        backupPath = folderPath + UUID.randomUUID().toString() + "/";
        File backupFolder = new File(backupPath);
        if (!backupFolder.exists()) {
            backupFolder.mkdirs();
        }

        zipFile = new File(backupPath + UUID.randomUUID().toString() + ".zip");

        // The manifest is the JSON of username, taskid, auditing, type and subject, and it is the
        // only file put into the zip that submitDuty uploads.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("username", UserSession.getUsername());
        params.put("taskid", taskId);
        params.put("auditing", dutyDetail.auditing);
        params.put("type", dutyDetail.type);
        params.put("subject", dutyDetail.subject);

        String manifest = JsonUtils.toJson(params);
        File manifestFile = new File(backupPath, "manifest");
        try {
            FileUtils.writeFile(manifestFile, manifest);
        } catch (IOException e) {
            e.printStackTrace();
            requesting = false;
            UiUtils.showToast(activity, "请求失败，请重试！");
            return;
        }

        ArrayList<String> paths = new ArrayList<String>();
        paths.add(manifestFile.getPath());
        FileUtils.zip(zipFile.getPath(), paths);

        // The loading state is shown only once the zip exists, and both callbacks hide it again.
        showLoading(STATE_LOADING);
        ApiClient.submitDuty(activity, zipFile, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                requesting = false;
                hideLoading();
                // The server reply is a string; "1" and "0" pick a dialog by the task's auditing
                // value, and any other reply goes to onFailure.
                String returnInfo = (String) data;
                // On "1", auditing "1" shows the completion dialog, while auditing "2" or "3"
                // opens DutySubmit when ismessage is non-empty and found in "1,2,3" (for example
                // "2"), else shows the pending-review dialog; other auditing values show nothing.
                if (returnInfo.equals("1")) {
                    if (dutyDetail.auditing.equals("1")) {
                        showResultDialog(1);
                    } else if (dutyDetail.auditing.equals("2")) {
                        if (!StringUtils.isEmpty(dutyDetail.ismessage) && "1,2,3".contains(dutyDetail.ismessage)) {
                            showResultDialog(4);
                        } else {
                            showResultDialog(3);
                        }

                    } else if (dutyDetail.auditing.equals("3")) {
                        if (!StringUtils.isEmpty(dutyDetail.ismessage) && "1,2,3".contains(dutyDetail.ismessage)) {
                            showResultDialog(4);
                        } else {
                            showResultDialog(3);
                        }

                    }
                } else if (returnInfo.equals("0")) {
                    // On "0", auditing "1" or "2" shows the not-found dialog, while "3" goes to
                    // onFailure with -97, which clears the flag, hides loading and shows the retry
                    // toast.
                    if (dutyDetail.auditing.equals("1")) {
                        showResultDialog(2);
                    } else if (dutyDetail.auditing.equals("2")) {
                        showResultDialog(2);
                    } else if (dutyDetail.auditing.equals("3")) {
                        onFailure(-97);
                    }
                } else {
                    onFailure(-98);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                requesting = false;
                hideLoading();
                UiUtils.showToast(activity, "请求失败，请重试！");
            }
        });
    }

    /**
     * Type 1 closes the screen with RESULT_OK once dismissed, type 2 is a plain alert, type 3
     * reloads the detail once dismissed, and type 4 opens DutySubmit with the bean, expecting a
     * result under request code 1001.
     */
    private void showResultDialog(int type) {

        if (type == 1) {
            DialogUtils.showAlertDialog(activity, "完成任务", "辛苦您啦！任务完成，奖励已加入福利社，快去看看吧。", "知道了", null, null, null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finishAll();
                }
            });
        } else if (type == 2) {
            DialogUtils.showAlertDialog(activity, "哎呀", "您确定做完任务了吗？\n我怎么没找到呢？", "知道了", null, null, null, null);
        } else if (type == 3) {
            DialogUtils.showAlertDialog(activity, "待审核", "辛苦您啦！您的任务会由小美审核，通过后奖励会加入福利社，请耐心等待通知", "知道了", null, null, null, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    loadDetail();
                }
            });
        } else if (type == 4) {
            Intent intent = new Intent(activity, DutySubmit.class);
            intent.putExtra("info", dutyDetail);
            startActivityForResult(intent, 1001);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result for request 1001 reloads; any other return leaves the screen as it is.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            loadDetail();
        }
    }

    /**
     * Sets up the banner with a visible back button, the fixed title and a right text action that
     * starts as ignore; both clickable views are routed to onClick.
     */
    protected boolean initBanner() {

        View backButton = findViewById(R.id.base_banner_back_left);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        TextView bannerText = (TextView) findViewById(R.id.base_banner_text_title);
        bannerText.setText("我的任务");
        bannerText.setVisibility(View.VISIBLE);

        bannerRightText = (TextView) findViewById(R.id.base_banner_text_right);
        bannerRightText.setTextSize(16);
        bannerRightText.setText("忽略");
        bannerRightText.setOnClickListener(this);

        refreshRightButton();

        return true;
    }

    /**
     * Only ever makes the action visible for a logged-in user and never hides it, so for a
     * logged-out user the view keeps whatever visibility it already had.
     */
    private void refreshRightButton() {
        if (UserSession.isLogin()) {
            bannerRightText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back goes through finishAll, like the banner back button, so the caller receives RESULT_OK
     * either way.
     */
    public void onBackRequested() {
        finishAll();
    }

    private void finishAll() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private void openWebPage(String url) {
        Intent intent = new Intent(new Intent(activity, WebActivity.class));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.base_banner_back_left:
                finishAll();
                break;

            case R.id.base_banner_text_right:
                if (dutyDetail == null) {
                    break;
                }
                // logstate "1" asks whether to cancel the ignore, a logstate found in "2,5" does
                // nothing, and any other state ignores the task at once without confirmation.
                if (dutyDetail.logstate.equals("1")) { //已忽略，显示取消忽略弹出框
                    showCancelIgnoreDialog();
                } else if ("2,5".contains(dutyDetail.logstate)) {

                } else { //任务未忽略，执行忽略操作
                    ignoreTask();
                }
                break;

            // Each reward row opens its help page in WebActivity.
            case R.id.lay_duty_detail_cloverNum_lay:
                openWebPage("http://static.recipes.example/v6/help/2_2.html");
                break;

            case R.id.lay_duty_detail_creditNum_lay:
                openWebPage("http://static.recipes.example/v6/help/1_2.html?");
                break;

            case R.id.lay_duty_detail_meiliNum_lay:
                openWebPage("http://static.recipes.example/v6/help/2_3.html");
                break;

            case R.id.lay_duty_detail_submit:
                // An analytics event is logged for either login state before the login check
                // below.
                if (UserSession.isLogin()) {
                    MSCApp.onEvent("我的任务_详情_我已完成_已登录", "我的任务_详情_我已完成_已登录");
                } else {
                    MSCApp.onEvent("我的任务_详情_我已完成_未登录", "我的任务_详情_我已完成_未登录");
                }

                // A logged-out user is sent to login instead of submitting.
                if (!UserSession.isLogin()) {
                    startActivity(new Intent(activity, LoginActivity.class));
                    return;
                }

                if (dutyDetail.logstate.equals("1")) {
                    showCancelIgnoreDialog();
                    return;
                }

                if (dutyDetail.logstate.equals("2")) {

                } else if (dutyDetail.logstate.equals("5")) {

                } else {
                    // When ismessage is found in "1,2,3", DutySubmit opens directly; otherwise
                    // read-storage permission is requested under 10001, and the grant callback
                    // starts exportBackup.
                    if (!StringUtils.isEmpty(dutyDetail.ismessage) && "1,2,3".contains(dutyDetail.ismessage)) {
                        showResultDialog(4);
                    } else {
                        MPermissions.requestPermissions(activity, 10001, Manifest.permission.READ_EXTERNAL_STORAGE);
                    }
                }

                break;

            default:
                break;
        }
    }
//-----------------------------------------------------------------------------------------------------------------动态权限处理


    @PermissionGrant(10001)
    public void onStorageGranted() {
        exportBackup();
    }

    @PermissionDenied(10001)
    public void onStorageDenied() {
        // On denial, a dialog built from the PermissionUtils texts offers to open the app's
        // settings page.
        DialogUtils.showTitleConfirmDialog(this, PermissionUtils.deniedDialogTexts[0], PermissionUtils.deniedDialogTexts[1], PermissionUtils.deniedDialogTexts[2], PermissionUtils.deniedDialogTexts[3], new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                PermissionUtils.openAppSettings(activity);
            }
        }, null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to MPermissions, which calls the annotated grant or denied
        // method for the matching request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onAction(int key, Intent intent) {
        // Any broadcast delivered to this listener triggers a reload, whatever its key or intent.
        loadDetail();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the listener added in onCreate before the superclass teardown.
        CenterBroadcastReceiver.getInstance().unregister((CenterBroadcastReceiver.ReceiveListener) this);
        super.onDestroy();
    }

}
