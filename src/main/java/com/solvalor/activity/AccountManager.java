/*
 * Shows the account settings screen together with the user's verification status from the server.
 * onCreate reads the cached user info from UserSession and requests the status; the reply sets the
 * status text and, only for the status that allows an application, makes the status row clickable.
 * Returning from any screen started for a result triggers a new status request. onClick routes the
 * ids it handles to address, phone binding, third-party binding, password reset and verification
 * screens.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

public class AccountManager extends BaseActivity implements CenterBroadcastReceiver.ReceiveListener {
    private BaseActivity activity;
    /**
     * Cached copy taken in onCreate; the password-reset branch reads its mobile field to choose
     * the screen.
     */
    private UserInfoData userInfo;
    private TextView statusView;
    private View applyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_accountmanager);
        activity = this;
        statusView = (TextView) findViewById(R.id.myusercenter_vip_value);
        applyLayout = findViewById(R.id.myusercenter_vip_lay);
        userInfo = (UserInfoData) UserSession.getUserInfo();
        refreshAuthStatus();
    }
    
    /**
     * The status is a string code: -2 offers an application and registers the row's click handler,
     * -1 and 1 show pending and verified text with the compound drawables removed and a 10 dp
     * right padding, and null or any other code clears the text. A failed request leaves the view
     * unchanged.
     */
    private void refreshAuthStatus(){
        ApiClient.getAuthStatus(this, new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                String status = (String)object;
                if(status==null){
                    statusView.setText("");
                } else if(status.equals("-2")){
                    statusView.setText("申请");
                    applyLayout.setOnClickListener(activity);
                } else if(status.equals("-1")){
                    statusView.setText("审核中");
                    statusView.setPadding(0, 0, UiUtils.dip2px(activity, 10), 0);
                    statusView.setCompoundDrawables(null, null, null, null);
                } else if(status.equals("1")){
                    statusView.setText("已认证");
                    statusView.setPadding(0, 0, UiUtils.dip2px(activity, 10), 0);
                    statusView.setCompoundDrawables(null, null, null, null);
                } else {
                    statusView.setText("");
                }
            }
            
            @Override
            public void onFailure(int errorCode) {
                
            }
        });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned result refreshes the status, whatever the request or result code.
        refreshAuthStatus();
    }

    protected boolean initTitleBar() {
        //标题栏
        TextView titleTextView = (TextView)findViewById(R.id.base_banner_text_title);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("账号管理");
        
        View goBackView = findViewById(R.id.base_banner_back_left);
        goBackView.setVisibility(View.VISIBLE);
        goBackView.setOnClickListener(this);
        
        return true;
    }

    @Override
    public void goBack() {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.base_banner_back_left:
            finish();
            break;
        case R.id.myusercenter_address_lay:
            Intent addressIntent = new Intent(activity, EventUserInfoInput.class);
            addressIntent.putExtra("from", "UserInformationActivity");
            startActivity(addressIntent);
            break;
        case R.id.myusercenter_bind_phone_lay:
            Intent bindPhoneIntent = new Intent(activity, ThirdBindActivity.class);
            bindPhoneIntent.putExtra("is_bind_phone", true);
            startActivity(bindPhoneIntent);
            break;
        case R.id.myusercenter_bind_third_lay:
            startActivity(new Intent(activity, ThirdBindActivity.class));
            break;
        case R.id.myusercenter_reset_pass_lay:
            Intent resetIntent = new Intent();
            // The choice depends only on whether the cached user info holds a non-empty mobile
            // number.
            if(StringUtils.isNotEmpty(userInfo.mobile)){
                resetIntent.setClass(activity, ResetPassWordActivity.class);
            } else {
                // 未绑定手机时先绑定手机再重置密码
                resetIntent.setClass(activity, ThirdBindActivity.class);
                resetIntent.putExtra("is_reset_password", true);
                resetIntent.putExtra("is_bind_phone", true);
            }
            startActivity(resetIntent);
            break;
        case R.id.myusercenter_vip_lay:
            // Started for a result so that onActivityResult refreshes the status afterwards.
            startActivityForResult(new Intent(activity, LuckyGrowupAuthentication.class), 1011);
            break;
        default:
            break;
        }
    }

    /**
     * Any action delivered through the receiver interface closes this screen; what and intent are
     * not used.
     */
    @Override
    public void onAction(int what, Intent intent) {
        finish();
    }

}
