package com.welledex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.du.appsadlib.config.SceneDispatcher;
import com.du.appsadlib.config.SceneRegistry;
import com.du.appsplatform.client.ApsManager;
import com.du.appsplatform.service.ApsService;
import com.welledex.ads.AdError;
import com.welledex.ads.MvAdListener;
import com.welledex.ads.MvNativeAd;
import com.welledex.ads.MvOfferInfo;
import com.welledex.utils.AdPreferences;
import com.welledex.zalralia.adsinterface.AdsManagerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The example host app: under Robolectric, which plays Android, it starts the offer and config
 * server stand-in, points the SDK's settings at it, does what an app linking the SDK does and
 * prints what came back. Run it with: mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until done holds, for at most 15 s. */
    public static void await(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Makes a connected network of the type (ConnectivityManager.TYPE_WIFI or TYPE_MOBILE) active. */
    public static void setNetwork(Context context, int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED));
    }

    /**
     * Plays Android's part in binding ApsService: hands the created service's binder, as if from
     * another process, to the SDK's bind Intent. Returns that "process".
     */
    public static RemoteBinder bindApsService(Application app, ApsService service) {
        Intent intent = new Intent("com.du.appsplatform.CORE_SERVICE").setPackage(app.getPackageName());
        RemoteBinder process = new RemoteBinder(service.onBind(intent));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, ApsService.class), process);
        return process;
    }

    private static void print(String job, Object what) {
        System.out.println("[example] " + job + ": " + what);
    }

    @Test
    public void run() throws Exception {
        OfferServer server = OfferServer.fromDataFiles();
        try {
            Bundle meta = new Bundle();
            meta.putString("License", "example-license-text");
            meta.putString("Production", "example-product");
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
            setNetwork(app, ConnectivityManager.TYPE_WIFI);
            AdPreferences.setHostUrl(app, server.url());
            SceneRegistry.fetchUrl = server.url() + "/config";
            print("start", "offer and config server stand-in at " + server.url());

            bindApsService(app, Robolectric.buildService(ApsService.class).create().get());
            ApsManager.getInstance().init(app);
            await("registration", () -> !ShadowLog.getLogsForTag("ApsService").isEmpty());
            print("platform service", "this app " + ShadowLog.getLogsForTag("ApsService").get(0).msg + "ed");

            AtomicReference<List<MvOfferInfo>> offers = new AtomicReference<>();
            MvNativeAd.nativeAdInit(app);
            MvNativeAd ad = new MvNativeAd(app);
            ad.setApAdListener(new MvAdListener() {
                @Override
                public void getOfferResult(int type, List<MvOfferInfo> list) {
                    offers.set(list);
                }

                @Override
                public void onError(AdError error) {
                    print("native ads", "onError " + error.getErrorMsg());
                }
            });
            ad.getMoboAdsData(2);
            await("two offers", () -> offers.get() != null);
            for (MvOfferInfo offer : offers.get()) {
                print("native ad", offer.getAppName() + " (" + offer.getPackageName() + "), icon " + offer.getAppIconPath());
            }

            SceneRegistry.init(app);
            await("scene config", () -> SceneRegistry.desktopConfig.enabledFlags == 8);
            SceneDispatcher.dispatchScene(app, 1);
            AtomicReference<Intent> shortcut = new AtomicReference<>();
            await("shortcut", () -> {
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                        shortcut.set(intent);
                    }
                }
                return shortcut.get() != null;
            });
            print("shortcut ad", shortcut.get().getStringExtra("android.intent.extra.shortcut.NAME"));

            String pkg = offers.get().get(0).getPackageName();
            AdsManagerInterface.getAdsManagerInterface(app).startOffer(pkg);
            AtomicReference<Intent> started = new AtomicReference<>();
            await("offer start", () -> {
                started.set(shadowOf(app).getNextStartedActivity());
                return started.get() != null;
            });
            print("start " + pkg, started.get().getAction() + " " + started.get().getDataString());
        } finally {
            server.stop();
        }
    }
}
