/*
 * Declares start, finish and error-with-message hooks for an operation's lifecycle.
 */
package com.valdadex.android.util;

public interface ActionCallback2 {
	void start();
        void onFinish();

        void onError(String msg);

}
