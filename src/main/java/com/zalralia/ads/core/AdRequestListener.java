package com.zalralia.ads.core;

import com.welledex.ads.AdError;
import com.welledex.ads.MvOfferInfo;

import java.util.List;

/**
 * The core's answer to an offer request, given on the main thread.
 */
public interface AdRequestListener {
    void onAdsLoaded(int type, List<MvOfferInfo> offers);

    void onAdsError(int type, AdError error);
}
