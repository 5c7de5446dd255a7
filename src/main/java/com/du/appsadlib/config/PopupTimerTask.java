/*
 * Timer callback that shows the popup ad once more than popupConfig.timeoutSeconds have passed
 * since SceneRegistry.desktopTime, then saves the current time in seconds.
 */
package com.du.appsadlib.config;

import android.content.Context;

import com.du.appsadlib.AdOffer;
import com.welledex.utils.AdPreferences;

final class PopupTimerTask implements Runnable {
	private final Context context;
	final SceneRegistry parent;

	PopupTimerTask(SceneRegistry registry, Context context) {
		this.parent = registry;
		this.context = context;
	}

	public final void run() {
		long now;
		// Seconds are compared with seconds; the check is strictly greater, so exactly
		// timeoutSeconds seconds is not enough.
		if((now = System.currentTimeMillis() / 1000L) - SceneRegistry.desktopTime > SceneRegistry.popupConfig.timeoutSeconds) {
			AdOffer.showPopupAd(this.context);
			AdPreferences.setDesktopTime(this.context, now);
		}

	}
}
