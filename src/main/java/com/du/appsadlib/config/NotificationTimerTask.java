/*
 * Timer callback that shows a delayed notification ad from notificationConfig once enough time has
 * passed, then saves the current time in seconds.
 */
package com.du.appsadlib.config;

import android.content.Context;

import com.du.appsadlib.AdOffer;
import com.welledex.utils.AdPreferences;

final class NotificationTimerTask implements Runnable {
	final SceneRegistry parent;
	private final Context context;

	NotificationTimerTask(SceneRegistry registry, Context context) {
		this.parent = registry;
		this.context = context;
	}

	public final void run() {
		long now;
		// The gap must be strictly greater than the timeout: with timeoutSeconds 30 and
		// popupWinTime 1000, now 1031 shows the ad and 1030 does not.
		if((now = System.currentTimeMillis() / 1000L) - SceneRegistry.popupWinTime > SceneRegistry.notificationConfig.timeoutSeconds) {
			AdOffer.showDelayedNotificationAd(this.context, SceneRegistry.notificationConfig.firstDelay, SceneRegistry.notificationConfig.sceneId);
			// Only the stored preference is written here; this task does not assign
			// SceneRegistry.popupWinTime itself.
			AdPreferences.setPopupWinTime(this.context, now);
		}

	}
}
