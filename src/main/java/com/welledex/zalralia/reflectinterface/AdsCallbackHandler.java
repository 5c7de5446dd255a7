/*
 * Handler callback that turns a result Message into AppOfferInfoReflect objects and passes them to
 * an AsyncGetOfferRelfectListener. The Message's data Bundle holds a count under bundle_size, an
 * ad type under ads_type, and one nested Bundle per offer, keyed by its index as a string.
 * AdsManagerReflectImpl creates one handler for each asyncGetOffer call.
 */
package com.welledex.zalralia.reflectinterface;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class AdsCallbackHandler implements Handler.Callback {
    private static final String APP_DESCRIPTION = "app_description";
    private static final String TAG = "AdsBusinessLib";
    private static final String PACKAGE_NAME = "packagename";
    private static final String APP_NAME = "sname";
    private static final String LOCAL_ICON_PATH = "local_icon_path";
    private static final String APP_DOWNLOAD_PATH = "app_download_path";
    private static final String BUNDLE_SIZE = "bundle_size";
    private static final String ADS_TYPE = "ads_type";
    private AsyncGetOfferRelfectListener mAsyncGetOfferListener;

    public AdsCallbackHandler(AsyncGetOfferRelfectListener listener) {
        mAsyncGetOfferListener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        List<AppOfferInfoReflect> offers = new ArrayList<AppOfferInfoReflect>();
        // The listener is called even when the message or its bundle is null; it then gets type -1
        // and an empty list.
        int adsType = messageDataToAppOfferInfo(msg, offers);
        mAsyncGetOfferListener.getOfferResult(adsType, offers);
        return true;
    }

    private int messageDataToAppOfferInfo(Message msg, List<AppOfferInfoReflect> list) {
        if (msg == null) {
            return -1;
        }
        Bundle bundle = msg.getData();
        if (bundle == null) {
            return -1;
        }
        int bundleSize = bundle.getInt(BUNDLE_SIZE);
        Log.d(TAG, "AdsInvocationHandler messageDataToAppOfferInfo size = " + bundleSize);
        int adsType = bundle.getInt(ADS_TYPE);
        // Keys run "0", "1", and so on up to bundle_size minus one, and a missing index is
        // skipped, so the list can be shorter than bundle_size. An absent bundle_size or ads_type
        // reads as 0.
        for (int i = 0; i < bundleSize; i++) {
            Bundle item = bundle.getBundle("" + i);
            if (item != null) {
                AppOfferInfoReflect info = new AppOfferInfoReflect();
                // An absent key leaves that field null; the sname key feeds setAppName.
                info.setPackageName(item.getString(PACKAGE_NAME));
                info.setAppName(item.getString(APP_NAME));
                info.setLocalIconPath(item.getString(LOCAL_ICON_PATH));
                info.setAppDownloadPath(item.getString(APP_DOWNLOAD_PATH));
                info.setAppDescription(item.getString(APP_DESCRIPTION));
                list.add(info);
            }
        }
        return adsType;
    }
}
