package com.du.appsadlib.store;

import android.content.Context;

import com.welledex.utils.AdPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DateStore {

	/**
	 * Today as yyyy-MM-dd.
	 */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	/**
	 * True when the date stored under key is today.
	 */
	public static boolean isSameDay(Context context, String key) {
		return getCurrentDate().equals(AdPreferences.getPrefString(context, key));
	}
}
