/*
 * Wraps android.util.Log with tags prefixed by apslog: and prints only while
 * SdkConfig.debugEnabled is true.
 */
package com.welledex.utils;

import android.util.Log;

public final class ApsLog {

    public static void logDebug(String tag, String msg) {
        if (SdkConfig.debugEnabled) {
            // Appending an empty string turns a null msg into the text null.
            Log.d("apslog:" + tag, msg + "" );
        }
    }

    public static void logInfo(String tag, String msg) {
        if (SdkConfig.debugEnabled) {
            Log.i("apslog:" + tag, msg + "" );
        }
    }

    public static void logError(String tag, String msg) {
        if (SdkConfig.debugEnabled) {
            Log.e("apslog:" + tag, msg + "" );
        }
    }

}
