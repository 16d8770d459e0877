package com.jallafen.tianxiameishi.android.widget.drag;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedList;

/** Runs queued moves one after another on the UI thread, in the order they were queued. */
class SwapScheduler {

	private final LinkedList<Runnable> queue = new LinkedList<Runnable>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean running;

	void enqueue(Runnable task) {
		queue.add(task);
	}

	void start() {
		if (running) {
			return;
		}
		running = true;
		handler.post(new Runnable() {
			@Override
			public void run() {
				while (!queue.isEmpty()) {
					queue.removeFirst().run();
				}
				running = false;
			}
		});
	}
}
