/*
 * Tests of the SDK utilities on a Robolectric device. They cover reading the license from manifest
 * metadata and the cached id, the DeviceUtils checks, URL and string-list decoding, stream
 * reading, launching an app with a fallback, and the WebView client's page-state messages and SSL
 * handling.
 */
package com.zalralia.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import com.welledex.stubs.Sdk;
import com.welledex.utils.AdPreferences;
import com.welledex.utils.SdkConfig;
import com.welledex.utils.StreamUtils;
import com.zalralia.ads.webview.WebViewStateClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theLicenseComesFromTheManifestAndTheIdIsMadeOnce() throws Exception {
        Bundle meta = new Bundle();
        meta.putString("License", "text-of-the-license");
        meta.putInt("Production", 42);
        // The metadata goes into the app's own package info, where loadLicense reads it; the int
        // 42 is expected back as the string "42".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        SdkConfig.loadLicense(app);
        assertEquals("text-of-the-license", SdkConfig.license);
        assertEquals("42", SdkConfig.production);
        // With a null context the values already loaded stay as they were.
        SdkConfig.loadLicense(null);
        assertEquals("42", SdkConfig.production);

        // Clearing the static cache makes getCachedId produce the id; a second call returns the
        // same id.
        Sdk.reset();
        String id = AdPreferences.getCachedId(app);
        assertFalse(id.isEmpty());
        assertEquals(id, AdPreferences.getCachedId(app));
        // Even after the static field is cleared again, the same id returns, so it is kept beyond
        // that field.
        Sdk.reset();
        assertEquals("kept across runs", id, AdPreferences.getCachedId(app));
    }

    @Test
    public void deviceUtilsAnswerFromTheDevice() throws Exception {
        assertTrue(DeviceUtils.isPackageInstalled(app, app.getPackageName()));
        assertFalse(DeviceUtils.isPackageInstalled(app, "com.example.absent"));
        assertTrue(DeviceUtils.isMarketUrl("https://play.google.com/store/apps/details?id=a"));
        assertFalse(DeviceUtils.isMarketUrl(""));
        assertEquals("c", DeviceUtils.parseThirdSegment("a|b|c|d"));
        // The advertising id must be read on a worker thread. Without Play services installed it
        // is null.
        assertNull(Sdk.onWorker(() -> DeviceUtils.getAdvertisingId(app)));
        // After the Play services package is installed and its id service binds, the id comes from
        // that service.
        Sdk.installPlayServices(app, "ad-id-1");
        assertEquals("ad-id-1", Sdk.onWorker(() -> DeviceUtils.getAdvertisingId(app)));
    }

    @Test
    public void referrerAndStringListsAreDecoded() {
        // The referrer parameter comes back URL-decoded; a URL without one gives null.
        assertEquals("utm_source=a&utm_medium=b", DeviceUtils.getReferrer("market://details?id=x&referrer=utm_source%3Da%26utm_medium%3Db"));
        assertNull(DeviceUtils.getReferrer("market://details?id=x"));
        // Spaces inside items are dropped ("two words" becomes "twowords") and "{@}" becomes a
        // backslash; "[]" and null both give an empty list.
        assertEquals(Arrays.asList("one", "twowords", "back\\slash"),
                DeviceUtils.parseStringList("[\"one\", \"two words\", \"back{@}slash\"]"));
        assertTrue(DeviceUtils.parseStringList("[]").isEmpty());
        assertTrue(DeviceUtils.parseStringList(null).isEmpty());
        // The text is 1 + 3000 × 2 = 6001 UTF-8 bytes, so a buffered read must keep each two-byte
        // character whole to return the text unchanged.
        String text = "a" + "\u00e9".repeat(3000);
        assertEquals(text, StreamUtils.readStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    }

    @Test
    public void launchAppFallsBackToTheLauncherActivity() throws Exception {
        Sdk.installLauncherApp(app, "u.app");
        // This context throws on the first startActivity only, so launchApp has to fall back to a
        // second intent aimed at the launcher activity.
        ContextWrapper refusesFirst = new ContextWrapper(app) {
            private boolean refused;

            @Override
            public void startActivity(Intent intent) {
                if (!refused) {
                    refused = true;
                    throw new ActivityNotFoundException("launch intent refused");
                }
                super.startActivity(intent);
            }
        };
        assertTrue(DeviceUtils.launchApp(refusesFirst, "u.app"));
        // The intent that was started names the launcher component and carries the LAUNCHER
        // category.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("u.app.Main", started.getComponent().getClassName());
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
        // A package that is not installed cannot be launched, and launchApp returns false.
        assertFalse(DeviceUtils.launchApp(app, "com.example.absent"));
    }

    @Test
    public void theWebViewClientSendsPageStatesAndCancelsOnSslErrors() {
        WebView webView = new WebView(app);
        WebViewStateClient client = new WebViewStateClient();
        // Page start, page finish and load error reach the handler as 1001, 1002 and 1003, in that
        // order.
        assertEquals(Arrays.asList(1001, 1002, 1003), Sdk.playPageStates(webView, client));
        SslErrorHandler handler = Shadow.newInstanceOf(SslErrorHandler.class);
        // An SSL error is expected to cancel the request through the handler.
        client.onReceivedSslError(webView, handler, null);
        assertTrue(shadowOf(handler).wasCancelCalled());
    }
}
