/*
 * Robolectric tests for the apps-platform service. The first test counts clients registered
 * through the service binder, drops a client when its binder dies, and checks that the manager
 * binds again after the service binder dies. The second test checks that the stub's register call
 * keeps its token and package name when it crosses a proxy. The last test checks what the network
 * loader records about Wi-Fi.
 */
package com.du.appsplatform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.du.appsplatform.AppsPlatformServiceStub;
import com.du.appsplatform.IAppsPlatformService;
import com.du.appsplatform.client.ApsManager;
import com.du.appsplatform.loader.NetworkState;
import com.welledex.stubs.ExampleHost;
import com.welledex.stubs.RemoteBinder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PlatformServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void clientsRegisterDieAndTheManagerBindsAgain() throws Exception {
        ApsService service = Robolectric.buildService(ApsService.class).create().get();
        // The returned binder is the service as another process sees it, and killing it later
        // plays that process dying.
        RemoteBinder serviceProcess = ExampleHost.bindApsService(app, service);
        // Binding and the manager's own registration finish only once the main looper runs, which
        // is why the count is checked after idling.
        ApsManager.getInstance().init(app);
        ShadowLooper.idleMainLooper();
        assertEquals(1, service.clientCount);

        IAppsPlatformService proxy = AppsPlatformServiceStub.asInterface(serviceProcess);
        RemoteBinder secondClient = new RemoteBinder(null);
        proxy.register(secondClient, "com.example.second");
        // The service is expected to ignore a null token: the count goes 1 → 2 after both calls,
        // so only the second client was added.
        proxy.register(null, "com.example.nulltoken");
        assertEquals(2, service.clientCount);
        // Killing this client's binder brings the count back to 1, so the service follows each
        // registered token's death.
        secondClient.kill();
        assertEquals(1, service.clientCount);

        // After the service binder dies, the manager binds again and registers again on the same
        // service object, so the count goes 1 → 2.
        serviceProcess.kill();
        ShadowLooper.idleMainLooper();
        assertEquals("registered again after the new bind", 2, service.clientCount);
    }

    @Test
    public void registerCrossesTheBinderInAParcel() throws Exception {
        Object[] got = new Object[2];
        AppsPlatformServiceStub stub = new AppsPlatformServiceStub() {
            @Override
            public void register(IBinder token, String packageName) {
                got[0] = token;
                got[1] = packageName;
            }
        };
        // A local stub is returned as it is, with no proxy in between.
        assertSame(stub, AppsPlatformServiceStub.asInterface(stub));
        IBinder token = new Binder();
        // Wrapping the stub in a RemoteBinder forces the proxy path, so the call is written to a
        // parcel and read back; assertSame shows that the token arrives as the same binder object.
        AppsPlatformServiceStub.asInterface(new RemoteBinder(stub)).register(token, "com.example.parcel");
        assertSame(token, got[0]);
        assertEquals("com.example.parcel", got[1]);
    }

    private static boolean recorded() {
        // Reads the private static flag directly, because the test needs the recorded value, not a
        // fresh check.
        return ReflectionHelpers.<AtomicBoolean>getStaticField(NetworkState.class, "connected").get();
    }

    @Test
    public void theLoaderRecordsWhetherWifiIsConnected() {
        ExampleHost.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        Robolectric.buildService(ApsService.class).create();
        // The flag is set to true by hand; the wait passes only once the check started by the
        // service creation writes false for the mobile network.
        NetworkState.setConnected(true);
        ExampleHost.await("the immediate check", () -> !recorded());

        ExampleHost.setNetwork(app, ConnectivityManager.TYPE_WIFI);
        // checkConnectivity is true only on Wi-Fi; it is false on mobile and false when there is
        // no active network at all.
        assertTrue(NetworkState.checkConnectivity(app));
        ExampleHost.setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        assertFalse(NetworkState.checkConnectivity(app));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkState.checkConnectivity(app));
    }
}
