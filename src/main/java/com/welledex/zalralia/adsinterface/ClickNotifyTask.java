package com.welledex.zalralia.adsinterface;

import com.zalralia.ads.core.AdsManagerImpl;

/**
 * Forwards a click to the manager implementation. Only the string value is passed on.
 */
final class ClickNotifyTask implements Runnable {
    final AdsManagerInterface outer;
    private final int type;
    private final String value;
    
    ClickNotifyTask(AdsManagerInterface adsManagerInterface, int type, String str) {
        outer = adsManagerInterface;
        this.type = type;
        value = str;
    }
    
    @Override
    public final void run() {
        AdsManagerImpl impl = outer.mAdsManagerImpl;
        int type2 = type;
        impl.notifyAdsClick(value);
    }
}
