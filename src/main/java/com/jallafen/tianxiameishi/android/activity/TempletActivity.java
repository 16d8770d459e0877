/*
 * Base activity that puts each subclass layout inside base_layout. Its progress, content, reload
 * and empty panels are switched by showProgressView, showContentView and showReloadView. onCreate
 * styles the action bar and records the screen size, the inflater and the application object for
 * subclasses. onResume and onPause report to Baidu's StatService. One ProgressDialog is created
 * lazily and reused across show and dismiss calls. Subclasses must call super.onCreate before
 * setContentView, because the override inflates through the inflater set there.
 */
package com.jallafen.tianxiameishi.android.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.baidu.mobstat.StatService;
import com.jallafen.tianxiameishi.android.MyApplication;
import com.jallafen.tianxiameishi.android.R;
import com.jallafen.tianxiameishi.android.utils.AndroidUtils;

public class TempletActivity extends SherlockActivity{
	public int screenWidth;
	public int screenHeight;
	public LayoutInflater inflater;
	public MyApplication app;
	
	/**
	 * Does nothing if the layout has no reload panel. Otherwise it shows that panel, hides
	 * whichever other panels exist and attaches the listener to the reload button.
	 */
	public final void showReloadView(android.view.View.OnClickListener listener){
		View progressBar = findViewById(R.id.base_progress_layout);
		View contentLayout = findViewById(R.id.base_content_layout);
		View reloadLayout = findViewById(R.id.base_reload_layout);
		View emptyLayout = findViewById(R.id.base_empty_layout);
		
		if (reloadLayout == null) {
			return;
		}else{
			reloadLayout.setVisibility(View.VISIBLE);
			if (null != contentLayout) {
				contentLayout.setVisibility(View.GONE);
			}
			if (null != progressBar) {
				progressBar.setVisibility(View.GONE);
			}
			if (null != emptyLayout) {
				emptyLayout.setVisibility(View.GONE);
			}
			
			View reloadButton = reloadLayout.findViewById(R.id.base_reload_button);
			reloadButton.setOnClickListener(listener);
		}
	}
	
	/**
	 * Created on the first showProgressDialog call and kept afterwards; dismissProgressDialog
	 * hides it but does not clear the field.
	 */
	ProgressDialog progressDialog;
	
	public void showProgressDialog(){
		if(progressDialog == null){
			// When this activity is hosted in a parent activity, the dialog is built on the
			// parent's context instead.
			if (getParent()==null) {
				progressDialog = new ProgressDialog(this, android.R.style.Theme_Translucent_NoTitleBar);
			} else {
				progressDialog = new ProgressDialog(getParent(),
						android.R.style.Theme_Translucent_NoTitleBar);
			}
		}else{
			// A dialog that is already showing is left alone, so repeated calls don't show it
			// twice.
			if(progressDialog.isShowing()){
				return;
			}
		}
		
		try {
			// After showing, the dialog's content is replaced with progress_bar_layout; any
			// exception from either call is printed and swallowed.
			progressDialog.show();
			progressDialog.setContentView(R.layout.progress_bar_layout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void dismissProgressDialog(){
		if(progressDialog != null && progressDialog.isShowing()){
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The progress panel is the anchor here: if the layout lacks it, no panel changes.
	 */
	public final void showProgressView(){
		View progressBar = findViewById(R.id.base_progress_layout);
		View contentLayout = findViewById(R.id.base_content_layout);
		View reloadLayout = findViewById(R.id.base_reload_layout);
		View emptyLayout = findViewById(R.id.base_empty_layout);
		
		if (progressBar == null) {
			return;
		}else{
			progressBar.setVisibility(View.VISIBLE);
			if (null != contentLayout) {
				contentLayout.setVisibility(View.GONE);
			}
			if (null != reloadLayout) {
				reloadLayout.setVisibility(View.GONE);
			}
			if (null != emptyLayout) {
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * This keys on the progress panel, not the content panel, so a layout without a progress panel
	 * keeps its content visibility unchanged.
	 */
	public final void showContentView(){
		View progressBar = findViewById(R.id.base_progress_layout);
		View contentLayout = findViewById(R.id.base_content_layout);
		View reloadLayout = findViewById(R.id.base_reload_layout);
		View emptyLayout = findViewById(R.id.base_empty_layout);
		
		if(progressBar == null){
			return;
		}else{
			progressBar.setVisibility(View.GONE);
			if (contentLayout != null) {
				contentLayout.setVisibility(View.VISIBLE);
			}
			if (null != reloadLayout) {
				reloadLayout.setVisibility(View.GONE);
			}
			if (null != emptyLayout) {
				emptyLayout.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.nav_background));
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		
		// Pixel size of the default display, read once at creation; nothing in this class updates
		// it later.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		inflater = getLayoutInflater();
		app = (MyApplication) getApplication();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up/home hides the soft keyboard before finishing; the event is still passed to super
		// afterwards.
		case android.R.id.home:
			View view = getWindow().getDecorView();
			AndroidUtils.hideSoftInput(view,this);
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Every layout id is inflated as children of base_content_layout inside base_layout, so
		// the panel ids above are always present. This uses the inflater field, which is null
		// until onCreate assigns it.
		super.setContentView(R.layout.base_layout);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.base_content_layout);
		inflater.inflate(layoutResID, viewGroup);
	}
}
