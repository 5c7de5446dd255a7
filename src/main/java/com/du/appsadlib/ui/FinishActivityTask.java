/*
 * Runnable that finishes the given ProxyActivity when it runs, so finishing can be posted to a
 * handler.
 */
package com.du.appsadlib.ui;

final class FinishActivityTask implements Runnable {
	final ProxyActivity activity;

	FinishActivityTask(ProxyActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		this.activity.finish();
	}
}
