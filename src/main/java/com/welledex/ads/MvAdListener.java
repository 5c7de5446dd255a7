package com.welledex.ads;

import java.util.List;

/**
 * Receives the answer to MvNativeAd.getMoboAdsData on the main thread.
 */
public interface MvAdListener {
    void getOfferResult(int type, List<MvOfferInfo> offers);

    void onError(AdError error);
}
