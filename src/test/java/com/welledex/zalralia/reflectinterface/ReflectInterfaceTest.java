/*
 * Tests of the reflection-facing ad entry. Offers are fetched through AdsManagerReflectInterface
 * from the offer server, and click and show reports are checked on that server. MethodInvoker is
 * expected to choose overloads the way the Java compiler does. An AppOfferInfoReflect is sent
 * through a Parcel, and AdsCallbackHandler's answer to a message it cannot read is checked.
 */
package com.welledex.zalralia.reflectinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import com.welledex.stubs.ExampleHost;
import com.welledex.stubs.OfferServer;
import com.welledex.stubs.Sdk;
import com.zalralia.ads.reflect.MethodInvoker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ReflectInterfaceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offersAndReportsGoThroughTheReflectionEntry() throws Exception {
        // One offer uses a market link and the other a relative APK path, so each way of resolving
        // a download path is seen.
        OfferServer server = Sdk.start("[" + Sdk.offer("r.one", "icon.png", "market://details?id=r.one") + ","
                + Sdk.offer("r.two", "icon.png", "/apk/two.apk") + "]");
        try {
            AdsManagerReflectInterface reflect = AdsManagerReflectInterface.getAdsManagerInterface(app);
            AtomicInteger type = new AtomicInteger();
            AtomicReference<List<AppOfferInfoReflect>> offers = new AtomicReference<>();
            // The callback may run off the test thread, so its results go into atomic holders and
            // the test polls them with await.
            reflect.asyncGetOffer(AdsManagerReflectInterface.AD_TYPE_BANNER, 0, 0, (activeType, list) -> {
                type.set(activeType);
                offers.set(list);
            });
            ExampleHost.await("offers", () -> offers.get() != null);
            assertEquals(AdsManagerReflectInterface.AD_TYPE_BANNER, type.get());
            assertEquals(2, offers.get().size());
            AppOfferInfoReflect two = offers.get().get(1);
            assertEquals("r.two", two.getPackageName());
            assertEquals("App r.two", two.getSname());
            assertEquals("About r.two", two.getAppDescription());
            // A relative download path is resolved against the server: "/apk/two.apk" becomes
            // server.url() + "/apk/two.apk".
            assertEquals(server.url() + "/apk/two.apk", two.getAppDownloadPath());
            // The icon has been downloaded to a local file that is not empty.
            assertTrue(new java.io.File(two.getLocalIconPath()).length() > 0);

            // Each report has to arrive exactly once: the server lists must equal a single package
            // each.
            reflect.adsClickNotification(1004, "r.one");
            reflect.adsShowNotification(1004, "r.two");
            ExampleHost.await("reports", () -> server.clicks.equals(Arrays.asList("r.one")) && server.shows.equals(Arrays.asList("r.two")));
        } finally {
            server.stop();
        }
    }

    /**
     * Overloads that probe MethodInvoker: Object against String, and a long parameter that an int
     * can widen to.
     */
    public static class Target {
        public static String pick(Object value) {
            return "object";
        }

        public static String pick(String value) {
            return "string";
        }

        public String wide(long value) {
            return "long " + value;
        }
    }

    @Test
    public void methodsMatchLikeTheCompilerWould() throws Exception {
        // The int 5 widens to the long parameter, as a direct call would.
        assertEquals("long 5", MethodInvoker.invoke(new Target(), "wide", 5));
        // The most specific overload wins: String is chosen over Object for a String argument.
        assertEquals("string", MethodInvoker.invoke(Target.class, "pick", "text"));
        // A boxed Integer matches only the Object overload.
        assertEquals("object", MethodInvoker.invoke(Target.class, "pick", 5));
        // A String cannot convert to long, so no method is found.
        assertThrows(NoSuchMethodException.class, () -> MethodInvoker.invoke(new Target(), "wide", "text"));
        // With a Class as target, the instance method wide is not found, even for an exact long
        // argument.
        assertThrows(NoSuchMethodException.class, () -> MethodInvoker.invoke(Target.class, "wide", 5L));
    }

    @Test
    public void anOfferCrossesAParcelAndAnUnreadableMessageGivesNone() {
        AppOfferInfoReflect offer = new AppOfferInfoReflect();
        offer.setPackageName("p");
        offer.setAppName("n");
        offer.setLocalIconPath("i");
        offer.setAppDescription("d");
        offer.setAppDownloadPath("u");
        Parcel parcel = Parcel.obtain();
        offer.writeToParcel(parcel, 0);
        // The read position must go back to 0 before reading. CREATOR then reads the fields in the
        // order writeToParcel wrote them.
        parcel.setDataPosition(0);
        AppOfferInfoReflect back = AppOfferInfoReflect.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(Arrays.asList("p", "n", "i", "d", "u"), Arrays.asList(back.getPackageName(), back.getSname(),
                back.getLocalIconPath(), back.getAppDescription(), back.getAppDownloadPath()));

        AtomicInteger type = new AtomicInteger();
        AtomicReference<List<AppOfferInfoReflect>> offers = new AtomicReference<>();
        new AdsCallbackHandler((activeType, list) -> {
            type.set(activeType);
            offers.set(list);
        }).handleMessage(null);
        assertEquals(-1, type.get());
        assertTrue(offers.get().isEmpty());
    }
}
