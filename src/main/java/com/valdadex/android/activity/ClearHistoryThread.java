/*
 * Deletes the stored browsing history off the main thread, then posts a message to the activity's
 * handler so the lists are emptied on the UI thread.
 */
package com.valdadex.android.activity;

import android.os.Message;

import com.valdadex.android.db.UserLocalCache;

/**
     * 清空表
     */
    class ClearHistoryThread extends Thread {
        final ClearHistoryListener listener;

        ClearHistoryThread(ClearHistoryListener listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            super.run();
            UserLocalCache.deleteUserHistoryByType(null);
            Message msg = listener.activity.handler.obtainMessage();
            msg.arg1 = listener.index;
            // The handler reads 5 as the clear signal and empties all four tab adapters.
            msg.what = 5;
            listener.activity.handler.sendMessage(msg);
        }
    }
