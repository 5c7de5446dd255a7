package com.welledex.stubs;

import android.os.Binder;
import android.os.Parcel;

/**
 * Stand-in for Google Play services' advertising-id service: transaction 1 answers the id it was
 * given.
 */
public final class AdIdServiceBinder extends Binder {
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private final String id;

    public AdIdServiceBinder(String id) {
        this.id = id;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        if (code != 1) {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
