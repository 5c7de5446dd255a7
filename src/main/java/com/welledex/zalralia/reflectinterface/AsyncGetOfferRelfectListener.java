/*
 * Receives offer results from AdsCallbackHandler: the ad type taken from the message (or -1 when
 * the message had no data), plus the offers parsed from it.
 */
package com.welledex.zalralia.reflectinterface;

import java.util.List;

public interface AsyncGetOfferRelfectListener {
    public void getOfferResult(int activeType,
                               List<AppOfferInfoReflect> offerlist);
}
