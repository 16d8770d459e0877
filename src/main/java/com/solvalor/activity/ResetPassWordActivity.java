/*
 * Runs the password-reset screen: the user requests an SMS verification code, then submits the
 * code with a new password. A click on the get-code view runs requestVerifyCode, which checks the
 * phone number and a 120-second cooldown kept in SharedPreferences, then either calls the API or
 * resumes the countdown. A daemon Timer posts a message each second to countdownHandler, which
 * decrements the shared countdown field on the handler's thread and re-enables the button at zero.
 * submitNewPassword validates input, blocks duplicate submits with the requesting flag, and on
 * success logs out and shows the success panel, after which back navigation opens LoginActivity.
 */
package com.solvalor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.ApiClient;
import com.solvalor.core.MSCApp;
import com.solvalor.core.RequestCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPassWordActivity extends BaseActivity
{
	private BaseActivity thisActivity;
	private MSCApp app;
	private ImageView backButton;
	private TextView getCodeButton;
	private EditText phoneEdit;
	private Timer timer = null;
	private boolean requesting = false;
	private boolean resetDone = false;
	private boolean fromLogin = false;
	private String phoneNumber;
	private long countdown;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_reset_password);
		thisActivity = this;
		app = (MSCApp) getApplicationContext();
		// When the extra is false, initViews fills the phone from the session and locks the field,
		// so phoneNumber is set before any code request.
		fromLogin = getIntent().getBooleanExtra("is_login", false);
		initTitleBar();
		initViews();
	}
	private void initViews()
	{
		getCodeButton = ((TextView) findViewById(R.id.lay_resetpassword_get_code));
		getCodeButton.setOnClickListener(this);
		phoneEdit = ((EditText) findViewById(R.id.lay_resetpassword_phonenumber_edit));
		if(!fromLogin)
		{
			phoneNumber = (String) UserSession.get("mobile");
			phoneEdit.setText(phoneNumber);
			phoneEdit.setEnabled(false);
		}
	}
	/**
	 * Each message lowers countdown by one. Starting at 120, tick 119 shows "(1秒)" and tick 120
	 * reaches 0, which restores the listener and colour and stops the timer.
	 */
	Handler countdownHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(--countdown < 1)
			{
				getCodeButton.setText("重新获取");
				getCodeButton.setOnClickListener(thisActivity);
				getCodeButton.setBackgroundColor(0xFFFF6767);
				timer.cancel();
				timer = null;
			} else
			{
				getCodeButton.setText("("+countdown+"秒) 重新获取");
			}
		}
	};
	private void startCountdown()
	{
		// Cancelling any earlier timer keeps a second timer from also decrementing countdown,
		// which would make it run twice as fast.
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		// The first tick fires after one second, matching the label already showing the full
		// count.
		timer = new Timer(true);
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				countdownHandler.sendEmptyMessage(1);
			}
		}, 1000, 1000);
	}
	private void requestVerifyCode()
	{
		try
		{
			if(fromLogin)
			{
				// An empty field passes this check, but Long.parseLong("") then throws
				// NumberFormatException, which the catch below reports as a format error.
				if(phoneEdit.getText() == null)
				{
					UiUtils.showToast(this, "请输入手机号");
					return;
				}
				String phone = phoneEdit.getText().toString().trim();
				long phoneCheck = Long.parseLong(phone);
				// Only numeric values from 13000000000 to 19999999999 are accepted, which limits
				// input to 11 digits starting with 13 through 19.
				if(phoneCheck <= 19999999999l && phoneCheck >= 13000000000l)
				{
					phoneNumber = phone;
				} else
				{
					UiUtils.showToast(this, "手机号码格式错误");
					return;
				}
			}
			// getRemainingSeconds returns exactly 120 when a new code may be sent; any smaller
			// value is the cooldown left from an earlier send to the same number.
			if(getRemainingSeconds(thisActivity, phoneNumber) == 120)
			{
				showLoadingDialog(STATE_LOADING);
				RequestCallback callback = new RequestCallback()
				{
					@Override
					public void onSuccess(Object responseBodyString)
					{
						if(responseBodyString == null)
						{
							onFailure(-99);
							return;
						}
						// A null or empty map goes to onFailure(-99) like a missing body, so the
						// loading dialog is still dismissed.
						HashMap<String, String> map = JsonUtils.parseToMap((String) responseBodyString);
						if(map != null && !map.isEmpty())
						{
							dismissLoadingDialog();
							if(map.get("error").equals("1"))
							{
								UiUtils.showToast(thisActivity, "已发送！");
								countdown = 120;
								// Persisting the send time lets a reopened activity resume the
								// cooldown instead of sending again.
								saveSendTime(thisActivity, phoneNumber);
								getCodeButton.setOnClickListener(null);
								getCodeButton.setBackgroundColor(0xFFBBBBBB);
								getCodeButton.setText("("+countdown+"秒) 重新获取");
								startCountdown();
							} else
							{
								UiUtils.showToast(thisActivity, map.get("msg"));
							}
						} else
						{
							onFailure(-99);
							return;
						}
					}
					@Override
					public void onFailure(int statusCode)
					{
						dismissLoadingDialog();
						UiUtils.showToast(thisActivity, "网络请求失败");
					}
				};
				if(fromLogin)
				{
					ApiClient.sendResetPasswordCode(thisActivity, phoneNumber, callback);
				} else
				{
					ApiClient.sendSmsCode(this, phoneNumber, "3", "1", callback);
				}
			} else
			{
				UiUtils.showToast(thisActivity, "已发送！");
				// Resumes the earlier cooldown; for example, a send 30.5 s ago gives 120 - 30 = 90
				// seconds.
				countdown = getRemainingSeconds(thisActivity, phoneNumber);
				getCodeButton.setOnClickListener(null);
				getCodeButton.setBackgroundColor(0xFFBBBBBB);
				getCodeButton.setText("("+countdown+"秒) 重新获取");
				startCountdown();
			}
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
			UiUtils.showToast(this, "手机号码格式错误");
		} catch(Exception e)
		{
			e.printStackTrace();
			UiUtils.showToast(this, "手机号码格式错误");
		}
	}
	private void submitNewPassword()
	{
		String validateCode = ((EditText) findViewById(R.id.lay_resetpassword_code_edit)).getText().toString().trim();
		// Codes shorter than six characters are rejected before any request.
		if(StringUtils.isEmpty(validateCode) || validateCode.length() < 6)
		{
			UiUtils.showToast(this, "验证码错误");
			return;
		}
		String password = ((EditText) findViewById(R.id.lay_resetpassword_password_edit)).getText().toString();
		if(StringUtils.isEmpty(password))
		{
			UiUtils.showToast(this, "请输入密码!");
			return;
		}
		if(password.length() < 6)
		{
			UiUtils.showToast(this, "密码不能小于6位!");
			return;
		}
		// matches() must cover the whole string, so the patterns allow any characters around a
		// letter and a digit.
		if(!( password.matches(".*[a-zA-Z].*[0-9].*")|| password.matches(".*[0-9].*[a-zA-Z].*")))
		{
			UiUtils.showToast(this, "密码中必须包含数字和字母!");
			return;
		}
		if(fromLogin)
		{
			phoneNumber = phoneEdit.getText().toString().trim();
		}
		String nickname = UserSession.getUserName();
		// Compared with the nickname, or with the phone number when the session has no nickname.
		if(password.equals(StringUtils.isEmpty(nickname) ? phoneNumber : nickname))
		{
			UiUtils.showToast(this, "密码不能和昵称相同!");
			return;
		}
		String passwordConfirm = ((EditText) findViewById(R.id.lay_resetpassword_password_edit_too)).getText().toString();
		if(StringUtils.isEmpty(passwordConfirm))
		{
			UiUtils.showToast(this, "两次输入的密码不一致!");
		} else if(password.equals(passwordConfirm))
		{
			// Stops a second tap from sending another reset while one is in flight; both callbacks
			// release the flag.
			if(!acquireSubmitLock())
			{
				return;
			}
			showLoadingDialog(STATE_LOADING);
			ApiClient.resetPassword(this, phoneNumber, validateCode, password, new RequestCallback()
			{
				@Override
				public void onSuccess(Object responseBodyString)
				{
					releaseSubmitLock();
					dismissLoadingDialog();
					// 登出,重置密码结束
					resetDone = true;
					backButton.setVisibility(View.GONE);
					UiUtils.hideKeyboard(getWindow().getDecorView(), thisActivity);
					app.logout();
					findViewById(R.id.lay_resetpassword_successed_lay).setVisibility(View.VISIBLE);
				}
				@Override
				public void onFailure(int statusCode)
				{
					releaseSubmitLock();
					dismissLoadingDialog();
					// The API's -1 and -2 codes get specific messages; any other status shows a
					// generic failure.
					if(statusCode == -1)
					{
						UiUtils.showToast(thisActivity, "验证码错误！");
						return;
					}
					if(statusCode == -2)
					{
						UiUtils.showToast(thisActivity, "密码过于简单！");
						return;
					}
					UiUtils.showToast(thisActivity, "请求失败");
				}
			});
		} else
		{
			UiUtils.showToast(this, "两次输入的密码不一致!");
		}
	}
	/**
	 * Clicks and callbacks reach this flag through the activity's handlers, so a plain boolean
	 * serves as the guard.
	 */
	private boolean acquireSubmitLock()
	{
		if(requesting)
		{
			return false;
		}
		requesting = true;
		return true;
	}
	private void releaseSubmitLock()
	{
		requesting = false;
	}
	/**
	 * Only one phone/time pair is stored, so a send to another number replaces the cooldown of the
	 * previous one.
	 */
	private void saveSendTime(Context context, String phoneNumber)
	{
		SharedPreferences.Editor edit = context.getSharedPreferences("reset_password_HistroyTimer", Context.MODE_PRIVATE).edit();
		edit.putLong("timer", System.currentTimeMillis());
		edit.putString("phoneNumber", phoneNumber);
		edit.apply();
	}
	private long getRemainingSeconds(Context context, String phoneNumber)
	{
		try
		{
			SharedPreferences sp = context.getSharedPreferences("reset_password_HistroyTimer", Context.MODE_PRIVATE);
			// With no saved time the key defaults to 0, so tt is the whole epoch time and the next
			// check returns 120.
			long tt = System.currentTimeMillis() - sp.getLong("timer", 0);
			String strPhone = sp.getString("phoneNumber", null);
			// The 119000 ms threshold treats a send more than 119 s old as expired; at 119.5 s
			// this returns 120 instead of 1.
			if(tt > 119000)
			{
				// 时间大于 119s 说明能够发送验证码
				return 120;
			} else
			{
				// 如果手机号改变了,则可以发送验证码
				if(StringUtils.isEmpty(strPhone) || !strPhone.equals(phoneNumber))
				{
					return 120;
				}
				// Integer division truncates, so tt = 45900 gives 45 and 75 seconds remain.
				return 120 - tt / 1000;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return 120;
	}
	@Override
	protected boolean hasBackButton()
	{
		return true;
	}
	public void initTitleBar()
	{
		TextView title = (TextView) findViewById(R.id.base_banner_text_title);
		backButton = (ImageView) findViewById(R.id.base_banner_back_left);
		backButton.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("重置密码");
		backButton.setOnClickListener(this);
	}
	@Override
	public void onClick(View view)
	{
		switch(view.getId())
		{
		case R.id.lay_resetpassword_request:
			submitNewPassword();
			break;
		case R.id.base_banner_back_left:
		case R.id.lay_resetpassword_back:
			// Opened from the login flow, leaving this screen returns to LoginActivity instead of
			// the previous screen.
			if(fromLogin)
			{
				startActivity(new Intent(thisActivity, LoginActivity.class));
			}
			finish();
			break;
		case R.id.lay_resetpassword_get_code:
			requestVerifyCode();
			break;
		}
	}
	@Override
	protected void onDestroy()
	{
		if(timer != null)
		{
			timer.cancel();
			timer = null;
		}
		// Removing queued messages stops handleMessage from touching views after the activity is
		// destroyed.
		countdownHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	public void onNavigateBack()
	{
		// Once the reset has logged the user out, leaving goes to LoginActivity.
		if(resetDone)
		{
			startActivity(new Intent(thisActivity, LoginActivity.class));
		}
		finish();
	}
}
