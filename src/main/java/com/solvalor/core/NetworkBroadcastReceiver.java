/*
 * On each received broadcast, reads UserSession's current network type and passes it to one static
 * listener, if one is set.
 */
package com.solvalor.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.solvalor.sdk.UserSession;

public class NetworkBroadcastReceiver extends BroadcastReceiver {
	private static Context context = null;
	private static NetworkBroadcastReceiver instance = null;
	private static NetworkListener listener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's contents are ignored; the network type is read again from UserSession each
		// time.
		this.notifyListener();
	}
	private void notifyListener() {
		// With no listener set, the broadcast is dropped.
		if (listener == null) return;
		listener.onNetworkChanged(UserSession.getNetworkType());
	}
	public static interface NetworkListener {
		void onNetworkChanged(int type);
	}
}
