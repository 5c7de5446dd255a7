/*
 * Decides whether an offer may be requested, based on network type and a per-day count of requests
 * made off Wi-Fi. On Wi-Fi, and for the native ad type, the answer is yes. Otherwise the stored
 * count for the current day is compared with the configured daily maximum. On the first check of a
 * new day, the stored date is updated and the count is reset to zero.
 */
package com.zalralia.ads.strategy;

import android.content.Context;

import com.du.appsadlib.config.AdsConfig;
import com.welledex.ads.MvNativeAd;
import com.welledex.utils.NetworkUtils;
import com.du.appsadlib.store.DateStore;
import com.welledex.utils.AdPreferences;
import com.welledex.utils.ApsLog;

public final class OfferStrategy {
    private Context context;
    private int adType;
    /**
     * This default of 3 is replaced by the configured value in the constructor.
     */
    private int maxCountPerDay = 3;
    private int mCurrentCount;

    public OfferStrategy(Context context, int adType) {
        this.context = context;
        // Config is initialised before its maximum is read.
        AdsConfig.init();
        maxCountPerDay = AdsConfig.getMaxCount();
        this.adType = adType;
    }

    public final boolean canShowOffer() {
        ApsLog.logDebug("AdsBusinessLib", "runOfferStrategy");

        //判断当前网络是否为 WIFI
        boolean isPass = NetworkUtils.getNetworkState(context).getType().equals("WIFI");

        if (isPass) {
            ApsLog.logDebug("AdsBusinessLib", "checkPassNetworkState true");
            return true;
        } else {
            // 判断unwifi请求是否超过限制次数
            if (adType == MvNativeAd.AD_TYPE_NATIVE) { // 原生广告类型不受限制
                isPass = true;
                ApsLog.logDebug("AdsBusinessLib", "checkPassOfferCount AD_TYPE_NATIVE pass");
            } else {
                //判断是否跨天
                if (DateStore.isSameDay(context,
                        "getoffercountunwifi_date")) {
                    mCurrentCount = AdPreferences.getOfferCountUnWifi(context);
                    // Rejects only when the count exceeds the maximum. With a maximum of 3, a
                    // count of 3 passes and 4 fails.
                    if (mCurrentCount > maxCountPerDay) {
                        ApsLog.logError("AdsBusinessLib",
                                "checkPassOfferCount false mCurrentCount = " + mCurrentCount + " mMaxOfferCountDay = " + maxCountPerDay);
                        return false;
                    }
                    isPass = true;
                } else {
                    ApsLog.logDebug("AdsBusinessLib", "checkPassOfferCount other day");
                    // The new date is stored before the count is zeroed, so later calls on the
                    // same day take the same-day branch.
                    AdPreferences.setPrefString(context,
                            "getoffercountunwifi_date",
                            DateStore.getCurrentDate());
                    AdPreferences.setOfferCountUnWifi(context, 0);
                    isPass = true;
                }
            }
            return isPass;
        }
    }
}
