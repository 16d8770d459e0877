/*
 * Runs a trial application form that needs the cid and ctid extras and closes at once without
 * them. It asks for storage and then camera permission through MPermissions, whose results come
 * back to the annotated grant and denied methods. Only after both are granted does it build the
 * views and fetch the saved application through ApiClient. That response fills in the default
 * address and any earlier apply log: reason text, hint and picture. The user can edit the reason,
 * pick one image or change the address in another screen, which reloads only the address, and the
 * banner's submit button posts everything; every way back goes through a confirm dialog.
 */
package com.solvalor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.PermissionUtils;
import com.squareup.picasso.Picasso;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class LuckyTestSubmitActivity extends BaseActivity {
    /**
     * Required intent extras cid and ctid; both are sent with the info request, the submitted JSON
     * and the upload call.
     */
    private String	categoryId;
    private String	categoryTypeId;
    private EditText    msgInput;
    private TextView    msgCountView;
    private ImageView imageView;
    private TextView    usernameView;
    private TextView    addressView;
    private UserInfoBean userInfo;
    /**
     * Raw isedit extra, possibly null, passed through unchanged as the isedit field of the
     * submission.
     */
    private String isEdit;
    private TextView picTipView;
    /**
     * Starts at 0 and drops to -1 on the first denial, after which both denied handlers return at
     * once, so at most one settings dialog appears.
     */
    private int deniedCount = 0;
    /**
     * Counts granted permission callbacks; the views and data are set up only when it reaches 2.
     */
    private int grantedCount = 0;
    private BaseActivity activity;
    /**
     * Set just before reloading after the address editor returns, so loadApplyInfo refreshes only
     * the address; both success and failure clear it again.
     */
    private boolean addressChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getIntent().getStringExtra("cid");
        categoryTypeId = getIntent().getStringExtra("ctid");
        isEdit = getIntent().getStringExtra("isedit");
        // Every request below needs both ids, so if either is missing the activity finishes before
        // setting a layout.
        if(categoryId == null || categoryTypeId == null){
            finish();
            return;
        }

        setContentView(R.layout.lay_lucky_test_submit);
        // Kept as a field so the anonymous callbacks can pass this activity to dialogs, toasts and
        // API calls.
        activity = this;
        // 请求存储和相机权限
        // Two separate requests, the camera once storage is granted. Each grant adds to
        // grantedCount, so views and data load only after both permissions are granted.
        MPermissions.requestPermissions(activity, 1001, "android.permission.READ_EXTERNAL_STORAGE");

    }
    @PermissionGrant(1001)
    public void requestSdcardSuccess()
    {
        // Counts the storage grant, then requests the camera permission whether or not the count
        // has reached 2.
        grantedCount++;
        if (grantedCount == 2) {
            initViews();
            loadApplyInfo();
        }
        MPermissions.requestPermissions(activity, 1002, "android.permission.CAMERA");
    }
    
    @PermissionGrant(1002)
    public void requestCameraSuccess()
    {
        grantedCount++;
        if (grantedCount == 2) {
            initViews();
            loadApplyInfo();
        }
    }

    @PermissionDenied(1001)
    public void requestSdcardFailed() {
        // Only the first denial is handled: deniedCount goes from 0 to -1 here and every later
        // denial of either permission returns.
        if(deniedCount < 0) {
            return;
        }
        deniedCount--;
        // The first button opens the app settings, while the second button and any dismissal
        // finish the activity; all four texts come from PermissionUtils.permissionTips.
        DialogUtils.showChoiceDialog(this, PermissionUtils.permissionTips[0],
            PermissionUtils.permissionTips[1], PermissionUtils.permissionTips[2], PermissionUtils.permissionTips[3],
            new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                PermissionUtils.openAppSettings(activity);
            }
        }, new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }
    
    @PermissionDenied(1002)
    public void requestCameraFailed() {
        // Shares the counter with the storage handler, so a camera denial after a storage denial
        // shows no second dialog.
        if(deniedCount < 0) {
            return;
        }
        deniedCount--;
        DialogUtils.showChoiceDialog(this, PermissionUtils.permissionTips[0],
            PermissionUtils.permissionTips[1], PermissionUtils.permissionTips[2], PermissionUtils.permissionTips[3],
            new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                PermissionUtils.openAppSettings(activity);
            }
        }, new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                finish();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permission, grantResults);
        // Forwards the system result to MPermissions, which routes it through the permission proxy
        // to the grant or denied method for that request code.
        MPermissions.onRequestPermissionsResult(this, requestCode, permission, grantResults);
    }

    private void initViews() {
        // Keeps the content layout's bottom margin equal to the part of the root view hidden below
        // the visible window frame.
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                decorView.getWindowVisibleDisplayFrame(r);
                // For example, with a 1920px root and the visible frame ending at 1200px, dHeight
                // is 720 and the content gets a 720px bottom margin; when the frame reaches 1920
                // again the margin returns to 0.
                int dHeight = decorView.getRootView().getHeight() - r.bottom;
                // The cast requires the content layout to sit inside a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getContentLayout()
                    .getLayoutParams();
                // Only a changed margin lays out again; the next layout pass calls this listener again.
                if (layoutParams.bottomMargin != dHeight) {
                	layoutParams.setMargins(0, 0, 0, dHeight);
                	getContentLayout().requestLayout();
                }
            }
        });

        usernameView = (TextView) findViewById(R.id.lay_lucky_test_submit_username);
        addressView = (TextView) findViewById(R.id.lay_lucky_test_submit_addres);
        picTipView = (TextView) findViewById(R.id.lay_lucky_test_submit_pic_tip);
        msgInput = (EditText)findViewById(R.id.lay_lucky_test_submit_inputmsg);
        msgCountView = (TextView) findViewById(R.id.lay_lucky_test_submit_msgcount);
        imageView = (ImageView) findViewById(R.id.lay_lucky_test_submit_img);
        View imgFrame = findViewById(R.id.lay_lucky_test_submit_img_frame);
        // Cell side for a row of three, floored by integer division: if 42dp is 126px on a
        // 1080px-wide screen, (1080 - 126) / 3 = 318px. The image and its frame both get this
        // square size.
        int aeph = (screenWidth - UiUtils.dip2px(this, 42.0F)) / 3;
        imageView.getLayoutParams().height = aeph;
        imageView.getLayoutParams().width = aeph;
        imageView.requestLayout();
        imgFrame.getLayoutParams().height = aeph;
        imgFrame.getLayoutParams().width = aeph;
        imgFrame.requestLayout();

        msgInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length out of 500, e.g. 37 characters display as 37/500.
                msgCountView.setText(s.length() + "/500");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Holds at most one path, because onActivityResult keeps only the first selected image; it is
     * also handed to the image selector as the current selection.
     */
    private ArrayList<String> selectedImagePaths = new ArrayList<String>();
    /**
     * Request code given to the image selector and matched in onActivityResult.
     */
    private final int selectImageRequestCode = 4001;

    private void submitApply(){
        // Trims the reason and replaces each ASCII apostrophe with ‘. An empty result stops here
        // with a toast and sends no request.
        String msg = msgInput.getText().toString().trim().replace("'", "‘");
        if(StringUtils.isEmpty(msg)){
            UiUtils.showToast(activity, "请填写申请理由");
            return;
        }
        HashMap<String,String> map = new HashMap<String, String>();
        map.put("cid",categoryId);
        map.put("ctid", categoryTypeId);
        // User fields are sent only after loadApplyInfo has stored a profile; otherwise the JSON
        // carries just the ids, the reason and isedit.
        if(this.userInfo != null){
            map.put("realname", userInfo.realname);
            map.put("province", userInfo.province);
            map.put("city", userInfo.city);
            map.put("district", userInfo.district);
            map.put("address", userInfo.address);
            map.put("tel", userInfo.tel);
        }
        map.put("ps", msg);
        map.put("isedit", isEdit);
        String content = JsonUtils.build(map);
        showProgress(STATE_LOADING);
        // The first selected image is sent as a file; with no selection the file argument is null.
        File file = null;
        if(!selectedImagePaths.isEmpty()){
            file = new File(selectedImagePaths.get(0));
        }
        ApiClient.submitTryApply(activity, content, categoryId, file, new ResultCallback() {
            @Override
            public void onSuccess(Object resp) {
                // The response is read as a String. A value of 1 means accepted, and -1 shows an
                // alert and keeps the form open. Null or any other value goes to onFailure(-98),
                // which clears the progress and shows the failure toast.
                String result = (String) resp;
                if(result == null){
                    onFailure(-98);
                    return;
                }
                if (result.equals("1")){
                    dismissProgress();
                    UiUtils.showToast(activity, " 提交成功");
                    // Reports RESULT_OK to the starting activity before closing.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                else if(result.equals("-1")){
                    dismissProgress();
                    UiUtils.showAlert(activity, "提示", "等级不足");
                }
                else{
                    onFailure(-98);
                }
            }

            @Override
            public void onFailure(int error) {
                dismissProgress();
                UiUtils.showToast(activity, "请求失败");
            }
        });
    }

    private void showUserInfo(){
        // With no profile only the name line gets the placeholder; the address view keeps whatever
        // text it had.
        if (userInfo == null) {
            usernameView.setText("未填写");
            return;
        }
        userInfo.fix();
        if(StringUtils.isEmpty(userInfo.realname) && StringUtils.isEmpty(userInfo.tel)){
            usernameView.setText("未填写");
        }else{
            usernameView.setText(userInfo.realname + "/" + userInfo.tel);
        }
        String provinceStr = userInfo.province;
        String cityStr = userInfo.city;
        String districtStr = "";
        // District is left out when it is empty or the literal text null, while province and city
        // are used as they are. Example: province A, city B, district null and address X give AB
        // X.
        if(!(StringUtils.isEmpty(userInfo.district) || userInfo.district.equals("null"))){
            districtStr = userInfo.district;
        }
        addressView.setText(provinceStr + cityStr + districtStr + " " + userInfo.address);
    }

    private void loadApplyInfo() {
        showProgress(STATE_LOADING);
        ApiClient.getTryApplyInfo(activity, categoryId, categoryTypeId, new ResultCallback() {
            @Override
            public void onSuccess(Object obj) {
                HashMap<String,Object> map = (HashMap<String, Object>) obj;
                // A null or empty map goes through onFailure(-99), which also clears the progress
                // and addressChanged.
                if(map == null || map.isEmpty()){
                    onFailure(-99);
                    return;
                }
                dismissProgress();
                //show UserInfoBean
                userInfo = (UserInfoBean) map.get("spaceuser_getDefaultAddress");
                showUserInfo();
                // After the address editor only the address is refreshed; returning here keeps the
                // reason text and picture the user already has.
                if(addressChanged) {
                    addressChanged = false;
                    return;
                }
                HashMap<String,String> applyLogMap = (HashMap<String, String>) map.get("commodity_getApplyLog");
                if(applyLogMap != null && !applyLogMap.isEmpty()){
                    //show applylog
                    if(!StringUtils.isEmpty(applyLogMap.get("ps"))) {
                        msgInput.setText(applyLogMap.get("ps"));
                        msgInput.setSelection(applyLogMap.get("ps").length());
                    }else if(!StringUtils.isEmpty(applyLogMap.get("descr"))) {
                        msgInput.setHint(applyLogMap.get("descr"));
                    }
                    // The picture area appears only when isuploadpic is exactly 1; the saved
                    // picture URL and its tip are applied only when present.
                    if(!StringUtils.isEmpty(applyLogMap.get("isuploadpic"))
                            && applyLogMap.get("isuploadpic").equals("1")) {
                        //show pic
                        findViewById(R.id.lay_lucky_test_submit_img_lay)
                            .setVisibility(View.VISIBLE);
                        if(!StringUtils.isEmpty(applyLogMap.get("pic"))){
                            Picasso.with(activity).load(applyLogMap.get("pic")).into(imageView);
                        }
                        if(!StringUtils.isEmpty(applyLogMap.get("uppicdescr"))) {
                            picTipView.setText(applyLogMap.get("uppicdescr"));
                        }
                    }
                }
            }

            @Override
            public void onFailure(int error) {
                dismissProgress();
                addressChanged = false;
                UiUtils.showToast(activity, "加载失败");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 1030 is the code onClick uses for the address editor; setting the flag first makes the
        // reload update only the address.
        if(requestCode == 1030){
            addressChanged = true;
            loadApplyInfo();
        }
        else if (requestCode == selectImageRequestCode) {
            if (data == null) {
                return;
            }
            try {
                ArrayList<String> tmpImgs = data.getStringArrayListExtra("select_result");
                // The old selection and preview are cleared first, so a result with no paths
                // leaves nothing selected.
                selectedImagePaths.clear();
                imageView.setImageBitmap(null);
                if(tmpImgs != null && !tmpImgs.isEmpty()){
                    // Only the first path is kept, and Glide shows it center-cropped to a 100dp
                    // square.
                    selectedImagePaths.add(tmpImgs.get(0));
                    int w = UiUtils.dip2px(activity, 100.0F);
                    Glide.with(activity).load(selectedImagePaths.get(0))
                            .override(w, w).centerCrop().into(imageView);
                }
            } catch (Exception e) {
                // Any exception is printed and swallowed; by then the earlier selection may
                // already be cleared.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected boolean onInitBanner() {
        // Shows the back arrow and the 提交 text button, both routing clicks to onClick below.
        View l_bnt = (View) findViewById(R.id.base_banner_back_left);
        l_bnt.setVisibility(View.VISIBLE);
        l_bnt.setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.base_banner_text_title);
        textTitle.setVisibility(View.VISIBLE);
        textTitle.setText("申请试用");
        TextView rightButton = (TextView) findViewById(R.id.base_banner_text_right);
        rightButton.setTextSize(16);
        rightButton.setText("提交");
        rightButton.setTextColor(Color.WHITE);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(this);
        return true;
    }

    /**
     * Confirming finishes the activity; no listener is passed for the cancel button.
     */
    private void confirmLeave(){
        DialogUtils.showConfirmDialog(this, "确定不再提交申请？", "确定", "取消",
            new DialogUtils.DialogClickListener() {
            @Override
            public void onClick() {
                LuckyTestSubmitActivity.this.finish();
            }
        }, null);
    }

    @Override
    public void onBackPressed(){
        confirmLeave();
    }
    
    @Override
    public void onSwipeBack(){
        confirmLeave();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_banner_back_left:
                confirmLeave();
                break;
            case R.id.base_banner_text_right:
                submitApply();
                break;
            case R.id.lay_lucky_test_submit_address_lay: {
                // Opens the address editor for a result; an OK result reloads the address in
                // onActivityResult.
                Intent intent = new Intent(activity, EventUserInfoInput.class);
                intent.putExtra("from", "UserInformationActivity");
                startActivityForResult(intent, 1030);
                break;
            }
            case R.id.lay_lucky_test_submit_img:
                // Passes the current selection to the image selector; its result comes back under
                // selectImageRequestCode.
                com.valdadex.android.imageselector.utils.ImageSelectorStarter.start(activity, selectImageRequestCode, true, 1, selectedImagePaths);
                break;
                default:break;
        }
    }
}
