package com.welledex.ads;

import android.content.Context;

import com.welledex.zalralia.adsinterface.AdsManagerInterface;

/**
 * Native ads: offers of type 1006 for the app to show its own way.
 */
public class MvNativeAd {
    public static final int AD_TYPE_NATIVE = 1006;
    private final Context context;
    private MvAdListener listener;

    public MvNativeAd(Context context) {
        this.context = context;
    }

    /**
     * Starts the ad manager, and with it the task manager that runs its requests.
     */
    public static void nativeAdInit(Context context) {
        AdsManagerInterface.getAdsManagerInterface(context);
    }

    public void setApAdListener(MvAdListener listener) {
        this.listener = listener;
    }

    /**
     * Asks for count offers; the answer reaches the listener.
     */
    public void getMoboAdsData(int count) {
        AdsManagerInterface.getAdsManagerInterface(context).requestAds(AD_TYPE_NATIVE, count, 0, listener);
    }
}
