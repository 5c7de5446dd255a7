/*
 * Reads the active network from ConnectivityManager and reduces it to two answers: connected or
 * not, and Wi-Fi, mobile or none.
 */
package com.welledex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    /**
     * The kind of the active network.
     */
    public enum NetworkType {
        WIFI, MOBILE, NONE;

        public String getType() {
            return name();
        }
    }

    public static boolean isNetworkAvailable(Context cx) {
        NetworkInfo info = getActiveNetwork(cx);
        return info != null && info.isConnected();
    }

    /**
     * WIFI or MOBILE while such a network is connected, else NONE.
     */
    public static NetworkType getNetworkState(Context cx) {
        NetworkInfo info = getActiveNetwork(cx);
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as MOBILE.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }

    private static NetworkInfo getActiveNetwork(Context cx) {
        ConnectivityManager cm = (ConnectivityManager) cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
