/*
 * Asks the outer manager's implementation to build an offer-start Runnable for the stored value
 * and runs it on a new thread. When the implementation returns null, nothing starts.
 */
package com.welledex.zalralia.adsinterface;

final class StartOfferTask implements Runnable {
    final AdsManagerInterface outer;
    private final String value;
    
    StartOfferTask(AdsManagerInterface adsManagerInterface, String value) {
        outer = adsManagerInterface;
        this.value = value;
    }
    
    @Override
    public final void run() {
        Runnable runnable = outer.mAdsManagerImpl.createStartOfferTask(value);
        if (runnable != null) {
            new Thread(runnable).start();
        }
    }
}
