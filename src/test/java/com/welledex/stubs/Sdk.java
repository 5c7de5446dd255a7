package com.welledex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.welledex.utils.AdPreferences;
import com.zalralia.ads.webview.StateHandler;
import com.zalralia.ads.webview.WebViewStateClient;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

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

    /** Plays Google Play services: installs its package and hands the advertising-id service stand-in. */
    public static void installPlayServices(Application app, String adId) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdIdServiceBinder(adId));
    }

    /** Installs a package with a launcher activity. */
    public static ComponentName installLauncherApp(Application app, String packageName) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    /** Runs call on a worker thread, as the SDK requires, while the main looper runs. */
    public static <T> T onWorker(Callable<T> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                T value = call.call();
                result.set(value == null ? "null" : value);
            } catch (Exception e) {
                result.set(e);
            }
        }).start();
        ExampleHost.await("worker", () -> result.get() != null);
        @SuppressWarnings("unchecked")
        T value = "null".equals(result.get()) ? null : (T) result.get();
        return value;
    }

    /** Sets the client on the WebView, plays a page start, finish and load error, and returns the states its handler got. */
    public static List<Integer> playPageStates(WebView webView, WebViewStateClient client) {
        webView.setWebViewClient(client);
        List<Integer> states = new ArrayList<>();
        client.setStateHandler(new StateHandler() {
            @Override
            public void handleMessage(Message msg) {
                states.add(msg.what);
            }
        });
        client.onPageStarted(webView, "https://example.invalid/", null);
        client.onPageFinished(webView, "https://example.invalid/");
        client.onReceivedError(webView, -2, "host lookup", "https://example.invalid/");
        ShadowLooper.idleMainLooper();
        return states;
    }

    /** The overlay windows shown. */
    public static List<View> windows(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }
}
