/*
 * Deferred call to requestCoreAds: the constructor captures type, count, flags and an
 * AdRequestListener, and run forwards them to the implementation held by the outer
 * AdsManagerInterface, on whichever thread executes it.
 */
package com.welledex.zalralia.adsinterface;

import com.zalralia.ads.core.AdRequestListener;

final class AdsRequestCoreTask implements Runnable {
    final AdsManagerInterface outer;
    private final int type;
    private final int count;
    private final int flags;
    private final AdRequestListener listener;
    
    AdsRequestCoreTask(AdsManagerInterface adsManagerInterface, int type, int count, int flags, AdRequestListener listener) {
        outer = adsManagerInterface;
        this.type = type;
        this.count = count;
        this.flags = flags;
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        outer.mAdsManagerImpl.requestCoreAds(type, count, flags, listener);
    }
}
