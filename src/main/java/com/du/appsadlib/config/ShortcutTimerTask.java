/*
 * Timer callback that shows the shortcut ad once more than shortcutConfig.timeoutSeconds have
 * passed since SceneRegistry.notificationTime, then saves the current time in seconds.
 */
package com.du.appsadlib.config;

import android.content.Context;

import com.du.appsadlib.AdOffer;
import com.welledex.utils.AdPreferences;

final class ShortcutTimerTask implements Runnable {
	private final Context context;
	final SceneRegistry parent;

	ShortcutTimerTask(SceneRegistry registry, Context context) {
		this.parent = registry;
		this.context = context;
	}

	public final void run() {
		long now;
		// A strictly-greater test, so the ad waits at least timeoutSeconds plus one second after
		// the stored time.
		if((now = System.currentTimeMillis() / 1000L) - SceneRegistry.notificationTime > SceneRegistry.shortcutConfig.timeoutSeconds) {
			AdOffer.showShortcutAd(this.context);
			AdPreferences.setNotificationTime(this.context, now);
		}

	}
}
