/*
 * Receiving side of the register protocol: a subclass supplies register, and onTransact unpacks
 * FIRST_CALL_TRANSACTION parcels in the order AppsPlatformServiceProxy writes them (descriptor,
 * binder, string). asInterface hands callers the local object when the binder lives in this
 * process, and otherwise a proxy that marshals calls over the binder.
 */
package com.du.appsplatform;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class AppsPlatformServiceStub extends Binder implements IAppsPlatformService {

    private static final String DESCRIPTOR = "com.du.appsplatform.IAppsPlatformService";

    public AppsPlatformServiceStub() {
        // Ties DESCRIPTOR to this object, which is what lets queryLocalInterface in asInterface
        // find it when the caller is in the same process.
        attachInterface(this, DESCRIPTOR);
    }

    public static IAppsPlatformService asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
        // queryLocalInterface finds the attached object only in the owning process; in any other
        // process it returns null and a proxy wraps the binder.
        if (iInterface == null || !(iInterface instanceof IAppsPlatformService)) {
            return new AppsPlatformServiceProxy(obj);
        }
        return (IAppsPlatformService) iInterface;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            default:
                switch (code) {
                    case FIRST_CALL_TRANSACTION:
                        // Throws if the parcel's leading descriptor differs from DESCRIPTOR, so a
                        // parcel built for another interface never reaches register.
                        data.enforceInterface(DESCRIPTOR);
                        register(data.readStrongBinder(), data.readString());
                        reply.writeNoException();
                        return true;
                }
        }
        // Codes other than the two handled above get Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
