/*
 * Handles the connection opened by ApsManager.bind. When the service connects, it stores the
 * interface on the manager and registers a fresh Binder as this process's token, together with the
 * package name. It then watches the service binder with ServiceDeathRecipient, so that the death
 * of the service process triggers a rebind.
 */
package com.du.appsplatform.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.du.appsplatform.AppsPlatformServiceStub;

final class ApsServiceConnection implements ServiceConnection {
    final ApsManager owner;

    ApsServiceConnection(ApsManager mgr) {
        this.owner = mgr;
    }

    @Override
    public final void onServiceConnected(ComponentName comp, IBinder binder) {
        Log.i("ApsMgr", "onServiceConnected");
        if (binder != null) {
            try {
                owner.service = AppsPlatformServiceStub.asInterface(binder);
                owner.service.register(new Binder(), owner.packageName);
                // If register throws, this step is skipped but service stays set, so no death
                // watch exists and no automatic rebind follows.
                owner.service.asBinder().linkToDeath(new ServiceDeathRecipient(owner), 0);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName comp) {
        // Nothing is cleared here; clearing service and rebinding happen only in
        // ServiceDeathRecipient.binderDied.
        Log.i("ApsMgr", "onServiceDisconnected");
    }
}
