/*
 * Lets the logged-in user change their sex setting. The radio buttons start from the session's
 * "sex" value: "1" checks male, "2" checks female, and anything else checks the third option. The
 * title bar's right button maps the checked button's label to a code of 1, 2 or 0 and sends it to
 * the server. When the server returns 1, the code is stored in the session, the user info is
 * saved, broadcast 4 is sent and the screen closes.
 */
package com.solvalor.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.bean.UserInfoData;
import com.solvalor.core.ApiClient;
import com.solvalor.core.CenterBroadcastReceiver;
import com.solvalor.core.ResultCallback;
import com.solvalor.core.UserInfoStore;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.utils.UiUtils;

/**
 * 用户性别修改
 */
public class UserSexUpdateActivity extends BaseActivity {

	private RadioGroup radioGroup;
	private RadioButton maleRadio;
	private RadioButton femaleRadio;
	private RadioButton secretRadio;
	private RadioButton selectedRadio;

	private String currentSex;
	/**
	 * Set by onSaveClicked just before updateSex reads it.
	 */
	int selectedSex;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.lay_update_usersex);
		
		this.initTitleBar();
		
		radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup1);
		maleRadio = (RadioButton) this.findViewById(R.id.radio0);
		femaleRadio = (RadioButton) this.findViewById(R.id.radio1);
		secretRadio = (RadioButton) this.findViewById(R.id.radio2);
		
		currentSex = (String) UserSession.getValue("sex");
		// A missing or empty value is treated as "0", so the third radio button starts checked.
		if (StringUtils.isEmpty(currentSex)) {
			currentSex = "0";
		}
		if (currentSex.equals("1")) {
			maleRadio.setChecked(true);
		}
		else if (currentSex.equals("2")) {
			femaleRadio.setChecked(true);
		}
		else {
			secretRadio.setChecked(true);
		}
	}
	
	public void initTitleBar() {
		TextView title = (TextView) this.findViewById(R.id.base_banner_text_title);
		ImageView leftBtn = (ImageView) this.findViewById(R.id.base_banner_back_left);
		TextView rightBtn = (TextView) this.findViewById(R.id.base_banner_text_right);
		rightBtn.setVisibility(View.VISIBLE);
		leftBtn.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("更改性别");
		rightBtn.setOnClickListener(this);
		leftBtn.setOnClickListener(this);
	}
	
	/**
	 * The progress dialog is dismissed on both paths. The reply's text must parse to an integer:
	 * "1" counts as success, while any other number or unparsable text (which leaves result at 0)
	 * shows the failure toast.
	 */
	private void updateSex() {
		this.showProgressDialog(this, null, null);
		ApiClient.updateSex(this, UserSession.getUid(), selectedSex + "", new ResultCallback() {

			@Override
			public void onSuccess(Object obj) {
				dismissProgressDialog();
				int result = 0;
				try {
					result = Integer.valueOf(obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (result == 1) {
					UiUtils.showToast(UserSexUpdateActivity.this, "修改成功");
					// The new code goes into the session first, then the user info is saved and
					// the broadcast sent, and only then does the activity finish.
					UserSession.putValue("sex", String.valueOf(selectedSex));
					//发送广播，更新通用逻辑
					UserInfoStore.save(getApplicationContext(), (UserInfoData) UserSession.getUserInfo());
					sendBroadcast(CenterBroadcastReceiver.requireInstance().getIntent(4));
					UserSexUpdateActivity.this.finish();
				}
				else {
					UiUtils.showToast(UserSexUpdateActivity.this, "修改失败");
				}
				
			}

			@Override
			public void onFailure(int errorNo) {
				UiUtils.showToast(UserSexUpdateActivity.this, "网络超时，请稍后重试...");
				dismissProgressDialog();
			}
			
		});
	}

	/**
	 * The code comes from the checked button's label text: "男" gives 1, "女" gives 2, any other
	 * label gives 0. onCreate always checks one button, so a checked id exists here.
	 */
	public void onSaveClicked() {
		selectedRadio = (RadioButton)findViewById(radioGroup.getCheckedRadioButtonId());
		String sex = selectedRadio.getText().toString();
		if ("男".equals(sex)) {
			selectedSex = 1;
		}
		else if ("女".equals(sex)) {
			selectedSex = 2;
		}
		else {
			selectedSex = 0;
		}
		this.updateSex();
	}
	
	@Override
	public void onBackAction() {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.base_banner_back_left) {
			this.finish();
		}
		else if (id == R.id.base_banner_text_right) {
			onSaveClicked();
		}
	}

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

}
