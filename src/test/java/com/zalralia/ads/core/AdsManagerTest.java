/*
 * Tests of the ad manager against an offer server that each test starts fresh with three offers
 * and stops afterwards. Native ads, requestAds, click and show reports, and the plugin manager are
 * run from start to end. OfferStrategy's daily limit on requests off Wi-Fi is also checked. The
 * helpers into and await put the listener's answer, either the offer list or an AdError, into one
 * AtomicReference and poll until it arrives.
 */
package com.zalralia.ads.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.ConnectivityManager;

import com.du.appsadlib.config.AdsConfig;
import com.du.appsadlib.store.DateStore;
import com.evmerio.ISdkManager;
import com.evmerio.SdkFactory;
import com.welledex.ads.AdError;
import com.welledex.ads.MvAdListener;
import com.welledex.ads.MvNativeAd;
import com.welledex.ads.MvOfferInfo;
import com.welledex.stubs.ExampleHost;
import com.welledex.stubs.OfferServer;
import com.welledex.stubs.Sdk;
import com.welledex.utils.AdPreferences;
import com.welledex.zalralia.adsinterface.AdsManagerInterface;
import com.zalralia.ads.strategy.OfferStrategy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    /**
     * Preference key that holds the date the off-Wi-Fi offer count belongs to; a different date
     * makes the strategy reset that count.
     */
    private static final String DATE_KEY = "getoffercountunwifi_date";
    private final Application app = RuntimeEnvironment.getApplication();
    private OfferServer server;

    @Before
    public void start() throws Exception {
        // Sdk.start clears the SDK singletons, points the SDK at the new server and puts the
        // device on Wi-Fi, so each test begins on Wi-Fi.
        server = Sdk.start("[" + Sdk.offer("a.one", "icon.png", "market://details?id=a.one") + ","
                + Sdk.offer("a.two", "icon.png", "/apk/two.apk") + "," + Sdk.offer("a.three", "icon.png", "/apk/three.apk") + "]");
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The offers, or the AdError, that the listener got. */
    private static Object await(AtomicReference<Object> answer) {
        ExampleHost.await("the ad listener", () -> answer.get() != null);
        return answer.get();
    }

    /**
     * Both callbacks write into the same reference, so a caller cannot tell a list from an error
     * until it checks the type.
     */
    private static MvAdListener into(AtomicReference<Object> answer) {
        return new MvAdListener() {
            @Override
            public void getOfferResult(int type, List<MvOfferInfo> offers) {
                answer.set(offers);
            }

            @Override
            public void onError(AdError error) {
                answer.set(error);
            }
        };
    }

    @Test
    @SuppressWarnings("unchecked")
    public void nativeAdsComeFromTheServerWithTheirIconsSaved() {
        MvNativeAd.nativeAdInit(app);
        MvNativeAd ad = new MvNativeAd(app);
        // The same ad object is reused for counts 2 and 3: the server has three offers, so the
        // list is expected to be cut to exactly the requested count.
        for (int count : new int[]{2, 3}) {
            AtomicReference<Object> answer = new AtomicReference<>();
            ad.setApAdListener(into(answer));
            ad.getMoboAdsData(count);
            List<MvOfferInfo> offers = (List<MvOfferInfo>) await(answer);
            assertEquals(count, offers.size());
            assertEquals("a.two", offers.get(1).getPackageName());
            assertTrue(new File(offers.get(1).getAppIconPath()).length() > 0);
        }
    }

    @Test
    public void aRefusalOrAServerErrorReachesOnError() {
        // Off Wi-Fi, today's date is stored so the count is not reset, and the count is set one
        // above the maximum. The strategy therefore refuses before any network call, which is why
        // the server never sees "/offers".
        ExampleHost.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        AdPreferences.setPrefString(app, DATE_KEY, DateStore.getCurrentDate());
        AdsConfig.init();
        AdPreferences.setOfferCountUnWifi(app, AdsConfig.getMaxCount() + 1);
        AtomicReference<Object> refused = new AtomicReference<>();
        AdsManagerInterface.getAdsManagerInterface(app).requestAds(1004, 1, 0, into(refused));
        assertTrue(await(refused) instanceof AdError);
        assertFalse(server.requests.contains("/offers"));

        ExampleHost.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        // Back on Wi-Fi the strategy passes, and the server's 500 response is turned into an
        // AdError with this message.
        server.offerStatus = 500;
        AtomicReference<Object> failed = new AtomicReference<>();
        AdsManagerInterface.getAdsManagerInterface(app).requestAds(1004, 1, 0, into(failed));
        assertEquals("offer request failed", ((AdError) await(failed)).getErrorMsg());
    }

    @Test
    public void clickAndShowReportsReachTheServer() {
        AdsManagerInterface ads = AdsManagerInterface.getAdsManagerInterface(app);
        ads.adsClickNotification(1006, "a.one");
        ads.adsShowNotification(1006, "a.two");
        ExampleHost.await("reports", () -> server.clicks.equals(Arrays.asList("a.one")) && server.shows.equals(Arrays.asList("a.two")));
    }

    @Test
    public void thePluginManagerShowsAdsThroughItsPlugin() {
        // Clears earlier logs so that the first entry under the plugin's tag comes from this call.
        ShadowLog.clear();
        ISdkManager manager = SdkFactory.newSdkManager(app);
        // showAd is expected to refuse type 2 and accept type 1; the plugin then logs its result
        // for that type later, which is why the test polls for the log.
        assertFalse(manager.showAd(2));
        assertTrue(manager.showAd(1));
        ExampleHost.await("the plugin's result", () -> !ShadowLog.getLogsForTag("PluginMovobee").isEmpty());
        assertEquals("getOfferResult arg1=1", ShadowLog.getLogsForTag("PluginMovobee").get(0).msg);
    }

    @Test
    public void offerStrategyHoldsOnlyNonNativeRequestsOffWifiToTheDailyCount() {
        // init is called before getMaxCount so the limit read here is the configured one.
        AdsConfig.init();
        int max = AdsConfig.getMaxCount();
        AdPreferences.setPrefString(app, DATE_KEY, DateStore.getCurrentDate());
        AdPreferences.setOfferCountUnWifi(app, max + 1);
        // On Wi-Fi the request passes even with the count above the maximum.
        assertTrue("Wi-Fi", new OfferStrategy(app, 1004).canShowOffer());
        ExampleHost.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        // Type 1006 passes off Wi-Fi whatever the count is.
        assertTrue("native", new OfferStrategy(app, 1006).canShowOffer());
        // Type 1004 fails at max + 1 but passes at max, so only a count above the maximum refuses.
        assertFalse("over the count", new OfferStrategy(app, 1004).canShowOffer());
        AdPreferences.setOfferCountUnWifi(app, max);
        assertTrue("at the count", new OfferStrategy(app, 1004).canShowOffer());

        // A stored date other than today resets the count to 0 and stores today's date, and the
        // request passes.
        AdPreferences.setPrefString(app, DATE_KEY, "2000-01-01");
        AdPreferences.setOfferCountUnWifi(app, max + 1);
        assertTrue("new day", new OfferStrategy(app, 1004).canShowOffer());
        assertEquals(0, AdPreferences.getOfferCountUnWifi(app));
        assertEquals(DateStore.getCurrentDate(), AdPreferences.getPrefString(app, DATE_KEY));
    }
}
