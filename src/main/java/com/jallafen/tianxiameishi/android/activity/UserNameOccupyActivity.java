/*
 * Lets a third-party login user pick another name when the chosen one is taken. onCreate reads
 * apptype, nickname, openid, token, expires and errorText from the intent, fills the name field
 * and shows the error. Tapping "完成" checks for a network and a non-empty name, then shows the
 * progress dialog. It then posts the login data with the new nickname to the newapplogin endpoint,
 * and NameOccupyResponseHandler handles the reply.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.http.AsyncHttpClient;
import com.jallafen.tianxiameishi.android.http.RequestParams;
import com.jallafen.tianxiameishi.android.utils.AndroidUtils;
import com.jallafen.tianxiameishi.android.utils.MyEnvironment;

/**
 * 用户名被占用的处理
 * <p/>
 * 1)接收到intent参数 2)输入用户名提交
 */
public class UserNameOccupyActivity extends TempletActivity {
	EditText nameEdit;
	TextView warningText;
	
	/**
	 * Holds the same application object as the inherited app field, assigned again here.
	 */
	MyApplication app4;
	String apptype = "";
	String nickname;
	String openid;
	String token;
	String expires;
	String errorText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("注册");
		
		this.app4 = (MyApplication) getApplication();
		setContentView(R.layout.username_occupy_layout);
		
		this.nameEdit = (EditText) findViewById(R.id.username_occupy_edittext);
		this.warningText = (TextView) findViewById(R.id.username_occupy_warning);
		
		// Missing extras come back as null, so apptype can end up null despite its "" initial
		// value.
		this.apptype = getIntent().getStringExtra("apptype");
		this.nickname = getIntent().getStringExtra("nickname");
		this.openid = getIntent().getStringExtra("openid");
		this.token = getIntent().getStringExtra("token");
		this.expires = getIntent().getStringExtra("expires");
		this.errorText = getIntent().getStringExtra("errorText");
		
		this.nameEdit.setText(this.nickname);
		this.warningText.setText(this.errorText);
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "完成").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case 0:
				AndroidUtils.hideSoftInput(nameEdit, this);
				// This local shadows the nickname field: it is the text the user edited, not the
				// value from the intent.
				String nickname;
				if(this.nameEdit.getText() == null){
					nickname = "";
				}else{
					nickname = this.nameEdit.getText().toString();
				}
				// A network status of 0 is treated as offline, and the submit stops with a toast.
				if (MyEnvironment.mCurrentNetWorkStatus == 0) {
					Toast.makeText(this, "请检测网络是否链接.", Toast.LENGTH_SHORT).show();
				} else if(nickname.equals("")){
					Toast.makeText(this, "用户名不能为空.", Toast.LENGTH_SHORT).show();
				} else {
					showProgressDialog();
					RequestParams requestParams = new RequestParams();
					requestParams.put("openid", this.openid);
					requestParams.put("token", this.token);
					requestParams.put("expires", this.expires);
					requestParams.put("apptype", this.apptype);
					requestParams.put("nickname", nickname);
					// Every submit sends the fixed befrom value along with the intent's login
					// data.
					requestParams.put("befrom", "msc_android");
					
					String url = ApiClient.buildUrl(getApplicationContext(),"?ac=user&op=newapplogin" , "");
					AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
					asyncHttpClient.post(url, requestParams, new NameOccupyResponseHandler(this));
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	} 
}
