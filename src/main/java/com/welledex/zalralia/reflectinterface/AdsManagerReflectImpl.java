/*
 * Reaches AdsManagerInterface only through reflection, using class and member names held as
 * strings, so this code has no direct reference to that class. The constructor resolves a target
 * object once. Each public method then invokes the matching method on that target with its
 * arguments and swallows any failure, or just logs when no target was found. Offer results come
 * back through an AdsCallbackHandler handed to the target.
 */
package com.welledex.zalralia.reflectinterface;

import android.content.Context;

import com.zalralia.ads.reflect.FieldReader;
import com.zalralia.ads.reflect.MethodInvoker;
import com.welledex.utils.ApsLog;

public class AdsManagerReflectImpl {
    public static final String TAG = "AdsBusinessLib";
    private static final String CLASS_NAME_FOR_INTERFACE = "com.welledex.zalralia.adsinterface.AdsManagerInterface";
    private static final String FIELD_OBJECT_FOR_INTERFACE = "instance";
    private static final String METHOD_GET_INTERFACE_FOR_INTERFACE = "getAdsManagerInterface";
    private static final String METHOD_GETOFFER_NAME_FOR_INTERFACE = "asyncGetOfferReflect";
    private static final String METHOD_CLICK_ADS_NAME_FOR_INTERFACE = "adsClickNotification";
    private static final String METHOD_SHOW_ADS_NAME_FOR_INTERFACE = "adsShowNotification";
	private Context mContext;
    private Object mObjectAdsInterface;

    public AdsManagerReflectImpl(Context context) {
        // Keeps the application context rather than the caller's, so this long-lived object does
        // not hold on to a short-lived component.
        mContext = context.getApplicationContext();
        initReflect();
    }

    private void initReflect() {
        try {
            ApsLog.logDebug(TAG, "initReflect");
            Class<?> clz = Class.forName(CLASS_NAME_FOR_INTERFACE);
            // First reads the class's static instance field, so an existing manager is reused.
            mObjectAdsInterface = FieldReader.getFieldValue(clz, FIELD_OBJECT_FOR_INTERFACE);
            if (mObjectAdsInterface == null) {
                ApsLog.logDebug(TAG, "initReflect mObjectAdsInterface == null and create new instance");
                // Only when that field is null does it call the static factory, passing the
                // application context.
                mObjectAdsInterface = MethodInvoker.invoke(clz, METHOD_GET_INTERFACE_FOR_INTERFACE, mContext);
            }
        } catch (Exception mex) {
            mex.printStackTrace();
            ApsLog.logDebug(TAG, "initReflect mObjectAdsInterface == null message = " + mex.getMessage());
        } catch (Throwable mex) {
            mex.printStackTrace();
            ApsLog.logDebug(TAG, "initReflect mObjectAdsInterface == null message = " + mex.getMessage());
        }
    }

    public void adsClickNotification(int type, String value) {
        ApsLog.logDebug(TAG, "adsClickNotification");
        if (mObjectAdsInterface != null) {
            try {
                MethodInvoker.invoke(mObjectAdsInterface, METHOD_CLICK_ADS_NAME_FOR_INTERFACE, type, value);
            } catch (Exception mex) {
                mex.printStackTrace();
            }
        } else {
            ApsLog.logDebug(TAG, "adsClickNotification mObjectAdsInterface is null");
        }
       
    }

    public void adsShowNotification(int type, String value) {
    	ApsLog.logDebug(TAG, "adsShowNotification");
    	 if (mObjectAdsInterface != null) {
             try {
            	 MethodInvoker.invoke(mObjectAdsInterface, METHOD_SHOW_ADS_NAME_FOR_INTERFACE, type, value);
              
             } catch (Exception mex) {
                 mex.printStackTrace();
             } catch (Throwable mex) {
                 mex.printStackTrace();
             }
         } else {
             ApsLog.logDebug(TAG, "adsShowNotification mObjectAdsInterface is null");
         }
    }

    public void asyncGetOffer(int activeType, int delayRate, int requestByEnter, AsyncGetOfferRelfectListener listener) {
    	ApsLog.logDebug(TAG, "asyncGetOffer");
    	if (mObjectAdsInterface != null) {
    		try {
    			// A new handler for each request, so each result reaches the listener passed to
    			// this call.
    			AdsCallbackHandler handler = new AdsCallbackHandler(listener);
    			// Arguments go in the order activeType, delayRate, requestByEnter, handler, and
    			// the target method's parameters must match that order.
    			MethodInvoker.invoke(mObjectAdsInterface, METHOD_GETOFFER_NAME_FOR_INTERFACE, activeType, delayRate, requestByEnter, handler);
    		} catch (Exception mex) {
    			mex.printStackTrace();
    		} catch (Throwable mex) {
    			mex.printStackTrace();
    		}
    	} else {
    		 ApsLog.logDebug(TAG, "asyncGetOffer mObjectAdsInterface is null");
    	}
    }
}
