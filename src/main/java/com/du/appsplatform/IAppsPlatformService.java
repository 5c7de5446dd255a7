package com.du.appsplatform;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for registering a client process with the platform service.
 */
public interface IAppsPlatformService extends IInterface {

    /**
     * Sent as the first call transaction. The service links to the token's death to notice when this
     * client goes away.
     */
    void register(IBinder token, String packageName) throws RemoteException;
}
