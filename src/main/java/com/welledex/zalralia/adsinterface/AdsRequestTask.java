/*
 * Runnable with the same body as AdsRequestAltTask: it stores type, count, flags and an
 * MvAdListener, and when executed replays them into requestAds on the outer manager's
 * implementation.
 */
package com.welledex.zalralia.adsinterface;

import com.welledex.ads.MvAdListener;

final class AdsRequestTask implements Runnable {
    final AdsManagerInterface outer;
    private final int type;
    private final int count;
    private final int flags;
    private final MvAdListener listener;
    
    AdsRequestTask(AdsManagerInterface adsManagerInterface, int type, int count, int flags, MvAdListener listener) {
        outer = adsManagerInterface;
        this.type = type;
        this.count = count;
        this.flags = flags;
        this.listener = listener;
    }
    
    @Override
    public final void run() {
        outer.mAdsManagerImpl.requestAds(type, count, flags, listener);
    }
}
