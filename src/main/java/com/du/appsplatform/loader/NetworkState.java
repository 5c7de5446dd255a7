/*
 * Static holder of connectivity flags for the loader. checkConnectivity, reached from
 * NetworkCheckTask, records whether the active network is a connected Wi-Fi link. setConnected
 * records a value from the caller and also switches LoadScheduler between 2-minute and hourly
 * polling. The singleton instance holds no state of its own, since all flags are static atomics.
 */
package com.du.appsplatform.loader;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NetworkState {
    private static AtomicBoolean connected = new AtomicBoolean(false);
    private static AtomicBoolean enabled = new AtomicBoolean(true);
    private static AtomicBoolean active = new AtomicBoolean(false);
    private static NetworkState instance = new NetworkState();

    private NetworkState() {
    }

    public static NetworkState getInstance() {
        return instance;
    }

    public static void setConnected(boolean flag) {
        connected.set(flag);
        // Each call rebuilds the timer, so the polling schedule restarts from its new initial
        // delay.
        LoadScheduler.setFrequentPolling(flag);
    }

    public static boolean checkConnectivity(Context context) {
        boolean isWifi = false;
        NetworkInfo activeNetwork;
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager, no active network, a network that is still connecting, and a
        // non-Wi-Fi type all leave the result false.
        if (manager != null && (activeNetwork = manager.getActiveNetworkInfo()) != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            isWifi = true;
        }
        // Unlike setConnected, this leaves the polling rate unchanged.
        connected.set(isWifi);
        return isWifi;
    }

    public static void setActive(boolean flag) {
        active.set(flag);
    }
}
