/*
 * Tests of how startOffer treats each kind of offer once offers are loaded from the server. An
 * installed app is launched, a market link is opened, and an APK is downloaded through
 * DownloadManager, with its states reported to an AdsDownloadNotifier listener. The download is
 * moved through its statuses by changing the shadow request and notifying the downloads URI. Other
 * tests check how download statuses map to states and that the notifier skips null and repeated
 * listeners.
 */
package com.zalralia.downlodmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.welledex.ads.AdError;
import com.welledex.ads.MvAdListener;
import com.welledex.ads.MvOfferInfo;
import com.welledex.stubs.ExampleHost;
import com.welledex.stubs.OfferServer;
import com.welledex.stubs.Sdk;
import com.welledex.zalralia.adsinterface.AdsManagerInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class StartOfferTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized, because state listeners may be called from threads other than the test's.
     */
    private final List<String> states = Collections.synchronizedList(new ArrayList<String>());

    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the lambda keeps it while
        // polling.
        ExampleHost.await("a started activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Moves the download through these statuses, as the download provider would report them. */
    private void moveDownload(int... statuses) {
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cursor = dm.query(new DownloadManager.Query());
        // The id of the last row the query returns is used, which is the download enqueued most
        // recently in this test.
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        cursor.close();
        for (int status : statuses) {
            shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
            // Each status is set and then announced on the downloads URI, and the looper is idled
            // so the observer reads it before the next status.
            app.getContentResolver().notifyChange(DownloadProvider.MY_DOWNLOADS_URI, null);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void eachOfferStartsItsOwnWay() throws Exception {
        OfferServer server = Sdk.start("[" + Sdk.offer("d.installed", "icon.png", "/apk/installed.apk") + ","
                + Sdk.offer("d.market", "icon.png", "market://details?id=d.market") + ","
                + Sdk.offer("d.apk", "icon.png", "/apk/d.apk") + "," + Sdk.offer("d.broken", "icon.png", "/apk/broken.apk") + "]");
        try {
            AdsManagerInterface ads = AdsManagerInterface.getAdsManagerInterface(app);
            AtomicBoolean loaded = new AtomicBoolean();
            // All four offers are loaded as type 1006, so startOffer can find each one by package
            // name.
            ads.requestAds(1006, 4, 0, new MvAdListener() {
                @Override
                public void getOfferResult(int type, List<MvOfferInfo> offers) {
                    loaded.set(true);
                }

                @Override
                public void onError(AdError error) {
                }
            });
            ExampleHost.await("offers", loaded::get);
            // The app is installed only after the offers have loaded, so startOffer sees it as
            // installed at launch time.
            Sdk.installLauncherApp(app, "d.installed");
            AdsDownloadNotifier.getInstance(app).addStateListener((appKey, state) -> states.add(appKey + " " + state));

            ads.startOffer("d.installed");
            assertEquals("d.installed.Main", nextStarted().getComponent().getClassName());
            ads.startOffer("d.market");
            Intent market = nextStarted();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals("market://details?id=d.market", market.getDataString());

            ads.startOffer("d.apk");
            // The APK offer enqueues a download and reports WAITING first, so the state count
            // reaches 1.
            ExampleHost.await("the download", () -> states.size() == 1);
            // RUNNING and SUCCESSFUL add DOWNLOADING and FINISH (3 states), and the broken offer's
            // WAITING makes 4.
            moveDownload(DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_SUCCESSFUL);
            ads.startOffer("d.broken");
            ExampleHost.await("the second download", () -> states.size() == 4);
            moveDownload(DownloadManager.STATUS_FAILED);
            assertEquals(Arrays.asList("d.apk WAITING", "d.apk DOWNLOADING", "d.apk FINISH", "d.broken WAITING",
                    "d.broken FAILED"), states);

            ads.startOffer("d.unknown");
            // An unknown package must start nothing: the sleep gives any background work time to
            // run, and no activity or new state may appear.
            Thread.sleep(300);
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(5, states.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadStatusesMapToStates() {
        // Each DownloadManager status maps to its own DownloadState.
        assertEquals(DownloadState.WAITING, AdsDownloadManager.toState(DownloadManager.STATUS_PENDING));
        assertEquals(DownloadState.DOWNLOADING, AdsDownloadManager.toState(DownloadManager.STATUS_RUNNING));
        assertEquals(DownloadState.PAUSED, AdsDownloadManager.toState(DownloadManager.STATUS_PAUSED));
        assertEquals(DownloadState.FINISH, AdsDownloadManager.toState(DownloadManager.STATUS_SUCCESSFUL));
        assertEquals(DownloadState.FAILED, AdsDownloadManager.toState(DownloadManager.STATUS_FAILED));
    }

    @Test
    public void aNullOrRepeatedListenerIsNotAdded() throws Exception {
        // A fresh notifier ignores a null listener and a repeated one, so one notification gives
        // exactly one entry.
        Sdk.reset();
        AdsDownloadNotifier notifier = AdsDownloadNotifier.getInstance(app);
        DownloadStateListener listener = (appKey, state) -> states.add(appKey);
        notifier.addStateListener(null);
        notifier.addStateListener(listener);
        notifier.addStateListener(listener);
        notifier.notifyStateChange("key", DownloadState.FINISH);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("key"), states);
    }
}
