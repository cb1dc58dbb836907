/*
 * Runs on its own thread: each loop sleeps a minute, then sends a heartbeat event with the package
 * name unless stop was called in the meantime.
 */
package com.talvetro.plugin.dlog;

import android.content.Context;

/** Reports a "heartbeat" custom event every minute until stopped. */
class DlogHeartbeat implements Runnable {
	static final long INTERVAL_MS = 60000;
	private final Context context;
	/**
	 * volatile so the loop sees a stop called from another thread without locking.
	 */
	private volatile boolean running = true;

	DlogHeartbeat(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		try {
			while (running) {
				Thread.sleep(INTERVAL_MS);
				if (running) {
					DlogPlugin.CustomEvent("heartbeat", context.getPackageName(), "");
				}
			}
		} catch (InterruptedException e) {
			// An interrupt also ends the loop, just as stop does.
			running = false;
		}
	}

	void stop() {
		running = false;
	}
}
