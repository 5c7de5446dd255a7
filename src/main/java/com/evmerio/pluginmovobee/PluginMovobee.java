/*
 * Connects the MvNativeAd library to the plugin base. onCreate starts the library and registers
 * this object as its listener. onShowAd asks for offers only for type 1, and both callbacks just
 * log the result.
 */
package com.evmerio.pluginmovobee;

import android.util.Log;

import com.welledex.ads.AdError;
import com.welledex.ads.MvAdListener;
import com.welledex.ads.MvNativeAd;
import com.welledex.ads.MvOfferInfo;
import com.evmerio.framework.PluginBase;

import java.util.List;

public class PluginMovobee extends PluginBase  implements MvAdListener {
	private static final int GET_OFFER_SIZE = 1;
	private MvNativeAd mMvNativeAd;

	/**
	 * A ClassNotFoundException from here is caught by SdkFactory, which then skips this plugin.
	 */
	public PluginMovobee() throws ClassNotFoundException {
		super("com.welledex.ads.MvNativeAd");
	}

	@Override
	public void onCreate() {
		MvNativeAd.nativeAdInit(this.getContext().getApplicationContext());
	 	if (mMvNativeAd == null) {
            mMvNativeAd = new MvNativeAd(this.getContext().getApplicationContext());
        }
        mMvNativeAd.setApAdListener(this);
	}

	@Override
	public boolean onShowAd(int type) {
		// Any type other than 1 returns false so the caller knows it was not handled; onCreate
		// must run first or mMvNativeAd is null.
		boolean ret=true;
		switch (type) {
		case GET_OFFER_SIZE:
			mMvNativeAd.getMoboAdsData(1);
			break;
		default:
			ret=false;
			break;
		}
		return ret;
	}

	@Override
	public void getOfferResult(int type, List<MvOfferInfo> offers) {
		 Log.d("PluginMovobee", "getOfferResult arg1="+offers.size());
	}

	@Override
	public void onError(AdError error) {
		Log.d("PluginMovobee", "onError="+error.getErrorMsg());
	}
	
	
}
