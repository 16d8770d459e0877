/*
 * Shows the activity details layout with a banner holding a title, a back button and a share icon
 * that Picasso loads from a bundled drawable and ShoppingListDetailsActivity.setIconSize resizes.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.squareup.picasso.Picasso;

/**
 * 活动界面
 */
public class ActivityDetailsActivity extends BaseActivity{

    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activitydetail);
    }


    
    protected boolean initTitleBar() {
        TextView titleTextView = (TextView)findViewById(R.id.base_banner_text_title);
        View goBackImageView = (View)findViewById(R.id.base_banner_back_left);
        ImageView shareImageView = (ImageView)findViewById(R.id.base_banner_image_right);
        // The share icon is a bundled drawable loaded into the right-hand banner image.
        Picasso.with(this).load(R.drawable.usercenter_share_image_new_white).into(shareImageView);
        ShoppingListDetailsActivity.setIconSize(this, shareImageView, 25, 10);
        shareImageView.setVisibility(View.VISIBLE);
        goBackImageView.setVisibility(View.VISIBLE);
        titleTextView.setVisibility(View.VISIBLE);
        titleTextView.setText("活动");
        // Both banner buttons send their taps to this activity's onClick.
        goBackImageView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        return true;
    }

    @Override
    public void goBack() {
        
    }



    @Override
    public void onClick(View v) {
    }

}
