/*
 * Sends register calls to another process: register writes the interface descriptor, the caller's
 * token binder and a package name into a pooled Parcel. It then makes a synchronous transaction
 * with code FIRST_CALL_TRANSACTION and rethrows any exception the remote side recorded in the
 * reply. Both Parcels return to the pool in the finally block, even when transact or readException
 * throws.
 */
package com.du.appsplatform;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side stub that marshals register into the first call transaction on the remote binder.
 */
final class AppsPlatformServiceProxy implements IAppsPlatformService {

    private IBinder remote;

    AppsPlatformServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final void register(IBinder token, String packageName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.du.appsplatform.IAppsPlatformService");
            data.writeStrongBinder(token);
            data.writeString(packageName);
            remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
            // Reads the status header written by writeNoException on the service side, so a
            // failure there surfaces here as an exception.
            reply.readException();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }
}
