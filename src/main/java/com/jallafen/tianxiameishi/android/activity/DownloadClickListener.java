package com.jallafen.tianxiameishi.android.activity;

import android.content.Intent;
import android.view.View;

/** The search screen's download banner: the app's download page in the web screen. */
class DownloadClickListener implements View.OnClickListener {

	private final SearchActivity activity;

	DownloadClickListener(SearchActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra("url", "http://www.foodapp.example/wap.php?ac=app&type=msc");
		activity.startActivity(intent);
	}
}
