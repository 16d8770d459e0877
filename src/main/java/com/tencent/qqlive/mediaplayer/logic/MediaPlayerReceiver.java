/*
 * Broadcast receiver that passes the receiving Context, not the Intent, to its manager's
 * handleBroadcast.
 */
package com.tencent.qqlive.mediaplayer.logic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;

class MediaPlayerReceiver extends BroadcastReceiver {
	/**
	 * Held weakly so the receiver does not keep the manager alive; once the manager is collected,
	 * broadcasts are ignored.
	 */
	private WeakReference<MediaPlayerManager> managerRef;

	public MediaPlayerReceiver(MediaPlayerManager mgr) {
		this.managerRef = new WeakReference<>(mgr);
	}

	public void onReceive(Context context, Intent intent) {
		MediaPlayerManager mgr = (MediaPlayerManager) this.managerRef.get();
		if (mgr != null)
			mgr.handleBroadcast(context);
	}
}
