/*
 * Builds an about screen of clickable rows: initBanner sets the title and a back button that
 * finishes the activity, initViews looks up the rows and registers the activity as their click
 * listener, and onClick maps each row id to a destination. Three rows open WebActivity through
 * openWebPage with a title and an address, one starts AboutWeixinActivity, and the welcome row
 * starts StartHelpActivity with is_aboutus set to true.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;

/**
 * 认识我们
 *
 */
public class AboutusActivity extends BaseActivity {
    
    RelativeLayout rootWebLayout;
    RelativeLayout mobileWebLayout;
    RelativeLayout weixinLayout;
    RelativeLayout cooperationLayout;
    RelativeLayout welcomeLayout;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_frg_aboutus);
        
        initBanner();
        initViews();
    }

    
    protected boolean initTitleBar() {
        return true;
    }
    
    @Override
    public void goBack() {
        finish();
    }
    
    public void initBanner() {
        TextView titleTextView = (TextView)findViewById(R.id.base_banner_text_title);
        ImageView goBackImageView = (ImageView)findViewById(R.id.base_banner_back_left);
        titleTextView.setVisibility(View.VISIBLE);
        goBackImageView.setVisibility(View.VISIBLE);
        titleTextView.setText("认识我们");
        goBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    
    public void initViews(){
        rootWebLayout = (RelativeLayout)findViewById(R.id.lay_frg_aboutus_root_web);
        mobileWebLayout = (RelativeLayout)findViewById(R.id.lay_frg_aboutus_mobile_web);
        weixinLayout = (RelativeLayout)findViewById(R.id.lay_frg_aboutus_weixin);
        cooperationLayout = (RelativeLayout)findViewById(R.id.lay_frg_aboutus_hezuo);
        welcomeLayout = (RelativeLayout)findViewById(R.id.lay_frg_aboutus_welcome);
        // The welcome row is hidden but still gets the listener, so its case in onClick only runs
        // if the row is made visible again.
        welcomeLayout.setVisibility(View.GONE);
        
        // The activity itself is the listener for every row; onClick below dispatches on the view
        // id.
        rootWebLayout.setOnClickListener(this);
        mobileWebLayout.setOnClickListener(this);
        weixinLayout.setOnClickListener(this);
        cooperationLayout.setOnClickListener(this);
        welcomeLayout.setOnClickListener(this);
        
    }
    
    
    
    /**
     * Passes the page title and address as extras named title and url.
     */
    public void openWebPage( String title , String url ){
        Intent intent = new Intent(this,WebActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
    
    
    @Override
    public void onClick(View v) {
        // Ids not listed here fall through without any action.
        switch (v.getId()) {
        case R.id.lay_frg_aboutus_root_web:
            openWebPage("网站首页", "http://www.foodsite.example");
            break;
        case R.id.lay_frg_aboutus_mobile_web:
            openWebPage("移动版首页", "http://m.foodsite.example");
            break;
        case R.id.lay_frg_aboutus_weixin:
            Intent intent = new Intent(this, AboutWeixinActivity.class);
            startActivity(intent);
            break;
        case R.id.lay_frg_aboutus_hezuo:
            openWebPage("商务合作", "http://static.foodsite.example/app/webhtml/contact.html");
            break;

        case R.id.lay_frg_aboutus_welcome:
            Intent intent2 = new Intent(this, StartHelpActivity.class);
            intent2.putExtra("is_aboutus", true);
            startActivity(intent2);
            break;
        }

    }

}
