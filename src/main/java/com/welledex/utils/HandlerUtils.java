package com.welledex.utils;

import android.os.Handler;
import android.os.Looper;

public final class HandlerUtils {

    private static Handler handler = null;

    /**
     * One handler on the main looper, shared by the process.
     */
    public static synchronized Handler getHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
