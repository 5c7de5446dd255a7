/*
 * Public entry point for the reflective ads bridge: a lazily created singleton that owns one
 * AdsManagerReflectImpl and forwards click, show and offer requests to it. The AD_TYPE_* and
 * GET_OFFER_RESOURCE_* groups share the values 1001 and 1002, so a bare int does not tell which
 * group it comes from.
 */
package com.welledex.zalralia.reflectinterface;

import android.content.Context;

public class AdsManagerReflectInterface {
    public static final int AD_TYPE_SCREEN = 1001;
    public static final int AD_TYPE_NOTIFICATION = 1002;
    public static final int AD_TYPE_DESKTOPICON = 1003;
    public static final int AD_TYPE_BANNER = 1004;
    public static final int AD_TYPE_POPUPWIN = 1005;
	public static final int GET_OFFER_RESOURCE_READY = 1001;
	public static final int GET_OFFER_RESOURCE_DELAY = 1002;
    /**
     * volatile makes the double-checked locking in getAdsManagerInterface publish a fully
     * constructed instance to other threads.
     */
    private static volatile AdsManagerReflectInterface instance;
    private AdsManagerReflectImpl mAdsManagerImpl;

    private AdsManagerReflectInterface(Context context) {
        mAdsManagerImpl = new AdsManagerReflectImpl(context.getApplicationContext());
    }

    /**
     * Only the context of the first successful call is used, and later contexts are ignored. The
     * lock is taken only while instance is still null.
     */
    public static AdsManagerReflectInterface getAdsManagerInterface(Context context) {
        if (instance == null) {
            synchronized (AdsManagerReflectInterface.class) {
                if (instance == null) {
                    instance = new AdsManagerReflectInterface(context);
                }
            }
        }
        return instance;
    }

    public void adsClickNotification(int type, String value) {
        if (mAdsManagerImpl != null) {
            mAdsManagerImpl.adsClickNotification(type, value);
        }
    }

	public void adsShowNotification(int type, String value) {
		if (mAdsManagerImpl != null) {
			mAdsManagerImpl.adsShowNotification(type, value);
		}
	}

	public void asyncGetOffer(int activeType, int delayRate, int requestByEnter, AsyncGetOfferRelfectListener listener) {
		if (mAdsManagerImpl != null) {
			mAdsManagerImpl.asyncGetOffer(activeType, delayRate, requestByEnter, listener);
		}
	}
}
