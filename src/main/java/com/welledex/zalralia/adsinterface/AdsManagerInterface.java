/*
 * Wraps AdsManagerImpl in a lazily created singleton. Every public call is turned into a task and
 * queued on one single-thread executor, so requests, reports and offer starts run one at a time,
 * off the caller's thread, in the order they were made. Each task class is given this instance and
 * the call's arguments. asyncGetOfferReflect adapts a core request into a Message for a
 * Handler.Callback, the form reflective callers consume.
 */
package com.welledex.zalralia.adsinterface;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.welledex.ads.AdError;
import com.welledex.ads.MvAdListener;
import com.welledex.ads.MvOfferInfo;
import com.zalralia.ads.core.AdRequestListener;
import com.zalralia.ads.core.AdsManagerImpl;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's ad entry point. Each call is queued on one background thread; the reflection layer
 * finds this class, its instance field and its methods by name.
 */
public final class AdsManagerInterface {
    private static final int REFLECT_OFFER_COUNT = 10;
    /**
     * volatile makes the double-checked locking below publish a fully built instance to other
     * threads.
     */
    private static volatile AdsManagerInterface instance = null;
    final AdsManagerImpl mAdsManagerImpl;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AdsManagerInterface(Context context) {
        // The application context is kept because the singleton lives as long as the process.
        mAdsManagerImpl = new AdsManagerImpl(context.getApplicationContext());
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static AdsManagerInterface getAdsManagerInterface(Context context) {
        if (instance == null) {
            synchronized (AdsManagerInterface.class) {
                if (instance == null) {
                    instance = new AdsManagerInterface(context);
                }
            }
        }
        return instance;
    }

    public void requestAds(int type, int count, int flags, MvAdListener listener) {
        // With one worker thread, a slow task delays every call queued after it.
        executor.execute(new AdsRequestTask(this, type, count, flags, listener));
    }

    public void requestCoreAds(int type, int count, int flags, AdRequestListener listener) {
        executor.execute(new AdsRequestCoreTask(this, type, count, flags, listener));
    }

    public void adsClickNotification(int type, String value) {
        executor.execute(new ClickNotifyTask(this, type, value));
    }

    public void adsShowNotification(int type, String value) {
        executor.execute(new ShowNotifyTask(this, type, value));
    }

    public void startOffer(String packageName) {
        executor.execute(new StartOfferTask(this, packageName));
    }

    /**
     * Requests offers of activeType and hands the callback one Message: its data holds ads_type,
     * bundle_size and one Bundle per offer under "0", "1", and so on.
     */
    public void asyncGetOfferReflect(int activeType, int delayRate, int requestByEnter, final Handler.Callback callback) {
        // Always asks for ten offers, and passes requestByEnter on as the request flags.
        requestCoreAds(activeType, REFLECT_OFFER_COUNT, requestByEnter, new AdRequestListener() {
            @Override
            public void onAdsLoaded(int type, List<MvOfferInfo> offers) {
                Bundle data = new Bundle();
                data.putInt("ads_type", type);
                data.putInt("bundle_size", offers.size());
                for (int i = 0; i < offers.size(); i++) {
                    MvOfferInfo offer = offers.get(i);
                    Bundle item = new Bundle();
                    item.putString("packagename", offer.getPackageName());
                    item.putString("sname", offer.getAppName());
                    item.putString("local_icon_path", offer.getAppIconPath());
                    item.putString("app_download_path", offer.getDownloadUrl());
                    item.putString("app_description", offer.getDescription());
                    // Items are keyed by their index, so three offers give keys "0", "1" and "2",
                    // and bundle_size is 3.
                    data.putBundle("" + i, item);
                }
                Message message = Message.obtain();
                message.setData(data);
                // The callback is invoked directly on the thread that delivers the listener's
                // answer, which AdRequestListener gives as the main thread.
                callback.handleMessage(message);
            }

            @Override
            public void onAdsError(int type, AdError error) {
                // An error becomes an empty answer, so the callback always gets a message; on
                // error, bundle_size is 0.
                onAdsLoaded(type, Collections.<MvOfferInfo>emptyList());
            }
        });
    }
}
