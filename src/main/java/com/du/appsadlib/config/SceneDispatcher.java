/*
 * Routes one scene event to each ad type whose configuration enables it. For each of shortcut,
 * popup, notification and desktop in that order, it checks the config's flag mask against the
 * scene, calls SceneRegistry.prepare, and shows the ad only if SceneRegistry.shouldDispatch
 * agrees. One call can therefore show several ads.
 */
package com.du.appsadlib.config;

import android.content.Context;

import com.du.appsadlib.AdOffer;
import com.welledex.utils.ApsLog;

public class SceneDispatcher {
	/**
	 * Created eagerly at class load; dispatchScene is static and does not use it.
	 */
	private static SceneDispatcher instance = new SceneDispatcher();
	private static final String TAG = SceneDispatcher.class.getSimpleName();

	public static SceneDispatcher getInstance() {
		return instance;
	}

	/**
	 * scene call method
	 */
	public static void dispatchScene(Context context, int scene) {
		// Returning here also skips the closing log line.
		if(context == null) {
			return;
		}

		// A config is eligible when its mask shares a set bit with scene, e.g. mask 0b0110 and
		// scene 0b0010 give 2; a result with only the sign bit set is negative and not counted.
		if(SceneRegistry.shortcutConfig != null && (SceneRegistry.shortcutConfig.enabledFlags & scene) > 0) {
			SceneRegistry.prepare();
			if(SceneRegistry.shouldDispatch(context, SceneRegistry.shortcutConfig)) {
				AdOffer.showShortcutAd(context);
			}
		}

		if (SceneRegistry.popupConfig != null && (SceneRegistry.popupConfig.enabledFlags & scene) > 0) {
			SceneRegistry.prepare();
			if(SceneRegistry.shouldDispatch(context, SceneRegistry.popupConfig)) {
				AdOffer.showPopupAd(context);
			}
		}

		if (SceneRegistry.notificationConfig != null && (SceneRegistry.notificationConfig.enabledFlags & scene) > 0) {
			SceneRegistry.prepare();
			if(SceneRegistry.shouldDispatch(context, SceneRegistry.notificationConfig)) {
				AdOffer.showNotificationAd(context);
			}
		}

		if (SceneRegistry.desktopConfig != null && (SceneRegistry.desktopConfig.enabledFlags & scene) > 0) {
			SceneRegistry.prepare();
			if(SceneRegistry.shouldDispatch(context, SceneRegistry.desktopConfig)) {
				AdOffer.showDesktopAd(context);
			}
		}
		// Logged whether or not any ad was shown.
		ApsLog.logInfo(TAG,"onSceneCall type:" + scene);
	}
}
