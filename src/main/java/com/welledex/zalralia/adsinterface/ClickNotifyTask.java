/*
 * Deferred click report: run hands the stored string to notifyAdsClick on the outer manager's
 * implementation, on whatever thread executes the task.
 */
package com.welledex.zalralia.adsinterface;

final class ClickNotifyTask implements Runnable {
    final AdsManagerInterface outer;
    private final int type;
    private final String value;
    
    ClickNotifyTask(AdsManagerInterface adsManagerInterface, int type, String value) {
        outer = adsManagerInterface;
        this.type = type;
        this.value = value;
    }
    
    @Override
    public final void run() {
        outer.mAdsManagerImpl.notifyAdsClick(value);
    }
}
