package com.welledex.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ConfigReader {

    /**
     * The app's manifest meta-data value for key as text, or null when it has none.
     */
    public static String readValue(Context cx, String key) throws PackageManager.NameNotFoundException {
        ApplicationInfo info = cx.getPackageManager().getApplicationInfo(cx.getPackageName(), PackageManager.GET_META_DATA);
        if (info.metaData == null || info.metaData.get(key) == null) {
            return null;
        }
        return String.valueOf(info.metaData.get(key));
    }
}
