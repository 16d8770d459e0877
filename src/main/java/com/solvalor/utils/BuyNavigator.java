package com.solvalor.utils;

import android.app.Activity;
import android.content.Intent;

import com.solvalor.activity.WebActivity;
import com.solvalor.core.MSCApp;

/**
 * Opens where a goods item is bought: its web page in the app's browser. The event name is reported to the statistics.
 */
public class BuyNavigator {

	/** Opens the first http(s) address among the texts. */
	private static void open(Activity activity, String title, String event, String... texts) {
		// A null activity returns before tracking, so nothing is counted for it.
		if (activity == null)
			return;
		if (event != null && event.length() > 0)
			MSCApp.trackEvent(event, event);
		for (String t : texts) {
			if (t != null && (t.startsWith("http://") || t.startsWith("https://"))) {
				Intent intent = new Intent(activity, WebActivity.class);
				intent.putExtra("url", t);
				intent.putExtra("title", title == null ? "" : title);
				activity.startActivity(intent);
				// Returning here means at most one page opens per call even when several texts are
				// web addresses.
				return;
			}
		}
	}

	public static void openBuyPage(Activity activity, String cid, String taobaokeid, String url, String extra, String siteName,
			String event, Object callback) {
		open(activity, siteName, event, url, extra);
	}

	public static void navigate(Activity activity, String cid, String taobaokeid, String url, String extra, String siteName,
			String event, Object callback) {
		openBuyPage(activity, cid, taobaokeid, url, extra, siteName, event, callback);
	}

	public static void openBuy(Activity activity, String cid, String taobaokeid, String url, String extra, String siteName,
			String event, Object callback) {
		openBuyPage(activity, cid, taobaokeid, url, extra, siteName, event, callback);
	}

	public static void openBuyLink(Activity activity, String cid, String taobaokeid, String url, String extra, String siteName,
			String event, Object callback) {
		openBuyPage(activity, cid, taobaokeid, url, extra, siteName, event, callback);
	}

	public static void openGoods(Activity activity, String id, String itemId, String url, String type, boolean fromApp,
			String a, String b, String c, String event, Object callback) {
		open(activity, "", event, url, a, b, c);
	}

	public static void openItem(Activity activity, String id, String itemId, String url, String type, boolean fromApp,
			String a, String b, String c, String event, Object callback) {
		openGoods(activity, id, itemId, url, type, fromApp, a, b, c, event, callback);
	}

	public static void openRecommendItem(Activity activity, String id, String itemId, String url, String type, boolean fromApp,
			String pvid, String scm, String a, String event, boolean recommend, Object callback) {
		// Only url and a are tried here; pvid, scm and recommend are not read.
		open(activity, "", event, url, a);
	}
}
