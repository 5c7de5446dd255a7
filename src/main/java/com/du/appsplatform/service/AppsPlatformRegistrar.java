/*
 * Service-side implementation of register. For each non-null token, it tells ApsService that a
 * client arrived and links a ClientDeathRecipient, carrying the package name and token, to that
 * token. This is how the service learns when the client process dies. A null token is ignored
 * without error.
 */
package com.du.appsplatform.service;

import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.du.appsplatform.AppsPlatformServiceStub;

final class AppsPlatformRegistrar extends AppsPlatformServiceStub {
    final ApsService service;

    AppsPlatformRegistrar(ApsService apsService) {
        this.service = apsService;
    }

    @Override
    public final void register(IBinder token, String packageName) throws RemoteException {
        if (token != null) {
            Log.d("ApsService", "register");
            this.service.onClientRegistered();
            token.linkToDeath(new ClientDeathRecipient(this, packageName, token), 0);
        }
    }
}
