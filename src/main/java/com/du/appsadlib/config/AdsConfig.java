package com.du.appsadlib.config;

import org.json.JSONObject;

/**
 * The daily count of offer requests off Wi-Fi: 3, unless the scene config gives maxOfferCount.
 */
public final class AdsConfig {
	private static final int DEFAULT_MAX_COUNT = 3;
	static volatile String configJson = null;
	private static volatile int maxCount = DEFAULT_MAX_COUNT;

	public static void init() {
		int count = DEFAULT_MAX_COUNT;
		try {
			if (configJson != null) {
				count = new JSONObject(configJson).optInt("maxOfferCount", DEFAULT_MAX_COUNT);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		maxCount = count;
	}

	public static int getMaxCount() {
		return maxCount;
	}
}
