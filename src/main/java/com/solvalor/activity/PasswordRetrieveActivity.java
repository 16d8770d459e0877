/*
 * Lets a user enter a registered email address and request a password-reset mail for it. onCreate
 * sets the layout, then adjusts the input row, sets up the banner and wires the views. The commit
 * button and the Enter key both lead to submitEmail, which checks the text and hands it to
 * requestPassword. That call shows a loading dialog, calls ApiClient.retrievePassword, and turns
 * the server's string result code into a dialog or a toast.
 */
package com.solvalor.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;

/**
 * 密码找回页面
 */
public class PasswordRetrieveActivity extends BaseActivity {
	/** 邮箱输入框 */
	private EditText emailInput;
	/** 清除输入框 */
	private ImageView clearButton;
	/** 提交按钮 */
	private TextView commitButton;
	/** 输入框输入内容 */
	private CharSequence currentText;
	/**
	 * Holds the "emil" extra from the launching intent. When it is non-empty and still equals the
	 * input, submitEmail sends it without the format check.
	 */
	private String savedEmail;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_update_emil);
		// These steps must run after setContentView, since they look up views in that layout.
		adjustLayout();
		initBanner();
		initViews();
	}
	/**
	 * 调整布局
	 */
	public void adjustLayout() {
		
		LinearLayout editTextLayout = (LinearLayout) findViewById(R.id.update_emil_lay);
		
		findViewById(R.id.update_emil_image).setVisibility(View.VISIBLE);
		// The cast assumes the input row's parent is a RelativeLayout. Zero side margins plus 10dp
		// horizontal padding on white let the row span the full width.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)editTextLayout.getLayoutParams();
		layoutParams.leftMargin = 0;
		layoutParams.rightMargin = 0;
		editTextLayout.setLayoutParams(layoutParams);
		
		int padding = UiUtils.dpToPx(this,10.0F);
		editTextLayout.setBackgroundColor(Color.WHITE);
		editTextLayout.setPadding(padding, 0, padding, 0);
		
	}
	/**
	 * 初始化视图
	 */
	public void initViews() {
		
		emailInput = (EditText)findViewById(R.id.update_emil_input);
		emailInput.setHint("注册时使用的邮箱");
		
		clearButton = (ImageView)findViewById(R.id.update_emil_input_clear);
		clearButton.setOnClickListener(this);
		
		commitButton = (TextView)findViewById(R.id.update_emil_commit);
		commitButton.setVisibility(View.VISIBLE);
		commitButton.setOnClickListener(this);
		
		savedEmail = getIntent().getStringExtra("emil");
		if(!StringUtils.isEmpty(savedEmail)) {
			// The text is set before the TextWatcher is attached, so the clear button's visibility
			// has to be set here directly.
			clearButton.setVisibility(View.VISIBLE);
			emailInput.setText(savedEmail);
		}
		
		//EditText监听器
		emailInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Keeps the latest text so afterTextChanged can hide the clear button once the
				// field is empty.
				currentText = s;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
				if(currentText.length() < 1)
					clearButton.setVisibility(View.GONE);
				else
					clearButton.setVisibility(View.VISIBLE);
				
			}
		});
		
		//回车键监听
		emailInput.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Reacting only to ACTION_UP sends one request per Enter press rather than one for
				// the down event and another for the up event. Returning false leaves the key to
				// the EditText as well.
				if(event.getAction() == KeyEvent.ACTION_UP) {
					if(keyCode == KeyEvent.KEYCODE_ENTER) {
						submitEmail();
					}
				}
				
				return false;
			}
		});
		
	}
	/**
	 * 提交邮箱
	 */
	public void submitEmail() {
		
		String emil = emailInput.getText().toString();
		
		// If the address still equals the one passed in, the request is sent for it directly.
		if(!StringUtils.isEmpty(savedEmail) && savedEmail.equals(emil)) {
			requestPassword(emil);
		} else if(StringUtils.isEmpty(emil)) {
			UiUtils.showToast(this,"请输入你的邮箱");
		} else 	if(!emil.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
			UiUtils.showToast(this,"请输入正确的邮箱地址");
		} else {
			requestPassword(emil);
		}
		
	}
	/**
	 * 请求密码
	 */
	public void requestPassword(String emil) {
		
		// Every outcome hides this dialog, including null data, which is routed through onFailure.
		showLoadingDialog(STATE_LOADING);
		
		ApiClient.retrievePassword(this, emil, new ResultCallback() {
			
			@Override
			public void onSuccess(Object data) {
				
				hideLoadingDialog();
				
				if(data == null) {
					// Null data counts as a failure with code -999, and onFailure shows only the
					// generic toast.
					onFailure(-999);
				} else {
					String result = (String)data;
					// The payload is cast to String. "1" means the mail was sent, "0" an
					// unregistered address, "-1" too many requests in a short time and "-2" the
					// daily limit reached; any other string shows the generic failure toast.
					if(result.equals("1")) {
						
						DialogUtils.showDialog(PasswordRetrieveActivity.this,"找回密码邮件已发送至您的邮箱\n请尽快查收","确定",null,new DialogUtils.DialogClickListener() {
							
							@Override
							public void onClick() {
								// The screen closes only after the user confirms the sent-mail
								// dialog.
								finish();
							}
							
						},null);
						
					} else if(result.equals("0")) {
						
						UiUtils.showToast(PasswordRetrieveActivity.this,"此邮箱未被注册，请重新输入");
						
					} else if(result.equals("-1")) {
						
						UiUtils.showToast(PasswordRetrieveActivity.this,"发送过于频繁，请一分钟后再试！");
						
					} else if(result.equals("-2")) {
						
						UiUtils.showToast(PasswordRetrieveActivity.this,"超过每天发送次数，请明天再试！");
						
					} else {
						UiUtils.showToast(PasswordRetrieveActivity.this,"发送失败，请稍后再试！");
					}
				}
				
			}
			
			@Override
			public void onFailure(int errorCode) {
				
				hideLoadingDialog();
				
				UiUtils.showToast(PasswordRetrieveActivity.this,"发送失败，请稍后再试！");
			}
		});
	}
	/**
	 * 初始化头部
	 */
	public void initBanner() {
		
		TextView titleText = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backButton = (ImageView) findViewById(R.id.base_banner_back_left); // 返回按钮
		
		backButton.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("密码找回");

		backButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			finish();
			break;
		case R.id.update_emil_commit:
			submitEmail();
			break;
		case R.id.update_emil_input_clear:
			// Emptying the text fires the TextWatcher, which then hides the clear button.
			emailInput.setText("");
			break;
		}
		
	}
	@Override
	public void handleBack() {
		finish();
	}
	@Override
	protected boolean hasBanner() {
		// Reports a banner for this screen, matching the views set up in initBanner.
		return true;
	}
	
}
