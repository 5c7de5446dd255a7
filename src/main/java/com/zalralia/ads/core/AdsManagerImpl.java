/*
 * Does the network work behind the ad manager. requestCoreAds checks OfferStrategy, counts
 * requests made off Wi-Fi, builds the offer URL and runs an OfferServerTask on TaskManager. When
 * that task succeeds, loadIcons runs one IconTask per item. When the last icon task finishes,
 * deliver records the offers in the map and posts the list to the main thread. A failure at any
 * stage goes through deliverError, which also posts to the main thread. The offers map links these
 * requests to createStartOfferTask, which decides how a later click opens an offer.
 */
package com.zalralia.ads.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.welledex.ads.AdError;
import com.welledex.ads.MvAdListener;
import com.welledex.ads.MvOfferInfo;
import com.welledex.utils.AdPreferences;
import com.welledex.utils.ApsLog;
import com.welledex.utils.HandlerUtils;
import com.welledex.utils.NetworkUtils;
import com.zalralia.ads.strategy.OfferStrategy;
import com.zalralia.ads.util.DeviceUtils;
import com.zalralia.downlodmanager.AdsDownloadManager;
import com.zalralia.http.CacheFileUtil;
import com.zalralia.http.FileDownloadTask;
import com.zalralia.http.HttpRequestTask;
import com.zalralia.http.HttpResponseListener;
import com.zalralia.http.TaskManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Talks to the offer server at AdPreferences.getHostUrl: offer lists with their icons, click and
 * show reports; and starts the offers it has handed out.
 */
public final class AdsManagerImpl {
    private static final String TAG = "AdsBusinessLib";
    private final Context context;
    /**
     * Every offer handed out, by package name, so that a later click can start it.
     */
    private final Map<String, MvOfferInfo> offers = new ConcurrentHashMap<String, MvOfferInfo>();

    public AdsManagerImpl(Context context) {
        this.context = context;
        // TaskManager is initialised here, before any request or icon task is handed to it.
        TaskManager.getInstance().init(context);
    }

    /**
     * Adapts the public listener to the core one; a null listener is tolerated here, with the
     * answer simply dropped.
     */
    public void requestAds(int type, int count, int flags, final MvAdListener listener) {
        requestCoreAds(type, count, flags, new AdRequestListener() {
            @Override
            public void onAdsLoaded(int type, List<MvOfferInfo> offers) {
                if (listener != null) {
                    listener.getOfferResult(type, offers);
                }
            }

            @Override
            public void onAdsError(int type, AdError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Asks OfferStrategy first; off Wi-Fi each request adds one to the day's count. The answer,
     * icons fetched, reaches the listener on the main thread.
     */
    public void requestCoreAds(final int type, int count, int flags, final AdRequestListener listener) {
        // Checked before any counting, so a refused request does not add to the day's off-Wi-Fi
        // count.
        if (!new OfferStrategy(context, type).canShowOffer()) {
            deliverError(type, "offer count of the day used up", listener);
            return;
        }
        if (NetworkUtils.getNetworkState(context) != NetworkUtils.NetworkType.WIFI) {
            // The count rises before the host check, so a request off Wi-Fi still counts when no
            // server is set; for example, a count of 2 on mobile becomes 3.
            AdPreferences.setOfferCountUnWifi(context, AdPreferences.getOfferCountUnWifi(context) + 1);
        }
        String host = AdPreferences.getHostUrl(context);
        // TextUtils.isEmpty treats null and "" alike.
        if (TextUtils.isEmpty(host)) {
            deliverError(type, "no offer server set", listener);
            return;
        }
        final OfferServerTask task = new OfferServerTask(context);
        // For example, type 1006, count 1 and flags 0 give
        // <host>/offers?type=1006&count=1&flags=0&uid=<encoded id>; Uri.encode escapes reserved
        // characters in the id.
        task.setUrl(host + "/offers?type=" + type + "&count=" + count + "&flags=" + flags
                + "&uid=" + Uri.encode(AdPreferences.getCachedId(context)));
        task.setListener(new HttpResponseListener() {
            @Override
            public void onSuccess(int id, Object result) {
                // Reads the items that this task's validateResponse collected from the response.
                loadIcons(type, task.items, listener);
            }

            @Override
            public void onError(int id, Object result) {
                deliverError(type, "offer request failed", listener);
            }
        });
        TaskManager.getInstance().execute(task);
    }

    public void notifyAdsClick(String packageName) {
        report("click", packageName);
    }

    public void notifyAdsShow(String packageName) {
        report("show", packageName);
    }

    /**
     * Null for a package that no request handed out. Otherwise: an installed app is launched, a
     * market URL opened, any other URL downloaded.
     */
    public Runnable createStartOfferTask(final String packageName) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key.
        final MvOfferInfo offer = packageName == null ? null : offers.get(packageName);
        if (offer == null) {
            return null;
        }
        return new Runnable() {
            @Override
            public void run() {
                String url = offer.getDownloadUrl();
                // Checked in order, so an installed app is launched even when its URL is a market
                // link; an empty URL on the last branch does nothing.
                if (DeviceUtils.isPackageInstalled(context, packageName)) {
                    DeviceUtils.launchApp(context, packageName);
                } else if (DeviceUtils.isMarketUrl(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else if (!TextUtils.isEmpty(url)) {
                    AdsDownloadManager.getInstance(context).download(packageName, url, offer.getAppName());
                }
            }
        };
    }

    private void report(String kind, String packageName) {
        String host = AdPreferences.getHostUrl(context);
        // Reports are skipped without a server or a package, and their results are ignored.
        if (TextUtils.isEmpty(host) || packageName == null) {
            return;
        }
        OfferServerTask task = new OfferServerTask(context);
        // For example, a show report becomes <host>/show?pkg=<encoded package>.
        task.setUrl(host + "/" + kind + "?pkg=" + Uri.encode(packageName));
        TaskManager.getInstance().execute(task);
    }

    /**
     * Fetches each offer's icon into the cache dir; an icon that fails leaves its path null.
     */
    private void loadIcons(final int type, final List<JSONObject> items, final AdRequestListener listener) {
        // Each result goes into the slot of its index, so the list keeps the server's order
        // whatever order the downloads finish in.
        final MvOfferInfo[] loaded = new MvOfferInfo[items.size()];
        // Icon callbacks may arrive on different threads; the atomic count ensures that exactly
        // one of them, the last, delivers. With three items, the third decrement reaches zero.
        final AtomicInteger remaining = new AtomicInteger(items.size());
        // With no items nothing would ever count down, so the empty result is delivered at once.
        if (items.isEmpty()) {
            deliver(type, loaded, listener);
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            final JSONObject item = items.get(i);
            // The file name derives from the package name, so offers of the same package share one
            // icon file.
            final String iconPath = new File(context.getCacheDir(), "icon_" + CacheFileUtil.getCacheFileName(item.optString("packageName"))).getPath();
            IconTask iconTask = new IconTask(context, iconPath);
            iconTask.setUrl(item.optString("iconUrl"));
            iconTask.setListener(new HttpResponseListener() {
                @Override
                public void onSuccess(int id, Object result) {
                    done(iconPath);
                }

                @Override
                public void onError(int id, Object result) {
                    // A failed icon still yields an offer, with a null icon path.
                    done(null);
                }

                private void done(String path) {
                    loaded[index] = new MvOfferInfo(item.optString("packageName"), item.optString("appName"), path,
                            item.optString("downloadUrl"), item.optString("description"));
                    if (remaining.decrementAndGet() == 0) {
                        deliver(type, loaded, listener);
                    }
                }
            });
            TaskManager.getInstance().execute(iconTask);
        }
    }

    private void deliver(final int type, MvOfferInfo[] loaded, final AdRequestListener listener) {
        // The array is copied into its own ArrayList, so the listener gets a resizable list.
        final List<MvOfferInfo> result = new ArrayList<MvOfferInfo>(Arrays.asList(loaded));
        for (MvOfferInfo offer : result) {
            // Keyed by package name, so a later offer of the same package replaces the earlier
            // one.
            offers.put(offer.getPackageName(), offer);
        }
        ApsLog.logDebug(TAG, "offers loaded type=" + type + " size=" + result.size());
        // Posting to the main-looper handler gives listeners the main thread that
        // AdRequestListener promises.
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onAdsLoaded(type, result);
            }
        });
    }

    private void deliverError(final int type, final String message, final AdRequestListener listener) {
        ApsLog.logError(TAG, message);
        HandlerUtils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onAdsError(type, new AdError(message));
            }
        });
    }

    /**
     * A GET to the offer server; accepts {"retCode":0, "data":[...]} and keeps the data items.
     */
    static final class OfferServerTask extends HttpRequestTask {
        /**
         * Filled while the response is validated, before the success callback reads it.
         */
        final List<JSONObject> items = new ArrayList<JSONObject>();

        OfferServerTask(Context context) {
            super(context);
        }

        @Override
        protected boolean validateResponse(String body) {
            try {
                JSONObject response = new JSONObject(body);
                // A missing retCode reads as -1, so the response is rejected, as is any non-zero
                // code.
                if (response.optInt(retCodeKey, -1) != 0) {
                    ApsLog.logError(TAG, "offer server: " + response.optString(retMsgKey));
                    return false;
                }
                JSONArray data = response.optJSONArray(dataKey);
                // A missing data array still counts as success, with no items.
                for (int i = 0; data != null && i < data.length(); i++) {
                    // A data entry that is not an object throws, and the catch below rejects the
                    // whole response.
                    items.add(data.getJSONObject(i));
                }
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    /**
     * Downloads one icon; an empty file fails.
     */
    static final class IconTask extends FileDownloadTask {
        private final String path;

        IconTask(Context context, String path) {
            super(context);
            this.path = path;
            setFilePath(path);
        }

        @Override
        protected boolean verifyDownload() {
            // A missing file also has length 0, so it fails the same way as an empty one.
            return new File(path).length() > 0;
        }
    }
}
