package com.solvalor.utils;

import android.app.Activity;
import android.view.View;

/**
 * The ad above a list (the ad network's native ad): added only when the network answers with an
 * ad.
 */
public class HeaderAdHelper {

	public interface HeaderListener {
		void onAddHeader(View header);

		/** The header's ad was closed. */
		default void onRemoveHeader(View header) {
		}
	}

	public static void loadHeaderAd(Activity activity, String adId, final HeaderListener listener) {
		MscAdFactory.getInstance().loadNativeAds(activity, null, null, new MscAdFactory.AdLoadCallback() {
			@Override
			public void onAdLoaded(Object ad) {
				if (ad instanceof View)
					listener.onAddHeader((View) ad);
			}
		});
	}
}
