/*
 * Lets the user preview one of three font sizes and saves the choice through TextViewHelper.
 * onCreate loads the saved mode into fontSizeMode, and applyFontSize resizes the sample texts and
 * shows the matching marker. The left, center and right areas set modes 3, 2 and 1, and OK stores
 * the mode and closes the screen.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.MSCApp;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.TextViewHelper;

public class FontChooseActivity extends BaseActivity{

	private View thumb01;
	private View thumb02;
	private View thumb03;
	private TextView titleText;
	private TextView titleText2;
	private TextView messageText;
	private TextView tipText;
	// 1: large, 2: normal, 3: small
	private int fontSizeMode = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_fontchoose);
		
		fontSizeMode = TextViewHelper.getFontSize();
		
		thumb01 = findViewById(R.id.lay_fontchoose_thumb01);
		thumb02 = findViewById(R.id.lay_fontchoose_thumb02);
		thumb03 = findViewById(R.id.lay_fontchoose_thumb03);
		titleText = (TextView) findViewById(R.id.lay_fontchoose_title);
		titleText2 = (TextView) findViewById(R.id.lay_fontchoose_title02);
		tipText = (TextView) findViewById(R.id.lay_fontchoose_tip);
		messageText = (TextView) findViewById(R.id.lay_fontchoose_message);
		
		applyFontSize();
	}
	
	/**
	 * Each known mode shows exactly one of the three thumbs and sets the sample sizes in sp; mode
	 * 2, for example, gives titles 18, message 14 and tip 12. Any other value leaves the views as
	 * laid out.
	 */
	private void applyFontSize() {
		
		switch(fontSizeMode) {
		
		case 3:
			thumb01.setVisibility(View.VISIBLE);
			thumb02.setVisibility(View.GONE);
			thumb03.setVisibility(View.GONE);
			titleText.setTextSize(16);
			titleText2.setTextSize(16);
			messageText.setTextSize(12);
			tipText.setTextSize(10);
			break;
		case 1:
			titleText.setTextSize(20);
			titleText2.setTextSize(20);
			messageText.setTextSize(14);
			tipText.setTextSize(12);
			thumb01.setVisibility(View.GONE);
			thumb02.setVisibility(View.GONE);
			thumb03.setVisibility(View.VISIBLE);
			break;
		case 2:
			thumb01.setVisibility(View.GONE);
			thumb02.setVisibility(View.VISIBLE);
			thumb03.setVisibility(View.GONE);
			titleText.setTextSize(18);
			titleText2.setTextSize(18);
			messageText.setTextSize(14);
			tipText.setTextSize(12);
			break;
		}
	}

	protected boolean initTitleBar() {
		
		View backsView = findViewById(R.id.base_banner_back_left);
		backsView.setVisibility(View.VISIBLE);
		backsView.setOnClickListener(this);
		
		TextView titleText = (TextView) findViewById(R.id.base_banner_text_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("字体大小");
		
		return true;
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
	
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.lay_fontchoose_ok:
			
			// The event is recorded on every OK tap, before the unchanged check.
			MSCApp.trackEvent("设置_字体大小_确定");
			
			// When the mode equals the stored one, nothing is saved and the activity stays open.
			if(fontSizeMode == TextViewHelper.getFontSize()) {
				return;
			}
			TextViewHelper.saveFontSize(this, fontSizeMode);
			UiUtils.showToast(this, "已保存");
			finish();
			
			break;
		case R.id.lay_fontchoose_view_left:
			// Tapping the option that is already chosen skips the redraw.
			if(fontSizeMode == 3) {
				break;
			}
			fontSizeMode = 3;
			applyFontSize();
			break;
		case R.id.lay_fontchoose_view_center:
			if(fontSizeMode == 2) {
				break;
			}
			fontSizeMode = 2;
			applyFontSize();
			break;
		case R.id.lay_fontchoose_view_right:
			if(fontSizeMode == 1) {
				break;
			}
			fontSizeMode = 1;
			applyFontSize();
			break;
		}
	}

	@Override
	public void onTitleBack() {
		finish();
	}

	
}
