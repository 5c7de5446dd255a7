package com.welledex.stubs;

import android.app.Application;
import android.net.ConnectivityManager;

import com.welledex.utils.AdPreferences;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test support: a fresh SDK pointed at a server stand-in. */
public final class Sdk {
    private static final String[][] SINGLETONS = {
            {"com.welledex.zalralia.adsinterface.AdsManagerInterface", "instance"},
            {"com.welledex.zalralia.reflectinterface.AdsManagerReflectInterface", "instance"},
            {"com.zalralia.downlodmanager.AdsDownloadManager", "instance"},
            {"com.zalralia.downlodmanager.AdsDownloadNotifier", "instance"},
            {"com.welledex.utils.AdPreferences", "mCachedId"}};

    /** Clears the process-wide singletons, which Robolectric keeps from one test to the next. */
    public static void reset() throws Exception {
        for (String[] field : SINGLETONS) {
            ReflectionHelpers.setStaticField(Class.forName(field[0]), field[1], null);
        }
    }

    /** Starts a server with these offers and the data files' scene config; the SDK on Wi-Fi uses it. */
    public static OfferServer start(String offersJson) throws Exception {
        reset();
        Application app = RuntimeEnvironment.getApplication();
        OfferServer server = new OfferServer(offersJson, OfferServer.read("scene-config.json"));
        AdPreferences.setHostUrl(app, server.url());
        ExampleHost.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        return server;
    }

    /** One offer JSON item. */
    public static String offer(String pkg, String icon, String downloadUrl) {
        return "{\"packageName\":\"" + pkg + "\",\"appName\":\"App " + pkg + "\",\"icon\":\"" + icon
                + "\",\"downloadUrl\":\"" + downloadUrl + "\",\"description\":\"About " + pkg + "\"}";
    }
}
