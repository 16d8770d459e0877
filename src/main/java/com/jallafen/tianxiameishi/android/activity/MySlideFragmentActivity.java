package com.jallafen.tianxiameishi.android.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.multichoosePicture.MultiChoosePicFolder;
import com.jallafen.tianxiameishi.android.slidingmenu.lib.SlidingMenu;
import com.jallafen.tianxiameishi.android.widget.PersonalView;

/**
 * A screen with the side menu (PersonalView): its layout is put in the menu's content frame. The
 * menu opens from the home button only while sliding is enabled.
 */
public class MySlideFragmentActivity extends SherlockFragmentActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			PersonalView menu = (PersonalView) getLayoutInflater().inflate(R.layout.personal_layout, null);
			slidingMenu.setMenu(menu);
			slidingMenu.setOnOpenListener(menu);
		}
		return slidingMenu;
	}

	public void setupSlidingMenu(boolean enabled) {
		getSlidingMenu().setSlidingEnabled(enabled);
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}

	/** The pai upload starts with choosing its pictures: first their folder. */
	public void uploadPai() {
		Intent intent = new Intent(this, MultiChoosePicFolder.class);
		intent.putExtra("from", "home");
		startActivity(intent);
	}

	private ProgressDialog progressDialog;

	/** The screen's loading dialog, made once; a second call while it shows does nothing. */
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("请稍等...");
		} else if (progressDialog.isShowing()) {
			return;
		}
		try {
			progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		SlidingMenu menu = getSlidingMenu();
		menu.getContent().removeAllViews();
		getLayoutInflater().inflate(layoutResID, menu.getContent());
		super.setContentView(menu);
	}

	@Override
	public void setContentView(View view) {
		if (view == slidingMenu) {
			super.setContentView(view);
			return;
		}
		SlidingMenu menu = getSlidingMenu();
		menu.getContent().removeAllViews();
		menu.getContent().addView(view);
		super.setContentView(menu);
	}
}
