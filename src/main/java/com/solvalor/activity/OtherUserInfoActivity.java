/*
 * Shows another user's profile. onCreate sets up the back-arrow banner, reads the "uid" extra and,
 * if one is present, requests that user's data. The callback stores the result in userInfo, and
 * fillUserInfo copies it into the layout, then starts the avatar load and the follow-status check.
 * fillUserInfo reads userInfo, so it runs only after a non-null result.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.utils.GlideHelper;

public class OtherUserInfoActivity extends BaseActivity {

	private TextView addFocusText;
	private UserInfoData userInfo;
	private String userId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_other_userinfo);
		initBanner();
		// Without a "uid" extra no request is made, and the page keeps its layout defaults.
		userId=this.getIntent().getStringExtra("uid");
		if(userId!=null){
			requestUserInfo();
		}
	}
	
	public void requestUserInfo(){
		ApiClient.getUserInfo(this, userId, new ResultCallback() {
			
			@Override
			public void onResult(Object obj) {
				userInfo=(UserInfoData) obj;
				// An exception thrown while filling the views is printed and swallowed, so a
				// partly filled profile stays on screen instead of crashing the page.
				if(userInfo!=null)try {
					fillUserInfo();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onError(int msgId) {
				
			}
		});
	}
	
	public void fillUserInfo(){
		addFocusText= (TextView) findViewById(R.id.other_userinfo_addFocus_tv);
		TextView sexText=(TextView) findViewById(R.id.other_userinfo_sex);
		TextView birthText=(TextView) findViewById(R.id.other_userinfo_birth);
		TextView joinTimeText=(TextView) findViewById(R.id.other_userinfo_jointime);
		TextView liveText=(TextView) findViewById(R.id.other_userinfo_live);
		TextView signText=(TextView) findViewById(R.id.other_userinfo_Signature);
		ImageView icon=(ImageView) findViewById(R.id.other_userinfo_icon);
		// The avatar is a square three fifths of the screen width. On a 1080-pixel-wide screen
		// that is 648 by 648, and the image load below asks for the same size.
		icon.getLayoutParams().height=3*screenWidth/5;
		icon.getLayoutParams().width=3*screenWidth/5;
		icon.requestLayout();
		
		// Sex code "1" shows male and "2" female; an empty or any other value shows the private
		// label.
		if(StringUtils.isEmpty(userInfo.sex)){
			sexText.setText("保密");
		}else{if(userInfo.sex.equals("1")){
			sexText.setText("男");
		}else if(userInfo.sex.equals("2")){
			sexText.setText("女");
		}else{
			sexText.setText("保密");
		}}
		signText.setText(StringUtils.isEmpty(userInfo.plug_sign)?"未填写":userInfo.plug_sign);
		// Province and city are tested as one joined string, so the placeholder appears only when
		// both are empty; otherwise they are shown separated by a tab.
		liveText.setText(StringUtils.isEmpty(userInfo.resideprovince+userInfo.residecity)?"未填写":
			userInfo.resideprovince+"\t"+userInfo.residecity);
		birthText.setText(StringUtils.isEmpty(userInfo.birthprovince+userInfo.birthcity)?"未填写":
			userInfo.birthprovince+"\t"+userInfo.birthcity);
		joinTimeText.setText(userInfo.datelines+"");
		GlideHelper.loadImage(OtherUserInfoActivity.this, userInfo.star_avatar, icon, R.drawable.usericon_default_big,
				screenWidth*3/5, screenWidth*3/5, GlideHelper.CropType.centerCrop, 0.1F);
		PaiDetailsActivity.checkFollowStatus(this, UserSession.getUid(), userInfo.uid, addFocusText);		
	}
	

	public void initBanner() {
		TextView bannerTitle = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backImage = (ImageView) findViewById(R.id.base_banner_back_left);
		backImage.setVisibility(View.VISIBLE);
		bannerTitle.setVisibility(View.VISIBLE);
		bannerTitle.setText("TA的个人资料");
		// Back clicks reach onClick, which finishes the activity.
		backImage.setOnClickListener(this);
	}

	@Override
	public void closePage() {
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_banner_back_left) {
			finish();
		}
	}

	@Override
	protected boolean hasTitleBar() {
		return true;
	}
}
