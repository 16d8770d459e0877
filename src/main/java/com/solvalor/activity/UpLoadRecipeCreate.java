/*
 * Collects a recipe name, posts it with device details, and on success opens UpLoadRecipeMain with
 * the returned recipe id, forwarding "eventinfo" when it was passed in. The banner is set up
 * inside isBannerEnabled. Cancel, back and data refresh all lead to confirmDiscard, which closes
 * the screen at once when the name field is empty and otherwise asks first.
 */
package com.solvalor.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jallafen.tianxiameishi.android.R;
import com.solvalor.core.CommentApi;
import com.solvalor.core.ResultCallback;
import com.solvalor.sdk.UserSession;
import com.solvalor.sdk.common.util.JsonUtils;
import com.solvalor.sdk.common.util.StringUtils;
import com.solvalor.sdk.utils.UiUtils;
import com.solvalor.utils.DialogUtils;
import com.solvalor.utils.DialogUtils.DialogClickListener;

import java.util.HashMap;

/**
 * 上传食谱之创建界面
 * 
 */
public class UpLoadRecipeCreate extends BaseActivity
{
	private EditText mRecipeNameEditText;
	private BaseActivity mActivity;
	private String mEventInfo;
	/**
	 * Kept as a field and reused across submits; each submit overwrites the same four keys.
	 */
	private HashMap<String, String> mParam = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay_upload_recipe_create);
		
		mActivity = this;
		mEventInfo = getIntent().getStringExtra("eventinfo");

		mRecipeNameEditText = (EditText) findViewById(R.id.lay_upload_recipe_create_input);
	}

	/**
	 * 提交创建
	 */
	private void submitRecipe()
	{
		String name = mRecipeNameEditText.getText().toString().trim();
		// Trim and apostrophe replacement run before the empty check, so a name of only spaces is
		// rejected here.
		name = name.replace("'", "‘");
		if(StringUtils.isEmpty(name))
		{
			UiUtils.showToast(this, "请填写菜谱名字");
			return;
		}

		mParam.put("subject", name);
		mParam.put("os", "android");
		mParam.put("device", Build.MODEL);
		mParam.put("version", UserSession.getAppVersion());
		String json = JsonUtils.mapToJson(mParam);

		showLoading(STATE_LOADING);
		CommentApi.uploadRecipeBySubject(this, json, new ResultCallback()
		{

			@Override
			public void onSuccess(Object data)
			{
				dismissLoading();

				if(data == null)
				{
					onFailure(-99);
					return;
				}

				HashMap<String, String> team = JsonUtils.parseToMap(data.toString());
				// The reply field holds the new recipe id; a missing or empty value is treated as
				// a failure.
				if(team == null || StringUtils.isEmpty(team.get("recipe_uploadRecipeBySubject")))
				{
					onFailure(-99);
				}
				else
				{
					UiUtils.showToast(mActivity, "创建成功！");
					Intent in = new Intent(mActivity, UpLoadRecipeMain.class);
					in.putExtra("recipe_id", team.get("recipe_uploadRecipeBySubject"));
					if(!StringUtils.isEmpty(mEventInfo))
					{
						in.putExtra("eventinfo", mEventInfo);
					}
					startActivity(in);
					// Finishing removes this form from the back stack, so going back from the next
					// screen does not return here.
					finish();
				}
			}

			@Override
			public void onFailure(int errorCode)
			{
				dismissLoading();
				UiUtils.showToast(mActivity, "创建菜谱失败，请重试！");
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.base_banner_left_text:
			confirmDiscard();
			break;
		case R.id.lay_upload_recipe_create_submit:
			submitRecipe();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the banner's cancel button and title as a side effect, then returns true.
	 */
	@Override
	protected boolean isBannerEnabled()
	{
		TextView leftView = (TextView) findViewById(R.id.base_banner_left_text);
		leftView.setText("取消");
		leftView.setPadding(UiUtils.dip2px(this, 10), 0, 0, 0);
		leftView.setTextSize(16);
		leftView.setVisibility(View.VISIBLE);
		leftView.setOnClickListener(this);

		TextView titleView = (TextView) findViewById(R.id.base_banner_text_title);
		titleView.setText("发布菜谱");
		titleView.setVisibility(View.VISIBLE);
		return true;
	}

	@Override
	public void onDataRefresh()
	{
		confirmDiscard();
	}
	
	@Override
	public void onBackPressed()
	{
		confirmDiscard();
	}

	/**
	 * 确认要不要提交
	 */
	private void confirmDiscard()
	{
		// The untrimmed text is checked, so a field holding only spaces still brings up the
		// dialog. Confirming closes the screen; the cancel button gets a null listener.
		if(StringUtils.isEmpty(mRecipeNameEditText.getText().toString()))
		{
			finish();
		}
		else
		{
			UiUtils.hideSoftInput(getWindow().getDecorView(), this);
			DialogUtils.showConfirmDialog(this, "确定不上传菜谱了？", "确定", "取消", new DialogClickListener()
			{

				@Override
				public void onClick()
				{
					finish();
				}
			}, null);
		}
	}
}
