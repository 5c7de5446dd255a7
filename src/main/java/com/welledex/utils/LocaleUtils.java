/*
 * Returns the device locale string from the context's configuration, cached after the first
 * non-empty read, so later configuration changes are not picked up.
 */
package com.welledex.utils;

import android.content.Context;
import android.text.TextUtils;

public final class LocaleUtils {
    
    private static String defaultLocale = "";
    private static String cachedLocale = "";
    
    public static String getLocale(Context cx) {
        if (TextUtils.isEmpty(cachedLocale)) {
            cachedLocale = cx.getResources().getConfiguration().locale.toString();
        }
        return cachedLocale;
    }
    
}
