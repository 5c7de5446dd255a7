package com.welledex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.du.appsadlib.config.SceneDispatcher;
import com.du.appsadlib.config.SceneRegistry;
import com.du.appsadlib.ui.ProxyActivity;
import com.du.appsplatform.AppsPlatformServiceStub;
import com.du.appsplatform.client.ApsManager;
import com.du.appsplatform.loader.LoadScheduler;
import com.du.appsplatform.loader.NetworkState;
import com.du.appsplatform.service.ApsService;
import com.evmerio.ISdkManager;
import com.evmerio.SdkFactory;
import com.welledex.ads.AdError;
import com.welledex.ads.MvAdListener;
import com.welledex.ads.MvNativeAd;
import com.welledex.ads.MvOfferInfo;
import com.welledex.utils.AdPreferences;
import com.welledex.utils.LocaleUtils;
import com.welledex.utils.SdkConfig;
import com.welledex.utils.StreamUtils;
import com.welledex.zalralia.adsinterface.AdsManagerInterface;
import com.welledex.zalralia.reflectinterface.AdsManagerReflectInterface;
import com.welledex.zalralia.reflectinterface.AppOfferInfoReflect;
import com.zalralia.ads.util.DeviceUtils;
import com.zalralia.ads.webview.StateHandler;
import com.zalralia.ads.webview.WebViewStateClient;
import com.zalralia.downlodmanager.AdsDownloadNotifier;
import com.zalralia.downlodmanager.DownloadProvider;
import com.zalralia.downlodmanager.DownloadState;
import com.zalralia.http.FileDownloadTask;
import com.zalralia.http.HttpMethod;
import com.zalralia.http.HttpRequestTask;
import com.zalralia.http.HttpResponseListener;
import com.zalralia.http.TaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The example host app: under Robolectric, which plays Android, it starts the offer and config
 * server stand-in, points the SDK's settings at it, calls each job's start and prints what came
 * back. Run it with: mvn -q test -Dtest=ExampleHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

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

    private static void print(String job, Object what) {
        System.out.println("[example] " + job + ": " + what);
    }

    @Test
    public void run() throws Exception {
        OfferServer server = OfferServer.fromDataFiles();
        try {
            setNetwork(app, ConnectivityManager.TYPE_WIFI);
            AdPreferences.setHostUrl(app, server.url());
            SceneRegistry.fetchUrl = server.url() + "/config";
            print("start", "offer and config server stand-in at " + server.url());
            preferences();
            device();
            webView();
            platform();
            http(server);
            nativeAds(server);
            reflection(server);
            plugins();
            scenes(server);
            startOffers();
        } finally {
            server.stop();
        }
    }

    private void preferences() {
        Bundle meta = new Bundle();
        meta.putString("License", "example-license-text");
        meta.putString("Production", "example-product");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
        SdkConfig.loadLicense(app);
        print("J14 loadLicense", "license=" + SdkConfig.license + " production=" + SdkConfig.production);
        print("J14 id", AdPreferences.getCachedId(app) + " then " + AdPreferences.getCachedId(app));
        AdPreferences.setAdShowCount(app, 2, 1004);
        print("J14 show count 1004", AdPreferences.getAdShowCount(app, 1004));
        print("J14 locale", LocaleUtils.getLocale(app));
        print("J14 readStream", StreamUtils.readStream(new ByteArrayInputStream("read back".getBytes())));
    }

    private void device() throws Exception {
        print("J15 ip", DeviceUtils.getIpAddress());
        print("J15 installed self / absent", DeviceUtils.isPackageInstalled(app, app.getPackageName()) + " / "
                + DeviceUtils.isPackageInstalled(app, "com.example.absent"));
        print("J15 market url", DeviceUtils.isMarketUrl("market://details?id=a") + " / " + DeviceUtils.isMarketUrl(""));
        print("J15 mac", DeviceUtils.getMacAddress(app));
        print("J15 android id", DeviceUtils.getAndroidId(app));
        print("J15 referrer", DeviceUtils.getReferrer("market://details?id=a&referrer=utm_source%3Dx%26utm_medium%3Dy"));
        print("J15 third segment", DeviceUtils.parseThirdSegment("a|b|c|d"));
        print("J15 string list", DeviceUtils.parseStringList("[\"one\", \"two\"]") + " / " + DeviceUtils.parseStringList("[]"));
        print("J15 advertising id without Play services", onWorker(() -> DeviceUtils.getAdvertisingId(app)));
        installPlayServices(app, "38400000-8cf0-11bd-b23e-10b96e40000d");
        print("J15 advertising id", onWorker(() -> DeviceUtils.getAdvertisingId(app)));
    }

    /** Runs call on a worker thread, as the SDK requires, while the main looper runs. */
    public static <T> T onWorker(java.util.concurrent.Callable<T> call) {
        AtomicReference<Object> result = new AtomicReference<>();
        new Thread(() -> {
            try {
                T value = call.call();
                result.set(value == null ? "null" : value);
            } catch (Exception e) {
                result.set(e);
            }
        }).start();
        await("worker", () -> result.get() != null);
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

    private void webView() {
        print("J16 page states", playPageStates(new WebView(app), new WebViewStateClient()));
    }

    private void platform() {
        ShadowLog.clear();
        RemoteBinder serviceProcess = bindApsService(app, Robolectric.buildService(ApsService.class).create().get());
        ApsManager.getInstance().init(app);
        ShadowLooper.idleMainLooper();
        RemoteBinder secondClient = new RemoteBinder(null);
        try {
            AppsPlatformServiceStub.asInterface(serviceProcess).register(secondClient, "com.example.second");
            AppsPlatformServiceStub.asInterface(serviceProcess).register(null, "com.example.nulltoken");
        } catch (Exception e) {
            print("J1 register", e);
        }
        print("J1 registrations (this app, a second client; the null token ignored)", logCount("ApsService", "register"));
        secondClient.kill();
        print("J1 client death", logCount("ApsService", "client died: com.example.second") == 1 ? "noticed" : "missed");
        serviceProcess.kill();
        ShadowLooper.idleMainLooper();
        print("J1 service death", "binderDied logged " + logCount("ApsMgr", "binderDied") + ", registrations now "
                + logCount("ApsService", "register"));
        print("J2 Wi-Fi recorded", NetworkState.checkConnectivity(app));
        setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        print("J2 mobile recorded", NetworkState.checkConnectivity(app));
        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        NetworkState.setConnected(true);
        LoadScheduler.saveSeq(app, 7);
        print("J2 seq saved", app.getSharedPreferences("LoadFileSeq", 0).getInt("seq", -1));
    }

    private static int logCount(String tag, String message) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                count++;
            }
        }
        return count;
    }

    /** A request task that keeps the body; it accepts any body. */
    public static class TextTask extends HttpRequestTask {
        public volatile String body;

        public TextTask(Context context, String url) {
            super(context);
            setUrl(url);
        }

        @Override
        protected boolean validateResponse(String str) {
            body = str;
            return true;
        }
    }

    /** A download that succeeds when the file is not empty. */
    static final class FileTask extends FileDownloadTask {
        final File file;

        FileTask(Context context, String url, File file) {
            super(context);
            this.file = file;
            setUrl(url);
            setFilePath(file.getPath());
        }

        @Override
        protected boolean verifyDownload() {
            return file.length() > 0;
        }
    }

    private HttpResponseListener recorder(String name) {
        return new HttpResponseListener() {
            @Override
            public void onSuccess(int resultCode, Object paramObject) {
                events.add(name + " onSuccess");
            }

            @Override
            public void onError(int resultCode, Object paramObject) {
                events.add(name + " onError");
            }
        };
    }

    private void http(OfferServer server) {
        TaskManager.getInstance().init(app);
        TextTask get = new TextTask(app, server.url() + "/offers?count=1");
        TextTask config = new TextTask(app, server.url() + "/config");
        TextTask post = new TextTask(app, server.url() + "/show?pkg=com.example.post");
        post.setMethod(HttpMethod.METHOD_POST);
        post.setBody("pkg=com.example.post".getBytes());
        FileTask icon = new FileTask(app, server.url() + "/icons/icon.png", new File(app.getCacheDir(), "example-icon.png"));
        FileTask missing = new FileTask(app, server.url() + "/icons/missing.png", new File(app.getCacheDir(), "missing.png"));
        TextTask malformed = new TextTask(app, "not a url");
        get.setListener(recorder("GET /offers"));
        config.setListener(recorder("GET /config"));
        post.setListener(recorder("POST /show"));
        icon.setListener(recorder("download icon.png"));
        missing.setListener(recorder("download missing.png (404)"));
        malformed.setListener(recorder("GET malformed url"));
        for (com.zalralia.http.BaseNetTask task : new com.zalralia.http.BaseNetTask[]{get, config, post, icon, missing, malformed}) {
            TaskManager.getInstance().execute(task);
        }
        await("six http tasks", () -> events.size() == 6);
        Collections.sort(events);
        print("J13 listener calls", events);
        print("J13 GET body", get.body);
        print("J13 downloaded bytes", icon.file.length());
        events.clear();
    }

    private MvAdListener offerPrinter(String job) {
        return new MvAdListener() {
            @Override
            public void getOfferResult(int type, List<MvOfferInfo> offers) {
                StringBuilder sb = new StringBuilder("type " + type + ":");
                for (MvOfferInfo offer : offers) {
                    sb.append(" ").append(offer.getPackageName()).append(" (icon ")
                            .append(new File(offer.getAppIconPath()).length()).append(" bytes)");
                }
                print(job, sb);
                events.add(job);
            }

            @Override
            public void onError(AdError error) {
                print(job, "onError " + error.getErrorMsg());
                events.add(job);
            }
        };
    }

    private void nativeAds(OfferServer server) {
        MvNativeAd.nativeAdInit(app);
        MvNativeAd ad = new MvNativeAd(app);
        ad.setApAdListener(offerPrinter("J8 getMoboAdsData(2)"));
        ad.getMoboAdsData(2);
        await("two offers", () -> events.size() == 1);
        ad.setApAdListener(offerPrinter("J8 getMoboAdsData(3)"));
        ad.getMoboAdsData(3);
        await("three offers", () -> events.size() == 2);
        setNetwork(app, ConnectivityManager.TYPE_MOBILE);
        AdsManagerInterface ads = AdsManagerInterface.getAdsManagerInterface(app);
        for (int i = 1; i <= 5; i++) {
            final int before = events.size();
            ads.requestAds(1004, 1, 0, offerPrinter("J8 request " + i + " of type 1004 off Wi-Fi"));
            await("request " + i, () -> events.size() == before + 1);
        }
        setNetwork(app, ConnectivityManager.TYPE_WIFI);
        server.offerStatus = 500;
        ad.setApAdListener(offerPrinter("J8 server answering 500"));
        int before = events.size();
        ad.getMoboAdsData(1);
        await("server error", () -> events.size() == before + 1);
        server.offerStatus = 200;
        ads.adsClickNotification(1006, "com.example.notes");
        ads.adsShowNotification(1006, "com.example.weather");
        await("reports", () -> server.clicks.contains("com.example.notes") && server.shows.contains("com.example.weather"));
        print("J10 server recorded", "clicks " + server.clicks + ", shows " + server.shows);
    }

    private void reflection(OfferServer server) {
        AtomicReference<List<AppOfferInfoReflect>> result = new AtomicReference<>();
        AdsManagerReflectInterface reflect = AdsManagerReflectInterface.getAdsManagerInterface(app);
        reflect.asyncGetOffer(AdsManagerReflectInterface.AD_TYPE_BANNER, 0, 1, (type, list) -> {
            print("J9 getOfferResult type", type);
            result.set(list);
        });
        await("reflected offers", () -> result.get() != null);
        for (AppOfferInfoReflect offer : result.get()) {
            print("J9 offer", offer.getPackageName() + " | " + offer.getSname() + " | " + offer.getLocalIconPath() + " | "
                    + offer.getAppDownloadPath() + " | " + offer.getAppDescription());
        }
        reflect.adsClickNotification(1004, "com.example.reflected");
        reflect.adsShowNotification(1004, "com.example.reflected");
        await("reflected reports", () -> server.clicks.contains("com.example.reflected") && server.shows.contains("com.example.reflected"));
        print("J9 reports reached the server", true);
    }

    private void plugins() {
        ShadowLog.clear();
        ISdkManager manager = SdkFactory.newSdkManager(app);
        print("J12 showAd(1) taken", manager.showAd(1));
        print("J12 showAd(2) taken", manager.showAd(2));
        await("plugin result", () -> !ShadowLog.getLogsForTag("PluginMovobee").isEmpty());
        print("J12 plugin logged", ShadowLog.getLogsForTag("PluginMovobee").get(0).msg);
    }

    private void scenes(OfferServer server) throws Exception {
        SceneRegistry.init(app);
        await("scene config", () -> SceneRegistry.desktopConfig.enabledFlags == 8);
        print("J3 scene config", "shortcut flags " + SceneRegistry.shortcutConfig.enabledFlags + " max "
                + SceneRegistry.shortcutConfig.maxShowCount + ", popup flags " + SceneRegistry.popupConfig.enabledFlags
                + ", notification flags " + SceneRegistry.notificationConfig.enabledFlags + ", desktop flags "
                + SceneRegistry.desktopConfig.enabledFlags);

        SceneDispatcher.dispatchScene(app, 1);
        await("shortcut", () -> shortcuts() == 1);
        print("J6 shortcut broadcast", shortcutIntent().getStringExtra("android.intent.extra.shortcut.NAME"));

        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        SceneDispatcher.dispatchScene(app, 2);
        await("popup", () -> windows(wm).size() == 1);
        View popup = windows(wm).get(0);
        print("J5 popup window", popup.getClass().getSimpleName() + " with " + ((android.view.ViewGroup) popup).getChildCount() + " views");
        touch(popup, MotionEvent.ACTION_DOWN, 100, 100);
        touch(popup, MotionEvent.ACTION_MOVE, 160, 130);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getLayoutParams();
        print("J5 dragged to", params.x + "," + params.y);
        touch(popup, MotionEvent.ACTION_UP, 160, 130);
        touch(popup, MotionEvent.ACTION_DOWN, 160, 130);
        touch(popup, MotionEvent.ACTION_UP, 162, 131);
        await("popup click", () -> server.clicks.size() == 3);
        print("J5 tap", "click reported for " + server.clicks.get(2) + ", windows left " + windows(wm).size());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        SceneDispatcher.dispatchScene(app, 4);
        await("notification", () -> shadowOf(nm).getAllNotifications().size() == 1);
        print("J6 notification", shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));

        SceneDispatcher.dispatchScene(app, 8);
        Intent screenAd = nextStarted();
        print("J4 screen ad starts", screenAd.getComponent().getClassName());
        ProxyActivity screen = Robolectric.buildActivity(ProxyActivity.class, screenAd).setup().get();
        View content = ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        print("J7 screen ad shows", ((android.view.ViewGroup) content).getChildCount() + " views");
        content.performClick();
        print("J7 tap starts", nextStarted().getDataString() + ", finishing " + screen.isFinishing());
        ProxyActivity fromShortcut = Robolectric.buildActivity(ProxyActivity.class,
                (Intent) shortcutIntent().getParcelableExtra("android.intent.extra.shortcut.INTENT")).setup().get();
        print("J7 shortcut click starts", nextStarted().getDataString() + ", finishing " + fromShortcut.isFinishing());

        SceneDispatcher.dispatchScene(app, 1);
        await("second shortcut", () -> shortcuts() == 2);
        SceneDispatcher.dispatchScene(app, 1);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        print("J4 shortcut shows after its count is used up", shortcuts() - 2);
    }

    /** The overlay windows shown. */
    public static List<View> windows(WindowManager wm) {
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private int shortcuts() {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    private Intent shortcutIntent() {
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    /** The next activity the app starts, waited for. */
    private Intent nextStarted() {
        AtomicReference<Intent> started = new AtomicReference<>();
        await("a started activity", () -> {
            started.set(shadowOf(app).getNextStartedActivity());
            return started.get() != null;
        });
        return started.get();
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private void startOffers() throws Exception {
        installLauncherApp(app, "com.example.camera");
        AdsManagerInterface ads = AdsManagerInterface.getAdsManagerInterface(app);
        List<DownloadState> states = Collections.synchronizedList(new ArrayList<DownloadState>());
        AdsDownloadNotifier.getInstance(app).addStateListener((appKey, state) -> states.add(state));
        for (String pkg : new String[]{"com.example.camera", "com.example.notes"}) {
            ads.startOffer(pkg);
            Intent started = nextStarted();
            print("J11 start " + pkg, started.getAction() + " " + (started.getComponent() != null
                    ? started.getComponent().getClassName() : started.getDataString()));
        }
        ads.startOffer("com.example.weather");
        await("download enqueued", () -> states.size() == 1);
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        android.database.Cursor cursor = dm.query(new DownloadManager.Query());
        long id = -1;
        while (cursor.moveToNext()) {
            id = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID));
        }
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        cursor.close();
        print("J11 download of com.example.weather", shadowOf(request).getUri());
        for (int status : new int[]{DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_SUCCESSFUL}) {
            shadowOf(request).setStatus(status);
            app.getContentResolver().notifyChange(DownloadProvider.MY_DOWNLOADS_URI, null);
            ShadowLooper.idleMainLooper();
        }
        print("J11 download states", states);
        ads.startOffer("com.example.unknown");
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        print("J11 unknown package starts", shadowOf(app).getNextStartedActivity());
    }
}
