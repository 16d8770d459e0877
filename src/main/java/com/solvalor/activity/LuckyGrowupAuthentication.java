/*
 * Certification-application form that is pre-filled from the user's default address and submitted
 * with fixed ids. onCreate runs initViews, then loadUserInfo, which fills the name and phone when
 * the server returns valid values. The banner's right button reaches submitApplication through
 * onClick. That method validates the fields, builds the "ps" text and calls ApiClient.submitTrial.
 * The banner back button, system back and onBackAction all go through confirmExit, so leaving
 * always asks first. A layout listener keeps the bottom layout above the soft keyboard.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoBean;
import com.solvalor.core.ApiClient;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LuckyGrowupAuthentication extends BaseActivity {
	private BaseActivity activity;// 当前Activity的上下文
	private EditText nameInput;
	private EditText phoneInput;
	private EditText thirdInput;
	private EditText goodAtInput;
	private EditText reasonInput;
	private TextView thirdCount;
	private TextView goodAtCount;
	private TextView reasonCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_lucky_growup_authentication);
		activity = this;

		initViews();
		loadUserInfo();
	}

	// 如果有收货地址默认显示收货地址
	public void loadUserInfo() {
		// Loading is hidden on every path, including an empty result, a parse error and a failure.
		// On those paths the form stays blank for manual entry.
		showLoading(STATE_LOADING);
		ApiClient.getDefaultAddress(this, UserSession.getUid(), new ResultCallback() {

			@Override
			public void onSuccess(Object result) {

				hideLoading();
				UserInfoBean bean = null;
				if (result == null) {
					return;
				}
				try {
					// The response is a JSON object whose "spaceuser_getDefaultAddress" member
					// holds the address. That member is mapped to UserInfoBean, and fix() runs
					// before any field is read.
					JSONObject jsonObj = new JSONObject(result.toString());
					String spaceuser = jsonObj
							.getString("spaceuser_getDefaultAddress");
					bean = (UserInfoBean) JsonUtils.fromJson(spaceuser,
							UserInfoBean.class);
					if (bean == null) {
						hideLoading();
						return;
					}
					bean.fix();
				} catch (JSONException e) {
					e.printStackTrace();
					hideLoading();
					return;
				}

				// Only a non-empty name and a phone that passes isPhone overwrite the inputs, so
				// bad server data never reaches the form.
				if (!StringUtils.isEmpty(bean.realname)) {
					nameInput.setText(bean.realname);
				}
				if (StringUtils.isPhone(bean.tel)) {
					phoneInput.setText(bean.tel);
				}
			}

			@Override
			public void onFailure(int errorCode) {
				hideLoading();
			}
		});
	}

	private void initViews() {
		nameInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_name);
		nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning true consumes the hardware Enter key in the name field, so the key
				// press does nothing further. Other editor actions return false and keep their
				// default handling.
				if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
					return true;
				}
				return false;
			}
		});

		phoneInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_phone);
		thirdInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_third);
		goodAtInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_goodat);
		reasonInput = (EditText) findViewById(R.id.lay_lucky_growup_authentication_reason);

		thirdCount = (TextView) findViewById(R.id.lay_lucky_growup_authentication_third_count);
		goodAtCount = (TextView) findViewById(R.id.lay_lucky_growup_authentication_goodat_count);
		reasonCount = (TextView) findViewById(R.id.lay_lucky_growup_authentication_reason_count);
		thirdInput.addTextChangedListener(new CountTextWatcher(thirdCount));
		goodAtInput.addTextChangedListener(new CountTextWatcher(goodAtCount));
		reasonInput.addTextChangedListener(new CountTextWatcher(reasonCount));

		// On every layout pass, this listener measures how much of the root view lies below the
		// visible window frame. For example, a root height of 1920 and a visible bottom of 1200
		// give a bottom margin of 720. When the keyboard closes, the gap shrinks and the margin
		// follows.
		final View decorView = getWindow().getDecorView();
		decorView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect rect = new Rect();
						decorView.getWindowVisibleDisplayFrame(rect);

						int rootInvisibleHeight = decorView.getRootView()
								.getHeight() - rect.bottom;
						// The cast requires the bottom layout's parent to be a RelativeLayout.
						// Otherwise it throws ClassCastException.
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getBottomLayout()
								.getLayoutParams();
						// Only a changed margin lays out again; the next layout pass calls this listener again.
						if (lp.bottomMargin != rootInvisibleHeight) {
							lp.setMargins(0, 0, 0, rootInvisibleHeight);
							getBottomLayout().requestLayout();
						}
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected boolean isSwipeBackEnabled() {
		// Besides enabling swipe-back, this sets the banner title, shows the back and right
		// buttons, and sends their clicks to onClick.
		TextView mTitle = (TextView) findViewById(R.id.base_banner_text_title);
		ImageView backimg = (ImageView) findViewById(R.id.base_banner_back_left);
		TextView ok = (TextView) findViewById(R.id.base_banner_text_right);
		ok.setVisibility(View.VISIBLE);
		backimg.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mTitle.setText("申请认证");
		ok.setOnClickListener(this);
		backimg.setOnClickListener(this);
		return true;
	}

	@Override
	public void onBackAction() {
		confirmExit();
	}

	private void confirmExit() {
		// The keyboard is hidden before the dialog opens so that it does not cover the dialog.
		UiUtils.hideSoftInput(getWindow().getDecorView(), this);
		// Only the confirm button finishes the activity. The cancel action is null, so cancelling
		// leaves the form as it is.
		DialogUtils.showConfirm(this, "确定不提交申请认证了？", "确定", "取消",
				new DialogUtils.DialogClickListener() {
					@Override
					public void onClick() {
						LuckyGrowupAuthentication.this.finish();
					}
				}, null);
	}

	/**
	 * System back uses the same confirmation, so typed input is not lost by accident.
	 */
	@Override
	public void onBackPressed() {
		confirmExit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_banner_back_left:
			confirmExit();
			break;
		case R.id.base_banner_text_right:
			submitApplication();
			break;
		}
	}

	/**
	 * Shows the current length against 500 for one input. It counts untrimmed characters and does
	 * not itself stop typing past 500.
	 */
	private class CountTextWatcher implements TextWatcher {
		private TextView countView;

		public CountTextWatcher(TextView countView) {
			this.countView = countView;
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// For example, 12 characters display as "12/500".
			countView.setText(s.length() + "/" + "500");
		}
	}

	/**
	 * Checks run in order: name, phone, then specialty. The first failure shows a toast and stops,
	 * so no request is sent. The social link and the reason are optional.
	 */
	private void submitApplication() {
		String name = nameInput.getText().toString().trim();
		// The name is checked after trimming. For example, "  Li  " becomes 2 characters and
		// passes, while a 7-character name fails.
		if (StringUtils.isEmpty(name) || name.length() < 2 || name.length() > 6) {
			UiUtils.showToast(activity, "请正确填写姓名");
			return;
		}
		String phone = phoneInput.getText().toString().trim();
		if (!StringUtils.isPhone(phone)) {
			UiUtils.showToast(activity, "请正确填写手机号码");
			return;
		}
		// Each filled section adds a label, the text and a trailing <br/>, in the order link,
		// specialty, reason. Skipped optional sections add nothing.
		String ps = "";
		String third = thirdInput.getText().toString().trim();
		if (!StringUtils.isEmpty(third)) {
			third = "社交网络主页链接:<br/>" + third + "<br/>";
			ps += third;
		}
		String goodAt = goodAtInput.getText().toString().trim();
		if (!StringUtils.isEmpty(goodAt)) {
			goodAt = "擅长领域:<br/>" + goodAt + "<br/>";
			ps += goodAt;
		} else {
			UiUtils.showToast(activity, "请填写擅长领域");
			return;
		}
		String reason = reasonInput.getText().toString().trim();
		if (!StringUtils.isEmpty(reason)) {
			reason = "申请理由:<br/>" + reason + "<br/>";
			ps += reason;
		}

		// The same cid, ctid and trial type go with every application, and cid is also passed to
		// submitTrial on its own.
		String cid = "19643";// cid和ctid写死
		String ctid = "421";
		String trailtype = "101";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cid", cid);
		params.put("ctid", ctid);
		params.put("realname", name);
		params.put("tel", phone);
		params.put("trialtype", trailtype);
		params.put("ps", ps);
		// The map is serialised to a string and sent as the request data.
		String data = JsonUtils.build(params);

		showLoading(STATE_LOADING);
		ApiClient.submitTrial(activity, data, cid, (File) null,
				new ResultCallback() {
					@Override
					public void onSuccess(Object result) {
						hideLoading();
						UiUtils.showToast(activity, " 提交成功");
						// RESULT_OK lets a caller that used startActivityForResult know the
						// application went through.
						setResult(RESULT_OK);
						finish();
					}

					@Override
					public void onFailure(int errorCode) {
						hideLoading();
						// On failure the form stays filled, so the user can submit again.
						UiUtils.showToast(activity, "请求失败");
					}
				});
	}

}
