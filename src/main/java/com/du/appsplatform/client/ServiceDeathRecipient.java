/*
 * Runs when the service process dies: it detaches itself from the dead binder, clears
 * ApsManager.service so that bind does not return early, and then asks the manager to bind again.
 */
package com.du.appsplatform.client;

import android.os.IBinder;
import android.util.Log;

final class ServiceDeathRecipient implements IBinder.DeathRecipient {
    final ApsManager owner;

    ServiceDeathRecipient(ApsManager manager) {
        this.owner = manager;
    }

    @Override
    public final void binderDied() {
        if (owner.service != null) {
            owner.service.asBinder().unlinkToDeath(this, 0);
            owner.service = null;
        }
        owner.bind();
        Log.i("ApsMgr", "binderDied");
    }
}
