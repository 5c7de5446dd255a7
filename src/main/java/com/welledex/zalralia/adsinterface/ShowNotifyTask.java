/*
 * Deferred show report: run hands the stored string to notifyAdsShow on the outer manager's
 * implementation, on whatever thread executes the task.
 */
package com.welledex.zalralia.adsinterface;

final class ShowNotifyTask implements Runnable {
    final AdsManagerInterface outer;
    private final int type;
    private final String value;
    
    ShowNotifyTask(AdsManagerInterface adsManagerInterface, int type, String value) {
        outer = adsManagerInterface;
        this.type = type;
        this.value = value;
    }
    
    @Override
    public final void run() {
        outer.mAdsManagerImpl.notifyAdsShow(value);
    }
}
