/*
 * Runs a callback once after a delay on a Handler, by default one on the main looper, unless the
 * countdown is reset or stopped first. startWatchdog posts the callback, and resetWatchdog removes
 * any pending post and posts again, so repeated resets keep pushing the deadline back. onDestroy
 * drops all pending messages and the handler itself.
 */
package com.galbedex.camerafpv.helper;

import android.os.Handler;
import android.os.Looper;

public class WatchdogHelper {

	private Handler watchdog;
	private Runnable watchdogCallback;
	private long delayMillis;

	public WatchdogHelper(Runnable watchdogCallback, long delayMillis) {
		this(new Handler(Looper.getMainLooper()), watchdogCallback, delayMillis);
	}

	public WatchdogHelper(Handler watchdog, Runnable watchdogCallback, long delayMillis) {
		this.watchdog = watchdog;
		this.watchdogCallback = watchdogCallback;
		this.delayMillis = delayMillis;
	}

	public void startWatchdog() {
		watchdog.postDelayed(watchdogCallback, delayMillis);
	}

	/**
	 * With a 1000 ms delay, calling this every 500 ms keeps the callback from ever running.
	 */
	public void resetWatchdog() {
		if (watchdog != null) {
			if (watchdogCallback != null) {
				watchdog.removeCallbacks(watchdogCallback);
			}
			watchdog.postDelayed(watchdogCallback, delayMillis);
		}
	}

	/**
	 * The given delay applies to this post only; the stored delayMillis stays unchanged for later
	 * resets.
	 */
	public void resetWatchdog(long delayMillis) {
		if (watchdog != null) {
			if (watchdogCallback != null) {
				watchdog.removeCallbacks(watchdogCallback);
			}
			watchdog.postDelayed(watchdogCallback, delayMillis);
		}
	}

	public void stopWatchdog() {
		watchdog.removeCallbacks(watchdogCallback);
	}

	/**
	 * This also removes pending postUi runnables; afterwards the resets and postUi do nothing
	 * because the handler is null.
	 */
	public void onDestroy() {
		if (watchdog != null) {
			watchdog.removeCallbacksAndMessages(null);
			watchdog = null;
		}
	}

	public void postUi(Runnable runnable){
		if(watchdog != null){
			watchdog.post(runnable);
		}
	}
}
