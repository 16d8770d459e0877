/*
 * Builds a form in code that shows the user name and an editable signature. "保存" posts the trimmed
 * signature with the sid to the plugsign query. Only after a successful answer does it store the
 * signature in app.userInfo, save it, return RESULT_OK and close.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.api.ApiClient;
import com.jallafen.tianxiameishi.android.http.AsyncHttpResponseHandler;
import com.jallafen.tianxiameishi.android.utils.StringUtil;
import com.jallafen.tianxiameishi.android.utils.ToastUtil;

import java.util.HashMap;

/** The signed-in user's signature ("个性签名"), edited and saved on the server. */
public class EditUserDataActivity extends MySlideFragmentActivity {

	MyApplication app;
	EditText signEdit;
	/**
	 * Read from the "isslibingenable" extra; it decides whether the home button toggles the
	 * sliding menu or closes the screen.
	 */
	boolean slidingEnabled;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (MyApplication) getApplication();
		setTitle("个人资料");
		slidingEnabled = getIntent().getBooleanExtra("isslibingenable", false);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));
		setupSlidingMenu(slidingEnabled);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(20, 20, 20, 20);
		TextView name = new TextView(this);
		// Extras from the caller take priority; without them, the signed-in user's stored name and
		// signature are shown.
		String username = getIntent().getStringExtra("username");
		name.setText(username != null ? username : app.userInfo.getUserName());
		form.addView(name);
		signEdit = new EditText(this);
		signEdit.setHint("个性签名");
		String sign = getIntent().getStringExtra("plugName");
		signEdit.setText(sign != null ? sign : app.userInfo.getPlugSign());
		form.addView(signEdit);
		setContentView(form);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, "保存").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Item 0 is the only menu item this screen adds.
		if (item.getItemId() == 0) {
			save();
			return true;
		}
		// Home is handled here and then still passed on to the superclass.
		if (item.getItemId() == android.R.id.home) {
			if (slidingEnabled) {
				toggle();
			} else {
				finish();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	final void save() {
		// Leading and trailing spaces are dropped; an empty signature is still sent.
		final String sign = signEdit.getText().toString().trim();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("sid", app.userInfo.getSid());
		params.put("plug_sign", sign);
		showProgressDialog();
		ApiClient.post(getApplicationContext(), "?ac=user&op=plugsign", params, false, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				dismissProgressDialog();
				HashMap<String, String> result = StringUtil.parserXml(content, new String[]{"error_code", "error_descr"});
				if (ResultCodes.ok(result)) {
					// The local copy changes only after the server accepts the new signature, so a
					// failed save keeps the old one.
					app.userInfo.setPlugSign(sign);
					app.saveUserInfo();
					ToastUtil.showTextToast(EditUserDataActivity.this, "保存成功");
					// Tells a caller that started this screen for a result that the signature
					// changed.
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtil.showTextToast(EditUserDataActivity.this, ResultCodes.message(result));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// On a network failure the screen stays open with the text kept, so the user can
				// try again.
				dismissProgressDialog();
				ToastUtil.showTextToast(EditUserDataActivity.this, "网络错误");
			}
		});
	}
}
