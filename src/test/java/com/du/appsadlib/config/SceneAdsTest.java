/*
 * Robolectric tests of the scene ads. A stub server from Sdk serves one offer and the scene
 * config, SceneRegistry fetches that config, and SceneDispatcher shows ads for a bitmask of
 * scenes. Bit 1 gives a launcher shortcut, 2 a popup window, 4 a notification and 8 a started
 * ProxyActivity. Results are checked through broadcast intents, posted notifications, windows
 * added to the WindowManager and the show and click reports the server records. Asynchronous work
 * is awaited with ExampleHost.await, short sleeps and idling the main looper.
 */
package com.du.appsadlib.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.du.appsadlib.ui.ProxyActivity;
import com.welledex.stubs.ExampleHost;
import com.welledex.stubs.Sdk;
import com.welledex.stubs.OfferServer;
import com.welledex.stubs.Sdk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneAdsTest {
    /**
     * The launcher broadcast action that shortcuts() filters for.
     */
    private static final String SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
    private final Application app = RuntimeEnvironment.getApplication();
    private final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private OfferServer server;

    /** Starts the servers with one offer whose icon is that file, and fetches the scene config. */
    private void start(String icon) throws Exception {
        // A JSON array holding one offer for package s.app with the given icon file. The market
        // link is what ProxyActivity later opens.
        server = Sdk.start("[" + Sdk.offer("s.app", icon, "market://details?id=s.app") + "]");
        // Must be set before init so that the config is fetched from this stub server.
        SceneRegistry.fetchUrl = server.url() + "/config";
        SceneRegistry.init(app);
        // Waits until desktopConfig.enabledFlags is 8, the sign that the fetched config has been
        // applied.
        ExampleHost.await("the scene config", () -> SceneRegistry.desktopConfig.enabledFlags == 8);
    }

    @After
    public void stop() {
        // Null in tests that never call start.
        if (server != null) {
            server.stop();
        }
    }

    private List<Intent> shortcuts() {
        List<Intent> found = new java.util.ArrayList<>();
        // Robolectric records every broadcast sent since the test began, so each call returns all
        // shortcuts so far.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (SHORTCUT.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    private Intent nextStarted() {
        // A one-element array lets the lambda store what it found. getNextStartedActivity consumes
        // the intent, so each call returns the next one.
        Intent[] started = new Intent[1];
        ExampleHost.await("a started activity", () -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void theSceneConfigComesFromTheConfigServer() throws Exception {
        start("icon.png");
        assertEquals(1, SceneRegistry.shortcutConfig.enabledFlags);
        assertEquals(2, SceneRegistry.shortcutConfig.maxShowCount);
        assertEquals(60L, SceneRegistry.popupConfig.timeoutSeconds);
        assertEquals(1002, SceneRegistry.notificationConfig.type);
        AdsConfig.init();
        assertEquals(5, AdsConfig.getMaxCount());

        // With the config endpoint failing, a new init makes two more requests, three in all. The
        // 5.5 s sleep checks that no further tries follow, and the desktop scene ends with no
        // flags instead of keeping 8.
        server.configStatus = 500;
        SceneRegistry.init(app);
        ExampleHost.await("two tries", () -> Collections.frequency(server.requests, "/config") == 3);
        Thread.sleep(5500);
        assertEquals(3, Collections.frequency(server.requests, "/config"));
        assertEquals(0, SceneRegistry.desktopConfig.enabledFlags);
    }

    @Test
    public void eachEnabledSceneShowsItsAd() throws Exception {
        start("icon.png");
        SceneDispatcher.dispatchScene(app, 1 | 4 | 8);
        ExampleHost.await("shortcut and notification", () -> shortcuts().size() == 1 && shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals("App s.app", shortcuts().get(0).getStringExtra("android.intent.extra.shortcut.NAME"));
        Intent target = shortcuts().get(0).getParcelableExtra("android.intent.extra.shortcut.INTENT");
        assertEquals(ProxyActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("s.app", target.getStringExtra(ProxyActivity.EXTRA_PACKAGE));
        assertEquals(ProxyActivity.class.getName(), nextStarted().getComponent().getClassName());
        ExampleHost.await("show reports", () -> server.shows.size() == 2);

        // The first dispatch above already used one of the shortcut's two shows, so these two
        // calls may add only one more. The sleep and idle give a third shortcut time to appear
        // before the count is checked.
        SceneDispatcher.dispatchScene(app, 1);
        SceneDispatcher.dispatchScene(app, 1);
        ExampleHost.await("a second shortcut", () -> shortcuts().size() == 2);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals("the show count is used up", 2, shortcuts().size());
    }

    @Test
    public void anOfferWithoutItsIconShowsNothing() throws Exception {
        // Invalid image bytes then decode to null instead of a placeholder bitmap, so a missing
        // icon cannot be drawn.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        start("missing.png");
        SceneDispatcher.dispatchScene(app, 1 | 2 | 4);
        // Waits for three icon requests before checking that no scene showed or reported anything.
        ExampleHost.await("the icon requests", () -> Collections.frequency(server.requests, "/icons/missing.png") == 3);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(shortcuts().isEmpty());
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(Sdk.windows(wm).isEmpty());
        assertTrue(server.shows.isEmpty());
    }

    private static void touch(View view, int action, float x, float y) {
        // Arguments are down time, event time, action, x, y and meta state.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void thePopupMovesWhenDraggedOpensOnATapAndClosesItself() throws Exception {
        start("icon.png");
        SceneDispatcher.dispatchScene(app, 2);
        ExampleHost.await("the popup", () -> Sdk.windows(wm).size() == 1);
        View popup = Sdk.windows(wm).get(0);
        assertEquals(2, ((ViewGroup) popup).getChildCount());
        touch(popup, MotionEvent.ACTION_DOWN, 100, 100);
        // A drag from (100,100) to (160,130) moves the window by the finger's offset, 60 and 30.
        touch(popup, MotionEvent.ACTION_MOVE, 160, 130);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        assertEquals(60, params.x);
        assertEquals(30, params.y);
        touch(popup, MotionEvent.ACTION_UP, 160, 130);
        assertEquals("a drag is no tap", 1, Sdk.windows(wm).size());
        // A press and release only 10 px apart counts as a tap. It closes the popup and sends a
        // click report.
        touch(popup, MotionEvent.ACTION_DOWN, 160, 130);
        touch(popup, MotionEvent.ACTION_UP, 170, 140);
        assertTrue(Sdk.windows(wm).isEmpty());
        ExampleHost.await("the click report", () -> server.clicks.contains("s.app"));

        // Raises the limit so that a second popup may show. Idling the main looper for 10 s then
        // runs its delayed close.
        SceneRegistry.popupConfig.maxShowCount = 2;
        SceneDispatcher.dispatchScene(app, 2);
        ExampleHost.await("the second popup", () -> Sdk.windows(wm).size() == 1);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue("closed after its delay", Sdk.windows(wm).isEmpty());
    }

    @Test
    public void theProxyActivityReportsTheClickAndStartsTheOffer() throws Exception {
        start("icon.png");
        SceneDispatcher.dispatchScene(app, 1 | 8);
        ExampleHost.await("the shortcut", () -> shortcuts().size() == 1);
        Intent screenAd = nextStarted();
        // Started from the shortcut intent, ProxyActivity opens the market link and finishes at
        // once. The screen-ad intent keeps it open until the ad is clicked.
        ProxyActivity shortcut = Robolectric.buildActivity(ProxyActivity.class,
                (Intent) shortcuts().get(0).getParcelableExtra("android.intent.extra.shortcut.INTENT")).setup().get();
        assertEquals("market://details?id=s.app", nextStarted().getDataString());
        assertTrue(shortcut.isFinishing());

        ProxyActivity screen = Robolectric.buildActivity(ProxyActivity.class, screenAd).setup().get();
        assertFalse(screen.isFinishing());
        // The first child of the content frame is the ad's root view, which has two children.
        ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(2, content.getChildCount());
        content.performClick();
        assertEquals("market://details?id=s.app", nextStarted().getDataString());
        assertTrue(screen.isFinishing());
        // One click report comes from each activity.
        ExampleHost.await("both clicks", () -> server.clicks.size() == 2);
    }

    @Test
    public void shouldDispatchCountsShowsUpToTheMaximum() {
        // shouldDispatch stores a show count in AdPreferences under type 1005. With a maximum of
        // 2, the third call is refused and the stored count stays 2.
        SceneConfig config = new SceneConfig(null, 1005);
        config.maxShowCount = 2;
        assertTrue(SceneRegistry.shouldDispatch(app, config));
        assertTrue(SceneRegistry.shouldDispatch(app, config));
        assertFalse(SceneRegistry.shouldDispatch(app, config));
        assertEquals(2, com.welledex.utils.AdPreferences.getAdShowCount(app, 1005));
    }

    @Test
    public void applyConfigSetsTheGivenFieldsAndKeepsTheRest() throws Exception {
        // A fresh config, so only the JSON's fields change: enabledFlags becomes 6 and firstDelay
        // 9, while timeoutSeconds keeps 30. Malformed JSON throws instead of being ignored.
        SceneRegistry.popupConfig = new SceneConfig(null, 1005);
        SceneRegistry.applyConfig(null, "{\"popup\":{\"enabledFlags\":6,\"firstDelay\":9}}");
        assertEquals(6, SceneRegistry.popupConfig.enabledFlags);
        assertEquals(9L, SceneRegistry.popupConfig.firstDelay);
        assertEquals(30L, SceneRegistry.popupConfig.timeoutSeconds);
        assertThrows(Exception.class, () -> SceneRegistry.applyConfig(null, "not json"));
    }
}
