package com.du.appsadlib.config;

import android.content.Context;

import com.du.appsadlib.params.RequestParams;
import com.welledex.utils.AdPreferences;
import com.welledex.utils.ApsLog;
import com.welledex.utils.LocaleUtils;
import com.welledex.utils.SdkConfig;
import com.welledex.zalralia.reflectinterface.AdsManagerReflectInterface;

import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Holds the four scene configs, fetches them from the config server and schedules the timed ads.
 */
public final class SceneRegistry {
	public static final String TAG = "SceneRegistry";
	/**
	 * The config server's address; null gives ConfigFetchTask's default.
	 */
	public static volatile String fetchUrl = null;
	public static volatile SceneConfig shortcutConfig = null;
	public static volatile SceneConfig popupConfig = null;
	public static volatile SceneConfig notificationConfig = null;
	public static volatile SceneConfig desktopConfig = null;
	public static volatile long popupWinTime = 0L;
	public static volatile long desktopTime = 0L;
	public static volatile long notificationTime = 0L;
	private static volatile SceneRegistry instance = null;
	final Context context;
	private ScheduledExecutorService timer = null;

	private SceneRegistry(Context context) {
		this.context = context;
	}

	/**
	 * Makes the configs with their defaults and fetches the server's on a thread of its own.
	 */
	public static void init(Context context) {
		Context appContext = context.getApplicationContext();
		SdkConfig.loadLicense(appContext);
		RequestParams.product = SdkConfig.production;
		RequestParams.hostPackage = appContext.getPackageName();
		RequestParams.language = LocaleUtils.getLocale(appContext);
		if (instance != null) {
			instance.cancelTimers();
		}
		SceneRegistry registry = new SceneRegistry(appContext);
		shortcutConfig = new SceneConfig(registry, AdsManagerReflectInterface.AD_TYPE_DESKTOPICON);
		popupConfig = new SceneConfig(registry, AdsManagerReflectInterface.AD_TYPE_POPUPWIN);
		notificationConfig = new SceneConfig(registry, AdsManagerReflectInterface.AD_TYPE_NOTIFICATION);
		desktopConfig = new SceneConfig(registry, AdsManagerReflectInterface.AD_TYPE_SCREEN);
		instance = registry;
		new Thread(new ConfigFetchTask(registry, TAG, RequestParams.hostPackage, TAG, System.currentTimeMillis())).start();
	}

	/**
	 * Each scene's object ("shortcut", "popup", "notification", "desktop") sets the fields of the
	 * same names; a missing key keeps the field's value.
	 */
	static void applyConfig(SceneRegistry registry, String json) throws Exception {
		JSONObject root = new JSONObject(json);
		apply(shortcutConfig, root.optJSONObject("shortcut"));
		apply(popupConfig, root.optJSONObject("popup"));
		apply(notificationConfig, root.optJSONObject("notification"));
		apply(desktopConfig, root.optJSONObject("desktop"));
		AdsConfig.configJson = json;
		ApsLog.logInfo(TAG, "config applied");
	}

	private static void apply(SceneConfig config, JSONObject json) {
		if (config == null || json == null) {
			return;
		}
		config.maxShowCount = json.optInt("maxShowCount", config.maxShowCount);
		config.firstDelay = json.optLong("firstDelay", config.firstDelay);
		config.showInterval = json.optLong("showInterval", config.showInterval);
		config.timeoutSeconds = json.optLong("timeoutSeconds", config.timeoutSeconds);
		config.clickCount = json.optInt("clickCount", config.clickCount);
		config.closeCount = json.optInt("closeCount", config.closeCount);
		config.cacheSeconds = json.optLong("cacheSeconds", config.cacheSeconds);
		config.enabledFlags = json.optInt("enabledFlags", config.enabledFlags);
		config.sceneId = json.optInt("sceneId", config.sceneId);
		config.channelId = json.optInt("channelId", config.channelId);
	}

	/**
	 * Schedules the timer task of each enabled config after its firstDelay, then every
	 * showInterval seconds; each run first reloads the times the tasks save.
	 */
	final synchronized void onConfigUpdated() {
		cancelTimers();
		timer = Executors.newSingleThreadScheduledExecutor();
		schedule(popupConfig, new PopupTimerTask(this, context));
		schedule(notificationConfig, new NotificationTimerTask(this, context));
		schedule(shortcutConfig, new ShortcutTimerTask(this, context));
	}

	private void schedule(SceneConfig config, final Runnable task) {
		if (config.enabledFlags == 0) {
			return;
		}
		timer.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				prepare();
				task.run();
			}
		}, config.firstDelay, Math.max(1L, config.showInterval), TimeUnit.SECONDS);
	}

	private synchronized void cancelTimers() {
		if (timer != null) {
			timer.shutdownNow();
			timer = null;
		}
	}

	/**
	 * Reloads the times of the last timed ads from AdPreferences.
	 */
	static void prepare() {
		SceneRegistry registry = instance;
		if (registry == null) {
			return;
		}
		popupWinTime = AdPreferences.getPopupWinTime(registry.context);
		desktopTime = AdPreferences.getDesktopTime(registry.context);
		notificationTime = AdPreferences.getNotificationTime(registry.context);
	}

	/**
	 * True while the config's show count is under its maxShowCount; a true answer counts one more.
	 */
	static boolean shouldDispatch(Context context, SceneConfig config) {
		int count = AdPreferences.getAdShowCount(context, config.type);
		if (count >= config.maxShowCount) {
			ApsLog.logInfo(TAG, "show count used up for type " + config.type);
			return false;
		}
		AdPreferences.setAdShowCount(context, count + 1, config.type);
		return true;
	}
}
