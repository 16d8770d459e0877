/*
 * Shows a page with a title banner and a text view that, on a quick double tap, replaces its text
 * with the value MSCRuntime.MD5Calc returns for the session identity and then stops responding to
 * taps.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.runtime.MSCRuntime;
import com.solvalor.sdk.UserSession;

public class AboutWeixinActivity extends BaseActivity {

    TextView weixinCodeView;
    /**
     * Time of the tap that started the current pair; it starts at zero, so the first tap always
     * starts a pair.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lay_about_weixin);

        initBanner();

        
        weixinCodeView = (TextView) findViewById(R.id.weixin_code);
        weixinCodeView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                revealCode();
            }
        });
    }

    
    
    // 两次点击间隔不超过500毫秒时显示校验码
    public void revealCode() {
        // A tap more than 500 ms after the recorded one only restarts the timing; a tap within 500
        // ms, for example at 1300 after 1000, reveals the value. The listener is then removed, so
        // the value stays and later taps do nothing.
        if(System.currentTimeMillis() - this.lastClickTime > 500) {
            this.lastClickTime = System.currentTimeMillis();
        } else {
            weixinCodeView.setText(MSCRuntime.MD5Calc(UserSession.getIdentity()));
            weixinCodeView.setOnClickListener(null);
            weixinCodeView.setClickable(false);
        }
    }



    protected boolean initTitleBar() {
        return true;
    }
    
    
    @Override
    public void goBack() {
        finish();
    }

    public void initBanner(){
        TextView titleTextView = (TextView)findViewById(R.id.base_banner_text_title);
        ImageView goBackImageView = (ImageView)findViewById(R.id.base_banner_back_left);
        titleTextView.setVisibility(View.VISIBLE);
        goBackImageView.setVisibility(View.VISIBLE);
        titleTextView.setText("味道坊微信");
        goBackImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
    }

    @Override
    public void onClick(View v) {

    }
    
    
    

}
